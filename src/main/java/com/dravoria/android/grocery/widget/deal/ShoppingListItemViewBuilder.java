/*
 * Turns a saved shopping-list entry into a row with a category header, a strike-through checkbox,
 * swipe-to-dismiss and an undo panel. updateShoppingListItemView binds the entry's deal through
 * the base builder with no click listener and no final prices. It then puts that bound row and a
 * newly inflated undo panel into the body frame, hides the parts used only by sale lists and
 * applies the list state. displayUndo, displayContent, getItemId and getListItem all depend on
 * that call having run first.
 */
package com.dravoria.android.grocery.widget.deal;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.inject.Inject;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.base.util.StringUtil;
import com.dravoria.android.grocery.deal.Deal;
import com.dravoria.android.grocery.deal.MyDeal;
import com.dravoria.android.grocery.event.EventManager;
import com.dravoria.android.grocery.user.UserManager;
import com.dravoria.android.grocery.widget.SwipeDismissTouchListener;

public class ShoppingListItemViewBuilder extends DealViewBuilder {

  @Inject protected UserManager userManager;
  @Inject protected EventManager eventManager;

  private ShoppingListItemBuilderHelper shoppingListItemBuilderHelper;

  private FrameLayout categoryContainer;
  private TextView category;
  private FrameLayout itemBodyView;
  /**
   * This field hides the base class's itemView: getItemView returns the shopping-list layout,
   * while getView still returns the base wrapper, which becomes contentView.
   */
  private View itemView = null;

  private View contentView;
  private View undoView;

  private MyDeal listItem;

  public ShoppingListItemViewBuilder(Context context, ShoppingListItemBuilderHelper shoppingListItemBuilderHelper) {
    super(context, shoppingListItemBuilderHelper);

    this.shoppingListItemBuilderHelper = shoppingListItemBuilderHelper;
    itemView = View.inflate(context, R.layout.shopping_list_deal_list_item, null);

    categoryContainer = (FrameLayout) ButterKnife.findById(itemView, R.id.shopping_list_category_header_bar);
    category = (TextView) ButterKnife.findById(itemView, R.id.shopping_list_category_title);
    itemBodyView = (FrameLayout) ButterKnife.findById(itemView, R.id.shopping_list_item);
  }

  public View getItemView() {
    return itemView;
  }

