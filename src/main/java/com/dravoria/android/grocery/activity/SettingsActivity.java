/*
 * Shows the settings screen as a list of menu rows built by updateAdapter. The labels of the
 * final-price and deal-list toggle rows reflect the stored settings. When the screen is launched
 * with a "fromNotification" extra, it opens the share-by-email flow once on start.
 * updateViewFromMenu rebuilds the whole adapter so that toggled rows change their labels. The
 * developer-settings row appears only in the development config or for dev users.
 */
package com.dravoria.android.grocery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.base.util.InfoUtil;
import com.dravoria.android.grocery.event.EventName;
import com.dravoria.android.grocery.store.activity.AddStoreActivity;
import com.dravoria.android.grocery.store.activity.DeleteChainRegionActivity;
import com.dravoria.android.grocery.store.activity.StoreNotificationsSettingsActivity;
import com.dravoria.android.grocery.widget.menuList.MenuListAdapter;
import com.dravoria.android.grocery.widget.menuList.MenuListEmailShareItem;
import com.dravoria.android.grocery.widget.menuList.MenuListInfoItem;
import com.dravoria.android.grocery.widget.menuList.MenuListItem;
import com.dravoria.android.grocery.widget.menuList.MenuListShowAllListsItem;
import com.dravoria.android.grocery.widget.menuList.MenuListShowFinalPricesItem;
import com.dravoria.android.grocery.widget.menuList.MenuListWebItem;

public class SettingsActivity extends GroceryNavigationDrawerActivity
{
    /**
     * Bound by SettingsActivity$$ViewInjector from the settings_list id; it must already be bound
     * when updateAdapter runs, which onCreate calls right after super.onCreate.
     */
    protected ListView mSettingsList;

    private boolean needToShareApp = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        updateAdapter();

        // Only the presence of the "fromNotification" extra counts; its value is ignored. The
        // share flow runs on the next onStart, once per launch: a recreated screen skips it.
        needToShareApp = savedInstanceState == null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("fromNotification");

    }

    @Override
    public void onStart()
    {
        super.onStart();

        if(needToShareApp)
        {
            // Reuses the share row's own click listener with a null view, so that listener must
            // not rely on its view argument; clearing the flag keeps a later onStart, such as
            // returning from the share screen, from sharing again.
            new MenuListEmailShareItem(this).getListener().onClick(null);
            needToShareApp = false;
        }

        eventManager.logScreenView(EventName.SETTINGS);
    }

    private void updateAdapter()
    {
        // A fresh adapter is built on every call, so rows never pile up across rebuilds; the order
        // of the add calls is the order on screen.
        MenuListAdapter adapter = new MenuListAdapter(this, R.layout.settings_list_item);
        MenuListItem addItem = new MenuListItem(R.string.settings_add_stores, R.drawable.ic_settings_add_store, this);
        addItem.setListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent toScreen = new Intent(SettingsActivity.this, AddStoreActivity.class);
                toScreen.putExtra(AddStoreActivity.FROM_SETTINGS, true);
                // REORDER_TO_FRONT brings an existing AddStoreActivity instance forward instead of
                // stacking a second copy, and FROM_SETTINGS marks this entry point for it.
                toScreen.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                startActivity(toScreen);
            }
        });
        adapter.addRecoloredItem(addItem);
        adapter.addRecoloredMenuItem(R.string.settings_delete_stores, R.drawable.ic_settings_remove_store, DeleteChainRegionActivity.class);
        adapter.addRecoloredMenuItem(R.string.settings_edit_notifications, R.drawable.ic_settings_edit_notifications, StoreNotificationsSettingsActivity.class);
        adapter.addMenuItem(R.string.settings_fav_title, R.drawable.ic_settings_fav, FavoritesSettingsActivity.class);

        // Both label variants are built but only one is added: while final prices are shown the
        // row offers to hide them, and otherwise it offers to show them.
        MenuListItem showFinalPricesItem = new MenuListShowFinalPricesItem(R.string.settings_show_final_prices, this);
        MenuListItem hideFinalPricesItem = new MenuListShowFinalPricesItem(R.string.settings_hide_final_prices, this);

        if(dataStore.showFinalPrices())
        {
            adapter.addRecoloredItem(hideFinalPricesItem);
        }
        else
        {
            adapter.addRecoloredItem(showFinalPricesItem);
        }

        // Same inversion as above: while all deal lists are shown the row offers to combine them,
        // otherwise it offers to show them all.
        if(dataStore.showAllDealLists())
        {
            adapter.addRecoloredItem(new MenuListShowAllListsItem(R.string.settings_combine_lists, this));
        }
        else
        {
            adapter.addRecoloredItem(new MenuListShowAllListsItem(R.string.settings_show_all_lists, this));
        }

        adapter.addRecoloredItem(new MenuListEmailShareItem(this));
        adapter.addRecoloredItem(new MenuListWebItem(R.string.settings_privacy, R.drawable.ic_settings_privacy, "http://www.shopper.example/app-privacy/", this));
        adapter.addRecoloredItem(new MenuListWebItem(R.string.settings_terms, R.drawable.ic_settings_terms, "http://www.shopper.example/app-terms/", this));

        if(config.isDevelopment() || userManager.getIsDev())
        {
            adapter.addRecoloredMenuItem(R.string.settings_dev_settings, R.drawable.ic_settings_edit_stores, DevelopmentSettingsActivity.class);
        }

        // Info row whose label is the installed version name formatted into the settings_version
        // string.
        adapter.addMenuItem(new MenuListInfoItem(getString(R.string.settings_version, InfoUtil.getAppVersionName(this)), this));

        mSettingsList.setAdapter(adapter);
    }


    @Override
    public void updateViewFromMenu()
    {
        // updateAdapter already installs a new adapter, so the notify call that follows acts on
        // that new adapter.
        updateAdapter();
        ((MenuListAdapter) mSettingsList.getAdapter()).notifyDataSetChanged();
    }

    @Override
    protected int getBodyLayoutID()
    {
        return R.layout.settings_list_activity;
    }

    @Override
    public String getActionBarTitle()
    {
        return getString(R.string.nav_settings_title);
    }

}
