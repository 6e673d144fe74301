package com.dravoria.android.grocery.store.adapter;

import android.content.Intent;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.inject.Inject;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.base.robo.RoboObject;
import com.dravoria.android.grocery.deal.activity.SalesActivity;
import com.dravoria.android.grocery.event.EventManager;
import com.dravoria.android.grocery.store.StoreManager;
import com.dravoria.android.grocery.store.activity.AddStoreActivity;

/**
 * Action mode callback class for the end of add store activity
 * 
 */
public class AddStoreActionModeCallback extends RoboObject implements ActionMode.Callback {
    @Inject
    private StoreManager storeManager;

    @Inject
    private EventManager eventManager;

    private AddStoreActivity activity;

    /**
     * AddStoreActionModeCallback constructor
     * @param activity the add store activity that owns the action mode
     */
    public AddStoreActionModeCallback(final AddStoreActivity activity) {
        super(activity);
        this.activity = activity;

    }

    // called when the action mode is created; startActionMode() was called
    @Override
    public boolean onCreateActionMode(final ActionMode mode,
            final Menu menu) {
        // Inflate a menu resource providing context menu items
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.menu_add_store_context, menu);
        // The support bar is hidden while the contextual bar is shown. Returning true lets the
        // mode start.
        activity.getSupportActionBar().hide();
        return true;
    }

    // called each time the action mode is shown. Always called after onCreateActionMode, but
    // may be called multiple times if the mode is invalidated.
    @Override
    public boolean onPrepareActionMode(final ActionMode mode,
            final Menu menu) {
        
        return false; // Return false if nothing is done
    }

    // called when the user selects a contextual menu item
    @Override
    public boolean onActionItemClicked(final ActionMode mode,
            final MenuItem item) {
        switch (item.getItemId()) {
       
        default:
            // No context item is handled here, so every click reports false.
            return false;
        }
    }

    // called when the user exits the action mode
    @Override
    public void onDestroyActionMode(final ActionMode mode) {
       // The activity's action mode is cleared first, whatever the outcome below.
       activity.clearActionMode();

        // Add store closes only once MIN_STORES or more stores are saved. Otherwise a toast is
        // shown and the screen stays open.
        if (storeManager.getSavedStores().size() >= AddStoreActivity.MIN_STORES) {
            if (activity.isWelcome()) {
                Intent toSales = new Intent(activity, SalesActivity.class);
                // An existing sales screen is brought to the front instead of a new one being
                // stacked.
                toSales.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivity(toSales);
            }
            activity.finish();
        } else {
            Toast.makeText(activity, R.string.my_store_list_remove_limit, Toast.LENGTH_SHORT).show();
        }

    }
}
