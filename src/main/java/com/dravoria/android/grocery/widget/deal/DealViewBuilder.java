/*
 * Binds a grocery deal into a reusable list row. The constructor inflates an outer wrapper and the
 * deal layout returned by the overridable getInflatedDealView, then looks up the child views once.
 * updateDealView can be called again and again on the same builder; it resets text, colors,
 * visibility and listeners for the new deal, then places the deal layout inside the wrapper
 * returned by getView. Screen-specific choices such as favorites, tags, logos, shopping-list state
 * and taps go to the DealViewBuilderHelper, while saved stores, deal lists and the price setting
 * come from the injected managers.
 */
package com.dravoria.android.grocery.widget.deal;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.inject.Inject;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.base.robo.RoboObject;
import com.dravoria.android.grocery.base.util.ImageUtil;
import com.dravoria.android.grocery.base.util.StringUtil;
import com.dravoria.android.grocery.category.CategoryManager;
import com.dravoria.android.grocery.deal.Deal;
import com.dravoria.android.grocery.event.EventManager;
import com.dravoria.android.grocery.store.Store;
import com.dravoria.android.grocery.store.StoreDealList;
import com.dravoria.android.grocery.store.StoreManager;
import com.dravoria.android.grocery.user.UserManager;
import com.dravoria.android.grocery.widget.AddButtonView;
import com.dravoria.android.grocery.widget.CheckboxView;
import com.dravoria.android.grocery.widget.StrikeableTextView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class DealViewBuilder extends RoboObject {

  @Inject private StoreManager storeManager;
  @Inject private CategoryManager categoryManager;
  @Inject private UserManager userManager;
  @Inject private EventManager eventManager;

  protected DealViewBuilderHelper dealViewBuilderHelper;
  protected View itemView;

  protected LinearLayout content;

  protected View dealView;
  protected RelativeLayout mainView;
  protected AddButtonView addButton;
  protected StrikeableTextView name;
  protected StrikeableTextView price;
  protected FrameLayout tagHeader;
  protected TextView tagTitle;
  protected ImageView logo;
  protected TextView logoText;
  protected TextView dealListTitle;
  protected TextView salePriceLabel;
  protected LinearLayout salePriceContainer;
  protected ImageView favoriteIcon;
  protected ImageView couponIcon;
  protected ImageView ltcCouponIcon;
  protected FrameLayout logoContainer;
  protected RelativeLayout extraInfo;
  protected CheckboxView checkbox;
  protected View dealListItemMainContent;

  protected View adUnitView;
  protected boolean isAdUnit = false;

  /**
   * getInflatedDealView runs inside this constructor, before any subclass field initializers or
   * constructor body, so an override can rely only on its context argument; subclasses find their
   * extra views in dealView after super returns.
   */
  public DealViewBuilder(Context context, DealViewBuilderHelper dealViewBuilderHelper) {
    super(context);
    this.dealViewBuilderHelper = dealViewBuilderHelper;

    this.itemView = View.inflate(context, R.layout.list_item_view, null);
    content = (LinearLayout) ButterKnife.findById(itemView, R.id.item_view);
    dealView = getInflatedDealView(context);

    mainView = (RelativeLayout) ButterKnife.findById(dealView, R.id.deal_list_item_main_content);
    addButton = (AddButtonView) ButterKnife.findById(dealView, R.id.deal_list_add_item);
    name = (StrikeableTextView) ButterKnife.findById(dealView, R.id.deal_list_item_product_name);
    price = (StrikeableTextView) ButterKnife.findById(dealView, R.id.deal_list_item_price);
    tagHeader = (FrameLayout) ButterKnife.findById(dealView, R.id.deal_list_tag_header_bar);
    tagTitle = (TextView) ButterKnife.findById(dealView, R.id.deal_list_tag_title);
    logo = (ImageView) ButterKnife.findById(dealView, R.id.deal_list_item_store_logo);
    logoText = (TextView) ButterKnife.findById(dealView, R.id.deal_list_item_store_logo_name);
    dealListTitle = (TextView) ButterKnife.findById(dealView, R.id.deal_list_item_deal_list_name);
    salePriceLabel = (TextView) ButterKnife.findById(dealView, R.id.deal_list_item_sale_price_label);
    salePriceContainer = (LinearLayout) ButterKnife.findById(dealView, R.id.deal_list_price_container);
    favoriteIcon = (ImageView) ButterKnife.findById(dealView, R.id.deal_list_item_fav_icon);
    couponIcon = (ImageView) ButterKnife.findById(dealView, R.id.deal_list_item_has_coupons);
    ltcCouponIcon = (ImageView) ButterKnife.findById(dealView, R.id.deal_list_item_has_ltc_coupons);
    logoContainer = (FrameLayout) ButterKnife.findById(dealView, R.id.deal_list_item_logo_container);
    extraInfo = (RelativeLayout) ButterKnife.findById(dealView, R.id.extra_info_view);
    checkbox = (CheckboxView) ButterKnife.findById(dealView, R.id.my_list_check_box);
    dealListItemMainContent = ButterKnife.findById(dealView, R.id.deal_list_item_main_content);

    adUnitView = View.inflate(context, R.layout.deal_ad_unit_view, null);
  }

  protected View getInflatedDealView(Context context) {
    return View.inflate(context, R.layout.sale_deal_list_item, null);
  }

  /**
   * The shorter overloads fill in defaults: a click listener is set up and the final price may be
   * shown.
   */
  public void updateDealView(final Deal deal, int groupPosition, int position) {
    updateDealView(deal, groupPosition, position, true);
  }

  public void updateDealView(final Deal deal, int groupPosition, int position, boolean setupListener) {
    updateDealView(deal, groupPosition, position, setupListener, false);
  }

  public void updateDealView(final Deal deal, int groupPosition, int position, boolean setupListener, boolean fakeFinalPrice) {
    isAdUnit = false;
    String namePrefix = "";
    // A favorite gets its icon plus four leading spaces on the name, so the prefix and the icon
    // always appear together; non-favorites get neither.
    if (dealViewBuilderHelper.isFavorite(deal)) {
      favoriteIcon.setVisibility(View.VISIBLE);
      namePrefix += "    ";
    } else {
      favoriteIcon.setVisibility(View.GONE);
    }

    this.name.setText(namePrefix + deal.getItem());

    // Final prices need three things: the caller did not pass fakeFinalPrice, the user setting is
    // on, and the deal has a low final price. A low price of 0.0 or below is shown as "Free"
    // instead of a formatted amount; the text turns red and the label reads final price.
    if (!fakeFinalPrice && userManager.showFinalPrices() && deal.getFinalPriceLow() != null) {
      if (deal.getFinalPriceLow() > 0.0) {
        price.setText(StringUtil.getFormattedPrice(deal.getFinalPriceLow()));
      } else {
        price.setText("Free");
      }

      price.setTextColor(context.getResources().getColor(R.color.favado_red));
      salePriceLabel.setText(R.string.deal_module_final_price);

      salePriceLabel.setVisibility(View.VISIBLE);
    } else {
      price.setTextColor(context.getResources().getColor(R.color.favado_black));
      // Sale text takes priority over a numeric sale price and hides the label entirely. With no
      // text, a positive sale price is formatted, and the label is shown only when the deal's
      // saved store has sales; otherwise it is INVISIBLE, so the row keeps its layout. A price of
      // 0.0 or below leaves the price blank.
      if (!StringUtil.isNullOrEmpty(deal.getSaleText())) {
        price.setText(deal.getSaleText());
        salePriceLabel.setVisibility(View.GONE);
      } else {
        salePriceLabel.setText(R.string.deal_module_sale_price);
        if (deal.getSalePrice() > 0.0) {
          price.setText(StringUtil.getFormattedPrice(deal.getSalePrice()));
          Store store = storeManager.getSavedStore(deal.getChainRegionId());
          if (store != null && store.hasSales()) {
            salePriceLabel.setVisibility(View.VISIBLE);
          } else {
            salePriceLabel.setVisibility(View.INVISIBLE);
          }
        } else {
          price.setText("");
          salePriceLabel.setVisibility(View.INVISIBLE);
        }
      }
    }

    // The saved store can be null; it is used both for the deal-list lookup and for the logo
    // fallback text.
    final Store chainRegion = storeManager.getSavedStore(deal.getChainRegionId());
    final StoreDealList dealList = storeManager.getStoreDealList(chainRegion, deal.getDealListId());

    // The coupon icon appears for deals with at least one coupon or on multi-item deal lists; the
    // second coupon icon is hidden in both branches.
    if (deal.getNumCoupons() > 0 || (dealList != null && StoreDealList.ListType.MultiItem.equals(dealList.getListType()))) {
      couponIcon.setVisibility(View.VISIBLE);
      ltcCouponIcon.setVisibility(View.GONE);
    } else {
      couponIcon.setVisibility(View.GONE);
      ltcCouponIcon.setVisibility(View.GONE);
    }

    // The background is set only when the helper asks for tagged styling; otherwise the row keeps
    // the background from its previous bind. The GONE set here for untagged deals is then
    // overruled by the tag-header check below.
    if (dealViewBuilderHelper.showTagged(deal)) {
      if (!StringUtil.isNullOrEmpty(deal.getTag())) {
        dealView.setBackgroundResource(R.drawable.light_gray_clickable_background);
      } else {
        dealView.setBackgroundResource(R.drawable.white_clickable_background);
        tagHeader.setVisibility(View.GONE);
      }
    }

    if (dealViewBuilderHelper.showTagHeader(deal)) {
      tagTitle.setText(deal.getTag());
      tagHeader.setVisibility(View.VISIBLE);
    } else {
      tagHeader.setVisibility(View.GONE);
    }

    // Any exception from the helper is swallowed and leaves the URL empty, so the row falls back
    // to the store name exactly as when no logo exists.
    String logoUrl = "";
    try {
      logoUrl = dealViewBuilderHelper.getLogoUrl(deal.getChainRegionId());
    } catch (Exception e) {
    }

    if (!StringUtil.isNullOrEmpty(logoUrl)) {
      // Picasso calls back after the asynchronous load, and success swaps the store-name text for
      // the image. The final chainRegion is captured so the error path can still show the name
      // later.
      Callback imageLoadCallback = new Callback() {
        @Override
        public void onSuccess() {
          logo.setVisibility(View.VISIBLE);
          logoText.setVisibility(View.GONE);
        }

        @Override
        public void onError() {
          // On a load error, the store name replaces the logo image, as when there is no logo.
          logo.setVisibility(View.GONE);
          if (chainRegion != null) {
            DealViewBuilder.this.logoText.setText(chainRegion.getName());
            DealViewBuilder.this.logoText.setVisibility(View.VISIBLE);
          } else {
            DealViewBuilder.this.logoText.setVisibility(View.GONE);
          }
        }
      };

      if (dealViewBuilderHelper.isLogoColor()) {
        Picasso.with(context).load(logoUrl).into(logo, imageLoadCallback);
      } else {
        // The grayscale transform's key makes this request differ from the untransformed one, so
        // Picasso caches the gray and colored versions of the same logo separately.
        Picasso.with(context).load(logoUrl).transform(new Transformation() {

          @Override
          public Bitmap transform(Bitmap source) {
            return ImageUtil.toGrayscale(source);
          }

          @Override
          public String key() {
            return "toGrayscale()";
          }
        }).into(logo, imageLoadCallback);
      }
    } else {
      logo.setVisibility(View.GONE);
      if (chainRegion != null) {
        this.logoText.setText(chainRegion.getName());
        this.logoText.setVisibility(View.VISIBLE);
      } else {
        this.logoText.setVisibility(View.GONE);
      }
    }

    // INVISIBLE rather than GONE keeps the title's space when the deal has no list.
    if (dealList != null) {
      dealListTitle.setText(dealList.getName());
      dealListTitle.setVisibility(View.VISIBLE);
    } else {
      dealListTitle.setVisibility(View.INVISIBLE);
    }

    // When this is false, any listener set on this reused view by an earlier bind stays in place.
    if (setupListener) {
      dealView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dealViewBuilderHelper.moduleOnClick(DealViewBuilder.this, deal);
        }
      });
    }

    // isSelected is captured at bind time. A click calls the helper, sets the button to the
    // opposite of that captured value, records the category whether adding or removing, and logs
    // an add-to-list event only when the button ends up selected. Example: a deal not in the list
    // binds with false, so a click selects the button and logs the event.
    final boolean isSelected = dealViewBuilderHelper.isInShoppingList(deal);
    View.OnClickListener addListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dealViewBuilderHelper.onAddButtonClicked(deal);

        addButton.setSelected(!isSelected);
        categoryManager.userAddedCategory(deal.getCategory().getCategoryId());

        if (addButton.isSelected()) {
          eventManager.logEventAddToList(deal.getDealId());
        }
      }
    };
    // The price area and the add button share one listener, so tapping either one toggles the list
    // state.
    salePriceContainer.setVisibility(View.VISIBLE);
    salePriceContainer.setOnClickListener(addListener);
    addButton.setOnAddButtonClickListener(addListener);

    addButton.setSelected(isSelected);

    // A view can have only one parent; clearing the wrapper first lets the same dealView be added
    // again on every bind instead of raising an exception.
    content.removeAllViews();
    content.addView(dealView);
  }

  /**
   * Returns the outer wrapper, not dealView; after a bind the wrapper holds dealView.
   */
  public View getView() {
    return itemView;
  }

  public boolean isAdUnit() {
    return isAdUnit;
  }

  /**
   * Callbacks that let each screen decide, per deal, how a row looks and what taps do;
   * updateDealView queries them on every bind.
   */
  public static interface DealViewBuilderHelper {

    public void moduleOnClick(DealViewBuilder builder, Deal deal);

    public boolean showTagHeader(Deal deal);

    public boolean showTagged(Deal deal);

    public boolean isFavorite(Deal deal);

    public boolean isInShoppingList(Deal deal);

    public void onAddButtonClicked(Deal deal);

    public boolean isLogoColor();

    public String getLogoUrl(Long chainRegionId);

    public boolean shouldTriggerViewEvent();

    public boolean setShouldTriggerViewEvent(boolean shouldTriggerEvent);
  }
}
