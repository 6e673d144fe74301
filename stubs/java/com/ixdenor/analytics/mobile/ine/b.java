// Stand-in for the tracker base class of the ad-measurement SDK that z.java belongs to, which no
// registry here serves: it keeps the view registered with it.
package com.ixdenor.analytics.mobile.ine;

import android.webkit.WebView;

/**
 * Base of the trackers. A subclass names itself through a() and registers its view with a(view);
 * e() describes the registered view.
 */
abstract class b {

    private WebView view;

    /**
     * The flags are accepted as z passes them; their use is not visible from z.
     */
    b(WebView webView, boolean flag1, boolean flag2) {
    }

    abstract String a();

    void a(WebView webView) {
        view = webView;
    }

    String e() {
        return String.valueOf(view);
    }
}
