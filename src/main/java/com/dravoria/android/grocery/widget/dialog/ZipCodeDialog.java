/*
 * Asks for a zip code in a dialog whose title includes the given location text. Submit checks the
 * length, hides the keyboard, passes the zip to the listener and dismisses the dialog. Cancel
 * hides the keyboard and dismisses without calling the listener.
 */
package com.dravoria.android.grocery.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.base.robo.RoboDialog;

public class ZipCodeDialog extends RoboDialog {

    protected Button mDialogZipCodeCancel;

    protected EditText mDialogZipCodeZip;

    protected Button mDialogZipCodeSubmit;

    protected TextView mDialogZipCodeTitle;

    private Activity activity;

    private String location;

    private OnZipSubmitListener onZipSubmitListener;

    /**
     * The listener must not be null, since onSubmit calls it without a check.
     */
    public ZipCodeDialog(final Activity activity, final String location, final OnZipSubmitListener onZipSubmitListener) {
        super(activity, R.style.FullHeightDialog);
        this.activity = activity;
        this.location = location;
        this.onZipSubmitListener = onZipSubmitListener;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        final View layout = getLayoutInflater().inflate(R.layout.dialog_zip_code, null);

        mDialogZipCodeTitle = ButterKnife.findById(layout, R.id.dialog_zip_code_title);
        mDialogZipCodeZip = ButterKnife.findById(layout, R.id.dialog_zip_code_zip);
        mDialogZipCodeCancel = ButterKnife.findById(layout, R.id.dialog_zip_code_cancel);
        mDialogZipCodeSubmit = ButterKnife.findById(layout, R.id.dialog_zip_code_submit);

        mDialogZipCodeTitle.setText(activity.getString(R.string.add_store_zip_popup_title, location));

        mDialogZipCodeSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onSubmit();
            }
        });

        mDialogZipCodeCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The keyboard is hidden through the input field's window token before dismiss, so
                // it does not stay open over the activity.
                final InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(mDialogZipCodeZip.getWindowToken(), 0);
                dismiss();
            }
        });

        setContentView(layout);
        super.onCreate(savedInstanceState);
    }

    private void onSubmit() {
        final String zip = mDialogZipCodeZip.getText()
                                            .toString();
        // A zip code must be exactly five characters long
        if (zip.length() < 5 || zip.length() > 5) {
            // For example, "1234" or "123456" shows the error and keeps the dialog open, while
            // "12345" goes on to submit.
            Toast.makeText(activity, R.string.zip_error, Toast.LENGTH_SHORT)
                 .show();
        } else {
            final InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(mDialogZipCodeZip.getWindowToken(), 0);
            // The listener receives the raw text before the dialog is dismissed.
            onZipSubmitListener.onZipSubmit(zip);
            dismiss();
        }
    }

    public interface OnZipSubmitListener {
        public void onZipSubmit(String zip);
    }
}
