/*
 * Backs the sales screen's expandable deal list, grouping deals by category for the ALL and FAV
 * filters and by store for the TOP filter. The constructor fills the store, deal-list and deal
 * collections, ranks each store's top deals, then calls setupAdapter, which builds the groups for
 * the current filter. updateFilter and onShowMoreClick rebuild the groups and then call
 * notifyDataSetChanged. The item view builders call back into this class through the
 * SalesItemViewBuilderHelper methods for tags, logos, favorites and shopping-list state.
 */
package com.dravoria.android.grocery.deal.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.google.inject.Inject;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.base.util.StringUtil;
import com.dravoria.android.grocery.category.Category;
import com.dravoria.android.grocery.category.CategoryManager;
import com.dravoria.android.grocery.deal.Deal;
import com.dravoria.android.grocery.deal.activity.SalesActivity;
import com.dravoria.android.grocery.event.EventManager;
import com.dravoria.android.grocery.store.Store;
import com.dravoria.android.grocery.store.StoreDealList;
import com.dravoria.android.grocery.widget.AddButtonView;
import com.dravoria.android.grocery.widget.deal.DealViewBuilder;
import com.dravoria.android.grocery.widget.deal.SalesItemViewBuilder;
import com.dravoria.android.grocery.widget.expandableListView.CategoryExpandableListGroup;
import com.dravoria.android.grocery.widget.expandableListView.ExpandableListChild;
import com.dravoria.android.grocery.widget.expandableListView.ExpandableListGroup;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SalesAdapter extends AbstractExpandableDealListAdapterBuilder implements SalesItemViewBuilder.SalesItemViewBuilderHelper {
	// region member variables
	@Inject private CategoryManager categoryManager;

    /**
     * Maps a "categoryName|tag" key to the first deal with that pair in the list now shown, so
     * showTagHeader can give the tag header to only one deal per pair.
     */
    private Map<String, Deal> dealTagMap = new HashMap<String, Deal>();

    /**
     * Keyed by chain region id, one entry per selected store; it holds how many top deals to show,
     * and its size decides isLogoColor.
     */
    private Map<Long, StoreParams> storeParamsMap = new HashMap<Long, StoreParams>();

    /**
     * Deal lists of the selected stores by id; setupTopDeals ranks only deals whose deal list id
     * is a key here.
     */
    private Map<Long, StoreDealList> mDealListMap = new HashMap<Long, StoreDealList>();

	/**
	 * Reset to true on every setupAdapter call; the view builder reads and writes it through the
	 * helper methods.
	 */
	private boolean shouldTriggerViewEvent = true;

	/**
	 * All deals from the selected stores
	 */
	private List<Deal> mAllDeals = new ArrayList<Deal>();

	@Inject private EventManager eventManager;

	/**
	 * Favorite deals
	 */
	private List<Deal> mFavDeals = new ArrayList<Deal>();
    /**
     * Keyed by store name, so two selected stores with the same name share one entry and the later
     * put wins.
     */
    private Map<String, List<Deal>> mTopDeals = new HashMap<String, List<Deal>>();
    private List<Long> favoriteDealIds = new ArrayList<Long>();

	private DealListFilter currentFilter = DealListFilter.ALL;
	/**
	 * Set from the first child of a group in getChildView and cleared by updateFilter so the next
	 * layout sets it again.
	 */
	private AddButtonView topButtonView;

	/**
	 * Holds the last child view rendered whose ltc icon was visible.
	 */
	private View topltcIconView;

	// endregion

	public SalesAdapter(SalesActivity activity, List<Deal> deals, List<Long> favoriteDealIds, DealListFilter filter, Map<Long, Integer> topDealCountsMap) {
		super(activity);
		currentFilter = filter;
        this.favoriteDealIds = favoriteDealIds;

        for(StoreDealList storeDealList : storeManager.getSelectedStoreDealLists()) {
            mDealListMap.put(storeDealList.getId(), storeDealList);
        }

        for(Store store : storeManager.getSelectedStores()) {
            StoreParams storeParams = new StoreParams(store);
            // Counts from the map restore earlier "show more" expansions; a store with no entry
            // keeps the default of 10.
            if(topDealCountsMap.containsKey(store.getChainRegionId())) {
                storeParams.setCount(topDealCountsMap.get(store.getChainRegionId()));
            }
            storeParamsMap.put(store.getChainRegionId(), storeParams);
        }

        // Deals whose chain region is not a selected store are left out of mAllDeals.
        for(Deal deal : deals) {
            if(storeParamsMap.containsKey(deal.getChainRegionId())) {
                mAllDeals.add(deal);
            }
        }

		// Favorites come from the full input list, so they are not limited to the selected stores.
		for(Deal deal : deals) {
			if(favoriteDealIds.contains(deal.getDealId())) {
				mFavDeals.add(deal);
			}
		}

        // Must run after mAllDeals, mDealListMap and storeParamsMap are filled, since it reads all
        // three.
        setupTopDeals();

		setupAdapter();
	}

	/** Set up groups and the tag map for the current filter */
	private void setupAdapter() {
		List<Deal> deals;
		// FAV falls to the default branch; TOP skips the tag map because showTagHeader only checks
		// for a tag in that mode.
		switch (currentFilter) {
			case ALL:
				deals = mAllDeals;
				setGroups(setUpGroups(deals));
				setUpTagMap(deals);
				break;
			case TOP:
				setGroups(setUpTopGroups());
				break;
			default:
				deals = mFavDeals;
				setGroups(setUpGroups(deals));
				setUpTagMap(deals);
				break;
		}

        shouldTriggerViewEvent = true;
	}

	/**
	 * @param filter
	 * Update list according to filter
	 */
	public void updateFilter(DealListFilter filter) {
		currentFilter = filter;
		setupAdapter();
		notifyDataSetChanged();
		topButtonView = null;
	}

	public int getAllDealCount() {
		return mAllDeals.size();
	}

	public int getFavDealCount() {
		return mFavDeals.size();
	}

    /**
     * Keeps deals from active deal lists, sorts them once by score, then asks dealManager for each
     * store's most popular deals up to that store's count, replacing any earlier entry for the
     * store's name.
     */
    public void setupTopDeals() {
        List<Deal> allDealsFromActiveDealLists = new ArrayList<Deal>();

        for(Deal deal : mAllDeals) {
            if(mDealListMap.containsKey(deal.getDealListId())) {
                allDealsFromActiveDealLists.add(deal);
            }
        }

        List<Deal> sortedDeals = dealManager.getDealsSortedByScore(allDealsFromActiveDealLists);

        for(StoreParams storeParams : storeParamsMap.values()) {
            mTopDeals.put(storeParams.getStore().getName(), dealManager.getMostPopularDealsForChainRegion(sortedDeals, storeParams.getStore(), storeParams.getCount()));
        }
    }

    /**
     * Returns the counts in the same chain-region-to-count shape the constructor takes as
     * topDealCountsMap.
     */
    public Map<Long, Integer> getTopDealCounts() {
        Map<Long, Integer> topDealCounts = new HashMap<Long, Integer>();

        for(StoreParams storeParams : storeParamsMap.values()) {
            topDealCounts.put(storeParams.getStore().getChainRegionId(), storeParams.getCount());
        }

        return topDealCounts;
    }

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ExpandableListGroup group = (ExpandableListGroup)getGroup(groupPosition);
		View v = super.getGroupView(groupPosition, isExpanded, convertView, parent);
		final DealGroupViewHolder holder = (DealGroupViewHolder)v.getTag();

		// In TOP mode the group name is a store name and the logo comes from the group's first
		// child that holds a Deal.
		if(isOnTopDeals()) {
			if(!StringUtil.isNullOrEmpty(group.getName())) {
				holder.groupName.setText(group.getName());

                // Load logo
                Deal logoDeal = null;
                for(ExpandableListChild child : group.getItems()) {
                    if(Deal.class.isInstance(child.getItem())) {
                        logoDeal = (Deal)child.getItem();
                        break;
                    }
                }
                // If no child holds a Deal, logoDeal stays null and the call throws; that
                // exception, like any other, lands in the catch and hides the image.
                try {
                    Picasso.with(activity)
                            .load(getLogoUrl(logoDeal.getChainRegionId()))
                            .placeholder(R.drawable.logo_main)
                            .into(holder.categoryImage, new Callback() {

                                // The image view is made visible on both outcomes, unlike the
                                // category branch, where an error hides it.
                                @Override
                                public void onSuccess() {
                                    holder.categoryImage.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onError() {
                                    holder.categoryImage.setVisibility(View.VISIBLE);
                                }
                            });

                    return v;
                } catch (Exception e) {
                    holder.categoryImage.setVisibility(View.INVISIBLE);

                    return v;
                }
			} else {
				// A group with an empty name gets a freshly inflated layout instead of the holder
				// view.
				v = View.inflate(getActivity(), R.layout.sale_most_popular_group_view, null);
			}
		} else {
			// Outside TOP every group comes from setUpGroups, so this cast holds.
			CategoryExpandableListGroup categoryExpandableListGroup = (CategoryExpandableListGroup)group;
			String imageUri = categoryExpandableListGroup.getCategory().getImageUrl();
			if(!StringUtil.isNullOrEmpty(imageUri)) {
                Picasso.with(activity).load(imageUri).into(holder.categoryImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.categoryImage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        holder.categoryImage.setVisibility(View.INVISIBLE);
                    }
                });
			} else {
				// GONE rather than INVISIBLE, so the row frees the image's space.
				holder.categoryImage.setVisibility(View.GONE);
			}
		}

		return v;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View childView;
		childView = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);

		SalesItemViewBuilder itemViewBuilder = (SalesItemViewBuilder)childView.getTag();
		// Ad units have no add button or ltc icon, so both checks skip them.
		if(!itemViewBuilder.isAdUnit())	{
			// Position 0 occurs in every group, so topButtonView ends up as the add button of
			// whichever group's first child was drawn last.
			if(childPosition == 0) {
				topButtonView = itemViewBuilder.getAddButton();
			}
		}

		if(!itemViewBuilder.isAdUnit()) {
			if(itemViewBuilder.getLtcIcon().getVisibility() == View.VISIBLE) {
				topltcIconView = itemViewBuilder.getLtcIcon();
			}
		}

		return childView;
	}

	@Override
	public boolean isOnTopDeals() {
		return DealListFilter.TOP.equals(currentFilter);
	}

	@Override
	public DealViewBuilder createDealViewBuilder() {
		return new SalesItemViewBuilder(activity, this);
	}

    /**
     * Shows ten more deals for one store: a count of 10 becomes 20, the store's deals are ranked
     * again, and the TOP groups are rebuilt.
     */
    @Override
    public void onShowMoreClick(Long chainRegionId) {
        StoreParams storeParams = storeParamsMap.get(chainRegionId);
        storeParams.incrementCountByTen();

        setupTopDeals();
        setGroups(setUpTopGroups());
        notifyDataSetChanged();
    }

    @Override
	public boolean showTagged(Deal deal) {
		return true;
	}

	@Override
	public boolean showTagHeader(Deal deal) {
		// In TOP mode any deal with a tag shows its header; otherwise only the deal stored in
		// dealTagMap for its category and tag does, so of two "Dairy" deals tagged "BOGO" only the
		// first in the list shows it.
		String tag = deal.getTag();
		String category = deal.getCategory().getName();
		boolean showTag = false;
		if(currentFilter.equals(DealListFilter.TOP))	{
			showTag = StringUtil.isNotNullOrEmpty(tag);
		} else {
			if(!StringUtil.isNullOrEmpty(tag))	{
				String categoryKey = getCategoryTagKey(category, tag);
				Deal theDeal = dealTagMap.get(categoryKey);
				if( theDeal != null)	{
					showTag = theDeal.equals(deal);
				}
			}
		}
		return showTag;
	}

	@Override
	public String getLogoUrl(Long chainRegionId) {
		StoreParams storeParam = storeParamsMap.get(chainRegionId);

		if (storeParam != null) {
			return storeParam.getStore().getImageUrl();
		}

		return null;
	}

	@Override
	public boolean isInShoppingList(Deal deal) {
		// myDealListIds comes from the base class and holds the ids of deals in the shopping list.
		return myDealListIds.contains(deal.getDealId());
	}

	@Override
	public void onAddButtonClicked(Deal deal) {
		// Toggles membership: a deal already in the list is removed, any other is added.
		addOrRemoveToShoppingList(!isInShoppingList(deal), deal);
	}

	@Override
	public boolean isFavorite(Deal deal) {
		return favoriteDealIds.contains(deal.getDealId());
	}

	@Override
	public boolean isLogoColor() {
		// Logo color is used only when more than one store is selected.
		return storeParamsMap.size() > 1;
	}

	@Override
	public boolean shouldTriggerViewEvent() {
		return shouldTriggerViewEvent;
	}

	@Override
	public boolean setShouldTriggerViewEvent(boolean shouldTriggerViewEvent) {
		SalesAdapter.this.shouldTriggerViewEvent = shouldTriggerViewEvent;
		return shouldTriggerViewEvent;
	}

	private String getCategoryTagKey(String category, String dealTag)	{
		// For category "Dairy" and tag "BOGO" the key is "Dairy|BOGO".
		return category + "|" + dealTag;
	}


	protected List<ExpandableListGroup> setUpGroups(List<Deal> deals) {
		// LinkedHashMap keeps the groups in the order their category first appears in the deals.
		Map<Long, ExpandableListGroup> groupMap = new LinkedHashMap<Long, ExpandableListGroup>();

		for (Deal deal : deals) {
			Category category = deal.getCategory();
			CategoryExpandableListGroup group;
			// Create group item - Data to display the group header(head)
			if (!groupMap.containsKey(category.getCategoryId())) {
				// new group
				group = new CategoryExpandableListGroup(category);
				// The image URL is written onto the deal's own Category object, which getGroupView
				// later reads through the group.
				String imageUrl = categoryManager.getCategoryImageUrl(category.getCategoryId());
				category.setImageUrl(imageUrl);
				groupMap.put(category.getCategoryId(), group);
			}

			// Get group item
			group = (CategoryExpandableListGroup)groupMap.get(category.getCategoryId());

			// Create child item - Data to show in the child list
			DealExpandableListChild child = new DealExpandableListChild(deal);

			// Add child inside group item, so the group item has a list of children
			group.addItem(child);
		}
		return new ArrayList<ExpandableListGroup>(groupMap.values());
	}

    protected List<ExpandableListGroup> setUpTopGroups() {
        // Store names are sorted so the TOP groups appear alphabetically.
        List<String> topDealsKeys = new ArrayList<String>(mTopDeals.keySet());
        Collections.sort(topDealsKeys);
        ArrayList<ExpandableListGroup> groups = new ArrayList<ExpandableListGroup>();

        ExpandableListGroup group = null;
        List<Deal> deals = null;
        for(String key : topDealsKeys) {
            group = new ExpandableListGroup();
            group.setName(key);
            deals = mTopDeals.get(key);

            List<ExpandableListChild> items = new ArrayList<ExpandableListChild>();
            for(Deal deal : deals) {
                DealExpandableListChild child = new DealExpandableListChild(deal);
                items.add(child);
            }
            // A full page of ten deals gets a "show more" entry
            if(deals.size() > 0 && deals.size() % 10 == 0) {
                Deal showMore = new Deal();
                Category category = new Category();
                category.setName(activity.getString(R.string.top_show_more));
                showMore.setCategory(category);
                showMore.setItem(activity.getString(R.string.top_show_more));
                // The placeholder deal carries the group's chain region id so a click on it can
                // find the store's StoreParams.
                showMore.setChainRegionId(deals.get(0).getChainRegionId());
                DealExpandableListChild showMoreChild = new DealExpandableListChild(showMore);
                items.add(showMoreChild);
            }
            group.setItems(items);

            // Stores with no top deals get no group.
            if(!group.getItems().isEmpty()) {
                groups.add(group);
            }
        }

        return groups;
    }

    private void setUpTagMap(List<Deal> deals) {
		// Only ALL and FAV use tag headers keyed by this map.
		if(!currentFilter.equals(DealListFilter.TOP)) {
			// Rebuilt for each filter, so a key holds the first deal of the deals now shown.
			dealTagMap.clear();
			for (Deal deal : deals) {
				String tag = deal.getTag();
				String category = deal.getCategory().getName();
				if(!StringUtil.isNullOrEmpty(tag))	{
					// Set HashMap for tags
					String categoryTagKey = getCategoryTagKey(category, tag);
					// The first deal seen for a category and tag pair keeps the key.
					if(!dealTagMap.containsKey(categoryTagKey)) {
						dealTagMap.put(categoryTagKey, deal);
					}
				}
			}
		}
	}

    /**
     * Pairs a selected store with how many top deals to show for it, starting at 10 and growing by
     * ten per "show more" click.
     */
    private class StoreParams {
        private Store store;
        private int count = 10;

        private StoreParams(Store store) {
            this.store = store;
        }

        private Store getStore() {
            return store;
        }

        private void setStore(Store store) {
            this.store = store;
        }

        private int getCount() {
            return count;
        }

        private void setCount(int count) {
            this.count = count;
        }

        public void incrementCountByTen() {
            count += 10;
        }
    }

	@Override
	protected void addOrRemoveToShoppingList(boolean wantInList, Deal deal) {
		// After the base class changes the list, the activity refreshes its count; the cast holds
		// because the constructor only accepts a SalesActivity.
		super.addOrRemoveToShoppingList(wantInList, deal);

		SalesActivity activity = (SalesActivity) this.getActivity();
		activity.updateMyListCount();
	}

	/**
	 * Left empty, so adds from this screen are not logged here.
	 */
	@Override
	protected void logListAdd(String chainRegionName, String dealListShortTitle, long dealId) {

	}

	/**
	 * Each filter carries the label shown for it.
	 */
	public enum DealListFilter {
		ALL("All"),
		TOP("Best"),
		FAV("Faves");

		private String name;

		DealListFilter(String val) {
			name = val;
		}

		public String getName() {
			return name;
		}
	}

}
