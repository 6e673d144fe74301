/*
 * Implements UserManager as one shared facade that forwards each call to one or more injected
 * managers. Session and account calls go to ParseManager, counters and display flags to DataStore,
 * stores to StoreManager along with push subscription changes, favorites to FavoriteManager and
 * shopping list items to MyDealManager. It keeps no state beyond these collaborators, and whether
 * a user is logged in is worked out from ParseManager's current user on every call. A few methods
 * combine steps, such as counting list additions and sent emails, or building the email request
 * from the whole list.
 */
package com.dravoria.android.grocery.user;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.dravoria.android.grocery.api.GroceryApiService;
import com.dravoria.android.grocery.base.logging.Logger;
import com.dravoria.android.grocery.base.parse.ParseManager;
import com.dravoria.android.grocery.base.persistence.preferences.DataStore;
import com.dravoria.android.grocery.base.util.StringUtil;
import com.dravoria.android.grocery.config.Config;
import com.dravoria.android.grocery.deal.CustomListItem;
import com.dravoria.android.grocery.deal.Deal;
import com.dravoria.android.grocery.deal.MyDeal;
import com.dravoria.android.grocery.deal.MyDealManager;
import com.dravoria.android.grocery.notification.BaseNotificationManager;
import com.dravoria.android.grocery.preferences.favorites.FavoriteManager;
import com.dravoria.android.grocery.store.Store;
import com.dravoria.android.grocery.store.StoreDealList;
import com.dravoria.android.grocery.store.StoreManager;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class DefaultUserManager implements UserManager {

    @Inject
    private StoreManager storeManager;

    @Inject
    private ParseManager parseManager;

    @Inject
    private Config config;

    @Inject
    private Logger log;

    @Inject
    private GroceryApiService groceryApiService;

    @Inject
    private MyDealManager myDealManager;

    @Inject
    private DataStore dataStore;

    @Inject
    private FavoriteManager favoriteManager;

    @Inject
    private BaseNotificationManager baseNotificationManager;

    /**
     * Wraps ParseManager's current user in a new User on each call, and returns null when no one
     * is signed in.
     */
    public User getUser() {
        if (parseManager.getUser() != null) {
            return new User(parseManager.getUser());
        }
        return null;
    }

    @Override
    public void updateUserLoggedInState(boolean isLoggedIn) {
        parseManager.updateUserLoggedInState(isLoggedIn);
    }

    @Override
    public void signup(String email, String password, String name, String zipcode,
        String birthYear, String sex, boolean acceptsEmail) {
        parseManager.signup(email, password, name, zipcode, birthYear, sex, acceptsEmail);
    }

    @Override
    public void login(String email, String password) {
        parseManager.login(email, password);
    }

    @Override
    public void logout() {
        // Clears the logged-in state before ParseManager ends the session.
        updateUserLoggedInState(false);
        parseManager.logout();
    }

    @Override
    public boolean isLoggedIn() {
        return getUser() != null;
    }

    @Override
    public long getPublisherId() {
        // Falls back to the configured default publisher id when no user is signed in.
        return getUser() != null ? getUser().getPublisherId() : config.getDefaultPublisherId();
    }

    @Override
    public void forgotPassword(String email) {
        parseManager.forgotPassword(email);
    }

    @Override
    public void reportAffTrack() {
        User user = getUser();
        // Skips the report when there is no signed-in user or the user's AffTrack id is null or
        // empty.
        if (user == null || !StringUtil.isNotNullOrEmpty(user.getAffTrackId())) {
            return;
        }

        groceryApiService.reportAffTrack(user.getAffTrackId());
    }

    @Override
    public long getListAddCount() {
        return dataStore.getListAddCount();
    }

    @Override
    public long getEmailsSentCount() {
        return dataStore.getEmailedListCount();
    }

    @Override
    public boolean getIsDev() {
        // The dev flag is sticky. Once DataStore holds true it is returned without checking the
        // user, and a signed-in dev user copies true into DataStore, so it stays true after that
        // user logs out.
        if (!dataStore.isDev()) {
            User u = getUser();
            if ((u != null) && (u.isDev())) {
                this.dataStore.setIsDev(true);
            }
        }
        return this.dataStore.isDev();
    }

    @Override
    public boolean showFinalPrices() {
        return dataStore.showFinalPrices();
    }

    @Override
    public void setShowFinalPrice(boolean enable) {
        dataStore.setShowFinalPrices(enable);
        // Changing the final price setting also records the final price popup as shown, the first
        // time only.
        if (!dataStore.shownFinalPricePopup()) {
            dataStore.setShownFinalPricesPopup();
        }
    }

    @Override
    public boolean showAllDealLists() {
        return dataStore.showAllDealLists();
    }

    @Override
    public void setShowAllDealLists(boolean enable) {
        dataStore.setShowAllDealLists(enable);
    }

    @Override
    public boolean hasStores() {
        // True when StoreManager has at least one saved store.
        return storeManager.getSavedStores().size() > 0;
    }

    @Override
    public List<Store> getMyStores() {
        return storeManager.getSavedStores();
    }

    @Override
    public List<Long> getMyStoresIDs() {
        return storeManager.getSavedStoreIds();
    }

    @Override
    public void addMyStore(Store store) {
        // Saving a store also subscribes to both its push and in-store notifications by chain
        // region id. removeMyStore undoes both and also drops the store's notification item.
        storeManager.save(store);
        baseNotificationManager.subscribeToStorePush(store.getChainRegionId());
        baseNotificationManager.subscribeToStoreInStore(store.getChainRegionId());
    }

    @Override
    public void removeMyStore(Store store) {
        storeManager.remove(store);
        baseNotificationManager.unsubscribeToStorePush(store.getChainRegionId());
        baseNotificationManager.unsubscribeToStoreInStore(store.getChainRegionId());
        baseNotificationManager.removeStoreNotificationItem(store.getChainRegionId());
    }

    @Override
    public List<Long> getFavoriteItems() {
        return favoriteManager.getUserFavoriteIds();
    }

    @Override
    public void addFavorite(Long dealId) {
        favoriteManager.addFavorite(dealId);
    }

    @Override
    public void removeFavorite(Long dealId) {
        favoriteManager.removeFavorite(dealId);
    }

    public boolean isFavoriteItem(Long dealId) {
        return favoriteManager.isUserFavorite(dealId);
    }

    @Override
    public boolean hasFavorites() {
        return favoriteManager.hasFavorites();
    }

    @Override
    public void addToShoppingList(Store store, StoreDealList storeDealList, Deal deal, boolean addFirst) {
        myDealManager.addDeal(store, storeDealList, deal, addFirst);
        // Only deal additions bump the list add counter; custom items added as text below are not
        // counted.
        dataStore.incrementListAddCount();
    }

    @Override
    public void addToShoppingList(String customItem) {
        myDealManager.addCustomItem(customItem);
    }

    @Override
    public void removeFromShoppingList(Long dealId) {
        myDealManager.removeMyDealWithDealId(dealId);
    }

    @Override
    public void removeFromShoppingList(MyDeal myDeal) {
        // Removes by the MyDeal's own id, unlike the overload above, which removes by deal id.
        myDealManager.removeMyDeal(myDeal.getId());
    }

    @Override
    public List<MyDeal> getShoppingListDealItems() {
        return myDealManager.getSortedShoppingListDealItems();
    }

    @Override
    public List<CustomListItem> getShoppingCustomItemList() {
        return myDealManager.getShoppingListCustomItems();
    }

    @Override
    public boolean isCustomItemInList(String item) {
        // A linear scan comparing item text with equals, so the match is exact and case-sensitive;
        // an empty list returns false.
        for (CustomListItem customListItem : getShoppingCustomItemList()) {
            if (customListItem.getDeal().getItem().equals(item)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public List<MyDeal> getAllShoppingListItems() {
        return myDealManager.getAllShoppingListItems();
    }

    @Override
    public List<Long> getShoppingListIds() {
        return myDealManager.getDealIdsInShoppingListDealItems();
    }

    @Override
    public int getShoppingListSize() {
        return myDealManager.getShoppingListSize();
    }

    @Override
    public void updateShoppingListItem(MyDeal myDeal) {
        myDealManager.save(myDeal);
    }

    @Override
    public boolean sendShoppingListEmail(String name, String email) {
        // Splits the whole list in one pass, sending custom items as their text and regular deals
        // by deal id. For example, three deals and a custom "milk" give three ids and the list
        // ["milk"].
        List<Long> dealIds = new ArrayList<Long>();
        List<String> customItems = new ArrayList<String>();

        for (MyDeal myDeal : getAllShoppingListItems()) {
            if (myDeal.getDeal().isCustom()) {
                customItems.add(myDeal.getDeal().getItem());
            } else {
                dealIds.add(myDeal.getDealId());
            }
        }

        boolean successful = groceryApiService.sendShoppingListEmail(name, email, dealIds, customItems, getPublisherId());
        // The emailed list counter only advances when the API call reports success; a failed send
        // returns false and leaves the count unchanged.
        if (successful) {
            dataStore.incrementEmailedListCount();
        }
        return successful;
    }
}
