/*
 * Builds the rows of an expandable deal list: group headers, deal rows, taps on a deal, and
 * shopping-list add and remove. Each group header is inflated once and keeps a DealGroupViewHolder
 * in its view tag. Each deal row is built by the DealViewBuilder a subclass supplies; that builder
 * sits in the row's tag and is rebound to each deal. Tapping a deal opens DealDetailActivity for a
 * result, but only when the network is available. addOrRemoveToShoppingList updates the user
 * manager and the cached myDealListIds, then redraws the list. Subclasses supply the view builder
 * and the list-add logging, and may swap the header layout or holder.
 */
package com.dravoria.android.grocery.deal.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.google.inject.Inject;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.activity.GroceryActivityHelper;
import com.dravoria.android.grocery.base.persistence.preferences.DataStore;
import com.dravoria.android.grocery.base.util.StringUtil;
import com.dravoria.android.grocery.deal.Deal;
import com.dravoria.android.grocery.deal.DealManager;
import com.dravoria.android.grocery.deal.activity.DealDetailActivity;
import com.dravoria.android.grocery.event.EventManager;
import com.dravoria.android.grocery.store.Store;
import com.dravoria.android.grocery.store.StoreDealList;
import com.dravoria.android.grocery.store.StoreManager;
import com.dravoria.android.grocery.user.UserManager;
import com.dravoria.android.grocery.widget.deal.DealViewBuilder;
import com.dravoria.android.grocery.widget.expandableListView.AbstractExpandableListAdapter;
import com.dravoria.android.grocery.widget.expandableListView.ExpandableListChild;
import com.dravoria.android.grocery.widget.expandableListView.ExpandableListGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractExpandableDealListAdapterBuilder extends AbstractExpandableListAdapter implements DealViewBuilder.DealViewBuilderHelper {

    /**
     * Request code passed with startActivityForResult when a deal's detail screen opens, so the
     * host activity can recognise that result in onActivityResult.
     */
    public final static int RESULT_DETAIL = 7894;

    @Inject
    protected DataStore dataStore;

    @Inject
    protected DealManager dealManager;

    @Inject
    protected EventManager eventManager;

    @Inject
    protected StoreManager storeManager;

    @Inject
    protected UserManager userManager;

    /**
     * Deal IDs currently in the user's shopping list; rows check this list instead of asking the
     * user manager each time.
     */
    protected List<Long> myDealListIds = new ArrayList<Long>();

    public AbstractExpandableDealListAdapterBuilder(Activity activity) {
        super(activity);

        // Replaces the empty initial list with the manager's IDs; after this, adds and removes
        // change this list directly.
        this.myDealListIds = this.userManager.getShoppingListIds();
    }

    /**
     * Called once for each newly created child row; the returned builder is kept in the row's tag
     * and reused whenever that row is recycled.
     */
    public abstract DealViewBuilder createDealViewBuilder();

    // group related methods

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        DealGroupViewHolder dealCategoryViewHolder;
        View headerView = convertView;
        // A header is inflated when nothing is recycled or the recycled view has no tag, so the
        // cast in the else branch only meets views tagged here.
        if (headerView == null || headerView != null && headerView.getTag() == null) {
            headerView = View.inflate(this.activity, getHeaderLayout(), null);
            dealCategoryViewHolder = createDealGroupViewHolder(headerView);
            headerView.setTag(dealCategoryViewHolder);
        } else {
            dealCategoryViewHolder = (DealGroupViewHolder) headerView.getTag();
        }

        ExpandableListGroup group = (ExpandableListGroup) getGroup(groupPosition);

        // With a null or empty name the title is cleared, since a recycled header still shows the
        // title of its earlier group.
        if (StringUtil.isNotNullOrEmpty(group.getName())) {
            // The title is the name followed by the item count. A group "Dairy" with 3 items gives
            // "Dairy (3)". The span then runs from index 6, just past the name and space, to the
            // end, so "(3)" is drawn at 80% size.
            SpannableString title = new SpannableString(String.format("%s (%d)", group.getName(), group.getItems().size()));
            title.setSpan(new RelativeSizeSpan(0.8f), group.getName().length() + 1, title.length(), 0);
            dealCategoryViewHolder.groupName.setText(title);
        } else {
            dealCategoryViewHolder.groupName.setText("");
        }

        return headerView;
    }

    protected int getHeaderLayout() {
        return R.layout.sale_group_view;
    }

    // child related methods

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View saleView = convertView;

        // Only a missing recycled view gets a new builder; a recycled row already holds its
        // builder in the tag, so the lookup below serves both cases.
        if (saleView == null) {
            DealViewBuilder dealViewBuilder = createDealViewBuilder();

            saleView = dealViewBuilder.getView();
            saleView.setTag(dealViewBuilder);
        }

        DealViewBuilder dealViewBuilder = (DealViewBuilder) saleView.getTag();

        ExpandableListChild child = (ExpandableListChild) getChild(groupPosition, childPosition);
        // Every child in the groups must be a DealExpandableListChild or a subclass; a subclass
        // can override getDeal to unwrap a different stored item.
        Deal deal = ((DealExpandableListChild) child).getDeal();

        // Rebinding happens on every call, because a recycled row still shows the deal it
        // displayed before.
        dealViewBuilder.updateDealView(deal, groupPosition, childPosition);

        return saleView;
    }

    // DealViewBuilderHelper methods

    @Override
    public void moduleOnClick(DealViewBuilder builder, Deal d) {
        // With no network the detail screen is not opened, and a long toast reports the missing
        // connection.
        if (isNetworkAvailable()) {
            // Deal detail activity intent
            final Intent toDeal = new Intent(this.activity, DealDetailActivity.class);

            // These extras identify the deal, its chain region and its deal list, so the detail
            // screen can find it; the favorite flag comes from the helper's isFavorite.
            toDeal.putExtra("dealId", d.getDealId());
            toDeal.putExtra("chainRegionId", d.getChainRegionId());
            toDeal.putExtra("dealListId", d.getDealListId());
            toDeal.putExtra("isFavorite", isFavorite(d));
            activity.startActivityForResult(toDeal, RESULT_DETAIL);
        } else {
            Toast.makeText(this.activity, R.string.generic_not_connected, Toast.LENGTH_LONG).show();
        }
    }

    // helper methods

    protected boolean isNetworkAvailable() {
        return ((GroceryActivityHelper) this.activity).isNetworkAvailable();
    }

    /**
     * Updates the managers for the request to add or remove the specified Deal from the shopping
     * list.
     * 
     * @param add If the deal should be added. When false, the deal is removed.
     * @param d The deal to add to or remove from the shopping list.
     */
    protected void addOrRemoveToShoppingList(boolean add, Deal d) {
        // Both the saved store for the deal's chain region and its deal list are needed. If either
        // lookup gives null, nothing is changed and a short expired-deal toast is shown.
        Store store = this.storeManager.getSavedStore(d.getChainRegionId());
        StoreDealList storeDealList = this.storeManager.getStoreDealList(store, d.getDealListId());

        if (store != null && storeDealList != null) {
            if (add) {
                // The shopping-list entry records the store, the deal list, the deal and its
                // favorite state.
                this.userManager.addToShoppingList(store, storeDealList, d, this.isFavorite(d));

                logListAdd(store.getChainRegionName(), storeDealList.getName(), d.getDealId());

                // Tick the vote counter
                this.dealManager.dealVoteAsync(d.getDealId());
                // Only after the manager records the add is the deal logged, a vote sent
                // asynchronously and the ID cached, so later membership checks see it at once.
                this.myDealListIds.add(d.getDealId());
            } else {
                this.userManager.removeFromShoppingList(d.getDealId());
                // Removal deletes the deal from the manager and from the cached ID list; no
                // logging or vote happens on this path.
                this.myDealListIds.remove(d.getDealId());
            }

            // Redraws the visible rows so each row's add or remove state matches the changed ID
            // list.
            notifyDataSetChanged();
        } else {
            // The store or its deal list is unknown
            Toast.makeText(getActivity(), R.string.deal_add_expired_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hook called only after a successful add, with the store's chain-region name, the deal list's
     * name and the deal ID.
     */
    protected abstract void logListAdd(String chainRegionName, String shortTitle, long dealId);

    /**
     * getGroupView stores whatever this returns in the header's tag, so a subclass that changes
     * the header layout can return a holder bound to it.
     */
    protected DealGroupViewHolder createDealGroupViewHolder(View root) {
        return new DealGroupViewHolder(root);
    }

    /**
     * Holds the views of a deal group header.
     */
    public class DealGroupViewHolder {

        public TextView groupName;
        public ImageView categoryImage;

        /**
         * Finds the title and icon views once per inflated header, so recycled headers skip the
         * lookups.
         */
        public DealGroupViewHolder(View root) {
            this.groupName = (TextView) ButterKnife.findById(root, R.id.sale_group_header_title);
            this.categoryImage = (ImageView) ButterKnife.findById(root, R.id.sale_group_icon);
        }
    }

    public Activity getActivity() {
        return this.activity;
    }

}
