// Stand-in for the Google Analytics SDK's hit builders, whose Play services host no machine here
// has: a built hit is the map that Tracker.send logs.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    private HitBuilders() {
    }

    /**
     * Builds a screen-view hit; the tracker adds its current screen name when it sends it.
     */
    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("type", "screenview");
            return hit;
        }
    }
}
