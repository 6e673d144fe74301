/*
 * Supplies the rows of the navigation drawer list from an ordered list of MenuListItem entries,
 * which the add methods fill and getCount, getItem and getView read. getView inflates a row only
 * when no recycled view is passed in, and keeps that row's views in an ItemViewHolder stored as
 * the view's tag. It then fills the icon, title and count from the item at that position. A click
 * on a row runs the item's own listener and then closes the drawer of the activity given to the
 * constructor.
 */
package com.dravoria.android.grocery.widget.menuList;

import android.app.Activity;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;

import com.google.inject.Inject;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.activity.GroceryNavigationDrawerActivity;
import com.dravoria.android.grocery.base.robo.RoboBaseAdapter;
import com.dravoria.android.grocery.base.widget.BaseViewHolder;
import com.dravoria.android.grocery.event.EventManager;

import java.util.ArrayList;
import java.util.List;

public class MenuListAdapter extends RoboBaseAdapter {
    /**
     * Insertion order is display order, so position i in getView is index i here.
     */
    private final List<MenuListItem> menuListItemList = new ArrayList<MenuListItem>();
    @Inject
    private EventManager eventManager;
    private GroceryNavigationDrawerActivity groceryNavigationDrawerActivity;
    /**
     * This is the layout inflated for every new row, and the constructor always overwrites this
     * default.
     */
    private int listItemLayoutId = R.layout.navigation_drawer_item;

    public MenuListAdapter(GroceryNavigationDrawerActivity activity, int itemLayoutResId) {
        super(activity);
        groceryNavigationDrawerActivity = activity;
        listItemLayoutId = itemLayoutResId;
    }

    public void addMenuItem(MenuListItem item) {
        menuListItemList.add(item);
    }

    /**
     * Works like addMenuItem but flags the item, so getView tints its resource icon dark gray.
     */
    public void addRecoloredItem(MenuListItem item) {
        item.setRecolorItem(true);
        menuListItemList.add(item);
    }

    /**
     * Add Menu Item
     */
    public void addMenuItem(int titleId, int iconId, final Class intentClass) {
        final MenuListItem item = new MenuListItem(titleId, iconId, intentClass, getActivity());
        menuListItemList.add(item);
    }

    public void addRecoloredMenuItem(int titleId, int iconId, final Class intentClass) {
        final MenuListItem item = new MenuListItem(titleId, iconId, intentClass, getActivity());
        item.setRecolorItem(true);
        menuListItemList.add(item);
    }

    private Activity getActivity() {
        return activity;
    }

    @Override
    public int getCount() {
        return menuListItemList.size();
    }

    @Override
    public Object getItem(int i) {
        return menuListItemList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position itself serves as the row id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // Only a fresh row is inflated and given a holder; a recycled view already carries its
        // holder as its tag, which is read back just below.
        if (view == null) {
            view = LayoutInflater.from(getActivity()).inflate(listItemLayoutId, null);
            ItemViewHolder itemViewHolder = new ItemViewHolder(view);
            view.setTag(itemViewHolder);
        }
        ItemViewHolder itemViewHolder = (ItemViewHolder) view.getTag();

        final MenuListItem item = (MenuListItem) getItem(i);

        // Visibility is reset on every call because a recycled row may have been hidden by the
        // no-icon branch for an earlier item.
        itemViewHolder.imageView.setVisibility(View.VISIBLE);
        // The icon source is chosen in order: a resource id other than 0, then a bitmap; with
        // neither, the icon is hidden but keeps its space (INVISIBLE).
        if (item.getIconId() != 0) {
			Drawable icon = activity.getResources().getDrawable(item.getIconId());
			if (item.isRecolorItem()) {
				int gray = activity.getResources().getColor(R.color.favado_dark_gray);
				// Masks pull the red, green and blue bytes out of the packed gray color so they
				// can sit in the matrix below.
				int red = (gray & 0xFF0000) / 65535;
				int green = (gray & 0xFF00) / 255;
				int blue = gray & 0xFF;

				// In this 4x5 color matrix every input weight is 0 except alpha's, so each pixel
				// takes the values at offsets 4, 9 and 14 and keeps its own alpha, which turns the
				// icon into a gray silhouette.
				float[] matrix = { 0, 0, 0, 0, red, 0, 0, 0, 0, green, 0, 0, 0,
						0, blue, 0, 0, 0, 1, 0 };

				ColorFilter colorFilter = new android.graphics.ColorMatrixColorFilter(matrix);
				// mutate keeps the filter off the icon's shared state, which its other uses read.
				icon.mutate().setColorFilter(colorFilter);
			}
			itemViewHolder.imageView.setImageDrawable(icon);
		} else if (item.getIconImage() != null) {
            itemViewHolder.imageView.setImageDrawable(new android.graphics.drawable.BitmapDrawable(item.iconImage));
        } else {
            itemViewHolder.imageView.setVisibility(View.INVISIBLE);
        }
        // A title id of 0 means the item was built from text, so titleText is shown instead.
        if (item.getTitleId() != 0) {
            itemViewHolder.title.setText(item.getTitleId());
        } else {
            itemViewHolder.title.setText(item.getTitleText());
        }
        // The count shows whenever it is 0 or above, so an empty shopping list still shows "0".
        // The -1 default from MenuListItem hides it, and GONE frees its space.
        if (item.getCount() > -1 || (item.getTitleId() == R.string.help_feedback && item.getCount() > 0)) {
            itemViewHolder.count.setText("" + item.getCount());
            itemViewHolder.count.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.count.setVisibility(View.GONE);
        }

        // add the listener
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getListener is asked at click time, so subclasses that build a new listener per
                // call, or the default that opens intentClass, act on the item's current state.
                if (item.getListener() != null) {
                    item.getListener().onClick(view);
                }
                // The drawer closes after every row click, whether or not the item had a listener.
                groceryNavigationDrawerActivity.closeNavigationDrawer();
            }
        });

        return view;
    }

    /**
     * Holds one row's views so recycled rows skip the id lookups;
     * MenuListAdapter$ItemViewHolder$$ViewInjector.inject assigns these three fields.
     */
    protected class ItemViewHolder extends BaseViewHolder {

        @InjectView(R.id.menu_row_icon)
        ImageView imageView;
        @InjectView(R.id.menu_row_title)
        TextView title;
        @InjectView(R.id.menu_row_count)
        TextView count;

        public ItemViewHolder(View rowView) {
            super(rowView);
        }
    }

}
