/*
 * Wraps the Parse SDK for the app. init configures and starts Parse once per process from Config
 * values, registers the device installation and turns on revocable sessions; the other methods
 * depend on Parse having been started by it. Signup, login and password reset use blocking calls
 * and turn ParseException into SavingsParseException, while push subscriptions and installation
 * updates save in the background. The current ParseUser and the current ParseInstallation are the
 * shared state that the methods read and write.
 */
package com.dravoria.android.grocery.base.parse;

import android.content.Context;
import android.content.Intent;

import bolts.Task;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.parse.Parse;
import com.parse.ParseAnalytics;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.dravoria.android.grocery.base.logging.Logger;
import com.dravoria.android.grocery.base.util.StringUtil;
import com.dravoria.android.grocery.config.Config;
import com.dravoria.android.grocery.exception.SavingsParseException;

import java.util.List;
import java.util.Set;

@Singleton
public class DefaultParseManager implements ParseManager
{
    /**
     * Static rather than per instance, so the once-only guard in init holds across every instance
     * in the process, not just this singleton.
     */
    private static boolean initiliazed = false;

    @Inject
    private Config config;
    @Inject
    private Logger log;

    @Override
    public void init(Context applicationContext)
    {
        if (!initiliazed)
        {
            // Application id, client key and server address all come from Config, so pointing the
            // app at another backend needs only a Config change.
            Parse.Configuration parseConfig = new Parse.Configuration.Builder(applicationContext)
                    .applicationId(config.getParseApplicationId())
                    .clientKey(config.getParseClientId())
                    .server(config.getParseServer())
                    .build();
            Parse.initialize(parseConfig);

            // Saving the current installation registers this device with the server, so later
            // channel and user data have a record to attach to.
            ParseInstallation installation = ParseInstallation.getCurrentInstallation();
            installation.saveInBackground();

            ParseUser.enableRevocableSessionInBackground();
            log.debugWithConsole(getClass(), "Parse initialized: " + config.getParseServer());
            ParseUser user = getUser();
            if (user != null)
            {
                log.debugWithConsole(getClass(), "Parse user: oid=" + user.getObjectId() + " email: " + user.getEmail());
            }

            initiliazed = true;
        }
    }

    @Override
    public void subscribeToNotification(String notificationKey)
    {
        ParsePush.subscribeInBackground(notificationKey, new SaveCallback() {
            @Override
            public void done(ParseException e) {
                // The callback runs on completion whatever the outcome, since e is not checked,
                // and links the installation to the user only when someone is logged in.
                ParseInstallation installation = ParseInstallation.getCurrentInstallation();
                if (ParseUser.getCurrentUser() != null) {
                    installation.put("user", ParseUser.getCurrentUser());
                    installation.saveInBackground();
                }
            }
        });
    }

    @Override
    public void unsubscribeToNotification(String notificationKey)
    {
        ParsePush.unsubscribeInBackground(notificationKey);
    }

    @Override
    public ParseUser getUser()
    {
        return ParseUser.getCurrentUser();
    }

    @Override
    public ParseUser signup(String email, String login, String firstName, String zip, String birthYear, String gender, boolean isSubscribedToNewsletter)
    {
        // Reuses the current user when there is one, so its data is carried into the signup;
        // otherwise a fresh user is created.
        ParseUser user = ParseUser.getCurrentUser();
        if (user == null)
        {
            user = new ParseUser();
        }
        // The email serves as both username and email, and the login argument becomes the
        // password, which matches how login later passes the same two values.
        user.setUsername(email);
        user.setPassword(login);
        user.setEmail(email);

        user.put("zip", zip);
        user.put("firstName", firstName);
        // The publisher id is stored as a decimal string, so 42 becomes "42".
        user.put("publisherId", String.format("%d", config.getDefaultPublisherId()));
        user.put("newsletter", isSubscribedToNewsletter);

        // Gender and birth year are set only when non-empty, so blank form values never overwrite
        // those fields with empty strings.
        if (StringUtil.isNotNullOrEmpty(gender))
        {
            user.put("gender", gender);
        }
        if (StringUtil.isNotNullOrEmpty(birthYear))
        {
            user.put("birthYear", birthYear);
        }

        try
        {
            // signUp blocks the calling thread; SavingsParseException goes out of a method that
            // declares no throws clause, so it is unchecked and callers need not declare it.
            user.signUp();
            log.d(ParseManager.class, "Full User Created");
        }
        catch (ParseException e)
        {
            log.e(ParseManager.class, "Account Creation Fail", e);
            throw new SavingsParseException(e);
        }
        return ParseUser.getCurrentUser();
    }

