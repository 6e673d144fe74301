/*
 * Holds default text, delay counts and one flag for the app-share, empty-favorites, final-price,
 * sign-up, custom-item search, local-notification, rating and pre-rating prompts as public static
 * fields. None of the fields is final, so any code can reassign them at runtime and every later
 * reader sees the new value. The class has no methods and is marked deprecated.
 */
package com.dravoria.android.grocery.experiment;

/**
 * Default values for the parameters of the a/b tests.
 */
@Deprecated
public class ExperimentVariable {
	
	/* 
	 * Share
	 */
	public static String appSharePopupBody = "Why don't you let some of your friends in on the awesomeness? Hit OK to share Favado with your contacts. (Don't worry, we won't spam them!)\n";
	public static String appSharePopupTitle = "Favado Share";
	public static int appSharePopupDelayDays = 3;	
	public static int appSharePopupDelayLaunches = 3;
	/**
	 * Plain-text email body: the \n sequences split it into paragraphs and put the download line
	 * after a blank line.
	 */
	public static String appShareEmailBody = "Just writing to tell you about Favado, a free app that can save you 50% - 70% on your grocery bill by showing you what's on sale at local grocery and drug stores.\nPretty cool, huh? You can thank me later.\n\nDownload the app for iOS or Android here: http://app-share.example/share";
	public static String appShareEmailSubject = "Great new grocery App";
	
	/* No Favorites
	 */
	public static String noFavoritesText = "Enter your favorite items and brands.\n\n See when they're on sale, right here.";
	public static String noFavoritesButton = "Start Personalizing";
	
	/*
	 * Final Price Popup
	 */
	public static String finalPricePopupTitle = "Show Final Price";
	public static String finalPricePopupText = "You can dealView final prices right on the sales screen! Select \"Show Final Price\" from the menu.";
	public static int finalPricePopupDelay = 10;
	
	/*
	 * Sign Up Screen
	 */
	public static String signUpScreenButtonText  = "Sign Up and Log In";
	public static String signUpScreenIntroText = "Please take a moment to sign up. You’ll be able to sync, save and email your lists for easy saving!";
	public static String signUpScreenNewsletterText = "Sign me up for the Favado newsletter!";
	
	/* Add Custom List Item
	 */
	public static String searchCutomItemText = "\"%custom%\" - custom list item";
	public static String searchTextHint = "Add or Search";
	
	/*
	 * Local Notifications
	 */
	public static boolean enableLocalNotifications = false; //can enable this experimental notification
	public static int localNotificationFilterDetailMinutes = 240;

	/* 
	 * Ratings
	 */
	public static String ratingsTitle = "Please Rate Favado";
	public static String ratingsBody = "It only takes a moment to share some love";
	/**
	 * Same default counts as the share popup's day and launch delays, but held in separate fields
	 * so each prompt can be tuned on its own.
	 */
	public static int ratingsDelayDays = 3;	
	public static int ratingsDelayLaunches = 3;
	public static String ratingsLaunchEvent = "Click - Send Shopping List";
	
	/*
	 * Prerating
	 */
	public static String preratingsBody = "Just checking in to see how you are enjoying our app so far";
	/**
	 * Button labels for the pre-rating prompt. The field names mix preratings and preRatings
	 * casing, so references must use each name exactly as spelled.
	 */
	public static String preratingsConfirm = "I Love it!";
	public static String preRatingsDismiss = "Not so much";
	public static String preRatingsTitle = "Please Rate Favado";

	public static String testApplicationVersion = "";
}
