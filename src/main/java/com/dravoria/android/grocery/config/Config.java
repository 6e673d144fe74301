/*
 * Loads environment settings once and hands them out by getter. initialize opens config.properties
 * from the app's assets, loads it into a Properties object and overwrites each field with its
 * trimmed, parsed value. Calls made before initialize, or for a key the file lacks, return the
 * field initializers' values. toString gives all current values, one per line.
 */
package com.dravoria.android.grocery.config;

import android.content.Context;

import com.google.inject.Singleton;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Environment-dependent settings, read once from the asset config.properties by initialize.
 * Every field has a default, because the Logger reads the environment before initialize runs.
 * A key missing from the file keeps its default.
 */
@Singleton
public class Config {

    public enum EnvironmentMode {
        DEVELOPMENT,
        PRODUCTION
    }

    private static final String CONFIG_FILE = "config.properties";

    /**
     * PRODUCTION until initialize reads otherwise, so isDevelopment is false for anything that
     * asks early.
     */
    private EnvironmentMode environmentMode = EnvironmentMode.PRODUCTION;
    private boolean allLoggingEnabled = false;
    private boolean sendErrorsToServer = false;
    private boolean enableApiCache = true;

    /**
     * Both base URLs must end with "/", because the API endpoints ("v1/...") are appended to them
     * as they are.
     */
    private String groceryRestUrl = "";
    private String groceryRestPostNoCDN = "";

    private String parseApplicationId = "";
    private String parseClientId = "";
    private String parseServer = "";
    private long defaultPublisherId = 0;
    private String gaAppId = "";
    private String inMarketApplicationId = "";

    /**
     * In minutes: 240 is four hours.
     */
    private int localNotifFilterDetailMinutes = 240;
    private int ratingsDelayDays = 3;
    private int ratingsDelayLaunches = 3;

    /**
     * Throws IllegalStateException when the asset is missing or unreadable, so start-up stops
     * rather than running on defaults. Bad values throw too: valueOf accepts only DEVELOPMENT or
     * PRODUCTION in exact case, and parseInt or parseLong reject text such as "3 days".
     * parseBoolean never throws and reads anything but "true" (in any case) as false.
     */
    public void initialize(Context context) {
        Properties properties = new Properties();
        InputStream in = null;
        try {
            in = context.getAssets().open(CONFIG_FILE);
            properties.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read assets/" + CONFIG_FILE, e);
        } finally {
            // The stream is closed whether the load worked or not. An error from close is dropped,
            // since by then the load has already succeeded or failed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) { }
            }
        }

        // Each default goes in as text and comes back through the same parser, so the field keeps
        // its value. For example, a missing ratingsDelayDays yields "3" and then 3.
        environmentMode = EnvironmentMode.valueOf(get(properties, "environment", environmentMode.name()));
        allLoggingEnabled = Boolean.parseBoolean(get(properties, "allLoggingEnabled", String.valueOf(allLoggingEnabled)));
        sendErrorsToServer = Boolean.parseBoolean(get(properties, "sendErrorsToServer", String.valueOf(sendErrorsToServer)));
        enableApiCache = Boolean.parseBoolean(get(properties, "enableApiCache", String.valueOf(enableApiCache)));
        groceryRestUrl = get(properties, "groceryRestUrl", groceryRestUrl);
        groceryRestPostNoCDN = get(properties, "groceryRestPostNoCDN", groceryRestPostNoCDN);
        parseApplicationId = get(properties, "parseApplicationId", parseApplicationId);
        parseClientId = get(properties, "parseClientId", parseClientId);
        parseServer = get(properties, "parseServer", parseServer);
        defaultPublisherId = Long.parseLong(get(properties, "defaultPublisherId", String.valueOf(defaultPublisherId)));
        gaAppId = get(properties, "gaAppId", gaAppId);
        inMarketApplicationId = get(properties, "inMarketApplicationId", inMarketApplicationId);
        localNotifFilterDetailMinutes = Integer.parseInt(get(properties, "localNotifFilterDetailMinutes", String.valueOf(localNotifFilterDetailMinutes)));
        ratingsDelayDays = Integer.parseInt(get(properties, "ratingsDelayDays", String.valueOf(ratingsDelayDays)));
        ratingsDelayLaunches = Integer.parseInt(get(properties, "ratingsDelayLaunches", String.valueOf(ratingsDelayLaunches)));
    }

    /**
     * Trims each value, so "true " or "DEVELOPMENT " with trailing spaces still parse. It never
     * returns null: every default passed in is non-null text, and Properties returns it for a
     * missing key.
     */
    private String get(Properties properties, String key, String defaultValue) {
        return properties.getProperty(key, defaultValue).trim();
    }

    public EnvironmentMode getEnvironmentMode() {
        return environmentMode;
    }

    /**
     * True only for DEVELOPMENT; PRODUCTION and the default both give false.
     */
    public boolean isDevelopment() {
        return environmentMode == EnvironmentMode.DEVELOPMENT;
    }

    public boolean isAllLoggingEnabled() {
        return allLoggingEnabled;
    }

    public boolean sendErrorsToServer() {
        return sendErrorsToServer;
    }

    public boolean isEnableApiCache() {
        return enableApiCache;
    }

    public String getGroceryRestUrl() {
        return groceryRestUrl;
    }

    public String getGroceryRestPostNoCDN() {
        return groceryRestPostNoCDN;
    }

    public String getParseApplicationId() {
        return parseApplicationId;
    }

    public String getParseClientId() {
        return parseClientId;
    }

    public String getParseServer() {
        return parseServer;
    }

    public long getDefaultPublisherId() {
        return defaultPublisherId;
    }

    public String getGaAppId() {
        return gaAppId;
    }

    public String getInMarketApplicationId() {
        return inMarketApplicationId;
    }

    public int getLocalNotifFilterDetailMinutes() {
        return localNotifFilterDetailMinutes;
    }

    public int getRatingsDelayDays() {
        return ratingsDelayDays;
    }

    public int getRatingsDelayLaunches() {
        return ratingsDelayLaunches;
    }

    /**
     * One "name=value" line per setting; the developer settings screen shows this text.
     */
    @Override
    public String toString() {
        return "environment=" + environmentMode
                + "\nallLoggingEnabled=" + allLoggingEnabled
                + "\nsendErrorsToServer=" + sendErrorsToServer
                + "\nenableApiCache=" + enableApiCache
                + "\ngroceryRestUrl=" + groceryRestUrl
                + "\ngroceryRestPostNoCDN=" + groceryRestPostNoCDN
                + "\nparseApplicationId=" + parseApplicationId
                + "\nparseClientId=" + parseClientId
                + "\nparseServer=" + parseServer
                + "\ndefaultPublisherId=" + defaultPublisherId
                + "\ngaAppId=" + gaAppId
                + "\ninMarketApplicationId=" + inMarketApplicationId
                + "\nlocalNotifFilterDetailMinutes=" + localNotifFilterDetailMinutes
                + "\nratingsDelayDays=" + ratingsDelayDays
                + "\nratingsDelayLaunches=" + ratingsDelayLaunches;
    }
}