  public void updateShoppingListItemView(final String categoryName, final MyDeal item, boolean deleteConfirmed, final boolean isInDeleteMode) {
    listItem = item;

    final Deal deal = item.getDeal();
    // setupListener false leaves click handling to the listeners set at the end of this method,
    // and fakeFinalPrice true keeps the sale-price text.
    updateDealView(item.getDeal(), 0, 0, false, true);
    contentView = getView();
    undoView = View.inflate(context, R.layout.shopping_list_deal_list_item_undo, null);

    // Removing all children first detaches both panels left from an earlier bind, so contentView
    // can be added back without already having a parent.
    itemBodyView.removeAllViews();
    itemBodyView.addView(contentView);
    itemBodyView.addView(undoView);

    logoContainer.setVisibility(View.GONE);
    dealListTitle.setVisibility(View.GONE);
    addButton.setVisibility(View.GONE);

    // Expired entries replace the price set by the base binding with a red expired message and
    // drop the coupon icon.
    if (item.isExpired()) {
      price.setText(R.string.my_deals_expired);
      salePriceLabel.setVisibility(View.GONE);
      price.setTextColor(context.getResources().getColor(R.color.favado_red));
      couponIcon.setVisibility(View.GONE);
    }

    // Hidden only when there is neither sale text nor a positive price, for example empty text
    // with 0.0; this overrides the base binding, which always makes the container visible.
    if (StringUtil.isNullOrEmpty(deal.getSaleText()) && deal.getSalePrice() <= 0.0) {
      salePriceContainer.setVisibility(View.GONE);
    } else {
      salePriceContainer.setVisibility(View.VISIBLE);
    }

    if (StringUtil.isNotNullOrEmpty(categoryName)) {
      category.setText(categoryName);
      categoryContainer.setVisibility(View.VISIBLE);
    } else {
      categoryContainer.setVisibility(View.GONE);
    }

    extraInfo.setVisibility(View.VISIBLE);
    checkbox.setVisibility(View.VISIBLE);

    if (item.isStrikeThrough()) {
      checkbox.setChecked(true);
      name.setShouldStrike(true);
    } else {
      checkbox.setChecked(false);
      name.setShouldStrike(false);
    }

    checkbox.setOnCheckBoxClicked(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // In delete mode the checkbox acts like a row tap and goes to the helper; otherwise it
        // toggles the strike-through.
        if (isInDeleteMode) {
          dealViewBuilderHelper.moduleOnClick(ShoppingListItemViewBuilder.this, deal);
        } else {
          onCheckPressed(item);
        }
      }
    });

    // Runs after the base binding, so it replaces the background chosen there.
    setUpBackground(deleteConfirmed, !StringUtil.isNullOrEmpty(deal.getTag()));

    // Swipe-to-dismiss is attached only outside delete mode; a reused view drops its old one.
    if (!isInDeleteMode) {
      contentView.setOnTouchListener(new SwipeDismissTouchListener(contentView, item,
          new SwipeDismissTouchListener.OnDismissCallback() {
            @Override public void onDismiss(View view, Object token) {
              onSwipe();
            }
          }));
    } else {
      contentView.setOnTouchListener(null);
    }

    contentView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dealViewBuilderHelper.moduleOnClick(ShoppingListItemViewBuilder.this, deal);
      }
    });
  }

  /**
   * Flips the checkbox, the strike-through and the entry's flag together, then saves the entry
   * through the user manager; requestLayout asks the name to lay out again after its paint
   * changed.
   */
  public void onCheckPressed(MyDeal item) {
    if (item.isStrikeThrough()) {
      checkbox.setChecked(false);
      name.setShouldStrike(false);
      item.setStrikeThrough(false);
    } else {
      checkbox.setChecked(true);
      name.setShouldStrike(true);
      item.setStrikeThrough(true);
    }

    name.requestLayout();
    userManager.updateShoppingListItem(item);
  }

  public void setUpBackground(boolean deleteConfirmed, boolean hasTag) {
    int id;
    // A confirmed delete wins over a tag: deleteConfirmed true with a tag still gives the pink
    // color.
    if (deleteConfirmed) {
      id = R.color.favado_light_pink;
    } else if (hasTag) {
      id = R.drawable.light_gray_clickable_background;
    } else {
      id = R.drawable.white_clickable_background;
    }

    dealView.setBackgroundResource(id);
  }

  public void onSwipe() {
    shoppingListItemBuilderHelper.onSwipeView(this);
  }

  public MyDeal getListItem() {
    return listItem;
  }

  /**
   * Requires an earlier updateShoppingListItemView call; before it, listItem is null.
   */
  public long getItemId() {
    return listItem.getId();
  }

  /**
   * INVISIBLE keeps the content's space, so the row height stays the same while the undo panel
   * takes its place. Each call attaches the undo listener to the current panel.
   */
  public void displayUndo() {
    undoView.setVisibility(View.VISIBLE);
    contentView.setVisibility(View.INVISIBLE);

    undoView.findViewById(R.id.shopping_list_undo_button).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        shoppingListItemBuilderHelper.onClickUndo(ShoppingListItemViewBuilder.this);
      }
    });
  }

  public void displayContent() {
    contentView.setVisibility(View.VISIBLE);
    undoView.setVisibility(View.INVISIBLE);
  }

  public interface ShoppingListItemBuilderHelper extends DealViewBuilderHelper {

    public void onClickUndo(ShoppingListItemViewBuilder itemView);

    public void onSwipeView(ShoppingListItemViewBuilder itemView);
  }
}
