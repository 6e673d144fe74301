package com.dravoria.android.grocery.widget.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.inject.Inject;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.event.EventManager;
import com.dravoria.android.grocery.feedback.FeedbackManager;

/**
 * Asks the user to rate the app. Rating opens the app's store listing; rating and "don't ask"
 * both stop the rating prompts for good, while "not right now" only closes, so the prompt can come
 * back after a later upgrade.
 */
public class RatingsDialog extends SimpleCustomDialog {

    @Inject
    private EventManager eventManager;

    @Inject
    private FeedbackManager feedbackManager;

    /**
     * Where the dialog was opened from ("Popup" or "Dev"), reported with the screen view.
     */
    private final String source;

    public RatingsDialog(final Activity activity, String source) {
        super(activity);
        this.source = source;

        setTitle(activity.getString(R.string.ratings_title));
        setMessage(activity.getString(R.string.ratings_body));

        setRightButtonLabel(activity.getString(R.string.ratings_confirm));
        setCenterButtonLabel(activity.getString(R.string.notRightNow));
        setLeftButtonLabel(activity.getString(R.string.dontAsk));

        setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedbackManager.setRatingsUserRatedOrDismissed(true);
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
            }
        });

        setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedbackManager.setRatingsUserRatedOrDismissed(true);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        eventManager.logScreenView("Ratings " + source);
    }
}
