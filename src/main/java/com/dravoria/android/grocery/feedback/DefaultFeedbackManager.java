/*
 * Manages the feedback and app-rating prompts against the Activity held from startSession until
 * the matching endSession, which every dialog, version lookup and email intent uses. Rating state
 * lives in DataStore under the RATINGS_* keys: a rated-or-dismissed flag, a pre-rating-seen flag,
 * the app version, and the launch count and date when the prompt was last shown or reset.
 * showRatingIfConditionsAreMet checks that state against the Config launch and day thresholds and
 * opens the pre-rating dialog, which rewrites the state. resetRatingConditionsIfNecessary rewrites
 * it after a version change. Feedback goes either through GroceryApiService with a diagnostics
 * map, or out as an ACTION_SEND email intent built from part of that map.
 */
package com.dravoria.android.grocery.feedback;

import android.app.Activity;
import android.content.Intent;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.api.GroceryApiService;
import com.dravoria.android.grocery.base.logging.DevConsoleManager;
import com.dravoria.android.grocery.base.logging.Logger;
import com.dravoria.android.grocery.base.persistence.preferences.DataStore;
import com.dravoria.android.grocery.base.util.InfoUtil;
import com.dravoria.android.grocery.base.util.StringUtil;
import com.dravoria.android.grocery.config.Config;
import com.dravoria.android.grocery.deal.MyDealManager;
import com.dravoria.android.grocery.event.EventManager;
import com.dravoria.android.grocery.event.EventName;
import com.dravoria.android.grocery.store.Store;
import com.dravoria.android.grocery.user.UserManager;
import com.dravoria.android.grocery.widget.dialog.FeedbackDialog;
import com.dravoria.android.grocery.widget.dialog.PreRatingsDialog;
import com.dravoria.android.grocery.widget.dialog.RatingsDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * There is one shared instance, so currentActivity is a single reference for the whole app and
 * each new startSession replaces it.
 */
@Singleton
public class DefaultFeedbackManager implements FeedbackManager {

    @Inject
    private Config config;

    @Inject
    private DataStore dataStore;

    @Inject
    private GroceryApiService groceryApiService;

    @Inject
    private UserManager userManager;

    @Inject
    private Logger log;

    @Inject
    private MyDealManager myDealManager;

    @Inject
    private DevConsoleManager devConsoleManager;

    @Inject
    private EventManager eventManager;

    /**
     * DataStore keys for the rating state. They are public and not final, so reassigning one
     * elsewhere would change where the values are read and written.
     */
    public static String RATINGS_USER_RATED_OR_DISMISSED = "ratings_user_rated_or_dismissed";
    public static String RATINGS_PRERATING_SEEN = "ratings_prerating_seen";
    public static String RATINGS_DATE_LAST_SEEN = "ratings_date_last_seen";
    public static String RATINGS_LAUNCH_COUNT_LAST_SEEN = "ratings_launch_count_last_seen";
    public static String RATINGS_CURRENT_APP_VERSION = "ratings_current_app_version";

    /**
     * Set by startSession and cleared by endSession. showFeedback, showRating and
     * fireSendFeedbackEmailIntent dereference it without a null check, so they may only run inside
     * a session.
     */
    private Activity currentActivity;

    /**
     * Collects diagnostics: OS, version as name and code (for example "2.1 (45)"), device model
     * and login state. User id, email, zip and first name are added only when logged in, so
     * containsKey("userId") tells callers the login state.
     */
    private Map<String, String> getExtraFeedbackData() {
        Map<String, String> extraData = new HashMap<String, String>();
        extraData.put("os", "Android " + InfoUtil.getOSVersion());
        extraData.put("version", String.format("%s (%d)", InfoUtil.getAppVersionName(currentActivity), InfoUtil.getAppVersionCode(currentActivity)));
        extraData.put("deviceModel", InfoUtil.getDeviceModel());
        extraData.put("loggedInState", userManager.isLoggedIn() + "");
        if (userManager.isLoggedIn()) {
            extraData.put("userId", userManager.getUser().getUserId());
            extraData.put("userEmail", userManager.getUser().getEmail());
            extraData.put("userZip", userManager.getUser().getZip());
            extraData.put("userFirstName", userManager.getUser().getFirstName());
        }
        extraData.put("lastStoreDealListSync", dataStore.getLastDealUpdateDate().toString());

        List<String> chainRegionNames = new ArrayList<String>();
        for (Store store : userManager.getMyStores()) {
            chainRegionNames.add(store.getChainRegionName());
        }
        extraData.put("chainRegionNames", StringUtil.getCSVfromList(chainRegionNames));
        extraData.put("shoppingListDealIds", StringUtil.getCSVfromList(myDealManager.getDealIdsInShoppingListDealItems()));
        extraData.put("devConsoleLog", devConsoleManager.getDevConsoleMessages());
        extraData.put("dataStoreContents", dataStore.toString());
        extraData.put("mixpanelId",  dataStore.getUniqueIdentifier());
        return extraData;
    }

