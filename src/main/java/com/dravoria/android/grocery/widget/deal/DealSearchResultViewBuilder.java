/*
 * Builds deal rows for search results. The base builder inflates the search-result layout through
 * the overridden factory method and binds the shared deal fields, and this class then shows or
 * hides a category header above the row. The helper passed in must implement the extended
 * interface, because updateDealView casts the stored base helper to ask whether the deal's
 * category should be shown.
 */
package com.dravoria.android.grocery.widget.deal;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.deal.Deal;

public class DealSearchResultViewBuilder extends DealViewBuilder {

  private TextView category;
  private FrameLayout categoryContainer;

  public DealSearchResultViewBuilder(Context context, DealSearchResultsBuilderHelper dealSearchResultsBuilderHelper) {
    super(context, dealSearchResultsBuilderHelper);

    // dealView already exists here because the base constructor inflated it through
    // getInflatedDealView.
    this.categoryContainer = (FrameLayout) ButterKnife.findById(dealView, R.id.search_result_deal_list_category_header_bar);
    this.category = (TextView) ButterKnife.findById(dealView, R.id.search_result_deal_list_category_title);
  }

  @Override
  protected View getInflatedDealView(Context context) {
    return View.inflate(context, R.layout.search_result_deal_list_item, null);
  }

  @Override
  public void updateDealView(final Deal deal, int groupPosition, int position) {
    super.updateDealView(deal, groupPosition, position);

    // The header text is set only when the header is shown; a hidden header keeps whatever name a
    // reused view last had.
    if (((DealSearchResultsBuilderHelper) dealViewBuilderHelper).shouldShowCategory(deal)) {
      category.setText(deal.getCategory().getName());
      categoryContainer.setVisibility(View.VISIBLE);
    } else {
      categoryContainer.setVisibility(View.GONE);
    }
  }

  public interface DealSearchResultsBuilderHelper extends DealViewBuilder.DealViewBuilderHelper {

    boolean shouldShowCategory(Deal deal);
  }
}
