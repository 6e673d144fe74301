/*
 * Declares the feedback and rating operations the app calls. startSession and endSession bracket
 * the Activity that the other calls rely on.
 */
package com.dravoria.android.grocery.feedback;

import android.app.Activity;

public interface FeedbackManager {
    void startSession(Activity activity);

    void endSession(Activity activity);

    void showFeedback();

    boolean showRatingIfConditionsAreMet();

    void resetRatingConditionsIfNecessary();

    void showPreRating();

    void showRating(String source);

    String getCurrentAppVersion();

    void fireSendFeedbackEmailIntent(String feedbackMessage);

    boolean sendFeedbackEmail(String from, String feedbackMessage);

    boolean sendChainRegionRequest(String requestedChain, Double lat, Double lng, String zip);

    String getAppVersionName();

    /**
     * In the default implementation, setting this true stops further rating prompts and upgrade
     * resets.
     */
    void setRatingsUserRatedOrDismissed(boolean ratingsUserRatedOrDismissed);
}
