/*
 * Declares the user-facing operations for the account session, stored display flags and counters,
 * saved stores, favorites and the shopping list, so callers depend on one interface rather than on
 * the separate managers. DefaultUserManager implements every method by delegating to those
 * managers.
 */
package com.dravoria.android.grocery.user;

import com.dravoria.android.grocery.deal.CustomListItem;
import com.dravoria.android.grocery.deal.Deal;
import com.dravoria.android.grocery.deal.MyDeal;
import com.dravoria.android.grocery.store.Store;
import com.dravoria.android.grocery.store.StoreDealList;

import java.util.List;

public interface UserManager {

    User getUser();

    void updateUserLoggedInState(boolean isLoggedIn);

    void signup(String email, String password, String name, String zipcode, String birthYear, String sex, boolean acceptsEmail);

    void login(String email, String password);

    void logout();

    /**
     * In DefaultUserManager this is true exactly when getUser returns a non-null user.
     */
    boolean isLoggedIn();

    long getPublisherId();

    void forgotPassword(String email);

    void reportAffTrack();

    long getListAddCount();

    long getEmailsSentCount();

    boolean getIsDev();

    boolean showFinalPrices();

    void setShowFinalPrice(boolean enable);

    boolean showAllDealLists();

    void setShowAllDealLists(boolean enable);

    boolean hasStores();

    List<Store> getMyStores();

    List<Long> getMyStoresIDs();

    void addMyStore(Store store);

    void removeMyStore(Store store);

    List<Long> getFavoriteItems();

    void addFavorite(Long dealId);

    void removeFavorite(Long dealId);

    boolean isFavoriteItem(Long dealId);

    boolean hasFavorites();

    /**
     * Both overloads add to the same shopping list: the first takes a store deal, the second free
     * text.
     */
    void addToShoppingList(Store store, StoreDealList storeDealList, Deal deal, boolean addFirst);

    void addToShoppingList(String customItem);

    void removeFromShoppingList(Long dealId);

    void removeFromShoppingList(MyDeal myDeal);

    List<MyDeal> getShoppingListDealItems();

    List<CustomListItem> getShoppingCustomItemList();

    boolean isCustomItemInList(String item);

    List<MyDeal> getAllShoppingListItems();

    List<Long> getShoppingListIds();

    int getShoppingListSize();

    void updateShoppingListItem(MyDeal myDeal);

    /**
     * Returns whether the email was sent; DefaultUserManager counts a send only when this is true.
     */
    public boolean sendShoppingListEmail(String name, String email);
}
