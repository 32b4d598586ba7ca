/*
 * Robolectric tests for app start and the gates that can stop it: the splash version check and
 * forced update, failing over through retries, the database URL and spare bases, the offline card,
 * the developer-options gate, maintenance and device block, crash reports, and the session token.
 * The helpers here are shared with the other job tests. runClock is the one that moves the main
 * looper's virtual clock, which lets timed retries and countdowns be measured without real
 * waiting. Tests that set static fields of app classes by reflection reset them afterwards, since
 * those fields outlive a single test.
 */
package com.zalvetec.sgonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.zalvetec.sgonline.api.files.AuthToken;
import com.zalvetec.sgonline.api.files.Bases;
import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.api.response.UserLogin;
import com.zalvetec.sgonline.standin.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The start, the developer-options gate, maintenance, crash reports, the session token. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    @Rule public StandIn standIn = new StandIn();

    // ------------------------------------------------------------------ helpers (also used by the other job tests)

    /** Runs the main looper, moving its clock on 50 ms at a time while no app call is on the wire, until cond holds; returns the clock time it took. */
    static long runClock(BooleanSupplier cond) {
        // Two clocks: uptimeMillis is Robolectric's virtual clock and gives the result, while
        // currentTimeMillis is real time and gives the 30 s limit.
        long start = SystemClock.uptimeMillis(), end = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return SystemClock.uptimeMillis() - start;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
            // The virtual clock moves only when OkHttp has no call running, so a posted delay
            // never fires ahead of a call still on the wire. The result then counts only delays:
            // retries after 1, 2 and 4 s add up to about 7 s.
            if (UrlFile.client().dispatcher().runningCallsCount() == 0)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void clock(long ms) {
        // Advances the virtual clock and runs whatever falls due, e.g. clock(4000) takes a 5 s
        // countdown to 1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Text of a view in the dialog on top. */
    static String dialogText(int id) {
        // The latest dialog created, whether or not it is still showing.
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        View v = d.findViewById(id);
        // Null when the dialog has no such view, which lets shown() keep waiting.
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /** Waits for a shown dialog holding the view, and returns its text. */
    static String shown(int id) {
        String[] t = new String[1];
        StandIn.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The assignment inside the condition keeps the text found, so it is not read a second
            // time after the wait.
            return d != null && d.isShowing() && (t[0] = dialogText(id)) != null;
        });
        return t[0];
    }

    static Intent launcher() {
        Context ctx = StandIn.app();
        return ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
    }

    /** The next activity the app starts, waiting with the clock running. */
    static Intent nextStartedRunning() {
        Intent[] next = new Intent[1];
        // Uses runClock rather than StandIn.nextStarted because the start may be waiting on timed
        // delays.
        runClock(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    static String cls(Intent i) {
        // Falls back to the action for implicit intents such as settings screens, so both kinds
        // compare as a string.
        return i.getComponent() == null ? i.getAction() : i.getComponent().getClassName();
    }

    /**
     * Sets a static field by reflection; a null value clears it, and a wrong name throws
     * NoSuchFieldException.
     */
    static void field(Class<?> c, String name, Object value) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    // ------------------------------------------------------------------ start

    @Test
    public void startChecksTheVersionThenOpensLoginOrTheForcedUpdate() {
        StandIn.launch(launcher());
        assertEquals(Login.class.getName(), cls(StandIn.nextStarted()));

        // With the server now reporting version code 16, the test expects the forced update sheet
        // instead of Login.
        standIn.server.set("verCode", "16");
        SplashActivity splash = StandIn.launch(launcher());
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogText(R.id.upd_notes).startsWith("Faster"));
        assertEquals("Version 1.13 \u00b7 0.0 MB", dialogText(R.id.upd_version));
        // Nothing was started: the sheet holds the start where it is.
        assertNull(shadowOf(app()).getNextStartedActivity());
        // The forced sheet's only way out is Exit, which closes the splash.
        ShadowDialog.getLatestDialog().findViewById(R.id.upd_secondary).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void malformedServerVersionCountsAsNotNewer() {
        // A version code that does not parse counts as not newer, so the start goes on to Login.
        standIn.server.set("verCode", "1x");
        StandIn.launch(launcher());
        assertEquals(Login.class.getName(), cls(StandIn.nextStarted()));
    }

    @Test
    public void failingServerIsRetriedAfter1_2_4sThenRescuedThroughTheDatabaseUrl() {
        Bases.adopt(StandIn.app(), "http://127.0.0.1:1/");
        FirebaseDatabase.setStandInValue("url", standIn.base);
        try {
            StandIn.launch(launcher());
            // Peeks so the intent stays queued for nextStarted on the next line.
            long took = runClock(() -> shadowOf(app()).peekNextStartedActivity() != null);
            assertEquals(Login.class.getName(), cls(StandIn.nextStarted()));
            // Retries after 1, 2 and 4 s take 7 s of virtual clock; the upper bound leaves 2 s for
            // the 50 ms steps and the rescue through the database.
            assertTrue("retried for " + took + " ms", took >= 7000 && took < 9000);
            assertEquals(standIn.base, Bases.current(StandIn.app()));
        } finally {
            FirebaseDatabase.setStandInValue("url", null);
        }
    }

    @Test
    public void sparesFromTheLastAnswerAreTriedWhenTheBaseFails() throws Exception {
        try (StandInServer spare = new StandInServer()) {
            String spareBase = spare.start();
            // The spaces around the spare's URL check that the list is trimmed.
            standIn.server.set("spares", " " + spareBase + " ");
            StandIn.launch(launcher());
            assertEquals(Login.class.getName(), cls(StandIn.nextStarted()));

            standIn.server.set("fail", "-1");
            StandIn.launch(launcher());
            // With the main server failing, this start runs the clock through retries and ends on
            // the spare, which becomes the current base.
            assertEquals(Login.class.getName(), cls(nextStartedRunning()));
            assertEquals(spareBase, Bases.current(StandIn.app()));
        }
    }

    @Test
    public void deadBasesEndOnTheOfflineCardWhoseRetryStartsOver() {
        standIn.server.set("fail", "-1");
        SplashActivity splash = StandIn.launch(launcher());
        View retry = splash.findViewById(R.id.splash_retry);
        // With every base down, the clock runs through the retries until the retry button appears.
        runClock(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(splash.getString(R.string.splash_offline), text(splash, R.id.splash_status));

        standIn.server.set("fail", "0");
        // With the server answering again, the click hides the button at once and the start begins
        // over.
        retry.performClick();
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(Login.class.getName(), cls(nextStartedRunning()));
    }

    // ------------------------------------------------------------------ developer-options gate

    @Test
    public void developerOptionsOnAndNotAllowedOpenTheGateUntilTheyAreOff() {
        Context ctx = StandIn.app();
        // Set so the gate's Device ID line can be checked.
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        Settings.Global.putInt(ctx.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        StandIn.launch(launcher());
        Intent gate = StandIn.nextStarted();
        assertEquals(DevGateActivity.class.getName(), cls(gate));

        // Built by hand to keep the controller, so the test can pause and resume the gate later.
        ActivityController<DevGateActivity> c = Robolectric.buildActivity(DevGateActivity.class, gate).setup();
        DevGateActivity a = c.get();
        assertEquals("Device ID: a1b2c3d4", text(a, R.id.tv_devgate_id));
        a.findViewById(R.id.btn_devgate_settings).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, StandIn.nextStarted().getAction());

        Settings.Global.putInt(ctx.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
        // Pausing and resuming makes the gate check the setting again; with it off, the gate
        // starts the splash and finishes.
        c.pause().resume();
        assertEquals(SplashActivity.class.getName(), cls(StandIn.nextStarted()));
        assertTrue(a.isFinishing());
    }

    @Test
    public void developerOptionsAllowedByTheServerGoOnToLogin_exitLeavesTheGate() {
        Context ctx = StandIn.app();
        Settings.Global.putInt(ctx.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        // With dev_allow set on the server, the start goes on to Login despite developer options
        // being on.
        standIn.server.set("dev_allow", "1");
        StandIn.launch(launcher());
        assertEquals(Login.class.getName(), cls(StandIn.nextStarted()));

        // The gate opened directly: Exit finishes it and starts nothing.
        DevGateActivity gate = StandIn.launch(DevGate.gateIntent(ctx));
        gate.findViewById(R.id.btn_devgate_exit).performClick();
        assertTrue(gate.isFinishing());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ maintenance and device block

    @Test
    public void maintenanceReplyOpensTheMaintenanceScreenWithTheCountdown() throws Exception {
        // MaintenanceGate.shown is static and outlives a test, so it is reset before and after so
        // the screen is not skipped here or in later tests.
        field(MaintenanceGate.class, "shown", false);
        standIn.server.set("maintenance", "1");
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup();
        Intent i = StandIn.nextStarted();
        // The splash is destroyed once the maintenance intent is seen, so it is not left running
        // under the maintenance screen.
        splash.destroy();
        assertEquals(MaintenanceActivity.class.getName(), cls(i));
        // The lookup defaults to true, so false here shows the extra was really set to false.
        assertFalse(i.getBooleanExtra("blocked", true));

        ActivityController<MaintenanceActivity> c = Robolectric.buildActivity(MaintenanceActivity.class, i).setup();
        MaintenanceActivity m = c.get();
        assertEquals("SG Online is under maintenance. Please come back soon.", text(m, R.id.tv_maint_msg));
        // The countdown starts at 5; after 4 s it reads "1 second" in the singular, and one more
        // second finishes the screen.
        assertEquals("Closing in 5 seconds\u2026", text(m, R.id.tv_maint_count));
        clock(4000);
        assertEquals("Closing in 1 second\u2026", text(m, R.id.tv_maint_count));
        assertFalse(m.isFinishing());
        clock(1000);
        assertTrue(m.isFinishing());
        c.destroy(); // drops the process exit that follows
        field(MaintenanceGate.class, "shown", false);
    }

    @Test
    public void blockedDeviceDropsTopicsAndTokenAndWipesData_emptyMessageGetsTheDefault() throws Exception {
        field(MaintenanceGate.class, "shown", false);
        standIn.server.set("maintenance", "1");
        standIn.server.set("blocked", "1");
        standIn.server.set("maintMsg", "");
        try {
            // A direct API call, with no splash, is enough to start the maintenance screen from
            // the server's answer.
            UrlFile.getInstance1().getMyApi1().getAdmin().execute();
            Intent i = StandIn.nextStarted();
            assertTrue(i.getBooleanExtra("blocked", false));
            ActivityController<MaintenanceActivity> c = Robolectric.buildActivity(MaintenanceActivity.class, i).setup();
            MaintenanceActivity m = c.get();
            assertTrue(text(m, R.id.tv_maint_msg).startsWith("The app is under maintenance."));
            // Waits until the app has asked ActivityManager to clear its user data, the last step
            // of the block.
            long took = runClock(() -> shadowOf((ActivityManager) m.getSystemService(Context.ACTIVITY_SERVICE)).isApplicationUserDataCleared());
            assertTrue("the token deletion answered before the 8 s fallback", took < 8000);
            // Messaging keeps the topic changes it still has to send in its own store.
            assertEquals("U!noti,U!all,U!1,U!2,U!3,U!4,U!5,U!6,U!7,U!8,U!9,U!10,", StandIn.app()
                    .getSharedPreferences("com.google.android.gms.appid", 0).getString("topic_operation_queue", ""));
            c.destroy();
        } finally {
            field(MaintenanceGate.class, "shown", false);
            // Both static flags are reset so the block does not spill into later tests.
            field(MaintenanceGate.class, "blocked", false);
        }
    }

    // ------------------------------------------------------------------ crash reports

    @Test
    public void uncaughtExceptionIsWrittenThenPostedOnTheNextStart() throws Exception {
        SgApplication app = (SgApplication) StandIn.app();
        // The process-wide handler is saved here and restored in finally, since onCreate replaces
        // it.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            // Cleared, along with the installed flag, so onCreate installs the crash handler as on
            // a first start.
            Thread.setDefaultUncaughtExceptionHandler(null);
            field(CrashReporter.class, "installed", false);
            app.onCreate();
            Thread t = new Thread(() -> { throw new IllegalStateException("market list broke"); });
            t.start();
            // The exception on the other thread reaches the default handler; join waits until the
            // handler has written the file.
            t.join();
            File f = new File(app.getFilesDir(), "last-crash.json");
            assertTrue(Files.readString(f.toPath()).contains("market list broke"));

            // A saved mobile number is expected to appear in the report's mobile field.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("umob", "9876543210").commit();
            field(CrashReporter.class, "installed", false);
            app.onCreate();
            // The second start posts the pending report and then deletes the file; the wait needs
            // both.
            StandIn.waitFor(() -> !standIn.server.recorded("crash").isEmpty() && !f.exists());
            var report = standIn.server.recorded("crash").get(0);
            assertTrue(report.get("trace").getAsString().contains("IllegalStateException: market list broke"));
            assertEquals("9876543210", report.get("mobile").getAsString());
            assertEquals("1.13", report.get("version").getAsString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void storedReportWithoutATraceIsDroppedUnsent() throws Exception {
        SgApplication app = (SgApplication) StandIn.app();
        File f = new File(app.getFilesDir(), "last-crash.json");
        // A stored report whose trace is empty.
        Files.writeString(f.toPath(), "{\"app\":\"player\",\"trace\":\"\"}");
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            field(CrashReporter.class, "installed", false);
            app.onCreate();
            StandIn.waitFor(() -> !f.exists());
            // The file is gone and nothing reached the server.
            assertTrue(standIn.server.recorded("crash").isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    // ------------------------------------------------------------------ session token

    @Test
    public void loginTokenIsSentOnEveryCallKeptAcrossRestartsAndClearedOn401() throws Exception {
        standIn.signIn("9812345678", "pw1234");
        var api = UrlFile.getInstance1().getMyApi1();
        assertEquals("true", api.getWallets("9812345678", "").execute().body().getStatus());

        // Clearing only the in-memory token stands for a new process; onCreate must reload the
        // stored one for the next call to pass.
        field(AuthToken.class, "token", "");       // a new process...
        app().onCreate();                   // ...whose start loads the stored token
        assertEquals("true", api.getWallets("9812345678", "").execute().body().getStatus());

        // Another sign-in ends this session: the server answers 401 and the token is dropped.
        UserLogin other = api.usrLogin("9812345678", "pw1234", "", "", DevGate.deviceId(StandIn.app()), "15").execute().body();
        assertNotNull(other.getToken());
        assertEquals(401, api.getWallets("9812345678", "").execute().code());
        assertEquals("", AuthToken.get());
        // btok is the preference that is expected to go together with the in-memory token.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(StandIn.app()).contains("btok"));
    }
}
