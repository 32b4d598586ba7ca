/*
 * Robolectric tests drive the notification settings screen, the language choice and the Firebase
 * messaging service, then check what the NotificationManager shadow and the started-activity queue
 * hold. Each test signs in through the StandIn rule, then clicks views on launched activities or
 * feeds key/value pairs through push(), which builds a RemoteMessage and calls onMessageReceived.
 * Helpers read back posted notifications, channel ids, action targets and expanded-layout text.
 * taken() cancels everything after each read, so an assertion sees only what the pushes since the
 * last read posted. started() and StandIn.nextStarted() consume started activities in order, so
 * checks must follow the order in which the app starts them.
 */
package com.zalvetec.sgonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.zalvetec.sgonline.api.files.Bases;
import com.zalvetec.sgonline.firebasedir.MyFirebaseMessagingService;
import com.zalvetec.sgonline.standin.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/** Notification settings and language, push messages. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    /**
     * A JUnit rule, so JUnit runs it around every test method; the tests use its signIn, base URL
     * and server.
     */
    @Rule public StandIn standIn = new StandIn();

    static final String MOB = "9812345670";

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs in; notifications allowed unless said. */
    void signIn(boolean allowNotifications) throws Exception {
        // When false, the grant is skipped and POST_NOTIFICATIONS stays as Robolectric left it,
        // which the permission test relies on before granting it by hand.
        if (allowNotifications) shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        standIn.signIn(MOB, "secret1");
    }

    /** Delivers a push as Firebase Messaging does: onMessageReceived with a RemoteMessage built from its data. */
    static void push(String... kv) {
        Map<String, String> data = new HashMap<>();
        // Arguments are read as key, value pairs, so push("type", "notice") gives {type=notice};
        // an odd count throws ArrayIndexOutOfBoundsException, and a repeated key keeps its last
        // value.
        for (int i = 0; i < kv.length; i += 2) data.put(kv[i], kv[i + 1]);
        // setupService creates and starts a new service instance on every call, so nothing held in
        // instance fields carries from one push to the next.
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").setData(data).build());
    }

    static NotificationManager nm() {
        return app().getSystemService(NotificationManager.class);
    }

    static List<Notification> posted() {
        // Lists only notifications still active; cancelAll in taken() empties it.
        return shadowOf(nm()).getAllNotifications();
    }

    /** The one notification posted since the last call (summaries aside); clears them. */
    static Notification taken() {
        // Group summaries are dropped with a bit test on flags, so a push that also posts a
        // summary still counts as one; zero or two remaining notifications fail the assertion.
        List<Notification> all = posted().stream().filter(n -> (n.flags & Notification.FLAG_GROUP_SUMMARY) == 0).toList();
        assertEquals(1, all.size());
        // Clearing summaries too means the next posted() or taken() starts from an empty manager.
        nm().cancelAll();
        return all.get(0);
    }

    static Intent opened(PendingIntent pi) {
        // The intent the PendingIntent would start, as Robolectric saved it, so its extras and
        // component can be checked without sending it.
        return shadowOf(pi).getSavedIntent();
    }

    static String actions(Notification n) {
        StringBuilder b = new StringBuilder();
        // Each action becomes "title>open " with open taken from the target intent's extra, giving
        // for example "View chart>charts Play now>games"; a missing extra appends "null", and no
        // actions gives "".
        if (n.actions != null) for (Notification.Action a : n.actions) b.append(a.title).append('>').append(opened(a.actionIntent).getStringExtra("open")).append(' ');
        return b.toString().trim();
    }

    /** Text of a view in the notification's expanded layout. */
    static String big(Notification n, int id) {
        // Inflates the RemoteViews into a throwaway FrameLayout parent; a notification without an
        // expanded view, or a missing id, ends in a NullPointerException.
        return ((TextView) n.bigContentView.apply(app(), new FrameLayout(app())).findViewById(id)).getText().toString();
    }

    static String channels() {
        // The TreeSet sorts and de-duplicates ids, so the string does not depend on the order the
        // app created its channels.
        TreeSet<String> ids = new TreeSet<>();
        for (NotificationChannel c : nm().getNotificationChannels()) ids.add(c.getId());
        return String.join(" ", ids);
    }

    // ------------------------------------------------------------------------ 4. notification settings and language

    @Test
    public void notificationSettingsFromDrawer() throws Exception {
        signIn(true);
        DrawerActivity home = StandIn.launch(new Intent(app(), DrawerActivity.class));
        NavigationView nav = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_notif));
        // Selecting the drawer item only starts the screen by intent; the test launches that
        // captured intent itself.
        NotificationSettingsActivity page = StandIn.launch(StandIn.nextStarted());
        assertEquals("Notifications are allowed on this phone.", ((TextView) page.findViewById(R.id.tv_perm_status)).getText().toString());
        // The s and v digits in the ids follow the sound and vibration switches, as the two checks
        // below show; app_update and win carry no such suffix.
        assertEquals("app_update chat_s1v1 notice_s1v1 results_s1v1 wallet_s1v1 win", channels());

        // Sound off: the saved choice, and every type's channel made again without sound.
        ((CompoundButton) page.findViewById(R.id.sw_sound)).performClick();
        // Default true means the check fails unless false was actually saved.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("notif_sound", true));
        assertEquals("app_update chat_s0v1 notice_s0v1 results_s0v1 wallet_s0v1 win", channels());
        // The old channel id is gone, so this reads the rebuilt channel.
        assertNull(nm().getNotificationChannel("results_s0v1").getSound());
        ((CompoundButton) page.findViewById(R.id.sw_vibrate)).performClick();
        assertEquals("app_update chat_s0v0 notice_s0v0 results_s0v0 wallet_s0v0 win", channels());
        assertFalse(nm().getNotificationChannel("wallet_s0v0").shouldVibrate());

        // Each language shows on the screen opened next. Android 13 and later apply the per-app locale to the
        // configuration; Robolectric only stores it, so the test does that part as the host.
        page.findViewById(R.id.lang_hi).performClick();
        // The locale is stored through AppCompatDelegate, which is what reopening the screen reads
        // back later.
        assertEquals("hi", AppCompatDelegate.getApplicationLocales().toLanguageTags());
        RuntimeEnvironment.setQualifiers("+hi");
        assertEquals("सूचनाओं की अनुमति दें", allowLabel());
        page.findViewById(R.id.lang_kn).performClick();
        RuntimeEnvironment.setQualifiers("+kn");
        assertEquals("ಅಧಿಸೂಚನೆಗಳನ್ನು ಅನುಮತಿಸಿ", allowLabel());
        page.findViewById(R.id.lang_en).performClick();
        RuntimeEnvironment.setQualifiers("+en");
        assertEquals("Allow notifications", allowLabel());

        // The security row and the system settings button each start one activity, read in that
        // order.
        page.findViewById(R.id.row_security).performClick();
        assertEquals(SecurityActivity.class.getName(), StandIn.nextStarted().getComponent().getClassName());
        page.findViewById(R.id.btn_system_settings).performClick();
        Intent system = StandIn.nextStarted();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, system.getAction());
        // The package extra makes Android open this app's own notification page.
        assertEquals(app().getPackageName(), system.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void switchesGateNotificationsAndAskPermission() throws Exception {
        // Signed in without the permission, so the master switch must ask for it later.
        signIn(false);
        NotificationSettingsActivity page = StandIn.launch(new Intent(app(), NotificationSettingsActivity.class));
        CompoundButton master = page.findViewById(R.id.sw_master), results = page.findViewById(R.id.sw_results);

        results.performClick(); // results off: a result push is dropped, a notice still shows
        // Granted after the click, so the dropped result push shows the switch acts alone and not
        // a missing permission.
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        push("type", "results", "title", "Noon Bazar", "body", "123-45-678");
        assertTrue(posted().isEmpty());
        push("type", "notice", "title", "Holiday", "body", "Markets are closed on Sunday.");
        assertEquals("Holiday", taken().extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        master.performClick(); // everything off: the rows grey out and nothing shows
        // Turning the master off disables the per-type rows as well as stopping posts.
        assertFalse(results.isEnabled());
        push("type", "notice", "title", "Holiday", "body", "Markets are closed on Sunday.");
        assertTrue(posted().isEmpty());

        // On again without the phone's permission: it is asked for.
        shadowOf(app()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        master.performClick();
        assertTrue(results.isEnabled());
        // Robolectric records the runtime permission request on the activity.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        deny(page);
        // Denied while the manager still reports notifications enabled: nothing redirects to the
        // settings page.
        assertFalse(started(Settings.ACTION_APP_NOTIFICATION_SETTINGS));

        // Blocked in the phone's settings: the screen says so and turning on opens those settings once the
        // permission request is answered, not over it.
        shadowOf(nm()).setNotificationsEnabled(false);
        // Off, then on again, which raises a new permission request while notifications are
        // blocked.
        master.performClick();
        master.performClick();
        assertFalse(started(Settings.ACTION_APP_NOTIFICATION_SETTINGS));
        deny(page);
        // Only after the denial arrives is the settings page started, since the manager reports
        // notifications disabled.
        assertTrue(started(Settings.ACTION_APP_NOTIFICATION_SETTINGS));
        NotificationSettingsActivity again = StandIn.launch(new Intent(app(), NotificationSettingsActivity.class));
        // Only the start of the text is pinned.
        assertTrue(((TextView) again.findViewById(R.id.tv_perm_status)).getText().toString().startsWith("Blocked in the phone settings"));

        // The language chosen is the one marked when the screen opens again.
        again.findViewById(R.id.lang_kn).performClick();
        NotificationSettingsActivity reopened = StandIn.launch(new Intent(app(), NotificationSettingsActivity.class));
        assertEquals("kn", AppCompatDelegate.getApplicationLocales().toLanguageTags());
        // The choice is read back from the stored locale on a fresh instance.
        assertTrue(reopened.findViewById(R.id.lang_kn).isSelected());
        assertFalse(reopened.findViewById(R.id.lang_en).isSelected());
        reopened.findViewById(R.id.lang_en).performClick(); // English follows the phone: no app locale
        assertTrue(AppCompatDelegate.getApplicationLocales().isEmpty());
    }

    /** The label of the switch that allows notifications, on the notification settings screen opened again. */
    static String allowLabel() {
        // A fresh instance each call, so the label resolves under the qualifiers set just before
        // the call.
        NotificationSettingsActivity page = StandIn.launch(new Intent(app(), NotificationSettingsActivity.class));
        return ((TextView) page.findViewById(R.id.sw_master)).getText().toString();
    }

    /** The phone's answer to the screen's open permission request: denied. */
    static void deny(Activity page) {
        // Robolectric turns a permission request into an activity-for-result; this takes that
        // pending intent off the queue and answers with PackageManager's request-permission extras
        // marked PERMISSION_DENIED, so the screen's callback sees a denial. With no request
        // pending, the intent lookup fails.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.POST_NOTIFICATIONS})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));
    }

    /** Whether the app started an activity with this action since the last call. */
    static boolean started(String action) {
        boolean found = false;
        // Drains the whole queue, ORing each match, so any matching start counts and a later call
        // sees only starts made after this one.
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) found |= action.equals(i.getAction());
        return found;
    }

    // ------------------------------------------------------------------------ 5. push messages

    @Test
    public void resultPushOpensChartsThroughLogin() throws Exception {
        signIn(true);
        // With market and session present, the three dash-separated parts of the body land in n_r1
        // to n_r3, as the next check shows.
        push("type", "results", "title", "Noon Bazar", "body", "123-45-678", "market", "Noon Bazar", "session", "Open");
        Notification n = taken();
        assertEquals("results_s1v1", n.getChannelId());
        assertEquals("Noon Bazar|123|45|678|Open", big(n, R.id.n_market) + "|" + big(n, R.id.n_r1) + "|" + big(n, R.id.n_r2)
                + "|" + big(n, R.id.n_r3) + "|" + big(n, R.id.n_session));
        assertEquals("View chart>charts Play now>games", actions(n));

        // Sending the View chart action leads to Login first; the open extra then rides on the
        // intent Login starts.
        n.actions[0].actionIntent.send();
        Login login = StandIn.launch(StandIn.nextStarted());
        login.findViewById(R.id.btn_login).performClick(); // the saved number and password are filled in
        Intent home = StandIn.nextStarted();
        assertEquals("charts", home.getStringExtra("open"));
        // Launching the home screen with open=charts makes it start MarketChartsActivity.
        StandIn.launch(home);
        assertEquals(MarketChartsActivity.class.getName(), StandIn.nextStarted().getComponent().getClassName());
    }

    @Test
    public void eachTypeGetsItsNotification() throws Exception {
        signIn(true);
        // A bal value is saved under the wallet preference key.
        push("type", "wallet", "title", "Amount Deposited Successfully", "body", "2000.00", "event", "deposit", "bal", "2500.00");
        assertEquals("2500.00", PreferenceManager.getDefaultSharedPreferences(app()).getString("wallet", ""));
        Notification wallet = taken();
        // A deposit shows a plus sign and the amount with a rupee sign in front.
        assertEquals("+|\u20B92000.00", big(wallet, R.id.w_sign) + "|" + big(wallet, R.id.w_amount));
        assertEquals("Open wallet>transaction", actions(wallet));
        // Private visibility keeps the content hidden on a secure lock screen.
        assertEquals(Notification.VISIBILITY_PRIVATE, wallet.visibility);

        push("type", "wallet", "title", "Withdrawal Paid", "body", "Rs 500 sent to your bank", "bal", "oops"); // malformed balance
        // The malformed balance leaves the saved 2500.00 in place, yet the notification still
        // posts.
        assertEquals("2500.00", PreferenceManager.getDefaultSharedPreferences(app()).getString("wallet", ""));
        assertEquals("-", big(taken(), R.id.w_sign));

        // The deposit the open Add Money screen waits for is taken by it: no notification.
        WalletBus.setWatching("ORDsgOD1042");
        push("type", "wallet", "title", "Amount Deposited Successfully", "body", "100", "event", "deposit", "status", "added", "txn", "OD1042");
        WalletBus.setWatching(null);
        assertTrue(posted().isEmpty());

        push("type", "chat", "title", "Support", "body", "We have replied to you");
        Notification chat = taken();
        assertEquals("chat", opened(chat.contentIntent).getStringExtra("open"));
        assertEquals(Notification.VISIBILITY_PRIVATE, chat.visibility);

        push("type", "call", "title", "Support is calling", "body", "Tap to answer");
        Notification call = taken();
        assertEquals("support_call_ring", call.getChannelId());
        // A call goes to its own ring channel and carries a full-screen intent into the support
        // chat.
        assertEquals(SupportChatActivity.class.getName(), opened(call.fullScreenIntent).getComponent().getClassName());

        push("type", "results", "title", "Results", "body", "All results are out now"); // prose: the plain layout
        Notification plain = taken();
        assertEquals("All results are out now", big(plain, R.id.body_notifi));
        assertEquals("", actions(plain));

        // Uses the channel key instead of type; the image is fetched from the rule's server, so
        // posting happens later and the test waits for it.
        push("channel", "notice", "title", "Diwali offer", "body", "Bonus on deposits", "image", standIn.base + "img/banner.png");
        StandIn.waitFor(() -> !posted().isEmpty());
        Notification picture = taken();
        assertEquals("notice_s1v1", picture.getChannelId());
        // The loaded image ends up as the big-picture extra.
        assertNotNull(picture.extras.get(Notification.EXTRA_PICTURE));

        push("type", "notice", "title", " ", "body", ""); // nothing to say: nothing shown
        push("type", "bcast_recall", "id", "x12");
        // Neither the blank notice nor a recall with no chat open posts anything.
        assertTrue(posted().isEmpty());
    }

    @Test
    public void openChatTakesChatRecallAndCallPushes() throws Exception {
        signIn(true);
        // The broadcast id returned here is what the recall pushes refer to.
        long broadcast = standIn.server.broadcast("Results are late today");
        SupportChatActivity chat = StandIn.launch(new Intent(app(), SupportChatActivity.class));
        RecyclerView list = chat.findViewById(R.id.chat_list);
        // The chat list loads in the background; the wait ends once the broadcast is shown.
        StandIn.waitFor(() -> list.getAdapter().getItemCount() == 1);

        push("type", "bcast_recall", "id", "x" + broadcast); // malformed id: ignored
        StandIn.waitFor(() -> true);
        assertEquals(1, list.getAdapter().getItemCount());
        // String concatenation turns the long id into its decimal text, the form the recall
        // accepts.
        push("type", "bcast_recall", "id", "" + broadcast);
        StandIn.waitFor(() -> list.getAdapter().getItemCount() == 0);
        push("type", "call", "title", "Support is calling", "body", "Tap to answer");
        push("type", "chat", "title", "Support", "body", "We have replied to you");
        // With the chat screen open, call and chat pushes post no notification.
        assertTrue(posted().isEmpty());
    }

    @Test
    public void domainPushAdoptsOnlyAKnownBaseThatAnswers() throws Exception {
        // A second server on its own port, closed in finally so it stops even when an assertion
        // fails.
        StandInServer spare = new StandInServer();
        String spareBase = spare.start();
        try {
            String dead = "http://127.0.0.1:1/";
            // Spare bases go to the server as one comma-separated value; the dead one points at a
            // loopback port where nothing answers.
            standIn.server.set("spares", spareBase + "," + dead);
            Context ctx = app();
            StandIn.launch(ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName()));
            assertEquals(Login.class.getName(), StandIn.nextStarted().getComponent().getClassName()); // the spare list is cached

            // An unknown host is refused even when it answers; so are a malformed and an empty value,
            // and a known base that does not answer.
            for (String offered : new String[]{spareBase.replace("127.0.0.1", "localhost"), "http//127.0.0.1", "", dead}) {
                Bases.adoptFromPush(ctx, offered);
                // After each refusal the current base is unchanged.
                assertEquals(standIn.base, Bases.current(ctx));
            }
            // The url is sent without spareBase's last character; the wait below expects the exact
            // spareBase, so the adopted value must match it as cached.
            push("type", "domain", "url", spareBase.substring(0, spareBase.length() - 1));
            // Adoption finishes after onMessageReceived returns, hence the wait.
            StandIn.waitFor(() -> Bases.current(ctx).equals(spareBase));
            assertTrue(posted().isEmpty());
        } finally {
            spare.close();
        }
    }
}
