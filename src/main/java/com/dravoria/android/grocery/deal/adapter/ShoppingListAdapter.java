/*
 * Turns the user's shopping list into an expandable list: a custom-items group always comes first,
 * followed by one group per section, and each section group carries its store and price totals as
 * extras. updateAdapterData pulls the lists from UserManager, rebuilds the lookup maps and then
 * the groups. It runs at construction and again after each custom add or committed removal, and is
 * then followed by notifyDataSetChanged. The custom group's header hosts an inline add form with
 * prefix-matched suggestions, and rows built by ShoppingListItemViewBuilder call back here for
 * clicks, swipes and undo. A swipe only marks one item as pending, while delete-mode selection
 * state lives in ShoppingListActivity.
 */
package com.dravoria.android.grocery.deal.adapter;

import android.app.Activity;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.inject.Inject;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.activity.GroceryActivityHelper;
import com.dravoria.android.grocery.base.logging.Logger;
import com.dravoria.android.grocery.base.util.StringUtil;
import com.dravoria.android.grocery.deal.CustomListItem;
import com.dravoria.android.grocery.deal.Deal;
import com.dravoria.android.grocery.deal.MyDeal;
import com.dravoria.android.grocery.deal.activity.ShoppingListActivity;
import com.dravoria.android.grocery.event.EventManager;
import com.dravoria.android.grocery.store.Store;
import com.dravoria.android.grocery.user.UserManager;
import com.dravoria.android.grocery.widget.AutocompleteTextViewWithBackEvent;
import com.dravoria.android.grocery.widget.deal.DealViewBuilder;
import com.dravoria.android.grocery.widget.deal.ShoppingListItemViewBuilder;
import com.dravoria.android.grocery.widget.expandableListView.ExpandableListChild;
import com.dravoria.android.grocery.widget.expandableListView.ExpandableListGroup;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ShoppingListAdapter extends AbstractExpandableDealListAdapterBuilder implements ShoppingListItemViewBuilder.ShoppingListItemBuilderHelper {
    @Inject private Logger log;
    @Inject private UserManager userManager;
    @Inject private EventManager eventManager;

    /**
     * Keys for the group extras set in getMyDealGroups: the section's summed sale prices, and the
     * sum that uses each deal's final low price when it has one.
     */
    private final String TOTAL_PRICE_KEY = "total_price";
    private final String TOTAL_WITH_SAVINGS_KEY = "total_price_with_savings";

    private List<MyDeal> myDeals = new ArrayList<MyDeal>();
    private List<CustomListItem> customMyDeals = new ArrayList<CustomListItem>();
    /**
     * Maps a "section|category" key to the first Deal seen with that key. getCategoryName checks
     * the values, so only the first deal of each category within a section gets a category name on
     * its row.
     */
    private Map<String, Deal> myDealCategoryMap = new HashMap<String, Deal>();
    /**
     * Same idea as the category map, keyed "section|category|tag". showTagHeader uses it, so only
     * the first deal per tag in a category shows the tag header.
     */
    private Map<String, Deal> myDealTagMap = new HashMap<String, Deal>();
    /**
     * Finds the MyDeal behind a Deal seen in a click or favorite check. Regular deals are looked
     * up by deal id, custom items by their deal's extra string.
     */
    private Map<Long, MyDeal> dealToMyDealMap = new HashMap<Long, MyDeal>();
    private Map<String, MyDeal> customDealToMyDealMap = new HashMap<String, MyDeal>();
    /**
     * Group position whose add-item form is open, or -1 when none. Pressing add on that same group
     * again closes the form instead of rebuilding it.
     */
    private int currentGroupIdShowingForm = -1;

    /**
     * The swiped item itself, not its row: rows are rebound to other items before the removal runs.
     */
    private MyDeal mCurrentRemovedItem;
    /**
     * Id of the row now showing undo, or -1 when no removal is pending. getChildView compares
     * every rebound row against it.
     */
    private long mCurrentRemovedId = -1;

    public ShoppingListAdapter(Activity activity) {
        super(activity);
        // Groups are built at once, so the adapter has data before the list first asks for counts.
        updateAdapterData();
    }

    protected void updateAdapterData() {
        myDeals = userManager.getShoppingListDealItems();
        customMyDeals = userManager.getShoppingCustomItemList();

        // Both map builders read the myDeals and customMyDeals fields, so the fields must be
        // reassigned before these calls.
        setUpMaps();
        setUpDealToMyDealMaps();
        setGroups(getMyDealGroups(myDeals, customMyDeals));
    }

    @Override
    protected int getHeaderLayout() {
        return R.layout.shopping_list_group_view;
    }

    @Override
    public boolean isInShoppingList(Deal deal) {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        // The tag is cast to MyDealListGroupViewHolder, the type that createDealGroupViewHolder
        // below returns for header views.
        final LinearLayout view = (LinearLayout) super.getGroupView(groupPosition, isExpanded, convertView, parent);
        final MyDealListGroupViewHolder holder = (MyDealListGroupViewHolder)view.getTag();

        final ExpandableListGroup group = (ExpandableListGroup) getGroup(groupPosition);
        final Map<String, Object> groupExtras = group.getExtras();

        final Store store = (Store)groupExtras.get(ExpandableListGroup.STORE_EXTRA);

        if(store != null && !StringUtil.isNullOrEmpty(store.getImageUrl())) {
            // The store logo loads asynchronously. The callback shows the image on success and
            // sets it invisible on error, which keeps its space in the layout.
            Picasso.with(activity).load(store.getImageUrl()).into(holder.categoryImage,
                    new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.categoryImage.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {
                            holder.categoryImage.setVisibility(View.INVISIBLE);
                        }
                    });
            // Section group names are expected to start with the store name plus one separator
            // character, and that prefix is cut off. For example, "Acme Produce" with store "Acme"
            // (length 4) is cut from index 5, giving "Produce".
            String newTitle = group.getName().subSequence(store.getName().length() + 1, group.getName().length()).toString();
            SpannableString title = new SpannableString(String.format("%s (%d)", newTitle,
                    group.getItems().size())
            );
            // Shrinks the count to 80% size. For "Produce (3)", newTitle has length 7, so the span
            // runs from index 8 and covers "(3)".
            title.setSpan(new RelativeSizeSpan(0.8f), newTitle.length() + 1, title.length(), 0);
            holder.groupName.setText(title);
        } else {
            //Logic for No store. Ex. Custom Items
            holder.categoryImage.setVisibility(View.INVISIBLE);
        }

        // Header views are recycled between groups, so non-custom groups must hide the add button
        // and reset any form a reused custom header left open.
        if(group.getName().equals(activity.getString(R.string.my_deals_custom_group))) {
            holder.addButton.setVisibility(View.VISIBLE);

            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Add is ignored in delete mode. The group is expanded first so the item to be
                    // added will be visible.
                    if(!getShoppingListActivity().isInDeleteMode()) {
                        getShoppingListActivity().expandGroup(groupPosition);
                        addCustomItemOnClickHandler(groupPosition, holder, view);
                    }
                }
            });
        } else {
            holder.addButton.setVisibility(View.GONE);
            holder.customItemText.setText("");
            holder.form.setVisibility(View.GONE);
        }

        return view;
    }

    private void addCustomItemOnClickHandler(final int groupPosition, final MyDealListGroupViewHolder holder, final LinearLayout view) {
        // Any pending swipe removal is committed before the form opens, because the next add
        // rebuilds every group.
        performRemovalIfNecessary();

        if(currentGroupIdShowingForm != groupPosition) {
            final ExpandableListGroup group = (ExpandableListGroup) getGroup(groupPosition);
            group.getExtras();

            holder.form.setVisibility(View.VISIBLE);
            holder.clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first press clears typed text. A press on an already empty field closes
                    // the form and the keyboard and forgets the open group.
                    if(!StringUtil.isNullOrEmpty(holder.customItemText.getText().toString())) {
                        holder.customItemText.setText("");
                    } else {
                        holder.form.setVisibility(View.GONE);
                        getShoppingListActivity().hideKeyboard();
                        currentGroupIdShowingForm = -1;
                    }
                }
            });

            // Pressing back while the keyboard is up discards the typed text and closes the form
            // the same way as the clear button.
            holder.customItemText.setOnEditTextImeBackListener(new AutocompleteTextViewWithBackEvent.EditTextImeBackListener() {
                  @Override
                  public void onImeBack(AutocompleteTextViewWithBackEvent ctrl, String text) {
                      holder.customItemText.setText("");
                      holder.form.setVisibility(View.GONE);
                      getShoppingListActivity().hideKeyboard();
                      currentGroupIdShowingForm = -1;
                   }
                 }
            );

            holder.customItemText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Accepts the Done action or an Enter key; event is null for plain IME
                    // actions, hence the check. An empty name just closes the form. Returning true
                    // consumes the action.
                    if(actionId == EditorInfo.IME_ACTION_DONE ||
                            (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        String name = holder.customItemText.getText().toString();
                        if(!StringUtil.isNullOrEmpty(name)){
                            // addCustomItem persists the item, rebuilds the groups and hides the
                            // keyboard itself.
                            ShoppingListAdapter.this.addCustomItem(name);
                            holder.form.setVisibility(View.GONE);
                            holder.customItemText.setText("");
                        } else {
                            holder.form.setVisibility(View.GONE);
                            getShoppingListActivity().hideKeyboard();
                            currentGroupIdShowingForm = -1;
                        }
                        handled = true;
                    }

                    return handled;
                }
            });

            // Suggestions come from a string array. A threshold of 1 opens the dropdown after one
            // typed character, and the dropdown is as wide as the header row.
            String[] terms = activity.getResources().getStringArray(R.array.grocery_terms);
            SuggestionTextAdapter adapter = new SuggestionTextAdapter(terms);
            holder.customItemText.setAdapter(adapter);
            holder.customItemText.setThreshold(1);
            holder.customItemText.setDropDownWidth(view.getWidth());
            holder.customItemText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Picking a suggestion adds it at once, with no need to press Done.
                    String name = (String) holder.customItemText.getAdapter().getItem(position);
                    ShoppingListAdapter.this.addCustomItem(name);
                    holder.form.setVisibility(View.GONE);
                    holder.customItemText.setText("");
                }
            });
            // A synthetic down then up touch at (0,0) is sent to the field, so it reacts as if the
            // user had tapped it.
            holder.customItemText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
            holder.customItemText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));

            currentGroupIdShowingForm = groupPosition;
        } else {
            // Add was pressed again on the group whose form is already open, so the form is
            // toggled closed.
            holder.form.setVisibility(View.GONE);
            ((GroceryActivityHelper)activity).hideKeyboard();
            currentGroupIdShowingForm = -1;
         }
    }
    @Override
    public DealViewBuilder createDealViewBuilder() {
        // Returns null because rows here are built in getChildView with
        // ShoppingListItemViewBuilder rather than a deal view builder.
        return null;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, final ViewGroup parent) {
        View shoppingListItemView = convertView;
        ShoppingListItemViewBuilder shoppingListItemViewBuilder;

        // A new row stores its builder as the view tag, so a recycled row can reuse the builder
        // instead of inflating again.
        if(shoppingListItemView == null) {
            shoppingListItemViewBuilder = new ShoppingListItemViewBuilder(activity, this);
            shoppingListItemView = shoppingListItemViewBuilder.getItemView();
            shoppingListItemView.setTag(shoppingListItemViewBuilder);
        } else {
            shoppingListItemViewBuilder = (ShoppingListItemViewBuilder)shoppingListItemView.getTag();
        }

        ExpandableListChild child = (ExpandableListChild) getChild(groupPosition, childPosition);
        MyDealExpandableListChild myDealChild = (MyDealExpandableListChild)child;
        MyDeal myDeal = myDealChild.getMyDeal();
        // A row is drawn as marked only while delete mode is on and the activity lists this item
        // for deletion.
        boolean isToBeDeleted = getShoppingListActivity().isInDeleteMode() && getShoppingListActivity().isToBeDeleted(myDeal);

        shoppingListItemViewBuilder.updateShoppingListItemView(
                getCategoryName(myDeal.getDeal()),
                myDeal,
                isToBeDeleted,
                getShoppingListActivity().isInDeleteMode()
        );

        // Rows are recycled, so each bind re-checks the id. Only the row bound to the pending item
        // shows undo, and it keeps showing undo after scrolling.
        if(shoppingListItemViewBuilder.getItemId() == mCurrentRemovedId) {
            shoppingListItemViewBuilder.displayUndo();
        } else {
            shoppingListItemViewBuilder.displayContent();
        }

        return shoppingListItemView;
    }

    /**
     * Returns a category name only for the deal that setUpMaps recorded first for its section and
     * category, and null for all others. containsValue compares by equals across the whole map.
     */
    private String getCategoryName(Deal deal) {
        String category = null;
        if(myDealCategoryMap.containsValue(deal)) {
            category = deal.getCategory().getName();
        }

        return category;
    }

    @Override
    public void moduleOnClick(DealViewBuilder dealViewBuilder, Deal deal) {
        // In delete mode a click toggles the item's mark. isToBeDeleted is read before
        // onCheckPressed, so the branch acts on the state from before this click.
        if(getShoppingListActivity().isInDeleteMode()) {
            ShoppingListItemViewBuilder shoppingListItemViewBuilder = (ShoppingListItemViewBuilder)dealViewBuilder;
            MyDeal myDeal;
            if(deal.isCustom()) {
                // Custom items are found by their deal's extra string, regular deals by deal id,
                // matching how setUpDealToMyDealMaps filled the two maps.
                myDeal = customDealToMyDealMap.get(deal.getExtra());
            } else {
                myDeal = dealToMyDealMap.get(deal.getDealId());
            }
            boolean isToBeDeleted = getShoppingListActivity().isToBeDeleted(myDeal);
            boolean hasTag = !StringUtil.isNullOrEmpty(deal.getTag());
            shoppingListItemViewBuilder.onCheckPressed(myDeal);

            if (!isToBeDeleted) {
                getShoppingListActivity().addToBeDeleted(myDeal);
                getShoppingListActivity().updateSelectedCount();
                shoppingListItemViewBuilder.setUpBackground(true, hasTag);
            } else {
                getShoppingListActivity().removeToBeDeleted(myDeal);
                getShoppingListActivity().updateSelectedCount();
                shoppingListItemViewBuilder.setUpBackground(false, hasTag);
            }
        } else {
            // Outside delete mode, clicks on custom items do nothing. A regular deal goes to the
            // base handling only if it is on the list and not expired.
            if(!deal.isCustom()) {
                MyDeal myDeal = dealToMyDealMap.get(deal.getDealId());
                if(myDeal != null && !myDeal.isExpired()) {
                    super.moduleOnClick(dealViewBuilder, deal);
                }
            }
        }
    }

    /**
     * Left empty, so the base class's add, remove and list-logging paths do nothing for items
     * shown here.
     */
    @Override
    protected void addOrRemoveToShoppingList(boolean isAdd, Deal deal) {
    }

    @Override
    protected void logListAdd(String chainRegionName, String dealListShortTitle, long dealId) {
    }


    /**
     * The custom group is added first even when it is empty. Section groups follow in TreeMap key
     * order, so they are sorted alphabetically by section name.
     */
    private List<ExpandableListGroup> getMyDealGroups(List<MyDeal> myDeals, List<CustomListItem> customMyDeals) {
        List<ExpandableListGroup> groupList = new ArrayList<ExpandableListGroup>();

        ExpandableListGroup customItemGroup = new ExpandableListGroup(activity.getString(R.string.my_deals_custom_group));
        List<ExpandableListChild> customChildren = new ArrayList<ExpandableListChild>();
        for(MyDeal deal : customMyDeals) {
            MyDealExpandableListChild child = new MyDealExpandableListChild(deal);

            customChildren.add(child);
        }
        customItemGroup.setItems(customChildren);
        groupList.add(customItemGroup);

        Map<String, List<MyDeal>> dealStoreListMap = new TreeMap<String,List<MyDeal>>();
        for(MyDeal myDeal : myDeals) {
            if(!dealStoreListMap.containsKey(myDeal.getSection())) {
                dealStoreListMap.put(myDeal.getSection(), new ArrayList<MyDeal>());
            }
            List<MyDeal> storeListDeals = dealStoreListMap.get(myDeal.getSection());
            storeListDeals.add(myDeal);
        }

        for(String section : dealStoreListMap.keySet()) {

            ExpandableListGroup group = new ExpandableListGroup(section);
            List<MyDeal> sectionDeals = dealStoreListMap.get(section);
            List<ExpandableListChild> children = new ArrayList<ExpandableListChild>();
            // The group's store comes from its first deal. Every key in the map was created
            // together with a non-empty list, so get(0) has an element.
            group.addExtra(ExpandableListGroup.STORE_EXTRA, sectionDeals.get(0).getStore());

            double totalPrice = 0;
            double totalPriceWithSavings = 0;

            for(MyDeal shoppingListItem : sectionDeals) {
                MyDealExpandableListChild child = new MyDealExpandableListChild(shoppingListItem);
                children.add(child);
                // Example: sale prices 2.50 and 4.00, where only the second has a final low price
                // of 3.00, give a total of 6.50 and a total with savings of 5.50.
                totalPrice = totalPrice + shoppingListItem.getDeal().getSalePrice();
                if(shoppingListItem.getDeal().getFinalPriceLow() != null) {
                    totalPriceWithSavings = totalPriceWithSavings + shoppingListItem.getDeal().getFinalPriceLow();
                } else {
                    totalPriceWithSavings = totalPriceWithSavings + shoppingListItem.getDeal().getSalePrice();
                }
            }

            group.setItems(children);
            group.addExtra(TOTAL_PRICE_KEY, totalPrice);
            group.addExtra(TOTAL_WITH_SAVINGS_KEY, totalPriceWithSavings);
            groupList.add(group);
        }

        return groupList;
    }

    /**
     * Both maps are replaced rather than cleared, so entries from removed items never survive a
     * refresh.
     */
    private void setUpMaps() {
        myDealCategoryMap = new HashMap<String, Deal>();
        myDealTagMap = new HashMap<String, Deal>();

        for(MyDeal myDeal : myDeals) {
            String category = myDeal.getDeal().getCategory().getName();
            String section = myDeal.getSection();
            String key = getSectionCategoryKey(section, category);

            // The first deal per key wins and later deals with the same key are skipped. That is
            // what limits category names and tag headers to one row each.
            if(!myDealCategoryMap.containsKey(key)) {
                myDealCategoryMap.put(key, myDeal.getDeal());
            }

            String tag = myDeal.getDeal().getTag();
            if(!StringUtil.isNullOrEmpty(tag)) {
                String tagKey = getSectionCategoryTagKey(section, category, tag);

                if(!myDealTagMap.containsKey(tagKey)) {
                    myDealTagMap.put(tagKey, myDeal.getDeal());
                }
            }
        }
    }

    /**
     * Unlike setUpMaps, put here overwrites, so with duplicate keys the last item in each list
     * wins.
     */
    private void setUpDealToMyDealMaps() {
        dealToMyDealMap = new HashMap<Long, MyDeal>();
        customDealToMyDealMap = new HashMap<String, MyDeal>();

        for(MyDeal myDeal : myDeals) {
            dealToMyDealMap.put(myDeal.getDealId(), myDeal);
        }

        for(CustomListItem myDeal : customMyDeals) {
            customDealToMyDealMap.put(myDeal.getDeal().getExtra(), myDeal);
        }
    }

    /**
     * Joins with "|"; for example, section "Produce" and category "Fruit" give "Produce|Fruit".
     */
    private String getSectionCategoryKey(String section, String category){
        return section + "|" + category;
    }

    private String getSectionCategoryTagKey(String section, String category, String tagValue) {
        return section + "|" + category + "|" + tagValue;
    }
    @Override
    public boolean showTagHeader(Deal deal) {
        return myDealTagMap.containsValue(deal);
    }

    @Override
    public boolean isFavorite(Deal deal) {
        // Custom items never count as favorites. Other deals read the flag from their MyDeal,
        // looked up by deal id.
        if(deal.isCustom()) {
            return false;
        }

        MyDeal myDeal = dealToMyDealMap.get(deal.getDealId());
        return myDeal.isFavorite();
    }

    @Override
    public String getLogoUrl(Long chainRegionId) {
        return null;
    }

    @Override
    public boolean showTagged(Deal deal) {
        return true;
    }

    @Override
    public void onAddButtonClicked(Deal deal) {
    }

    @Override
    public boolean isLogoColor(){
        return false;
    }

    @Override
    protected DealGroupViewHolder createDealGroupViewHolder(View groupView) {
        return new MyDealListGroupViewHolder(groupView);
    }

    @Override
    public boolean shouldTriggerViewEvent() {
        return false;
    }

    @Override
    public boolean setShouldTriggerViewEvent(boolean triggersViewEvent) {
        // Ignores its argument and always returns false, matching shouldTriggerViewEvent.
        return false; //no op
    }

    /**
     * List child that wraps a MyDeal. getDeal and getMyDeal cast the stored item back to MyDeal.
     */
    private class MyDealExpandableListChild extends DealExpandableListChild {
        public MyDealExpandableListChild(Object item) {
            super(item);
        }

        public Deal getDeal() {
            return ((MyDeal)super.getItem()).getDeal();
        }

        public void setDeal(MyDeal myDeal) {
            super.setItem(myDeal);
        }

        public MyDeal getMyDeal() {
            return (MyDeal)super.getItem();
        }
    }

    private void addCustomItem(String name) {
        // Persists the new item, rebuilds the groups, then refreshes the activity's title and menu
        // before the list is notified.
        log.d(ShoppingListAdapter.class, "Item has been added");

        userManager.addToShoppingList(name);
        updateAdapterData();

        // The hosting activity must be a ShoppingListActivity for this cast to hold.
        ShoppingListActivity myListActivity = (ShoppingListActivity) getActivity();
        myListActivity.refreshTitle();
        myListActivity.updateViewFromMenu();
        myListActivity.hideKeyboard();

        notifyDataSetChanged();
    }

    @Override
    public void onClickUndo(ShoppingListItemViewBuilder undoView) {
        // Nothing was removed from storage yet, so undo only clears the pending mark and restores
        // the row's content.
        log.d(ShoppingListAdapter.class, "Undoing Removal");
        clearCurrentRemoved();
        undoView.displayContent();
    }

    /*
     * callback functions for when shopping list item is swiped
     * clear any previously removed items based on the current id and
     * display the undo as default display.
     */
    @Override
    public void onSwipeView(ShoppingListItemViewBuilder dismissView) {
        // if this is not the current removed item. clear and set the new removed
        if(mCurrentRemovedId != -1 && mCurrentRemovedId != dismissView.getItemId()) {
            // The earlier item is committed before the new swipe replaces it, so at most one
            // removal is ever pending.
            performRemovalIfNecessary();
        }

        mCurrentRemovedItem = dismissView.getListItem();
        mCurrentRemovedId = dismissView.getItemId();
        dismissView.displayUndo();
    }

    /**
     * Does nothing when no removal is pending. Otherwise it deletes the stored item, clears the
     * mark before rebuilding so no rebound row shows undo, and refreshes the list.
     */
    public void performRemovalIfNecessary() {
        if(mCurrentRemovedId != -1) {
            userManager.removeFromShoppingList(mCurrentRemovedItem);
            clearCurrentRemoved();
            updateAdapterData();
            notifyDataSetChanged();
        }
    }

    private void clearCurrentRemoved() {
        mCurrentRemovedId = -1;
        mCurrentRemovedItem = null;
    }


    /**
     * Header holder that adds the custom-item form views, found by id in the group header layout.
     */
    protected class MyDealListGroupViewHolder extends DealGroupViewHolder {
        public ImageButton addButton;
        public FrameLayout form;
        public Button clearButton;
        public AutocompleteTextViewWithBackEvent customItemText;

        public MyDealListGroupViewHolder(View view) {
            super(view);
            addButton = ButterKnife.findById(view, R.id.add_custom_button);
            form = ButterKnife.findById(view, R.id.add_custom_item_box);
            clearButton = ButterKnife.findById(view, R.id.add_custom_item_erase);
            customItemText = ButterKnife.findById(view, R.id.add_custom_item_field);
        }
    }

    // holds a shopping list item view and its id
    protected class ShoppingListItemViewHolder {
        private long itemId;
        private ShoppingListItemViewBuilder shoppingListItemView;

        public ShoppingListItemViewHolder(ShoppingListItemViewBuilder view) {
            shoppingListItemView = view;
        }
    }

    /**
     * Suggestion adapter for the add form's autocomplete. Its contents are replaced as a whole by
     * setContents, and its filter narrows them by prefix.
     */
    private class SuggestionTextAdapter extends BaseAdapter implements Filterable {
        private List<String> suggestions = new ArrayList<String>();
        private Filter mFilter;

        public SuggestionTextAdapter(String[] strings) {
            setContents(new ArrayList<String>(Arrays.asList(strings)));
        }

        public void setContents(List<String> strs) {
            this.suggestions.clear();
            this.suggestions.addAll(strs);
            // A new filter is built over a copy of the current contents, so each filtering pass
            // searches the list left by the previous successful one.
            mFilter = new SuggestionsFilter(this.suggestions);
        }

        public Filter getFilter() {
            return mFilter;
        }

        public int getCount() {
            return this.suggestions.size();
        }

        public String getItem(int i) {
            return this.suggestions.get(i);
        }

        /**
         * Every item reports id 0. The item click handler reads the chosen text by position
         * instead.
         */
        public long getItemId(int i) {
            return 0;
        }

        public View getView(int i, View view, ViewGroup viewGroup) {
            SuggestionViewHolder suggestionViewHolder;
            // A passed-in view is reused only if it already carries a holder, and otherwise a new
            // row is inflated.
            if(view == null || view.getTag() == null) {
                view = View.inflate(activity, R.layout.custom_suggestion_list_item, null);
                suggestionViewHolder = new SuggestionViewHolder();
                suggestionViewHolder.name = (TextView)view.findViewById(R.id.suggestion_name);
                view.setTag(suggestionViewHolder);

            } else {
                suggestionViewHolder = (SuggestionViewHolder) view.getTag();
            }
            String suggestion = getItem(i);
            suggestionViewHolder.name.setText(suggestion);
            return view;
        }

        private class SuggestionViewHolder {
            public TextView name;
        }

        private final class SuggestionsFilter extends Filter {
            List<String> mOriginalList = new ArrayList<String>();

            public SuggestionsFilter(List<String> list) {
                this.mOriginalList = new ArrayList<String>(list);
            }

            /**
             * Android runs this on the Filter's worker thread. A null constraint returns empty
             * results with count 0, which publishResults ignores.
             */
            public FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                if(constraint != null) {
                    List<String> strs = new ArrayList<String>();
                    if(TextUtils.isEmpty(constraint)){
                        strs.addAll(mOriginalList);
                    }
                    for(String str : mOriginalList) {
                        if(matches(str, constraint)){
                             strs.add(str);
                        }
                    }
                    results.count = strs.size();
                    results.values = strs;
                }

                return results;
            }
            @SuppressWarnings("unchecked")
            public void publishResults(CharSequence constraint, FilterResults results) {
                List<String> filteredList = (List<String>) results.values;
                // Only non-empty results replace the list. When nothing matches, the previous
                // suggestions stay as they are.
                if(results != null && results.count > 0) {
                    setContents(filteredList);
                    notifyDataSetChanged();
                }
            }

            public boolean matches(String str, CharSequence constraint) {
                // Case-insensitive prefix test: "Ba" matches "bananas" but not "cabbage".
                return str.toLowerCase().startsWith(constraint.toString().toLowerCase());
            }
        }
    }

    /**
     * Casts the host activity. Delete-mode state, group expansion and the keyboard are all managed
     * through it.
     */
    private ShoppingListActivity getShoppingListActivity() {
        return (ShoppingListActivity)getActivity();
    }
}
