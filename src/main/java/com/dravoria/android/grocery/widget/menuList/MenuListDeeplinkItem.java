/*
 * Menu entry shown with text and a bitmap icon. A click parses the stored URL string into a Uri
 * and passes it to the injected DeepLinkManager, along with the activity and the source label
 * "Menu".
 */
package com.dravoria.android.grocery.widget.menuList;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.google.inject.Inject;
import com.dravoria.android.grocery.deepLink.DeepLinkManager;

public class MenuListDeeplinkItem extends MenuListItem {

    private String deepLinkUrl;

    @Inject
    private DeepLinkManager deepLinkManager;

    public MenuListDeeplinkItem(String title, Bitmap iconImage, String deepLinkUrl, Activity activity) {
        super(title, iconImage, activity);
        this.deepLinkUrl = deepLinkUrl;
    }

    @Override
    public View.OnClickListener getListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(deepLinkUrl);
                // Relies on the injected deepLinkManager field being set by the time the row is
                // clicked.
                deepLinkManager.processUrl(activity, uri, "Menu");
            }
        };
    }
}
