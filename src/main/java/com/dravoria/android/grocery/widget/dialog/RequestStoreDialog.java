/*
 * Asks for the name of a missing store and sends it, with the coordinates given at construction,
 * as a request through FeedbackManager. The keyboard's Done or Enter key and the Submit button
 * both go to onSubmit. onSubmit requires a non-empty name, then sends the request on a new thread
 * and dismisses the dialog. getZipFromLatLong turns the stored coordinates into a postal code with
 * Geocoder for that request.
 */
package com.dravoria.android.grocery.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.google.inject.Inject;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.base.robo.RoboDialog;
import com.dravoria.android.grocery.base.util.StringUtil;
import com.dravoria.android.grocery.feedback.FeedbackManager;
import com.dravoria.android.grocery.user.UserManager;

import java.util.List;

public class RequestStoreDialog extends RoboDialog {

    @Inject
    private FeedbackManager feedbackManager;

    @Inject
    private UserManager userManager;

    private Activity activity;

    private EditText storeName;

    /**
     * Location the request is made for. It is fixed for the life of the dialog and also used for
     * the postal code lookup.
     */
    private double latitude;
    private double longitude;

    public RequestStoreDialog(Activity activity, double latitude, double longitude) {
        super(activity, R.style.FullHeightDialog);
        this.activity = activity;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View v = getLayoutInflater().inflate(R.layout.dialog_request_store, null);

        storeName = ButterKnife.findById(v, R.id.dialog_request_store_name);

        storeName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                // Done comes from software keyboards, Enter from hardware keys. keyEvent is null
                // for IME actions, hence the null check.
                if(actionId == EditorInfo.IME_ACTION_DONE || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    onSubmit();
                    return true;
                }
                return false;
            }
        });

        Button send = ButterKnife.findById(v, R.id.dialog_request_store_submit);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSubmit();
            }
        });

        Button cancel = ButterKnife.findById(v, R.id.dialog_request_store_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(storeName.getWindowToken(), 0);

                dismiss();
            }
        });

        setContentView(v);

        super.onCreate(savedInstanceState);
    }

    private void onSubmit() {
        final String name = storeName.getText().toString();
        // Only emptiness is checked. A name of spaces passes.
        if(StringUtil.isNullOrEmpty(name)) {
            Toast.makeText(activity, R.string.add_store_request_error, Toast.LENGTH_SHORT).show();
        } else {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(storeName.getWindowToken(), 0);

            // Fire-and-forget: the result is never reported back, and the success toast and
            // dismiss follow immediately. The postal code, which may be null, is looked up on the
            // background thread too, since Geocoder blocks.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    feedbackManager.sendChainRegionRequest(name, latitude, longitude, getZipFromLatLong());
                }
            }).start();

            Toast.makeText(activity, R.string.add_store_request_success, Toast.LENGTH_SHORT).show();

            dismiss();
        }
    }

    /**
     * Null until onCreate has looked up the view.
     */
    public EditText getStoreName() {
        return storeName;
    }

    /**
     * Asks Geocoder for one address at the stored coordinates and returns its postal code. It
     * returns null when there are no results, when that address has no postal code, or when any
     * exception is thrown. Geocoder blocks, so callers should keep this off the main thread, as
     * onSubmit does.
     */
    public String getZipFromLatLong() {
        Geocoder geoCoder = new Geocoder(getContext());
        String zipCode = null;

        try {
            List<Address> addresses = geoCoder.getFromLocation(latitude, longitude, 1);
            // An empty result list leaves zipCode null.
            if(!addresses.isEmpty()) {
                Address address = addresses.get(0);
                zipCode = address.getPostalCode();
            }
        } catch(Exception e) {
        }

        return zipCode;
    }
}
