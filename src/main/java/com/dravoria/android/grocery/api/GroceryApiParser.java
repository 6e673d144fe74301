/*
 * Turns org.json objects and arrays from the grocery API into domain objects: stores with their
 * deal lists, store locations with an embedded store, deals with a category and coupons,
 * categories, favorites, favorite deal ids, remote preferences and search terms. Each list method
 * walks its array in index order and hands every element to the matching single-object method;
 * parseStores feeds parseStore, which calls parseStoreDealLists, and parseStoreLocation calls
 * parseStore for its chainRegion. Fields read with direct org.json getters are required, while
 * JsonUtil reads are given a fallback value. Every caught JSONException is rethrown as
 * SavingsApiParserException, aborting the whole parse, and since the class holds no fields one
 * injected singleton can serve all callers.
 */
package com.dravoria.android.grocery.api;

import com.google.inject.Singleton;
import com.dravoria.android.grocery.base.util.JsonUtil;
import com.dravoria.android.grocery.base.util.StringUtil;
import com.dravoria.android.grocery.category.Category;
import com.dravoria.android.grocery.deal.Coupon;
import com.dravoria.android.grocery.deal.Deal;
import com.dravoria.android.grocery.exception.SavingsApiParserException;
import com.dravoria.android.grocery.preferences.favorites.Favorite;
import com.dravoria.android.grocery.store.Store;
import com.dravoria.android.grocery.store.StoreDealList;
import com.dravoria.android.grocery.store.StoreLocation;
import com.dravoria.android.grocery.sync.RemotePreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class to convert json node into Java objects.
 */
@Singleton
public class GroceryApiParser {

    /**
     * Converts store json into {@link com.dravoria.android.grocery.store.Store} java object
     */
    public Store parseStore(JSONObject storeNode) {

        try {
            Store store = new Store();

            // id, chainName and name are required, because org.json getLong/getString throw
            // JSONException when a key is missing or can't be coerced, and the catch below turns
            // that into SavingsApiParserException. The JSON name goes to chainRegionName while
            // chainName becomes the store name.
            store.setChainRegionId(storeNode.getLong("id"));
            store.setName(storeNode.getString("chainName"));
            store.setChainRegionName(storeNode.getString("name"));

            // Optional fields go through JsonUtil with a fallback: couponPolicy and logo fall back
            // to an empty string, hasSales to true, and cfmMerchantId to null, so callers must
            // handle a null merchant id.
            store.setCouponPolicy(JsonUtil.getStringValue(storeNode, "couponPolicy", ""));
            store.setImageUrl(JsonUtil.getStringValue(storeNode, "logo", ""));
            store.setHasSales(JsonUtil.getBoolean(storeNode, "hasSales", true));
            store.setCellFireMerchantId(JsonUtil.getStringValue(storeNode, "cfmMerchantId", null));

            // dealLists is required even for a store nested in a store location, since
            // parseStoreLocation reuses this method; a missing array fails the whole store.
            JSONArray jsonStoreDealList = storeNode.getJSONArray("dealLists");
            store.setLists(parseStoreDealLists(jsonStoreDealList));

            return store;
        } catch (JSONException e) {
            // The unchecked SavingsApiParserException lets the list parsers and their callers pass
            // failures up without declaring JSONException.
            throw new SavingsApiParserException(e);
        }
    }

