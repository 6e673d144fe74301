// Stand-in for the web-ad tracker type of the ad-measurement SDK that z.java belongs to, which no
// registry here serves: the type z implements.
package com.ixdenor.analytics.mobile.ine;

public interface WebAdTracker {
}
