/*
 * Drives the in-app update flow under Robolectric against the StandIn server rule. A version check
 * on launch opens the update sheet. The primary button then downloads, verifies and commits an
 * install session, and installer or package-replaced broadcasts move the sheet and the app on.
 * Each test first sets the rule's server to advertise a version code, then uses the static helpers
 * from StartJobsTest for the application, the launcher intent and the dialog text. Tests poll the
 * main looper for each condition instead of sleeping, so every assertion runs only after the state
 * it checks has been reached.
 */
package com.zalvetec.sgonline;

import static com.zalvetec.sgonline.StartJobsTest.app;
import static com.zalvetec.sgonline.StartJobsTest.cls;
import static com.zalvetec.sgonline.StartJobsTest.dialogText;
import static com.zalvetec.sgonline.StartJobsTest.launcher;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.update.InstallStatusReceiver;
import com.zalvetec.sgonline.update.UpdateManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The in-app update. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {
    /**
     * A fresh instance per test, as a JUnit rule. Its server field holds the values the app reads
     * on its version check. Its base field ends in a slash, as the concatenations and the
     * substring below assume.
     */
    @Rule public StandIn standIn = new StandIn();

    /**
     * The shadowed installer. A non-empty session list is how these tests know the app has
     * committed an install.
     */
    private PackageInstaller installer() {
        return app().getPackageManager().getPackageInstaller();
    }

    /** Opens the forced update sheet from the start, with version 16 ("1.14") on the server. */
    private Dialog forcedSheet(boolean mayInstall) {
        // Code 16 counts as newer than the app, so the sheet opens; code 15 gives the
        // latest-version answer instead, as the chat test shows.
        standIn.server.set("verCode", "16");
        standIn.server.set("verName", "1.14");
        // Decides whether the install starts at once or the sheet first asks for the
        // unknown-sources permission.
        shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(mayInstall);
        StandIn.launch(launcher());
        // Waits for the version line rather than any dialog, so the sheet has been filled from the
        // server reply before it is returned.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogText(R.id.upd_version).startsWith("Version 1.14"));
        return ShadowDialog.getLatestDialog();
    }

    /** The package installer's answer to the committed session, as the system broadcasts it. */
    private static void installerSays(Intent status) {
        // The explicit class plus the action the receiver expects deliver the broadcast straight
        // to InstallStatusReceiver; callers supply only the status extras.
        app().sendBroadcast(status.setAction("com.example.sgonline.update.INSTALL_STATUS").setClass(app(), InstallStatusReceiver.class));
    }

    /** Runs the main looper task by task until cond holds, noting each new text of the view. */
    private static List<String> watch(TextView v, java.util.function.BooleanSupplier cond) {
        // Only changes are recorded, so a text that stays the same over many looper tasks appears
        // once.
        List<String> seen = new ArrayList<>();
        // A 20 s wall-clock limit bounds the wait; on timeout the error lists every text seen so
        // far.
        long end = System.currentTimeMillis() + 20_000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; saw " + seen);
            // When the looper is idle it yields, so other threads can post the next step.
            // Otherwise it runs exactly one task, so every intermediate status text gets sampled.
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.yield();
            else shadowOf(Looper.getMainLooper()).runOneTask();
            String t = v.getText().toString();
            // Example: texts A, A, B, A give seen = [A, B, A].
            if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(t)) seen.add(t);
        }
        return seen;
    }

    @Test
    public void newerVersionIsDownloadedCheckedInstalledAndTheUpdatedAppRelaunched() throws Exception {
        // Granted so the replaced-package handling can post its notification. The stale-timestamp
        // test grants it too, so a missing notification there comes from the timing check alone.
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Dialog sheet = forcedSheet(true);
        // The version and size are joined by a middle dot, and the served file's size reads 0.0 MB
        // at one decimal.
        assertEquals("Version 1.14 \u00b7 0.0 MB", dialogText(R.id.upd_version));
        assertEquals("Faster results and fixes.", dialogText(R.id.upd_notes));

        sheet.findViewById(R.id.upd_primary).performClick();
        // Stops as soon as a session exists, so the history covers download, check and hand-off.
        // The trailing space after the first status is part of the expected text.
        List<String> seen = watch(sheet.findViewById(R.id.upd_status), () -> !installer().getAllSessions().isEmpty());
        assertEquals(List.of("Downloading\u2026 ", "Verifying\u2026", "Installing\u2026"), seen);
        // The kept file is named after the version code: SGOnline-16.apk for code 16.
        File apk = new File(UpdateManager.dir(app()), "SGOnline-16.apk");
        assertTrue(apk.length() > 0);
        // The receiver compares the replaced-package broadcast against this stored start time.
        // packageReplacedWithoutARecentUpdateStartsNothing shows that an old value relaunches
        // nothing.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getLong("upd_started_at", 0) > 0);

        // The system replaces the package and tells the new one.
        app().sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app().getPackageName()));
        // The relaunch goes through the splash activity.
        Intent relaunch = StandIn.nextStarted();
        assertEquals(SplashActivity.class.getName(), cls(relaunch));
        // The notification is looked up by the id the app posts it under; its title marks a
        // finished update.
        Notification n = shadowOf((NotificationManager) app().getSystemService(NotificationManager.class)).getNotification(7301);
        assertEquals("Update installed", shadowOf(n).getContentTitle());
        // The replacement broadcast also deletes the downloaded APK.
        assertFalse(apk.exists());
    }

    @Test
    public void downloadWithAWrongHashIsRefused() throws Exception {
        // A bare activity serves as the context; download is called directly, without the sheet.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // The query's v=15 matches the version code passed to download, which names the stored
        // file SGOnline-15.apk.
        String url = standIn.base + "SGOnline.apk?v=15";
        String[] result = new String[1];
        // Whichever of onReady or onError fires writes its text to result[0]; progress is ignored.
        UpdateManager.Listener l = new UpdateManager.Listener() {
            public void onProgress(long done, long total) { }
            public void onReady(File apk) { result[0] = "ready " + apk.getName(); }
            public void onError(String msg) { result[0] = msg; }
        };
        // The hash is 64 hex characters, the length of a SHA-256 digest, but not the served file's
        // digest.
        UpdateManager.download(a, url, 15, 0, "00" + "ab".repeat(31), l);
        StandIn.waitFor(() -> result[0] != null);
        assertEquals("Update failed: checksum mismatch", result[0]);
        // A mismatch deletes the downloaded file rather than keeping it.
        assertFalse(new File(UpdateManager.dir(a), "SGOnline-15.apk").exists());

        // The correct digest comes from the server's app info, read through the app's own API
        // client.
        String sha = UrlFile.getInstance1().getMyApi1().appInfo().execute().body().sha256;
        result[0] = null;
        // Upper-casing the digest shows the comparison ignores hex case.
        UpdateManager.download(a, url, 15, 0, sha.toUpperCase(), l);
        StandIn.waitFor(() -> result[0] != null);
        assertEquals("ready SGOnline-15.apk", result[0]);
    }

    @Test
    public void installWaitsForTheInstallPermissionThenGoesOn() {
        standIn.server.set("verCode", "16");
        // Without the permission, the first tap turns the primary button into Allow instead of
        // starting the install.
        shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(false);
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class, launcher()).setup();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogText(R.id.upd_notes).startsWith("Faster"));
        Dialog sheet = ShadowDialog.getLatestDialog();
        TextView primary = sheet.findViewById(R.id.upd_primary);
        primary.performClick();
        StandIn.waitFor(() -> "Allow".contentEquals(primary.getText()));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.upd_perm).getVisibility());
        primary.performClick();
        // The second tap opens the system unknown-sources settings, and no session exists yet.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, StandIn.nextStarted().getAction());
        assertTrue(installer().getAllSessions().isEmpty());

        // Back from settings without allowing: still waiting; with it: the install starts.
        c.pause().resume();
        // A pause and resume with the permission still off leaves the sheet waiting.
        assertTrue(installer().getAllSessions().isEmpty());
        shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(true);
        // On resume with the permission granted, the install starts by itself: exactly one
        // session, and the permission note hidden.
        c.pause().resume();
        assertEquals(1, installer().getAllSessions().size());
        assertEquals(View.GONE, sheet.findViewById(R.id.upd_perm).getVisibility());
    }

    @Test
    public void installerStatusesReachTheSheet() {
        Dialog sheet = forcedSheet(true);
        TextView status = sheet.findViewById(R.id.upd_status), primary = sheet.findViewById(R.id.upd_primary);
        primary.performClick();
        // The test goes on only once the session is committed, so the receiver's broadcasts refer
        // to a live install.
        StandIn.waitFor(() -> !installer().getAllSessions().isEmpty());

        // The installer asks the user to confirm: the receiver starts its screen and the sheet says so.
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        // PENDING_USER_ACTION carries the installer's own intent in EXTRA_INTENT. The receiver
        // starts it, and the sheet shows the confirm prompt.
        installerSays(new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, confirm));
        StandIn.waitFor(() -> "Confirm the install".contentEquals(status.getText()));
        assertEquals(confirm.getAction(), StandIn.nextStarted().getAction());

        // A reply without a status counts as a failure: shown, and the kept file can be installed by hand.
        installerSays(new Intent());
        // A reply with no EXTRA_STATUS is shown as 1, the value of
        // PackageInstaller.STATUS_FAILURE.
        StandIn.waitFor(() -> "Update failed: 1".contentEquals(status.getText()));
        // After a failure the primary button offers the kept APK through ACTION_VIEW with the
        // package-archive MIME type.
        assertEquals("Install manually", primary.getText().toString());
        primary.performClick();
        Intent view = StandIn.nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.android.package-archive", view.getType());
    }

    @Test
    public void packageReplacedWithoutARecentUpdateStartsNothing() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // A leftover APK from an older version code, which lets the test check that cleanup still
        // runs when nothing else does.
        File left = new File(UpdateManager.dir(app()), "SGOnline-9.apk");
        assertTrue(left.createNewFile());
        // A start time 31 minutes old counts as not recent, so the broadcast must neither relaunch
        // the app nor post a notification.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putLong("upd_started_at", System.currentTimeMillis() - 31 * 60 * 1000L).commit();
        app().sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app().getPackageName()));
        // Waits on the deletion, the only visible effect of this broadcast.
        StandIn.waitFor(() -> !left.exists());
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertNull(shadowOf((NotificationManager) app().getSystemService(NotificationManager.class)).getNotification(7301));
        // The stale start time is removed too, so a later broadcast cannot match it.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).contains("upd_started_at"));
    }

    @Test
    public void updateScreenFromChatOffersTheUpdateOrSaysItIsCurrent() {
        standIn.server.set("verCode", "16");
        // fromChat, with the server base as url, makes the sheet offer Later instead of Exit.
        Intent fromChat = new Intent(app(), UpdateActivity.class).putExtra("fromChat", true).putExtra("url", standIn.base);
        UpdateActivity a = Robolectric.buildActivity(UpdateActivity.class, fromChat).setup().get();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogText(R.id.upd_notes).startsWith("Faster"));
        assertEquals("Later", dialogText(R.id.upd_secondary));
        ShadowDialog.getLatestDialog().findViewById(R.id.upd_secondary).performClick();
        // Later finishes the activity.
        StandIn.waitFor(a::isFinishing);

        // Code 15 is not newer, so no sheet appears; the activity finishes with a toast.
        standIn.server.set("verCode", "15");
        UpdateActivity b = Robolectric.buildActivity(UpdateActivity.class, fromChat).setup().get();
        StandIn.waitFor(b::isFinishing);
        assertEquals("You have the latest version", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void browserModeOpensTheDownloadPage() {
        standIn.server.set("verCode", "16");
        // verType 0 makes the primary button open the download page in a browser instead of
        // installing.
        standIn.server.set("verType", "0");
        UpdateActivity a = Robolectric.buildActivity(UpdateActivity.class, new Intent(app(), UpdateActivity.class)).setup().get();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogText(R.id.upd_notes).startsWith("Faster"));
        assertEquals("Exit", dialogText(R.id.upd_secondary));
        ShadowDialog.getLatestDialog().findViewById(R.id.upd_primary).performClick();
        Intent page = StandIn.nextStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The page URL is the server base without its trailing slash.
        assertEquals(standIn.base.substring(0, standIn.base.length() - 1), page.getDataString());
        // No install session is created in this mode.
        assertTrue(installer().getAllSessions().isEmpty());
        ShadowDialog.getLatestDialog().findViewById(R.id.upd_secondary).performClick();
        // Exit finishes the activity at once, so no wait is needed here.
        assertTrue(a.isFinishing());
    }
}
