/*
 * Turns links in the app's own URL scheme into actions that open app screens. The constructor
 * fills a table keyed by host plus path, parseUrl looks the key up, builds the matching inner
 * action class by reflection and attaches the query parameters, and falls back to a launcher
 * action for unknown paths. processUrl then calls execute, which asks the action for its target
 * intent, optional extras and parent activities, stacks them with TaskStackBuilder and sends the
 * result as a PendingIntent. The three filtered sales actions also write the deal filter to the
 * shared DataStore before building their intent.
 */
package com.dravoria.android.grocery.deepLink;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.dravoria.android.grocery.activity.FavoritesSettingsActivity;
import com.dravoria.android.grocery.activity.SettingsActivity;
import com.dravoria.android.grocery.activity.StartupActivity;
import com.dravoria.android.grocery.base.logging.Logger;
import com.dravoria.android.grocery.base.persistence.preferences.DataStore;
import com.dravoria.android.grocery.base.util.URLUtil;
import com.dravoria.android.grocery.deal.activity.DealDetailActivity;
import com.dravoria.android.grocery.deal.activity.DealSearchResultActivity;
import com.dravoria.android.grocery.deal.activity.SalesActivity;
import com.dravoria.android.grocery.deal.activity.ShoppingListActivity;
import com.dravoria.android.grocery.deal.adapter.SalesAdapter;
import com.dravoria.android.grocery.event.EventManager;
import com.dravoria.android.grocery.exception.manager.ExceptionManager;
import com.dravoria.android.grocery.store.activity.StoreNotificationsSettingsActivity;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Singleton
public class DefaultDeepLinkManager implements DeepLinkManager {

	@Inject private EventManager eventManager;
	@Inject private Logger log;
	@Inject private ExceptionManager exceptionManager;
	@Inject private DataStore dataStore;

	/**
	 * Keys are host followed by path with a trailing slash, so host sales with path /best/ matches
	 * "sales/best/" while path /best does not. Values must be inner DeepLinkAction classes whose
	 * only public constructor takes a Context.
	 */
	private Map<String, Class> deepLinkMap;

	/**
	 * Non-static inner class, so every action is bound to the manager and can reach its injected
	 * dataStore; parseUrl relies on this when it passes the manager as the first constructor
	 * argument.
	 */
	public abstract class DeepLinkAction {
		protected Context context;
		/**
		 * Starts empty so the fallback action, which never gets setParams, still has a map to
		 * read.
		 */
		protected Map<String, String> params = new HashMap<String, String>();
		protected String actionKey;

		public DeepLinkAction(Context context){
			this.context = context;
		}

		public Map<String, String> getParams(){
			return params;
		}

		public void setParams(Map<String, String> params){
			this.params = params;
		}

		public String getActionKey() {
			return actionKey;
		}

		public void setActionKey(String actionKey) {
			this.actionKey = actionKey;
		}

		public abstract Intent setUpIntent();

		/**
		 * Returns a fresh list on each call, so subclasses append to the super result without
		 * sharing state.
		 */
		public List<Class> getParentStack(){
			return new ArrayList<Class>();
		}

		/**
		 * Null means the target intent gets no extras.
		 */
		public Bundle getExtrasBundle(){
			return null;
		}

		/**
		 * Only the presence of a noTrack parameter matters, not its value.
		 */
		public boolean shouldTrack(){
			return !params.containsKey("noTrack");
		}

		/**
		 * Extras are built before anything is sent, so a Long.parseLong failure in an extras hook
		 * throws here and nothing opens.
		 */
		public void execute() throws PendingIntent.CanceledException{
			Intent intent = setUpIntent();
			Bundle bundle = getExtrasBundle();

			if(bundle != null){
				intent.putExtras(bundle);
			}

			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			// For each parent, addParentStack first adds that activity's own declared parent
			// chain, then a reorder-to-front intent for the parent itself, so back navigation from
			// the target passes through these screens.
			for(Class p : getParentStack()){
				stackBuilder.addParentStack(p);
				Intent pIntent = new Intent(context, p);
				pIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				stackBuilder.addNextIntent(pIntent);
			}
			// Added last so the target sits on top of the stack.
			stackBuilder.addNextIntent(intent);
			// With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent has
			// its extras replaced by these rather than a second one being made.
			PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
			pendingIntent.send();
		}

	}

	public DefaultDeepLinkManager(){
		deepLinkMap = new HashMap<String, Class>();

		// Every sub-path needs its own entry: a path missing here, even under a known prefix such
		// as "sales/other/", gets the default action, not the sales one.
		deepLinkMap.put("sales/", SalesDeepLinkAction.class);
		deepLinkMap.put("sales/best/", SalesBestDeepLinkAction.class);
		deepLinkMap.put("sales/faves/", SalesFavesDeepLinkAction.class);
		deepLinkMap.put("sales/all/", SalesAllDeepLinkAction.class);
		deepLinkMap.put("sales/detail/", SaleDetailDeepLinkAction.class);

		deepLinkMap.put("search/", SearchDeepLinkAction.class);

		deepLinkMap.put("shopping-list/", ShoppingListDeepLinkAction.class);

		deepLinkMap.put("settings/", SettingsDeepLinkAction.class);
		deepLinkMap.put("settings/edit-stores/", EditStoresDeepLinkAction.class);
		deepLinkMap.put("settings/manage-favorites/", FavoritesDeepLinkAction.class);
		deepLinkMap.put("settings/share-favado/", ShareAppDeepLinkAction.class);

	}

