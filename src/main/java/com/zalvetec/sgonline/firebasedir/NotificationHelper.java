package com.zalvetec.sgonline.firebasedir;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.zalvetec.sgonline.Login;
import com.zalvetec.sgonline.R;
import com.zalvetec.sgonline.livechat.NotificationChannels;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Builds and posts every push notification in the app. Types map to the four channel bases in
 * NotificationPrefs, and any unknown type falls back to results.
 */
public class NotificationHelper {

    public static final String DEFAULT_CHANNEL = "win";

    // All result notifications bundle under one group summary.
    private static final String GROUP_RESULTS = "sg_results";
    /**
     * Fixed id, so each new summary replaces the previous one instead of adding a second.
     */
    private static final int SUMMARY_ID = 424242;

    /**
     * Plain entry point with no market, session or image, so the result card only appears if the
     * message itself looks like a result value.
     */
    public static void displayNotifiacation(Context context, String title, String message, String channel)
    {
        displayNotifiacation(context, title, message, channel, null, null);
    }

    // ── Wallet "pro" style ──────────────────────────────────
    // "Amount Deposited Successfully - 2000.00" → sign "+", amount "₹2000.00".
    // Withdrawal / debit / deduct flip to a red "-".
    private static boolean isOutgoing(String title) {
        if (title == null) return false;
        String t = title.toLowerCase(Locale.ROOT);
        // Matches on lowercase words anywhere in the text, so "Debit reversed" also counts as
        // outgoing.
        return t.contains("withdraw") || t.contains("debit") || t.contains("deduct");
    }

    // "Amount Deposited Successfully - 2000.00" → "₹2000.00".
    // Grabs the digits out of the text and prefixes the rupee sign.
    private static String amountOf(String title) {
        if (title == null) return "";
        String t = title.trim();
        StringBuilder num = new StringBuilder();
        for (int i = 0; i < t.length(); i++) {
            char c = t.charAt(i);
            // Keeps only digits, dots and commas in text order, so "Bonus 5 of 2000.00" becomes
            // "52000.00". Callers should put just one number in the text.
            if (Character.isDigit(c) || c == '.' || c == ',') num.append(c);
        }
        // When no digit is found the trimmed text is returned without the rupee sign, and a "+" or
        // "-" is still put in front of it.
        if (num.length() == 0) return t; // no number found — show as-is
        return "\u20B9" + num; // ₹
    }

    // True if the string carries real words (so we have something to show as a note).
    private static boolean hasWords(String s) {
        if (s == null) return false;
        for (int i = 0; i < s.length(); i++) {
            if (Character.isLetter(s.charAt(i))) return true;
        }
        return false;
    }

    // ── Result "Pro" style ──────────────────────────────────
    // A result number like "123-45-678", "***45-67", "16".
    private static boolean isResultValue(String s) {
        if (s == null) return false;
        String t = s.trim();
        // Anything longer than 16 characters or containing a space counts as prose, not a result,
        // and falls back to the generic layout.
        if (t.isEmpty() || t.length() > 16 || t.contains(" ")) return false;
        for (int i = 0; i < t.length(); i++) {
            char c = t.charAt(i);
            if (!(Character.isLetterOrDigit(c) || c == '-' || c == '*')) return false;
        }
        return true;
    }

