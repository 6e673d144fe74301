/*
 * Builds the main navigation drawer menu: sales, shopping list, settings and help. Each item opens
 * its activity through MenuListItem's default listener. The items are added in that order, which
 * is also their on-screen order.
 */
package com.dravoria.android.grocery.widget.menuList;

import com.google.inject.Inject;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.activity.GroceryNavigationDrawerActivity;
import com.dravoria.android.grocery.activity.HelpActivity;
import com.dravoria.android.grocery.activity.SettingsActivity;
import com.dravoria.android.grocery.deal.activity.SalesActivity;
import com.dravoria.android.grocery.deal.activity.ShoppingListActivity;
import com.dravoria.android.grocery.user.UserManager;

public class NavigationMenuListAdapter extends MenuListAdapter {
    @Inject
    private UserManager userManager;

    public NavigationMenuListAdapter(GroceryNavigationDrawerActivity activity) {
        super(activity, R.layout.navigation_drawer_item);

        MenuListItem saleItem = new MenuListItem(R.string.nav_sales_title, R.drawable.ic_nav_sales,
                SalesActivity.class, activity);

        MenuListItem shoppingListItem = new MenuListItem(R.string.nav_my_list_title, R.drawable.ic_nav_shopping_list,
                ShoppingListActivity.class, activity);
        // The count is read once here, so the badge shows the list size at construction time.
        // userManager must already be injected when super(...) returns, because it is read right
        // at this point.
        shoppingListItem.setCount(userManager.getShoppingListSize());

        MenuListItem settingsItem = new MenuListItem(R.string.nav_settings_title, R.drawable.ic_nav_settings,
                SettingsActivity.class, activity);

        MenuListItem helpItem = new MenuListItem(R.string.nav_help_title, R.drawable.ic_nav_help,
                HelpActivity.class, activity);

        addMenuItem(saleItem);
        addMenuItem(shoppingListItem);
        addMenuItem(settingsItem);
        addMenuItem(helpItem);
    }
}
