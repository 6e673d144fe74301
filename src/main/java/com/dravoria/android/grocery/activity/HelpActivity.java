/*
 * Help screen inside the navigation drawer frame. Its body layout holds a list with two web-link
 * rows and a feedback row, added in that order, and opening the screen logs a HELP screen view.
 */
package com.dravoria.android.grocery.activity;

import android.os.Bundle;
import android.widget.ListView;

import butterknife.InjectView;

import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.event.EventName;
import com.dravoria.android.grocery.widget.menuList.MenuListAdapter;
import com.dravoria.android.grocery.widget.menuList.MenuListFeedbackItem;
import com.dravoria.android.grocery.widget.menuList.MenuListItem;
import com.dravoria.android.grocery.widget.menuList.MenuListWebItem;

public class HelpActivity extends GroceryNavigationDrawerActivity {
    @InjectView(R.id.settings_list) protected ListView mSettingsList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass inflates settings_list_activity into the drawer's content frame, so the
        // list view exists before the adapter is attached below.
        super.onCreate(savedInstanceState);

        // Add the items to the adapter
        MenuListAdapter adapter = new MenuListAdapter(this, R.layout.settings_list_item);

        adapter.addMenuItem(new MenuListWebItem(R.string.help_faq, R.drawable.ic_help_faq, "http://www.grocery-app.example/faq/", this));
        adapter.addMenuItem(new MenuListWebItem(R.string.help_glossary, R.drawable.ic_help_glossary, "http://www.grocery-app.example/glossary/", this));
        MenuListItem item = new MenuListFeedbackItem(R.string.help_feedback, R.drawable.ic_help_feedback, this);
        adapter.addMenuItem(item);

        mSettingsList.setAdapter(adapter);
        eventManager.logScreenView(EventName.HELP);
    }

    @Override
    public void updateViewFromMenu() {
    }

    @Override
    protected int getBodyLayoutID() {
        return R.layout.settings_list_activity;
    }

    /**
     * Used as the action bar title while the drawer is closed.
     */
    @Override
    public String getActionBarTitle() {
        return getString(R.string.nav_help_title);
    }
}
