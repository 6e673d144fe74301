/*
 * Supplies the injector with precomputed injection data as plain strings, so it can look injection
 * points up by name. Each fill method adds entries to the collection passed in and returns
 * nothing. The field pass builds a two-level map from annotation name to class name to field
 * names. The class pass lists the classes that have such fields, and the bindable pass lists the
 * types that may be supplied. The class holds no fields, so the methods share no state and need no
 * call order among themselves, but the field table and the class list must name the same classes.
 */
package com.dravoria.android.grocery;

import com.google.inject.AnnotationDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import roboguice.fragment.FragmentUtil;

/**
 * Injection-point table for the injector, built from hard-coded strings. Every annotation, class
 * and field is named by its fully qualified or exact name, so renaming or moving any listed class
 * or field is not caught at compile time and must be repeated here by hand. After the field pass,
 * one path through the structure reads: "com.google.inject.Inject" maps to
 * "com.dravoria.android.grocery.activity.OpenActivity", which maps to the set
 * {"localNotificationsManager", "favoriteManager", "log"}.
 */
public class AnnotationDatabaseImpl extends AnnotationDatabase {

	/**
	 * Builds the field table in two blocks, one per annotation name. Each block does the same
	 * get-or-create step and then one put per class. The result is keyed annotation name, then
	 * fully qualified class name, then simple field names. No field types are stored, so a field
	 * is matched by its exact spelling alone. Both blocks write into the map argument rather than
	 * a new one, so entries already held under other annotation names are left untouched.
	 */
	@Override
	public void fillAnnotationClassesAndFieldsNames(
			HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToFieldSet_param) {
		{
			// The key is the annotation's fully qualified name. A lookup under any other spelling,
			// such as the bare simple name, would not find this inner map, because HashMap
			// compares the whole string.
			String annotationClassName = "com.google.inject.Inject";
			// Reuses the inner map if one is already stored for this annotation. Classes already
			// registered under it stay in place, and this block only adds to them or replaces
			// their sets one class at a time.
			Map<String, Set<String>> mapClassWithInjectionNameToFieldSet = mapAnnotationToMapClassWithInjectionNameToFieldSet_param
					.get(annotationClassName);
			// Null here means the outer map has no entry yet for this annotation. The new inner
			// map is stored before any class is added, so every later put below lands in the map
			// the caller sees.
			if (mapClassWithInjectionNameToFieldSet == null) {
				// The diamond infers HashMap<String, Set<String>> from the declared type. Nothing
				// here depends on HashMap beyond the put calls made on it.
				mapClassWithInjectionNameToFieldSet = new HashMap<>();
				// The outer map keeps a reference to this same inner map object. That is why the
				// puts that follow are visible through the caller's map without a second put here.
				mapAnnotationToMapClassWithInjectionNameToFieldSet_param
						.put(annotationClassName,
								mapClassWithInjectionNameToFieldSet);
			}

			/** OpenActivity **/
			{
				// Each class block builds its own HashSet, so no two classes share a set, and
				// later changes to one class's names cannot leak into another's. The HashSet also
				// drops repeats: adding "log" twice here would still leave three names.
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("localNotificationsManager");
				fieldsNamesSet.add("favoriteManager");
				fieldsNamesSet.add("log");
				// put replaces a set; it does not merge sets. If the inner map already held a set
				// for this class, that set is discarded and only these three names remain. If the
				// same class were written twice in this method, only the later block would count.
				mapClassWithInjectionNameToFieldSet.put(
						"com.dravoria.android.grocery.activity.OpenActivity",
						fieldsNamesSet);
			}

			/** DefaultApiCacheManager **/
			{
				// The inner key is the class name. So "dao", "log" and "config" here name this
				// class's own fields, even though the same strings recur under other manager
				// classes below.
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("dao");
				fieldsNamesSet.add("log");
				fieldsNamesSet.add("config");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.api.cache.DefaultApiCacheManager",
								fieldsNamesSet);
			}

			/** DefaultLocalNotificationsManager **/
			{
				// HashSet keeps no iteration order, so the order of these seven adds has no
				// effect. Nothing that reads the set should rely on names coming back in the order
				// written.
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("storeManager");
				fieldsNamesSet.add("log");
				fieldsNamesSet.add("userManager");
				fieldsNamesSet.add("dataStore");
				fieldsNamesSet.add("config");
				fieldsNamesSet.add("devConsoleManager");
				fieldsNamesSet.add("baseNotificationManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.notification.DefaultLocalNotificationsManager",
								fieldsNamesSet);
			}

			/** MenuListDeeplinkItem **/
			{
				// A class with a single injected field still gets a one-element set. This keeps
				// every value in the inner map a Set, so a reader never has to special-case a bare
				// string.
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("deepLinkManager");
				mapClassWithInjectionNameToFieldSet.put(
						"com.dravoria.android.grocery.widget.menuList.MenuListDeeplinkItem",
						fieldsNamesSet);
			}

			/** RequestStoreDialog **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("feedbackManager");
				fieldsNamesSet.add("userManager");
				mapClassWithInjectionNameToFieldSet.put(
						"com.dravoria.android.grocery.widget.dialog.RequestStoreDialog",
						fieldsNamesSet);
			}

			/** DefaultFavoriteManager **/
			{
				// "api" here, "apiService" in some blocks and "groceryApiService" in others are
				// different strings. Each block must use the exact name its own class declares,
				// because the match is on the text alone.
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("dao");
				fieldsNamesSet.add("log");
				fieldsNamesSet.add("dataStore");
				fieldsNamesSet.add("api");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.preferences.favorites.DefaultFavoriteManager",
								fieldsNamesSet);
			}

