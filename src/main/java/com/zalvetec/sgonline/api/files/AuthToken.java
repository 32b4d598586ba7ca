package com.zalvetec.sgonline.api.files;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The server's bearer token, kept in a volatile field and persisted in the
 * default shared preferences.
 */
public final class AuthToken {

    /**
     * Static holder only; never instantiated.
     */
    private AuthToken() {
    }

    private static final String KEY = "btok";

    /**
     * Volatile so a token set on one thread is seen by readers on others. Starts as "" and never
     * holds null.
     */
    private static volatile String token = "";

    public static void clear(final Context appCtx) {
        // The in-memory value is cleared first, so get() returns "" even if the preference write
        // fails.
        token = "";
        try {
            pref(appCtx).edit().remove(KEY).apply();
        } catch (final Exception ignored) {
        }
    }

    public static String get() {
        return token;
    }

    /** Loads the stored token, or "" if it cannot be read. */
    public static void init(final Context appCtx) {
        try {
            token = pref(appCtx).getString(KEY, "");
        } catch (final Exception e) {
            token = "";
        }
    }

    private static SharedPreferences pref(final Context appCtx) {
        return PreferenceManager.getDefaultSharedPreferences(appCtx.getApplicationContext());
    }

    public static void set(final Context appCtx, final String jwt) {
        // A null token is stored as "", so get() never returns null.
        token = jwt == null ? "" : jwt;
        try {
            pref(appCtx).edit().putString(KEY, token).apply();
        } catch (final Exception ignored) {
        }
    }
}
