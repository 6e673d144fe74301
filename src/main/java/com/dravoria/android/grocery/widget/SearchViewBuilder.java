/*
 * Builds and wires a search field, either as the action view of the menu's search item or inside
 * an existing view, with SearchAutoCompleteAdapter as its drop-down source. Choosing a suggestion
 * or pressing search or Enter goes through performSearch. That hands the query to a
 * CustomSearchHandler when one was given, or otherwise opens DealSearchResultActivity, and in both
 * cases stores the trimmed query as a saved suggestion. In the action bar variant, expanding the
 * item hides the other menu items and collapsing restores them. setOpenExpanded and setDefaultText
 * must be called before buildActionBarSearchView reads them, and setGrabFocus before the item
 * expands.
 */
package com.dravoria.android.grocery.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.inject.Inject;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.base.logging.Logger;
import com.dravoria.android.grocery.base.persistence.database.SuggestionDatabaseManager;
import com.dravoria.android.grocery.base.robo.RoboLinearLayout;
import com.dravoria.android.grocery.base.util.StringUtil;
import com.dravoria.android.grocery.deal.activity.DealSearchResultActivity;
import com.dravoria.android.grocery.event.EventManager;
import com.dravoria.android.grocery.event.EventName;

public class SearchViewBuilder extends RoboLinearLayout {
    //Extras
    private boolean openExpanded = false,
                    grabFocus = false;
    private String defaultText = null;

    //Instance Variables
    private View searchView;
    private Menu menu;
    private AutoCompleteTextView searchField;
    private Button searchClear;
    private MenuItem searchMenuItem;
    /**
     * Null unless passed to the two-argument buildActionBarSearchView; when null, searches open
     * the results screen directly and the clear button collapses the item itself.
     */
    private CustomSearchHandler customSearchHandler;

    //Adapters
    private SearchAutoCompleteAdapter searchAutoCompleteAdapter;

    //Injected Objects
    @Inject private EventManager eventManager;
    @Inject private Logger log;
    @Inject private SuggestionDatabaseManager suggestionDatabaseManager;

    /**
     * Lets a host take over both running a search and closing the search UI, in place of the
     * default activity launch and item collapse.
     */
    public interface CustomSearchHandler {
        void performSearch(String query, String eventValue);
        void onMenuCollapse();
    }

    public SearchViewBuilder(Context context) {
        super(context);
    }

    /**
     * Builds the actionbar search view
     */
    public void buildActionBarSearchView(Menu menu) {
        buildActionBarSearchView(menu, null);
    }

