// Stand-in for the Fabric SDK starter, which no registry here serves: it logs what it gets.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Starts the kits handed to it. Here starting means logging which kits were given, for which
 * package.
 */
public class Fabric {

    private static final String TAG = "Fabric";

    private Fabric() {
    }

    public static void with(Context context, Object... kits) {
        StringBuilder names = new StringBuilder();
        for (Object kit : kits) {
            if (names.length() > 0) {
                names.append(", ");
            }
            names.append(kit == null ? "null" : kit.getClass().getName());
        }
        Log.i(TAG, "with " + context.getPackageName() + ": " + names);
    }
}
