/*
 * Wraps one private SharedPreferences file. Values are read through prefs and written through a
 * single shared editor, and both are created by initialize, which must run before any other method
 * or the fields are still null. Each setter puts its value and then commits synchronously.
 * Counters are increments that read the stored value and write it back plus one. String sets have
 * two encodings: on platforms before Honeycomb the getStringSet/setStringSet helpers store them as
 * a comma-joined string, and on later platforms they use the native set API. showContactSharePopup
 * only reads the launch count, the times-shown count and the install time; it writes nothing.
 */
package com.dravoria.android.grocery.base.persistence.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.inject.Singleton;
import com.dravoria.android.grocery.base.logging.Logger;
import com.dravoria.android.grocery.base.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.inject.Inject;

/**
 * Provides a very simple interface for reading/writing values to/from Android preferences.
 */
@SuppressWarnings("ConstantConditions")
@Singleton
public class DataStore {

    @Inject
    private Logger log;

    /**
     * The file is opened in private mode. Changing this name points the class at a new, empty
     * file, so every stored value would read back as its default.
     */
    private final String PREFS_FILE = "savings_grocery.prefs";

    private SharedPreferences prefs;
    /**
     * A single editor is created in initialize and shared by every setter. Puts stay pending until
     * commit, which is why each setter commits straight away.
     */
    private SharedPreferences.Editor editor;

    /**
     * These strings are the key names stored on disk. Renaming one leaves its old value orphaned,
     * so keep every spelling exactly as it is.
     */
    private final String IS_CONNECTED                   = "is_connected";
    private final String NUM_LAUNCHES                   = "num_launches";
    private final String FIRST_INSTALLED_TIME           = "first_installed_time";
    private final String USER_FAVORITE_IDS              = "user_favorite_ids";
    private final String DEAL_LIST_FILTER               = "deal_list_filter";
    private final String DEAL_LIST_EXPANDED_CATEGORIES  = "deal_list_expanded_categories";
    private final String SHOW_FINAL_PRICES              = "show_final_prices";
    private final String SHOWN_FINAL_PRICES_POPUP       = "show_final_prices_popup";
    private final String SHOW_ALL_DEAL_LISTS            = "show_all_deal_lists";
    private final String LAST_CATEGORY_SYNC_DATE        = "last_category_sync_date";
    private final String LAST_DEAL_LIST_SYNC_DATE       = "last_deal_list_sync_date";
    private final String LAST_UPDATE_TIME               = "last_remote_preference_update_time";
    private final String GLOBAL_SYNC_STATE              = "global_sync_state";
    private final String GLOBAL_SYNC_VERSION            = "global_sync_version";
    private final String COUNT_OPEN_DEAL_LISTS          = "COUNT_OPEN_DEAL_LISTS";
    private final String COUNT_SEEN_LTC_TUTORIAL        = "COUNT_SEEN_LTC_TUTORIAL";
    private final String COUNT_EXPIRED_ITEMS_REMOVED    = "COUNT_EXPIRED_ITEMS_REMOVED";
    private final String UNIQUE_IDENTIFIER              = "unique_indentifier";
    private final String LIST_ADD_COUNT                 = "list_add_count";
    private final String EMAILED_LIST_COUNT             = "emailed_list_count";
    private final String DEAL_DETAIL_VIEWS              = "deal_detail_view_count";
    /**
     * Separator for the legacy string-set encoding. An element that contains a comma comes back
     * split into several elements when it is read.
     */
    private final String SET_DIVIDER                    = ",";
    private final String IS_DEV                         = "is_developer";
    private final String USER_CATEGORY_IDS              = "user_category_ids";
    private final String NUM_TIMES_CONTACT_SHARE_SHOWN  = "num_times_contact_share_shown";

