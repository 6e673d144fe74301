/*
 * Feeds hand-written JSON arrays to the parser taken from the application's RoboGuice injector and
 * checks the models built for stores, store locations, deals with coupons, categories, favorites,
 * remote preferences, search terms and favorite deal ids. Most tests parse one fully filled object
 * and one with only its required keys, checking the default given for each absent key, then a case
 * lacking a required key that must throw. The JSON uses unquoted keys and single-quoted strings,
 * which the lenient org.json parser accepts.
 */
package com.dravoria.android.grocery.api;

import com.dravoria.android.grocery.category.Category;
import com.dravoria.android.grocery.deal.Coupon;
import com.dravoria.android.grocery.deal.Deal;
import com.dravoria.android.grocery.exception.SavingsApiParserException;
import com.dravoria.android.grocery.preferences.favorites.Favorite;
import com.dravoria.android.grocery.store.Store;
import com.dravoria.android.grocery.store.StoreDealList;
import com.dravoria.android.grocery.store.StoreLocation;
import com.dravoria.android.grocery.sync.RemotePreference;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * GroceryApiParser turning the API's JSON (shapes of api-contract.md §3, values of the stand-in's
 * data) into the app's models: full objects, the defaults of absent optional keys, and
 * SavingsApiParserException for a missing required key.
 */
@RunWith(RobolectricTestRunner.class)
public class GroceryApiParserTest {

    /**
     * One complete chain region, reused as a store and as the chainRegion of a store location; its
     * second deal list has only id and shortTitle to show list defaults.
     */
    private static final String STORE_101 = "{id:101, chainId:1, chainName:'FreshMart', name:'FreshMart Central',"
            + " couponPolicy:'One per item', logo:'http://127.0.0.1:8080/api/images/chain/1.png', hasSales:false,"
            + " cfmMerchantId:'M-1', dealLists:["
            + "{id:1001, shortTitle:'Weekly Ad', startDate:'2030-05-01', endDate:'2030-05-08', description:'Cash back', listType:'weekly'},"
            + "{id:1003, shortTitle:'Digital'}]}";

    private GroceryApiParser parser;

    @Before
    public void setUp() {
        // Fetched from the application's base injector before each test, so the parser is built as
        // the app builds it.
        parser = RoboGuice.getOrCreateBaseApplicationInjector(RuntimeEnvironment.getApplication()).getInstance(GroceryApiParser.class);
    }

    @Test
    public void storesWithTheirDealLists() throws Exception {
        // The second store omits couponPolicy, logo, hasSales and cfmMerchantId but keeps
        // dealLists.
        List<Store> stores = parser.parseStores(new JSONArray("[" + STORE_101 + ", {id:201, chainName:'ValuGrocer', name:'ValuGrocer Columbus', dealLists:[]}]"));

        Store full = stores.get(0);
        assertEquals(101, full.getChainRegionId());
        assertEquals("FreshMart", full.getName());
        assertEquals("FreshMart Central", full.getChainRegionName());
        assertEquals("One per item", full.getCouponPolicy());
        assertEquals("http://127.0.0.1:8080/api/images/chain/1.png", full.getImageUrl());
        assertFalse(full.hasSales());
        assertEquals("M-1", full.getCellFireMerchantId());
        StoreDealList weekly = full.getLists().get(0);
        assertEquals(1001, weekly.getId());
        assertEquals("Weekly Ad", weekly.getName());
        // Dates are compared as yyyy-MM-dd text through day.
        assertEquals("2030-05-01", day(weekly.getStartDate()));
        assertEquals("2030-05-08", day(weekly.getEndDate()));
        assertEquals("Cash back", weekly.getDescription());
        // listType weekly maps to ListType.Weekly, while a list with no listType becomes
        // ListType.Other.
        assertEquals(StoreDealList.ListType.Weekly, weekly.getListType());
        StoreDealList bare = full.getLists().get(1);
        assertNull(bare.getStartDate());
        assertNull(bare.getEndDate());
        // An absent description becomes an empty string, while absent dates become null.
        assertEquals("", bare.getDescription());
        assertEquals(StoreDealList.ListType.Other, bare.getListType());

        Store minimal = stores.get(1);
        assertEquals("", minimal.getCouponPolicy());
        assertEquals("", minimal.getImageUrl());
        // An absent hasSales counts as true, the opposite of the explicit false above.
        assertTrue(minimal.hasSales());
        // An absent cfmMerchantId stays null, unlike couponPolicy and logo, which become empty
        // strings.
        assertNull(minimal.getCellFireMerchantId());
        assertTrue(minimal.getLists().isEmpty());

        // dealLists is required, and so is a deal list's shortTitle: a list with only an id
        // throws.
        assertThrows(SavingsApiParserException.class, () -> parser.parseStores(new JSONArray("[{id:201, chainName:'ValuGrocer', name:'ValuGrocer Columbus'}]")));
        assertThrows(SavingsApiParserException.class, () -> parser.parseStores(new JSONArray("[{id:201, chainName:'ValuGrocer', name:'ValuGrocer Columbus', dealLists:[{id:2001}]}]")));
    }

