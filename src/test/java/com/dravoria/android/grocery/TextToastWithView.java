package com.dravoria.android.grocery;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * A text toast has a view on a device for the app's target SDK (25), which the app reads (the
 * sales selection dialog, the store-removal limit check); Robolectric's toasts have none.
 * Registered for every test in robolectric.properties.
 */
@Implements(Toast.class)
public class TextToastWithView extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        toast.setView(new TextView(context));
        return toast;
    }

    @Implementation
    protected static Toast makeText(Context context, int resId, int duration) {
        Toast toast = ShadowToast.makeText(context, resId, duration);
        toast.setView(new TextView(context));
        return toast;
    }
}
