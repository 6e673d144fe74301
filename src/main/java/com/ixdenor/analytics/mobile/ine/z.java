/*
 * WebView tracker that hands the view to its superclass twice and reports its name as
 * "WebAdTracker".
 */
package com.ixdenor.analytics.mobile.ine;

import android.webkit.WebView;

class z extends b implements WebAdTracker {
    z(WebView webView) {
        super(webView, false, false);
        p.a(3, "WebAdTracker", this, "Initializing.");
        super.a(webView);
        p.a("[SUCCESS] ", a() + " created for " + e());
    }

    @Override
    String a() {
        return "WebAdTracker";
    }
}
