/*
 * Asks the user about the app before sending them anywhere. The confirm button goes to
 * FeedbackManager's rating flow, and the dismiss button goes to its feedback flow.
 */
package com.dravoria.android.grocery.widget.dialog;

import android.content.Context;
import android.view.View;

import com.google.inject.Inject;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.event.EventManager;
import com.dravoria.android.grocery.feedback.FeedbackManager;

public class PreRatingsDialog extends SimpleCustomDialog {

    @Inject
    private EventManager eventManager;

    @Inject
    private FeedbackManager feedbackManager;

    public PreRatingsDialog(Context context) {
        super(context);

        // All four strings are read in the constructor through getContext(), so they are fixed
        // when the dialog is built.
        String title = getContext().getString(R.string.pre_ratings_title);
        String body = getContext().getString(R.string.pre_ratings_body);
        String confirm = getContext().getString(R.string.pre_ratings_confirm);
        String dismiss = getContext().getString(R.string.pre_ratings_dismiss);

        setTitle(title);
        setMessage(body);

        setRightButtonLabel(confirm);
        setLeftButtonLabel(dismiss);

        setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedbackManager.showRating("Popup");
            }
        });

        // The left button carries the dismiss label, but its listener opens feedback rather than
        // simply closing.
        setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedbackManager.showFeedback();
            }
        });
    }
}
