/*
 * Shows the user's shopping list as an expandable list whose adapter is rebuilt from scratch by
 * updateShoppingList on create, on every resume and after each delete-mode change. Delete mode is
 * a contextual action mode: its callback fills the toBeDeleted set, which the adapter can query
 * through isInDeleteMode, isToBeDeleted and the add and remove methods, and the remove action
 * hands that set to UserManager. State that must outlive an adapter rebuild lives on the activity:
 * collapsed group indexes and the first visible position, which is saved on pause or into the
 * instance state and reapplied after each rebuild. The options menu opens delete mode, brings the
 * sales screen forward or emails the list.
 */
package com.dravoria.android.grocery.deal.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.inject.Inject;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.activity.GroceryNavigationDrawerActivity;
import com.dravoria.android.grocery.base.persistence.database.SuggestionDatabaseManager;
import com.dravoria.android.grocery.base.util.StringUtil;
import com.dravoria.android.grocery.deal.MyDeal;
import com.dravoria.android.grocery.deal.adapter.ShoppingListAdapter;
import com.dravoria.android.grocery.event.EventName;
import com.dravoria.android.grocery.user.UserManager;
import com.dravoria.android.grocery.widget.SearchViewBuilder;
import com.dravoria.android.grocery.widget.dialog.EmailMyListDialog;
import com.dravoria.android.grocery.widget.dialog.LoginRequiredDialog;
import com.dravoria.android.grocery.widget.dialog.SimpleCustomDialog;
import com.dravoria.android.grocery.widget.pinnedHeader.PinnedHeaderLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ShoppingListActivity extends GroceryNavigationDrawerActivity {
    
    private ShoppingListAdapter mShoppingListAdapter;
    /**
     * Null until the first pause or state restore; once set, every rebuild scrolls back to this
     * position.
     */
    private Integer position = null;
    
    protected PinnedHeaderLayout mDealListContainer;
    
    protected ExpandableListView mShoppingListView;
    
    protected LinearLayout mLoadingView;
    
    protected View mShoppingListSearchContainer;
    
    /**
     * Group indexes the user collapsed, so a fresh adapter keeps them collapsed; entries are
     * indexes, not group identities.
     */
    private List<Integer> unExpandedSections = new ArrayList<Integer>();
    private boolean inDeleteMode = false;
    /**
     * Selection for delete mode; entries go in through addToBeDeleted, which rejects a deal
     * matching an entry by id or custom text, not just an equal one.
     */
    private Set<MyDeal> toBeDeleted = new HashSet<MyDeal>();
    @Inject private SuggestionDatabaseManager suggestionDatabaseManager;
    @javax.inject.Inject private UserManager userManager;
    private ActionMode mActionMode;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        // Builds the first adapter; onResume rebuilds it again right after.
        updateShoppingList();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        
        super.onNewIntent(intent);
        overridePendingTransition(R.anim.grow_from_center, 0);
    }
    
    @Override
    public String getActionBarTitle() {
        
        return String.format(getResources().getString(R.string.my_deals_title));
    }
    
    @Override
    protected int getBodyLayoutID() {
        
        return R.layout.shopping_list_activity;
    }
    
    public void enterDeleteMode() {
        
        ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
            
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                
                mode.getMenuInflater().inflate(R.menu.menu_my_list_page_context, menu);
                mShoppingListSearchContainer.setVisibility(View.GONE);
                // hide action bar
                getSupportActionBar().hide();
                // The flag and the preselection of struck-through or expired deals are set before
                // the rebuild, so the new adapter sees both.
                inDeleteMode = true;
                for (MyDeal myDeal : userManager.getAllShoppingListItems()) {
                    if (myDeal.isStrikeThrough() || myDeal.isExpired()) {
                        addToBeDeleted(myDeal);
                    }
                }
                updateShoppingList();
                return true;
            }
            
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                
                // False tells the framework the menu was not changed.
                return false;
            }
            
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                
                boolean handled = true;
                
                switch (item.getItemId()) {
                    case R.id.my_list_remove:
                        deleteDeals();
                        updateShoppingList();
                        // Finishing runs onDestroyActionMode, which clears the selection and
                        // rebuilds the list again.
                        mActionMode.finish();
                        break;
                    case R.id.my_list_select_all:
                        final List<MyDeal> myDeals = userManager.getAllShoppingListItems();
                        // Acts as a toggle: with 5 items and 3 selected every item is added,
                        // giving 5; pressing again with 5 selected clears the set.
                        if (toBeDeleted.size() < myDeals.size()) {
                            for (MyDeal deal : myDeals) {
                                ShoppingListActivity.this.addToBeDeleted(deal);
                            }
                            updateShoppingList();
                            updateSelectedCount();
                        } else {
                            toBeDeleted.clear();
                            updateShoppingList();
                            updateSelectedCount();
                        }
                        break;
                    
                    default:
                        // Unhandled ids return false so the framework can pass them on.
                        handled = false;
                }
                
                return handled;
            }
            
            @Override
            public void onDestroyActionMode(ActionMode mode) {
                
                // Runs however the mode ends (remove, back or the close button), resetting all
                // delete state; nulling mActionMode makes later updateSelectedCount calls do
                // nothing.
                mActionMode = null;
                inDeleteMode = false;
                toBeDeleted.clear();
                updateShoppingList();
                setUpActionBar();
                mShoppingListSearchContainer.setVisibility(View.VISIBLE);
                getSupportActionBar().show();
            }
        };
        
        // A pending swipe is committed first: starting the mode replaces the adapter that holds it.
        mShoppingListAdapter.performRemovalIfNecessary();
        // onCreateActionMode runs inside startActionMode, before mActionMode is assigned, so the
        // title with the preselected count can only be set after this returns.
        mActionMode = startActionMode(actionModeCallback);
        updateSelectedCount();
    }
    
    /**
     * Does not clear the set; onDestroyActionMode does that once the mode is finished.
     */
    public void deleteDeals() {
        
        for (MyDeal myDeal : toBeDeleted) {
            userManager.removeFromShoppingList(myDeal);
        }
    }

    @Override
    public void onPause() {

        super.onPause();
        // Commits a pending swipe before the adapter can be replaced on the next resume.
        if (mShoppingListAdapter != null) {
            mShoppingListAdapter.performRemovalIfNecessary();
        }
        position = mShoppingListView.getFirstVisiblePosition();
    }

    @Override
    protected void onResume() {

        super.onResume();
        updateViewFromMenu();
        setUpSearch();

        // The count is reset after reading, so the notice appears once; it is reset even when the
        // activity is finishing and the dialog is not shown.
        if (dataStore.getCountDeletedExpiredItems() > 0) {
            SimpleCustomDialog dialog = new SimpleCustomDialog(ShoppingListActivity.this);
            dialog.setMessage(getString(R.string.shopping_list_items_removed, dataStore.getCountDeletedExpiredItems()));
            dialog.setTitle(getString(R.string.shopping_list_items_removed_title));
            // Only the left button, labelled OK, is configured.
            dialog.setRightButtonListener(null);
            dialog.setLeftButtonLabel(getString(R.string.ok));
            dialog.setCenterText(true);

            if (!isFinishing()) {
                dialog.show();
            }
            dataStore.resetCountExpiredItemsRemoved();
        }

        eventManager.logScreenView(EventName.SHOPPING_LIST);
    }
    
    @Override
    public void updateViewFromMenu() {
        
        updateShoppingList();
        
        refreshTitle();
    }
    
    public void refreshTitle() {
        
        setUpActionBar();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        
        super.onSaveInstanceState(outState);
        // The "position" key must match the one read in onRestoreInstanceState.
        outState.putInt("position", mShoppingListView.getFirstVisiblePosition());
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        
        super.onRestoreInstanceState(savedInstanceState);
        // The platform calls this after onCreate and before onResume, so the rebuild in onResume
        // applies the restored position.
        position = savedInstanceState.getInt("position");
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
        getMenuInflater().inflate(R.menu.menu_my_list_page, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        switch (item.getItemId()) {
            case R.id.delete:
                enterDeleteMode();
                break;
            	
            case R.id.sales:
                mMainNavigation.closeDrawers();
                Intent toSales = new Intent(getApplicationContext(), SalesActivity.class);
                // Brings an existing sales screen to the front instead of stacking a new instance.
                toSales.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(toSales);
                break;
            
            case R.id.email:
                // Three outcomes: logged in with items opens the email dialog, logged in with an
                // empty list shows a toast, logged out shows a login prompt.
                if (userManager.isLoggedIn()) { // user is logged in
                    if (userManager.getShoppingListSize() > 0) { // has items

                        final EmailMyListDialog emailMyListDialog = new EmailMyListDialog(ShoppingListActivity.this);
                        emailMyListDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                // The keyboard is forced up only when the email field starts
                                // empty, so a prefilled address leaves it hidden.
                                if (StringUtil.isNullOrEmpty(emailMyListDialog.getEmailField().getText()
                                        .toString())) {
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.showSoftInput(emailMyListDialog.getEmailField(), InputMethodManager.SHOW_FORCED);
                                }
                            }
                        });

                        if (!isFinishing()) {
                            emailMyListDialog.show();
                        }
                    } else { // no items
                        Toast.makeText(ShoppingListActivity.this, R.string.my_list_email_denied_empty, Toast.LENGTH_SHORT)
                                .show();
                    }
                } else { // not logged in
                    LoginRequiredDialog dialog = new LoginRequiredDialog(ShoppingListActivity.this,
                            R.string.my_list_email_denied_title, R.string.my_list_email_denied_prompt);
                    
                    if (!isFinishing()) {
                        dialog.show();
                    }
                }
                break;
            
            default:
                break;
        }
        // Every item, handled or not, is still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onBackPressed() {
        
        super.onBackPressed();
    }
    
    public boolean isInDeleteMode() {
        
        return inDeleteMode;
    }
    
    /**
     * Null is ignored; a deal already matched by isToBeDeleted is not added a second time.
     */
    public void addToBeDeleted(MyDeal deal) {
        
        if (deal != null && !isToBeDeleted(deal)) {
            toBeDeleted.add(deal);
        }
    }
    
    /**
     * deal must be non-null; besides the equal entry, every entry that isToBeDeleted matches is
     * dropped: the same id, or a custom item with the same text.
     */
    public void removeToBeDeleted(MyDeal deal) {
        
        toBeDeleted.remove(deal);
        //Remove any deals with the same ID, or custom items with the same text
        for (Iterator<MyDeal> mi = toBeDeleted.iterator(); mi.hasNext();) {
            MyDeal myDeal = mi.next();
            // Whether the text rule applies depends on the argument's custom flag, while the
            // compared text comes from each entry.
            if ((deal.getDeal().isCustom() && !StringUtil.isNullOrEmpty(myDeal.getDeal().getExtra()) && myDeal.getDeal().getExtra().equals(deal.getDeal().getExtra())) || myDeal.getId() == deal.getId()) {
                mi.remove();
            }
        }
    }
    
    /**
     * Matches on equal ids, or, when the given deal is custom, on an entry whose non-empty extra
     * text equals the deal's; for example a custom deal with text "milk" matches any entry with
     * text "milk" whatever its id.
     */
    public boolean isToBeDeleted(MyDeal deal) {
        
        for (MyDeal tbdMyDeal : toBeDeleted) {
            if ((deal.getDeal().isCustom() && !StringUtil.isNullOrEmpty(tbdMyDeal.getDeal().getExtra()) && tbdMyDeal.getDeal().getExtra().equals(deal.getDeal().getExtra())) || tbdMyDeal.getId() == deal.getId()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Title shows the selection size and is skipped outside delete mode.
     */
    public void updateSelectedCount() {
        
        if (mActionMode != null) {
            mActionMode.setTitle(getResources().getString(R.string.selected_title, toBeDeleted.size()));
        }
    }
    
    private void updateShoppingList() {
        
        // A new adapter replaces the old one and any swipe it still holds, so callers commit
        // pending removals first.
        mShoppingListAdapter = new ShoppingListAdapter(this);
        mShoppingListView.setAdapter(mShoppingListAdapter);
        mShoppingListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                
                // A drag or fling commits a pending swipe removal and hides the keyboard.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) { //User started touch&drag/fling -> hide the keyboard
                    mShoppingListAdapter.performRemovalIfNecessary();
                    hideKeyboard();
                }
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                
                // Forwards scroll events so the pinned header follows the list.
                mDealListContainer.getPinnedHeaderTrait().onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        mLoadingView.setVisibility(View.GONE);
        
        mShoppingListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            
            @Override
            public void onGroupExpand(int groupPosition) {

                if (!unExpandedSections.isEmpty()) {
                    // Boxing makes this remove the value, not the element at that index;
                    // remove(int) would drop the wrong entry or throw.
                    unExpandedSections.remove(Integer.valueOf(groupPosition));
                }
            }
        });
        
        mShoppingListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            
            @Override
            public void onGroupCollapse(int groupPosition) {
                
                unExpandedSections.add(groupPosition);
            }
        });
        
        // Groups missing from the collapsed list are expanded; their expand events find nothing to
        // remove.
        for (int i = 0; i < mShoppingListAdapter.getGroupCount(); i++)
            if (!unExpandedSections.contains(i)) {
                mShoppingListView.expandGroup(i);
            }
        
        if (position != null) {
            // The top offset comes from the first child currently laid out, or 0 when none is, so
            // the restored row lines up with that child's offset.
            View v = mShoppingListView.getChildAt(0);
            int top = (v == null) ? 0 : v.getTop();
            
            mShoppingListView.setSelectionFromTop(position, top);
        }
    }
    
    /**
     * Lets other components open a group by index without reaching the list view.
     */
    public void expandGroup(int groupPosition) {
        
        mShoppingListView.expandGroup(groupPosition);
    }
    
    private void setUpSearch() {
        
        // A new search view is built into the container on every resume.
        SearchViewBuilder searchViewBuilder = new SearchViewBuilder(this);
        searchViewBuilder.buildShoppingListSearchView(mShoppingListSearchContainer);
    }
}
