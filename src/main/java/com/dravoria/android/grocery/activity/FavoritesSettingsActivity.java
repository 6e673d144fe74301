/*
 * Shows the user's favorites as a list with two tabs, one for item favorites and one for brand
 * favorites. A background task loads every favorite, sorts it into the two lists, then shows the
 * item tab and hides the spinner. A launch extra can then switch tabs. Tapping a tab header swaps
 * the adapter between the two lists, and tapping a row toggles that favorite through the user
 * manager, updating the row's colour and heart icon.
 */
package com.dravoria.android.grocery.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.InjectView;

import com.google.inject.Inject;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.base.robo.RoboBaseAdapter;
import com.dravoria.android.grocery.base.widget.BaseViewHolder;
import com.dravoria.android.grocery.preferences.favorites.Favorite;
import com.dravoria.android.grocery.preferences.favorites.FavoriteManager;
import com.dravoria.android.grocery.user.UserManager;

import java.util.ArrayList;
import java.util.List;

public class FavoritesSettingsActivity extends GroceryActivity {

	@InjectView(R.id.settings_fav_list)
	protected ListView favoritesList;

    @Inject
    private FavoriteManager favoriteManager;

    @InjectView(R.id.settings_fav_items)
    protected RelativeLayout itemsFilter;

    @InjectView(R.id.settings_fav_items_bar)
    protected View itemsBar;

    @InjectView(R.id.settings_fav_brands)
    protected RelativeLayout brandsFilter;

    @InjectView(R.id.settings_fav_brands_bar)
    protected View brandsBar;

	@InjectView(R.id.settings_fav_loading)
	protected LinearLayout loadingSpinner;

    /**
     * Filled on the background thread in exceptionalLabor and only read on the UI thread after
     * loading finishes; adapters hold this same list rather than a copy.
     */
    final List<Favorite> itemFavorites = new ArrayList<Favorite>();

    final List<Favorite> brandFavorites = new ArrayList<Favorite>();

    /**
     * Tracks which tab is showing so that a tap on the tab that is already active does not rebuild
     * the adapter.
     */
    private boolean isOnItemTab = true;

    @Inject
    private UserManager userManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The @InjectView fields are bound inside setContentView, so no view field may be used
		// before this call.
		setContentView(R.layout.settings_favorites);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The spinner stays visible until onPostSuccess hides it.
		loadingSpinner.setVisibility(View.VISIBLE);

        new GetFavoritesAysncTask().executeTask();

