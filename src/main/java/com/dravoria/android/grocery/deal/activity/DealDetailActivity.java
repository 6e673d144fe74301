/*
 * Shows one deal fetched by its id, with its store, price and savings sections, and a button that
 * adds the deal to the shopping list or removes it. onCreate reads the deal id and favorite flag
 * from the Intent, shows the spinner and starts GetDealAsyncTask. The task's exceptionalLabor asks
 * DealManager for the deal, and onPostSuccess passes the result to setUpDetailView or, on failure,
 * closes the screen. setUpDetailView checks the deal, resolves its store and deal list through
 * StoreManager, keeps all three in fields, then fills every section and hides the spinner. The
 * share button, the add button and onRestart rely on those fields and on the local copy of
 * shopping-list deal ids.
 */
package com.dravoria.android.grocery.deal.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.OnClick;

import com.google.inject.Inject;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.activity.GroceryActivity;
import com.dravoria.android.grocery.activity.WebInfoActivity;
import com.dravoria.android.grocery.base.util.StringUtil;
import com.dravoria.android.grocery.category.CategoryManager;
import com.dravoria.android.grocery.deal.Deal;
import com.dravoria.android.grocery.deal.DealManager;
import com.dravoria.android.grocery.deal.adapter.CouponViewAdapter;
import com.dravoria.android.grocery.event.EventManager;
import com.dravoria.android.grocery.event.EventName;
import com.dravoria.android.grocery.exception.manager.ExceptionManager;
import com.dravoria.android.grocery.store.Store;
import com.dravoria.android.grocery.store.StoreDealList;
import com.dravoria.android.grocery.store.StoreManager;
import com.dravoria.android.grocery.user.UserManager;
import com.dravoria.android.grocery.widget.AddButtonView;
import com.dravoria.android.grocery.widget.MyListCountView;
import com.dravoria.android.grocery.widget.dialog.SimpleCustomDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class DealDetailActivity extends GroceryActivity {
	/**
	 * Intent extra keys for callers that open this screen. onCreate reads the deal id under
	 * EXTRA_DEAL_ID, and separately a boolean under the literal key isFavorite.
	 */
	public static final String EXTRA_DEAL_LIST_ID = "dealListId";
	public static final String EXTRA_CHAIN_REGION_ID = "chainRegionId";
	public static final String EXTRA_DEAL_ID = "dealId";

	/**
	 * Views from the deal_detail layout, assigned by DealDetailActivity$$ViewInjector and nulled
	 * by its reset. They are usable only once setContentView has inflated that layout and
	 * injection has run.
	 */
	@InjectView(R.id.deal_detail_progress)
	protected LinearLayout loadingSpinner;
	@InjectView(R.id.deal_detail_add_button)
	protected AddButtonView addButton;
	@InjectView(R.id.deal_detail_item_product_name)
	protected TextView itemName;
	@InjectView(R.id.deal_detail_item_product_details)
	protected TextView itemDetails;
	@InjectView(R.id.deal_detail_item_fav_icon)
	protected ImageView favIcon;
	@InjectView(R.id.deal_detail_item_store_logo)
	protected ImageView storeLogo;
	@InjectView(R.id.deal_detail_item_store_logo_name)
	protected TextView storeName;
	@InjectView(R.id.deal_detail_item_deal_list_name)
	protected TextView listName;
	@InjectView(R.id.deal_detail_item_deal_list_discount_description)
	protected TextView discountDescription;
	@InjectView(R.id.deal_detail_share_button)
	protected Button shareDealButton;
	@InjectView(R.id.deal_detail_price_container)
	protected LinearLayout itemPriceSection;
	@InjectView(R.id.deal_detail_item_price)
	protected TextView itemPrice;
	@InjectView(R.id.deal_detail_item_sale_price_label)
	protected TextView salePriceLabel;
	@InjectView(R.id.deal_detail_item_sale_price_no_coupons)
	protected TextView noCouponsLabel;
	@InjectView(R.id.deal_detail_item_restrictions)
	protected TextView restrictions;
	@InjectView(R.id.deal_detail_cashback)
	protected RelativeLayout cashbackSection;
	@InjectView(R.id.deal_detail_sale_list_description)
	protected TextView listDescription;
	@InjectView(R.id.deal_detail_cash_back_faq)
	protected ImageView cashBackFaq;
	@InjectView(R.id.deal_detail_more_savings_section_expanded)
	protected ScrollView moreSavingsSection;
	@InjectView(R.id.deal_detail_store_credit)
	protected RelativeLayout storeCreditSection;
	@InjectView(R.id.deal_detail_cashback_group)
	protected TextView cashBackGroupName;
	@InjectView(R.id.deal_detail_store_credit_faq)
	protected ImageView storeCreditFaq;
	@InjectView(R.id.deal_detail_coupons)
	protected RelativeLayout couponsSection;
	@InjectView(R.id.deal_detail_coupon_list)
	protected LinearLayout couponList;
	@InjectView(R.id.deal_detail_final_price)
	protected RelativeLayout finalPriceSection;
	@InjectView(R.id.deal_detail_item_final_price)
	protected TextView finalPrice;
	@InjectView(R.id.deal_detail_final_price_description)
	protected TextView finalPriceDescription;
	@InjectView(R.id.deal_detail_policy_button)
	protected Button couponPolicy;
	@InjectView(R.id.deal_detail_more_savings_section_collapsed)
	protected RelativeLayout moreSavingsSectionCollapsed;
	@InjectView(R.id.deal_detail_item_final_price_simple)
	protected TextView finalPriceSimple;
	@InjectView(R.id.deal_detail_collapse)
	protected ImageView collapseMoreSavingsView;

	@Inject
	private ExceptionManager exceptionManager;
	@Inject
	private CategoryManager categoryManager;
	@Inject
	private Resources res;
	@Inject
	private UserManager userManager;
	@Inject
	private DealManager dealManager;
	@Inject
	private StoreManager storeManager;
	@Inject
	private EventManager eventManager;

	/**
	 * Set only when the Intent has extras; otherwise it stays null, which onDestroy checks before
	 * cancelling.
	 */
	private GroceryActivity.SimpleAsyncTask currentTask;
	/**
	 * Filled by setUpDetailView in the order deal, store, deal list. mDeal is set even when the
	 * deal then proves invalid, and a later field stays null if an earlier check fails;
	 * addOrRemoveToShoppingList tests the store and list before it changes anything.
	 */
	private Store mChainRegion;
	private Deal mDeal;
	private StoreDealList mDealList;
	/**
	 * Read from the isFavorite extra. It shows the favorite icon, pads the title, and is handed to
	 * UserManager when the deal is added.
	 */
	private boolean isFavorite = false;

	/**
	 * Local copy of the deal ids on the user's shopping list. It decides the add button's selected
	 * state without asking UserManager on each click.
	 */
	private List<Long> dealIdsInMyDeals = new ArrayList<Long>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Shows the up arrow; pressing it reaches onOptionsItemSelected as android.R.id.home.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Must come before the first use of an injected view, such as loadingSpinner below,
		// because those views belong to this layout.
		setContentView(R.layout.deal_detail);

		if (getIntent().getExtras() != null) {
			// Bundle.getLong returns 0 when the key is absent, so extras that lack a deal id still
			// start a fetch, for deal id 0.
			Long dealId = getIntent().getExtras().getLong(EXTRA_DEAL_ID);
			isFavorite = getIntent().getBooleanExtra("isFavorite", false);

			// Stays visible until setUpDetailView hides it as its last step; each failure path
			// finishes the screen instead.
			loadingSpinner.setVisibility(View.VISIBLE);

			if (dealId == null) {
				onInvalidDealDetail();
			}

			// The task is kept so onDestroy can cancel it.
			currentTask = new GetDealAsyncTask(dealId);
			currentTask.executeTask();
		} else {
			// With no extras there is nothing to load, so the expired toast shows and the screen
			// finishes. finish does not return from onCreate, so the shopping-list read and the
			// logging below still run.
			onInvalidDealDetail();
		}

		// Read here and again on onRestart; the add button and addOrRemoveToShoppingList keep this
		// local copy in step on each toggle.
		dealIdsInMyDeals = userManager.getShoppingListIds();

		// Runs on every onCreate, including recreation after a configuration change. It counts one
		// more deal detail view and logs a sale details screen view.
		dataStore.incrementDealDetailViewCount();
		eventManager.logScreenView(EventName.SALE_DETAILS);
	}

	@Override
	public String getActionBarTitle() {
		return getResources().getString(R.string.deal_detail_title);
	}

	private MyListCountView myListCountView;

	/**
	 * The my_list item gets a custom count view as its action view. Clicks on a custom action view
	 * do not reach onOptionsItemSelected by themselves, so the listener forwards them with the
	 * same MenuItem.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_detail, menu);

		final MenuItem item = menu.findItem(R.id.my_list);
		myListCountView = new MyListCountView(this);
		item.setActionView(myListCountView);

		myListCountView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onOptionsItemSelected(item);
			}
		});
		// myListCountView exists only from this point on, so this sets the first count shown;
		// before the menu is created, updateMyListCount does nothing.
		updateMyListCount();

		item.expandActionView();
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Up sets RESULT_OK with an empty Intent before going back, so a caller waiting for a result
	 * gets OK. my_list opens the shopping list and, through FLAG_ACTIVITY_REORDER_TO_FRONT, brings
	 * an existing instance of it forward. Both cases still return the superclass's result.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent result = new Intent();
			setResult(RESULT_OK, result);
			onBackPressed();
			break;

		case R.id.my_list:
			final Intent toMyList = new Intent(getApplicationContext(),
					ShoppingListActivity.class);
			toMyList.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(toMyList);
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Called after each add or remove and on restart. The count comes from UserManager, not from
	 * dealIdsInMyDeals.
	 */
	public void updateMyListCount() {
		if (myListCountView != null) {
			myListCountView.updateCount(userManager.getShoppingListSize());
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The shopping list may have changed on another screen, e.g. this deal removed there.
		dealIdsInMyDeals = userManager.getShoppingListIds();
		updateMyListCount();
		if (mDeal != null) {
			// Brings the add button in line with the reread list; skipped while the fetch has not
			// yet produced a deal.
			addButton.setSelected(dealIdsInMyDeals.contains(mDeal.getDealId()));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the fetch so a result arriving after the screen is gone does not fill the view.
		// A stopped screen keeps it: coming back must still show the deal.
		if (currentTask != null) {
			currentTask.cancel(true);
		}
	}

	/**
	 * Builds a plain-text share message and opens the system chooser; nothing happens until a deal
	 * has loaded. Example: item Milk with sale text 2 for 5 gives Milk, a blank line, then 2 for 5
	 * this week at the store's name, then a closing download line.
	 */
	@OnClick(R.id.deal_detail_share_button)
    @SuppressWarnings("unused") // For butterknife
	protected void shareDealButtonClick() {
		if (mDeal != null) {
			final Intent shareIntent = new Intent(Intent.ACTION_SEND);

			shareIntent.setType("text/plain");

			final StringBuilder buf = new StringBuilder();
			buf.append(mDeal.getItem());
			buf.append("\n\n");

			// Sale text wins over the numeric sale price. With neither, for example a sale price
			// of 0.0, no sale line is written.
			if (StringUtil.isNotNullOrEmpty(mDeal.getSaleText())) {
				buf.append(mDeal.getSaleText());
				buf.append(" this week at ");
				buf.append(mChainRegion.getName());
				buf.append("\n\n");

			} else if (mDeal.getSalePrice() > 0.0) {
				buf.append("On sale this week at ");
				buf.append(mChainRegion.getName());
				buf.append(" for ");
				buf.append(StringUtil.getFormattedPrice(mDeal.getSalePrice()));
				buf.append("\n\n");
			}

			// Only a final low price above -1.0 adds a line. A price of 0.0 gives Get it for Free
			// followed by after coupons, and 2.5 gives Get it as low as, then the formatted 2.5,
			// then after coupons.
			if (mDeal.getFinalPriceLow() != null
					&& mDeal.getFinalPriceLow() > -1.0) {
				if (mDeal.getFinalPriceLow() == 0.0) {
					buf.append("Get it for Free ");
				} else {
					buf.append("Get it as low as ");
					buf.append(StringUtil.getFormattedPrice(mDeal
							.getFinalPriceLow()));
				}
				buf.append(" after coupons");
				buf.append("\n\n");
			}

			buf.append("Download Bargainly to see more:\n");
			buf.append("bargainly.example/sharedeal");

			shareIntent.putExtra(Intent.EXTRA_SUBJECT,
					"Check out this great deal I found on Bargainly");
			shareIntent.putExtra(Intent.EXTRA_TEXT, buf.toString());

			startActivity(Intent.createChooser(shareIntent, "Share"));

			// Sharing marks the deal's category as one the user added, the same call the add
			// button makes, and logs the share with the deal id.
			categoryManager.userAddedCategory(mDeal.getCategory()
					.getCategoryId());
			eventManager.logEventShareDeal(mDeal.getDealId());
		}
	}

	/**
	 * Validates in a fixed order and stops at the first failure with onInvalidDealDetail. It
	 * rejects a null or inactive deal, then a chain region id that StoreManager has no saved store
	 * for, then a deal list that store does not have. Only after all three pass are the views
	 * filled, ending with the spinner being hidden.
	 */
	private void setUpDetailView(final Deal deal) {
		mDeal = deal;

		if (deal == null || !deal.isActive()) {
			onInvalidDealDetail();
			return;
		}

		mChainRegion = storeManager.getSavedStore(deal.getChainRegionId());

		if (mChainRegion == null) {
			onInvalidDealDetail();
			return;
		}

		mDealList = storeManager.getStoreDealList(mChainRegion,
				deal.getDealListId());
		if (mDealList == null) {
			onInvalidDealDetail();
			return;
		}

		{
			// The click listener rereads the list instead of reusing this value, because each
			// toggle and each onRestart change dealIdsInMyDeals after the listener is set.
			final boolean isSelected = dealIdsInMyDeals.contains(deal
					.getDealId());
			addButton.setSelected(isSelected);
			addButton
					.setOnAddButtonClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final boolean isSelected = dealIdsInMyDeals
									.contains(deal.getDealId());

							// Updates the list first, then flips the button to the new state.
							// Example: for a deal not in the list, the deal is added and the
							// button becomes selected.
							addOrRemoveToShoppingList(!isSelected);

							addButton.setSelected(!isSelected);

							categoryManager.userAddedCategory(deal
									.getCategory().getCategoryId());
						}
					});
		}

		{
			String titlePrefix = "";

			// Four spaces go in front of the name only while the favorite icon is shown.
			if (isFavorite) {
				favIcon.setVisibility(View.VISIBLE);
				titlePrefix += "    ";
			} else {
				favIcon.setVisibility(View.GONE);
			}

			itemName.setText(titlePrefix + deal.getItem());
		}

		if (!StringUtil.isNullOrEmpty(deal.getItemDetails())) {
			itemDetails.setText(deal.getItemDetails());
			itemDetails.setVisibility(View.VISIBLE);
		} else {
			itemDetails.setVisibility(View.GONE);
		}

		// Without a logo URL, the store name is shown as text. With one, Picasso loads the image
		// asynchronously, and the callback either shows the logo or, on error, falls back to the
		// name.
		if (StringUtil.isNullOrEmpty(mChainRegion.getImageUrl())) {
			storeLogo.setVisibility(View.GONE);
			storeName.setText(mChainRegion.getName());
			storeName.setVisibility(View.VISIBLE);
		} else {
			Picasso.with(this).load(mChainRegion.getImageUrl())
					.into(storeLogo, new com.squareup.picasso.Callback() {
						@Override
						public void onSuccess() {
							storeLogo.setVisibility(View.VISIBLE);
							storeName.setVisibility(View.GONE);
						}

						@Override
						public void onError() {
							storeLogo.setVisibility(View.GONE);
							storeName.setText(mChainRegion.getName());
							storeName.setVisibility(View.VISIBLE);
						}
					});
		}

		// A deal without a short list title is labeled Expired.
		if (StringUtil.isNotNullOrEmpty(deal.getDealListShortTitle())) {
			listName.setText(deal.getDealListShortTitle());
		} else {
			listName.setText("Expired");
		}

		// There is no else branch, so when no description exists the view keeps the visibility it
		// has in the layout.
		if (StringUtil.isNotNullOrEmpty(deal.getDiscountDescription())) {
			discountDescription.setText(deal.getDiscountDescription());
			discountDescription.setVisibility(View.VISIBLE);
		}

		// This label is hidden for every deal here. Then the price: sale text is shown as is
		// without the sale label, a positive sale price is formatted and shown with the label, and
		// otherwise the whole price container is hidden.
		noCouponsLabel.setVisibility(View.GONE);
		if (!StringUtil.isNullOrEmpty(deal.getSaleText())) {
			itemPrice.setText(deal.getSaleText());
			salePriceLabel.setVisibility(View.GONE);
		} else if (deal.getSalePrice() > 0.0) {
			itemPrice.setText(StringUtil.getFormattedPrice(deal.getSalePrice()));
			salePriceLabel.setVisibility(View.VISIBLE);
		} else {
			itemPriceSection.setVisibility(View.GONE);
		}

		if (!StringUtil.isNullOrEmpty(deal.getSaleDetails())) {
			restrictions.setText(deal.getSaleDetails());
			restrictions.setVisibility(View.VISIBLE);
		} else {
			restrictions.setVisibility(View.GONE);
		}

		// Counts hidden parts of the savings area. Five checks below can each add one: cash back,
		// store credit, coupons, final price and final price description. Example: a deal with
		// only coupons ends at 4, so the section stays.
		int moreSavingsHiddenItems = 0;

		// Cash back.
		if (StringUtil.isNotNullOrEmpty(mDealList.getDescription())) {
			listDescription.setText(mDealList.getDescription());
			cashbackSection.setVisibility(View.VISIBLE);

			// The FAQ icon opens WebInfoActivity, passing the FAQ title resource id and the cash
			// back entry of the glossary page.
			cashBackFaq.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent toScreen = new Intent(DealDetailActivity.this,
							WebInfoActivity.class);
					toScreen.putExtra("title",
							R.string.faq_title);
					toScreen.putExtra("url",
							"http://www.bargainly.example/glossary/#cashBackType_cashBack");
					startActivity(toScreen);
				}
			});
		} else {
			++moreSavingsHiddenItems;
			cashbackSection.setVisibility(View.GONE);
		}

		// Store credit.
		if (!StringUtil.isNullOrEmpty(deal.getTag())) {
			// The deal's tag is shown as the store credit group name, and its FAQ icon opens the
			// store credit entry of the same glossary page.
			cashBackGroupName.setText(deal.getTag());
			storeCreditSection.setVisibility(View.VISIBLE);

			storeCreditFaq.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent toScreen = new Intent(DealDetailActivity.this,
							WebInfoActivity.class);
					toScreen.putExtra("title",
							R.string.faq_title);
					toScreen.putExtra("url",
							"http://www.bargainly.example/glossary/#cashBackType_storeCredit");
					startActivity(toScreen);
				}
			});
		} else {
			++moreSavingsHiddenItems;
			storeCreditSection.setVisibility(View.GONE);
		}

		// Coupons.
		if (!deal.getCoupons().isEmpty()) {
			// The adapter builds views for the deal's coupons inside couponList before the section
			// is made visible.
			final CouponViewAdapter couponViewAdapter = new CouponViewAdapter(
					this, couponList, deal.getCoupons());
			couponViewAdapter.buildViews();
			couponsSection.setVisibility(View.VISIBLE);
		} else {
			++moreSavingsHiddenItems;
			couponsSection.setVisibility(View.GONE);
		}

		// Final price.
		if (deal.getFinalPriceLow() != null) {
			// A final low price of exactly 0.0 shows as Free in both the full and the simple price
			// views; any other value is formatted.
			if (deal.getFinalPriceLow() == 0.0) {
				finalPrice.setText(Html.fromHtml("Free"));
				finalPriceSimple.setText(Html.fromHtml("Free"));
			} else {
				finalPrice.setText(StringUtil.getFormattedPrice(deal
						.getFinalPriceLow()));
				finalPriceSimple.setText(StringUtil.getFormattedPrice(deal
						.getFinalPriceLow()));
			}
			// With a final price, the savings area starts collapsed, showing the simple price.
			// Without one, it starts expanded and the collapse control is hidden.
			finalPriceSection.setVisibility(View.VISIBLE);
			moreSavingsSectionCollapsed.setVisibility(View.VISIBLE);
			moreSavingsSection.setVisibility(View.GONE);
		} else {
			++moreSavingsHiddenItems;
			finalPriceSection.setVisibility(View.GONE);
			moreSavingsSection.setVisibility(View.VISIBLE);
			moreSavingsSectionCollapsed.setVisibility(View.GONE);
			collapseMoreSavingsView.setVisibility(View.GONE);
		}

		// Final price description.
		if (StringUtil.isNotNullOrEmpty(deal.getFinalPriceDescription())) {
			finalPriceDescription.setText(deal.getFinalPriceDescription());
			finalPriceDescription.setVisibility(View.VISIBLE);
		} else {
			++moreSavingsHiddenItems;
			finalPriceDescription.setVisibility(View.GONE);
		}

		// Coupon policy.
		if (StringUtil.isNotNullOrEmpty(mChainRegion.getCouponPolicy())) {
			// The title is the resource pattern filled with the store's name, and the same title
			// heads the policy dialog.
			final String couponPolicyTitle = String.format(
					res.getText(R.string.deal_detail_coupon_policy_title)
							.toString(), mChainRegion.getName());

			couponPolicy.setText(couponPolicyTitle);
			couponPolicy.setVisibility(View.VISIBLE);

			couponPolicy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final SimpleCustomDialog dialog = new SimpleCustomDialog(
							DealDetailActivity.this, couponPolicyTitle,
							mChainRegion.getCouponPolicy(),
							getResources().getString(R.string.close), null);

					// A finishing activity gets neither the dialog nor the screen-view event,
					// because showing a dialog on a window that is going away can fail.
					if (!isFinishing()) {
						dialog.show();

						eventManager.logScreenView(EventName.COUPON_POLICY);
					}
				}
			});
		} else {
			couponPolicy.setVisibility(View.GONE);
		}

		// A missing final price is one of the five counted cases, so here the collapsed view is
		// already gone too and no part of the savings area remains.
		if (moreSavingsHiddenItems >= 5) {
			// All items are hidden, so hide the whole section.
			moreSavingsSection.setVisibility(View.GONE);
		}

		loadingSpinner.setVisibility(View.GONE);
	}

	/**
	 * Single-argument form used by the add button; it passes true for the second flag.
	 */
	private void addOrRemoveToShoppingList(boolean iAdd) {
		addOrRemoveToShoppingList(iAdd, true);
	}

	private void addOrRemoveToShoppingList(boolean iAdd,
			boolean iShowLTCPPopup) {
		// Needs the store and deal list that setUpDetailView resolved. An add stores the deal in
		// UserManager with its store, list and favorite flag, adds the id locally, sends a vote
		// and logs the add. A remove only drops the id, in UserManager and in the local list.
		if (mChainRegion != null && mDealList != null) {
			if (iAdd) {
				userManager.addToShoppingList(mChainRegion, mDealList, mDeal,
						isFavorite);
				dealIdsInMyDeals.add(mDeal.getDealId());
				dealManager.dealVoteAsync(mDeal.getDealId());
				eventManager.logEventAddToList(mDeal.getDealId());
			} else {
				userManager.removeFromShoppingList(mDeal.getDealId());
				dealIdsInMyDeals.remove(mDeal.getDealId());
			}

			// Refreshes the toolbar count after either change.
			updateMyListCount();
		} else {
			// The deal has expired or no longer exists.
			Toast.makeText(this, R.string.deal_add_expired_error,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Handles every failed or missing deal: a long toast, then finish. The caller must return
	 * afterwards, as setUpDetailView does, because finish does not stop the current method.
	 */
	private void onInvalidDealDetail() {
		Toast.makeText(this, R.string.deal_expired_error, Toast.LENGTH_LONG)
				.show();
		finish();
	}

	/**
	 * Expand and collapse swap which of the two savings views is visible; they do not touch the
	 * final price section.
	 */
	@OnClick(R.id.deal_detail_expand)
	protected void expandMoreSavings() {
		moreSavingsSectionCollapsed.setVisibility(View.GONE);
		moreSavingsSection.setVisibility(View.VISIBLE);
	}

	@OnClick(R.id.deal_detail_collapse)
	protected void collapseMoreSavings() {
		moreSavingsSectionCollapsed.setVisibility(View.VISIBLE);
		moreSavingsSection.setVisibility(View.GONE);
	}

	/**
	 * exceptionalLabor fetches the deal and records any exception, which leaves success false;
	 * onPostSuccess then either shows the deal or closes the screen. A fetch that returns null
	 * still counts as success, and setUpDetailView sends it down the invalid-deal path.
	 */
	private class GetDealAsyncTask extends
			GroceryActivity.SimpleAsyncTask {
		private boolean success = false;
		private long dealId;

		private Deal deal;

		private GetDealAsyncTask(long dealId) {
			this.dealId = dealId;
		}

		@Override
		public void exceptionalLabor() {
			try {
				deal = dealManager.getDealDetails(dealId);
				success = true;
			} catch (Exception e) {
				exceptionManager.recordException(DealDetailActivity.class,
						"Error getting deal", e);
			}
		}

		@Override
		public void onPostSuccess() {
			if (success) {
				setUpDetailView(deal);
			} else {
				onInvalidDealDetail();
			}
		}
	}
}