    /**
     * Fills the three triple cells from a 3-part result like "123-45-678".
     * 2-part → first two cells, otherwise the whole value in the centre cell.
     */
    private static void fillResultCells(RemoteViews rv, String result) {
        // split("-") drops trailing empty parts, so "12-" gives one part and is shown whole in the
        // centre cell.
        String[] parts = result.split("-");
        if (parts.length == 3) {
            rv.setTextViewText(R.id.n_r1, parts[0]);
            rv.setTextViewText(R.id.n_r2, parts[1]);
            rv.setTextViewText(R.id.n_r3, parts[2]);
        } else if (parts.length == 2) {
            rv.setTextViewText(R.id.n_r1, parts[0]);
            rv.setTextViewText(R.id.n_r2, parts[1]);
            rv.setViewVisibility(R.id.n_r1, View.VISIBLE);
            rv.setViewVisibility(R.id.n_sep1, View.VISIBLE);
            rv.setViewVisibility(R.id.n_r3, View.GONE);
            rv.setViewVisibility(R.id.n_sep2, View.GONE);
            // The two-part branch returns early because the tail of the method would make n_r3 and
            // n_sep2 visible again.
            return;
        } else {
            rv.setTextViewText(R.id.n_r2, result);
            rv.setViewVisibility(R.id.n_r1, View.GONE);
            rv.setViewVisibility(R.id.n_sep1, View.GONE);
            rv.setViewVisibility(R.id.n_r3, View.GONE);
            rv.setViewVisibility(R.id.n_sep2, View.GONE);
            return;
        }
        rv.setViewVisibility(R.id.n_r1, View.VISIBLE);
        rv.setViewVisibility(R.id.n_r3, View.VISIBLE);
        rv.setViewVisibility(R.id.n_sep1, View.VISIBLE);
        rv.setViewVisibility(R.id.n_sep2, View.VISIBLE);
    }