    /**
     * Stores the activity for later dialogs. A non-empty test_application_version resource then
     * overwrites the stored app version on each session start, so didAppUpgrade compares the real
     * version against that test value.
     */
    @Override
    public void startSession(Activity activity) {
        this.currentActivity = activity;

        if (activity != null) {
            String testAppVersion = activity.getString(R.string.test_application_version);
            if (StringUtil.isNotNullOrEmpty(testAppVersion)) {
                setCurrentAppVersion(testAppVersion);
            }
        }
    }

    /**
     * Clears the reference only if it still points at this activity. When a new activity starts
     * before the old one ends, the old endSession does not wipe the new reference.
     */
    @Override
    public void endSession(Activity activity) {
        if (this.currentActivity == activity) {
            this.currentActivity = null;
        }
    }

    @Override
    public void showFeedback() {
        FeedbackDialog dialog = new FeedbackDialog(currentActivity);
        if (!currentActivity.isFinishing()) {
            dialog.show();
            eventManager.logScreenView(EventName.FEEDBACK);
        }
    }

    /**
     * Returns true when the conditions pass, even if showPreRating then skips the dialog because
     * no activity is held or it is finishing.
     */
    @Override
    public boolean showRatingIfConditionsAreMet() {
        boolean shouldShowRating = true;
        // Launches
        if (getRatingsUserRatedOrDismissed() || getPreRatingSeen()) {
            shouldShowRating = false;
            log.debugWithConsole(getClass(), "Rating Not Shown: User has seen");
        } else {
            // Launch gate example: with a delay of 3, 10 total launches and 8 recorded when last
            // seen, 10 - 8 = 2 is below 3, so the prompt waits. With the default recorded count of
            // 0, all launches count.
            int ratingsLaunchesCount = config.getRatingsDelayLaunches();
            long launchCountSinceLastSeen = dataStore.getNumLaunches() - getRatingsLaunchCountLastSeen();
            if (ratingsLaunchesCount > launchCountSinceLastSeen) {
                shouldShowRating = false;
                log.debugWithConsole(getClass(), String.format("Rating Not Shown: Number of Launches Needed: %d was %s", ratingsLaunchesCount, launchCountSinceLastSeen));
            }
        }

        // Both dates are cut to midnight so the day gate counts calendar days, not 24-hour spans
        // from the exact time last seen.
        Calendar rightNow = Calendar.getInstance();
        rightNow.setTime(new Date());
        rightNow.set(Calendar.HOUR_OF_DAY, 0);
        rightNow.set(Calendar.MINUTE, 0);
        rightNow.set(Calendar.SECOND, 0);
        rightNow.set(Calendar.MILLISECOND, 0);

        Calendar lastSeen = Calendar.getInstance();
        lastSeen.setTime(getRatingsDateLastSeen());
        lastSeen.set(Calendar.HOUR_OF_DAY, 0);
        lastSeen.set(Calendar.MINUTE, 0);
        lastSeen.set(Calendar.SECOND, 0);
        lastSeen.set(Calendar.MILLISECOND, 0);

        // Date
        if (shouldShowRating) {
            // Day gate, checked only if the earlier gates passed. Last seen on the 1st with a
            // delay of 3 gives the 4th, so the prompt can show from midnight of the 4th onward.
            final int ratingsDelayDays = config.getRatingsDelayDays();
            lastSeen.add(Calendar.DATE, ratingsDelayDays);

            if (lastSeen.getTime().getTime() <= rightNow.getTime().getTime()) {
                shouldShowRating = true;
            } else {
                shouldShowRating = false;
                String logMessage = String.format("Rating Not Shown: Not correct Number of Days(%d) last was (%s), next is(%s), and now is (%s)", ratingsDelayDays, getRatingsDateLastSeen(), lastSeen.getTime(), rightNow.getTime());
                log.debugWithConsole(getClass(), logMessage);
            }
        }

        // Only the pre-rating dialog opens here; showRating is left to other callers.
        if (shouldShowRating) {
            showPreRating();
            log.debugWithConsole(getClass(), "Rating Shown");
        }
        return shouldShowRating;
    }

