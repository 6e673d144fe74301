/*
 * Menu entry with a fixed calendar icon that toggles between showing all deal lists and the user's
 * selection. A click flips the UserManager flag and tells StoreManager to swap selected items
 * between the old and new setting. It then swaps notification subscriptions and refreshes the
 * drawer activity's view when the host is one.
 */
package com.dravoria.android.grocery.widget.menuList;

import android.app.Activity;
import android.view.View;

import com.google.inject.Inject;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.activity.GroceryNavigationDrawerActivity;
import com.dravoria.android.grocery.event.EventManager;
import com.dravoria.android.grocery.notification.BaseNotificationManager;
import com.dravoria.android.grocery.store.StoreManager;
import com.dravoria.android.grocery.user.UserManager;

public class MenuListShowAllListsItem extends MenuListItem {

    @Inject
    private BaseNotificationManager baseNotificationManager;
    @Inject
    private EventManager eventManager;
    @Inject
    private StoreManager storeManager;
    @Inject
    private UserManager userManager;

    public MenuListShowAllListsItem(int titleId, Activity activity) {
        super(titleId, R.drawable.ic_action_calendar_month, activity);
    }

    @Override
    public View.OnClickListener getListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userManager.setShowAllDealLists(!userManager.showAllDealLists());
                // The flag has already been flipped, so the arguments are the old value and then
                // the new one; going from false to true calls swapSelectedItems(false, true).
                storeManager.swapSelectedItems(!userManager.showAllDealLists(), userManager.showAllDealLists());
                baseNotificationManager.swapSubscriptions();
                if (activity instanceof GroceryNavigationDrawerActivity) {
                    ((GroceryNavigationDrawerActivity) activity).updateViewFromMenu();
                }
            }
        };
    }
}