    // ── Deep link ──────────────────────────────────────────
    // Tapping a notification opens Login with the `open` route as an extra
    // (charts, games, transaction, chat).
    private static PendingIntent deepLink(Context context, int requestCode, String route) {
        Intent intent = new Intent(context, Login.class);
        // CLEAR_TASK restarts the app at Login on every tap, discarding any open screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (route != null) intent.putExtra("open", route);
        // Each distinct requestCode gets its own PendingIntent. A reused code with UPDATE_CURRENT
        // would overwrite the "open" extra of an earlier notification.
        return PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Creates every notification channel up front.
     * Channels must exist before a notification is posted to them — otherwise
     * Android drops the notification.
     */
    public static void ensureAllChannels(Context context)
    {
        // Only the four known types are created here. Any other type string is mapped to results
        // by normalizeType before use.
        ensureChannel(context, NotificationPrefs.TYPE_RESULTS);
        ensureChannel(context, NotificationPrefs.TYPE_WALLET);
        ensureChannel(context, NotificationPrefs.TYPE_NOTICE);
        ensureChannel(context, NotificationPrefs.TYPE_CHAT);
    }

    /**
     * Creates (once) and returns the channel for this type with the saved
     * sound/vibrate settings.
     *
     * Channel ids are VERSIONED ({@code results_s1v1}). Once a channel exists
     * its sound can't be changed in code — so a NEW channel id is created per
     * sound/vibrate combination and the old versions are deleted.
     */
    public static String ensureChannel(Context context, String type) {
        boolean sound = NotificationPrefs.sound(context);
        boolean vibrate = NotificationPrefs.vibrate(context);
        // The id encodes the current settings, for example "wallet_s1v0" for sound on and
        // vibration off.
        String id = type + "_s" + (sound ? 1 : 0) + "v" + (vibrate ? 1 : 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = context.getSystemService(NotificationManager.class);
            if (nm != null) {
                // Drop the other sound/vibrate versions of this type's channel.
                for (int s = 0; s <= 1; s++) {
                    for (int v = 0; v <= 1; v++) {
                        String old = type + "_s" + s + "v" + v;
                        // At most one version stays alive per type, so changing a setting removes
                        // the old channel along with any user tweaks made to it.
                        if (!old.equals(id) && nm.getNotificationChannel(old) != null) {
                            nm.deleteNotificationChannel(old);
                        }
                    }
                }
                if (nm.getNotificationChannel(id) == null) {
                    // The channel is built only when it is missing, so settings applied below
                    // never reach a channel that already exists.
                    NotificationChannels.noOp();
                    NotificationChannel nc = NotificationChannels.newChannel(id,
                            NotificationPrefs.label(type));
                    nc.setDescription("SG Online — " + NotificationPrefs.label(type));
                    if (sound) NotificationChannels.setSound(nc, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                    else NotificationChannels.clearSound(nc);
                    nc.enableVibration(vibrate);
                    // Pattern in milliseconds: no delay, 250 buzz, 150 pause, 250 buzz.
                    if (vibrate) nc.setVibrationPattern(new long[]{0, 250, 150, 250});
                    NotificationChannels.enableLights(nc);
                    nm.createNotificationChannel(nc);
                }
            }
        }
        return id;
    }

    // ── BigPicture image fetch ──────────────────────────────
    // Downloads + decodes the image with BitmapFactory.
    // Returns null on any failure so the notification still shows, text-only.
    private static Bitmap fetchImage(String imageUrl) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(imageUrl).openConnection();
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(10000);
            conn.setInstanceFollowRedirects(true);
            // Redirects are followed only within the same protocol by HttpURLConnection, so an
            // http-to-https hop returns a non-200 code and yields null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            byte[] bytes;
            try (InputStream in = conn.getInputStream();
                 ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                byte[] buf = new byte[8192];
                long read = 0;
                int n;
                while ((n = in.read(buf)) > 0) {
                    read += n;
                    // The check runs before the write, so a body just over 6 MB is dropped without
                    // buffering the final chunk.
                    if (read > 6 * 1024 * 1024) return null; // 6 MB cap
                    out.write(buf, 0, n);
                }
                bytes = out.toByteArray();
            }
            // Cap each side to keep memory + notification size sane.
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, o);
            int sample = 1;
            int max = 1600;
            while ((o.outWidth / sample) > max || (o.outHeight / sample) > max) sample *= 2;
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = sample;
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, o2);
        } catch (Exception e) {
            android.util.Log.w("SGPush", "image fetch failed: " + e);
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /** Fetches the image, then posts the notification. */
    private static void fetchAndShow(Context context, String title, String message,
            String channel, String market, String session, String imageUrl) {
        // Runs on a worker thread when called from the main thread. A null bitmap still posts a
        // text notification.
        Bitmap bitmap = fetchImage(imageUrl.trim());
        show(context, title, message, channel, market, session, bitmap);
    }

    /** Normalises any incoming type string to a known channel. */
    private static String normalizeType(String channel) {
        if (NotificationPrefs.TYPE_WALLET.equals(channel)) return NotificationPrefs.TYPE_WALLET;
        if (NotificationPrefs.TYPE_NOTICE.equals(channel)) return NotificationPrefs.TYPE_NOTICE;
        if (NotificationPrefs.TYPE_CHAT.equals(channel)) return NotificationPrefs.TYPE_CHAT;
        return NotificationPrefs.TYPE_RESULTS;
    }

    public static void displayNotifiacation(Context context, String title, String message,
            String channel, String market, String session)
    {
        displayNotifiacation(context, title, message, channel, market, session, null);
    }

    public static void displayNotifiacation(Context context, String title, String message,
            String channel, String market, String session, String imageUrl)
    {
        // Normalised first, so the settings check, the channel and the layout choice all use the
        // same type.
        String type = normalizeType(channel);

        // The settings toggles are checked in the display layer too, wherever a
        // notification is posted from.
        if (!NotificationPrefs.allowed(context, type)) {
            android.util.Log.i("SGPush", "suppressed by settings: type=" + type + " title=" + title);
            return;
        }
        android.util.Log.i("SGPush", "showing type=" + type + " title=" + title
                + (imageUrl != null ? " image=" + imageUrl : ""));
        // The big picture is fetched over the network, which is not allowed on
        // the main thread. From there, defer the whole display to a background
        // thread, then post the notification from it.
        if (imageUrl != null && !imageUrl.trim().isEmpty()) {
            Runnable run = () -> fetchAndShow(context, title, message, type, market, session, imageUrl);
            // Off the main thread, for example in a messaging service callback, the fetch runs
            // inline and blocks the caller for up to the connect and read timeouts.
            if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
                new Thread(run, "notif-image").start();
            } else {
                run.run();
            }
            return;
        }
        show(context, title, message, type, market, session, null);
    }

    /** Posts the notification. Called on a background thread when a picture is attached. */
    private static void show(Context context, String title, String message, String type,
            String market, String session, Bitmap bigPicture)
    {
        // Title and message are never null past this point, which the wallet and result parsing
        // relies on.
        if (title == null || title.trim().isEmpty()) title = context.getString(R.string.app_name);
        if (message == null) message = "";

        String channelId = ensureChannel(context, type);
        // The time shown is the posting time, which comes after any image download.
        String timestamp = new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(Calendar.getInstance().getTime());

        // Build the two layouts. Game results and wallet entries get their own
        // designed layouts; everything else uses the app's own row as both the
        // collapsed and the expanded layout.
        RemoteViews small;
        RemoteViews big;
        boolean isWallet;
        boolean isResult;
        // A results message that fails isResultValue, or arrives while a picture is attached, uses
        // the generic or picture layout instead.
        if (NotificationPrefs.TYPE_RESULTS.equals(type) && isResultValue(message)) {
            isWallet = false;
            isResult = true;
            // With no market name given, the title fills the market slot.
            String market_m = (market != null && !market.trim().isEmpty()) ? market.trim() : title;

            // Collapsed: market name + number, nothing else.
            small = new RemoteViews(context.getPackageName(), R.layout.notif_result_small);
            small.setTextViewText(R.id.n_market, market_m);
            small.setTextViewText(R.id.n_result_small, message.trim());

            // Expanded: market, time, 3-part cells + session.
            big = new RemoteViews(context.getPackageName(), R.layout.notif_result);
            big.setTextViewText(R.id.n_market, market_m);
            big.setTextViewText(R.id.n_time, timestamp);
            fillResultCells(big, message.trim());
            if (session != null && !session.trim().isEmpty()) {
                big.setTextViewText(R.id.n_session, session.trim());
                big.setViewVisibility(R.id.n_session, View.VISIBLE);
            }
        } else if (NotificationPrefs.TYPE_WALLET.equals(type)) {
            isWallet = true;
            isResult = false;
            // Title is the action; the body holds the amount.
            String amount = amountOf(message);
            boolean out = isOutgoing(title);
            int color = out ? 0xFFC62828 : 0xFF1E9E56; // red / green
            String sign = out ? "-" : "+";

            // Collapsed pill: title simply, then a signed amount — no wall of text.
            small = new RemoteViews(context.getPackageName(), R.layout.notif_wallet_small);
            small.setTextViewText(R.id.w_title, title);
            small.setTextViewText(R.id.w_amount, sign + amount);
            small.setTextColor(R.id.w_amount, color);

            // Expanded pro card: signed amount + title, plus any leftover words.
            big = new RemoteViews(context.getPackageName(), R.layout.notif_wallet);
            big.setTextViewText(R.id.w_title, title);
            big.setTextViewText(R.id.w_time, timestamp);
            big.setTextViewText(R.id.w_sign, sign);
            big.setTextViewText(R.id.w_amount, amount);
            big.setTextColor(R.id.w_sign, color);
            big.setTextColor(R.id.w_amount, color);
            // Only show the note row when the body contains letters
            // (e.g. "Completed! Your deposit was successful."). Bare numeric text
            // leaves it hidden.
            if (hasWords(message)) {
                big.setTextViewText(R.id.w_note, message);
                big.setViewVisibility(R.id.w_note, View.VISIBLE);
            } else {
                big.setViewVisibility(R.id.w_note, View.GONE);
            }
        } else {
            isWallet = false;
            isResult = false;
            big = new RemoteViews(context.getPackageName(), R.layout.activity_custom_notification);
            big.setTextViewText(R.id.title_notifi, title);
            big.setTextViewText(R.id.body_notifi, message);
            big.setTextViewText(R.id.textnotf, timestamp);
            small = new RemoteViews(context.getPackageName(), R.layout.activity_custom_notification);
            small.setTextViewText(R.id.title_notifi, title);
            small.setTextViewText(R.id.body_notifi, message);
            small.setTextViewText(R.id.textnotf, timestamp);
        }

        // Only chat counts as "headsUp". It drives the chat deep link and the private lock-screen
        // handling.
        boolean headsUp = NotificationPrefs.TYPE_CHAT.equals(type);
        // Unique per notification so a second one stacks instead of
        // overwriting it (notify(id) with the same id replaces).
        int notifId = (int) (System.currentTimeMillis() & 0x7FFFFFFFL);

        // Tapping the body opens the app; chat notifications deep-link to the chat.
        String route = headsUp ? "chat" : null;
        PendingIntent pendingIntent = deepLink(context, notifId, route);

        // On Android O and later the channel settings win over these defaults. They take effect
        // only on older versions.
        int sound = NotificationPrefs.sound(context) ? NotificationCompat.DEFAULT_SOUND : 0;
        int vibrate = NotificationPrefs.vibrate(context) ? NotificationCompat.DEFAULT_VIBRATE : 0;
        int defaults = sound | NotificationCompat.DEFAULT_LIGHTS | vibrate;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.transpsg)
                .setColor(ContextCompat.getColor(context, R.color.mycol3))
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setShowWhen(true)
                .setDefaults(defaults)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE);

        // A picture replaces the custom layouts entirely, so result cells and wallet cards are not
        // shown together with an image.
        if (bigPicture != null) {
            // Ad with a picture: show the image front-and-centre (BigPictureStyle).
            builder.setLargeIcon(bigPicture);
            androidx.core.app.NotificationCompat.BigPictureStyle bp =
                    new androidx.core.app.NotificationCompat.BigPictureStyle()
                            .bigPicture(bigPicture)
                            .bigLargeIcon((Bitmap) null)
                            .setSummaryText(message);
            builder.setStyle(bp);
        } else {
            // Decorated style so the system frames the custom collapsed and
            // expanded layouts.
            builder.setStyle(new androidx.core.app.NotificationCompat.DecoratedCustomViewStyle())
                   .setCustomContentView(small)
                   .setCustomBigContentView(big);
        }

        // One-tap actions under the expanded notification:
        //   result → charts + games · wallet → transactions
        if (isResult) {
            // Action request codes are derived from notifId so they don't clash with the body
            // intent (notifId) or with each other. The int multiplication may overflow, which only
            // changes the code.
            builder.addAction(0, context.getString(R.string.notif_view_chart),
                    deepLink(context, notifId * 31 + 1, "charts"));
            builder.addAction(0, context.getString(R.string.notif_play_now),
                    deepLink(context, notifId * 31 + 2, "games"));
        } else if (isWallet) {
            builder.addAction(0, context.getString(R.string.notif_open_wallet),
                    deepLink(context, notifId * 31 + 3, "transaction"));
        }

        // Results: group them under one summary.
        if (isResult) {
            builder.setGroup(GROUP_RESULTS);
            // The summary is re-posted with every result and uses the same channel, so it follows
            // the same sound and vibration version.
            postResultsSummary(context, channelId, defaults);
        }

        // Lock-screen visibility:
        //  • results/notices — PUBLIC.
        //  • wallet and chat — PRIVATE, with a public version that only says the
        //    notification is hidden, so amounts and message text stay off the lock screen.
        if (!isWallet && !headsUp) {
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        } else {
            builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
            NotificationCompat.Builder hidden = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(R.drawable.transpsg)
                    .setColor(ContextCompat.getColor(context, R.color.mycol3))
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(context.getString(R.string.notif_hidden))
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            // The lock screen shows only the app name and a "hidden" line for wallet and chat
            // notifications.
            builder.setPublicVersion(hidden.build());
        }

        Notification notification = builder.build();
        // The notification is built before the permission check. Without the permission it is
        // silently dropped, after the image fetch has already happened.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        NotificationManagerCompat.from(context).notify(notifId, notification);
    }

    /**
     * A silent summary that bundles every result posted on the results channel
     * under one expandable "Game Results" entry.
     */
    private static void postResultsSummary(Context context, String channelId, int defaults) {
        // The summary needs its own check because it is posted before the child result.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) return;

        PendingIntent pi = deepLink(context, SUMMARY_ID, null);
        NotificationCompat.Builder summary = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.transpsg)
                .setColor(ContextCompat.getColor(context, R.color.mycol3))
                .setContentTitle(context.getString(R.string.notif_results_group))
                .setGroup(GROUP_RESULTS)
                .setGroupSummary(true)
                .setAutoCancel(true)
                .setContentIntent(pi)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                // Summary stays quiet — the per-result notification carries the sound.
                .setDefaults(0)
                .setPriority(NotificationCompat.PRIORITY_LOW);
        NotificationManagerCompat.from(context).notify(SUMMARY_ID, summary.build());
    }
}
