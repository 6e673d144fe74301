/*
 * Lists the user's stores, taken from UserManager.getMyStores, as rows with a picture and either
 * the name or the address. Each row also has two checkboxes that subscribe or unsubscribe the
 * store's chain region to weekly push and in-store notifications. getView reuses a row's
 * StoreViewHolder through the view tag, rebinds every view, and reads both checkbox states from
 * BaseNotificationManager by chain region id. Each checkbox click asks the manager for the current
 * subscription and flips it, so the manager's state, not the checkbox's, decides the outcome.
 */
package com.dravoria.android.grocery.store.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.base.robo.RoboBaseAdapter;
import com.dravoria.android.grocery.base.util.StringUtil;
import com.dravoria.android.grocery.base.widget.BaseViewHolder;
import com.dravoria.android.grocery.event.EventManager;
import com.dravoria.android.grocery.notification.BaseNotificationManager;
import com.dravoria.android.grocery.store.Store;
import com.dravoria.android.grocery.user.UserManager;
import com.dravoria.android.grocery.widget.CheckboxView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class StoreNotificationsListAdapter extends RoboBaseAdapter
{
    @Inject private BaseNotificationManager baseNotificationManager;
    @Inject private UserManager userManager;
    @Inject private EventManager eventManager;

    private List<Store> stores = new ArrayList<Store>();
    private Boolean isFromNotification = false;

    public StoreNotificationsListAdapter(Activity activity, boolean isFromNotification)
    {
        super(activity);
        this.isFromNotification = isFromNotification;
        // userManager is read here, so it must be injected by the time super(activity) returns;
        // this class has no method that reloads the list afterwards.
        stores = userManager.getMyStores();
    }

    @Override
    public int getCount()
    {
        return stores.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Null for positions at or past the end, e.g. position 2 of a two-store list.
        return stores.size() > position ? stores.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        Store store = (Store)getItem(position);
        return store != null ? store.getId() : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        StoreViewHolder viewHolder = null;
        // An untagged convertView has no holder, so a new notifications row is inflated in its
        // place.
        if(view == null || view.getTag() == null)
        {
            view =  View.inflate(activity, R.layout.my_store_list_item_with_notifications, null);
            viewHolder = new StoreViewHolder(view);
            view.setTag(viewHolder);
        }
        viewHolder = (StoreViewHolder)view.getTag();

        // Not null-checked, so getView relies on position being below getCount.
        final Store store = (Store)getItem(position);

        viewHolder.name.setText(store.getName());

        if(StringUtil.isNotNullOrEmpty(store.getImageUrl()))
        {
            Picasso.with(activity).load(store.getImageUrl()).into(viewHolder.image);
        }
        else
        {
            // A recycled row may still show, or still be loading, the picture of its earlier store.
            Picasso.with(activity).cancelRequest(viewHolder.image);
            viewHolder.image.setImageDrawable(null);
        }

        if(store.getLocation() != null)
        {
            // With a location, the address lines replace the name in the row.
            viewHolder.name.setVisibility(View.GONE);
            viewHolder.addressOne.setText(store.getLocation().getAddress());
            viewHolder.addressOne.setVisibility(View.VISIBLE);
            // Gives city, state and zip, e.g. Akron, OH 44308 when the propercased city is Akron.
            viewHolder.addressTwo.setText(String.format("%s, %s %s", StringUtil.propercase(store.getLocation().getCity()), store.getLocation().getState(), store.getLocation().getZip()));
            viewHolder.addressTwo.setVisibility(View.VISIBLE);
        }
        else
        {
            // No location, so only the name is shown
            viewHolder.name.setVisibility(View.VISIBLE);
            viewHolder.addressOne.setVisibility(View.GONE);
            viewHolder.addressTwo.setVisibility(View.GONE);
        }

        // Set on every bind because a recycled row still shows the subscription of its earlier
        // store.
        viewHolder.weeklyCheckBox.setChecked(baseNotificationManager.isUserSubscribedToPush(store.getChainRegionId()));
        viewHolder.weeklyCheckBox.setOnCheckBoxClicked(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Re-read from the manager at click time, so a click flips this chain region's
                // current subscription whatever the checkbox shows.
                boolean isChecked = baseNotificationManager.isUserSubscribedToPush(store.getChainRegionId());
                if (isChecked)
                {
                    baseNotificationManager.unsubscribeToStorePush(store.getChainRegionId());
                }
                else
                {
                    baseNotificationManager.subscribeToStorePush(store.getChainRegionId());
                }
            }
        });

        // Same pattern as the weekly checkbox, for in-store notifications of the same chain
        // region.
        viewHolder.inStoreCheckBox.setChecked(baseNotificationManager.isUserSubscribedToInStore(store.getChainRegionId()));
        viewHolder.inStoreCheckBox.setOnCheckBoxClicked(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                boolean isChecked = baseNotificationManager.isUserSubscribedToInStore(store.getChainRegionId());
                if (isChecked)
                {
                    baseNotificationManager.unsubscribeToStoreInStore(store.getChainRegionId());
                }
                else
                {
                    baseNotificationManager.subscribeToStoreInStore(store.getChainRegionId());
                }
            }
        });

        return view;
    }

    /**
     * Holds the six row views; StoreNotificationsListAdapter$StoreViewHolder$$ViewInjector assigns
     * and clears them.
     */
    protected class StoreViewHolder extends BaseViewHolder
    {
        public TextView name;
        public ImageView image;
        public TextView addressOne;
        public TextView addressTwo;
        public CheckboxView inStoreCheckBox;
        public CheckboxView weeklyCheckBox;

        public StoreViewHolder(View view)
        {
            super(view);
        }
    }
}
