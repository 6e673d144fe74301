/*
 * Central error sink: each recorded exception is logged. Those not caused by connection problems
 * are also reported to Crashlytics when the config enables server reporting and this is not a
 * development build.
 */
package com.dravoria.android.grocery.exception.manager;

import com.crashlytics.android.Crashlytics;
import com.google.inject.Inject;
import com.dravoria.android.grocery.base.logging.Logger;
import com.dravoria.android.grocery.config.Config;
import com.dravoria.android.grocery.exception.SavingsConnectionException;

import javax.inject.Singleton;

@Singleton
public class ExceptionManager {

    @Inject
    private Logger logger;

    @Inject
    private Config config;

    private String versionName;

    /**
     * The logger call happens for every input, before any filtering. Connection failures are
     * recognised directly or one level down as the cause; a deeper wrap is not matched, so it is
     * reported when reporting is enabled.
     */
    public void recordException(final Class<?> context, final String msg, final Throwable ex) {
        logger.e(context, msg, ex);

        if(ex != null && (ex instanceof SavingsConnectionException || ex.getCause() instanceof SavingsConnectionException)){
            // Dont send network error stuff
        }else if(config.sendErrorsToServer() && !config.isDevelopment()) {
            Crashlytics.logException(ex);
        }

    }

    //---------------
    //- Setters and Getters

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

}
