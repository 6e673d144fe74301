/*
 * A developer settings screen. onCreate fills bound text views with app, build, configuration,
 * device and data-store details, lists the sorted system features and the platform permissions
 * this package holds, and shows the signing key hash. Four collapsible sections keep their open or
 * closed state in their label text. A confirmed reset runs ResetAppData in the background to
 * delete local data and log out, then relaunches StartupActivity. resetDialog is shared between
 * the click handler that shows it and that task. Other buttons start a sync, share or clear the
 * dev console, post test notifications and open rating prompts.
 */
package com.dravoria.android.grocery.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;

import com.google.inject.Inject;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.base.async.BaseAsyncTask;
import com.dravoria.android.grocery.base.logging.DevConsoleManager;
import com.dravoria.android.grocery.base.persistence.database.DatabaseManager;
import com.dravoria.android.grocery.base.persistence.database.SuggestionDatabaseManager;
import com.dravoria.android.grocery.base.util.InfoUtil;
import com.dravoria.android.grocery.deal.MyDeal;
import com.dravoria.android.grocery.deal.MyDealManager;
import com.dravoria.android.grocery.notification.BaseNotificationManager;
import com.dravoria.android.grocery.store.Store;
import com.dravoria.android.grocery.store.StoreManager;
import com.dravoria.android.grocery.user.UserManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class DevelopmentSettingsActivity extends GroceryActivity {

    @InjectView(R.id.dev_settings_version_name)
    protected TextView versionName;

    @InjectView(R.id.dev_settings_version_code)
    protected TextView versionCode;

    @InjectView(R.id.dev_settings_database_version)
    protected TextView dataBaseVersion;

    @InjectView(R.id.dev_settings_url)
    protected TextView url;

    @InjectView(R.id.dev_settings_datastore_contents)
    protected TextView dataStoreContents;

    @InjectView(R.id.reset_app_button)
    protected Button resetAppButton;

    @InjectView(R.id.dev_settings_features)
    protected TextView featureContent;

    @InjectView(R.id.dev_settings_permissions)
    protected TextView permissionsContent;

    @InjectView(R.id.dev_settings_screen_size)
    protected TextView screenSize;

    @InjectView(R.id.dev_settings_screen_density)
    protected TextView screenDensity;

    @InjectView(R.id.dev_settings_keyhash)
    protected TextView keyHash;

    @InjectView(R.id.dev_settings_device_model)
    protected TextView model;

    @InjectView(R.id.dev_settings_device_os)
    protected TextView os;

    @InjectView(R.id.dev_settings_about_app)
    protected TextView mDevSettingsAboutApp;

    @InjectView(R.id.dev_settings_about_app_section)
    protected LinearLayout mDevSettingsAboutAppSection;

    @InjectView(R.id.dev_settings_about_device)
    protected TextView mDevSettingsAboutDevice;

    @InjectView(R.id.dev_settings_about_device_section)
    protected LinearLayout mDevSettingsAboutDeviceSection;

    @InjectView(R.id.dev_settings_dev_console)
    protected TextView mDevSettingsDevConsole;

    @InjectView(R.id.dev_settings_dev_console_log)
    protected TextView mDevSettingsDevConsoleLog;

    @InjectView(R.id.dev_settings_dev_console_section)
    protected LinearLayout mDevSettingsDevConsoleSection;

    @InjectView(R.id.dev_settings_dev_additional)
    protected TextView mDevSettingsDevAdditional;

    @InjectView(R.id.dev_settings_dev_additional_section)
    protected LinearLayout mDevSettingsDevAdditionalSection;

    @InjectView(R.id.dev_settings_experiment_variables)
    protected TextView mDevSettingsExperimentVariables;

    @Inject private MyDealManager myDealManager;

    @Inject private SuggestionDatabaseManager suggestionDatabaseManager;

    @Inject private StoreManager storeManager;

    @Inject private UserManager userManager;

    @Inject private BaseNotificationManager baseNotificationManager;

    @Inject private BaseNotificationManager notificationManager;

    /**
     * This is incremented after each test notification, so every test posts under a new ID and
     * earlier ones stay visible instead of being replaced. It starts at 0 for each new activity
     * instance.
     */
    public int testNotificationId = 0;

    /**
     * Shown while the reset runs; the reset task dismisses it when it ends either way.
     */
    private ProgressDialog resetDialog;

    @Inject private DevConsoleManager devConsoleManager;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_dev);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        versionName.setText(InfoUtil.getAppVersionName(getBaseContext()));
        // TextView.setText(int) would treat a number as a string resource ID, so the numeric
        // values here and on the next line are turned into text first.
        versionCode.setText("" + InfoUtil.getAppVersionCode(getBaseContext()));
        dataBaseVersion.setText(String.valueOf(DatabaseManager.CURRENT_DATABASE_VERSION));
        url.setText(config.getGroceryRestUrl());
        dataStoreContents.setText(dataStore.toString());

        // The hash is computed once for display; the long-press handler computes it again rather
        // than reading this view.
        keyHash.setText(getKeyHash());

        // A long press offers the hash through the system chooser to any app that accepts plain
        // text. Returning true consumes the press, so no ordinary click follows.
        keyHash.setOnLongClickListener(new View.OnLongClickListener() {

            public boolean onLongClick(final View v) {
                Toast.makeText(DevelopmentSettingsActivity.this, "Copied Key", Toast.LENGTH_LONG).show();
                final Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, getKeyHash());
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
                return true;
            }
        });

        // One feature name per line, in the case-insensitive order that getFeaturesList returns.
        final StringBuilder featureBuilder = new StringBuilder();
        for (final String feature : getFeaturesList()) {
            featureBuilder.append(feature).append("\n");
        }
        featureContent.setText(featureBuilder.toString());

        // Every String constant in Manifest.permission is checked against this package, and only
        // granted ones are listed, without their prefix; for example android.permission.INTERNET
        // shows as INTERNET. The list is built once, so grants that change while the screen is
        // open are not reflected.
        final StringBuilder permissionBuilder = new StringBuilder();
        for (final String permission : getPermissionList()) {
            final boolean permissionStatus = checkPermissionStatus(permission);
            if (permissionStatus) {
                permissionBuilder.append(getPermissionName(permission)).append("\n");
            }
        }
        permissionsContent.setText(permissionBuilder.toString());

        // Asks for confirmation first; "No" only closes the dialog and nothing is deleted.
        resetAppButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(DevelopmentSettingsActivity.this);
                builder.setMessage("Are you sure you want to reset the app");
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The last two arguments make the progress dialog indeterminate and not
                        // cancelable, so the user cannot back out of it while the reset runs.
                        resetDialog = ProgressDialog.show(DevelopmentSettingsActivity.this, "Resetting App", "Removing Data...", true, false);
                        // resetDialog must be assigned before the task starts, because both of its
                        // completion callbacks dereference it.
                        new ResetAppData().executeTask();
                    }
                });

                final AlertDialog alert = builder.create();
                alert.show();
            }
        });

        model.setText(InfoUtil.getDeviceModel());
        os.setText(InfoUtil.getOSVersion());
        // The console text is captured once here; refreshConsole reloads it on demand.
        mDevSettingsDevConsoleLog.setText(devConsoleManager.getDevConsoleMessages());
        mDevSettingsExperimentVariables.setText(config.toString());

        setScreenInformation();
    }

    /**
     * Removes the platform prefix wherever it occurs; a name without it is returned unchanged.
     */
    private String getPermissionName(final String permission) {
        return permission.replace("android.permission.","");
    }

    private boolean checkPermissionStatus(final String permission) {
        return getPackageManager().checkPermission(permission, getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Collects permission names by reflection over Manifest.permission, so the list follows the
     * constants declared by the platform the app runs on. Only static String fields are taken, and
     * an inaccessible field is skipped.
     */
    private List<String> getPermissionList() {
        final List<String> list = new ArrayList<>();
        final Field[] fields = Manifest.permission.class.getDeclaredFields();

        for(final Field field : fields) {
            try {
                if (field.getType().equals(String.class) && Modifier.isStatic(field.getModifiers())) {
                    // field.get(null) is valid because the field was checked to be static, so no
                    // instance is needed.
                    list.add((String)field.get(null));
                }
            }
            catch(final IllegalAccessException iae) {
                // this should not happen
            }
        }
        return list;
    }

    /**
     * Home is the up arrow enabled in onCreate and acts like back. The event still goes to super
     * afterwards, and any other item goes straight to super.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getActionBarTitle() {
        return "Developer Settings";
    }

    /**
     * Null entries and entries without a name are skipped; the platform reports the OpenGL ES
     * version as a FeatureInfo with a null name.
     */
    private List<String> getFeaturesList() {
        final FeatureInfo[] features = getPackageManager().getSystemAvailableFeatures();
        final List<String> featureList = new ArrayList<>();
        for (final FeatureInfo feature : features) {
            if (feature != null && feature.name != null) {
                featureList.add(feature.name);
            }
        }
        // Sorting ignores case. A case-sensitive order would put "Camera" before "bluetooth"
        // because 'C' (67) is below 'b' (98); this comparator puts bluetooth first.
        Collections.sort(featureList, new Comparator<String>() {

            @Override
            public int compare(final String lhs, final String rhs) {
                return lhs.compareToIgnoreCase(rhs);
            }
        });
        return featureList;
    }

    private void setScreenInformation() {
        final Configuration conf = getResources().getConfiguration();

        // SCREENLAYOUT_SIZE_MASK isolates the size bits from the other values packed into
        // screenLayout. Sizes not tested here, such as extra large or undefined, fall through to
        // "Unknown".
        if ((conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            screenSize.setText("Large");
        }
        else if ((conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            screenSize.setText("Normal");
        }
        else if ((conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            screenSize.setText("Small");
        }
        else {
            screenSize.setText("Unknown");
        }

        // densityDpi is matched exactly against four constants. Any other value, such as 480
        // (DENSITY_XXHIGH) or 213 (DENSITY_TV), is shown as "Unknown" with the raw number.
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int density = metrics.densityDpi;

        if (density == DisplayMetrics.DENSITY_HIGH) {
            screenDensity.setText("High (" + String.valueOf(density) + ")");
        }
        else if (density == DisplayMetrics.DENSITY_MEDIUM) {
            screenDensity.setText("Medium (" + String.valueOf(density) + ")");
        }
        else if (density == DisplayMetrics.DENSITY_LOW) {
            screenDensity.setText("Low (" + String.valueOf(density) + ")");
        }
        else if (density == DisplayMetrics.DENSITY_XHIGH) {
            screenDensity.setText("Extra High (" + String.valueOf(density) + ")");
        }
        else {
            screenDensity.setText("Unknown (" + String.valueOf(density) + ")");
        }

    }

    /**
     * Returns the Base64 text of the SHA-1 digest of a signing certificate of the named package.
     * It returns an empty string if the package or the algorithm is not found, or if there are no
     * signatures. Base64.DEFAULT ends the output with a line break, so a 20-byte digest becomes 28
     * characters plus a newline.
     */
    private String getKeyHash() {
        try {
            final PackageInfo info = getPackageManager().getPackageInfo("com.dravoria.android.grocery", PackageManager.GET_SIGNATURES);
            // Only the first signature is hashed
            for (int i = 0, l = info.signatures.length; i < l; i++) {
                final Signature signature = info.signatures[i];
                final MessageDigest md = MessageDigest.getInstance("SHA-1");
                md.update(signature.toByteArray());
                final String hash =  Base64.encodeToString(md.digest(), Base64.DEFAULT);
                log.d(DevelopmentSettingsActivity.class, "KeyHash: " + hash);

                return hash;
            }
        }
        catch (final NoSuchAlgorithmException e1) {
        }
        catch (final PackageManager.NameNotFoundException e) {
        }
        return "";
    }

    private static String convertToHex(final byte[] data) {
        final StringBuilder buf = new StringBuilder();
        for (final byte b : data) {
            int halfbyte = (b >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
                halfbyte = b & 0x0F;
            } while(two_halfs++ < 1);
            buf.append(":");
        }
        return buf.toString();
    }

    /**
     * The work is in exceptionalLabor, which may throw. Only onPostSuccess leaves this screen;
     * onPostFailure just closes the dialog and keeps whatever had already been deleted.
     */
    private class ResetAppData extends BaseAsyncTask {

        @Override
        protected void onPostSuccess() {
            resetDialog.dismiss();
            Toast.makeText(getActivity(), "App reset to first install settings", Toast.LENGTH_LONG).show();
            // The settings screen finishes right after starting StartupActivity, so back does not
            // return to it.
            final Intent intent = new Intent(DevelopmentSettingsActivity.this.getApplicationContext(), StartupActivity.class);
            startActivity(intent);
            finish();
        }

        @Override
        protected void onPostFailure() {
            resetDialog.dismiss();
        }

        @Override
        public void exceptionalLabor() throws Exception {
            // Each saved deal is removed by its deal ID; getDeal() is dereferenced for every entry
            // in the list.
            final List<MyDeal> myDeals = myDealManager.getSortedShoppingListDealItems();
            for (final MyDeal myDeal : myDeals) {
                myDealManager.removeMyDealWithDealId(myDeal.getDeal().getDealId());
            }

            // Subscriptions are cleared with the activity as context before the local data store,
            // suggestions, API cache and stores are wiped.
            baseNotificationManager.clearAllSubscriptions(getActivity());

            dataStore.clear();

            suggestionDatabaseManager.clearSuggestions();

            apiCacheManager.flushAll();

            // Each saved store is removed one at a time through StoreManager.
            for (final Store myStore : storeManager.getSavedStores()) {
                storeManager.remove(myStore);
            }

            // Logout is the last step, so an exception in any earlier step leaves the user signed
            // in.
            userManager.logout();
        }

        /**
         * Supplies the outer activity to BaseAsyncTask and to the call above that needs an
         * activity.
         */
        @Override
        protected Activity getActivity() {
            return DevelopmentSettingsActivity.this;
        }
    }

    protected void startSync() {
        performSyncTask(true);
    }

    /**
     * The label text is the section's state: "(show)" means collapsed, so a click expands the
     * section and changes the label to "(hide)". Any other text collapses it, so if the layout's
     * first label is not exactly "(show)", the first click collapses. The next three methods
     * follow the same pattern.
     */
    protected void expandOrContractSectionAboutApp() {
        final String label = mDevSettingsAboutApp.getText().toString();

        if (label.equals("(show)")) {
            mDevSettingsAboutAppSection.setVisibility(View.VISIBLE);
            mDevSettingsAboutApp.setText("(hide)");
        }
        else {
            mDevSettingsAboutAppSection.setVisibility(View.GONE);
            mDevSettingsAboutApp.setText("(show)");
        }
    }

    protected void expandOrContractSectionAboutDevice() {
        final String label = mDevSettingsAboutDevice.getText().toString();

        if (label.equals("(show)")) {
            mDevSettingsAboutDeviceSection.setVisibility(View.VISIBLE);
            mDevSettingsAboutDevice.setText("(hide)");
        }
        else {
            mDevSettingsAboutDeviceSection.setVisibility(View.GONE);
            mDevSettingsAboutDevice.setText("(show)");
        }
    }

    protected void expandOrContractSectionDevConsole() {
        final String label = mDevSettingsDevConsole.getText().toString();

        if (label.equals("(show)")) {
            mDevSettingsDevConsoleSection.setVisibility(View.VISIBLE);
            mDevSettingsDevConsole.setText("(hide)");
        }
        else {
            mDevSettingsDevConsoleSection.setVisibility(View.GONE);
            mDevSettingsDevConsole.setText("(show)");
        }
    }

    protected void expandOrContractSectionAdditional() {
        final String label = mDevSettingsDevAdditional.getText().toString();

        if (label.equals("(show)")) {
            mDevSettingsDevAdditionalSection.setVisibility(View.VISIBLE);
            mDevSettingsDevAdditional.setText("(hide)");
        }
        else {
            mDevSettingsDevAdditionalSection.setVisibility(View.GONE);
            mDevSettingsDevAdditional.setText("(show)");
        }
    }

    protected void refreshConsole() {
        mDevSettingsDevConsoleLog.setText(devConsoleManager.getDevConsoleMessages());
    }

    /**
     * Shares what the log view currently shows, not the manager's latest messages, so newer
     * entries appear only after refreshConsole. The flag marks the receiving activity to be
     * dropped from this task when the task is reset.
     */
    protected void copyConsole() {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.putExtra(Intent.EXTRA_TEXT, mDevSettingsDevConsoleLog.getText().toString());
        startActivity(Intent.createChooser(intent, "Where do you want this log?"));
    }

    /**
     * Clears the stored messages, then redraws from the manager, so the view ends empty unless new
     * messages arrive in between.
     */
    protected void clearConsole() {
        devConsoleManager.clearDevConsole();
        refreshConsole();
    }

    /**
     * Builds a test notification whose tap opens PushNotificationReceiverActivity with a fixed
     * URI. Request code 0 with FLAG_UPDATE_CURRENT means every test shares one PendingIntent,
     * which is updated each time. The current date in the text makes each body distinct.
     */
    protected void addNotification() {
        final Intent handlerIntent = new Intent(getApplicationContext(), PushNotificationReceiverActivity.class);
        handlerIntent.setData(Uri.parse("favado://sales/"));

        final PendingIntent contentIntent = PendingIntent.getActivity(this, 0, handlerIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        final Notification notification = notificationManager.getNotification(this, "Favado Test", "This is a test notification: " +  new Date(), contentIntent);

        final NotificationManager systemNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Posting under testNotificationId and then incrementing it gives IDs 0, 1, 2, so three
        // taps show three separate notifications.
        systemNotificationManager.notify(testNotificationId, notification);

        testNotificationId ++;
    }

    protected void showPrerating() {
        feedbackManager.showPreRating();
    }

    /**
     * Opens the rating prompt directly through feedbackManager, passing "Dev" as its argument.
     */
    protected void showRating() {
        feedbackManager.showRating("Dev");
    }
}
