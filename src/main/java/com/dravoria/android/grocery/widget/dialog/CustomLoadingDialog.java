/*
 * Shows a dialog whose only content is a message label. The text is stored at construction and
 * copied into the inflated layout when the dialog is first created.
 */
package com.dravoria.android.grocery.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dravoria.android.grocery.R;

public class CustomLoadingDialog extends Dialog {

    private String message;

    public CustomLoadingDialog(Context context, String _message) {
        super(context, R.style.FullHeightDialog);
        message = _message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View v = getLayoutInflater().inflate(R.layout.dialog_loading, null);

        TextView loadingMessage = ButterKnife.findById(v, R.id.loading_message);
        loadingMessage.setText(message);

        setContentView(v);
        // Back presses and taps outside do nothing, so whoever shows this dialog must dismiss it
        // in code.
        setCancelable(false);

        super.onCreate(savedInstanceState);
    }
}