    @Override
    public ParseUser login(String email, String login)
    {
        try
        {
            // The user is read back from getCurrentUser after logIn succeeds, and the result is
            // null-checked before logging because getCurrentUser may still return null.
            ParseUser.logIn(email, login);
            ParseUser user = ParseUser.getCurrentUser();
            if (user != null)
            {
                log.debugWithConsole(getClass(), "User: " + user.getEmail() + " oid: " + user.getObjectId());
            }
            return user;
        }
        catch (ParseException e)
        {
            log.e(ParseManager.class, "Login Fail", e);
            throw new SavingsParseException(e);
        }
    }

    @Override
    public void logout()
    {
        ParseUser.logOut();
    }

    @Override
    public void forgotPassword(String email)
    {
        try
        {
            // Blocks until the server accepts the reset request; any ParseException is wrapped and
            // rethrown.
            ParseUser.requestPasswordReset(email);
        }
        catch (ParseException e)
        {
            throw new SavingsParseException(e);
        }
    }

    @Override
    public void updateUserLoggedInState(boolean isLoggedIn)
    {
        ParseUser user = this.getUser();
        if (user != null)
        {
            // The state is stored as the string "Yes" or "No", and a save happens only when it
            // differs from the stored value; for example, a stored "Yes" with isLoggedIn true
            // causes no network write.
            String loggedInState = isLoggedIn ? "Yes" : "No";
            String currentLoggedInState = user.getString("LoggedIn");
            if (!loggedInState.equals(currentLoggedInState))
            {
                log.d(getClass(), "Setting Logged In State" + loggedInState);
                user.put("LoggedIn", loggedInState);
                // Logging out waits for the save: logOut would revoke the session under it, and
                // a save that ends after logOut makes the user current again.
                Task<Void> save = user.saveInBackground();
                if (!isLoggedIn)
                {
                    try
                    {
                        // Blocks the caller until the save ends, whether it succeeded or failed;
                        // the task's error is not examined.
                        save.waitForCompletion();
                    }
                    catch (InterruptedException e)
                    {
                        // On interruption the method only logs and returns.
                        log.w(getClass(), "Interrupted saving Logged In State", e);
                    }
                }
            }
        }
    }

    @Override
    public void syncSubscriptions(Set<String> channels)
    {
        // Only removes channels: each installation channel missing from the given set is
        // unsubscribed, and channels in the set are never added; with installation channels {a, b}
        // and set {b, c}, only a is unsubscribed and c stays unsubscribed.
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        if (installation != null)
        {
            List<String> installationChannels = installation.getList("channels");
            if (installationChannels != null)
            {
                for (String installationChannel : installationChannels)
                {
                    if (!channels.contains(installationChannel))
                    {
                        unsubscribeToNotification(installationChannel);
                    }
                }
            }
        }
    }

    @Override
    public void updateInstallationInfo(final String advertisingId, final String deviceModel, final String deviceOS,
                                       final String appVersion, final List<Long> signedUpRegions, final List<Long> shoppingList,
                                       final List<String> shoppingListCustomItems, final boolean isTablet) {
        // The three lists are flattened to comma-separated strings by StringUtil before being
        // stored, and the save runs in the background, so the method returns before the server has
        // the data.
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put("advertisingId", advertisingId);
        installation.put("deviceModel", deviceModel);
        installation.put("deviceOS", deviceOS);
        installation.put("favadoVersion", appVersion);
        installation.put("chainRegions", StringUtil.getCSVfromList(signedUpRegions));
        installation.put("shoppingList", StringUtil.getCSVfromList(shoppingList));
        installation.put("shoppingListCustom", StringUtil.getCSVfromList(shoppingListCustomItems));
        installation.put("isTablet", isTablet);
        installation.saveInBackground();

        log.debugWithConsole(getClass(), "Installation updated. oid=" + installation.getObjectId() + " aid=" + advertisingId);
    }

    @Override
    public void logPushOpen(Intent launchIntent)
    {
        log.debugWithConsole(getClass(), "Logged App Open to Parse");
        // Records an app open on the server from the intent that launched the app, so a push that
        // opened it can be counted.
        ParseAnalytics.trackAppOpenedInBackground(launchIntent);
    }

	@Override
	public String getInstallationObjectId()
	{
		return ParseInstallation.getCurrentInstallation().getObjectId();
	}
}
