/*
 * Add button widget that inflates one layout holding a normal and a big button, and uses one of
 * them according to the addButtonType XML attribute. Its selected flag drives the button's label
 * and selected state. Clicks go to an optional listener, and then the look is refreshed.
 */
package com.dravoria.android.grocery.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.dravoria.android.grocery.R;

public class AddButtonView extends FrameLayout {

    /**
     * Values for the addButtonType attribute; any other value falls back to the normal button.
     */
    public static final int BUTTON_NORMAL = 0;
    public static final int BUTTON_BIG = 1;

    private boolean isSelected = false;
    private Button addButton;
    private OnClickListener onAddButtonClickListener;

    public AddButtonView(Context context) {
        super(context);
        initView(context, BUTTON_NORMAL);
    }

    public AddButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Load attributes
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AddButtonView);
        // Without the attribute, and in the one-argument constructor, the normal button is used.
        int buttonType = a.getInt(R.styleable.AddButtonView_addButtonType, BUTTON_NORMAL);

        initView(context, buttonType);

        // clean up
        a.recycle();
    }

    private void initView(Context context, int buttonType) {
        View v = LayoutInflater.from(context).inflate(R.layout.add_button_view, this);

        switch (buttonType) {
            case BUTTON_BIG:
                addButton = ButterKnife.findById(v, R.id.add_button_big);
                break;

            // Unknown types share the normal case because default falls through into it.
            default:
            case BUTTON_NORMAL:
                addButton = ButterKnife.findById(v, R.id.add_button);
                break;
        }

        addButton.setVisibility(VISIBLE);
        setAppearance();

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The widget never toggles isSelected itself, so the refresh after the listener
                // shows any change the listener made through setSelected.
                if (onAddButtonClickListener != null) {
                    onAddButtonClickListener.onClick(v);
                }

                setAppearance();
            }
        });
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Overrides View.setSelected without calling super: it stores the flag and applies the
     * selected state to the inner button, leaving the frame's own selected state unchanged.
     */
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
        setAppearance();
    }

    private void setAppearance() {
        Context context = getContext();
        if (isSelected) {
            addButton.setText(context.getString(R.string.deal_module_add_button_added));
        } else {
            addButton.setText(context.getString(R.string.deal_module_add_button));
        }

        addButton.setSelected(isSelected);
    }

    public OnClickListener getOnAddButtonClickListener() {
        return onAddButtonClickListener;
    }

    public void setOnAddButtonClickListener(OnClickListener onAddButtonClickListener) {
        this.onAddButtonClickListener = onAddButtonClickListener;
    }

}