    @Test
    public void storeLocationsWithTheirChainRegion() throws Exception {
        // The second location has only id and chainRegion, so the address fields and coordinates
        // are optional.
        List<StoreLocation> locations = parser.parseStoreLocations(new JSONArray("["
                + "{id:10100, address:'120 N High St', city:'Columbus', state:'OH', zip:'43215-1234', phone:'614-555-0100',"
                + " latitude:39.9645, longitude:-83.0008, chainRegion:" + STORE_101 + "},"
                + "{id:10101, chainRegion:{id:101, chainName:'FreshMart', name:'FreshMart Central', dealLists:[]}}]"));

        StoreLocation full = locations.get(0);
        assertEquals(10100, full.getStoreLocationId());
        assertEquals("120 N High St", full.getAddress());
        assertEquals("Columbus", full.getCity());
        assertEquals("OH", full.getState());
        assertEquals("43215-1234", full.getZip());
        assertEquals(39.9645, full.getLatitude(), 0);
        assertEquals(-83.0008, full.getLongitude(), 0);
        // The nested chainRegion is parsed as a full store, both of its deal lists included.
        assertEquals(101, full.getStore().getChainRegionId());
        assertEquals("FreshMart", full.getStore().getName());
        assertEquals(2, full.getStore().getLists().size());

        StoreLocation bare = locations.get(1);
        assertEquals("", bare.getAddress());
        assertEquals("", bare.getCity());
        // Missing coordinates become exactly 0.0, as the zero delta requires.
        assertEquals(0.0, bare.getLatitude(), 0);
        assertEquals(0.0, bare.getLongitude(), 0);

        // chainRegion is required: a location without it throws even with id and city present.
        assertThrows(SavingsApiParserException.class, () -> parser.parseStoreLocations(new JSONArray("[{id:10100, city:'Columbus'}]")));
    }

