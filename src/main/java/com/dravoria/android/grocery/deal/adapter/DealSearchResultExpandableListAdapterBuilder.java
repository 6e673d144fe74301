/*
 * Shows deal search results as an expandable list, with one group per result section in sorted
 * order. The constructor builds the groups, then two maps that record the first deal of each
 * section and category, and of each section, category and tag. The row builder asks
 * shouldShowCategory and showTagHeader to decide which rows get headers. Each group header also
 * loads its store logo with Picasso; if the logo loads, the store name is cut from the start of
 * the title. The add button toggles shopping-list membership through the base class, while
 * favorites, view events and list-add logging are all off here.
 */
package com.dravoria.android.grocery.deal.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.inject.Inject;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.activity.GroceryActivityHelper;
import com.dravoria.android.grocery.base.logging.Logger;
import com.dravoria.android.grocery.base.util.StringUtil;
import com.dravoria.android.grocery.deal.Deal;
import com.dravoria.android.grocery.deal.DealManager;
import com.dravoria.android.grocery.deal.DealSearchResult;
import com.dravoria.android.grocery.store.Store;
import com.dravoria.android.grocery.widget.deal.DealSearchResultViewBuilder;
import com.dravoria.android.grocery.widget.deal.DealViewBuilder;
import com.dravoria.android.grocery.widget.expandableListView.ExpandableListChild;
import com.dravoria.android.grocery.widget.expandableListView.ExpandableListGroup;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DealSearchResultExpandableListAdapterBuilder extends AbstractExpandableDealListAdapterBuilder implements DealSearchResultViewBuilder.DealSearchResultsBuilderHelper {

    @Inject
    private Logger log;

    @Inject
    private DealManager dealManager;

    private List<DealSearchResult> results = new ArrayList<DealSearchResult>();

    /**
     * Keyed by section and category, or by section, category and tag; each value is the first deal
     * seen for that key, used to decide where headers appear.
     */
    private Map<String, Deal> dealSearchResultsCategoryMap = new HashMap<String, Deal>();
    private Map<String, Deal> dealSearchResultTagMap = new HashMap<String, Deal>();

    public DealSearchResultExpandableListAdapterBuilder(Activity activity, List<DealSearchResult> dealSearchResults) {
        super(activity);
        this.results = dealSearchResults;
        // Groups are built from the same results list that setUpMaps reads afterwards.
        List<ExpandableListGroup> groups = getResultGroups(this.results);
        setGroups(groups);
        setUpMaps();
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = super.getGroupView(groupPosition, isExpanded, convertView, parent);

        final ExpandableListGroup group = (ExpandableListGroup) getGroup(groupPosition);

        // header for loading the store image
        final DealGroupViewHolder holder = (DealGroupViewHolder) view.getTag();

        final Store store = (Store) group.getExtras().get(ExpandableListGroup.STORE_EXTRA);

        // With no store or image URL the icon is hidden, so a recycled header does not keep
        // another group's logo.
        if (store != null && !StringUtil.isNullOrEmpty(store.getImageUrl())) {
            Picasso.with(this.activity).load(store.getImageUrl()).into(holder.categoryImage, new Callback() {

                @Override
                public void onSuccess() {
                    // loaded, show image and remove the store name from the title
                    holder.categoryImage.setVisibility(View.VISIBLE);

                    String currentText = holder.groupName.getText().toString();
                    // Drops as many leading characters as the store name has, plus one. For store
                    // "Acme Market" (11 characters) and title "Acme Market (4)", the text from
                    // index 12 on is kept, giving "(4)". This relies on the title starting with
                    // the store name and one separator, and the rebuilt text loses the size span.
                    String newTitle = currentText.subSequence(store.getName().length() + 1, currentText.length()).toString();
                    holder.groupName.setText(newTitle);
                }

                @Override
                public void onError() {
                    // couldn't load so we hide it
                    holder.categoryImage.setVisibility(View.GONE);
                }
            });
        } else {
            // Hidden here for the same reason: a recycled header must not show a logo from a
            // store-less group.
            holder.categoryImage.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public boolean showTagged(Deal d) {
        // Tagged deals are always shown in search results.
        return true;
    }

    @Override
    public DealViewBuilder createDealViewBuilder() {
        return new DealSearchResultViewBuilder(this.activity, this);
    }

    @Override
    public boolean shouldShowCategory(Deal deal) {
        // True only for the deal stored first under its section and category, so each section
        // shows one category header per category. containsValue scans all values and compares them
        // with Deal's equals.
        return this.dealSearchResultsCategoryMap.containsValue(deal);
    }

    private List<ExpandableListGroup> getResultGroups(List<DealSearchResult> dealSearchResults) {
        ArrayList<ExpandableListGroup> list = new ArrayList<ExpandableListGroup>();

        // map items by section
        Map<String, List<DealSearchResult>> dealStoreListMap = new TreeMap<String, List<DealSearchResult>>();

        for (DealSearchResult result : dealSearchResults) {
            if (!dealStoreListMap.containsKey(result.getSection())) {
                dealStoreListMap.put(result.getSection(), new ArrayList<DealSearchResult>());
            }

            List<DealSearchResult> storeListDeals = dealStoreListMap.get(result.getSection());
            storeListDeals.add(result);
        }

        // create group for each deal section
        for (String section : dealStoreListMap.keySet()) {
            ExpandableListGroup group = new ExpandableListGroup();

            group.setName(section);
            List<DealSearchResult> sectionDeals = dealStoreListMap.get(section);

            Map<String, Object> extras = group.getExtras();
            // Each section list was created together with its first result, so get(0) always
            // exists; the group's store and deal list are taken from that first result.
            extras.put(ExpandableListGroup.STORE_EXTRA, sectionDeals.get(0).getStore());
            extras.put(ExpandableListGroup.DEAL_LIST_EXTRA, sectionDeals.get(0).getStoreDealList());

            List<ExpandableListChild> children = new ArrayList<ExpandableListChild>();

            for (DealSearchResult deal : sectionDeals) {
                // The whole search result is wrapped, so the child keeps its store info while
                // getDeal still yields the inner deal.
                DealSearchResultExpandableListChild child = new DealSearchResultExpandableListChild(deal);
                children.add(child);
            }

            group.setItems(children);
            list.add(group);
        }

        return list;
    }

    private void setUpMaps() {
        this.dealSearchResultsCategoryMap = new HashMap<String, Deal>();

        for (DealSearchResult result : this.results) {
            String category = result.getDeal().getCategory().getName();
            String section = result.getSection();
            // For section "Acme" and category "Dairy" the key is "Acme|Dairy"; only the first
            // result with that key is stored, in list order.
            String key = getSectionCategoryKey(section, category);

            if (!this.dealSearchResultsCategoryMap.containsKey(key)) {
                this.dealSearchResultsCategoryMap.put(key, result.getDeal());
            }

            // first deal of each tag within a section and category
            String tag = result.getDeal().getTag();
            // A deal with a null or empty tag never gets a tag header.
            if (!StringUtil.isNullOrEmpty(tag)) {
                String tagKey = getSectionCategoryTagKey(section, category, tag);

                if (!this.dealSearchResultTagMap.containsKey(tagKey)) {
                    this.dealSearchResultTagMap.put(tagKey, result.getDeal());
                }
            }
        }
    }

    private String getSectionCategoryKey(String section, String category) {
        return section + "|" + category;
    }

    private String getSectionCategoryTagKey(String section, String category, String tag) {
        // With tag "BOGO" the example above becomes "Acme|Dairy|BOGO", so tags are counted
        // separately within each section and category.
        return section + "|" + category + "|" + tag;
    }

    @Override
    public boolean showTagHeader(Deal deal) {
        // Like shouldShowCategory, this marks only the first deal for each section, category and
        // tag.
        return this.dealSearchResultTagMap.containsValue(deal);
    }

    @Override
    public boolean shouldTriggerViewEvent() {
        // Search result rows never trigger view events.
        return false;
    }

    @Override
    public boolean setShouldTriggerViewEvent(boolean shouldTrigger) {
        // The argument is ignored and false is always returned, so view events stay off.
        return false;
    }

    @Override
    protected void logListAdd(String chainRegionName, String shortTitle, long dealId) {
        // no op
    }

    @Override
    public boolean isFavorite(Deal d) {
        // Search results are never favorites, so the detail screen and shopping-list adds always
        // receive false.
        return false;
    }

    /**
     * Custom class to hold the store info when mapping to the list.
     */
    private class DealSearchResultExpandableListChild extends DealExpandableListChild {

        public DealSearchResultExpandableListChild(Object item) {
            super(item);
        }

        @Override
        public Deal getDeal() {
            // The stored item is a DealSearchResult, so the deal inside it is returned; this lets
            // the base getChildView call getDeal without knowing about search results.
            return ((DealSearchResult) super.getItem()).getDeal();
        }

        public void setDeal(DealSearchResult dealSearchResult) {
            super.setItem(dealSearchResult);
        }

        public DealSearchResult getDealSearchResult() {
            return (DealSearchResult) super.getItem();
        }
    }

    // DealSearchResultsBuilderHelper

    @Override
    public String getLogoUrl(Long chainRegionId) {
        // The logo is the image URL of the saved store for the given chain region.
        return this.storeManager.getSavedStore(chainRegionId).getImageUrl();
    }

    @Override
    public boolean isInShoppingList(Deal deal) {
        // Answers from the cached ID list that the base class keeps current on each add and
        // remove.
        return this.myDealListIds.contains(deal.getDealId());
    }

    @Override
    public void onAddButtonClicked(Deal deal) {
        boolean isInShoppingList = isInShoppingList(deal);
        // Toggles membership: a deal already in the list is removed, any other deal is added.
        addOrRemoveToShoppingList(!isInShoppingList, deal);
    }

    @Override
    public boolean isLogoColor() {
        return true;
    }

    @Override
    protected int getHeaderLayout() {
        // Search results use their own header layout in place of the base sale header.
        return R.layout.search_result_group_view;
    }

    @Override
    protected boolean isNetworkAvailable() {
        return ((GroceryActivityHelper) this.activity).isNetworkAvailable();
    }
}
