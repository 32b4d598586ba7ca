/*
 * Runs one of seven deferred calls, chosen by kind when run() executes, and casts the two stored
 * objects to the types that call expects. Kinds 0 to 5 each map to one call, and any other kind,
 * negatives included, falls to the chat upload.
 */
package com.zalvetec.sgonline;

import android.app.Activity;
import android.content.Context;

import com.zalvetec.sgonline.api.response.Festival;

import java.io.File;
import java.util.ArrayList;

import retrofit2.Call;

// One constant-switched Runnable carrying its inputs, standing in for small
// tasks of several classes.
public final class ActionTask implements Runnable {


    /**
     * Both payload fields are untyped, so a kind that does not match the objects passed in shows
     * up only as a ClassCastException inside run().
     */
    public final int kind; public final Object at, second;

    public ActionTask(int kind, Object first, Object second) { this.kind = kind; this.at = first; this.second = second; }

    @Override public final void run() {
        switch (kind) {
            case 0: RegPending.redirectToLogin((boolean[]) at, (Activity) second); break;
            case 1: CrashReporter.reportAndDelete((Context) at, (File) second); break;
            case 2: ((DrawerActivity) at).onFestivalLoaded((Festival) second); break;
            case 3: MaintenanceGate.startMaintenanceActivity((Context) at, (String) second); break;
            case 4: ((SplashActivity) at).onBasesRescued((String) second); break;
            case 5: ((SplashActivity) at).sendVerSafely((Call) second); break;
            default: SupportChatActivity.uploadPickedUris((SupportChatActivity) at, (ArrayList) second); break;
        }
    }
}
