/*
 * Menu entry that opens WebInfoActivity for the fixed URL given at construction.
 */
package com.dravoria.android.grocery.widget.menuList;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dravoria.android.grocery.activity.WebInfoActivity;

public class MenuListWebItem extends MenuListItem {

    private String url;

    public MenuListWebItem(int titleId, int iconId, String url, Activity activity) {
        super(titleId, iconId, activity);
        this.url = url;
    }

    @Override
    public View.OnClickListener getListener() {
        return new View.OnClickListener() {
            public void onClick(View view) {
                final Intent toScreen = new Intent(activity, WebInfoActivity.class);
                // The title is sent as an int resource id under "title", not as text, and the URL
                // goes under "url", so the receiving screen must read both keys with these types.
                toScreen.putExtra("title", titleId);
                toScreen.putExtra("url", url);
                toScreen.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivity(toScreen);
            }
        };
    }
}