        itemsFilter.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                if(!isOnItemTab) {
                    itemsBar.setVisibility(View.VISIBLE);
                    brandsBar.setVisibility(View.GONE);
                    isOnItemTab = true;
                    FavoritesAdapter adapter = new FavoritesAdapter(FavoritesSettingsActivity.this, itemFavorites);
                    favoritesList.setAdapter(adapter);
                }
            }
        });

        brandsFilter.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                if(isOnItemTab) {
                    itemsBar.setVisibility(View.GONE);
                    brandsBar.setVisibility(View.VISIBLE);
                    isOnItemTab = false;
                    FavoritesAdapter adapter = new FavoritesAdapter(FavoritesSettingsActivity.this, brandFavorites);
                    favoritesList.setAdapter(adapter);
                }
            }
        });
	}

    @Override
    public String getActionBarTitle(){
        return getResources().getString(R.string.settings_fav_title);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads and splits the favorites off the UI thread, then sets up the default tab when it
     * finishes.
     */
    private class GetFavoritesAysncTask extends SimpleAsyncTask {

        @Override
        protected void onPostSuccess() {
            itemsBar.setVisibility(View.VISIBLE);
            brandsBar.setVisibility(View.GONE);
            FavoritesAdapter adapter = new FavoritesAdapter(FavoritesSettingsActivity.this, itemFavorites);
            favoritesList.setAdapter(adapter);
            isOnItemTab = true;
            loadingSpinner.setVisibility(View.GONE);

            // The tab is forced to items just before this, so isItems=true hits the click guard
            // and changes nothing, while isItems=false switches to brands. With no extras the item
            // tab stays.
            if(getIntent().getExtras()!= null && getIntent().getExtras().containsKey("isItems")){
                if(getIntent().getExtras().getBoolean("isItems")){
                    itemsFilter.performClick();
                } else {
                    brandsFilter.performClick();
                }
            }
        }

        @Override
        public void exceptionalLabor() throws Exception {
            final List<Favorite> favorites =  favoriteManager.getAllFavorites();
            // A favorite whose type is neither Brand nor Item is left out of both lists.
            for (Favorite favorite : favorites) {
                if (Favorite.FavoriteType.Brand.equals(favorite.getType())) {
                    brandFavorites.add(favorite);
                } else if (Favorite.FavoriteType.Item.equals(favorite.getType())) {
                    itemFavorites.add(favorite);
                }
            }
        }
    }

    /**
     * Adapts one of the two favorite lists to rows; the checked state of each row comes from the
     * user manager, not from the Favorite itself.
     */
    private class FavoritesAdapter extends RoboBaseAdapter {

		private List<Favorite> favorites;

		protected FavoritesAdapter(Activity activity, List<Favorite> favorites) {
			super(activity);
            this.favorites = favorites;
		}

		public int getCount() {
			return favorites.size();
		}

		public Object getItem(int position) {
			return favorites.get(position);
		}

		public long getItemId(int position) {
			// The favorite's own id serves as the row id.
			return favorites.get(position).getId();
		}

		public View getView(int position, View convertView, ViewGroup parent) {

            FavoriteListItemViewHolder holder;

			// A recycled view is reused only if it already carries a holder in its tag; otherwise
			// a new row is inflated and its holder stored in the tag.
			if (convertView == null || convertView.getTag() == null) {
				convertView = View.inflate(activity, R.layout.settings_favorites_list_item, null);
				final FavoriteListItemViewHolder newHolder = new FavoriteListItemViewHolder(convertView);
				convertView.setTag(newHolder);
			}

            holder = (FavoriteListItemViewHolder) convertView.getTag();

            final Favorite favorite = (Favorite) getItem(position);

            holder.name.setText(favorite.getTitle());

            // Checked rows get a pink background and a filled heart, unchecked rows a white
            // background and an outline heart.
            final boolean isChecked = userManager.isFavoriteItem(favorite.getId());
            if (isChecked) {
                convertView.setBackgroundResource(R.color.favado_light_pink);
                holder.heart.setImageResource(R.drawable.ic_icon_heart);
            } else {
                convertView.setBackgroundResource(R.color.favado_white);
                holder.heart.setImageResource(R.drawable.ic_icon_heart_outline);
            }
            final View rowView = convertView;
            final FavoriteListItemViewHolder theHolder = holder;
            // The listener asks for the current state again at click time, so repeated taps keep
            // alternating between add and remove. It updates the captured row and holder directly
            // without rebuilding the list.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final boolean isChecked = userManager.isFavoriteItem(favorite.getId());
                    if (isChecked) {
                        userManager.removeFavorite(favorite.getId());
                        rowView.setBackgroundResource(R.color.favado_white);
                        theHolder.heart.setImageResource(R.drawable.ic_icon_heart_outline);
                    } else {
                        userManager.addFavorite(favorite.getId());
                        rowView.setBackgroundResource(R.color.favado_light_pink);
                        theHolder.heart.setImageResource(R.drawable.ic_icon_heart);
                    }
                }
            });

			return convertView;
		}
	}

    /**
     * Holds the name and heart views of one row, bound from the row view when it is constructed.
     */
    protected class FavoriteListItemViewHolder extends BaseViewHolder {

        @InjectView(R.id.favorite_item_name)
        public TextView name;

        @InjectView(R.id.favorite_item_heart)
        public ImageView heart;

        public FavoriteListItemViewHolder(View view) {
            super(view);
        }
    }
}
