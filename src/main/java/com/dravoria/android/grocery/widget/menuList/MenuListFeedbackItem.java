/*
 * Menu entry that opens feedback: a click first starts a FeedbackManager session for the activity
 * and then shows the feedback screen.
 */
package com.dravoria.android.grocery.widget.menuList;

import android.app.Activity;
import android.view.View;

import com.google.inject.Inject;
import com.dravoria.android.grocery.feedback.FeedbackManager;

public class MenuListFeedbackItem extends MenuListItem {

    @Inject
    private FeedbackManager feedbackManager;

    public MenuListFeedbackItem(int titleId, int iconId, Activity activity) {
        super(titleId, iconId, activity);
    }

    @Override
    public int getCount() {
        // Always returns -1, so the adapter never shows a count for this entry, whatever setCount
        // was given.
        return -1;
    }

    @Override
    public View.OnClickListener getListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                feedbackManager.startSession(activity);
                feedbackManager.showFeedback();
            }
        };
    }
}
