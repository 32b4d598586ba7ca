package com.zalvetec.sgonline;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * Routes server-driven "app under maintenance" responses (HTTP 503 with the
 * {@code X-Maintenance: 1} header) to a full-screen {@link MaintenanceActivity}.
 *
 * Debounced: once triggered it stays shown, so a burst of concurrent calls
 * can't stack multiple maintenance screens.
 */
public final class MaintenanceGate {

    /**
     * Volatile since network callbacks on several threads check it; the check then set in trigger
     * is not atomic, so a close race could still post twice.
     */
    private static volatile boolean shown = false;

    /** Set when the server marks this device permanently blocked ({@code X-Blocked: 1}). */
    public static volatile boolean blocked = false;

    private MaintenanceGate() { }

    /** True when this 503 is the server-driven maintenance window. */
    public static boolean isMaintenance(Response response) {
        // A 503 without the header is a normal error and is left to the caller.
        return response != null
                && response.code() == 503
                && "1".equals(response.header("X-Maintenance"));
    }

    /**
     * Show the gate using the server message from the 503 body.
     * The body is peeked, so the caller still gets the whole reply.
     * {@code X-Blocked: 1} additionally sets the {@link #blocked} flag.
     */
    public static void trigger(Response response) {
        if (response != null && "1".equals(response.header("X-Blocked"))) {
            // Set before the body is read, so a block still counts when the body cannot be parsed.
            blocked = true;
        }
        String msg = "";
        try {
            // A missing or non-JSON body leaves msg empty, and MaintenanceActivity then shows its
            // default text.
            String body = response.peekBody(Long.MAX_VALUE).string();
            JSONObject json = new JSONObject(body);
            msg = json.optString("message", "");
        } catch (Exception ignored) { }
        trigger(msg);
    }

    /** Show the gate with a pre-read message. */
    public static void trigger(String message) {
        // Never reset once set, except when no context exists yet, so a later call can try again.
        if (shown) return;
        shown = true;
        Context ctx = SgApplication.get();
        if (ctx == null) {
            shown = false;
            return;
        }
        // Posted to the main looper because callers may be on a network thread.
        new Handler(Looper.getMainLooper()).post(() -> startMaintenanceActivity(ctx, message));
    }

    static void startMaintenanceActivity(Context ctx, String message) {
        Intent intent = new Intent(ctx, MaintenanceActivity.class);
        intent.putExtra("message", message);
        // Lets the activity adapt its flow for a permanent block.
        intent.putExtra("blocked", blocked);
        // NEW_TASK is needed to start from the application context; CLEAR_TASK removes the
        // existing screens beneath.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ctx.startActivity(intent);
    }
}