	@Override
	public DeepLinkAction parseUrl(Context context , Uri url, String source) {
		DeepLinkAction deepLinkAction = null;
		// A null url or any other scheme returns null and records an exception, so processUrl
		// reports false.
		if(url != null && url.getScheme() != null && url.getScheme().equals("favado")){
			try {
				// A link with host sales and path /detail/ gives "sales/detail/"; a link with host
				// sales and no path gives "sales", which has no entry.
				String actionUrl = url.getHost() + url.getPath();
				Class c = deepLinkMap.get(actionUrl);
				if(c != null){
					// Inner action classes take the enclosing manager as their first constructor argument
					Constructor constructor = c.getConstructors()[0];
					deepLinkAction = (DeepLinkAction)constructor.newInstance(this, context);
					deepLinkAction.setActionKey(actionUrl);
					deepLinkAction.setParams(URLUtil.parseParameters(url));
				}
			} catch (Exception e) {
				// If URLUtil.parseParameters throws, the action is already built and keeps its key
				// and empty default params; it is not replaced by the fallback.
				log.debugWithConsole(DeepLinkManager.class, "Error constructing action for "+url);
			}

			// Unknown or failed paths in the accepted scheme still open the app at its launcher
			// screen, so this branch never returns null.
			if(deepLinkAction == null){
				deepLinkAction = new DefaultDeepLinkAction(context);
			}

			log.debugWithConsole(DeepLinkManager.class, "Performing Action: " + deepLinkAction.getClass().getSimpleName() + " with params: " + deepLinkAction.getParams());
		} else {
			exceptionManager.recordException(DefaultDeepLinkManager.this.getClass(), "Got bad url: " + url + " from " + source, new Exception("Got bad url: " + url + " from " + source));
		}
		return deepLinkAction;
	}

	@Override
	public boolean processUrl(Context context, Uri url, String source) {
		DeepLinkAction deepLinkAction = parseUrl(context, url, source);
		if(deepLinkAction != null){
			try {
				// The NumberFormatException caught below comes from Long.parseLong in the extras
				// hooks, which run inside execute.
				deepLinkAction.execute();
			} catch (PendingIntent.CanceledException e) {
				// Returns true even if sending failed, because only a built action is checked.
				log.e(DeepLinkManager.class, "Error executing action form source" + source, e);
			} catch (NumberFormatException e) {
				// A non-numeric id is a bad url: it opens nothing and is recorded.
				exceptionManager.recordException(DefaultDeepLinkManager.this.getClass(), "Got bad url: " + url + " from " + source, e);
				return false;
			}
		}
		// True for every link in the accepted scheme, including unknown paths handled by the
		// fallback.
		return deepLinkAction != null;
	}

	/**
	 * Fallback action: starts StartupActivity as a launcher would, ignoring the url's parameters.
	 */
	public class DefaultDeepLinkAction extends DeepLinkAction {

		public DefaultDeepLinkAction(Context context) {
			super(context);
		}

		@Override
		public Intent setUpIntent() {
			Intent intent = new Intent(context, StartupActivity.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			return intent;
		}
	}

	public class SalesDeepLinkAction extends DeepLinkAction {

		public SalesDeepLinkAction(Context context) {
			super(context);
		}

		@Override
		public Intent setUpIntent() {
			Intent intent = new Intent(context, SalesActivity.class);
			// Reorders an existing SalesActivity in the task to the front instead of stacking
			// another copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			return intent;
		}

		@Override
		public Bundle getExtrasBundle() {
			Bundle bundle = null;
			// Each id is copied only when present: chainRegionId=7 gives a bundle holding 7L and
			// no dealListId, while dealListId=abc throws NumberFormatException from execute.
			if(params != null){
				bundle = new Bundle();
				if(params.containsKey("chainRegionId")){
					bundle.putLong("chainRegionId", Long.parseLong(params.get("chainRegionId")));
				}
				if(params.containsKey("dealListId")){
					bundle.putLong("dealListId", Long.parseLong(params.get("dealListId")));
				}
			}
			return bundle;
		}

	}

	/**
	 * The filter actions store their filter in the DataStore during setUpIntent, not in the
	 * intent, then reuse the plain sales intent.
	 */
	public class SalesBestDeepLinkAction extends SalesDeepLinkAction {

		public SalesBestDeepLinkAction(Context context) {
			super(context);
		}

		@Override
		public Intent setUpIntent() {
			dataStore.setDealFilter(SalesAdapter.DealListFilter.TOP.toString());
			return super.setUpIntent();
		}
	}

	public class SalesFavesDeepLinkAction extends SalesDeepLinkAction {

		public SalesFavesDeepLinkAction(Context context) {
			super(context);
		}

