/*
 * Binds the views of the deal detail layout to the fields of DealDetailActivity, wires three click
 * handlers, and can later drop those references. inject looks up each view by id through the
 * ButterKnife Finder on the given source. It casts the view to the field's type and assigns it.
 * For the share, collapse and expand views it also sets a debouncing listener that calls the
 * matching activity method. reset nulls each field that inject assigned. The class sits in the
 * activity's package because every field and handler it touches is protected.
 */
package com.dravoria.android.grocery.deal.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.widget.AddButtonView;

public class DealDetailActivity$$ViewInjector {
  /**
   * Each findRequiredView call passes the view id plus a text naming the field or method it feeds.
   * ButterKnife puts that text in the error it raises when the source has no view with that id, so
   * one missing id stops injection at that step. Each cast throws ClassCastException if the layout
   * uses a different view class for that id.
   */
  public static void inject(ButterKnife.Finder finder, final DealDetailActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.deal_detail_progress, "field 'loadingSpinner'");
    target.loadingSpinner = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.deal_detail_add_button, "field 'addButton'");
    target.addButton = (AddButtonView) view;
    view = finder.findRequiredView(source, R.id.deal_detail_item_product_name, "field 'itemName'");
    target.itemName = (TextView) view;
    view = finder.findRequiredView(source, R.id.deal_detail_item_product_details, "field 'itemDetails'");
    target.itemDetails = (TextView) view;
    view = finder.findRequiredView(source, R.id.deal_detail_item_fav_icon, "field 'favIcon'");
    target.favIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.deal_detail_item_store_logo, "field 'storeLogo'");
    target.storeLogo = (ImageView) view;
    view = finder.findRequiredView(source, R.id.deal_detail_item_store_logo_name, "field 'storeName'");
    target.storeName = (TextView) view;
    view = finder.findRequiredView(source, R.id.deal_detail_item_deal_list_name, "field 'listName'");
    target.listName = (TextView) view;
    view = finder.findRequiredView(source, R.id.deal_detail_item_deal_list_discount_description, "field 'discountDescription'");
    target.discountDescription = (TextView) view;
    // The share view both fills a field and gets a handler, so its description names both. target
    // is final because the anonymous listener below keeps it and calls shareDealButtonClick on it.
    view = finder.findRequiredView(source, R.id.deal_detail_share_button, "field 'shareDealButton' and method 'shareDealButtonClick'");
    target.shareDealButton = (Button) view;
    // DebouncingOnClickListener filters clicks that arrive in quick succession before it calls
    // doClick. The clicked view p0 is ignored, and only the activity method runs.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.shareDealButtonClick();
        }
      });
    // Assigns straight from the lookup instead of going through the shared view variable; the
    // result is the same as for the other fields.
    target.itemPriceSection = (LinearLayout) finder.findRequiredView(source, R.id.deal_detail_price_container, "field 'itemPriceSection'");
    view = finder.findRequiredView(source, R.id.deal_detail_item_price, "field 'itemPrice'");
    target.itemPrice = (TextView) view;
    view = finder.findRequiredView(source, R.id.deal_detail_item_sale_price_label, "field 'salePriceLabel'");
    target.salePriceLabel = (TextView) view;
    view = finder.findRequiredView(source, R.id.deal_detail_item_sale_price_no_coupons, "field 'noCouponsLabel'");
    target.noCouponsLabel = (TextView) view;
    view = finder.findRequiredView(source, R.id.deal_detail_item_restrictions, "field 'restrictions'");
    target.restrictions = (TextView) view;
    view = finder.findRequiredView(source, R.id.deal_detail_cashback, "field 'cashbackSection'");
    target.cashbackSection = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.deal_detail_sale_list_description, "field 'listDescription'");
    target.listDescription = (TextView) view;
    view = finder.findRequiredView(source, R.id.deal_detail_cash_back_faq, "field 'cashBackFaq'");
    target.cashBackFaq = (ImageView) view;
    view = finder.findRequiredView(source, R.id.deal_detail_more_savings_section_expanded, "field 'moreSavingsSection'");
    target.moreSavingsSection = (ScrollView) view;
    view = finder.findRequiredView(source, R.id.deal_detail_store_credit, "field 'storeCreditSection'");
    target.storeCreditSection = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.deal_detail_cashback_group, "field 'cashBackGroupName'");
    target.cashBackGroupName = (TextView) view;
    view = finder.findRequiredView(source, R.id.deal_detail_store_credit_faq, "field 'storeCreditFaq'");
    target.storeCreditFaq = (ImageView) view;
    view = finder.findRequiredView(source, R.id.deal_detail_coupons, "field 'couponsSection'");
    target.couponsSection = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.deal_detail_coupon_list, "field 'couponList'");
    target.couponList = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.deal_detail_final_price, "field 'finalPriceSection'");
    target.finalPriceSection = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.deal_detail_item_final_price, "field 'finalPrice'");
    target.finalPrice = (TextView) view;
    view = finder.findRequiredView(source, R.id.deal_detail_final_price_description, "field 'finalPriceDescription'");
    target.finalPriceDescription = (TextView) view;
    view = finder.findRequiredView(source, R.id.deal_detail_policy_button, "field 'couponPolicy'");
    target.couponPolicy = (Button) view;
    view = finder.findRequiredView(source, R.id.deal_detail_more_savings_section_collapsed, "field 'moreSavingsSectionCollapsed'");
    target.moreSavingsSectionCollapsed = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.deal_detail_item_final_price_simple, "field 'finalPriceSimple'");
    target.finalPriceSimple = (TextView) view;
    // Same field-plus-handler pattern as the share button: the collapse icon is kept in a field,
    // and clicking it calls collapseMoreSavings.
    view = finder.findRequiredView(source, R.id.deal_detail_collapse, "field 'collapseMoreSavingsView' and method 'collapseMoreSavings'");
    target.collapseMoreSavingsView = (ImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.collapseMoreSavings();
        }
      });
    // The expand view gets only a handler and no field. It is reached only through this listener,
    // and reset has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.deal_detail_expand, "method 'expandMoreSavings'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.expandMoreSavings();
        }
      });
  }

  /**
   * Nulls the same fields inject filled, in the same order, so the activity stops holding those
   * views. The click listeners are not removed here and stay attached to the views themselves.
   */
  public static void reset(DealDetailActivity target) {
    target.loadingSpinner = null;
    target.addButton = null;
    target.itemName = null;
    target.itemDetails = null;
    target.favIcon = null;
    target.storeLogo = null;
    target.storeName = null;
    target.listName = null;
    target.discountDescription = null;
    target.shareDealButton = null;
    target.itemPriceSection = null;
    target.itemPrice = null;
    target.salePriceLabel = null;
    target.noCouponsLabel = null;
    target.restrictions = null;
    target.cashbackSection = null;
    target.listDescription = null;
    target.cashBackFaq = null;
    target.moreSavingsSection = null;
    target.storeCreditSection = null;
    target.cashBackGroupName = null;
    target.storeCreditFaq = null;
    target.couponsSection = null;
    target.couponList = null;
    target.finalPriceSection = null;
    target.finalPrice = null;
    target.finalPriceDescription = null;
    target.couponPolicy = null;
    target.moreSavingsSectionCollapsed = null;
    target.finalPriceSimple = null;
    target.collapseMoreSavingsView = null;
  }
}