    /**
     * Must be called before any getter or setter. It opens the preferences file and creates the
     * shared editor.
     */
    public void initialize(Context context) {
        prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public boolean isConnected() {
        // A key that was never written reads as connected.
        return prefs.getBoolean(IS_CONNECTED, true);
    }

    public void setIsConnected(boolean isConnected) {
        editor.putBoolean(IS_CONNECTED, isConnected);
        editor.commit();
    }

    public void incrementNumLaunches(){
        // The key starts from 0 when it is absent, so the first call stores 1.
        int nextLaunch = getNumLaunches() + 1 ;
        editor.putInt(NUM_LAUNCHES, nextLaunch );
        editor.commit();
    }

    public int getNumLaunches(){
        return prefs.getInt(NUM_LAUNCHES, 0);
    }

    public void incrementListAddCount(){
        // These counters are stored as long while the launch count is an int. SharedPreferences
        // throws ClassCastException if a key is read with a type other than the one it was written
        // with, so the type must stay consistent.
        long count = getListAddCount();
        editor.putLong(LIST_ADD_COUNT, count + 1);
        editor.commit();
    }

    public long getListAddCount(){
        return prefs.getLong(LIST_ADD_COUNT, 0);
    }

    public void incrementEmailedListCount(){
        long count = getEmailedListCount();
        editor.putLong(EMAILED_LIST_COUNT, count + 1);
        editor.commit();
    }

    public long getEmailedListCount(){
        return prefs.getLong(EMAILED_LIST_COUNT , 0);
    }

    public void incrementDealDetailViewCount(){
        long count = getDealDetailViewCount();
        editor.putLong(DEAL_DETAIL_VIEWS, count + 1);
        editor.commit();
    }

    public long getDealDetailViewCount(){
        return prefs.getLong(  DEAL_DETAIL_VIEWS , 0);
    }

    public boolean showFinalPrices(){
        return prefs.getBoolean(SHOW_FINAL_PRICES , false);
    }

    public void setShowFinalPrices(boolean finalPrices){
        editor.putBoolean(SHOW_FINAL_PRICES, finalPrices);
        editor.commit();
    }

    public boolean showAllDealLists(){
        return prefs.getBoolean(SHOW_ALL_DEAL_LISTS , false);
    }

    public void setShowAllDealLists(boolean showAll){
        editor.putBoolean(SHOW_ALL_DEAL_LISTS, showAll);
        editor.commit();
    }

    public boolean shownFinalPricePopup(){
        return prefs.getBoolean(SHOWN_FINAL_PRICES_POPUP, false);
    }

    public void setShownFinalPricesPopup(){
        // This is a one-way flag because the setter can only store true. Resetting it needs remove
        // or clear.
        editor.putBoolean(SHOWN_FINAL_PRICES_POPUP, true);
        editor.commit();
    }

    public void remove(String key) {
        // Deletes any key, including those written through the generic setters below.
        editor.remove(key);
        editor.commit();
    }

    /**
    * Get the set of categories that are expanded
    */
    public Set<String> getExpandedCategories() {
        // Before Honeycomb (API 11) SharedPreferences has no string-set API, so the set is decoded
        // from the comma-joined string instead.
        Set<String> expandedCategories;

        try
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                expandedCategories = getStringSet(DEAL_LIST_EXPANDED_CATEGORIES);
            } else {
                // The result is copied into a new HashSet because the set returned by
                // SharedPreferences must not be modified. The caller gets a set it can change.
                expandedCategories = new HashSet<String>(prefs.getStringSet(DEAL_LIST_EXPANDED_CATEGORIES, new HashSet<String>()));
            }
        } catch (Exception ex) {
            // Stored value unreadable; reset it
            setExpandedCategories(new HashSet<String>());
            // A ClassCastException also ends up here when the key holds a value that is not a set,
            // such as the comma-joined string written by the legacy path.
            expandedCategories = new HashSet<String>();
        }

