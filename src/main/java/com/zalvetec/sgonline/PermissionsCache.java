package com.zalvetec.sgonline;

import android.content.Context;

import com.zalvetec.sgonline.api.response.MyPermissions;

/**
 * Process-wide holder of the player's effective permissions (game-type
 * availability + page access). Defaults to permissive while nothing is loaded;
 * only an explicit deny hides/blocks.
 */
public final class PermissionsCache {
    private PermissionsCache() {}

    // the last payload is persisted here so a later launch can use it before a fresh one arrives
    private static final String PREFS = "permissions_cache";
    private static final String KEY_JSON = "last_permissions_json";
    private static final com.google.gson.Gson gson = new com.google.gson.Gson();
    /**
     * The field is volatile, so set() on one thread is seen by readers on other threads without
     * locking.
     */
    private static volatile MyPermissions current;

    public static boolean gameEnabled(String gameKey) {
        MyPermissions p = current;
        // While nothing is loaded, or there is no game list, every game counts as enabled.
        if (p == null || p.getGameTypes() == null) return true; // permissive default
        for (MyPermissions.GameTypePerm g : p.getGameTypes()) {
            // The first entry whose key matches decides the answer; later duplicates are never
            // consulted.
            if (g.getGkey() != null && g.getGkey().equals(gameKey)) return g.isEnabled();
        }
        return true; // unknown game → allow
    }

    public static String logoFor(String gameKey) {
        MyPermissions p = current;
        if (p == null || p.getGameTypes() == null) return null;
        for (MyPermissions.GameTypePerm g : p.getGameTypes()) {
            if (g.getGkey() != null && g.getGkey().equals(gameKey)) return g.getLogoUrl();
        }
        return null;
    }

    public static boolean marketAllowed(String key) {
        MyPermissions p = current;
        // With nothing loaded, every market and every page is allowed.
        return p == null || p.marketAllowed(key);
    }

    public static boolean navAllowed(String key) {
        MyPermissions p = current;
        return p == null || p.navAllowed(key);
    }

    public static void set(Context cx, MyPermissions p) {
        // The in-memory value is updated before the disk write, so a failed write still leaves the
        // new permissions in effect for this process.
        current = p;
        try {
            cx.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    .edit().putString(KEY_JSON, gson.toJson(p)).apply();
        } catch (Exception ignored) {}   // a failed cache write is ignored
    }

    /** Load the persisted snapshot into memory once (no-op once loaded / if none). */
    public static void init(Context cx) {
        // A value already set by set() is never overwritten by the older persisted snapshot.
        if (current != null) return;
        try {
            String j = cx.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_JSON, null);
            if (j != null) current = gson.fromJson(j, com.google.gson.reflect.TypeToken.get(MyPermissions.class));
        } catch (Exception ignored) {}   // an unreadable snapshot is ignored
    }
}