    /**
     * Acts only when the stored version differs from the current name and the user has not rated
     * or dismissed. It clears the pre-rating flag and resets the launch count and date to now, so
     * after an upgrade both delays must pass again.
     */
    @Override
    public void resetRatingConditionsIfNecessary() {
        if (!didAppUpgrade() || getRatingsUserRatedOrDismissed()) {
            log.debugWithConsole(getClass(), String.format("Do Not need to Reset:  LaunchCountLastSeen: %d  DateLastSeen: %s LastAppVersionSeen: %s", getRatingsLaunchCountLastSeen(), getRatingsDateLastSeen(), getCurrentAppVersion()));
            return;
        }

        setPreRatingSeen(false);
        setCurrentAppVersion(getAppVersionName());
        setRatingsLaunchCountLastSeen((long) dataStore.getNumLaunches());
        setRatingsDateLastSeen(new Date());
        log.debugWithConsole(getClass(), String.format("Reset Rating Settings:  LaunchCountLastSeen: %d  DateLastSeen: %s LastAppVersionSeen: %s", getRatingsLaunchCountLastSeen(), getRatingsDateLastSeen(), getCurrentAppVersion()));
    }

    /**
     * Records the seen flag, version, launch count and date only after the dialog is shown. A null
     * or finishing activity leaves the state untouched, so a later call can try again.
     */
    @Override
    public void showPreRating() {
        if (currentActivity != null) {
            PreRatingsDialog dialog = new PreRatingsDialog(currentActivity);
            if (!currentActivity.isFinishing()) {
                dialog.show();
                setPreRatingSeen(true);
                setCurrentAppVersion(InfoUtil.getAppVersionName(currentActivity));
                setRatingsLaunchCountLastSeen((long) dataStore.getNumLaunches());
                setRatingsDateLastSeen(new Date());
            }
        }
    }

    @Override
    public void showRating(String source) {
        RatingsDialog dialog = new RatingsDialog(currentActivity, source);
        if (!currentActivity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Sends the message with the full diagnostics map and returns the API service's result.
     */
    @Override
    public boolean sendFeedbackEmail(String from, String feedbackMessage) {
        Map<String, String> extraFeedbackData = getExtraFeedbackData();
        return groceryApiService.sendFeedbackEmail(from, feedbackMessage, extraFeedbackData);
    }

    @Override
    public boolean sendChainRegionRequest(String requestedChain, Double lat, Double lng, String zip) {
        return groceryApiService.sendChainRegionRequest(requestedChain, lat, lng, zip);
    }

    /**
     * Builds a plain-text body: the message, a blank line, then version, OS, device and login
     * lines, then the unique identifier with "|userId" appended when logged in.
     */
    @Override
    public void fireSendFeedbackEmailIntent(String feedbackMessage) {
        Map<String, String> extraFeedbackData = getExtraFeedbackData();
        StringBuilder messageBuffer = new StringBuilder();
        messageBuffer.append(feedbackMessage);
        messageBuffer.append("\n\n");
        messageBuffer.append("App Version: " + extraFeedbackData.get("version") + "\n");
        messageBuffer.append("OS Version: " + extraFeedbackData.get("os") + "\n");
        messageBuffer.append("Device Model: " + extraFeedbackData.get("deviceModel") + "\n");
        messageBuffer.append("Logged In: " + extraFeedbackData.get("loggedInState") + "\n");
        messageBuffer.append(extraFeedbackData.get("mixpanelId"));


        if (extraFeedbackData.containsKey("userId")) {
            messageBuffer.append("|" + extraFeedbackData.get("userId"));
        }

        messageBuffer.append("\n");
        // The recipient switches to a test address when Config reports a development build.
        String toEmail = "feedback@company.example";
        if (config.isDevelopment()) {
            toEmail = "dev+feedbacktest@company.example";
        }
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, currentActivity.getString(R.string.feedback_dialog_manual_email_subject));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{toEmail});
        emailIntent.putExtra(Intent.EXTRA_TEXT, messageBuffer.toString());
        currentActivity.startActivity(emailIntent);
    }

