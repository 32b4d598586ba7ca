package com.zalvetec.sgonline.firebasedir;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * User preferences for notifications, backed by the default SharedPreferences
 * file, so it can be decided natively whether to show a notification.
 *
 * Topic-level settings (results / notices) drive the FCM topic subscription via
 * {@link FirebaseMessaging}; the other toggles are checked before posting.
 */
public final class NotificationPrefs {

    // Preference keys.
    public static final String K_MASTER = "notif_master";
    public static final String K_RESULTS = "notif_results";
    public static final String K_NOTICE = "notif_notice";
    public static final String K_WALLET = "notif_wallet";
    public static final String K_SOUND = "notif_sound";
    public static final String K_VIBRATE = "notif_vibrate";

    /**
     * Static helpers only.
     */
    private NotificationPrefs() {
    }

    private static SharedPreferences prefs(Context ctx) {
        // Uses the application context, so a short-lived context passed in is not kept by the
        // preferences lookup.
        return PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
    }

    public static boolean get(Context ctx, String key) {
        // Every toggle defaults to on until the user changes it.
        return prefs(ctx).getBoolean(key, true);
    }

    public static boolean master(Context ctx) {
        return get(ctx, K_MASTER);
    }

    public static boolean sound(Context ctx) {
        return get(ctx, K_SOUND);
    }

    public static boolean vibrate(Context ctx) {
        return get(ctx, K_VIBRATE);
    }

    // Per-type ids, also used as the base of the notification channel ids.
    public static final String TYPE_RESULTS = "results";
    public static final String TYPE_WALLET = "wallet";
    public static final String TYPE_NOTICE = "notice";
    public static final String TYPE_CHAT = "chat";

    /** Friendly label for a notification type. */
    public static String label(String type) {
        if (TYPE_WALLET.equals(type)) return "Wallet & withdrawals";
        if (TYPE_NOTICE.equals(type)) return "Notices & offers";
        if (TYPE_CHAT.equals(type)) return "Support replies";
        return "Game results";
    }

    /** True when this exact type is switched on (master assumed on). */
    public static boolean typeEnabled(Context ctx, String type) {
        // Any unrecognised type reads the results toggle.
        if (TYPE_WALLET.equals(type)) return get(ctx, K_WALLET);
        if (TYPE_NOTICE.equals(type)) return get(ctx, K_NOTICE);
        if (TYPE_CHAT.equals(type)) return true; // replies are never suppressed
        return get(ctx, K_RESULTS);              // results + fallback
    }

    /**
     * Whether a notification of [type] should be shown at all: the master switch
     * and the type's own switch must both be on.
     */
    public static boolean allowed(Context ctx, String type) {
        return master(ctx) && typeEnabled(ctx, type);
    }

    /**
     * Apply the topic settings to FCM: subscribed to the single topic while the
     * master switch is on and results or notices are enabled, unsubscribed
     * otherwise. Best-effort.
     */
    public static final String TOPIC_ALL = "1";

    public static void applyTopics(Context ctx) {
        // Wallet and chat toggles don't affect the subscription.
        boolean wantsPush = master(ctx) && (get(ctx, K_RESULTS) || get(ctx, K_NOTICE));
        try {
            if (wantsPush) {
                FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_ALL);
            } else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC_ALL);
            }
        } catch (Exception ignored) {
            // On-device filtering still protects the user if a sub call fails.
        }
    }

    /** Set one pref from native code and re-sync the FCM topics. */
    public static void set(Context ctx, String key, boolean value) {
        // apply() writes asynchronously, but an immediate read from the same process already sees
        // the new value.
        prefs(ctx).edit().putBoolean(key, value).apply();
        // Re-syncs the topic on every key, including sound and vibrate, which don't change the
        // outcome.
        applyTopics(ctx);
    }
}
