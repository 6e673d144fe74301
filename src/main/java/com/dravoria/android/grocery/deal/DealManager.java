package com.dravoria.android.grocery.deal;

import com.dravoria.android.grocery.store.Store;

import java.util.List;

/**
 * Deal lookups through the API plus sorting helpers for deal lists.
 */
public interface DealManager {

	List<Deal> getDeals(List<Long> dealListIds);

	List<Deal> getDealsById(List<Long> favoriteDealIds);

	Deal getDealDetails(long dealId);

	/**
	 * Searches the deals of the user's stores.
	 */
	List<DealSearchResult> getDealSearchResults(String query);

	/**
	 * Votes in the background; the caller gets no result.
	 */
	void dealVoteAsync(long dealId);

	List<Deal> getMostPopularDealsForChainRegion(List<Deal> sortedDeals, Store chainRegion, int maxNumber);

	List<Deal> getDealsSortedByScore(List<Deal> allDeals);

	List<Long> getFavoriteDealIds(List<Long> favoriteIds, List<Long> chainRegionIds);
}
