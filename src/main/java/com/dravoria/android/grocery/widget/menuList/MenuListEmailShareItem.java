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
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_share_subject));
                shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_share_body));
                activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.app_share_chooser_title)));

                eventManager.logEventShareApp();
            }
        };
    }
}
