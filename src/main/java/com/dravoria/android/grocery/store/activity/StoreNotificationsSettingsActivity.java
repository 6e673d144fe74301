/*
 * Shows the saved store list through a per-store notification settings adapter and passes along
 * whether the screen was opened with the source extra. If the user has no saved stores yet, the
 * add store screen is launched first. The action bar's home button behaves like back.
 */
package com.dravoria.android.grocery.store.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.activity.GroceryActivity;
import com.dravoria.android.grocery.store.adapter.StoreNotificationsListAdapter;
import com.dravoria.android.grocery.user.UserManager;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class StoreNotificationsSettingsActivity extends GroceryActivity {

    private boolean isFromNotification;

    @Inject
    private UserManager userManager;

    @InjectView(R.id.my_store_page_list)
    private ListView myStoresList;

    private StoreNotificationsListAdapter adapter;
    public static final String EXTRA_SOURCE = "source";
    public static int RESULT_ADD_STORE = 4754;

    public StoreNotificationsSettingsActivity() {
        isFromNotification = false;

    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_store_page);

        if (getIntent().getExtras() != null) {
            if (getIntent().hasExtra(EXTRA_SOURCE)) {
                // Only the presence of the source extra matters; its value is never read.
                isFromNotification = true;
            }
        }

        // Go to add store page if my store list is empty
        if (userManager.getMyStores().isEmpty()){
            // Launched for a result with RESULT_ADD_STORE as the request code, while the list
            // below is still set up in the same pass.
            Intent toScreen= new Intent(this, AddStoreActivity.class);
            startActivityForResult(toScreen, RESULT_ADD_STORE);
        }

        // The flag reaches the adapter once, at creation; later changes to the field do not reach
        // it.
        adapter = new StoreNotificationsListAdapter(this, isFromNotification);
        myStoresList.setAdapter(adapter);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public String getActionBarTitle() {
        return getResources().getString(R.string.settings_edit_notifications);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // Up navigation goes through onBackPressed, so it returns the same way as the device
            // back button; the call still falls through to the superclass.
            this.onBackPressed();
            break;
        default:

            break;
        }

        return super.onOptionsItemSelected(item);
    }



}