    /**
     * Converts list of stores in json node into list of {@link com.dravoria.android.grocery.store.Store} java object
     */
    public List<Store> parseStores(JSONArray jsonArray) {

        List<Store> stores = new ArrayList<>();

        // Elements are parsed in index order and the first bad one throws, so a caller gets either
        // the full list or no list; an empty array yields an empty list.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject sObj;
            try {
                // getJSONObject throws when the element is not a JSON object, for example a number
                // or null inside the array.
                sObj = jsonArray.getJSONObject(i);
            } catch (JSONException e) {
                throw new SavingsApiParserException(e);
            }

            // parseStore converts its own JSONException, so it sits outside this try.
            Store s = parseStore(sObj);
            stores.add(s);
        }
        return stores;
    }

    /**
     * Converts list of storeLocations in json node into list of {@link com.dravoria.android.grocery.store.StoreLocation} java object
     */
    public List<StoreLocation> parseStoreLocations(JSONArray jsonArray) {
        // Same all-or-nothing walk as parseStores, with each element handed to parseStoreLocation.
        List<StoreLocation> storeLocations = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject sObj;
            try {
                sObj = jsonArray.getJSONObject(i);
            } catch (JSONException e) {
                throw new SavingsApiParserException(e);
            }

            StoreLocation s = parseStoreLocation(sObj);
            storeLocations.add(s);
        }
        return storeLocations;
    }

    /**
     * Converts storeLocation json into {@link com.dravoria.android.grocery.store.StoreLocation} java object
     */
    private StoreLocation parseStoreLocation(JSONObject storeLocationNode) {
        try {
            StoreLocation storeLocation = new StoreLocation();
            // Only id is required here; every address part falls back to an empty string.
            storeLocation.setStoreLocationId(storeLocationNode.getLong("id"));
            storeLocation.setAddress(JsonUtil.getStringValue(storeLocationNode, "address", ""));
            storeLocation.setCity(JsonUtil.getStringValue(storeLocationNode, "city", ""));
            storeLocation.setState(JsonUtil.getStringValue(storeLocationNode, "state", ""));
            storeLocation.setZip(JsonUtil.getStringValue(storeLocationNode, "zip", ""));
            storeLocation.setPhoneNumber(JsonUtil.getStringValue(storeLocationNode, "phone", ""));
            // A missing latitude or longitude becomes 0.0 rather than null, so a location without
            // coordinates looks the same as one at 0,0.
            storeLocation.setLatitude(JsonUtil.getDoubleObjectValue(storeLocationNode, "latitude", 0.d));
            storeLocation.setLongitude(JsonUtil.getDoubleObjectValue(storeLocationNode, "longitude", 0.d));

            // The chainRegion object is parsed with parseStore, so its id, chainName, name and
            // dealLists must all be present or the location fails.
            JSONObject storeNode = JsonUtil.getJSONObject(storeLocationNode, "chainRegion");
            storeLocation.setStore(parseStore(storeNode));
            return storeLocation;
        } catch (JSONException e) {
            throw new SavingsApiParserException(e);
        }
    }

    /**
     * Converts list of StoreDealList in json node into list of {@link com.dravoria.android.grocery.store.StoreDealList} java object
     */
    public List<StoreDealList> parseStoreDealLists(JSONArray jsonArray) {
        // Same all-or-nothing walk, with each element handed to parseStoreDealList.
        List<StoreDealList> storeDealLists = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject sObj;
            try {
                sObj = jsonArray.getJSONObject(i);
            } catch (JSONException e) {
                throw new SavingsApiParserException(e);
            }

            StoreDealList storeDealList = parseStoreDealList(sObj);
            storeDealLists.add(storeDealList);
        }
        return storeDealLists;
    }

    /**
     * Converts DealList json into {@link com.dravoria.android.grocery.store.StoreDealList} java object
     */
    public StoreDealList parseStoreDealList(JSONObject jsonNode) {
        try {
            StoreDealList list = new StoreDealList();
            // id and shortTitle are required; start and end dates fall back to null, so a list
            // without them carries no dates.
            list.setId(jsonNode.getLong("id"));
            list.setName(jsonNode.getString("shortTitle"));
            list.setStartDate(JsonUtil.getDate(jsonNode, "startDate", null));
            list.setEndDate(JsonUtil.getDate(jsonNode, "endDate", null));
            list.setDescription(JsonUtil.getStringValue(jsonNode, "description", ""));
            list.setListType(JsonUtil.getListType(jsonNode, "listType", StoreDealList.ListType.Other));

            return list;
        } catch (JSONException e) {
            throw new SavingsApiParserException(e);
        }
    }

    /**
     * Converts list of Deals in json node into list of {@link com.dravoria.android.grocery.deal.Deal} java object
     */
    public List<Deal> parseDeals(JSONArray jsonArray) {
        // Unlike parseStores, parseDeal is called inside the try, but it already converts its own
        // JSONException, so only getJSONObject failures are caught here.
        ArrayList<Deal> deals = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject dObj;
            try {
                dObj = jsonArray.getJSONObject(i);
                Deal deal = parseDeal(dObj);

                deals.add(deal);
            } catch (JSONException e) {
                throw new SavingsApiParserException(e);
            }
        }
        return deals;
    }

    /**
     * Converts Deal json into {@link com.dravoria.android.grocery.deal.Deal} java object
     */
    public Deal parseDeal(JSONObject dealJsonObject) {

        try {
            Deal deal = new Deal();
            // Only id and item are read with throwing getters; every other deal field has a
            // fallback.
            deal.setDealId(dealJsonObject.getLong("id"));
            // -1 is the fallback for dealListId, chainRegionId and categoryId, while the deal id
            // itself is required.
            deal.setDealListId(JsonUtil.getLongValue(dealJsonObject, "dealListId", -1L));
            deal.setChainRegionId(JsonUtil.getLongValue(dealJsonObject, "chainRegionId", -1L));

            // The category is built from the flat categoryId and category fields on the deal, not
            // from a nested object, so its image URL and sort order are never set here.
            Category category = new Category();
            category.setCategoryId(JsonUtil.getLongValue(dealJsonObject, "categoryId", -1L));
            category.setName(JsonUtil.getStringValue(dealJsonObject, "category", null));

            deal.setCategory(category);

            deal.setTag(JsonUtil.getStringValue(dealJsonObject, "tag", null));
            deal.setItem(dealJsonObject.getString("item"));
            deal.setItemDetails(JsonUtil.getStringValue(dealJsonObject, "itemDetails", ""));
            deal.setSalePrice(JsonUtil.getDoubleObjectValue(dealJsonObject, "salePrice", 0.d));
            deal.setSaleText(JsonUtil.getStringValue(dealJsonObject, "saleText", ""));
            deal.setSaleDetails(JsonUtil.getStringValue(dealJsonObject, "saleDetails", ""));
            deal.setDiscountDescription(JsonUtil.getStringValue(dealJsonObject, "discountDescription", ""));

            // coupons is optional; when JsonUtil gives null, setCoupons is skipped and the Deal
            // keeps its existing coupon list.
            JSONArray couponsArray = JsonUtil.getJSONArray(dealJsonObject, "coupons");
            if(couponsArray != null) {
                deal.setCoupons(parseCoupons(couponsArray));
            }
            // This must follow the coupon parsing, because the numCoupons fallback is the size of
            // the coupon list: three parsed coupons and no numCoupons key give 3.
            deal.setNumCoupons(JsonUtil.getIntValue(dealJsonObject, "numCoupons", deal.getCoupons().size()));
            // oopPrice and finalPriceLow fall back to null rather than 0 as salePrice does, so
            // callers can tell an absent price from a zero one.
            deal.setOopPrice(JsonUtil.getDoubleObjectValue(dealJsonObject, "oopPrice", null));
            deal.setFinalPriceLow(JsonUtil.getDoubleObjectValue(dealJsonObject, "finalPriceLow", null));
            deal.setFinalPriceDescription(JsonUtil.getStringValue(dealJsonObject, "finalPriceDescription", null));

            deal.setUnadvertised(JsonUtil.getBoolean(dealJsonObject, "unadvertised", false));
            deal.setScore(JsonUtil.getIntValue(dealJsonObject, "score", 0));
            // status falls back to Deal.Status.Active and dealListStatus to
            // StoreDealList.Status.Published, so a response without these keys yields a deal
            // counted as active and published.
            deal.setStatus(JsonUtil.getEnumValue(dealJsonObject, "status", Deal.Status.class, Deal.Status.Active));

            deal.setDealListStatus(JsonUtil.getEnumValue(dealJsonObject, "dealListStatus", StoreDealList.Status.class, StoreDealList.Status.Published));
            deal.setDealListShortTitle(JsonUtil.getStringValue(dealJsonObject, "dealListShortTitle", null));

            return deal;
        } catch (JSONException e) {
            throw new SavingsApiParserException(e);
        }
    }


    /**
     * Converts list of Coupons in json node into list of {@link com.dravoria.android.grocery.deal.Coupon} java object
     */
    public List<Coupon> parseCoupons(JSONArray jsonArray) {
        // Same all-or-nothing walk, with each element handed to parseCoupon.
        ArrayList<Coupon> coupons = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject dObj;
            try {
                dObj = jsonArray.getJSONObject(i);
                Coupon coupon = parseCoupon(dObj);

                coupons.add(coupon);
            } catch (JSONException e) {
                throw new SavingsApiParserException(e);
            }
        }
        return coupons;
    }

    /**
     * Converts Coupon json into {@link com.dravoria.android.grocery.deal.Coupon} java object
     */
    public Coupon parseCoupon(JSONObject jsonObject) {
        // No try block is needed: every field is read through JsonUtil with a fallback, so nothing
        // here throws JSONException and a coupon with no keys still yields an object.
        final Coupon coupon = new Coupon();
        coupon.setId(JsonUtil.getLongValue(jsonObject, "id", -1L));
        // Coupon status falls back to EXPIRED, the opposite of deals, whose status falls back to
        // Active.
        coupon.setStatus(JsonUtil.getCouponStatus(jsonObject, "status", Coupon.STATUS.EXPIRED));
        coupon.setCategory(JsonUtil.getStringValue(jsonObject, "category", null));
        coupon.setProduct(JsonUtil.getStringValue(jsonObject, "product", null));
        coupon.setValue(JsonUtil.getStringValue(jsonObject, "value", null));
        coupon.setUrl(JsonUtil.getStringValue(jsonObject, "url", null));
        coupon.setExpiration(JsonUtil.getDate(jsonObject, "expiration", null));
        coupon.setFinePrint(JsonUtil.getStringValue(jsonObject, "finePrint", null));
        coupon.setRegion(JsonUtil.getStringValue(jsonObject, "region", null));
        coupon.setCouponType(JsonUtil.getStringValue(jsonObject, "couponType", null));
        coupon.setChainId(JsonUtil.getLongValue(jsonObject, "chainId", -1L));
        coupon.setFormat(JsonUtil.getStringValue(jsonObject, "format", null));
        coupon.setIssuer(JsonUtil.getStringValue(jsonObject, "issuer", null));
        coupon.setIssued(JsonUtil.getDate(jsonObject, "issued", null));
        coupon.setDifficulty(JsonUtil.getStringValue(jsonObject, "difficulty", null));
        coupon.setAffiliate(JsonUtil.getBoolean(jsonObject, "affiliate", false));
        coupon.setStackable(JsonUtil.getBoolean(jsonObject, "stackable", false));
        coupon.setCellfireOfferId(JsonUtil.getStringValue(jsonObject, "cfmOfferId", null));

        return coupon;
    }

    /**
     * Converts list of Category in json node into list of {@link com.dravoria.android.grocery.category.Category} java object
     */
    public List<Category> parseCategories(JSONArray jsonArray) {
        // Same all-or-nothing walk, with each element handed to parseCategory.
        ArrayList<Category> categories = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject dObj;
            try {
                dObj = jsonArray.getJSONObject(i);
                Category category = parseCategory(dObj);

                categories.add(category);
            } catch (JSONException e) {
                throw new SavingsApiParserException(e);
            }
        }
        return categories;
    }

    /**
     * Converts Category json node into {@link com.dravoria.android.grocery.category.Category} java object
     */
    public Category parseCategory(JSONObject node) {
        try {
            Category category = new Category();
            // id and name are required; sortOrder falls back to 0, so categories without it share
            // the same order value.
            category.setCategoryId(node.getLong("id"));
            category.setName(node.getString("name"));
            category.setImageUrl(JsonUtil.getStringValue(node, "imageUrl", null));
            category.setSortOrder(JsonUtil.getIntValue(node, "sortOrder", 0));
            return category;
        } catch (JSONException e) {
            throw new SavingsApiParserException(e);
        }
    }

    /**
     * Converts array of Favorites JSON nodes into list of {@link com.dravoria.android.grocery.preferences.favorites.Favorite} java object
     */
    public List<Favorite> parseFavorites(JSONArray jsonArray) {
        // Same all-or-nothing walk, with each element handed to parseFavorite.
        ArrayList<Favorite> favorites = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject dObj;
            try {
                dObj = jsonArray.getJSONObject(i);
                Favorite favorite = parseFavorite(dObj);

                favorites.add(favorite);
            } catch (JSONException e) {
                throw new SavingsApiParserException(e);
            }
        }
        return favorites;
    }

    /**
     * Converts single Favorite JSON node into {@link com.dravoria.android.grocery.preferences.favorites.Favorite} java object
     */
    public Favorite parseFavorite(JSONObject node) {
        try {
            Favorite favorite = new Favorite();
            // id and title are required; a favorite missing either aborts the whole parseFavorites
            // call.
            favorite.setId(node.getLong("id"));
            favorite.setTitle(node.getString("title"));
            favorite.setType(JsonUtil.getEnumValue(node, "favoriteType", Favorite.FavoriteType.class, Favorite.FavoriteType.Item));
            return favorite;
        } catch (JSONException e) {
            throw new SavingsApiParserException(e);
        }
    }

    /**
     * Converts list Favorite Deals JSON node into list of Deal id java object
     */
    public List<Long> parseFavoriteDealIds(JSONArray jsonArray) {
        // Elements here are raw numbers rather than objects; getLong throws if one can't be read
        // as a long, aborting the list.
        ArrayList<Long> favoriteDealIds = new ArrayList<>();
        for(int i = 0; i < jsonArray.length(); i++) {
            try {
                favoriteDealIds.add(jsonArray.getLong(i));
            } catch (JSONException e) {
                throw new SavingsApiParserException(e);
            }
        }
        return favoriteDealIds;
    }

    /**
     * Converts array of {@link com.dravoria.android.grocery.sync.RemotePreference} json nodes into list of
     * {@link com.dravoria.android.grocery.sync.RemotePreference} java objects
     */
    public List<RemotePreference> parseRemotePreferences(JSONArray jsonArray) {
        List<RemotePreference> remotePreferences = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject dObj;
            try {
                dObj = jsonArray.getJSONObject(i);
                RemotePreference remotePreference = parseRemotePreference(dObj);
                remotePreferences.add(remotePreference);
            } catch (JSONException e) {
                throw new SavingsApiParserException(e);
            }
        }
        return remotePreferences;
    }

    /**
     * Converts {@link com.dravoria.android.grocery.sync.RemotePreference} json node into
     * {@link com.dravoria.android.grocery.sync.RemotePreference} java object
     */
    public RemotePreference parseRemotePreference(JSONObject node) {
        // No org.json getters are used, so a node missing every key yields a preference with empty
        // strings and updateTime 0 instead of an error.
        RemotePreference remotePreference = new RemotePreference();

        remotePreference.setUserId(JsonUtil.getStringValue(node, "userId", ""));
        remotePreference.setObjectId(JsonUtil.getStringValue(node, "objectId", ""));
        remotePreference.setNamespace(JsonUtil.getStringValue(node, "namespace", ""));
        remotePreference.setUpdateTime(JsonUtil.getLongValue(node, "updateTime", 0L));
        // properties is optional; when it is absent setProperties is never called and the
        // preference keeps its default properties.
        JSONObject properties = JsonUtil.getOptionalJSONObject(node, "properties");
        if (properties != null) {
            Map<String, String> propertiesMap = new HashMap<>();
            // Every key of the properties object becomes a map entry whose value is read as a
            // string with an empty-string fallback; the HashMap keeps no key order.
            Iterator<String> iterator = properties.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                propertiesMap.put(key, JsonUtil.getStringValue(properties, key, ""));
            }
            remotePreference.setProperties(propertiesMap);
        }
        return remotePreference;
    }

    /**
     * Parse JSONArray with search terms
     *
     * @param jsonArray - search terms
     * @return List of search terms
     */
    public List<String> parseSearchTerms(JSONArray jsonArray) {
        // Each element must be an object, since getJSONObject throws on any other element and
        // aborts the list.
        List<String> searchTerms = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                String term = JsonUtil.getStringValue(jsonArray.getJSONObject(i), "name", null);
                // Blank names are dropped rather than failing, so [{"name":"milk"},{"name":""}]
                // gives ["milk"].
                if (StringUtil.isNotNullOrEmpty(term)) {
                    searchTerms.add(term);
                }
            } catch (JSONException e) {
                throw new SavingsApiParserException(e);
            }
        }
        return searchTerms;
    }
}
