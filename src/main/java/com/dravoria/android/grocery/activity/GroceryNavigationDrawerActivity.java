/*
 * Base screen that wraps each subclass's body layout in a left-side navigation drawer and keeps
 * the action bar and login row in step with the drawer. onCreate inflates the drawer frame, puts
 * the layout from getBodyLayoutID into its content frame, and sets up a toggle. The toggle's slide
 * callback flips shouldGoInvisible, and onPrepareOptionsMenu reads that flag to hide or show every
 * menu item. If the launching intent named a class under extra_next_activity, onResume forwards to
 * it once. It then shows at most one of the share or final-price popups.
 */
package com.dravoria.android.grocery.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.inject.Inject;
import com.dravoria.android.grocery.GroceryApp;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.base.async.BaseAsyncTask;
import com.dravoria.android.grocery.base.logging.Logger;
import com.dravoria.android.grocery.base.persistence.preferences.DataStore;
import com.dravoria.android.grocery.base.util.StringUtil;
import com.dravoria.android.grocery.config.Config;
import com.dravoria.android.grocery.event.EventManager;
import com.dravoria.android.grocery.user.User;
import com.dravoria.android.grocery.user.UserManager;
import com.dravoria.android.grocery.widget.dialog.SimpleCustomDialog;
import com.dravoria.android.grocery.widget.menuList.MenuListEmailShareItem;
import com.dravoria.android.grocery.widget.menuList.NavigationMenuListAdapter;

/**
 * An abstraction for a base activity. Implemented the Left side Navigation here
 */
