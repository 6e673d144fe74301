/*
 * Builds a non-cancelable alert dialog with a title, a message and up to three buttons: left,
 * right and an optional centre one. The constructors take the title and message either as strings
 * or as resource ids, and the setters change labels, listeners and centring. onCreate reads these
 * fields once when it builds the views, so every setter must be called before the dialog is first
 * shown. Each button runs its listener if one is set and then dismisses the dialog. Whether the
 * right button appears depends only on whether a right listener exists, and whether the centre
 * button appears depends only on whether it has a label.
 */
package com.dravoria.android.grocery.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.base.robo.RoboDialog;
import com.dravoria.android.grocery.base.util.StringUtil;

public class SimpleCustomDialog extends RoboDialog {

    private String title;

    private String message;
    
    private View.OnClickListener rightButtonListener;

    private View.OnClickListener leftButtonListener;
    
    private String leftButtonLabel;
    
    private String rightButtonLabel;
    
    /**
     * Used as the left button text only when no right listener is set. The cancelLabel constructor
     * and setCancelable replace it.
     */
    private String cancelLabel = "Cancel";

    private boolean centerText;
    
    private String centerButtonLabel;
    
    private View.OnClickListener centerButtonListener;

    public SimpleCustomDialog(final Context context) {
        super(context, R.style.FullHeightDialog);
    }

    /**
     * Resource ids are turned into strings at once, through the given context.
     */
    public SimpleCustomDialog(final Context context, final int titleResId, final int messageResId) {
        super(context, R.style.FullHeightDialog);
        this.title = context.getResources().getString(titleResId);
        this.message = context.getResources().getString(messageResId);
        rightButtonListener = null;
        leftButtonListener = null;
    }

    public SimpleCustomDialog(final Context context, final int titleResId, final int messageResId, final View.OnClickListener listener, final View.OnClickListener negativeListener) {
        super(context, R.style.FullHeightDialog);
        this.title = context.getResources().getString(titleResId);
        this.message = context.getResources().getString(messageResId);
        rightButtonListener = listener;
        leftButtonListener = negativeListener;
    }

    public SimpleCustomDialog(final Context context, final String title, final String message) {
        super(context, R.style.FullHeightDialog);
        this.title = title;
        this.message = message;
        rightButtonListener = null;
        leftButtonListener = null;
    }

    public SimpleCustomDialog(final Context context, final String title, final String message, final View.OnClickListener listener, final View.OnClickListener negativeListener) {
        super(context, R.style.FullHeightDialog);
        this.title = title;
        this.message = message;
        rightButtonListener = listener;
        leftButtonListener = negativeListener;
    }

    /**
     * This constructor sets no right listener, so onCreate hides the right button and its divider
     * and labels the left button with cancelLabel.
     */
    public SimpleCustomDialog(final Context context, final String title, final String message, final String cancelLabel, final View.OnClickListener negativeListener) {
        super(context, R.style.FullHeightDialog);
        this.title = title;
        this.message = message;
        leftButtonListener = negativeListener;
        this.cancelLabel = cancelLabel;
    }
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        final View layout = this.getLayoutInflater().inflate(R.layout.dialog_main, null);

        final TextView dialogTitle = ButterKnife.findById(layout, R.id.alertTitle);
        final TextView dialogBody = ButterKnife.findById(layout, R.id.message);
        final Button okButton = ButterKnife.findById(layout, R.id.positive_button);
        final Button cancelButton = ButterKnife.findById(layout, R.id.negative_button);
        final View centerButtonDivider = ButterKnife.findById(layout, R.id.middle_button_divider);
        final Button centerButton = ButterKnife.findById(layout, R.id.middle_button);
        final View titleDivider = layout.findViewById(R.id.titleDivider);
        final View divider = layout.findViewById(R.id.buttonPanelSideDivivder);

        // A null or empty title hides both the title and its divider, leaving only the message.
        if (StringUtil.isNotNullOrEmpty(title)) {
            dialogTitle.setText(title);
        } else {
            dialogTitle.setVisibility(View.GONE);
            titleDivider.setVisibility(View.GONE);
        }

        dialogBody.setText(message);
        // Centring applies to both the title and the body text.
        if (centerText) {
            dialogTitle.setGravity(Gravity.CENTER);
            dialogBody.setGravity(Gravity.CENTER);
        }

        // Without a right-button listener only the left (cancel) button is shown
        if (rightButtonListener != null) {
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (rightButtonListener != null) {
                        rightButtonListener.onClick(v);
                    }
                    // The listener runs while the dialog is still showing, and the dismiss follows
                    // it.
                    SimpleCustomDialog.this.dismiss();
                }
            });
        } else {
            okButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            // A non-empty leftButtonLabel still wins over this text, because its check runs later.
            // For example, with no right listener, cancelLabel "Close" and leftButtonLabel "Back",
            // the button reads "Back".
            cancelButton.setText(cancelLabel);
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (leftButtonListener != null) {
                    leftButtonListener.onClick(v);
                }
                SimpleCustomDialog.this.dismiss();
            }
        });

        // The centre listener is wired even when the button stays hidden, so it does nothing
        // without a centre label.
        centerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (centerButtonListener != null) {
                    centerButtonListener.onClick(v);
                }
                SimpleCustomDialog.this.dismiss();
            }
        });
        
        // Labels are applied only when non-empty; otherwise the text from the layout stays.
        if (!StringUtil.isNullOrEmpty(rightButtonLabel)) {
            okButton.setText(rightButtonLabel);
        }

        if (!StringUtil.isNullOrEmpty(leftButtonLabel)) {
            cancelButton.setText(leftButtonLabel);
        }

        // The centre button and its divider appear only when a label is set; setting a listener
        // alone is not enough.
        if (!StringUtil.isNullOrEmpty(centerButtonLabel)) {
            centerButton.setText(centerButtonLabel);
            centerButtonDivider.setVisibility(View.VISIBLE);
            centerButton.setVisibility(View.VISIBLE);
        } else {
            centerButtonDivider.setVisibility(View.GONE);
            centerButton.setVisibility(View.GONE);
        }

        setContentView(layout);
        // Back presses and outside touches cannot dismiss the dialog, so only the buttons close
        // it.
        setCancelable(false);
        super.onCreate(savedInstanceState);
    }

    public String getTitle() {
        return title;
    }

    /**
     * Only stores the text for onCreate. A String argument selects this overload over Dialog's
     * setTitle(CharSequence), so the window title is left unchanged.
     */
    public void setTitle(final String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public void setRightButtonListener(final View.OnClickListener rightButtonListener) {
        this.rightButtonListener = rightButtonListener;
    }

    public void setLeftButtonListener(final View.OnClickListener leftButtonListener) {
        this.leftButtonListener = leftButtonListener;
    }
    
    public void setLeftButtonLabel(String leftButtonLabel) {
        this.leftButtonLabel = leftButtonLabel;
    }
    
    public void setRightButtonLabel(String rightButtonLabel) {
        this.rightButtonLabel = rightButtonLabel;
    }
    
    public void setCancelLabel(String cancelLabel) {
        this.cancelLabel = cancelLabel;
    }
    
    public void setCenterText(boolean centerText) {
        this.centerText = centerText;
    }
    
    public void setCenterButtonListener(View.OnClickListener centerButtonListener) {
        this.centerButtonListener = centerButtonListener;
    }
    
    public void setCenterButtonLabel(String centerButtonLabel) {
        this.centerButtonLabel = centerButtonLabel;
    }
}
