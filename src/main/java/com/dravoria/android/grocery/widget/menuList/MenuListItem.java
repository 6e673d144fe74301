/*
 * Holds the data for one navigation menu row, all of which MenuListAdapter.getView reads. The
 * title is a string resource id or plain text, and the icon is a drawable id or a bitmap. A row
 * also has an optional count and a recolor flag. Its click action comes from getListener, which
 * subclasses override. The base version returns a listener set through setListener, or else one
 * that opens intentClass.
 */
package com.dravoria.android.grocery.widget.menuList;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.dravoria.android.grocery.base.robo.RoboObject;

public class MenuListItem extends RoboObject {
    protected Activity activity;
    protected int titleId;
    protected int iconId;
    protected Class intentClass;
    protected View.OnClickListener listener;
    /**
     * -1 means no count is shown; the adapter displays any value of 0 or more.
     */
    protected int count = -1;
    protected String titleText;
    protected Bitmap iconImage;
    /**
     * When true, the adapter tints the resource icon dark gray; the flag has no effect on bitmap
     * icons.
     */
    protected boolean recolorItem = false;

    public MenuListItem(int titleId, int iconId, Activity activity) {
        super(activity);
        this.activity = activity;

        this.titleId = titleId;
        this.iconId = iconId;
    }

    /**
     * This is the only constructor that sets intentClass, which the default listener needs in
     * order to start a screen.
     */
    public MenuListItem(int titleId, int iconId, Class intentClass, Activity activity) {
        super(activity);

        this.activity = activity;
        this.titleId = titleId;
        this.iconId = iconId;
        this.activity = activity;
        this.intentClass = intentClass;
    }

    public MenuListItem(String title, Bitmap iconImage, Activity activity) {
        super(activity);
        this.activity = activity;

        this.titleText = title;
        this.iconImage = iconImage;
    }

    public int getTitleId() {
        return titleId;
    }

    public void setTitleId(int titleId) {
        this.titleId = titleId;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public View.OnClickListener getListener() {

        // Without a stored listener, a new one is made on each call. It starts intentClass from
        // activity, and REORDER_TO_FRONT brings an already running instance of that activity
        // forward instead of stacking a new one.
        return listener == null ? new View.OnClickListener() {
            public void onClick(View view) {
                final Intent toScreen = new Intent(activity, intentClass);
                toScreen.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivity(toScreen);
            }
        } : listener;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }


    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTitleText() {
        return titleText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public Bitmap getIconImage() {
        return iconImage;
    }

    public void setIconImage(Bitmap iconImage) {
        this.iconImage = iconImage;
    }

    public boolean isRecolorItem() {
        return recolorItem;
    }

    public void setRecolorItem(boolean recolorItem) {
        this.recolorItem = recolorItem;
    }
}
