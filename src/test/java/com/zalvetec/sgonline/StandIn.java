package com.zalvetec.sgonline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.firebase.provider.FirebaseInitProvider;
import com.zalvetec.sgonline.api.files.AuthToken;
import com.zalvetec.sgonline.api.files.Bases;
import com.zalvetec.sgonline.api.files.MyApi;
import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.api.response.UserLogin;
import com.zalvetec.sgonline.standin.StandInServer;

import androidx.core.content.FileProvider;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * A test's backend: starts the stand-in server, points the app's base setting (and the crash-report
 * and IFSC settings) at it, and runs the main looper while the app talks to it.
 */
public class StandIn extends ExternalResource {
    public StandInServer server;
    public String base;

    @Override
    protected void before() throws Throwable {
        server = new StandInServer();
        base = server.start();
        Context ctx = app();
        // The system starts the manifest's providers before the app runs; Robolectric leaves that to us.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // A phone has an Android id (the app makes its session id from it); Robolectric's has none.
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a0e7b21d846");
        // A new process has no FileProvider roots cached; Robolectric keeps those of the last test's data folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Bases.adopt(ctx, base);
        ctx.getSharedPreferences("bases", Context.MODE_PRIVATE).edit()
                .putString("crash_url", base + "Crash/report")
                .putString("ifsc_base", base + "ifsc/")
                .commit();
    }

    @Override
    protected void after() {
        try { server.close(); } catch (Exception ignored) { }
        UrlFile.reset();
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** Waits for the app to start an activity and returns its intent. */
    public static Intent nextStarted() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Brings up the activity of an intent the app started, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Registers a user on the server and stores the session as a successful login does (Login$5),
     * through the app's own API client.
     */
    public void signIn(String mobile, String password) throws Exception {
        Context ctx = app();
        MyApi api = UrlFile.getInstance1().getMyApi1();
        String device = DevGate.deviceId(ctx);
        api.registerUser("Test User", mobile, password, device, "", "", "", "").execute();
        UserLogin login = api.usrLogin(mobile, password, "", device, device, "15").execute().body();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putString("wallet", login.getWallet())
                .putString("umob", mobile)
                .putString("strp", password)
                .putString("usessid", device)
                .commit();
        AuthToken.set(ctx, login.getToken());
    }
}
