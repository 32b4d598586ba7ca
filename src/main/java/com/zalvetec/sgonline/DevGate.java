/*
 * Static helpers read the device's ANDROID_ID and the global developer-settings flag, store the
 * server's per-device answer in default shared preferences, and build the intent for
 * DevGateActivity; the class keeps no state of its own.
 */
package com.zalvetec.sgonline;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;

/**
 * Developer-options gate: the device id sent with the version check, whether developer options
 * are on, the server's verdict for this device and the intent of the blocking screen.
 */
public final class DevGate {

    private static final String K_ALLOWED = "dev_allowed";

    private DevGate() {}

    /** ANDROID_ID, the same id the login and registration calls send. */
    public static String deviceId(Context c) {
        return Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean devOptionsOn(Context c) {
        // A missing setting reads as the default 0, so a device without it counts as off.
        return Settings.Global.getInt(c.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
    }

    /** Keeps the server's answer for this device (dev_allow "1" = allowed). */
    public static void setAllowed(Context c, boolean allowed) {
        PreferenceManager.getDefaultSharedPreferences(c.getApplicationContext()).edit()
                .putBoolean(K_ALLOWED, allowed).apply();
    }

    /** The blocking screen, as the only task left. */
    public static Intent gateIntent(Context c) {
        // NEW_TASK together with CLEAR_TASK removes every activity already in the task, so Back
        // from the gate has nothing to return to.
        return new Intent(c, DevGateActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }
}
