/*
 * Shows store chains on the add store screen, one row per chain, and lets a tap add that chain's
 * store to the user's saved stores or remove it. add merges incoming stores into a map keyed by
 * store name, then rebuilds the sorted row list from that map. Selection is tracked as chain
 * region ids in myStoreIds, which starts as the activity's list and is fetched again on each tap;
 * adding and removing update that list, UserManager and the activity's selected count together. A
 * chain with several regions picks a location through StoreLocationDialog, and that address then
 * replaces the chain name on the row.
 */
package com.dravoria.android.grocery.store.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import butterknife.InjectView;

import com.google.inject.Inject;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.base.robo.RoboBaseAdapter;
import com.dravoria.android.grocery.base.util.StringUtil;
import com.dravoria.android.grocery.base.widget.BaseViewHolder;
import com.dravoria.android.grocery.store.AddStoreListItem;
import com.dravoria.android.grocery.store.Store;
import com.dravoria.android.grocery.store.StoreLocation;
import com.dravoria.android.grocery.store.StoreManager;
import com.dravoria.android.grocery.store.activity.AddStoreActivity;
import com.dravoria.android.grocery.user.UserManager;
import com.dravoria.android.grocery.widget.dialog.StoreLocationDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Displays the list of store chains on the add stores screen and lets the user
 * add them to or remove them from the my store list.
 * 
 */
public class AddStoreListAdapter extends RoboBaseAdapter implements ListAdapter {
    @Inject
    private StoreManager storeManager;
    
    @Inject
    private UserManager userManager;
    
    private AddStoreActivity addStoreActivity;

    // List of unique store chains, each holding its stores
    private List<AddStoreListItem> mAddStoreListItems = new ArrayList<AddStoreListItem>();
    /**
     * Keyed by store name, so stores of the same chain share one row across calls to add; the list
     * above is rebuilt from its values.
     */
    private Map<String, AddStoreListItem> mAddStoreListItemMap = new HashMap<String, AddStoreListItem>();
    /**
     * Chain region ids of the saved stores; a row counts as selected when the id of any of its
     * stores is here.
     */
    private List<Long> myStoreIds;
    private static double metersToMiles = 0.000621371;
    
    public AddStoreListAdapter(final Activity activity) {
        super(activity);
        addStoreActivity = (AddStoreActivity) activity;
        // Taken from the activity here and again on each row tap, so additions made elsewhere are
        // seen before the tap decides to add or remove.
        myStoreIds = addStoreActivity.getMyStoreIds();
    }
    
    @Override
    public int getCount() {
        return mAddStoreListItems.size();
    }
    
    @Override
    public Object getItem(final int position) {
        // Returns null for a position past the end instead of throwing.
        return (mAddStoreListItems.size() > position) ? mAddStoreListItems.get(position) : null;
        
    }
    
    @Override
    public long getItemId(final int position) {
        // Rows have no stable ids; every position reports -1.
        return -1;
    }
    
    /**
     * Adds new stores to the list, grouped by chain name and sorted
     * 
     * @param stores
     */
    public void add(final List<Store> stores) {
        // Counts the incoming stores whose chain region id is already saved, so the selected count
        // can catch up after a reload.
        int numberContained = 0;
        // Group stores that have an image by chain name
        for (Store store : stores) {
            // Stores without an image URL are skipped entirely, so they get no row and do not
            // count toward numberContained.
            if (!StringUtil.isNullOrEmpty(store.getImageUrl())) {
                // The first store with a given name creates its row item; later stores with that
                // name join the same item instead of adding a row.
                if (!mAddStoreListItemMap.containsKey(store.getName())) {
                    mAddStoreListItemMap.put(store.getName(), new AddStoreListItem());
                }
                
                // add Store reference to the unique store in UI list
                AddStoreListItem item = mAddStoreListItemMap.get(store.getName());
                item.addStore(store);
                
                // Checked per store, so two stores of one chain that are both saved add 2.
                if (myStoreIds.contains(store.getChainRegionId())) {
                    numberContained++;
                }
            }
        }
        
        // Ensure selected count is updated if a previously saved store address is required to be found again for a certain zip
        if (numberContained > addStoreActivity.getNumberSelected()) {
            // The count is only raised here, never lowered: with 2 selected and 3 matching stores
            // it becomes 3, and with 4 selected it stays 4.
            addStoreActivity.setNumberSelected(numberContained);
        }
        
        // Clear list
        mAddStoreListItems.clear();
        // Set it again - the map's order is not guaranteed, so it gets sorted below
        mAddStoreListItems.addAll(mAddStoreListItemMap.values());
                
        // Sort by chain name
        Collections.sort(mAddStoreListItems, new Comparator<AddStoreListItem>() {
            
            @Override
            public int compare(final AddStoreListItem lhs, final AddStoreListItem rhs) {
                // Rows are ordered by chain name, ignoring case, so "b" sorts before "C".
                return lhs.getChainName().compareToIgnoreCase(rhs.getChainName());
            }
        });
                
        // Called once after the rebuild so the activity reflects the new rows and any raised
        // count.
        addStoreActivity.updateSelectedCount();
    }
    
