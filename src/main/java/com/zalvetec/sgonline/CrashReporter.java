package com.zalvetec.sgonline;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zalvetec.sgonline.api.files.UrlFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONObject;

/**
 * A small crash reporter.
 *
 *   install(app)  -- wraps the default uncaught-exception handler: when the app dies it
 *                    writes the stack trace + device/app info to a small JSON file in
 *                    private storage, then hands control back to the original handler
 *                    (so the normal crash behaviour still happens).
 *   flush(context) -- if a stored crash report exists, it is posted to the report
 *                    endpoint in the BACKGROUND and the local file is deleted. Every
 *                    failure is swallowed.
 *
 * The report is sent as form fields:
 *   app, version, device, os, trace, mobile
 */
public final class CrashReporter {

    /**
     * Stores one crash to a file in app storage and posts it on a later start; a new crash
     * overwrites the previous file.
     */
    private static final String TAG   = "CrashReporter";
    private static final String FILE  = "last-crash.json";
    private static final String APP   = "player";
    private static final int    MAX_TRACE = 8000;   // guard against a huge trace

    private static boolean installed = false;

    private CrashReporter() { }

    // ---------------------------------------------------------------- install

    /** Capture the NEXT uncaught crash to disk. Safe to call more than once. */
    public static synchronized void install(final Application app) {
        try {
            if (installed) return;
            installed = true;
            final Thread.UncaughtExceptionHandler previous =
                    Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
                // Any error while writing is swallowed so the previous handler still gets the
                // original crash.
                try { write(app, e); } catch (Throwable ignored) { /* never mask the real crash */ }
                if (previous != null) previous.uncaughtException(t, e);
            });
            // Flush any report left over from a PREVIOUS crash, in the background.
            flush(app);
        } catch (Throwable t) {
            Log.w(TAG, "install failed: " + t);
        }
    }

    // ------------------------------------------------------------------ flush

    private static void flush(final Context context) {
        final File f = new File(context.getFilesDir(), FILE);
        if (!f.exists()) return;
        Thread t = new Thread(() -> reportAndDelete(context, f), "crash-report");
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    static void reportAndDelete(Context context, File f) {
        try {
            post(context, f);
        } catch (Throwable t) {
            // Drop the file even if the report failed.
        } finally {
            // The file is deleted whether the post succeeded or not, so each report is tried only
            // once.
            try { f.delete(); } catch (Throwable ignored) { }
        }
    }

    private static void post(Context context, File f) throws Exception {
        // Read the stored report.
        byte[] buf = new byte[(int) Math.min(f.length(), 10048L)];
        FileInputStream in = new FileInputStream(f);
        int n;
        try { n = in.read(buf); } finally { try { in.close(); } catch (Exception ignored) { } }
        if (n <= 0) return;
        JSONObject j = new JSONObject(new String(buf, 0, n, "UTF-8"));

        String trace = j.optString("trace", "");
        // Reports without a trace are not sent.
        if (trace.isEmpty()) return;
        if (trace.length() > MAX_TRACE) trace = trace.substring(0, MAX_TRACE);

        // The signed-in mobile, if any (may be blank).
        String mobile = "";
        try {
            String m = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("umob", "");
            // The mobile comes from current preferences at send time, not crash time, so it can
            // belong to a later sign-in.
            if (m != null) mobile = m;
        } catch (Exception ignored) { }

        // Form fields: app, version, device, os, trace, mobile
        FormBody.Builder mb = new FormBody.Builder();
        mb.add("app",     j.optString("app", APP));
        // Fallbacks apply only if the stored JSON lacks the key; write always sets them.
        mb.add("version", j.optString("version", "1.13"));
        mb.add("device",  j.optString("device", Build.MANUFACTURER + " " + Build.MODEL));
        mb.add("os",      j.optString("os", Build.VERSION.RELEASE));
        mb.add("trace",   trace);
        mb.add("mobile",  mobile);
        FormBody body = mb.build();

        Request.Builder rb = new Request.Builder();
        // Setting "crash_url" in the bases preferences points the report elsewhere (the stand-in server).
        rb.url(context.getSharedPreferences("bases", Context.MODE_PRIVATE)
                .getString("crash_url", "https://api.example/api2/index.php/api/Crash/report"));
        rb.method("POST", body);
        Request req = rb.build();

        OkHttpClient client = UrlFile.client();
        // Blocking call, which is why post runs only on the crash-report thread.
        Response resp = client.newCall(req).execute();
        try {
            Log.i(TAG, "crash reported, http " + resp.code());
        } finally {
            try { resp.close(); } catch (Exception ignored) { }
        }
    }

    // ------------------------------------------------------------------ write

    private static void write(Context context, Throwable t) throws Exception {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        String trace = sw.toString();
        // Trace cut to 8000 chars to keep the file within the read limit used by post.
        if (trace.length() > MAX_TRACE) trace = trace.substring(0, MAX_TRACE);

        JSONObject j = new JSONObject();
        j.put("app",     APP);
        j.put("version", "1.13");
        j.put("device",  Build.MANUFACTURER + " " + Build.MODEL);
        j.put("os",      Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")");
        j.put("trace",   trace);

        File f = new File(context.getFilesDir(), FILE);
        FileOutputStream out = new FileOutputStream(f);
        try {
            // Must finish synchronously since the process dies right after the handler returns.
            out.write(j.toString().getBytes("UTF-8"));
            out.flush();
        } finally {
            try { out.close(); } catch (Exception ignored) { }
        }
    }
}
