package com.zalvetec.sgonline.firebasedir;

import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zalvetec.sgonline.SupportChatActivity;
import com.zalvetec.sgonline.SupportFab;
import com.zalvetec.sgonline.WalletBus;
import com.zalvetec.sgonline.api.files.Bases;
import com.zalvetec.sgonline.fragments.GamesFragment;
import com.zalvetec.sgonline.livechat.CallService;

import java.util.Map;

/**
 * Routes each push by its type: some are handled silently, the rest become a call or a
 * notification.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    // Null or whitespace-only counts as not provided.
    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    // Returns 0 for a missing or malformed id.
    private static long parseId(String raw) {
        // Callers treat 0 as no id.
        if (isBlank(raw)) return 0L;
        try { return Long.parseLong(raw.trim()); }
        catch (NumberFormatException e) { return 0L; }
    }

    /**
     * Token refresh is ignored.
     */
    @Override
    public void onNewToken(String token) {
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {

        // Build the notification block from the raw bundle when it carries notification keys.
        RemoteMessage.Notification notification = message.getNotification();

        String title = null, body = null, type = null, market = null, session = null, image = null;
        if (notification != null) {
            title = notification.getTitle();
            body = notification.getBody();
            type = notification.getChannelId();
        }

        // Collect the string data entries, skipping the SDK's reserved keys.
        // Only String values are kept; other value types in the bundle are dropped.
        Map<String, String> params = message.getData();
        // Data keys override the notification block's title, body and type.
        if (!params.isEmpty()) {

            if (params.getOrDefault("title", null) != null)
                title = params.getOrDefault("title", null);

            if (params.getOrDefault("body", null) != null)
                body = params.getOrDefault("body", null);

            // "channel" is used only when no "type" key is present.
            if (params.getOrDefault("type", null) != null)
                type = params.getOrDefault("type", null);
            else if (params.getOrDefault("channel", null) != null)
                type = params.getOrDefault("channel", null);

            if (params.getOrDefault("market", null) != null)
                market = params.getOrDefault("market", null);

            if (params.getOrDefault("session", null) != null)
                session = params.getOrDefault("session", null);

            if (params.getOrDefault("image", null) != null)
                image = params.getOrDefault("image", null);
        }

        android.util.Log.i("SGPush", "received type=" + type
                + " title=" + title + " body=" + body
                + " hasNotificationBlock=" + (notification != null)
                + " dataKeys=" + params.keySet());

        // A domain push is handed to Bases and never shown as a notification.
        if ("domain".equals(type)) {
            // The url may be null when the push has no "url" key.
            Bases.fromPush(getApplicationContext(), params.getOrDefault("url", null));
            return;
        }

        // Broadcast recall: no notification is shown.
        if ("bcast_recall".equals(type)) {
            long bid = parseId(params.getOrDefault("id", null));
            android.util.Log.i("SGPush", "broadcast recall id=" + bid);
            // Ids of 0 or less, including malformed ones, are logged but not acted on.
            if (bid > 0) SupportChatActivity.onBcastRecall(getApplicationContext(), bid);
            return;
        }

        // A wallet push may be consumed by the open Add Money screen.
        if ("wallet".equals(type) && WalletBus.postFromPush(getApplicationContext(), params)) {
            android.util.Log.i("SGPush", "deposit push consumed by the open Add Money screen");
            return;
        }

        // Pushes with neither title nor body stop here, so the chat and call handling below never
        // sees them.
        if (isBlank(title) && isBlank(body)) return;

        // A chat push may be consumed by the open chat screen.
        if ("chat".equals(type) && SupportChatActivity.onPush()) {
            android.util.Log.i("SGPush", "chat push consumed by the open chat screen");
            return;
        }

        if ("chat".equals(type)) {
            GamesFragment.onChatPush();
            SupportFab.onChatPush();
        }

        // Incoming call push: shown as an incoming call unless the chat screen is visible.
        if ("call".equals(type)) {
            // A visible chat screen suppresses the incoming-call screen.
            if (SupportChatActivity.isVisible()) {
                android.util.Log.i("SGPush", "call push consumed by the open chat screen");
                return;
            }
            CallService.showIncomingCall(getApplicationContext(), title, body);
            return;
        }

        NotificationHelper.displayNotifiacation(getApplicationContext(), title, body, type, market, session, image);
    }
}
