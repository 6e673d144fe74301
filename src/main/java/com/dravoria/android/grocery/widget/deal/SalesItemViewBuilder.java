/*
 * Extends the deal row for sales lists with a show-more button, a vote count and a rank badge. On
 * top-deals screens, a deal whose item text equals the show-more string is a placeholder: only the
 * button is shown, and it reports the deal's chain region to the helper. Real deals get the base
 * binding plus votes and rank. On other screens the extras are hidden before the base binding
 * runs. Only the three-argument updateDealView is overridden, so calls to the longer overloads
 * skip these extras.
 */
package com.dravoria.android.grocery.widget.deal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.base.util.InfoUtil;
import com.dravoria.android.grocery.deal.Deal;
import com.dravoria.android.grocery.widget.AddButtonView;

public class SalesItemViewBuilder extends DealViewBuilder {

  protected SalesItemViewBuilderHelper salesItemViewBuilderHelper;

  protected Button showMore;
  protected TextView rankText;
  protected TextView votes;

  public SalesItemViewBuilder(Context context, SalesItemViewBuilderHelper salesItemViewBuilderHelper) {
    super(context, salesItemViewBuilderHelper);
    this.salesItemViewBuilderHelper = salesItemViewBuilderHelper;

    showMore = (Button) ButterKnife.findById(dealView, R.id.deal_list_item_show_more);
    rankText = (TextView) ButterKnife.findById(dealView, R.id.deal_list_item_rank);
    votes = (TextView) ButterKnife.findById(dealView, R.id.deal_list_item_votes_display);
  }

  @SuppressLint("NewApi")
  @Override
  public void updateDealView(final Deal deal, int groupPosition, int position) {
    if (salesItemViewBuilderHelper.isOnTopDeals()) {
      // The placeholder path never calls the base binding, so it attaches dealView to the wrapper
      // itself; the main content hidden here is shown again for the next real top deal.
      if (deal.getItem().equals(context.getString(R.string.top_show_more))) {
        dealListItemMainContent.setVisibility(View.GONE);
        showMore.setVisibility(View.VISIBLE);
        showMore.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            salesItemViewBuilderHelper.onShowMoreClick(deal.getChainRegionId());
          }
        });
        content.removeAllViews();
        content.addView(dealView);
      } else {
        super.updateDealView(deal, groupPosition, position);

        dealListItemMainContent.setVisibility(View.VISIBLE);
        showMore.setVisibility(View.GONE);
        votes.setText(context.getString(R.string.deal_module_added, deal.getScore()));
        votes.setVisibility(View.VISIBLE);

        if (InfoUtil.isPostGingerBread()) {
          // Rank is one-based: position 0 shows "#1" and position 4 shows "#5". The upward nudge
          // uses setTranslationY, which exists only on newer platform versions, hence the version
          // check and the lint suppression.
          int rank = position + 1;
          rankText.setText(String.format("#%d", rank));
          rankText.setTranslationY(-10f);
          rankText.setVisibility(View.VISIBLE);

          extraInfo.setVisibility(View.VISIBLE);
          rankText.setVisibility(View.VISIBLE);
        } else {
          rankText.setVisibility(View.GONE);
          extraInfo.setVisibility(View.GONE);
        }
      }
    } else {
      votes.setVisibility(View.GONE);
      rankText.setVisibility(View.GONE);
      showMore.setVisibility(View.GONE);
      extraInfo.setVisibility(View.GONE);

      super.updateDealView(deal, groupPosition, position);
    }
  }

  public AddButtonView getAddButton() {
    return addButton;
  }

  public View getLtcIcon() {
    return ltcCouponIcon;
  }

  public static interface SalesItemViewBuilderHelper extends DealViewBuilderHelper {

    public void onShowMoreClick(Long chainRegionId);

    public boolean isOnTopDeals();
  }
}
