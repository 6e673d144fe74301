/*
 * A splash-layout activity that receives a link URI from its intent. If the user already has
 * stores, DeepLinkManager routes the link; otherwise StartupActivity is started. An open event is
 * logged when the parsed link asks for tracking. The activity finishes in onStart whatever the
 * intent holds, so it never stays on screen.
 */
package com.dravoria.android.grocery.activity;

import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.deepLink.DeepLinkManager;
import com.dravoria.android.grocery.event.EventManager;
import com.dravoria.android.grocery.user.UserManager;

public class DeepLinkReceiverActivity  extends OpenActivity {

    @Inject private DeepLinkManager deepLinkManager;
    @Inject private UserManager userManager;
    @Inject private EventManager eventManager;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        setUpActionBar();
    }

    @Override
    public void onStart() {
        super.onStart();

        final Intent incomingIntent = getIntent();
        // These two flags on the shared app object are set on every start, before the intent is
        // checked, even when it carries no URI.
        app.wasInBackground = true;
        app.logOpen = false;

        if (incomingIntent != null && incomingIntent.getData() != null) {
            log.i(DeepLinkReceiverActivity.class, "Got deep link: " + incomingIntent.getData());

            if (userManager.hasStores()) {
                deepLinkManager.processUrl(this, incomingIntent.getData(), "Deep Link");
            }
            else {
                startActivity(new Intent(this, StartupActivity.class));
            }

            // The link is parsed again with an empty source label, outside the branch above, so
            // tracking is decided even when the user was sent to StartupActivity.
            if (deepLinkManager.parseUrl(this, incomingIntent.getData(), "").shouldTrack()) {
                logOpenEvent();
            }
        }

        finish();
    }
}
