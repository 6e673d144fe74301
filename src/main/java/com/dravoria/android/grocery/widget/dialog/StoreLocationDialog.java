/*
 * Lists the locations of one store chain for AddStoreActivity, under a title built from the chain
 * name. onCreate uses the locations already held by the AddStoreListItem, or else starts a
 * background task. That task looks up each store of the chain near the activity's current
 * coordinates, stores the results on the item, then calls setLocationAdapter. setLocationAdapter
 * builds a new adapter, shows the list container and hides the loading view. Each row is tagged
 * with its StoreLocation and gets the listener from setItemClickListener, which must be set before
 * rows are bound to take effect.
 */
package com.dravoria.android.grocery.widget.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.base.async.BaseAsyncTask;
import com.dravoria.android.grocery.base.robo.RoboDialog;
import com.dravoria.android.grocery.base.util.StringUtil;
import com.dravoria.android.grocery.store.AddStoreListItem;
import com.dravoria.android.grocery.store.Store;
import com.dravoria.android.grocery.store.StoreLocation;
import com.dravoria.android.grocery.store.StoreManager;
import com.dravoria.android.grocery.store.activity.AddStoreActivity;

import java.util.ArrayList;
import java.util.List;

public class StoreLocationDialog extends RoboDialog {
    private AddStoreActivity addStoreActivity;

    private LinearLayout dialogLoading;

    private LinearLayout locationListViewContainer;

    private ListView locationListView;

    private AddStoreListItem mAddStoreListItem;

    @Inject
    private StoreManager mStoreManager;

    private StoreLocationDialogItemClickListener itemClickListener;

    public StoreLocationDialog(final AddStoreActivity activity, final AddStoreListItem addStoreListItem) {
        super(activity, R.style.FullHeightDialog);
        addStoreActivity = activity;
        mAddStoreListItem = addStoreListItem;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        final View view = getLayoutInflater().inflate(R.layout.dialog_store_location, null);

        final TextView title = (TextView) view.findViewById(R.id.store_location_title);
        title.setText(addStoreActivity.getResources()
                                      .getString(R.string.add_store_location_title, mAddStoreListItem.getChainName()));

        final Button cancelButton = (Button) view.findViewById(R.id.store_location_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                StoreLocationDialog.this.dismiss();
            }
        });

        dialogLoading = (LinearLayout) view.findViewById(R.id.dialog_loading);
        locationListViewContainer = (LinearLayout) view.findViewById(R.id.store_location_list_view_container);
        locationListView = (ListView) view.findViewById(R.id.store_location_list_view);

        // Load the locations in the background only if none are cached yet
        if (mAddStoreListItem.getLocations()
                             .isEmpty()) {
            new GetStoreLocationsAsyncTask().executeTask();
        } else {
            // Locations fetched earlier for this item are shown at once, with no new lookup.
            setLocationAdapter();
        }

        setContentView(view);
        super.onCreate(savedInstanceState);
    }

    public void setItemClickListener(final StoreLocationDialogItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Must run after onCreate has found the views; it always builds a fresh adapter over the
     * item's current location list.
     */
    public void setLocationAdapter() {
        final StoreLocationAdapter storeLocationAdapter = new StoreLocationAdapter(mAddStoreListItem.getLocations());
        locationListView.setAdapter(storeLocationAdapter);

        storeLocationAdapter.notifyDataSetChanged();

        locationListViewContainer.setVisibility(View.VISIBLE);
        dialogLoading.setVisibility(View.GONE);
    }

    private class GetStoreLocationsAsyncTask extends BaseAsyncTask {

        /**
         * Filled on the background side and handed to the item only in onPostSuccess, so a failed
         * run leaves the item's locations untouched.
         */
        private final List<StoreLocation> locations = new ArrayList<>();

        @Override
        protected void onPostSuccess() {
            // Cached on the main thread, and only once every lookup has succeeded.
            mAddStoreListItem.addLocations(locations);
            setLocationAdapter();
        }

        @Override
        public void exceptionalLabor() throws Exception {
            // One lookup per store, each appended to the task's list, so the list combines the
            // results of every store in the chain.
            for (final Store store : mAddStoreListItem.getStores()) {
                locations.addAll(mStoreManager.lookupChainLocations(store.getChainRegionId(),
                        addStoreActivity.getCurrentLatitude(), addStoreActivity.getCurrentLongitude(), 0, 20));
            }
        }

        @Override
        protected Activity getActivity() {
            return addStoreActivity;
        }
    }

    private class StoreLocationAdapter extends BaseAdapter {
        private List<StoreLocation> storeLocations = new ArrayList<>();

        private StoreLocationAdapter(final List<StoreLocation> storeLocations) {
            // Keeps the given list itself rather than a copy, replacing the empty list from the
            // field initialiser.
            this.storeLocations = storeLocations;
        }

        @Override
        public int getCount() {
            return storeLocations.size();
        }

        @Override
        public Object getItem(final int position) {
            return storeLocations.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return storeLocations.get(position)
                                 .getStoreLocationId();
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.dialog_store_location_list_item, null);

                final StoreLocationViewHolder storeLocationViewHolder = new StoreLocationViewHolder();
                storeLocationViewHolder.address = (TextView) view.findViewById(R.id.dialog_store_location_list_item_address);
                storeLocationViewHolder.addressTwo = (TextView) view.findViewById(R.id.dialog_store_location_list_item_address_two);
                storeLocationViewHolder.distance = (TextView) view.findViewById(R.id.dialog_store_location_list_item_distance);

                // Keyed tags are used because the same row view also carries its StoreLocation
                // under a second key.
                view.setTag(R.integer.store_location_view_holder, storeLocationViewHolder);
            }

            final StoreLocationViewHolder storeLocationViewHolder = (StoreLocationViewHolder) view.getTag(R.integer.store_location_view_holder);
            final StoreLocation storeLocation = (StoreLocation) getItem(position);

            storeLocationViewHolder.address.setText(storeLocation.getAddress());
            // Formats the second line as "City, ST 12345", with the zip cut by StringUtil.truncate
            // to 5 characters.
            storeLocationViewHolder.addressTwo.setText(String.format("%s, %s %s",
                    StringUtil.caseCityName(storeLocation.getCity()), storeLocation.getState(),
                    StringUtil.truncate(storeLocation.getZip(), 5)));
            // Two decimals in the default locale, so a distance of 1.456 shows as "1.46 mi".
            storeLocationViewHolder.distance.setText(String.format("%.2f mi", storeLocation.getDistance()));

            // The click listener reads the selected location from this tag
            view.setTag(R.integer.store_location_item, storeLocation);
            // A null listener leaves the rows with no click action.
            view.setOnClickListener(itemClickListener);

            return view;
        }

    }

    private class StoreLocationViewHolder {
        TextView address;

        TextView addressTwo;

        TextView distance;

        StoreLocation storeLocation;
    }

    /**
     * Extends OnClickListener so it can be set directly on each row; the clicked view carries the
     * location under the store_location_item tag.
     */
    public interface StoreLocationDialogItemClickListener extends View.OnClickListener {

    }
}
