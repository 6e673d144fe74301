package com.dravoria.android.grocery;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dravoria.android.grocery.activity.DeepLinkReceiverActivity;
import com.dravoria.android.grocery.deal.Deal;
import com.dravoria.android.grocery.deal.DealManager;
import com.dravoria.android.grocery.deal.MyDeal;
import com.dravoria.android.grocery.store.Store;
import com.dravoria.android.grocery.store.StoreDealList;
import com.dravoria.android.grocery.store.StoreManager;
import com.dravoria.android.grocery.sync.RemotePreferencesManager;
import com.dravoria.android.grocery.user.UserManager;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import roboguice.RoboGuice;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user would under Robolectric: starts screens, lets the app's background
 * tasks and the main looper run, follows the screens the app starts, and reads what a screen shows;
 * sets up the app's state the app's own way, and reads what the backend stand-in received.
 */
public class AppDriver {

    private static final long TIMEOUT_MS = 20000;

    /** Lets queued main-thread work and the app's background tasks run until the condition holds. */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets the main looper and background work run for the given time. */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T start(Class<T> activityClass) {
        return start(activityClass, new Intent(RuntimeEnvironment.getApplication(), activityClass));
    }

    public static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        return controller.get();
    }

    /** Waits until the app starts another screen from any activity, and brings that screen up. */
    public static Activity next() {
        final Intent[] started = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return open(started[0]);
    }

    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return start((Class<Activity>) c, intent);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The texts a person sees on the screen: every shown, non-empty TextView. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Clicks the shown, clickable view holding the given text, as a tap on it would; false if none shows it. */
    public static boolean clickText(ViewGroup root, String text) {
        View target = findText(root, text);
        if (target == null) {
            return false;
        }
        while (!target.isClickable()) {
            target = (View) target.getParent();
        }
        target.performClick();
        settle(100);
        return true;
    }

    /** The shown TextView holding exactly the text, the view itself or one below it; null if none. */
    public static View findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The titles of the rows of the screen's settings list (settings and help screens). */
    public static List<String> menuRowTitles(Activity screen) {
        ListView list = (ListView) screen.findViewById(R.id.settings_list);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.menu_row_title)).getText().toString());
        }
        return titles;
    }

    /** Taps the settings-list row with the given title; returns the screen it starts, if any. */
    public static Intent clickMenuRow(Activity screen, String title) {
        return clickMenuRow(screen, R.id.settings_list, title);
    }

    /** Taps the row with the given title in the list (settings rows or drawer); returns the screen it starts, if any. */
    public static Intent clickMenuRow(Activity screen, int listId, String title) {
        ListView list = (ListView) screen.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.menu_row_title)).getText().toString())) {
                // Screens started before (e.g. by a screen opened earlier) are not this tap's.
                while (shadowOf(screen).getNextStartedActivity() != null) {
                }
                row.performClick();
                settle(50);
                return shadowOf(screen).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** The scheme of the app's deep links, from the receiver's intent filter in the manifest. */
    public static String deepLinkScheme() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getIntentFiltersForActivity(
                new ComponentName(RuntimeEnvironment.getApplication(), DeepLinkReceiverActivity.class)).get(0).getDataScheme(0);
    }

    /** The app's instance of the type, from its RoboGuice injector. */
    /**
     * The process ends, as after a test that signs in: its upload session stops, and Parse, which
     * keeps its current user across tests, has none.
     */
    public static void endProcess() {
        instance(RemotePreferencesManager.class).endSyncSession();
        ParseUser.logOut();
    }

    public static <T> T instance(Class<T> type) {
        return RoboGuice.getOrCreateBaseApplicationInjector(RuntimeEnvironment.getApplication()).getInstance(type);
    }

    /** The app's UserManager. */
    public static UserManager userManager() {
        return instance(UserManager.class);
    }

    /** The app's StoreManager. */
    public static StoreManager storeManager() {
        return instance(StoreManager.class);
    }

    /** Saves the stores of these chain regions found near zip 43215 as AddStoreActivity's list does; returns them. */
    public static List<Store> saveStores(long... chainRegionIds) {
        List<Store> saved = new ArrayList<Store>();
        for (Store store : storeManager().lookupStoresByLocation(39.9612, -82.9988)) {
            for (long chainRegionId : chainRegionIds) {
                if (store.getChainRegionId() == chainRegionId) {
                    store.setId(0);
                    userManager().addMyStore(store);
                    saved.add(store);
                }
            }
        }
        return saved;
    }

    /** Adds deals as a deal row's "+" does (AbstractExpandableDealListAdapterBuilder.addOrRemoveToShoppingList); returns them. */
    public static List<Deal> addToShoppingList(long... dealIds) {
        List<Long> ids = new ArrayList<Long>();
        for (long id : dealIds) {
            ids.add(id);
        }
        List<Deal> deals = instance(DealManager.class).getDealsById(ids);
        for (Deal deal : deals) {
            Store store = storeManager().getSavedStore(deal.getChainRegionId());
            StoreDealList list = storeManager().getStoreDealList(store, deal.getDealListId());
            userManager().addToShoppingList(store, list, deal, false);
        }
        return deals;
    }

    /** The shopping-list entry of the deal, or null. */
    public static MyDeal shoppingListItem(long dealId) {
        for (MyDeal myDeal : userManager().getShoppingListDealItems()) {
            if (myDeal.getDealId() == dealId) {
                return myDeal;
            }
        }
        return null;
    }

    /** GET of the backend stand-in (stubs/server) on this machine. */
    public static String stub(String path) {
        return get(path);
    }

    /** GET of the stand-in's parse-server (path under /parse) with the master key, for read-only checks. */
    public static String parseServer(String path) {
        return get("/parse" + path, "X-Parse-Application-Id", "grocery-app-id", "X-Parse-Master-Key", "grocery-master-key");
    }

    private static String get(String path, String... headers) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8080" + path).openConnection();
            for (int i = 0; i < headers.length; i += 2) {
                connection.setRequestProperty(headers[i], headers[i + 1]);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The events of this kind the stand-in has received, for the deal when one is given. */
    public static int receivedEvents(String event, Long dealId) {
        try {
            JSONArray events = new JSONArray(stub("/stub/events"));
            int count = 0;
            for (int i = 0; i < events.length(); i++) {
                JSONObject body = events.getJSONObject(i).getJSONObject("body");
                if (event.equals(body.optString("event")) && (dealId == null || dealId.toString().equals(body.optString("dealId")))) {
                    count++;
                }
            }
            return count;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The mail in the stand-in's outbox whose file name ends with the suffix and which contains the text; null if none. */
    public static String outboxMail(String nameSuffix, String text) {
        File[] mails = new File("stubs/server/outbox").listFiles();
        try {
            for (File mail : mails == null ? new File[0] : mails) {
                String content = new String(Files.readAllBytes(mail.toPath()), StandardCharsets.UTF_8);
                if (mail.getName().endsWith(nameSuffix) && content.contains(text)) {
                    return content;
                }
            }
            return null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
