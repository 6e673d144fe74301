/*
 * Shows a full-height dialog of sales-list choices from StoreManager, where each row has a
 * checkbox, an optional logo and a title, and at most five rows can be checked. onCreate inflates
 * the layout, makes the go button dismiss, adds a footer that opens AddStoreActivity through the
 * owning activity, and attaches the adapter. The adapter copies the items once when it is built,
 * and that constructor reads both injected managers. Each check or uncheck is written straight to
 * StoreManager. The limit is tested against the size of the list StoreManager returns when asked
 * with true as the second argument.
 */
package com.dravoria.android.grocery.widget.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.google.inject.Inject;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.base.robo.RoboDialog;
import com.dravoria.android.grocery.base.util.StringUtil;
import com.dravoria.android.grocery.store.SalesListSelectionItem;
import com.dravoria.android.grocery.store.StoreManager;
import com.dravoria.android.grocery.store.activity.AddStoreActivity;
import com.dravoria.android.grocery.user.UserManager;
import com.dravoria.android.grocery.widget.CheckboxView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SalesListSelectionDialog extends RoboDialog {

    private View dialogBody;

    private ListView storeListView;

    /**
     * Upper bound for selectItem: a new check is allowed only while the count from StoreManager is
     * below it. With 4 the fifth item is accepted; with 5 the click is refused.
     */
    private int MAX_SELECTABLE = 5;

    private Activity activity;

    /**
     * The last limit warning is kept so that repeated refused clicks do not stack toasts. A new
     * one is made only when none exists or the previous one is no longer on screen.
     */
    private Toast toastMessage;

    /**
     * Request code passed to startActivityForResult, so the owning activity can recognise the
     * AddStoreActivity result in its onActivityResult.
     */
    public static final int ADD_STORES = 2135;

    @Inject
    private UserManager userManager;

    @Inject
    private StoreManager storeManager;

    /**
     * The Activity is kept as well as the dialog context because the footer needs it to call
     * startActivityForResult, which sends the result back to that activity.
     */
    public SalesListSelectionDialog(final Activity context) {
        super(context, R.style.FullHeightDialog);
        activity = context;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        dialogBody = getLayoutInflater().inflate(R.layout.dialog_store_selection, null);
        final Button goButton = ButterKnife.findById(dialogBody, R.id.store_selection_go);
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                SalesListSelectionDialog.this.dismiss();
            }
        });

        storeListView = ButterKnife.findById(dialogBody, R.id.store_selection_list_view);
        // The footer goes in before setAdapter, which older Android versions require for ListView
        // footers.
        storeListView.addFooterView(createFooter());
        storeListView.setAdapter(new DealListSelectionAdapter());
        setContentView(dialogBody);
        super.onCreate(savedInstanceState);
    }

    private View createFooter() {
        final View footerView = getLayoutInflater().inflate(R.layout.select_deal_list_footer, null);
        final View button = footerView.findViewById(R.id.select_deal_list_id_footer_button);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                final Intent intent = new Intent(getContext(), AddStoreActivity.class);
                // The activity is started from the stored activity, so the result returns there
                // and not to the dialog, which is dismissed straight after.
                activity.startActivityForResult(intent, ADD_STORES);
                SalesListSelectionDialog.this.dismiss();
            }
        });
        return footerView;
    }

    private class DealListViewHolder {
        public CheckboxView checkboxView;

        public ImageView chainImageView;

        public TextView chainName;
    }

    /**
     * Binds the copied items to rows and routes both row clicks and checkbox clicks through
     * selectItem, which enforces the limit.
     */
    private class DealListSelectionAdapter extends BaseAdapter {

        final List<SalesListSelectionItem> saleListSelectionItems = new ArrayList<>();

        private DealListSelectionAdapter() {
            // This is the second argument false; the same call with true is used in selectItem to
            // count the items toward the limit.
            saleListSelectionItems.addAll(storeManager.getItemsForSalesListSelector(userManager.showAllDealLists(), false));

        }

        @Override
        public int getCount() {
            return saleListSelectionItems.size();
        }

        @Override
        public Object getItem(final int position) {
            return saleListSelectionItems.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return saleListSelectionItems.get(position).getId();
        }

        @Override
        public View getView(final int position, final View view, final ViewGroup group) {
            View newView = view;
            // View holder pattern: the child lookups run only when a row is first inflated, and a
            // recycled row reuses the holder stored in its tag.
            if (newView == null) {
                newView = View.inflate(getContext(), R.layout.select_deal_list_item, null);
                final DealListViewHolder holder = new DealListViewHolder();
                holder.checkboxView = ButterKnife.findById(newView, R.id.select_deal_list_item_checkbox);
                holder.chainImageView = ButterKnife.findById(newView, R.id.select_deal_list_item_chain_image);
                holder.chainName = ButterKnife.findById(newView, R.id.select_deal_list_item_title);
                newView.setTag(holder);
            }
            final DealListViewHolder holder = (DealListViewHolder) newView.getTag();
            final SalesListSelectionItem item = saleListSelectionItems.get(position);
            holder.checkboxView.setChecked(item.isSelected());
            // Listeners are set again on every bind because a recycled row would otherwise still
            // act on the item it showed before.
            holder.checkboxView.setOnCheckBoxClicked(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    selectItem(holder.checkboxView, item);
                }
            });
            newView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    selectItem(holder.checkboxView, item);
                }
            });

            // A null or empty logo URL hides the image with GONE, so the title takes its space.
            if (StringUtil.isNotNullOrEmpty(item.getLogoUrl())) {
                Picasso.with(getContext())
                       .load(item.getLogoUrl())
                       .into(holder.chainImageView);
                holder.chainImageView.setVisibility(View.VISIBLE);
            } else {
                holder.chainImageView.setVisibility(View.GONE);
            }
            holder.chainName.setText(item.getItemTitle());

            return newView;
        }

        /**
         * Unchecking is always allowed. Checking succeeds only under the limit; otherwise the user
         * is warned and the box is forced off.
         */
        private void selectItem(final CheckboxView checkboxView, final SalesListSelectionItem item) {
            if (item.isSelected()) {
                checkboxView.setChecked(false);
                storeManager.setSaleListItemSelected(item, false);
            } else if (storeManager.getItemsForSalesListSelector(userManager.showAllDealLists(), true)
                                   .size() < MAX_SELECTABLE) {
                checkboxView.setChecked(true);
                storeManager.setSaleListItemSelected(item, true);
            } else {
                // Selection limit reached: warn the user, once while the warning shows, and keep the
                // item unchecked
                if (toastMessage == null || !toastMessage.getView()
                                 .isShown()) {
                    toastMessage = Toast.makeText(getContext(), getContext().getString(R.string.store_selector_max_lists),
                            Toast.LENGTH_SHORT);
                    toastMessage.show();
                }
                checkboxView.setChecked(false);
            }
        }
    }
}
