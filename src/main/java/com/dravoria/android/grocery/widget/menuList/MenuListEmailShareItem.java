package com.dravoria.android.grocery.widget.menuList;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.inject.Inject;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.event.EventManager;

/**
 * Menu entry that lets the user tell friends about the app by e-mail or any other share target.
 */
public class MenuListEmailShareItem extends MenuListItem {

    private static final String SHARE_SUBJECT = "Great new grocery App";
    private static final String SHARE_BODY = "Just writing to tell you about a free app that can save you money on your grocery bill"
            + " by showing you what's on sale at local grocery and drug stores.\nPretty cool, huh? You can thank me later."
            + "\n\nDownload the app for iOS or Android here: http://app-share.example/share";

    @Inject
    private EventManager eventManager;

    public MenuListEmailShareItem(Activity activity) {
        super(R.string.app_share_popup_title, android.R.drawable.ic_menu_share, activity);
    }

    /**
     * The listener ignores its view, so it can be fired directly with null.
     */
    @Override
    public View.OnClickListener getListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, SHARE_SUBJECT);
                shareIntent.putExtra(Intent.EXTRA_TEXT, SHARE_BODY);
                activity.startActivity(Intent.createChooser(shareIntent, "Share"));

                eventManager.logEventShareApp();
            }
        };
    }
}
