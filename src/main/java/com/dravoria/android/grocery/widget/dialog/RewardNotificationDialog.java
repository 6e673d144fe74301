/*
 * Shows a full-screen reward notice with an optional reason line and two buttons. The reason must
 * be set with setRewardReason before the dialog is first created, because onCreate reads it only
 * once. The buttons only report to the listener, which decides what happens next.
 */
package com.dravoria.android.grocery.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.base.robo.RoboDialog;
import com.dravoria.android.grocery.base.util.StringUtil;

public class RewardNotificationDialog extends RoboDialog {
    /**
     * Callbacks for the two buttons. Neither button dismisses the dialog itself.
     */
    public interface RewardNotificationDialogListener {
        public void onRedeem();
        public void onLater();
    }

    private TextView rewardReason;
    private TextView redeemButton;
    private TextView maybeLater;

    /**
     * May be null. Taps on either button are then ignored.
     */
    private RewardNotificationDialogListener listener;
    private String reason;

    public RewardNotificationDialog(Context context) {
        super(context, R.style.full_screen_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View v = getLayoutInflater().inflate(R.layout.dialog_reward, null);

        rewardReason = ButterKnife.findById(v, R.id.dialog_reward_reason);
        redeemButton = ButterKnife.findById(v, R.id.dialog_reward_redeem);
        maybeLater = ButterKnife.findById(v, R.id.dialog_reward_later);

        // A null or empty reason hides the reason label entirely rather than leaving a blank line.
        if(StringUtil.isNullOrEmpty(reason)) {
            rewardReason.setVisibility(View.GONE);
        } else {
            rewardReason.setText(reason);
        }

        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onRedeem();
                }
            }
        });

        maybeLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onLater();
                }
            }
        });

        setContentView(v);
    }

    /**
     * Takes effect only if called before onCreate runs. Later calls do not update the label.
     */
    public void setRewardReason(String rewardReasonText) {
        reason = rewardReasonText;
    }

    /**
     * Can be set or replaced at any time, because the click handlers read the field when a tap
     * happens.
     */
    public void setListener(RewardNotificationDialogListener rewardNotificationViewListener) {
        listener = rewardNotificationViewListener;
    }
}