			/** PushNotificationReceiverActivity **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("parseManager");
				fieldsNamesSet.add("deepLinkManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.activity.PushNotificationReceiverActivity",
								fieldsNamesSet);
			}

			/** M2MKeepAliveService **/
			{
				// This class registers "logger", while most classes here register "log". Matching
				// is exact and case-sensitive, so each entry must follow its own class's spelling.
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("localNotificationsManager");
				fieldsNamesSet.add("logger");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.notification.M2MKeepAliveService",
								fieldsNamesSet);
			}

			/** ShoppingListActivity **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("suggestionDatabaseManager");
				fieldsNamesSet.add("userManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.deal.activity.ShoppingListActivity",
								fieldsNamesSet);
			}

			/** AbstractSyncableEntityManager **/
			{
				// An abstract class is listed under its own name with its own field set. The table
				// is keyed by the exact class string, so any other class name would be a separate
				// key with a separate set.
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("dataStore");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.base.manager.AbstractSyncableEntityManager",
								fieldsNamesSet);
			}

			/** StartupActivity **/
			{
				// "localNotificationsManager" recurs under OpenActivity, M2MKeepAliveService,
				// SalesActivity, AddStoreActivity and this class. Each occurrence is a separate
				// string in a separate set, so renaming the field in one class means editing only
				// that class's block.
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("localNotificationsManager");
				fieldsNamesSet.add("categoryManager");
				fieldsNamesSet.add("log");
				fieldsNamesSet.add("userManager");
				fieldsNamesSet.add("myDealManager");
				fieldsNamesSet.add("baseNotificationManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.activity.StartupActivity",
								fieldsNamesSet);
			}

			/** DefaultMyDealManager **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("dao");
				fieldsNamesSet.add("dataStore");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.deal.DefaultMyDealManager",
								fieldsNamesSet);
			}

			/** AddStoreActionModeCallback **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("storeManager");
				fieldsNamesSet.add("eventManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.store.adapter.AddStoreActionModeCallback",
								fieldsNamesSet);
			}

			/** DefaultCategoryManager **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("dao");
				fieldsNamesSet.add("apiService");
				fieldsNamesSet.add("dataStore");
				fieldsNamesSet.add("exceptionManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.category.DefaultCategoryManager",
								fieldsNamesSet);
			}

			/** AddStoreListAdapter **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("storeManager");
				fieldsNamesSet.add("userManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.store.adapter.AddStoreListAdapter",
								fieldsNamesSet);
			}

			/** DeepLinkReceiverActivity **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("userManager");
				fieldsNamesSet.add("eventManager");
				fieldsNamesSet.add("deepLinkManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.activity.DeepLinkReceiverActivity",
								fieldsNamesSet);
			}

			/** FeedbackDialog **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("feedbackManager");
				fieldsNamesSet.add("userManager");
				mapClassWithInjectionNameToFieldSet.put(
						"com.dravoria.android.grocery.widget.dialog.FeedbackDialog",
						fieldsNamesSet);
			}

			/** Dao **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("databaseManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.base.persistence.database.Dao",
								fieldsNamesSet);
			}

			/** MenuListShowAllListsItem **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("storeManager");
				fieldsNamesSet.add("userManager");
				fieldsNamesSet.add("eventManager");
				fieldsNamesSet.add("baseNotificationManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.widget.menuList.MenuListShowAllListsItem",
								fieldsNamesSet);
			}

			/** SalesListSelectionDialog **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("storeManager");
				fieldsNamesSet.add("userManager");
				mapClassWithInjectionNameToFieldSet.put(
						"com.dravoria.android.grocery.widget.dialog.SalesListSelectionDialog",
						fieldsNamesSet);
			}

			/** GroceryActivity **/
			{
				// With eleven names, this is the largest set in the Inject block. A new injected
				// field in this class shows up in the table only once its name is added here as
				// well.
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("remotePreferencesManager");
				fieldsNamesSet.add("feedbackManager");
				fieldsNamesSet.add("storeManager");
				fieldsNamesSet.add("log");
				fieldsNamesSet.add("eventManager");
				fieldsNamesSet.add("userManager");
				fieldsNamesSet.add("dataStore");
				fieldsNamesSet.add("exceptionManager");
				fieldsNamesSet.add("config");
				fieldsNamesSet.add("myDealManager");
				fieldsNamesSet.add("apiCacheManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.activity.GroceryActivity",
								fieldsNamesSet);
			}

			/** PushNotificationService **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				// The "m" prefix is part of the string. This class keeps
				// "mBaseNotificationManager" even though other classes register
				// "baseNotificationManager", and the two never match each other.
				fieldsNamesSet.add("mBaseNotificationManager");
				fieldsNamesSet.add("log");
				fieldsNamesSet.add("userManager");
				fieldsNamesSet.add("devConsoleManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.notification.PushNotificationService",
								fieldsNamesSet);
			}

			/** DefaultFeedbackManager **/
			{
				// This block uses "groceryApiService", the same string DefaultUserManager
				// registers. DefaultCategoryManager and DefaultStoreManager use "apiService"
				// instead. Two names count as the same only when the strings are identical.
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("groceryApiService");
				fieldsNamesSet.add("log");
				fieldsNamesSet.add("userManager");
				fieldsNamesSet.add("eventManager");
				fieldsNamesSet.add("dataStore");
				fieldsNamesSet.add("config");
				fieldsNamesSet.add("devConsoleManager");
				fieldsNamesSet.add("myDealManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.feedback.DefaultFeedbackManager",
								fieldsNamesSet);
			}

			/** DealSearchResultActivity **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("dealManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.deal.activity.DealSearchResultActivity",
								fieldsNamesSet);
			}

			/** SalesActivity **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("localNotificationsManager");
				fieldsNamesSet.add("userManager");
				fieldsNamesSet.add("dealManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.deal.activity.SalesActivity",
								fieldsNamesSet);
			}

			/** DefaultEventManager **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("parseManager");
				fieldsNamesSet.add("storeManager");
				fieldsNamesSet.add("log");
				fieldsNamesSet.add("apiService");
				fieldsNamesSet.add("userManager");
				fieldsNamesSet.add("config");
				fieldsNamesSet.add("myDealManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.event.DefaultEventManager",
								fieldsNamesSet);
			}

			/** DefaultStoreManager **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("dao");
				fieldsNamesSet.add("log");
				fieldsNamesSet.add("apiService");
				fieldsNamesSet.add("dataStore");
				fieldsNamesSet.add("exceptionManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.store.DefaultStoreManager",
								fieldsNamesSet);
			}

			/** SalesAdapter **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("categoryManager");
				fieldsNamesSet.add("eventManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.deal.adapter.SalesAdapter",
								fieldsNamesSet);
			}

			/** DefaultBaseNotificationManager **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("parseManager");
				fieldsNamesSet.add("dao");
				fieldsNamesSet.add("userManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.notification.DefaultBaseNotificationManager",
								fieldsNamesSet);
			}

			/** Logger **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("config");
				fieldsNamesSet.add("devConsoleManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.base.logging.Logger",
								fieldsNamesSet);
			}

			/** DefaultDevConsoleManager **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("log");
				fieldsNamesSet.add("config");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.base.logging.DefaultDevConsoleManager",
								fieldsNamesSet);
			}

			/** StoreNotificationsListAdapter **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("userManager");
				fieldsNamesSet.add("eventManager");
				fieldsNamesSet.add("baseNotificationManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.store.adapter.StoreNotificationsListAdapter",
								fieldsNamesSet);
			}

			/** StoreNotificationsSettingsActivity **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("userManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.store.activity.StoreNotificationsSettingsActivity",
								fieldsNamesSet);
			}

			/** PreRatingsDialog **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("feedbackManager");
				fieldsNamesSet.add("eventManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.widget.dialog.PreRatingsDialog",
								fieldsNamesSet);
			}

			/** StoreLocationDialog **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				// The same rule applies here. StoreLocationDialog is registered with the prefixed
				// "mStoreManager", while other classes register "storeManager".
				fieldsNamesSet.add("mStoreManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.widget.dialog.StoreLocationDialog",
								fieldsNamesSet);
			}

			/** DevelopmentSettingsActivity **/
			{
				// Both "notificationManager" and "baseNotificationManager" are registered here.
				// They are distinct strings, so each needs its own add and the set keeps both.
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("notificationManager");
				fieldsNamesSet.add("suggestionDatabaseManager");
				fieldsNamesSet.add("storeManager");
				fieldsNamesSet.add("userManager");
				fieldsNamesSet.add("myDealManager");
				fieldsNamesSet.add("devConsoleManager");
				fieldsNamesSet.add("baseNotificationManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.activity.DevelopmentSettingsActivity",
								fieldsNamesSet);
			}

			/** AbstractGroceryApiService **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("log");
				// "datastore" here is all lower case, unlike "dataStore" in most other blocks. The
				// string has to match this class's field exactly; changing its case would register
				// a different name.
				fieldsNamesSet.add("datastore");
				fieldsNamesSet.add("config");
				fieldsNamesSet.add("cacheManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.api.AbstractGroceryApiService",
								fieldsNamesSet);
			}

			/** DataStore **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("log");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.base.persistence.preferences.DataStore",
								fieldsNamesSet);
			}

			/** FavoritesSettingsActivity **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("favoriteManager");
				fieldsNamesSet.add("userManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.activity.FavoritesSettingsActivity",
								fieldsNamesSet);
			}

			/** CouponViewAdapter **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("eventManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.deal.adapter.CouponViewAdapter",
								fieldsNamesSet);
			}

			/** MenuListEmailShareItem **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("eventManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.widget.menuList.MenuListEmailShareItem",
								fieldsNamesSet);
			}

			/** DealDetailActivity **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				// Names are taken exactly as written, with no naming convention checked. A short
				// or unusual name such as "res" needs nothing more than its own add.
				fieldsNamesSet.add("res");
				fieldsNamesSet.add("categoryManager");
				fieldsNamesSet.add("storeManager");
				fieldsNamesSet.add("userManager");
				fieldsNamesSet.add("eventManager");
				fieldsNamesSet.add("exceptionManager");
				fieldsNamesSet.add("dealManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.deal.activity.DealDetailActivity",
								fieldsNamesSet);
			}

			/** LoginRequiredDialog **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("eventManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.widget.dialog.LoginRequiredDialog",
								fieldsNamesSet);
			}

			/** DefaultUserManager **/
			{
				// This set holds nine names. Because the set is unordered, a new name can go
				// anywhere in the block without changing the result.
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("parseManager");
				fieldsNamesSet.add("groceryApiService");
				fieldsNamesSet.add("favoriteManager");
				fieldsNamesSet.add("storeManager");
				fieldsNamesSet.add("log");
				fieldsNamesSet.add("dataStore");
				fieldsNamesSet.add("myDealManager");
				fieldsNamesSet.add("config");
				fieldsNamesSet.add("baseNotificationManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.user.DefaultUserManager",
								fieldsNamesSet);
			}

			/** DefaultParseManager **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("log");
				fieldsNamesSet.add("config");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.base.parse.DefaultParseManager",
								fieldsNamesSet);
			}

			/** LocalNotificationReceiverActivity **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("deepLinkManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.activity.LocalNotificationReceiverActivity",
								fieldsNamesSet);
			}

			/** SearchViewBuilder **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("suggestionDatabaseManager");
				fieldsNamesSet.add("log");
				fieldsNamesSet.add("eventManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.widget.SearchViewBuilder",
								fieldsNamesSet);
			}

			/** MenuListAdapter **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("eventManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.widget.menuList.MenuListAdapter",
								fieldsNamesSet);
			}

			/** NavigationMenuListAdapter **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("userManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.widget.menuList.NavigationMenuListAdapter",
								fieldsNamesSet);
			}

			/** LoginOrSignupActivity **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("userManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.activity.LoginOrSignupActivity",
								fieldsNamesSet);
			}

			/** SearchAutoCompleteAdapter **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("suggestionDatabaseManager");
				fieldsNamesSet.add("log");
				fieldsNamesSet.add("apiService");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.widget.SearchAutoCompleteAdapter",
								fieldsNamesSet);
			}

			/** DatabaseManager **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("log");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.base.persistence.database.DatabaseManager",
								fieldsNamesSet);
			}

			/** SuggestionDatabaseManager **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("log");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.base.persistence.database.SuggestionDatabaseManager",
								fieldsNamesSet);
			}

			/** RatingsDialog **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("feedbackManager");
				fieldsNamesSet.add("eventManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.widget.dialog.RatingsDialog",
								fieldsNamesSet);
			}

			/** DealSearchResultExpandableListAdapterBuilder **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("log");
				fieldsNamesSet.add("dealManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.deal.adapter.DealSearchResultExpandableListAdapterBuilder",
								fieldsNamesSet);
			}

			/** StoreSelector **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("storeManager");
				fieldsNamesSet.add("eventManager");
				fieldsNamesSet.add("userManager");
				fieldsNamesSet.add("dataStore");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.widget.StoreSelector",
								fieldsNamesSet);
			}

			/** DeleteChainRegionActivity **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("userManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.store.activity.DeleteChainRegionActivity",
								fieldsNamesSet);
			}

			/** DealViewBuilder **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("categoryManager");
				fieldsNamesSet.add("storeManager");
				fieldsNamesSet.add("userManager");
				fieldsNamesSet.add("eventManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.widget.deal.DealViewBuilder",
								fieldsNamesSet);
			}

			/** ShoppingListItemViewBuilder **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("eventManager");
				fieldsNamesSet.add("userManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.widget.deal.ShoppingListItemViewBuilder",
								fieldsNamesSet);
			}

			/** AddStoreActivity **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("localNotificationsManager");
				fieldsNamesSet.add("storeManager");
				fieldsNamesSet.add("eventManager");
				fieldsNamesSet.add("userManager");
				fieldsNamesSet.add("exceptionManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.store.activity.AddStoreActivity",
								fieldsNamesSet);
			}

			/** ShoppingListAdapter **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("log");
				fieldsNamesSet.add("userManager");
				fieldsNamesSet.add("eventManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.deal.adapter.ShoppingListAdapter",
								fieldsNamesSet);
			}

			/** DefaultRemotePreferencesManager **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("favoriteManager");
				fieldsNamesSet.add("storeManager");
				fieldsNamesSet.add("log");
				fieldsNamesSet.add("apiService");
				fieldsNamesSet.add("userManager");
				fieldsNamesSet.add("dataStore");
				fieldsNamesSet.add("myDealManager");
				fieldsNamesSet.add("dealManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.sync.DefaultRemotePreferencesManager",
								fieldsNamesSet);
			}

			/** DeleteChainRegionListAdapter **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("userManager");
				fieldsNamesSet.add("eventManager");
				fieldsNamesSet.add("baseNotificationManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.store.adapter.DeleteChainRegionListAdapter",
								fieldsNamesSet);
			}

			/** DefaultGroceryApiService **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("parser");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.api.DefaultGroceryApiService",
								fieldsNamesSet);
			}

			/** RoboActionBarActivity **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				// The string "ignored" is registered exactly as spelled, and the table treats it
				// like any other field name.
				fieldsNamesSet.add("ignored");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.base.robo.RoboActionBarActivity",
								fieldsNamesSet);
			}

			/** ForgotPasswordDialog **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("log");
				fieldsNamesSet.add("userManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.widget.dialog.ForgotPasswordDialog",
								fieldsNamesSet);
			}

			/** DefaultDeepLinkManager **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("log");
				fieldsNamesSet.add("eventManager");
				fieldsNamesSet.add("dataStore");
				fieldsNamesSet.add("exceptionManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.deepLink.DefaultDeepLinkManager",
								fieldsNamesSet);
			}

			/** GroceryNavigationDrawerActivity **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("log");
				fieldsNamesSet.add("eventManager");
				fieldsNamesSet.add("userManager");
				fieldsNamesSet.add("dataStore");
				fieldsNamesSet.add("config");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.activity.GroceryNavigationDrawerActivity",
								fieldsNamesSet);
			}

			/** MenuListFeedbackItem **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("feedbackManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.widget.menuList.MenuListFeedbackItem",
								fieldsNamesSet);
			}

			/** AbstractExpandableDealListAdapterBuilder **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("storeManager");
				fieldsNamesSet.add("userManager");
				fieldsNamesSet.add("eventManager");
				fieldsNamesSet.add("dataStore");
				fieldsNamesSet.add("dealManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.deal.adapter.AbstractExpandableDealListAdapterBuilder",
								fieldsNamesSet);
			}

			/** DefaultDealManager **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("log");
				fieldsNamesSet.add("userManager");
				fieldsNamesSet.add("dataStore");
				fieldsNamesSet.add("api");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.deal.DefaultDealManager",
								fieldsNamesSet);
			}

			/** ExceptionManager **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("logger");
				fieldsNamesSet.add("config");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.exception.manager.ExceptionManager",
								fieldsNamesSet);
			}

			/** MenuListShowFinalPricesItem **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("userManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.widget.menuList.MenuListShowFinalPricesItem",
								fieldsNamesSet);
			}

			/** EmailMyListDialog **/
			{
				Set<String> fieldsNamesSet = new HashSet<String>();
				fieldsNamesSet.add("userManager");
				fieldsNamesSet.add("eventManager");
				mapClassWithInjectionNameToFieldSet
						.put("com.dravoria.android.grocery.widget.dialog.EmailMyListDialog",
								fieldsNamesSet);
			}

		}

		{
			// The second annotation gets its own inner map through the same get-or-create step.
			// View fields and Inject fields never share a set, even when both are for the same
			// class.
			String annotationClassName = "roboguice.inject.InjectView";
			Map<String, Set<String>> mapClassWithInjectViewToFieldSet = mapAnnotationToMapClassWithInjectionNameToFieldSet_param
					.get(annotationClassName);
			// Without this check, a missing InjectView entry would leave the variable null, and
			// the first put below would throw a NullPointerException.
			if (mapClassWithInjectViewToFieldSet == null) {
				mapClassWithInjectViewToFieldSet = new HashMap<>();
				mapAnnotationToMapClassWithInjectionNameToFieldSet_param
						.put(annotationClassName,
								mapClassWithInjectViewToFieldSet);
			}

			/** DeleteChainRegionActivity **/
			{
				// DeleteChainRegionActivity also has an Inject entry, which holds "userManager".
				// The two entries live under different annotation keys, so this put does not touch
				// that set. Looking the class up under the Inject name gives {"userManager"};
				// looking it up under the InjectView name gives {"myStoresList"}.
				Set<String> viewFieldsSet = new HashSet<String>();
				viewFieldsSet.add("myStoresList");
				mapClassWithInjectViewToFieldSet
						.put("com.dravoria.android.grocery.store.activity.DeleteChainRegionActivity",
								viewFieldsSet);
			}

			/** StoreNotificationsSettingsActivity **/
			{
				// This class registers the same field name as the block above. Each class still
				// gets its own new set, so changing one class's view fields leaves the other's
				// intact.
				Set<String> viewFieldsSet = new HashSet<String>();
				viewFieldsSet.add("myStoresList");
				mapClassWithInjectViewToFieldSet
						.put("com.dravoria.android.grocery.store.activity.StoreNotificationsSettingsActivity",
								viewFieldsSet);
			}

		}

	}

	/**
	 * Adds nothing, so the methods map stays exactly as it was passed in. This database registers
	 * no method-level injection points, and any such entry would have to be added in this method.
	 */
	@Override
	public void fillAnnotationClassesAndMethods(
			HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToMethodsSet_param) {
	}

	/**
	 * Also adds nothing. The constructors map keeps only what was already in it when passed in.
	 */
	@Override
	public void fillAnnotationClassesAndConstructors(
			HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToConstructorsSet_param) {
	}

	/**
	 * Lists each class that is a key in the Inject field table, in the same order. The two
	 * InjectView classes are already among them. A class added to the field table but left out
	 * here would have table entries yet be missing from this set, so both lists need editing
	 * together.
	 */
	@Override
	public void fillClassesContainingInjectionPointSet(
			HashSet<String> classesContainingInjectionPointsSet) {
		// The set argument is filled in place. Adding a name that is already present leaves the
		// HashSet unchanged, so a repeat call with the same set adds nothing new.
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.activity.OpenActivity");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.api.cache.DefaultApiCacheManager");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.notification.DefaultLocalNotificationsManager");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.widget.menuList.MenuListDeeplinkItem");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.widget.dialog.RequestStoreDialog");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.preferences.favorites.DefaultFavoriteManager");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.activity.PushNotificationReceiverActivity");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.notification.M2MKeepAliveService");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.deal.activity.ShoppingListActivity");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.base.manager.AbstractSyncableEntityManager");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.activity.StartupActivity");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.deal.DefaultMyDealManager");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.store.adapter.AddStoreActionModeCallback");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.category.DefaultCategoryManager");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.store.adapter.AddStoreListAdapter");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.activity.DeepLinkReceiverActivity");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.widget.dialog.FeedbackDialog");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.base.persistence.database.Dao");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.widget.menuList.MenuListShowAllListsItem");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.widget.dialog.SalesListSelectionDialog");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.activity.GroceryActivity");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.notification.PushNotificationService");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.feedback.DefaultFeedbackManager");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.deal.activity.DealSearchResultActivity");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.deal.activity.SalesActivity");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.event.DefaultEventManager");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.store.DefaultStoreManager");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.deal.adapter.SalesAdapter");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.notification.DefaultBaseNotificationManager");
		// Logger receives fields in the table above and also appears in the bindable set below.
		// The two lists hold different kinds of entries, and a name may sit in both, as DataStore,
		// DatabaseManager, SuggestionDatabaseManager and ExceptionManager also do.
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.base.logging.Logger");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.base.logging.DefaultDevConsoleManager");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.store.adapter.StoreNotificationsListAdapter");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.store.activity.StoreNotificationsSettingsActivity");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.widget.dialog.PreRatingsDialog");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.widget.dialog.StoreLocationDialog");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.activity.DevelopmentSettingsActivity");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.api.AbstractGroceryApiService");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.base.persistence.preferences.DataStore");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.activity.FavoritesSettingsActivity");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.deal.adapter.CouponViewAdapter");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.widget.menuList.MenuListEmailShareItem");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.deal.activity.DealDetailActivity");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.widget.dialog.LoginRequiredDialog");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.user.DefaultUserManager");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.base.parse.DefaultParseManager");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.activity.LocalNotificationReceiverActivity");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.widget.SearchViewBuilder");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.widget.menuList.MenuListAdapter");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.widget.menuList.NavigationMenuListAdapter");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.activity.LoginOrSignupActivity");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.widget.SearchAutoCompleteAdapter");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.base.persistence.database.DatabaseManager");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.base.persistence.database.SuggestionDatabaseManager");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.widget.dialog.RatingsDialog");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.deal.adapter.DealSearchResultExpandableListAdapterBuilder");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.widget.StoreSelector");
		// DeleteChainRegionActivity is listed once, even though it has entries under both
		// annotation keys. This set records classes, not pairs of annotation and class.
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.store.activity.DeleteChainRegionActivity");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.widget.deal.DealViewBuilder");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.widget.deal.ShoppingListItemViewBuilder");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.store.activity.AddStoreActivity");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.deal.adapter.ShoppingListAdapter");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.sync.DefaultRemotePreferencesManager");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.store.adapter.DeleteChainRegionListAdapter");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.api.DefaultGroceryApiService");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.base.robo.RoboActionBarActivity");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.widget.dialog.ForgotPasswordDialog");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.deepLink.DefaultDeepLinkManager");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.activity.GroceryNavigationDrawerActivity");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.widget.menuList.MenuListFeedbackItem");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.deal.adapter.AbstractExpandableDealListAdapterBuilder");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.deal.DefaultDealManager");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.exception.manager.ExceptionManager");
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.widget.menuList.MenuListShowFinalPricesItem");
		// The last entry matches the last class block of the field table. Because both lists
		// follow one order, a missing or extra name can be found by comparing them side by side.
		classesContainingInjectionPointsSet
				.add("com.dravoria.android.grocery.widget.dialog.EmailMyListDialog");
	}

	/**
	 * Lists types that may be supplied to injection points, as distinct from the classes that
	 * receive fields above. Most entries are program types, while ContentViewListener, ListView
	 * and Resources come from RoboGuice and the Android platform. A type missing from this set is
	 * absent from this method's list, whatever the field table says. Duplicate adds are harmless,
	 * because the argument is a HashSet.
	 */
	@Override
	public void fillBindableClasses(HashSet<String> injectedClasses) {

		// StoreManager
		injectedClasses.add("com.dravoria.android.grocery.store.StoreManager");

		// DeepLinkManager
		injectedClasses
				.add("com.dravoria.android.grocery.deepLink.DeepLinkManager");

		// UserFavoritePreferenceDao
		injectedClasses
				.add("com.dravoria.android.grocery.preferences.favorites.persistence.UserFavoritePreferenceDao");

		// DataStore
		injectedClasses
				.add("com.dravoria.android.grocery.base.persistence.preferences.DataStore");

		// Config
		injectedClasses.add("com.dravoria.android.grocery.config.Config");

		// ParseManager
		injectedClasses
				.add("com.dravoria.android.grocery.base.parse.ParseManager");

		// ApiCacheManager
		injectedClasses
				.add("com.dravoria.android.grocery.api.cache.ApiCacheManager");

		// EventManager
		injectedClasses.add("com.dravoria.android.grocery.event.EventManager");

		// ContentViewListener
		injectedClasses.add("roboguice.inject.ContentViewListener");

		// DealManager
		injectedClasses.add("com.dravoria.android.grocery.deal.DealManager");

		// DevConsoleManager
		injectedClasses
				.add("com.dravoria.android.grocery.base.logging.DevConsoleManager");

		// CacheItemDao
		injectedClasses
				.add("com.dravoria.android.grocery.api.cache.persistence.CacheItemDao");

		// CategoryManager
		injectedClasses
				.add("com.dravoria.android.grocery.category.CategoryManager");

		// MyDealManager
		injectedClasses.add("com.dravoria.android.grocery.deal.MyDealManager");

		// FeedbackManager
		injectedClasses
				.add("com.dravoria.android.grocery.feedback.FeedbackManager");

		// RemotePreferencesManager
		injectedClasses
				.add("com.dravoria.android.grocery.sync.RemotePreferencesManager");

		// DatabaseManager
		injectedClasses
				.add("com.dravoria.android.grocery.base.persistence.database.DatabaseManager");

		// CategoryDao
		injectedClasses
				.add("com.dravoria.android.grocery.category.persistence.CategoryDao");

		// SuggestionDatabaseManager
		injectedClasses
				.add("com.dravoria.android.grocery.base.persistence.database.SuggestionDatabaseManager");

		// GroceryApiService
		injectedClasses
				.add("com.dravoria.android.grocery.api.GroceryApiService");

		// MyDealDao
		injectedClasses.add("com.dravoria.android.grocery.deal.persistence.MyDealDao");

		// StoreDao
		injectedClasses.add("com.dravoria.android.grocery.store.persistence.StoreDao");

		// BaseNotificationManager
		injectedClasses.add("com.dravoria.android.grocery.notification.BaseNotificationManager");

		// FavoriteManager
		injectedClasses.add("com.dravoria.android.grocery.preferences.favorites.FavoriteManager");

		// NotificationItemDao
		injectedClasses.add("com.dravoria.android.grocery.preferences.notification.persistence.NotificationItemDao");

		// LocalNotificationsManager
		injectedClasses.add("com.dravoria.android.grocery.notification.LocalNotificationsManager");

		// Logger
		injectedClasses.add("com.dravoria.android.grocery.base.logging.Logger");

		// UserManager
		injectedClasses.add("com.dravoria.android.grocery.user.UserManager");

		// ExceptionManager
		injectedClasses.add("com.dravoria.android.grocery.exception.manager.ExceptionManager");

		// ListView
		injectedClasses.add("android.widget.ListView");

		// GroceryApiParser
		injectedClasses.add("com.dravoria.android.grocery.api.GroceryApiParser");

		// Added on every call, unlike the two FragmentManager names below, which depend on runtime
		// flags.
		injectedClasses.add("android.content.res.Resources");

		// This reads RoboGuice's FragmentUtil flag for native fragments at the time of the call.
		// The native FragmentManager name is listed only when the flag is true, so with the flag
		// false the name is absent from the set.
		if (FragmentUtil.hasNative) {
			// This class and the support one below share the simple name FragmentManager. Only the
			// fully qualified string tells them apart in the set.
			injectedClasses.add("android.app.FragmentManager");
		}

		// This check is independent of the one above, so both names, one or neither may be added.
		// With both flags true the set gains two entries; with only this one true it gains one.
		if (FragmentUtil.hasSupport) {
			// Listed under its own package path, so it never collides with the native entry above.
			injectedClasses.add("android.support.v4.app.FragmentManager");
		}

	}

}