    @Override
    public View getView(final int position, final View convertView,
            final ViewGroup parent) {
        View storeView = convertView;
        StoreViewHolder storeViewHolder;
        // A recycled view without a tag is inflated again, because the holder is read from the
        // tag.
        if ((storeView == null) || (storeView.getTag() == null)) {
            storeView = View.inflate(activity, R.layout.store_list_item, null);
            storeViewHolder = new StoreViewHolder(storeView);
            storeView.setTag(storeViewHolder);
        } else {
            storeViewHolder = (StoreViewHolder) storeView.getTag();
        }
        
        // The click handler below captures this item, along with the view and its holder, for this
        // binding.
        final AddStoreListItem item = (AddStoreListItem) getItem(position);
        
        // Set base information
        storeViewHolder.name.setText(item.getChainName());
        // Falls back to the app icon when the chain has no image URL; when there is a URL, the
        // icon is only a placeholder while the image loads.
        if (StringUtil.isNotNullOrEmpty(item.getImageUrl())) {
            Picasso.with(activity).load(item.getImageUrl()).placeholder(R.drawable.ic_icon_ab)
            .into(storeViewHolder.logo);
        } else {
            Picasso.with(activity).load(R.drawable.ic_icon_ab).into(storeViewHolder.logo);
        }
        storeViewHolder.check.setVisibility(View.VISIBLE);
        
        // Set check if in list
        final boolean isAdded = isInMyList(item);
        // Background and check mark are set on every bind because a recycled row may still carry
        // the previous row's state.
        if (isAdded) {
            storeView.setBackgroundColor(activity.getResources().getColor(R.color.favado_light_pink));
            storeViewHolder.check.setImageResource(R.drawable.btn_check_on);
        } else {
            storeView.setBackgroundColor(activity.getResources().getColor(R.color.favado_white));
            storeViewHolder.check.setImageResource(R.drawable.btn_check_off);
        }
        
        final View theStoreView = storeView;
        final StoreViewHolder theStoreViewHolder = storeViewHolder;
        storeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Refresh my store ids before checking whether the chain is already selected
                List<Store> stores = new ArrayList<Store>(item.getStores());
                myStoreIds = addStoreActivity.getMyStoreIds();
                // Recomputed from the refreshed ids instead of using the value from bind time,
                // since the selection may have changed after the row was drawn.
                boolean isAdded = isInMyList(item);
                if (!isAdded) {
                    onItemClickAdd(v, stores, item, theStoreView);
                } else {
                    removeItem(stores, theStoreView, theStoreViewHolder);
                    // The chosen location is let go, so a rebound row shows the chain name again.
                    item.setAddressLineOne(null);
                }
                // Runs after either branch; for a multi-region chain it runs before a location is
                // picked, and the dialog's handler updates the count again.
                addStoreActivity.updateSelectedCount();
            }            
        });
        
        // A location chosen earlier for this chain replaces the name with its two address lines;
        // otherwise only the name shows.
        if (StringUtil.isNotNullOrEmpty(item.getAddressLineOne())) {
            storeViewHolder.name.setVisibility(View.GONE);
            storeViewHolder.addressOne.setText(item.getAddressLineOne());
            storeViewHolder.addressOne.setVisibility(View.VISIBLE);
            storeViewHolder.addressTwo.setText(item.getAddressLoineTwo());
            storeViewHolder.addressTwo.setVisibility(View.VISIBLE);
        } else {
            storeViewHolder.name.setVisibility(View.VISIBLE);
            storeViewHolder.addressOne.setVisibility(View.GONE);
            storeViewHolder.addressTwo.setVisibility(View.GONE);
        }
        
        return storeView;
    }
    
    /**
     * Resets the row's look, then removes each store of the chain whose region id is saved, so a
     * chain with 2 saved regions lowers the count by 2.
     */
    private void removeItem(final List<Store> stores, final View theStoreView, final StoreViewHolder theStoreViewHolder) {
        theStoreView.setBackgroundColor(activity.getResources().getColor(R.color.favado_white));
        theStoreViewHolder.check.setImageResource(R.drawable.btn_check_off);
        theStoreViewHolder.name.setVisibility(View.VISIBLE);
        theStoreViewHolder.addressOne.setVisibility(View.GONE);
        theStoreViewHolder.addressTwo.setVisibility(View.GONE);
        
        for (Store store : stores) {
            if (myStoreIds.contains(store.getChainRegionId())) {
                // Boxing to Long makes the id be removed by value rather than treated as a list
                // index.
                myStoreIds.remove(Long.valueOf(store.getChainRegionId()));
                userManager.removeMyStore(store);
                // The id is set back to 0, as addStore also does before saving.
                store.setId(0);
                addStoreActivity.decrementNumberSelected();
            }
            
        }
    }
    
    private void onItemClickAdd(final View v, final List<Store> stores, final AddStoreListItem item, final View theStoreView) {
        // If the chain has more than one store then show the store location dialog
        if (item.hasMultipleRegions()) {
            final StoreLocationDialog dialog = new StoreLocationDialog(addStoreActivity, item);
            dialog.setItemClickListener(new StoreLocationDialog.StoreLocationDialogItemClickListener() {
                @Override
                public void onClick(final View v) {
                    // Each dialog row carries its StoreLocation as a tag under the
                    // store_location_item key.
                    StoreLocation storeLocation = (StoreLocation) v.getTag(R.integer.store_location_item);
                    Store store = storeLocation.getStore();
                    // The location is attached before addStore, which shows its address when one
                    // is set.
                    store.setLocation(storeLocation);

                    addStore(theStoreView, store);                    

                    dialog.dismiss();
                    // Action mode is set up only after a store has actually been added, here or in
                    // the single-region branch.
                    addStoreActivity.setUpActionMode();
                    addStoreActivity.updateSelectedCount();
                    
                    // update the address on the user selected item in the store list
                    item.setAddressLineOne(store.getLocation().getAddress());
                    item.setAddressLoineTwo(String.format("%s, %s %s",
                            StringUtil.propercase(store.getLocation().getCity()),
                            store.getLocation().getState(), store.getLocation().getZip()));
                    
                }
            });
            
            // The dialog is not shown while the activity is finishing, and then no store is added.
            if (!activity.isFinishing()) {
                dialog.show();
            }
        } else {
            // A single-region chain uses its first store; stores is a copy of the item's stores
            // taken at tap time.
            Store store = stores.get(0);
            // Here v is the tapped row itself, which carries the holder tag that addStore reads.
            addStore(v, store);

            addStoreActivity.setUpActionMode();
            addStoreActivity.updateSelectedCount();
        }
    }
    
    /**
     * Adds store to my store list
     * 
     * @param storeView
     * @param store
     */
    private void addStore(final View storeView, final Store store) {
        // Mark the specific item with the selected color
        storeView.setBackgroundColor(activity.getResources().getColor(R.color.favado_light_pink));
        
        // The view must be a bound row that has its holder set as its tag.
        StoreViewHolder storeViewHolder = (StoreViewHolder) storeView.getTag();
        storeViewHolder.check.setImageResource(R.drawable.btn_check_on);
        
        // Add to lists
        myStoreIds.add(store.getChainRegionId());
        // The id is set to 0 before the store is handed to UserManager.
        store.setId(0);
        userManager.addMyStore(store);
        
        // Update UI
        addStoreActivity.incrementNumberSelected();
        // A store with a location shows its address in place of the chain name; without one the
        // row shows the name.
        if (store.getLocation() != null) {
            // Update UI address information if needed
            storeViewHolder.name.setVisibility(View.GONE);
            storeViewHolder.addressOne.setText(store.getLocation().getAddress());
            storeViewHolder.addressOne.setVisibility(View.VISIBLE);
            storeViewHolder.addressTwo.setText(String.format("%s, %s %s",
                    StringUtil.propercase(store.getLocation().getCity()),
                    store.getLocation().getState(), store.getLocation().getZip()));
            storeViewHolder.addressTwo.setVisibility(View.VISIBLE);
        } else {
            storeViewHolder.name.setVisibility(View.VISIBLE);
            storeViewHolder.addressOne.setVisibility(View.GONE);
            storeViewHolder.addressTwo.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true if any store of the item is in the my store list, false otherwise
     * 
     * @return
     */
    private boolean isInMyList(final AddStoreListItem item) {
        
        // True as soon as any one store of the chain is saved, so a chain with 5 stores and 1 of
        // them saved counts as selected.
        boolean isInList = false;
        for (Store store : item.getStores()) {
            if (myStoreIds.contains(store.getChainRegionId())) {
                isInList = true;
                break;
            }
        }
        
        return isInList;
    }
    
    /**
     * Holds the row's five views, filled from the ids on each annotation by the view injector;
     * addStore and removeItem read it back from the row's tag.
     */
    protected class StoreViewHolder extends BaseViewHolder {
        
        @InjectView(R.id.my_store_list_item_name)
        public TextView name;
        
        @InjectView(R.id.my_store_list_item_image)
        public ImageView logo;
        
        @InjectView(R.id.my_store_list_item_address_one)
        public TextView addressOne;
        
        @InjectView(R.id.my_store_list_item_address_two)
        public TextView addressTwo;
        
        @InjectView(R.id.my_store_item_check)
        public ImageView check;
        
        public StoreViewHolder(final View view) {
            super(view);
        }
    }
}