    @Test
    public void dealsWithTheirCategoryAndCoupons() throws Exception {
        // Three deals: a full one with one full and one bare coupon, one with only id and item,
        // and one with numCoupons 3 but an empty coupons array.
        List<Deal> deals = parser.parseDeals(new JSONArray("["
                + "{id:5003, dealListId:1001, chainRegionId:101, categoryId:5, category:'Coffee & Tea', tag:'Dairy Days',"
                + " item:'Ground Coffee, 12 oz', itemDetails:'Medium roast', salePrice:6.99, saleText:'2 for $12',"
                + " saleDetails:'Limit 4', discountDescription:'Save $1', oopPrice:5.99, finalPriceLow:4.99,"
                + " finalPriceDescription:'after $2.00 eCoupon', unadvertised:true, score:5, status:'Active',"
                + " dealListStatus:'Published', dealListShortTitle:'Weekly Ad', coupons:["
                + "{id:7003, status:'active', format:'eCoupons', value:'$2.00 off', product:'Golden Grain Coffee',"
                + " url:'https://coupons.example.com/7003', expiration:'2030-05-15', issued:'2030-04-24', issuer:'Golden Grain',"
                + " category:'Coffee', finePrint:'One per visit', region:'OH', couponType:'Manufacturer', chainId:1,"
                + " difficulty:'easy', affiliate:true, stackable:true, cfmOfferId:'O-7003'},"
                + "{product:'Filters'}]},"
                + "{id:5004, item:'Bananas'},"
                + "{id:5005, item:'Bread', numCoupons:3, coupons:[]}]"));

        Deal full = deals.get(0);
        assertEquals(5003, full.getDealId());
        assertEquals(1001, full.getDealListId());
        assertEquals(101, full.getChainRegionId());
        assertEquals(5, full.getCategory().getCategoryId());
        assertEquals("Coffee & Tea", full.getCategory().getName());
        assertEquals("Dairy Days", full.getTag());
        assertEquals("Ground Coffee, 12 oz", full.getItem());
        assertEquals("Medium roast", full.getItemDetails());
        assertEquals(6.99, full.getSalePrice(), 0);
        assertEquals("2 for $12", full.getSaleText());
        assertEquals("Limit 4", full.getSaleDetails());
        assertEquals("Save $1", full.getDiscountDescription());
        assertEquals(4.99, full.getFinalPriceLow(), 0);
        assertEquals("after $2.00 eCoupon", full.getFinalPriceDescription());
        assertEquals(5, full.getScore());
        // status Active maps to isActive true.
        assertTrue(full.isActive());
        assertEquals("Weekly Ad", full.getDealListShortTitle());
        // numCoupons is absent here, so the count comes from the two coupon entries; the third
        // deal shows an explicit numCoupons of 3 wins over an empty array.
        assertEquals(2, full.getNumCoupons());

        Coupon coupon = full.getCoupons().get(0);
        assertEquals(7003, coupon.getId());
        // Lower-case active maps to STATUS.ACTIVE, and the bare coupon with no status gets
        // STATUS.EXPIRED.
        assertEquals(Coupon.STATUS.ACTIVE, coupon.getStatus());
        assertEquals("eCoupons", coupon.getFormat());
        assertEquals("$2.00 off", coupon.getValue());
        assertEquals("Golden Grain Coffee", coupon.getProduct());
        assertEquals("https://coupons.example.com/7003", coupon.getUrl());
        assertEquals("Coffee", coupon.getCategory());
        assertEquals(1, coupon.getChainId());
        assertTrue(coupon.isStackable());
        Coupon bareCoupon = full.getCoupons().get(1);
        // Absent numeric ids become -1, an absent format null and an absent stackable false.
        assertEquals(-1, bareCoupon.getId());
        assertEquals(Coupon.STATUS.EXPIRED, bareCoupon.getStatus());
        assertEquals(-1, bareCoupon.getChainId());
        assertNull(bareCoupon.getFormat());
        assertFalse(bareCoupon.isStackable());

        Deal bare = deals.get(1);
        // Absent ids become -1, absent category fields give a category with id -1 and a null name,
        // and an absent status still counts as active.
        assertEquals(-1, bare.getDealListId());
        assertEquals(-1, bare.getChainRegionId());
        assertEquals(-1, bare.getCategory().getCategoryId());
        assertNull(bare.getCategory().getName());
        assertNull(bare.getTag());
        assertEquals("", bare.getItemDetails());
        assertEquals(0.0, bare.getSalePrice(), 0);
        assertEquals("", bare.getSaleText());
        // finalPriceLow is null when absent, while salePrice falls back to 0.0.
        assertNull(bare.getFinalPriceLow());
        assertEquals(0, bare.getScore());
        assertTrue(bare.isActive());
        assertNull(bare.getDealListShortTitle());
        assertTrue(bare.getCoupons().isEmpty());
        assertEquals(0, bare.getNumCoupons());

        assertEquals(3, deals.get(2).getNumCoupons());

        // item is required: a deal with id and salePrice but no item throws.
        assertThrows(SavingsApiParserException.class, () -> parser.parseDeals(new JSONArray("[{id:5006, salePrice:1.99}]")));
    }

