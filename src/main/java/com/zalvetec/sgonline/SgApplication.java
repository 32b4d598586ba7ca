/*
 * Keeps the application context in a static field and runs three installers once per process, in a
 * fixed order.
 */
package com.zalvetec.sgonline;

import android.app.Application;
import android.content.Context;

import com.zalvetec.sgonline.api.files.AuthToken;
import com.zalvetec.sgonline.livechat.CallPill;

/**
 * The app's Application: keeps the application context for code that has none at hand, and
 * starts the crash reporter, the stored session token and the call pill once per process.
 */
public class SgApplication extends Application {

    private static Context app;

    /** The application context, or null before the process has started. */
    public static Context get() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the installers run, so get() already returns the context while they do.
        app = getApplicationContext();
        CrashReporter.install(this);
        AuthToken.init(this);
        CallPill.install(this);
    }
}
