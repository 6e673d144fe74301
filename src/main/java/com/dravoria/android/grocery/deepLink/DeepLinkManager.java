/*
 * Declares the deep-link contract: parseUrl turns a Uri into an action without running it,
 * processUrl parses and launches it, and the source strings label where a link came from.
 */
package com.dravoria.android.grocery.deepLink;

import android.content.Context;
import android.net.Uri;

public interface DeepLinkManager {

	public String SOURCE_DEEP_LINK = "Deep Link";
	public String SOURCE_PUSH = "Push";
	public String SOURCE_LOCAL = "Local Notification";

	public String EXTRA_NEXT_ACTIVITY = "extra_next_activity";

	public DefaultDeepLinkManager.DeepLinkAction parseUrl(Context context, Uri url, String source);
	public boolean processUrl(Context context, Uri url, String source);

}
