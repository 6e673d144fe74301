/*
 * Sets out what the app needs from the Parse backend: one-time startup, push channel
 * subscriptions, user signup, login, logout and password reset, a logged-in flag on the user, and
 * installation details. DefaultParseManager implements it, and no method here declares a checked
 * exception.
 */
package com.dravoria.android.grocery.base.parse;

import android.content.Context;
import android.content.Intent;

import com.parse.ParseUser;

import java.util.List;
import java.util.Set;

public interface ParseManager
{
	public String getInstallationObjectId();
	public void init(Context applicationContext);
	public void subscribeToNotification(String notificationKey);
	public void unsubscribeToNotification(String notificationKey);
	public ParseUser getUser();
	
	/**
	 * Email and login are the credentials; the other arguments are profile fields stored on the
	 * user.
	 */
	public ParseUser signup(String email, String login, String firstName, String zip, String birthYear, String gender, boolean isSubscribedToNewsletter);
	public ParseUser login(String email, String login);
	public void logout();
	public void forgotPassword(String email);
	public void updateUserLoggedInState(boolean isLoggedIn);
	/**
	 * Brings the device's channels down to the given set; it does not subscribe to new channels.
	 */
	public void syncSubscriptions(Set<String> channels);
	public void updateInstallationInfo(final String advertisingId, final String deviceModel, final String deviceOS, final String appVersion,
                                       final List<Long> signedUpRegions, final List<Long> shoppingList,
                                       final List<String> shoppingListCustom, final boolean isTablet);
	public void logPushOpen(Intent intent);
}
