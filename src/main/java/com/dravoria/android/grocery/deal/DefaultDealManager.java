/*
 * Fetches, searches, sorts and filters grocery deals, sending network work to the injected
 * GroceryApiService and reading the user's stores from UserManager. Read calls run on the caller's
 * thread, while voting runs on its own background thread. getDealsSortedByScore and
 * getMostPopularDealsForChainRegion are meant to be chained: the sorted copy from the first is the
 * list the second walks. DataStore is read only by the sort, to decide whether final prices break
 * score ties.
 */
package com.dravoria.android.grocery.deal;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.dravoria.android.grocery.api.GroceryApiService;
import com.dravoria.android.grocery.base.logging.Logger;
import com.dravoria.android.grocery.base.persistence.preferences.DataStore;
import com.dravoria.android.grocery.exception.SavingsConnectionException;
import com.dravoria.android.grocery.store.Store;
import com.dravoria.android.grocery.store.StoreDealList;
import com.dravoria.android.grocery.user.UserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Singleton
public class DefaultDealManager implements DealManager {

	@Inject
	private GroceryApiService api;

	@Inject
	private Logger log;

	@Inject
	private DataStore dataStore;

	@Inject
	private UserManager userManager;

	/**
	 * A connection failure is logged and turned into an empty list, so callers get the same result
	 * for "no deals" and "request failed".
	 */
	public List<Deal> getDeals(List<Long> dealListIds) {
		try {
			return api.getDealsForDealLists(dealListIds);
		} catch (SavingsConnectionException e) {
			log.e(getClass(), "Couldn't get deal list", e);
			return new ArrayList<Deal>();
		}
	}

	@Override
	public List<Deal> getDealsById(List<Long> favoriteDealIds) {
		// An empty id list returns a new empty list without any network call.
		if (favoriteDealIds.isEmpty())
			return new ArrayList<Deal>();
		return api.getDealsbyId(favoriteDealIds);
	}

	public Deal getDealDetails(long dealId) {
		return api.getDealDetails(dealId, userManager.getPublisherId());
	}
		
	/**
	 * Builds two lookups from the user's stores, one by chain region id and one by deal list id,
	 * then searches only within those chain regions. If two stores share a chain region id, the
	 * later one replaces the earlier in the map.
	 */
	public List<DealSearchResult> getDealSearchResults(String query) {
		List<Store> stores = userManager.getMyStores();
		Map<Long, Store> storeMap = new HashMap<Long, Store>();
		Map<Long, StoreDealList> storeDealListMap = new HashMap<Long, StoreDealList>();
		for (Store store : stores) {
			storeMap.put(store.getChainRegionId(), store);
			for (StoreDealList list : store.getLists()) {
				storeDealListMap.put(list.getId(), list);
			}
		}
			
		List<Deal> deals = api.searchDeals(query, new ArrayList<Long>(storeMap.keySet()));
		List<DealSearchResult> results = new ArrayList<DealSearchResult>();
			
		for (Deal deal : deals) {
			Store store = storeMap.get(deal.getChainRegionId());
			StoreDealList list = storeDealListMap.get(deal.getDealListId());
			// A result needs both its store and its deal list; a deal missing from either map is
			// logged as a warning and dropped rather than returned half-filled.
			if (store == null || list == null) {
				log.w(getClass(), String.format("Store(%d) or DealList(%s) not found", deal.getChainRegionId(), deal.getDealListId()));
	                } else {
				DealSearchResult result = new DealSearchResult(deal, store, list);
				results.add(result);
			}
		}
		
		return results;
	}
		
