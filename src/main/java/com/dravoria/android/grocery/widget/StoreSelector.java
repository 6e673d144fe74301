/*
 * Shows up to five tiles for the sales lists returned by StoreManager, and opens a
 * SalesListSelectionDialog when the row is tapped. setUpView must run first: it inflates the
 * layout, binds the tiles, stores the activity and callback, and fills the tiles through
 * updateSelections. After the dialog is dismissed the callback fires and the row can be opened
 * again. updateSelections can be called again to refresh the tiles.
 */
package com.dravoria.android.grocery.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.inject.Inject;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.base.persistence.preferences.DataStore;
import com.dravoria.android.grocery.base.robo.RoboLinearLayout;
import com.dravoria.android.grocery.event.EventManager;
import com.dravoria.android.grocery.event.EventName;
import com.dravoria.android.grocery.store.SalesListSelectionItem;
import com.dravoria.android.grocery.store.StoreManager;
import com.dravoria.android.grocery.user.UserManager;
import com.dravoria.android.grocery.widget.dialog.SalesListSelectionDialog;

import java.util.ArrayList;
import java.util.List;

public class StoreSelector extends RoboLinearLayout {
    public static final int UPDATE_DEAL_LIST_SELECTION = 5616515;

    protected @InjectView(R.id.deal_list_selector) LinearLayout mDealListSelector;
    protected @InjectView(R.id.deal_list_selector_item_1) StoreSelectorItemView mDealListSelectorItem1;
    protected @InjectView(R.id.deal_list_selector_item_2) StoreSelectorItemView mDealListSelectorItem2;
    protected @InjectView(R.id.deal_list_selector_item_3) StoreSelectorItemView mDealListSelectorItem3;
    protected @InjectView(R.id.deal_list_selector_item_4) StoreSelectorItemView mDealListSelectorItem4;
    protected @InjectView(R.id.deal_list_selector_item_5) StoreSelectorItemView mDealListSelectorItem5;

    @Inject private UserManager userManager;
    @Inject private DataStore dataStore;
    @Inject private StoreManager storeManager; 
    @Inject private EventManager eventManager;
    
    private List<StoreSelectorItemView> mDealListSelectorItems = new ArrayList<StoreSelectorItemView>();
    private Activity activity;
    /**
     * Prevents stacked dialogs on repeated taps; it is set on the first tap and reset only in the
     * dialog's dismiss listener.
     */
    private boolean open = false;
    private StoreSelectorCallback callback;

    public interface StoreSelectorCallback {
        void onSelectionComplete();
    }

    public StoreSelector(Context context) {
        super(context);
    }

    public StoreSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUpView(Activity activity, StoreSelectorCallback callback) {

        this.activity = activity;
        this.callback = callback;
        
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dealListSelectorView = null;
        
        if (inflater != null) {
           // With a root given, inflate attaches the layout to this view and returns this view, so
           // the binding below fills this class's @InjectView fields.
           dealListSelectorView = inflater.inflate(R.layout.store_selector, this);
        }

        if (dealListSelectorView != null) {
            ButterKnife.inject(dealListSelectorView);
        }

        if (dealListSelectorView != null) {
            ButterKnife.inject(dealListSelectorView);
        }
        
        mDealListSelector.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!open) {
                    open = true;
                    openStoreSelection();
                    // Counts each opening in the data store and logs a screen view; taps while a
                    // dialog is open skip all of this.
                    dataStore.incrementOpenDealList();
                    eventManager.logScreenView(EventName.DEAL_LIST_SELECTOR);
                }
            }
        });

        // List order is display order: tile n shows the n-th item in updateSelections.
        mDealListSelectorItems.add(mDealListSelectorItem1);
        mDealListSelectorItems.add(mDealListSelectorItem2);
        mDealListSelectorItems.add(mDealListSelectorItem3);
        mDealListSelectorItems.add(mDealListSelectorItem4);
        mDealListSelectorItems.add(mDealListSelectorItem5);   
        
        updateSelections();
    }

    public void openStoreSelection() {
        final SalesListSelectionDialog dialog = new SalesListSelectionDialog(activity);
        // A finishing activity cannot host a dialog, so nothing is shown in that case.
        if (!activity.isFinishing()) {
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Lets the host refresh after the user's choices, then allows the row to be
                    // opened again.
                    callback.onSelectionComplete();
                    open = false;
                }
            });
        }
    }

    public void updateSelections() {
        boolean showAllLists = userManager.showAllDealLists();
        // The first argument follows the user's setting, which updateView also uses to decide
        // whether titles show.
        List<SalesListSelectionItem> items = storeManager.getItemsForSalesListSelector(showAllLists, true);
        boolean reachedEnd = false;
        // Fills tiles in order until the items run out; the first empty slot becomes the edit tile
        // and later slots are hidden. With 3 items, tiles 1 to 3 show items, tile 4 shows the edit
        // icon and tile 5 is hidden. With 5 or more items every tile shows an item and no edit
        // tile appears, and with none, tile 1 is the edit tile.
        for (int i = 0; i < mDealListSelectorItems.size(); i++) {

            StoreSelectorItemView dealListSelectorItem = mDealListSelectorItems.get(i);

            if (!reachedEnd) {

                try {
                    dealListSelectorItem.updateView(items.get(i), showAllLists);
                    
                } catch (IndexOutOfBoundsException e) {
                    dealListSelectorItem.updaterForEdit();
                    reachedEnd = true;
                }

                dealListSelectorItem.setVisibility(View.VISIBLE);

            } else {
                dealListSelectorItem.setVisibility(View.GONE);
            }
        }
    }
}