    /**
     * Builds the actionbar search view
     */
    public void buildActionBarSearchView(Menu menu, final CustomSearchHandler customSearchHandler) {
        this.customSearchHandler = customSearchHandler;
        this.menu = menu;

        searchMenuItem = menu.findItem(R.id.search);
        // The action view must be set before setUpBaseView, which looks up the field and the clear
        // button inside it.
        searchMenuItem.setActionView(R.layout.custom_ab_search_view);
        setUpBaseView(searchMenuItem.getActionView());

        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Each expansion starts from an empty field, so text from an earlier search is not
                // carried over.
                searchField.setText("");
                onActionViewExpanded();
                getFocusIfNecessary();
                eventManager.logScreenView(EventName.SEARCH);
                // Returning true lets the expansion proceed; the collapse callback below does the
                // same for collapsing.
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {

                if (SearchViewBuilder.this.customSearchHandler != null) {
                    SearchViewBuilder.this.customSearchHandler.onMenuCollapse();
                }

                onActionViewCollapsed();
                return true;
            }

        });

        //Show the autocomplete dropdown when the field is touched
        searchField.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    searchField.showDropDown();
                }
                // Returning false leaves the touch to the field's own handling, so the cursor and
                // keyboard still work while the drop-down opens.
                return false;
            }
        });

        searchClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The clear button acts in two steps: a tap on a field with text empties it, and a
                // tap on an already empty field closes the search.
                if (StringUtil.isNullOrEmpty(searchField.getText().toString())) {
                    if (SearchViewBuilder.this.customSearchHandler != null) {
                        SearchViewBuilder.this.customSearchHandler.onMenuCollapse();
                    } else {
                        searchMenuItem.collapseActionView();
                    }
                } else {
                    searchField.setText("");
                }

            }
        });

        // Runs after the expand listener is set, so opening expanded goes through
        // onMenuItemActionExpand and hides the other menu items.
        if (openExpanded) {
            searchMenuItem.expandActionView();
        }

        // Applied after a possible expansion, because expanding empties the field; this order
        // keeps the default text in place.
        if (StringUtil.isNotNullOrEmpty(defaultText)) {
            searchField.setText(defaultText);
        }

    }

    /**
     * Variant without a menu: menu and searchMenuItem stay unset, so expand and collapse handling
     * never runs and the delayed collapse in performSearch is skipped by its null check.
     */
    public void buildShoppingListSearchView(View view) {

        setUpBaseView(view);

        //Show the autocomplete dropdown when the field is touched
        searchField.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    searchField.showDropDown();
                }
                return false;
            }
        });

        searchClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchField.setText("");
                searchClear.setVisibility(GONE);
            }
        });


    }

    private void setUpBaseView(View searchView) {

        this.searchView = searchView;
        searchField = ButterKnife.findById(this.searchView, R.id.search_field);
        searchClear = ButterKnife.findById(this.searchView, R.id.search_clear);

        String searchTextHint = getResources().getString(R.string.search_text_hint);
        searchField.setHint(searchTextHint);

        // modify the icon
        final float scale = getResources().getDisplayMetrics().density;
        // Sizes the icon to 24 density-independent pixels, for example 48 by 48 pixels at density
        // 2.0.
        Drawable searchIcon = getResources().getDrawable(R.drawable.ic_menu_search);
        int iconWidth =  Math.round(24 * scale),
                iconHeight =  Math.round(24 * scale);
        searchIcon.setBounds(0, 0, iconWidth, iconHeight);

        searchField.setCompoundDrawables(searchIcon, null, null, null);

        //Set the autocomplete adapter
        searchAutoCompleteAdapter = new SearchAutoCompleteAdapter(getContext());
        searchField.setAdapter(searchAutoCompleteAdapter);
        // Filtering starts at one character. The adapter decides: under 2 shows recent queries, 2
        // or more asks the server.
        searchField.setThreshold(1);

        searchField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String item = (String) searchField.getAdapter().getItem(position);

                // The header row's text equals this string, so a click on it is not a search; it
                // clears the field and reopens the drop-down instead.
                if (!getContext().getString(R.string.search_previous_items).equals(item)) {

                    String searchType = "Autosuggest";
                    // Labels the search by which list the row came from, using the adapter's state
                    // at click time.
                    if (searchAutoCompleteAdapter.isRecent()) {
                        searchType = "Recent";
                    }

                    searchField.setText(item);
                    hideKeyboard();
                    performSearch(item, searchType);

                } else {
                    searchField.setText("");
                    searchField.showDropDown();
                }
            }
        });

        //Handles the search action or [enter] in the search field
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Accepts the keyboard's search action or a hardware Enter key; the event can be
                // null for plain IME actions, hence the check before reading its key code.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    hideKeyboard();
                    String query = searchField.getText().toString();
                    if (StringUtil.isNotNullOrEmpty(query)) {
                        performSearch(query, "Manual");
                    }

                    // The action is consumed even when the text is empty, so an empty Enter
                    // triggers nothing else.
                    handled = true;
                }
                return handled;
            }
        });
    }

    public void performSearch(String query, String eventValue) {

        if (customSearchHandler != null) {
            customSearchHandler.performSearch(query, eventValue);
        } else {
            Intent toSearch = new Intent(getContext().getApplicationContext(), DealSearchResultActivity.class);
            toSearch.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            toSearch.putExtra("query", query);
            toSearch.putExtra("source", eventValue);

            getContext().startActivity(toSearch);

            // Collapses the item half a second after launching the results screen rather than at
            // once; the null check covers the shopping list variant, where the item is never set.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (searchMenuItem != null) {
                        searchMenuItem.collapseActionView();
                    }
                }
            }, 500);
        }

        // Runs on both paths, so every search is saved as a recent query; query must be non-null
        // here because trim is called on it.
        suggestionDatabaseManager.insertSuggestion(query.trim());
    }

    public void setGrabFocus(boolean grabFocus) {
        this.grabFocus = grabFocus;
    }

    public void setOpenExpanded(boolean openExpanded) {
        this.openExpanded = openExpanded;
    }

    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
    }

    public MenuItem getSearchMenuItem() {
        return searchMenuItem;
    }

    private void onActionViewExpanded() {

        // Hides every other item so the expanded field has the action bar to itself;
        // onActionViewCollapsed reverses this, and both need the menu set by
        // buildActionBarSearchView.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i) != searchMenuItem) {
                menu.getItem(i).setVisible(false);
            }
        }
    }

    private void onActionViewCollapsed() {

        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i) != searchMenuItem) {
                menu.getItem(i).setVisible(true);
            }

            hideKeyboard();
        }
    }

    private void hideKeyboard() {
        // Any exception here, such as searchView not yet set, is logged and swallowed so callers
        // are not interrupted by a keyboard hide.
        try {
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            searchField.clearFocus();
        } catch (Exception e) {
            log.w(SearchViewBuilder.class, "Error hiding keyboard", e);
        }
    }

    private void getFocusIfNecessary() {

        if (grabFocus) {
            searchField.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            // Forces the soft keyboard open as the field takes focus, before the drop-down
            // appears.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

            Handler handler = new Handler();
            // Shows the drop-down 250 ms later, once the field has focus; if the window token is
            // still invalid, BadTokenException is thrown and the drop-down is skipped.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    try {
                        searchField.showDropDown();
                    } catch (WindowManager.BadTokenException e) {
                        // eat it
                    }
                }
            }, 250);
        }
    }
}
