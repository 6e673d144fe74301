// Stand-in for Google Play services' connection result, which needs the Play services app that no
// machine here has: the stand-in client never fails to connect, so nothing creates one.
package com.google.android.gms.common;

/**
 * Outcome handed to GoogleApiClient.OnConnectionFailedListener when a connection fails.
 */
public class ConnectionResult {
}
