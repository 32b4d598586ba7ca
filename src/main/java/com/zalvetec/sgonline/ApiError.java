package com.zalvetec.sgonline;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.MalformedJsonException;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Turns the {@link Throwable} of a failed API call into a user-facing message and shows the
 * error dialog.
 */
public final class ApiError {

    /** Default log tag for API failures. */
    public static final String TAG = "ApiError";

    /** 10 digits, the first one 6–9. */
    private static final java.util.regex.Pattern MOBILE =
            java.util.regex.Pattern.compile("^[6-9][0-9]{9}$");

    /** Cap on how many nested causes are unwrapped. */
    private static final int MAX_CAUSES = 8;

    private ApiError() { }

    private static boolean blank(CharSequence s) {
        return s == null || s.toString().trim().isEmpty();
    }

    /** True when {@code number} is a valid 10-digit mobile number (null/blank → false). */
    public static boolean isMobile(String number) {
        return number != null && MOBILE.matcher(number.trim()).matches();
    }

    /**
     * Walks {@code t} and its causes (at most {@link #MAX_CAUSES}) and maps them to a message
     * string-resource id. A malformed body is reported only if no deeper cause is recognised.
     */
    private static int classify(Throwable t) {
        // Holds the last body-parse failure seen; zero means none, so the loop can keep unwrapping
        // and only fall back to it if no deeper cause decides.
        int bodyFailure = 0;          // seen a malformed/truncated body; prefer that if nothing deeper
        // Stops at null or after MAX_CAUSES levels, so a cause chain that loops back on itself
        // cannot spin forever.
        for (int depth = 0; t != null && depth < MAX_CAUSES; depth++, t = t.getCause()) {
            if (t instanceof UnknownHostException) {
                return R.string.err_no_internet;
            }
            // SocketTimeoutException is a subclass of InterruptedIOException, and both must be
            // tested before the generic IOException branch, which would otherwise claim them.
            if (t instanceof SocketTimeoutException || t instanceof InterruptedIOException) {
                return R.string.err_timeout;
            }
            // EOFException is an IOException too, so this test must stay ahead of the IOException
            // check or a truncated body would read as a connection error.
            if (t instanceof JsonSyntaxException || t instanceof MalformedJsonException
                    || t instanceof IllegalStateException
                    || t instanceof EOFException || t instanceof NumberFormatException) {
                bodyFailure = R.string.err_bad_reply;   // body was cut off / not the expected JSON
                continue;                               // …but a deeper cause may say more
            }
            if (t instanceof IOException) {
                return R.string.err_connection;
            }
        }
        // With a null or unrecognised throwable the result is err_unexpected, never zero.
        return (bodyFailure != 0) ? bodyFailure : R.string.err_unexpected;
    }

    /** Dialog title: {@code title}, or {@code notify_error_title} when it is blank. */
    private static CharSequence head(Activity a, CharSequence title) {
        return blank(title) ? a.getString(R.string.notify_error_title) : title;
    }

    /** Message for {@code t}; logs the stack trace under {@link #TAG}. */
    public static String message(Context ctx, Throwable t) {
        return message(ctx, t, TAG);
    }

    /**
     * Like {@link #message(Context, Throwable)} but logs under {@code tag} ({@link #TAG} when
     * {@code tag} is null or empty). Returns an empty string when {@code ctx} is null.
     */
    public static String message(Context ctx, Throwable t, String tag) {
        // The stack trace is logged even when ctx is null.
        Log.w(tag == null || tag.isEmpty() ? TAG : tag, "API call failed", t);
        return ctx == null ? "" : ctx.getString(classify(t));
    }

    /** Shows the "invalid" notice via {@link ResultDialog#invalid}. */
    public static void invalid(Activity activity, CharSequence reason) {
        com.zalvetec.sgonline.ResultDialog.invalid(activity, reason);
    }

    /**
     * Shows the error dialog for a server reply. An optional {@code title} takes priority;
     * the {@code message} is shown, or a generic line if it is blank.
     */
    public static void showServer(Activity activity, CharSequence title, CharSequence message) {
        if (activity == null) return;
        // A blank server message falls back to err_bad_reply rather than an empty dialog.
        CharSequence msg = blank(message)
                ? activity.getString(R.string.err_bad_reply) : message;
        com.zalvetec.sgonline.ResultDialog.error(activity, head(activity, title), msg);
    }

    public static void show(Activity activity, Throwable t) {
        show(activity, null, t);
    }

    /** Shows the dialog for {@code t} with an optional {@code title}. */
    public static void show(Activity activity, CharSequence title, Throwable t) {
        // message() runs before the null check so the failure is still logged when there is no
        // activity.
        String msg = message(activity, t);
        if (activity == null) return;
        com.zalvetec.sgonline.ResultDialog.error(activity, head(activity, title), msg);
    }
}
