/*
 * Frame view that inflates the my_list_button layout and shows a number in its count text,
 * starting at 0. Each of the three constructors runs the same setup.
 */
package com.dravoria.android.grocery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravoria.android.grocery.R;

public class MyListCountView extends FrameLayout {

    private TextView countText;
    private ImageView button;

    public MyListCountView(Context context) {
        super(context);
        initView(context);
    }

    public MyListCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MyListCountView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.my_list_button, this);
        button = (ImageView) v.findViewById(R.id.ab_list_button);
        countText = (TextView) v.findViewById(R.id.ab_list_count);

        // Sets a visible starting value of 0 before any caller supplies the real count.
        updateCount(0);
    }

    public void updateCount(int count) {
        // Integer.toString shows the value as given, so negative or large counts are displayed
        // unchanged.
        countText.setText(Integer.toString(count));
    }

}
