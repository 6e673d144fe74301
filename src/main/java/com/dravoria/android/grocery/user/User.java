package com.dravoria.android.grocery.user;

import com.dravoria.android.grocery.base.parse.ParseUserUtil;
import com.parse.ParseUser;

/**
 * Read-only view of the signed-in Parse user. The field names are those written at sign-up.
 */
public class User {

    private static final String ZIP = "zip";
    private static final String FIRST_NAME = "firstName";
    private static final String PUBLISHER_ID = "publisherId";
    private static final String IS_DEV = "isDev";
    private static final String AFF_TRACK_ID = "affTrackId";

    private final ParseUser parseUser;

    public User(ParseUser parseUser) {
        this.parseUser = parseUser;
    }

    /**
     * The Parse object id, which also names the user's remote preference records.
     */
    public String getUserId() {
        return parseUser.getObjectId();
    }

    public String getEmail() {
        return parseUser.getEmail();
    }

    public String getFirstName() {
        return parseUser.getString(FIRST_NAME);
    }

    public String getZip() {
        return parseUser.getString(ZIP);
    }

    /**
     * Stored as a decimal string; a missing or unreadable value gives 0.
     */
    public long getPublisherId() {
        return ParseUserUtil.getLongValue(parseUser, PUBLISHER_ID, 0L);
    }

    public boolean isDev() {
        return ParseUserUtil.getBooleanValue(parseUser, IS_DEV, false);
    }

    /**
     * Null when the user has no affiliate tracking id.
     */
    public String getAffTrackId() {
        return parseUser.getString(AFF_TRACK_ID);
    }
}