    /**
     * Compares the current version name with the stored one, ignoring case. With nothing stored,
     * the default "0.0" is used, so any other version name counts as an upgrade.
     */
    private boolean didAppUpgrade() {
        String currentVersion = getAppVersionName();
        String lastSeenVersion = getCurrentAppVersion();
        return !currentVersion.equalsIgnoreCase(lastSeenVersion);
    }

    @Override
    public String getAppVersionName() {
        return InfoUtil.getAppVersionName(currentActivity);
    }

    private Long getRatingsLaunchCountLastSeen() {
        return dataStore.getLongValue(RATINGS_LAUNCH_COUNT_LAST_SEEN, 0l);
    }

    private void setRatingsLaunchCountLastSeen(Long ratingsLaunchCountLastSeen) {
        dataStore.setLongValue(RATINGS_LAUNCH_COUNT_LAST_SEEN, ratingsLaunchCountLastSeen);
    }

    /**
     * Returns the stored time, falling back to the first-install time when nothing is stored.
     * showRatingIfConditionsAreMet does its own truncation to midnight.
     */
    private Date getRatingsDateLastSeen() {

        Long dateInMillis = dataStore.getLongValue(RATINGS_DATE_LAST_SEEN, dataStore.getFirstInstalledTime());

        Date dateNoTime = new Date(dateInMillis);
        dateNoTime.setHours(0);
        dateNoTime.setMinutes(0);
        dateNoTime.setSeconds(0);

        return new Date(dateInMillis);
    }

    /**
     * Changes the given Date in place, zeroing hours, minutes and seconds but not milliseconds,
     * before storing it. Callers pass a fresh new Date().
     */
    private void setRatingsDateLastSeen(Date ratingsDateLastSeen) {
        ratingsDateLastSeen.setHours(0);
        ratingsDateLastSeen.setMinutes(0);
        ratingsDateLastSeen.setSeconds(0);
        dataStore.setLongValue(RATINGS_DATE_LAST_SEEN, ratingsDateLastSeen.getTime());
    }

    private boolean getRatingsUserRatedOrDismissed() {
        return dataStore.getBooleanValue(RATINGS_USER_RATED_OR_DISMISSED);
    }

    /**
     * Once true, showRatingIfConditionsAreMet never shows the prompt and
     * resetRatingConditionsIfNecessary never resets, until the flag is set back to false.
     */
    @Override
    public void setRatingsUserRatedOrDismissed(boolean ratingsUserRatedOrDismissed) {
        dataStore.setBooleanValue(RATINGS_USER_RATED_OR_DISMISSED, ratingsUserRatedOrDismissed);
    }

    private boolean getPreRatingSeen() {
        return dataStore.getBooleanValue(RATINGS_PRERATING_SEEN);
    }

    private void setPreRatingSeen(boolean ratingsPreRatingSeen) {
        dataStore.setBooleanValue(RATINGS_PRERATING_SEEN, ratingsPreRatingSeen);
    }

    @Override
    public String getCurrentAppVersion() {
        return dataStore.getStringValue(RATINGS_CURRENT_APP_VERSION, "0.0");
    }

    private void setCurrentAppVersion(String ratingsLastAppVersion) {
        dataStore.setStringValue(RATINGS_CURRENT_APP_VERSION, ratingsLastAppVersion);
    }

}