        return expandedCategories;
    }

    /**
     * Set Categories that are expanded
     * @param  expandedCategories a set of ids
     */
    public void setExpandedCategories(Set<String> expandedCategories) {
        // Writes the value in the same encoding that the matching getter reads on that platform.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            setStringSet(DEAL_LIST_EXPANDED_CATEGORIES, expandedCategories);
        } else {
            editor.putStringSet(DEAL_LIST_EXPANDED_CATEGORIES, expandedCategories);
            editor.commit();
        }
    }

    /**
     * Get the set of user categories
     */
    public Set<String> getUserCategories() {
        Set<String> userCategories;

        try
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                userCategories = getStringSet(USER_CATEGORY_IDS);
            } else {
                // Unlike getExpandedCategories, this returns the set held by SharedPreferences
                // without copying it, so callers must not modify it.
                userCategories = prefs.getStringSet(USER_CATEGORY_IDS, new HashSet<String>());
            }
        } catch (Exception ex) {
            // Stored value unreadable; reset it
            setUserCategories(new HashSet<String>());
            userCategories = new HashSet<String>();
        }

        return userCategories;
    }

    /**
     * Set User Categories
     * @param  userCategories a set of category Ids
     */
    public void setUserCategories(Set<String> userCategories) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            setStringSet(USER_CATEGORY_IDS, userCategories);
        } else {
            editor.putStringSet(USER_CATEGORY_IDS, userCategories);
            editor.commit();
        }
    }

    public boolean isDev() {
        return prefs.getBoolean(IS_DEV, false);
    }

    public void setIsDev(boolean value) {
        // Goes through the generic boolean setter, which commits immediately.
        setBooleanValue(IS_DEV, value);
    }

    public String getDealFilter() {
        // Falls back to "TOP" when no filter has been stored.
        return prefs.getString(DEAL_LIST_FILTER, "TOP");
    }

    public void setDealFilter(String dealFilter) {
        editor.putString(DEAL_LIST_FILTER, dealFilter);
        editor.commit();
    }

    public String getUniqueIdentifier(){
        // The identifier is created lazily. A missing or empty value makes this call generate a
        // random UUID and persist it, and later calls return that stored value.
        String identifier = prefs.getString(UNIQUE_IDENTIFIER, null);

        if(StringUtil.isNullOrEmpty(identifier)){
            identifier = UUID.randomUUID().toString();
            setUniqueIdentifier(identifier);
        }

        return identifier;
    }

    public void setUniqueIdentifier(String identifier){
        editor.putString(UNIQUE_IDENTIFIER, identifier);
        editor.commit();
    }

    public Date getLastCategoryUpdateDate() {
        // An unset date reads as the epoch (0 ms), so it compares as older than any real sync
        // time.
        return new Date(prefs.getLong(LAST_CATEGORY_SYNC_DATE, 0));
    }

    public void setLastCategoryUpdateDate(Date date) {
        // The date must not be null, because its millisecond value is what gets stored.
        editor.putLong(LAST_CATEGORY_SYNC_DATE, date.getTime());
        editor.commit();
    }

    public Date getLastDealUpdateDate() {
        return new Date(prefs.getLong(LAST_DEAL_LIST_SYNC_DATE, 0));
    }

    public void setLastDealListUpdateDate(Date date) {
        editor.putLong(LAST_DEAL_LIST_SYNC_DATE, date.getTime());
        editor.commit();
    }

    public Long getLastUpdateTime() {
        return prefs.getLong(LAST_UPDATE_TIME, 0);
    }

    public void setLastUpdateTime(Long lastUpdateTime) {
        // The boxed Long is unboxed here, so a null argument throws NullPointerException.
        editor.putLong(LAST_UPDATE_TIME, lastUpdateTime);
        editor.commit();
    }

    public void setGlobalSyncStatus(boolean synced){
        setBooleanValue(GLOBAL_SYNC_STATE, synced);
    }

    public boolean getGlobalSyncState(){
        // Reads false when the key is absent.
        return getBooleanValue(GLOBAL_SYNC_STATE);
    }

    public void incrementGlobalSyncVersion(){
        long version = getGlobalSyncVersion();
        editor.putLong(GLOBAL_SYNC_VERSION, version + 1);
        editor.commit();
    }

    public long getGlobalSyncVersion(){
        return prefs.getLong(GLOBAL_SYNC_VERSION, 0);
    }

    @Deprecated
    public List<Long> getUserFavorites(){
        // Entries are decoded with Long.decode, and empty or unparsable entries are silently
        // skipped. For example, {"12", "", "x"} yields [12]. The list order follows the set's
        // iteration order.
        Set<String> userFavorites;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            userFavorites = getStringSet(USER_FAVORITE_IDS);
        } else {
            userFavorites = prefs.getStringSet(USER_FAVORITE_IDS, new HashSet<String>());
        }
        List<Long> userFavoriteIds = new ArrayList<Long>();

        if (userFavorites != null)
        {
            for (String favId : userFavorites)
            {
                if (!StringUtil.isNullOrEmpty(favId))
                {
                    try
                    {
                        userFavoriteIds.add(Long.decode(favId));
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
        }

        return userFavoriteIds;
    }

    /**
     * Null ids are dropped, and duplicates collapse into one entry in the set. %d writes decimal
     * text, which the getter parses back with Long.decode.
     */
    @Deprecated
    public void setUserFavorites(List<Long> favoriteIds){
        Set<String> userFavorites = new HashSet<String>();
        for (Long id : favoriteIds)
        {
            if (id != null)
            {
                userFavorites.add(String.format("%d", id));
            }
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            setStringSet(USER_FAVORITE_IDS, userFavorites);
        } else {
            editor.putStringSet(USER_FAVORITE_IDS, userFavorites);
            editor.commit();
        }
    }

    /** Get App First Install Time **/
    public long getFirstInstalledTime(){
        // -1 is the sentinel meaning the install time has not been recorded yet.
        return prefs.getLong(FIRST_INSTALLED_TIME, -1);
    }

    public void setFirstInstallTime(){
        // Writes only when nothing is recorded, so this can safely be called on every launch and
        // keeps the first value.
        if(getFirstInstalledTime() == -1){
            editor.putLong(FIRST_INSTALLED_TIME, new Date().getTime());
            editor.commit();
        }
    }

    public int getNumTimesContactShareShown(){
        return prefs.getInt(NUM_TIMES_CONTACT_SHARE_SHOWN, 0);
    }

    /**
     * Overwrites the count outright. The increment method below adds one to the stored value.
     */
    public void setNumTimesContactShareShown(int number){
        editor.putInt(NUM_TIMES_CONTACT_SHARE_SHOWN, number);
        editor.commit();
    }

    public void incrementNumTimeContactShareShown(){
        editor.putInt(NUM_TIMES_CONTACT_SHARE_SHOWN, getNumTimesContactShareShown() + 1);
        editor.commit();
    }

    public int getOpenDealLists(){
        return prefs.getInt(COUNT_OPEN_DEAL_LISTS, 0);
    }

    public void incrementOpenDealList(){
        editor.putInt(COUNT_OPEN_DEAL_LISTS, getOpenDealLists() + 1);
        editor.commit();
    }

    /**
     * The first display needs more than numLaunches launches, a shown count of 0, and an install
     * older than dayDelay days. The second needs a shown count of 1 and an install older than
     * 2×dayDelay days. With numLaunches 5 and dayDelay 7, the popup first appears from launch 6
     * once 7 days have passed, and again after 14 days. A count of 2 or more never shows it. The
     * caller must increment the shown count itself.
     */
    public boolean showContactSharePopup(int numLaunches, int dayDelay){
        boolean willShow = false;

        Calendar calFirstDelay = Calendar.getInstance();
        // Subtracts dayDelay days from now. An install time earlier than that moment means the
        // delay has passed. An unrecorded install time of -1 always passes both checks.
        calFirstDelay.add(Calendar.DAY_OF_YEAR, -1 * dayDelay);
        boolean firstDelayPassed = calFirstDelay.getTimeInMillis() > getFirstInstalledTime();

        Calendar calSecondDelay = Calendar.getInstance();
        calSecondDelay.add(Calendar.DAY_OF_YEAR, -2 * dayDelay);
        boolean secondDelayPassed = calSecondDelay.getTimeInMillis() > getFirstInstalledTime();


        willShow = (getNumLaunches() > numLaunches && getNumTimesContactShareShown() == 0 && firstDelayPassed)
                        || (getNumTimesContactShareShown() == 1 && secondDelayPassed);

        return willShow;
    }

    public int getCountDeletedExpiredItems(){
       return prefs.getInt(COUNT_EXPIRED_ITEMS_REMOVED, 0);
    }

    public void incrementCountExpiredItemsRemoved(){
        // Counts up from 0 until resetCountExpiredItemsRemoved sets it back to 0.
        editor.putInt(COUNT_EXPIRED_ITEMS_REMOVED, getCountDeletedExpiredItems() + 1);
        editor.commit();
    }

    public void resetCountExpiredItemsRemoved(){
        editor.putInt(COUNT_EXPIRED_ITEMS_REMOVED, 0);
        editor.commit();
    }

    /**
     * Generic accessors whose key is chosen by the caller. A name that matches one of the
     * constants above reads or overwrites that value.
     */
    public boolean getBooleanValue(String name){
        return prefs.getBoolean(name, false);
    }

    public void setBooleanValue(String name, boolean value){
        editor.putBoolean(name, value);
        editor.commit();
    }

    public Long getLongValue(String name, Long defValue){
        // defValue is unboxed for SharedPreferences.getLong, so a null default throws
        // NullPointerException.
        return prefs.getLong(name, defValue);

    }
    public void setLongValue(String name, Long value){
        editor.putLong(name, value);
        editor.commit();
    }

    public String getStringValue(String name, String defValue){
        return prefs.getString(name, defValue);
    }

    public void setStringValue(String name, String value){
        editor.putString(name, value);
        editor.commit();
    }

    public void clear(){
        // Removes every key. The next getUniqueIdentifier call then generates a new id, and
        // getFirstInstalledTime returns -1 until setFirstInstallTime runs again.
        editor.clear();
        editor.commit();
    }

    @Override
    public String toString(){
        // Lists every stored key and value, one "key : value" pair per line.
        Map<String, ?> prefMap = prefs.getAll();
        StringBuilder sb = new StringBuilder();
        for(String key : prefMap.keySet()){
            sb.append(key).append(" : ").append(prefMap.get(key)).append("\n");
        }

        return sb.toString();
    }

    /** STRING SET HELPER **/
    private Set<String> getStringSet(String key)
    {
        // A missing or empty key yields an empty set, never null. Empty parts are dropped, so
        // "a,b," decodes to {a, b}.
        String result = prefs.getString(key, null);
        Set<String> resultSet = new HashSet<String>();

        if (!StringUtil.isNullOrEmpty(result))
        {
            String[] parts = result.split(SET_DIVIDER);
            for (String part : parts)
            {
                if (!StringUtil.isNullOrEmpty(part))
                {
                    resultSet.add(part);
                }
            }
        }

        return resultSet;
    }

    /**
     * Each element is followed by the divider, so {a, b} is written as "a,b," in the set's
     * iteration order. An empty set writes an empty string, which reads back as an empty set.
     */
    private void setStringSet(String key, Set<String> values)
    {
        StringBuilder buf = new StringBuilder();

        for (String value : values)
        {
            buf.append(value).append(SET_DIVIDER);
        }
        editor.putString(key, buf.toString());
        editor.commit();
    }

}
