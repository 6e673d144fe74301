/*
 * Menu entry with a fixed final-price icon; a click inverts the user's show-final-prices setting
 * in UserManager.
 */
package com.dravoria.android.grocery.widget.menuList;

import android.app.Activity;
import android.view.View;

import com.google.inject.Inject;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.activity.GroceryNavigationDrawerActivity;
import com.dravoria.android.grocery.user.UserManager;

public class MenuListShowFinalPricesItem extends MenuListItem {

    @Inject
    private UserManager userManager;

    public MenuListShowFinalPricesItem(int titleId, Activity activity) {
        super(titleId, R.drawable.ic_settings_final_price, activity);
    }

    @Override
    public View.OnClickListener getListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userManager.setShowFinalPrice(!userManager.showFinalPrices());
                // The view is refreshed only when the host is a GroceryNavigationDrawerActivity;
                // in any other activity the setting changes without a redraw.
                if (activity instanceof GroceryNavigationDrawerActivity) {
                    ((GroceryNavigationDrawerActivity) activity).updateViewFromMenu();
                }
            }
        };
    }
}