		@Override
		public Intent setUpIntent() {
			dataStore.setDealFilter(SalesAdapter.DealListFilter.FAV.toString());
			return super.setUpIntent();
		}

	}

	public class SalesAllDeepLinkAction extends SalesDeepLinkAction {

		public SalesAllDeepLinkAction(Context context) {
			super(context);
		}

		@Override
		public Intent setUpIntent() {
			dataStore.setDealFilter(SalesAdapter.DealListFilter.ALL.toString());
			return super.setUpIntent();
		}

	}

	/**
	 * Keeps the inherited SalesActivity target and extra handling order, but reads dealId instead
	 * of dealListId.
	 */
	public class SaleDetailDeepLinkAction extends SalesDeepLinkAction {

		public SaleDetailDeepLinkAction(Context context) {
			super(context);
		}

		@Override
		public Bundle getExtrasBundle() {
			Bundle bundle = null;
			if(params != null){
				bundle = new Bundle();
				if(params.containsKey("chainRegionId")){
					bundle.putLong("chainRegionId", Long.parseLong(params.get("chainRegionId")));
				}
				
				if(params.containsKey("dealId")){
					bundle.putLong("dealId", Long.parseLong(params.get("dealId")));
				}
				
				// Names DealDetailActivity through EXTRA_NEXT_ACTIVITY as a Serializable class
				// rather than opening it directly.
				bundle.putSerializable(EXTRA_NEXT_ACTIVITY, DealDetailActivity.class);
			}
			return bundle;
		}
	}

	public class SearchDeepLinkAction extends DeepLinkAction {

		public SearchDeepLinkAction(Context context) {
			super(context);
		}

		@Override
		public List<Class> getParentStack() {
			// Puts SalesActivity under the search results so back returns to sales.
			List<Class> parents = super.getParentStack();
			parents.add(SalesActivity.class);
			return parents;
		}

		@Override
		public Intent setUpIntent() {
			Intent intent = new Intent(context, DealSearchResultActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			return intent;
		}

		@Override
		public Bundle getExtrasBundle() {
			// Always returns a bundle: the q parameter is renamed to query, and source is fixed to
			// "Deeplink", whatever the link says.
			Bundle bundle = new Bundle();
			if(params != null ){
				if(params.containsKey("q")){
					bundle.putString("query", params.get("q"));
				}
				bundle.putString("source", "Deeplink");
			}
			return bundle;
		}

	}

	public class ShoppingListDeepLinkAction extends DeepLinkAction {

		public ShoppingListDeepLinkAction(Context context) {
			super(context);
		}

		@Override
		public Intent setUpIntent() {
			return new Intent(context, ShoppingListActivity.class);
		}

	}

	public class SettingsDeepLinkAction extends DeepLinkAction {

		public SettingsDeepLinkAction(Context context) {
			super(context);
		}

		@Override
		public Intent setUpIntent() {
			return new Intent(context, SettingsActivity.class);
		}

	}

	/**
	 * Keeps SettingsActivity as the target, queues SettingsActivity as a parent too, and passes
	 * FavoritesSettingsActivity through EXTRA_NEXT_ACTIVITY.
	 */
	public class FavoritesDeepLinkAction extends SettingsDeepLinkAction {

		public FavoritesDeepLinkAction(Context context) {
			super(context);
		}

		@Override
		public List<Class> getParentStack() {
			List<Class> parents = super.getParentStack();
			parents.add(SettingsActivity.class);
			return parents;
		}

		@Override
		public Bundle getExtrasBundle() {
			Bundle bundle = new Bundle();
			bundle.putSerializable(DeepLinkManager.EXTRA_NEXT_ACTIVITY, FavoritesSettingsActivity.class);
			return bundle;
		}

	}

	/**
	 * Replaces the target with StoreNotificationsSettingsActivity, with SettingsActivity
	 * underneath it.
	 */
	public class EditStoresDeepLinkAction extends SettingsDeepLinkAction {

		public EditStoresDeepLinkAction(Context context) {
			super(context);
		}

		@Override
		public List<Class> getParentStack() {
			List<Class> parents = super.getParentStack();
			parents.add(SettingsActivity.class);
			return parents;
		}

		@Override
		public Intent setUpIntent() {
			return new Intent(context, StoreNotificationsSettingsActivity.class);
		}

		@Override
		public Bundle getExtrasBundle() {
			Bundle bundle = new Bundle();
			// Only whether a source parameter exists matters; its value is replaced by the fixed
			// string "notification".
			if(params.containsKey("source")){
				bundle.putString("source", "notification");
			}
			return bundle;
		}

	}

	/**
	 * Opens SettingsActivity with fromNotification set to true on every link, whatever parameters
	 * it carries.
	 */
	public class ShareAppDeepLinkAction extends SettingsDeepLinkAction {

		public ShareAppDeepLinkAction(Context context) {
			super(context);
		}

		@Override
		public Bundle getExtrasBundle() {
			Bundle bundle = new Bundle();
			bundle.putBoolean("fromNotification", true);
			return bundle;
		}

	}


}
