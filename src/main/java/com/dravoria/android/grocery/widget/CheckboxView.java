/*
 * Checkbox widget that draws an image as checked or unchecked from its own isChecked flag. A click
 * on the image flips the flag, redraws it and then calls an optional listener. setChecked lets
 * code set the state and redraw without notifying that listener.
 */
package com.dravoria.android.grocery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.dravoria.android.grocery.R;

public class CheckboxView extends LinearLayout {

    private boolean isChecked = false;
    private ImageView checkBox;
    private OnClickListener onCheckBoxClicked;

    public CheckboxView(Context context) {
        super(context);
        initView(context);
    }

    public CheckboxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.checkbox, this);
        checkBox = ButterKnife.findById(v, R.id.checkbox_view_checkbox);
        checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is flipped before the listener runs, so the listener reads the new
                // value from isChecked.
                setChecked(!isChecked);
                setCheckboxDrawable();
                if (onCheckBoxClicked != null) {
                    onCheckBoxClicked.onClick(v);
                }
            }
        });
        // Draws the unchecked image at startup, since isChecked begins false.
        setCheckboxDrawable();
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
        setCheckboxDrawable();
    }

    /**
     * Public so callers can redraw; it picks btn_check_on or btn_check_off from the current flag.
     */
    public void setCheckboxDrawable() {
        if (isChecked()) {
            checkBox.setImageDrawable(getContext().getResources().getDrawable(R.drawable.btn_check_on));
        } else {
            checkBox.setImageDrawable(getContext().getResources().getDrawable(R.drawable.btn_check_off));
        }
    }

    public OnClickListener getOnCheckBoxClicked() {
        return onCheckBoxClicked;
    }

    public void setOnCheckBoxClicked(OnClickListener onCheckBoxClicked) {
        this.onCheckBoxClicked = onCheckBoxClicked;
    }
}
