/*
 * Guice module that tells the injector which concrete class to build for each service interface
 * the app asks for. Each bind line maps one interface to its Default implementation. When any
 * class injects the interface, Guice builds the mapped class with its own dependencies.
 * ParseManager and LocalNotificationsManager, which GroceryApp.init fetches, are resolved through
 * these bindings.
 */
package com.dravoria.android.grocery;

import com.google.inject.AbstractModule;
import com.dravoria.android.grocery.api.DefaultGroceryApiService;
import com.dravoria.android.grocery.api.GroceryApiService;
import com.dravoria.android.grocery.api.cache.ApiCacheManager;
import com.dravoria.android.grocery.api.cache.DefaultApiCacheManager;
import com.dravoria.android.grocery.base.logging.DefaultDevConsoleManager;
import com.dravoria.android.grocery.base.logging.DevConsoleManager;
import com.dravoria.android.grocery.base.parse.DefaultParseManager;
import com.dravoria.android.grocery.base.parse.ParseManager;
import com.dravoria.android.grocery.category.CategoryManager;
import com.dravoria.android.grocery.category.DefaultCategoryManager;
import com.dravoria.android.grocery.deal.DealManager;
import com.dravoria.android.grocery.deal.DefaultDealManager;
import com.dravoria.android.grocery.deal.DefaultMyDealManager;
import com.dravoria.android.grocery.deal.MyDealManager;
import com.dravoria.android.grocery.deepLink.DeepLinkManager;
import com.dravoria.android.grocery.deepLink.DefaultDeepLinkManager;
import com.dravoria.android.grocery.event.DefaultEventManager;
import com.dravoria.android.grocery.event.EventManager;
import com.dravoria.android.grocery.feedback.DefaultFeedbackManager;
import com.dravoria.android.grocery.feedback.FeedbackManager;
import com.dravoria.android.grocery.notification.BaseNotificationManager;
import com.dravoria.android.grocery.notification.DefaultBaseNotificationManager;
import com.dravoria.android.grocery.notification.DefaultLocalNotificationsManager;
import com.dravoria.android.grocery.notification.LocalNotificationsManager;
import com.dravoria.android.grocery.preferences.favorites.DefaultFavoriteManager;
import com.dravoria.android.grocery.preferences.favorites.FavoriteManager;
import com.dravoria.android.grocery.store.DefaultStoreManager;
import com.dravoria.android.grocery.store.StoreManager;
import com.dravoria.android.grocery.sync.DefaultRemotePreferencesManager;
import com.dravoria.android.grocery.sync.RemotePreferencesManager;
import com.dravoria.android.grocery.user.DefaultUserManager;
import com.dravoria.android.grocery.user.UserManager;

public class GroceryModule extends AbstractModule {

    @Override
    protected void configure() {
        // No scope is given on any binding here, so Guice makes a new instance per injection
        // unless the implementation class declares a scope itself.
        bind(GroceryApiService.class).to(DefaultGroceryApiService.class);

        // The deal, saved-deal, category, store, feedback and event managers each map to their
        // Default class.
        bind(DealManager.class).to(DefaultDealManager.class);
        bind(MyDealManager.class).to(DefaultMyDealManager.class);
        bind(CategoryManager.class).to(DefaultCategoryManager.class);
        bind(StoreManager.class).to(DefaultStoreManager.class);
        bind(FeedbackManager.class).to(DefaultFeedbackManager.class);
        bind(EventManager.class).to(DefaultEventManager.class);

        // The notification, Parse, favorites and API cache services are bound here, so swapping
        // one implementation means changing only its line.
        bind(BaseNotificationManager.class).to(DefaultBaseNotificationManager.class);
        bind(ParseManager.class).to(DefaultParseManager.class);
        bind(FavoriteManager.class).to(DefaultFavoriteManager.class);
        bind(ApiCacheManager.class).to(DefaultApiCacheManager.class);

        // Binding a second implementation to the same interface in this module would make Guice
        // fail with a duplicate binding error when the injector is created.
        bind(UserManager.class).to(DefaultUserManager.class);

        bind(RemotePreferencesManager.class).to(DefaultRemotePreferencesManager.class);

        bind(DeepLinkManager.class).to(DefaultDeepLinkManager.class);

        bind(DevConsoleManager.class).to(DefaultDevConsoleManager.class);

        bind(LocalNotificationsManager.class).to(DefaultLocalNotificationsManager.class);
    }

}
