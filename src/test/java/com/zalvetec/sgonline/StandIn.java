/*
 * JUnit rule that gives each test a backend and a clean start of the app. Before each test it
 * starts a StandInServer and resets static Firebase and Messaging state by reflection. It also
 * seeds the messaging token store, starts the Firebase init provider, sets an Android id, clears
 * FileProvider's cached roots, and points the app's current base, crash-report URL and IFSC URL at
 * the server. After each test it closes the server and resets UrlFile. The static helpers run the
 * main looper while the app's network calls finish on other threads, and turn intents the app
 * started into running activities, so tests can drive the app screen by screen.
 */
package com.zalvetec.sgonline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.EditText;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.zalvetec.sgonline.api.files.Bases;
import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.standin.StandInServer;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import org.json.JSONObject;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * A test's backend: starts the stand-in server, points the app's base setting (and the crash-report
 * and IFSC settings) at it, and runs the main looper while the app talks to it.
 */
public class StandIn extends ExternalResource {
    /** The phone's messaging token, as Play services issues it. */
    public static final String TOKEN = "eT0kPhone1:APA91bStandInMessagingToken";
    /**
     * Set in before(); base is the URL start() returns, which Bases.adopt then stores as the app's
     * current base.
     */
    public StandInServer server;
    public String base;

    @Override
    protected void before() throws Throwable {
        server = new StandInServer();
        base = server.start();
        Context ctx = app();
        // Each test is a new run of the app: Firebase and Messaging start again with this run's app (the library
        // keeps its first app and its token and topic stores across tests otherwise).
        FirebaseApp.clearInstancesForTest();
        // Both are private static methods found by class and method name; if either name changes,
        // before() throws and every test fails.
        for (String[] cache : new String[][] {{"FirebaseMessaging", "clearStoreForTest"}, {"TopicsStore", "clearCaches"}}) {
            Method clear = Class.forName("com.google.firebase.messaging." + cache[0]).getDeclaredMethod(cache[1]);
            clear.setAccessible(true);
            clear.invoke(null);
        }
        // Play services has left the phone's messaging token in Messaging's own store, for the app's sender id and
        // version code, as it does on a phone; getToken() then completes with it.
        new File(ContextCompat.getNoBackupFilesDir(ctx), "com.google.android.gms.appid-no-backup").createNewFile();
        // commit() rather than apply(), so the token entry is written before anything reads it.
        ctx.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
                .putString("|T|" + ctx.getString(R.string.gcm_defaultSenderId) + "|*", new JSONObject().put("token", TOKEN)
                        .put("appVersion", "" + ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode)
                        .put("timestamp", System.currentTimeMillis()).toString())
                .commit();
        // The system starts the manifest's providers before the app runs; Robolectric leaves that to us.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // A phone has an Android id (the app makes its session id from it); Robolectric's has none.
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a0e7b21d846");
        // A new process has no FileProvider roots cached; Robolectric keeps those of the last test's data folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The crash and IFSC URLs are built from the same base, e.g. base + "Crash/report".
        Bases.adopt(ctx, base);
        ctx.getSharedPreferences("bases", Context.MODE_PRIVATE).edit()
                .putString("crash_url", base + "Crash/report")
                .putString("ifsc_base", base + "ifsc/")
                .commit();
    }

    @Override
    protected void after() {
        // A close error is swallowed so UrlFile.reset still runs and the test's own failure is the
        // one reported.
        try { server.close(); } catch (Exception ignored) { }
        UrlFile.reset();
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is real time; the looper's virtual clock is not moved here, so delayed
        // tasks do not fire early.
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            // idle() runs everything already due on the main looper, including callbacks the
            // network threads posted, before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // The short sleep gives background threads time to work between checks.
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** Waits for the app to start an activity and returns its intent. */
    public static Intent nextStarted() {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda hand the intent back; getNextStartedActivity
        // removes it from the queue, so each intent is returned only once.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Brings up the activity of an intent the app started, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            // Needs an explicit component: an intent with only an action, such as a settings
            // screen, throws NullPointerException here.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() runs the activity through create, start, resume and visible, so the returned
            // activity is on screen.
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Registers a user on the server (data setup), then signs in as the user does: the Login screen, mobile and
     * password typed, Log in tapped.
     */
    public void signIn(String mobile, String password) throws Exception {
        // Registered directly through the API with the same device id the app uses, so the login
        // below finds an existing user.
        UrlFile.getInstance1().getMyApi1().registerUser("Test User", mobile, password, DevGate.deviceId(app()), "", "", "", "").execute();
        Login login = launch(new Intent(app(), Login.class));
        // Waits until Login has stored a non-empty token preference after opening, before typing.
        waitFor(() -> !PreferenceManager.getDefaultSharedPreferences(app()).getString("token", "").isEmpty());
        ((EditText) login.findViewById(R.id.mobile_num)).setText(mobile);
        ((EditText) login.findViewById(R.id.user_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // Login opens the drawer (or the demo screen) as it finishes; the screens it started are taken as seen, with the
        // notification-permission prompt that it asked the system for on opening (unless the permission is granted).
        waitFor(login::isFinishing);
        // Empty loop body: it drains every started intent so later checks begin with an empty
        // queue.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
    }
}
