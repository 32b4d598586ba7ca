/*
 * Covers daily check-in, referral and idea submission, each opened from home's drawer or directly
 * after a sign-in through StandIn. Server behaviour is switched per test with flags set on
 * standIn.server (checkin, referral, fail), and what the app sent is checked against the server's
 * recorded requests. Results are read from the result dialog, from toasts, the clipboard and
 * started share intents. The referral tests also play the friend, who registers with the user's
 * code and pays a deposit over plain HTTP that the server then settles.
 */
package com.zalvetec.sgonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvetec.sgonline.api.files.UrlFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Daily check-in, referral, ideas; each from home's drawer, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class EngagementJobsTest {
    @Rule public StandIn standIn = new StandIn();

    /**
     * FRIEND registers with MOB's referral code, which the referral page shows as SG1001.
     */
    static final String MOB = "9812345670", FRIEND = "9812345671";

    /** Signs in and stores the session as a login does. */
    void signIn() throws Exception {
        standIn.signIn(MOB, "secret1");
    }

    /** Home, as a successful login starts it. */
    DrawerActivity home() throws Exception {
        signIn();
        return StandIn.launch(new Intent(StandIn.app(), DrawerActivity.class));
    }

    /** Taps a drawer item; returns the screen it starts, brought up. */
    static <T extends Activity> T drawerItem(DrawerActivity home, int item) {
        NavigationView nav = home.findViewById(R.id.nav_view);
        // Calls the activity's selection handler directly instead of clicking the drawer, then
        // brings up the screen it started. The cast to T is unchecked, so a wrong screen type
        // fails at the caller.
        home.onNavigationItemSelected(nav.getMenu().findItem(item));
        return StandIn.launch(StandIn.nextStarted());
    }

    static <T extends Activity> T open(Class<T> screen) {
        return StandIn.launch(new Intent(StandIn.app(), screen));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** "title|message" of the result dialog on screen, or "". */
    static String resultDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns an empty string when there is no dialog, when it is hidden, or when it lacks
        // res_title, so waitFor can poll with startsWith without a null check.
        if (d == null || !d.isShowing() || d.findViewById(R.id.res_title) == null) return "";
        return ((TextView) d.findViewById(R.id.res_title)).getText() + "|" + ((TextView) d.findViewById(R.id.res_message)).getText();
    }

    // ------------------------------------------------------------------------------ 1. daily check-in

    @Test
    public void checkinFromHomeCardThenDrawer() throws Exception {
        DrawerActivity home = home();
        View card = home.findViewById(R.id.checkin_card);
        StandIn.waitFor(() -> card.getVisibility() == View.VISIBLE);
        assertEquals("Start your streak today", text(home, R.id.tv_checkin_streak));
        home.findViewById(R.id.btn_checkin).performClick();
        StandIn.waitFor(() -> resultDialog().startsWith("Checked in|"));
        // A first check-in makes a 1-day streak, and the text names day 3 and its ₹5 as the next
        // step.
        assertEquals("Checked in|Your streak is 1 days.\n\nKeep going: day 3 brings \u20B95.", resultDialog());
        assertEquals(1, standIn.server.recorded("checkin").size());
        assertEquals(View.GONE, card.getVisibility()); // home's card hides once today is paid

        CheckinActivity page = drawerItem(home, R.id.nav_checkin);
        LinearLayout history = page.findViewById(R.id.checkin_history);
        // One claimed day gives one history row.
        StandIn.waitFor(() -> history.getChildCount() == 1);
        assertEquals("1-day streak", text(page, R.id.tv_checkin_streak));
        assertEquals("Checked in today", text(page, R.id.btn_checkin));
        assertEquals("CHECK-IN HISTORY", text(page, R.id.tv_checkin_status));

        NavigationView nav = home.findViewById(R.id.nav_view);
        // The profile section of home repeats the streak and history, and it loads after it is
        // selected.
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_profile));
        StandIn.waitFor(() -> home.findViewById(R.id.card_profile_checkin) != null
                && home.findViewById(R.id.card_profile_checkin).getVisibility() == View.VISIBLE);
        assertEquals("1-day streak", text(home, R.id.tv_profile_checkin_streak));
        assertEquals(1, ((LinearLayout) home.findViewById(R.id.profile_checkin_history)).getChildCount());
    }

    @Test
    public void checkinClaimsOncePerDayNeedsASessionAndHidesWhenOff() throws Exception {
        signIn();
        CheckinActivity page = open(CheckinActivity.class);
        LinearLayout history = page.findViewById(R.id.checkin_history);
        StandIn.waitFor(() -> "No check-ins yet.".equals(text(page, R.id.tv_checkin_status)));
        page.findViewById(R.id.btn_checkin).performClick();
        StandIn.waitFor(() -> history.getChildCount() == 1); // a claim reloads the page
        // Today is paid: the card answers a second tap itself (the server's own answer reads differently).
        page.findViewById(R.id.btn_checkin).performClick();
        assertEquals("Daily check-in|You have already checked in today. Come back tomorrow.", resultDialog());
        assertEquals(1, standIn.server.recorded("checkin").size());

        // With the flag at 0 the server reports check-in as off, and the page hides the card, the
        // total and the history.
        standIn.server.set("checkin", "0");
        CheckinActivity off = open(CheckinActivity.class);
        StandIn.waitFor(() -> text(off, R.id.tv_checkin_status).equals("Daily check-in is not available right now."));
        assertEquals(View.GONE, off.findViewById(R.id.checkin_card).getVisibility());
        assertEquals(View.GONE, off.findViewById(R.id.checkin_total_box).getVisibility());
        assertEquals(0, ((LinearLayout) off.findViewById(R.id.checkin_history)).getChildCount());

        // No session id (a login whose messaging token failed): the card claims nothing.
        standIn.server.set("checkin", "1");
        // An emptied usessid leaves the page without a session. The dialog reset just after makes
        // the null check below see only dialogs shown from here on.
        PreferenceManager.getDefaultSharedPreferences(StandIn.app()).edit().putString("usessid", "").commit();
        ShadowDialog.reset();
        CheckinActivity noSession = open(CheckinActivity.class);
        noSession.findViewById(R.id.btn_checkin).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, standIn.server.recorded("checkin").size());
    }

    // ------------------------------------------------------------------------------ 2. referral

    @Test
    public void referralCodeStatsFriendsCopyAndShare() throws Exception {
        DrawerActivity home = home();
        // The friend registers before the page opens, so its list has one row.
        registerFriend();
        ReferralActivity page = drawerItem(home, R.id.nav_referral);
        LinearLayout friends = page.findViewById(R.id.container);
        StandIn.waitFor(() -> friends.getChildCount() == 1);
        assertEquals("SG1001", text(page, R.id.tv_code));
        assertEquals("Earn \u20B950 for every friend", text(page, R.id.tv_headline));
        assertEquals("Valid when a friend deposits \u20B9500 or more.  Your friend gets \u20B925 too.", text(page, R.id.tv_how));
        assertEquals("1", text(page, R.id.tv_friends));
        // The friend has not deposited yet, so they count as pending and nothing is earned.
        assertEquals("1", text(page, R.id.tv_pending));
        assertEquals("\u20B90", text(page, R.id.tv_earned));
        View row = friends.getChildAt(0);
        // The friend's number is masked down to its first two and last two digits: 9812345671
        // shows as 98******71.
        assertEquals("Ravi Kumar  \u00B7  98******71", ((TextView) row.findViewById(R.id.rf_name)).getText().toString());
        assertEquals("Waiting for deposit", ((TextView) row.findViewById(R.id.rf_amount)).getText().toString());

        page.findViewById(R.id.btn_copy).performClick();
        assertEquals("Code copied", ShadowToast.getTextOfLatestToast());
        ClipboardManager cm = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SG1001", cm.getPrimaryClip().getItemAt(0).getText().toString());

        page.findViewById(R.id.btn_share).performClick();
        // Sharing goes through a chooser whose wrapped intent is the ACTION_SEND.
        Intent send = StandIn.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The download link is built from the server's base address with the apk name and a v
        // query.
        assertEquals("Join me on SG Online with my code SG1001 and get \u20B925 with your first deposit: "
                + standIn.base + "SGOnline.apk?v=15", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void referralPaidFriendOfferOffAndNoAnswer() throws Exception {
        signIn();
        registerFriend();
        // 600 is above the ₹500 threshold the page states, so the referral pays ₹50 and pending
        // drops to 0.
        friendDeposits(600);
        ReferralActivity page = open(ReferralActivity.class);
        LinearLayout friends = page.findViewById(R.id.container);
        StandIn.waitFor(() -> friends.getChildCount() == 1);
        assertEquals("\u20B950", text(page, R.id.tv_earned));
        assertEquals("0", text(page, R.id.tv_pending));
        assertEquals("+ \u20B950", ((TextView) friends.getChildAt(0).findViewById(R.id.rf_amount)).getText().toString());

        // Offer off: the plain share pitch, with the server's app-share text.
        standIn.server.set("referral", "0");
        ReferralActivity off = open(ReferralActivity.class);
        StandIn.waitFor(() -> text(off, R.id.tv_headline).equals("Share SG Online"));
        assertEquals(View.GONE, off.findViewById(R.id.ref_code_box).getVisibility());
        assertEquals(View.GONE, off.findViewById(R.id.container).getVisibility());
        off.findViewById(R.id.btn_share).performClick();
        Intent send = StandIn.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        // Even with the offer off, the share text still carries the user's code.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Join me on SG Online with my code SG1001"));

        // No answer: the status line says so, and copy and share have nothing to act on.
        standIn.server.set("fail", "1");
        ReferralActivity down = open(ReferralActivity.class);
        // The status starts as an ellipsis, and any other text means the request has finished.
        StandIn.waitFor(() -> !text(down, R.id.tv_status).equals("\u2026"));
        down.findViewById(R.id.btn_copy).performClick();
        down.findViewById(R.id.btn_share).performClick();
        assertNull(ShadowToast.getLatestToast());
        // Copy and share do nothing: there is no toast and no started activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    void registerFriend() throws Exception {
        // The code is sent in lower case, while the page shows it as SG1001.
        UrlFile.getInstance1().getMyApi1()
                .registerUser("Ravi Kumar", FRIEND, "pw2", "d2", "", "", "", "sg1001").execute();
    }

    /** The friend logs in on their own phone and pays a deposit that the payment side confirms. */
    void friendDeposits(int amount) throws Exception {
        OkHttpClient http = new OkHttpClient();
        // The friend logs in on device d2, and the returned token authorises the deposit.
        JsonObject login = JsonParser.parseString(http.newCall(new Request.Builder().url(standIn.base + "TestingDemo/deviceUserLogin")
                .post(new FormBody.Builder().add("umob", FRIEND).add("upass", "pw2").add("dev_id", "d2").build()).build())
                .execute().body().string()).getAsJsonObject();
        String pay = http.newCall(new Request.Builder().url(standIn.base + "TestingDemo/addApiMoney")
                .header("Authorization", "Bearer " + login.get("token").getAsString())
                .post(new FormBody.Builder().add("umob", FRIEND).add("amount", "" + amount).build()).build()).execute().body().string();
        // The deposit reply's message field is itself a JSON string, so it is parsed a second time
        // to reach data.order_id.
        String order = JsonParser.parseString(JsonParser.parseString(pay).getAsJsonObject().get("message").getAsString())
                .getAsJsonObject().getAsJsonObject("data").get("order_id").getAsString();
        // Settling the order as paid is what confirms the friend's deposit to the referral.
        standIn.server.settle(order, true);
    }

    // ------------------------------------------------------------------------------ 3. ideas

    @Test
    public void ideaSentFromDrawer() throws Exception {
        DrawerActivity home = home();
        IdeaActivity page = drawerItem(home, R.id.nav_idea);
        EditText subject = page.findViewById(R.id.et_idea_subject), body = page.findViewById(R.id.et_idea_body);
        subject.setText("Dark mode");
        body.setText("Please add a dark theme for night play.");
        // The counter covers the body only: "Please add a dark theme for night play." is 39
        // characters.
        assertEquals("39 / 1000", text(page, R.id.tv_idea_count));
        page.findViewById(R.id.btn_idea_submit).performClick();
        StandIn.waitFor(() -> resultDialog().startsWith("Idea sent|"));
        assertEquals("Idea sent|Thank you! Our team will read your idea.", resultDialog());
        JsonObject idea = standIn.server.recorded("idea").get(0);
        assertEquals(MOB + "|Dark mode|Please add a dark theme for night play.",
                idea.get("mob").getAsString() + "|" + idea.get("subject").getAsString() + "|" + idea.get("body").getAsString());
        assertEquals("", subject.getText().toString()); // the form is cleared for the next idea
        assertEquals("0 / 1000", text(page, R.id.tv_idea_count));
    }

    @Test
    public void ideaLengthsCheckedOnPhoneAndServer() throws Exception {
        signIn();
        IdeaActivity page = open(IdeaActivity.class);
        EditText subject = page.findViewById(R.id.et_idea_subject), body = page.findViewById(R.id.et_idea_body);
        View submit = page.findViewById(R.id.btn_idea_submit);
        String good = "Please add a dark theme.";
        // Each row holds a subject, a body and the expected "subject error/body error" text, where
        // null means that field had no error.
        String[][] refused = {
                {"   ", good, "Enter a subject/null"},
                {"Ab", good, "The subject is too short/null"},
                {"Dark mode", "", "null/Describe your idea"},
                {"Dark mode", "  Dark it   ", "null/Please write a little more"}, // 7 characters once trimmed
        };
        for (String[] c : refused) {
            subject.setText(c[0]);
            body.setText(c[1]);
            submit.performClick();
            assertEquals(c[2], subject.getError() + "/" + body.getError());
        }
        // "Dark" is 4 characters, which meets the 3-character minimum, so the subject's error
        // clears as it is typed.
        subject.setText("Dark");
        assertNull(subject.getError()); // cleared once the subject is long enough
        assertEquals(0, standIn.server.recorded("idea").size());

        // The upper limits: the phone sends, the server refuses, the dialog gives its reason.
        subject.setText("x".repeat(81));
        body.setText("Please add a dark theme for night play.");
        submit.performClick();
        StandIn.waitFor(() -> resultDialog().startsWith("Idea not sent|"));
        assertEquals("Idea not sent|The subject needs 3 to 80 characters", resultDialog());
        assertEquals("x".repeat(81), subject.getText().toString()); // kept for a fix

        standIn.server.set("fail", "1");
        subject.setText("Dark mode");
        submit.performClick();
        StandIn.waitFor(() -> resultDialog().equals("Idea not sent|Check your internet connection and try again."));
        // Neither the refused attempt nor the failed one was recorded on the server.
        assertEquals(0, standIn.server.recorded("idea").size());
    }
}
