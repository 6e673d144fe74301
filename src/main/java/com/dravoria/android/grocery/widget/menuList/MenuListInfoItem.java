package com.dravoria.android.grocery.widget.menuList;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

/**
 * Text-only menu row, such as the version line; it has no icon and tapping it does nothing.
 */
public class MenuListInfoItem extends MenuListItem {

    public MenuListInfoItem(String text, Activity activity) {
        super(text, (Bitmap) null, activity);
    }

    /**
     * No listener: the inherited one would start an activity for the missing intent class.
     */
    @Override
    public View.OnClickListener getListener() {
        return null;
    }
}
