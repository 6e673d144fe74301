/*
 * A single tile of the store selector: it inflates a logo and a title into itself and shows either
 * a sales list's logo and title or an edit icon. StoreSelector calls updateView for filled slots
 * and updaterForEdit for the first empty one.
 */
package com.dravoria.android.grocery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.base.util.StringUtil;
import com.dravoria.android.grocery.store.SalesListSelectionItem;
import com.squareup.picasso.Picasso;

public class StoreSelectorItemView extends LinearLayout {

    private ImageView logo;
    private TextView dealListTitle;

    public StoreSelectorItemView(Context context) {
        super(context);
        initView(context);
    }

    public StoreSelectorItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.store_selector_item, this);
        logo = ButterKnife.findById(v, R.id.deal_list_selector_item_logo);
        dealListTitle = ButterKnife.findById(v, R.id.deal_list_selector_item_text);
    }

    public void updateView(SalesListSelectionItem dealListItem, boolean showAllDealLists) {
        
        // Without a logo URL the app icon is loaded instead, and the title is then always shown so
        // the tile can still be told apart.
        if (StringUtil.isNotNullOrEmpty(dealListItem.getLogoUrl())) {
            Picasso.with(getContext()).load(dealListItem.getLogoUrl()).into(logo);
        } else {
            Picasso.with(getContext()).load(R.drawable.icon_main).into(logo);
        }
        
        // Resets the scale type that updaterForEdit changes to CENTER_CROP, so a tile reused after
        // being the edit tile fits logos again.
        logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        
        if (showAllDealLists || StringUtil.isNullOrEmpty(dealListItem.getLogoUrl())) {
            dealListTitle.setText(dealListItem.getItemTitle());
            dealListTitle.setVisibility(View.VISIBLE);
        } else {
            dealListTitle.setVisibility(View.GONE);
        }

    }

    /**
     * Shows only the edit icon, cropped to fill the tile, with the title hidden.
     */
    public void updaterForEdit() {
        logo.setImageResource(R.drawable.ic_store_selector_edit);
        logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        dealListTitle.setVisibility(View.GONE);
    }
}
