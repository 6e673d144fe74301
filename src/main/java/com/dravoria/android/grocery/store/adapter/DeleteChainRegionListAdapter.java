/*
 * Lists the user's stores, taken from UserManager.getMyStores, as rows showing a picture and
 * either the name or the address. Rows the listener marks for deletion are tinted, and row clicks
 * are passed to the listener. getView reuses a row's StoreViewHolder through the view tag and
 * rebinds every view for the current store. updateData reloads the list and redraws. The
 * listener's isToBeDeleted is asked on each bind, so a change to its marks shows only once the
 * list is redrawn.
 */
package com.dravoria.android.grocery.store.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.base.robo.RoboBaseAdapter;
import com.dravoria.android.grocery.base.util.StringUtil;
import com.dravoria.android.grocery.base.widget.BaseViewHolder;
import com.dravoria.android.grocery.event.EventManager;
import com.dravoria.android.grocery.notification.BaseNotificationManager;
import com.dravoria.android.grocery.store.Store;
import com.dravoria.android.grocery.user.UserManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class DeleteChainRegionListAdapter extends RoboBaseAdapter
{
    @Inject private UserManager userManager;
    @Inject private BaseNotificationManager baseNotificationManager;
    @Inject private EventManager eventManager;

    /**
     * Replaced by the user's stores in the constructor and in updateData; getCount, getItem and
     * getView all read this list.
     */
    private List<Store> stores = new ArrayList<Store>();
    private DeleteChainRegionListAdapterListener listener;

    private Toast onCLickToast;

    public DeleteChainRegionListAdapter(Activity activity, DeleteChainRegionListAdapterListener listener)
    {
        super(activity);
        this.listener = listener;
        // userManager is read here, so it must already be injected by the time super(activity)
        // returns.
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
        // Positions at or past the end give null instead of throwing; with 3 stores, position 3
        // yields null.
        return stores.size() > position ? stores.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        Store store = (Store)getItem(position);
        // Returns -1 when getItem found no store at this position.
        return store != null ? store.getId() : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        StoreViewHolder viewHolder = null;
        // A convertView without a tag holds no StoreViewHolder, so it is treated like no view and
        // a new row is inflated.
        if(view == null || view.getTag() == null)
        {
            view =  View.inflate(activity, R.layout.my_store_list_item, null);
            viewHolder = new StoreViewHolder(view);
            view.setTag(viewHolder);
        }
        viewHolder = (StoreViewHolder)view.getTag();

        // store is used without a null check, so position must be below getCount.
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
            // With a location, the two address lines take the name's place in the row.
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

        // Both branches set the colour because a recycled row keeps the background of the store it
        // showed before.
        if(listener.isToBeDeleted(store))
        {
            view.setBackgroundColor(activity.getResources().getColor(R.color.favado_light_pink));
        }
        else
        {
            view.setBackgroundColor(activity.getResources().getColor(R.color.favado_white));
        }

        // A new listener on each bind captures this position's store, so a recycled row never
        // reports its earlier store.
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onStoreClicked(store, v);
            }
        });

        return view;
    }

    /**
     * Re-reads the user's stores and redraws every visible row; call it after those stores change.
     */
    public void updateData()
    {
        stores = userManager.getMyStores();
        notifyDataSetChanged();
    }

    /**
     * Supplied by the owning screen: it handles row clicks and decides which stores are tinted for
     * deletion.
     */
    public interface DeleteChainRegionListAdapterListener
    {
        public void onStoreClicked(Store store, View viewClicked);
        public boolean isToBeDeleted(Store store);

    }

    protected class StoreViewHolder extends BaseViewHolder
    {
        public TextView name;
        public ImageView image;
        public TextView addressOne;
        public TextView addressTwo;

        public StoreViewHolder(View view)
        {
            super(view);
        }
    }
}
