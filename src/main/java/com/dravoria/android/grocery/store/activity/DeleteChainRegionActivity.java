/*
 * Lets the user mark stores from their saved list and remove them in one batch. The adapter
 * reports each row tap through onStoreClicked and calls isToBeDeleted to draw each row, so the
 * toBeDeleted list is the state both sides share. Selecting the first store turns the action bar
 * pink and shows the done button, and clearing the selection brings back the blue bar and hides
 * it. Pressing done asks for confirmation, then removes the selected stores through UserManager
 * and refreshes the adapter. If the selection covers the whole saved list, it shows a limit toast
 * instead.
 */
package com.dravoria.android.grocery.store.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.activity.GroceryActivity;
import com.dravoria.android.grocery.store.Store;
import com.dravoria.android.grocery.store.adapter.DeleteChainRegionListAdapter;
import com.dravoria.android.grocery.user.UserManager;
import com.dravoria.android.grocery.widget.dialog.SimpleCustomDialog;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class DeleteChainRegionActivity extends GroceryActivity implements DeleteChainRegionListAdapter.DeleteChainRegionListAdapterListener {

    private boolean isFromNotification;

    @Inject
    private UserManager userManager;

    @InjectView(R.id.my_store_page_list)
    private ListView myStoresList;

    private DeleteChainRegionListAdapter adapter;
    public static final String EXTRA_SOURCE = "source";
    public static int RESULT_ADD_STORE = 4754;
    /**
     * Stores the user has marked, in tap order; it is cleared after a confirmed delete.
     */
    private List<Store> toBeDeleted;
    /**
     * Set in onCreateOptionsMenu; the selection and delete paths call setVisible on it, so they
     * rely on the menu having been created first.
     */
    private MenuItem doneItem;
    /**
     * Kept between presses so a repeated tap can check whether this same toast is still on screen
     * instead of stacking new ones.
     */
    private Toast errorMessage;

    /**
     * Default constructor 
     */
    public DeleteChainRegionActivity() {
        isFromNotification = false;
        toBeDeleted = new ArrayList<Store>();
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
                isFromNotification = true;
            }
        }

        // Go to add store page if my store list is empty
        if (userManager.getMyStores().isEmpty()){
            // The add screen is launched with RESULT_ADD_STORE as the request code, and the
            // adapter below is still created in the same pass.
            Intent toScreen= new Intent(this, AddStoreActivity.class);
            startActivityForResult(toScreen, RESULT_ADD_STORE);
        }

        // The activity is passed twice, as the context and as the listener that receives taps and
        // answers isToBeDeleted.
        adapter = new DeleteChainRegionListAdapter(this, this);
        myStoresList.setAdapter(adapter);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public String getActionBarTitle() {
        return getResources().getString(R.string.delete_stores_title);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_delete_store_page, menu);
        doneItem = menu.findItem(R.id.delete_stores_done);
        // The done item uses a custom action view, so its clicks arrive on this view's listener
        // rather than through onOptionsItemSelected.
        doneItem.setActionView(R.layout.ab_done_button);
        doneItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDonePressed();
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            this.onBackPressed();
            break;
        default:

            break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void onDonePressed() {
        // Deleting is allowed only while at least one saved store would remain: with 3 saved
        // stores, marking 2 opens the dialog and marking all 3 shows the limit toast. The done
        // item becomes visible only once a store is marked, so the get(0) below has an element.
        if (toBeDeleted.size() < userManager.getMyStores().size()) {
            SimpleCustomDialog dialog = new SimpleCustomDialog(this, getResources().getString(R.string.delete_stores_title),
                    getResources().getString(R.string.my_store_delete_message,
                            toBeDeleted.size() > 1 ? "these " + toBeDeleted.size() + " stores" : toBeDeleted.get(0).getName()), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The stores are removed before the adapter refreshes, so updateData
                            // reads the shortened list.
                            deleteChainRegions();
                            adapter.updateData();
                        }

                    }, null);
            dialog.show();
        } else {
            if (errorMessage == null) {
                errorMessage = Toast.makeText(this, R.string.my_store_list_remove_limit, Toast.LENGTH_SHORT);
            }
            if (!errorMessage.getView().isShown()) {
                errorMessage.show(); // don't show the toast again while it is still visible
            }
        }
    }

    private void deleteChainRegions() {
        for (Store chainRegion: toBeDeleted) {
            userManager.removeMyStore(chainRegion);
        }
        // Puts back the unselected look, matching what onStoreClicked does when the last marked
        // store is unmarked.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.favado_dark_blue)));
        setUpActionBar();
        doneItem.setVisible(false);
        toBeDeleted.clear();
    }

    @Override
    public void onStoreClicked(final Store chainRegion, final View view) {
        ActionBar actionBar = getSupportActionBar();

        // A tap toggles the store: an already marked store is unmarked and its row turns white
        // again, otherwise the store is marked and its row turns light pink.
        if (isToBeDeleted(chainRegion)) {
            toBeDeleted.remove(chainRegion);
            view.setBackgroundColor(getResources().getColor(R.color.favado_white));
            if (toBeDeleted.size() == 0) {
                actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.favado_dark_blue)));
                setUpActionBar();
                doneItem.setVisible(false);
            } else {
                updateTitle(getResources().getString(R.string.selected_title, toBeDeleted.size()));
            }            
        } else {
            // Only the first selection switches the bar to pink and shows done; later selections
            // just update the count in the title.
            if (toBeDeleted.size() == 0) {
                actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.favado_dark_pink)));
                actionBar.setDisplayShowTitleEnabled(false); 
                actionBar.setDisplayShowTitleEnabled(true);
                doneItem.setVisible(true);
            }
            toBeDeleted.add(chainRegion);
            view.setBackgroundColor(getResources().getColor(R.color.favado_light_pink));
            updateTitle(getResources().getString(R.string.selected_title, toBeDeleted.size()));
        }
    }

    @Override
    public boolean isToBeDeleted(final Store store) {
        // Uses the list's contains, so the result depends on how Store defines equals; the adapter
        // relies on it to colour each row.
        return toBeDeleted.contains(store);
    }

}