	@Override
	public void dealVoteAsync(final long dealId) {
		
		// The vote runs on a new daemon thread and the caller gets no result; any exception is
		// only logged. Daemon status means the thread does not keep the process alive.
		Thread thread = new Thread() {
			public void run() {
				try {
					api.dealVote(dealId);
				} catch (Exception e) {
					log.e(DealManager.class, "Error voting for deal");
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Helper Method
	 * Gets a List of deals most popular deals based on score for a given chain region.
	 */
	@Override
	public List<Deal> getMostPopularDealsForChainRegion(List<Deal> sortedDeals, Store chainRegion, int maxNumber) {

		List<Deal> mostPopularDeals = new ArrayList<Deal>();
		// Takes deals in the given order, so the input must already be sorted. It stops once
		// maxNumber matches are collected, and a maxNumber of zero or less yields an empty list.
		// Example: maxNumber 2 with matches at positions 1, 4 and 7 returns the first two.
		for (Deal deal : sortedDeals) {
			if (mostPopularDeals.size() >= maxNumber)
				break;
			if (deal.getChainRegionId() == chainRegion.getChainRegionId())
				mostPopularDeals.add(deal);
		}

		return mostPopularDeals;
	}

	/**
	 * Helper Method
	 * Sorts Deals by Score (Descending order).
	 *
	 * @param allDeals, the deals you'd like to sort
	 * @return List<Deal> a list of sorted deals
	 */
	@Override
	public List<Deal> getDealsSortedByScore(List<Deal> allDeals) {

		// Sorts a copy so the caller's list keeps its order.
		List<Deal> sortedDeals = new ArrayList<Deal>(allDeals);
		Collections.sort(sortedDeals, new Comparator<Deal>() {
			@Override
			public int compare(Deal lhs, Deal rhs) {

				// ret starts at 1, so a lower lhs score sorts after rhs, and a higher score gives
				// -1. Only equal scores fall through to the price tie-breaks. Example: scores 8
				// and 5 put the 8 first.
				int ret = 1;
				if (lhs.getScore() >= rhs.getScore()) {
					if (lhs.getScore() > rhs.getScore()) {
						ret = -1;
					} else {
						// When final prices are shown, a deal with a final price beats one
						// without, and a lower final price beats a higher one. If both lack one,
						// or the two are equal, the sale price decides.
						if (dataStore.showFinalPrices()) {
							if ((lhs.getFinalPriceLow() == null) && (rhs.getFinalPriceLow() == null)) {
								ret = compareSalePrice(lhs, rhs);
							} else if ((lhs.getFinalPriceLow() != null) && (rhs.getFinalPriceLow() == null)) {
								ret = -1;
							} else if ((lhs.getFinalPriceLow() == null) && (rhs.getFinalPriceLow() != null)) {
								ret = 1;
							} else if (lhs.getFinalPriceLow() < rhs.getFinalPriceLow()) {
								ret = -1;
							} else if (lhs.getFinalPriceLow() > rhs.getFinalPriceLow()) {
								ret = 1;
							} else {
								ret = compareSalePrice(lhs, rhs);
							}
						} else {
							ret = compareSalePrice(lhs, rhs);
						}
					}
				}
				return ret;
			}

			// A sale price of zero sorts after any positive price. Otherwise the lower sale price
			// comes first, and equal prices fall back to the item's compareTo. Example: prices 0
			// and 2.49 put the 2.49 deal first.
			private int compareSalePrice(Deal lhs, Deal rhs) {
				int ret;
				if ((lhs.getSalePrice() == 0) && (rhs.getSalePrice() > 0)) {
					ret = 1;
				} else if ((lhs.getSalePrice() > 0) && (rhs.getSalePrice() == 0)) {
					ret = -1;
				} else if (lhs.getSalePrice() < rhs.getSalePrice()) {
					ret = -1;
				} else if (lhs.getSalePrice() > rhs.getSalePrice()) {
					ret = 1;
				} else {
					ret = lhs.getItem().compareTo(rhs.getItem());
				}
				return ret;
			}
		});
		return sortedDeals;
	}

	@Override
	public List<Long> getFavoriteDealIds(List<Long> favoriteIds, List<Long> chainRegionIds) {
		// Passes both id lists straight to the API, with no empty-list shortcut like the one in
		// getDealsById.
		return api.getFavoritesDealIds(favoriteIds, chainRegionIds);
	}

}