    @Test
    public void categoriesAndFavorites() throws Exception {
        List<Category> categories = parser.parseCategories(new JSONArray(
                "[{id:1, name:'Produce', imageUrl:'http://127.0.0.1:8080/api/images/category/1.png', sortOrder:1}, {id:2, name:'Dairy'}]"));
        assertEquals(1, categories.get(0).getCategoryId());
        assertEquals("Produce", categories.get(0).getName());
        assertEquals("http://127.0.0.1:8080/api/images/category/1.png", categories.get(0).getImageUrl());
        // An absent imageUrl stays null, unlike a store's absent logo, which becomes an empty
        // string.
        assertNull(categories.get(1).getImageUrl());
        // name is required for a category.
        assertThrows(SavingsApiParserException.class, () -> parser.parseCategories(new JSONArray("[{id:3}]")));

        List<Favorite> favorites = parser.parseFavorites(new JSONArray(
                "[{id:1, title:'Acme Dairy', favoriteType:'Brand'}, {id:7, title:'Coffee'}]"));
        assertEquals(1, favorites.get(0).getId());
        assertEquals("Acme Dairy", favorites.get(0).getTitle());
        // favoriteType Brand maps to FavoriteType.Brand, and a favorite with no type is an Item.
        assertEquals(Favorite.FavoriteType.Brand, favorites.get(0).getType());
        assertEquals(Favorite.FavoriteType.Item, favorites.get(1).getType());
        // id is required for a favorite, even with a title present.
        assertThrows(SavingsApiParserException.class, () -> parser.parseFavorites(new JSONArray("[{title:'Coffee'}]")));
    }

    @Test
    public void remotePreferences() throws Exception {
        // properties is a nested object turned into a map; the second entry is empty, so each
        // checked field takes its default.
        List<RemotePreference> preferences = parser.parseRemotePreferences(new JSONArray("["
                + "{userId:'aB3dE5fG7h', namespace:'GlobalPreferences', objectId:'1', updateTime:1715000000000,"
                + " properties:{chainRegionIds:'101,201', favoriteIds:'7', shoppingListCustomIds:''}},"
                + "{}]"));
        RemotePreference full = preferences.get(0);
        assertEquals("aB3dE5fG7h", full.getUserId());
        assertEquals("1", full.getObjectId());
        // updateTime is read as a long; 1715000000000 is far above the int range.
        assertEquals(1715000000000L, full.getUpdateTime());
        assertEquals(3, full.getProperties().size());
        assertEquals("101,201", full.getProperties().get("chainRegionIds"));
        // An empty property value is kept as an empty string rather than dropped, so the map still
        // has three entries.
        assertEquals("", full.getProperties().get("shoppingListCustomIds"));

        RemotePreference empty = preferences.get(1);
        assertEquals("", empty.getUserId());
        assertEquals("", empty.getObjectId());
        assertEquals(0, empty.getUpdateTime());
        assertTrue(empty.getProperties().isEmpty());
    }

    @Test
    public void searchSuggestionsAndFavoriteDealIds() throws Exception {
        // Entries with an empty or absent name are dropped and order is kept: four entries give
        // two terms.
        assertEquals(Arrays.asList("milk", "milk chocolate"),
                parser.parseSearchTerms(new JSONArray("[{name:'milk'}, {name:''}, {}, {name:'milk chocolate'}]")));
        // Favorite deal ids are a plain array of numbers read as Long values; an empty array gives
        // an empty list.
        assertEquals(Arrays.asList(5001L, 5003L), parser.parseFavoriteDealIds(new JSONArray("[5001, 5003]")));
        assertEquals(Collections.<Long>emptyList(), parser.parseFavoriteDealIds(new JSONArray("[]")));
        // A bare string where an object is expected, or a non-numeric id, throws the parser
        // exception.
        assertThrows(SavingsApiParserException.class, () -> parser.parseSearchTerms(new JSONArray("['milk']")));
        assertThrows(SavingsApiParserException.class, () -> parser.parseFavoriteDealIds(new JSONArray("['x']")));
    }

    private static String day(java.util.Date date) {
        // Formats the Date as year-month-day in the JVM's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