public abstract class GroceryNavigationDrawerActivity extends GroceryActivity
        implements GroceryActivityHelper {
    protected ListView mNavigationItems;
    protected DrawerLayout mMainNavigation;
    protected ActionBarDrawerToggle mNavigationToggle;

    protected View loginItem;
    protected TextView loginText;
    /**
     * Set by the slide callback when the drawer starts opening and cleared when it closes below
     * half way. onPrepareOptionsMenu reads it, and it decides which title changeActionBarTitle
     * gets.
     */
    private boolean shouldGoInvisible;

    @Inject
    protected Logger log;

    @Inject
    protected EventManager eventManager;

    @Inject
    protected Config config;

    @Inject
    protected DataStore dataStore;

    @Inject
    protected UserManager userManager;

    protected GroceryApp app;

    /**
     * Read from the launching intent's extras and set back to null once forwarded, so each value
     * starts its target at most once.
     */
    protected Class nextActivityClass;

    /**
     * Implements action bar.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the application object to be a GroceryApp; otherwise it throws
        // ClassCastException.
        app = (GroceryApp) getApplication();

        // We need to provide the DRAWER at the root level of the view layout, peers of the actual content.
        // This inflates a base frame for the drawer, and adds the actual view to the frames contents
        getWindow().setFormat(PixelFormat.RGBA_8888);
        // Inflated with no parent so the DrawerLayout itself becomes the window's root view.
        mMainNavigation = (DrawerLayout) View.inflate(this, R.layout.navigation_drawer_layout, null);
        View.inflate(this, getBodyLayoutID(), (ViewGroup) mMainNavigation.findViewById(R.id.content_frame));
        setContentView(mMainNavigation);

        if (showDrawer()) {
            // These views and the toggle are looked up only when showDrawer is true; otherwise
            // they stay null, and the null checks below depend on that.
            this.mNavigationItems = ButterKnife.findById(mMainNavigation, R.id.left_drawer_items);

            // Get this since it needs some manipulation
            this.loginItem = ButterKnife.findById(this, R.id.left_drawer_login_item);
            // Found by id across the activity's whole view tree, not only inside the drawer.
            this.loginText = ButterKnife.findById(this, R.id.menu_row_title);

            // The null toolbar argument makes the toggle drive the activity's own action bar.
            this.mNavigationToggle = new ActionBarDrawerToggle(this,
                    mMainNavigation,
                    null,
                    R.string.nav_open_description,
                    R.string.nav_closed_description) {

                // Previous offset, used to tell whether the drawer is moving open (rising) or
                // closed (falling).
                float mPreviousOffset = 0f;

                /** Called when a drawer has settled in a completely closed state */
                @Override
                public void onDrawerClosed(View view) {
                    updateNavigationDrawer();
                }

                /** Called when a drawer has settled in a completely open state */
                @Override
                public void onDrawerOpened(View drawerView) {
                    updateNavigationDrawer();
                }

                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    super.onDrawerSlide(drawerView, slideOffset);
                    // Opening from 0 to 0.1 rises while the flag is false, so the flag goes true,
                    // the title becomes the app name and the menu is redrawn hidden. Closing from
                    // 0.9 to 0.7 changes nothing because it is still at or above half. Dropping
                    // from 0.6 to 0.4 resets the flag and restores the screen title.
                    if (slideOffset > mPreviousOffset && !shouldGoInvisible) {
                        shouldGoInvisible = true;
                        invalidateOptionsMenu();
                        changeActionBarTitle(true);
                    } else if (mPreviousOffset > slideOffset && slideOffset < 0.5f && shouldGoInvisible) {
                        shouldGoInvisible = false;
                        changeActionBarTitle(false);
                        invalidateOptionsMenu();
                    }
                    mPreviousOffset = slideOffset;
                    // Runs on every slide callback, so the keyboard is dismissed as soon as the
                    // drawer moves.
                    hideKeyboard();
                }
            };

            // Set the drawer toggle as the DrawerListener
            mMainNavigation.setDrawerListener(mNavigationToggle);
            // Fills the item list and login row up front so they are ready before the first open.
            updateNavigationDrawer();
        }

        // The action bar is configured whether or not the drawer is shown.
        setUpActionBar();

        setNeedToRedirect();
    }

    private void setNeedToRedirect() {
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("extra_next_activity")) {
            // The extra must hold a Class object; any other type fails this cast.
            nextActivityClass = (Class) getIntent().getExtras().get("extra_next_activity");
        }
    }

    protected void goToNextClassIfNecessary() {
        if (nextActivityClass != null) {
            Intent nextActivity = new Intent(getApplicationContext(), nextActivityClass);
            // REORDER_TO_FRONT brings an existing instance of the target activity forward instead
            // of stacking a new one.
            nextActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            // All of this activity's extras are handed on to the target.
            nextActivity.putExtras(getIntent().getExtras());

            startActivity(nextActivity);
            // Cleared so later resumes do not start the target again.
            nextActivityClass = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume rebuilds the login row, since login state may have changed on another
        // screen, and returns with the drawer closed.
        if (showDrawer()) {
            updateNavigationDrawer();
            closeNavigationDrawer();
        }
        // Forwarding happens before the popup check, and the popups are still attempted on this
        // activity.
        this.goToNextClassIfNecessary();
        showAppropriateDialog();
    }

    /**
     * Sync the toggle state after onRestoreInstanceState has occurred.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The toggle is null when showDrawer is false.
        if (this.mNavigationToggle != null) {
            this.mNavigationToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        if (this.mNavigationToggle != null) {
            this.mNavigationToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * When the drawer is off, the short-circuit keeps the null toggle from being touched. When the
     * toggle consumes the home click, true is returned without calling super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // delegate to the mNavigationToggle
        return (showDrawer() && this.mNavigationToggle.onOptionsItemSelected(item))
                || super.onOptionsItemSelected(item);
    }

    /**
     * The flag is inverted: while the drawer counts as open, every item is hidden.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hide the menu when drawer opens
        hideMenuItems(menu, !shouldGoInvisible);

        // Have overridden Activity perform additional actions
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Applies to every item, including ones subclasses add. An empty menu does nothing.
     */
    private void hideMenuItems(Menu menu, boolean visible) {
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(visible);
        }
    }

    /**
     * Subclasses return false to run without the drawer; see the fields left null in onCreate.
     */
    public boolean showDrawer() {
        return true;
    }

    @Override
    public void setUpActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            //set the title
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(getActionBarTitle());

            // Set up the custom view
            actionBar.setCustomView(R.layout.ab_custom_title);

            actionBar.setDisplayShowCustomEnabled(true);

            // Show the screen title for the closed drawer state
            changeActionBarTitle(false);
            actionBar.setIcon(R.drawable.ic_icon_ab);

            // On old platforms or when the drawer isn't shown, use the drawer icon as the up indicator
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1 || !showDrawer()) {
                // The framework id is looked up by name; 0 means it was not found, and the lookup
                // is skipped.
                final int upId = Resources.getSystem().getIdentifier("homeAsUpIndicator", "id", "android");
                if (upId > 0) {
                    ImageView upIndicator = (ImageView) findViewById(upId);
                    // The support action bar has no framework up indicator in the tree.
                    if (upIndicator != null) {
                        upIndicator.setImageResource(R.drawable.ic_drawer);
                    }
                }
            }
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    public void changeActionBarTitle(boolean isDrawerOpen) {
        final ActionBar actionBar = getSupportActionBar();
        // Requires a support action bar that already holds the ab_custom_title view from
        // setUpActionBar.
        final TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.custom_title_part_one);
        if (isDrawerOpen) {
            title.setText(R.string.app_name);
        } else {
            title.setText(getActionBarTitle());
        }
    }

    /**
     * Default screen title; subclasses override it, and it is shown whenever the drawer is closed.
     */
    @Override
    public String getActionBarTitle() {
        return getResources().getString(R.string.app_name);
    }

    public void closeNavigationDrawer() {
        mMainNavigation.closeDrawers();
    }

    /**
     * Refreshes the drawer's menu items and the login row
     */
    public void updateNavigationDrawer() {
        // A fresh adapter is built on every call, so the item list always reflects current state.
        this.mNavigationItems.setAdapter(new NavigationMenuListAdapter(this));
        this.mNavigationItems.requestLayout();
        if (userManager.isLoggedIn()) {
            User user = userManager.getUser();
            // Shows the logout label, a line break, then the user's email passed to
            // truncateWithDots with a limit of 20.
            loginText.setText(getResources().getText(R.string.nav_logout) + "\n" + StringUtil.truncateWithDots(user.getEmail(), 20));
            // The click listener is replaced on every refresh, so the row's action matches the
            // current login state.
            loginItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logout
                    SimpleCustomDialog dialog = new SimpleCustomDialog(GroceryNavigationDrawerActivity.this, R.string.nav_logout, R.string.logout_prompt, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            userManager.logout();
                            // Rebuilds the drawer after logout so the row switches to the login
                            // action.
                            updateNavigationDrawer();
                        }
                    }, null);

                    dialog.setRightButtonLabel(getString(R.string.yes));
                    dialog.setLeftButtonLabel(getString(R.string.no));
                    // Skips showing the dialog if the activity is already finishing.
                    if (!isFinishing()) {
                        dialog.show();
                    }
                }
            });
        } else {
            // Try to log in
            loginText.setText((R.string.nav_login));
            loginItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent toLogin = new Intent(GroceryNavigationDrawerActivity.this, LoginOrSignupActivity.class);
                    startActivity(toLogin);
                    // Closes the drawer after launching login, so it is shut when the user comes
                    // back.
                    mMainNavigation.closeDrawers();
                }
            });
        }
    }

    protected abstract int getBodyLayoutID();

    public abstract void updateViewFromMenu();

    /**
     * The flag starts false, so the share check always runs first. The final-price popup is tried
     * only when the share popup was not shown, and its result is ignored.
     */
    public void showAppropriateDialog() {
        boolean isDialogShowing = false;

        if (!isDialogShowing) {
            // If they're eligible to show the alert dialog, show and return
            isDialogShowing = showContactShare();
        }
        if (!isDialogShowing) {
            showFinalPricePopup();
        }
    }

    public boolean showContactShare() {
        // Both thresholds come from integer resources, and DataStore decides from them whether the
        // popup is due.
        final int delayLaunches = getResources().getInteger(R.integer.app_share_popup_delay_launches);
        final int delayDays = getResources().getInteger(R.integer.app_share_popup_delay_days);

        boolean shown = false;
        if (dataStore.showContactSharePopup(delayLaunches, delayDays)) {
            final String sharePopupTitle = getString(R.string.app_share_popup_title);
            final String sharePopupBody = getString(R.string.app_share_popup_body);

            final SimpleCustomDialog contactSharePopup = new SimpleCustomDialog(this, sharePopupTitle, sharePopupBody);
            contactSharePopup.setLeftButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The left button only records one more showing.
                    dataStore.incrementNumTimeContactShareShown();
                }
            });
            contactSharePopup.setRightButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MenuListEmailShareItem item = new MenuListEmailShareItem(GroceryNavigationDrawerActivity.this);
                    item.getListener().onClick(v);
                    // Sharing runs the same action as the menu's email-share item, then sets the
                    // count to 2.
                    dataStore.setNumTimesContactShareShown(2);
                }
            });
            contactSharePopup.setRightButtonLabel(getString(R.string.ok));
            // The left label is dontAsk when the count is exactly 1 and notRightNow otherwise.
            contactSharePopup.setLeftButtonLabel(getString(dataStore.getNumTimesContactShareShown() == 1 ? R.string.dontAsk : R.string.notRightNow));
            if (!isFinishing()) {
                contactSharePopup.show();
            }
            // Reported as shown even if the activity was finishing, which still blocks the
            // final-price popup this time.
            shown = true;
        }
        return shown;
    }

    // Async task bound to this activity
    protected abstract class SimpleAsyncTask extends BaseAsyncTask {
        @Override
        protected Activity getActivity() {
            return GroceryNavigationDrawerActivity.this;
        }
    }

    public boolean showFinalPricePopup() {
        final int delay = getResources().getInteger(R.integer.final_price_popup_delay);
        boolean shown = false;
        // All three must hold. For example, with a delay of 3 and a view count of 3, the popup
        // appears only if it was never shown and final prices are off.
        if (dataStore.getDealDetailViewCount() >= delay && !dataStore.shownFinalPricePopup() && !dataStore.showFinalPrices()) {
            final String popupTitle = getString(R.string.final_price_popup_title);
            final String popupText = getString(R.string.final_price_popup_text);

            final SimpleCustomDialog dialog = new SimpleCustomDialog(this, popupTitle, popupText);
            dialog.setLeftButtonLabel(getString(R.string.ok));
            // Marked as shown before display, so it is one-time even if finishing stops it from
            // appearing.
            dataStore.setShownFinalPricesPopup();
            if (!isFinishing()) {
                dialog.show();
            }
            shown = true;
        }
        return shown;
    }
}
