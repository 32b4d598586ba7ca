/*
 * Robolectric tests that drive the app as a user would: sign in through the StandIn rule, set
 * fields on its server, launch the drawer shell, then poll the main looper until the expected
 * text, dialog or screen appears. A screen shown inside the shell is read as the fragment in
 * R.id.frame. A screen opened as its own activity is read from the next intent Robolectric
 * recorded. Statics that outlive a test in one JVM are cleared around every test by freshRun.
 * Because started() consumes recorded intents, tests call it once before an action to drain older
 * ones.
 */
package com.zalvetec.sgonline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.fragments.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.Supplier;

/** The main shell, the home dashboard, the demo screen, promotions, notices, rates, profile. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * The signed-in mobile number, used for the account's requests and expected back as "+91 "
     * plus these digits.
     */
    static final String MOB = "9876543210";
    /**
     * Supplies the per-test server whose fields the tests set, and its base address, which the
     * share text is expected to contain.
     */
    @Rule public StandIn standIn = new StandIn();

    /**
     * Each test is a new run of the app: Robolectric keeps the app's classes loaded between tests, so the
     * statics a process would start without (permissions, the dialog on screen, the popups shown this run) are
     * cleared before and after.
     */
    @Before @After
    public void freshRun() throws Exception {
        // Drops the cached admin permissions so a lock set by one test cannot hide drawer items in
        // the next. The lock test relies on this cache within a single test.
        PermissionsCache.set(StandIn.app(), null);
        FestivalPopup.setCached(null);
        // Each row is the class, the static field's name and the value it starts a run with; the
        // loop writes them by reflection.
        Object[][] statics = {{ResultDialog.class, "live", null}, {BannerPopup.class, "shownThisRun", false},
                {FestivalPopup.class, "shownThisRun", false}};
        for (Object[] f : statics) {
            // A renamed field makes getDeclaredField throw NoSuchFieldException, so every test
            // fails in setup rather than running with stale state.
            java.lang.reflect.Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            // Needed so the write succeeds whatever access the field declares.
            field.setAccessible(true);
            // The target is null because the fields are static.
            field.set(null, f[2]);
        }
    }

    // ------------------------------------------------------------------ helpers (the user's steps)

    /** A registered, signed-in user whose wallet holds the amount (paid in as a UPI-app deposit). */
    static void user(StandIn s, int wallet) throws Exception {
        Context ctx = StandIn.app();
        // A phone has automatic time set; Robolectric's has not.
        android.provider.Settings.Global.putInt(ctx.getContentResolver(), android.provider.Settings.Global.AUTO_TIME, 1);
        // Every test after this runs as a signed-in account, so the shell opens on its home screen
        // instead of the login.
        s.signIn(MOB, "secret1");
        // A wallet of 0 sends no deposit, leaving the balance the server starts with.
        if (wallet > 0) {
            // The transaction id "T" plus nanoTime differs on every call, so repeated deposits are
            // not taken as duplicates. The amount goes as a string, for example 250 as "250";
            // execute() sends the request on this thread and waits for it.
            UrlFile.getInstance1().getMyApi1().addMoney(MOB, DevGate.deviceId(ctx), "T" + System.nanoTime(), "" + wallet, "", "").execute();
            // Sends the same deposit event the app would get from the server, carrying the new
            // balance as text, so the shell's wallet figure can update.
            WalletJobsTest.push("type", "wallet", "event", "deposit", "bal", "" + wallet);   // the server's wallet push
        }
    }

    /**
     * A null name leaves the "open" extra off. An empty string is still put, which lets a test
     * check that "" stays on the home list.
     */
    static DrawerActivity drawer(String open) {
        Intent i = new Intent(StandIn.app(), DrawerActivity.class);
        if (open != null) i.putExtra("open", open);
        // Returns the launched activity, typed as the caller expects.
        return StandIn.launch(i);
    }

    static Fragment screen(DrawerActivity a) {
        // Null when no fragment sits in the frame yet.
        return a.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /** Runs the main looper (its clock too) until the value is there. */
    static <T> T until(Supplier<T> value) {
        // A one-slot array, because the lambda cannot assign a local variable but must hand the
        // last polled value back.
        Object[] v = new Object[1];
        StandIn.waitFor(() -> {
            // Each poll advances the main looper's clock by 100 ms, so posted delays, timers and
            // queued callbacks get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Polling stops only for a value that is non-null and not Boolean.FALSE. A boolean
            // supplier therefore waits for true, and any other supplier waits for a non-null
            // result.
            return (v[0] = value.get()) != null && !Boolean.FALSE.equals(v[0]);
        });
        // Unchecked: the caller's T must match what the supplier returns; a boolean supplier
        // yields Boolean.TRUE.
        @SuppressWarnings("unchecked") T t = (T) v[0];
        return t;
    }

    /** The first shown view whose text is the words (or contains them, for words ending in "…"), in the root or null. */
    static TextView text(View root, String words) {
        // A trailing "…" switches to a substring match on the rest, so "Withdraw…" finds "Withdraw
        // ₹250.00". Without it w is null and the text must match exactly.
        String w = words.endsWith("…") ? words.substring(0, words.length() - 1) : null;
        // isShown is false if this view or any ancestor is not visible, so hidden copies of the
        // same words are skipped.
        if (root instanceof TextView t && root.isShown() && (w == null ? t.getText().toString().equals(words) : t.getText().toString().contains(w))) return t;
        // Children are searched depth-first in index order, so "first" means the first match in
        // layout order.
        if (root instanceof ViewGroup g)
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = text(g.getChildAt(i), words);
                if (t != null) return t;
            }
        return null;
    }

    static TextView text(Activity a, String words) {
        // The decor view covers the activity's whole window, drawer and toolbar included. Dialogs
        // have their own windows, so dialogText searches them.
        return text(a.getWindow().getDecorView(), words);
    }

    /** The text in a shown dialog, or null. */
    static TextView dialogText(String words) {
        // The isShowing check skips dialogs Robolectric recorded as shown that have since closed.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.getWindow() != null) {
                TextView t = text(d.getWindow().getDecorView(), words);
                if (t != null) return t;
            }
        return null;
    }

    /** No loading dialog is up: the screen's requests have answered. */
    static boolean settled() {
        // A showing LoadingDialog means a request is still out, so anything read now could still
        // change.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof LoadingDialog && d.isShowing()) return false;
        return true;
    }

    /** Taps the view, or the row around it that takes the tap. */
    static void tap(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        // The loop above climbs from the given view to the nearest ancestor with a click listener,
        // for rows whose text view takes no taps itself.
        v.performClick();
    }

    static Intent started() {
        // Returns the oldest recorded intent not yet read, and removes it; null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String screenOf(Intent i) {
        // Turns ".SupportChatActivity" into "SupportChatActivity" by removing every dot. An
        // implicit intent with no component, like the WhatsApp view, gives null.
        return i == null || i.getComponent() == null ? null : i.getComponent().getShortClassName().replace(".", "");
    }

    // ------------------------------------------------------------------ main shell

    @Test
    public void mainShellShowsTheAccountAndItsWalletSheetOpensEachAction() throws Exception {
        // Depositing 250 is what makes the shell show "₹250.00".
        user(standIn, 250);
        DrawerActivity a = drawer(null);
        TextView name = a.findViewById(R.id.nav_name), wallet = a.findViewById(R.id.all_wallet);
        // Waits for both the profile name and the wallet figure, since they may arrive from
        // different responses.
        until(() -> name.getText().toString().equals("Test User") && wallet.getText().toString().equals("₹250.00"));
        assertEquals("+91 " + MOB, ((TextView) a.findViewById(R.id.nav_mobile)).getText().toString());
        // With no "open" extra the shell starts on the games list.
        assertTrue(screen(a) instanceof GamesFragment);

        // Each row is the button text in the wallet sheet and the fragment it should open.
        Object[][] sheet = {{"Withdraw Money", WithdrawMoneyFragment.class}, {"Add Money", AddMoneyFragment.class},
                {"Account statement", TransactionsFragment.class}, {"Bank Details", BankFragment.class}};
        for (Object[] action : sheet) {
            // The sheet is opened anew each time, because choosing an action replaces the screen.
            a.findViewById(R.id.wallet_pill).performClick();
            // Waits for the sheet to show the balance and for loading to end before tapping, so
            // the tap lands on a loaded sheet.
            until(() -> dialogText("₹250.00") != null && settled());
            dialogText((String) action[0]).performClick();
            assertTrue(until(() -> ((Class<?>) action[1]).isInstance(screen(a))));
        }
    }

    @Test
    public void everyDrawerItemOpensItsScreenAndShareSendsTheServersText() throws Exception {
        // Each row is a drawer item and either the fragment it shows in the frame or the short
        // name of the activity it starts. Log out is last, because it ends the session for the
        // rest of the test.
        user(standIn, 0);
        DrawerActivity a = drawer(null);
        Object[][] items = {{R.id.nav_profile, ProfileFragment.class}, {R.id.nav_history, BidHistoryFragment.class},
                {R.id.nav_winners, WinnersFragment.class}, {R.id.nav_transaction, TransactionsFragment.class},
                {R.id.nav_addpoints, AddMoneyFragment.class}, {R.id.nav_bank, BankFragment.class},
                {R.id.nav_withdrawpoints, WithdrawMoneyFragment.class}, {R.id.nav_enotice, NoticeFragment.class},
                {R.id.nav_rate, RateFragment.class}, {R.id.nav_about, AboutUsFragment.class}, {R.id.nav_games, GamesFragment.class},
                {R.id.nav_notif, "NotificationSettingsActivity"}, {R.id.nav_passbook, "PassbookActivity"},
                {R.id.nav_referral, "ReferralActivity"}, {R.id.nav_charts, "MarketChartsActivity"}, {R.id.nav_idea, "IdeaActivity"},
                {R.id.nav_checkin, "CheckinActivity"}, {R.id.nav_logOut, "Login"}};
        Menu menu = ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
        // Drains intents recorded while launching, so each later started() belongs to the item
        // just chosen.
        started();
        for (Object[] item : items) {
            // Acts as if the drawer item had been selected.
            menu.performIdentifierAction((int) item[0], 0);
            // Returns the class only once the fragment is shown and settled, so assertEquals
            // compares classes rather than waiting on a boolean.
            if (item[1] instanceof Class<?> c) assertEquals(c, until(() -> c.isInstance(screen(a)) && settled() ? screen(a).getClass() : null));
            else assertEquals(item[1], screenOf(started()));
        }
        // After log out the stored auth token is empty.
        assertEquals("", com.zalvetec.sgonline.api.files.AuthToken.get());

        // Waits for the activity's msg to be filled before sharing, since the shared text is
        // checked against the server's wording.
        until(() -> !a.msg.isEmpty());
        menu.performIdentifierAction(R.id.nav_share, 0);
        // The started intent is a chooser; the actual send intent rides inside it as EXTRA_INTENT.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Play the markets on SG Online.\nGet the app: " + standIn.base + "SGOnline.apk?v=15",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void adminPermissionsHideItemsAndMoveOffALockedScreen() throws Exception {
        user(standIn, 100);
        // A comma-separated list of sections the admin turned off; "wallet" hides the wallet pill.
        standIn.server.set("navOff", "bank,rate,wallet");
        DrawerActivity a = drawer("bank");
        Menu menu = ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
        // Asking to open the locked bank screen lands on the profile screen instead.
        assertTrue(until(() -> screen(a) instanceof ProfileFragment));
        for (int hidden : new int[]{R.id.nav_bank, R.id.nav_rate}) assertFalse(menu.findItem(hidden).isVisible());
        for (int shown : new int[]{R.id.nav_games, R.id.nav_charts}) assertTrue(menu.findItem(shown).isVisible());
        assertEquals(View.GONE, a.findViewById(R.id.wallet_pill).getVisibility());

        // The next start remembers the lock: a shortcut to a locked screen stays home.
        DrawerActivity again = drawer("bank");
        // No wait is needed: the permissions cached by the first start apply at once, so the
        // locked shortcut stays on the home list.
        assertTrue(screen(again) instanceof GamesFragment);
        assertFalse(((NavigationView) again.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_bank).isVisible());
    }

    @Test
    public void theOpenExtraRoutesAndAnUnknownOneStaysHome() throws Exception {
        user(standIn, 0);
        // An unknown name and an empty one both leave the games list in place.
        assertTrue(screen(drawer("nonsense")) instanceof GamesFragment);
        assertTrue(screen(drawer("")) instanceof GamesFragment);
        // "chat" starts the support chat as a separate activity, and the shell underneath stays on
        // the games list.
        DrawerActivity a = drawer("chat");
        assertEquals("SupportChatActivity", screenOf(started()));
        assertTrue(screen(a) instanceof GamesFragment);
        String[][] routes = {{"statement", "TransactionsFragment"}, {"addmoney", "AddMoneyFragment"}, {"winning", "WinnersFragment"},
                {"notice", "NoticeFragment"}, {"history", "BidHistoryFragment"}, {"games", "GamesFragment"}};
        for (String[] r : routes) {
            // Calling onNewIntent directly re-routes the running shell, as a notification tapped
            // while the app is open would.
            a.onNewIntent(new Intent(a, DrawerActivity.class).putExtra("open", r[0]));
            // Yields the simple class name only once loading has ended, so an in-between screen is
            // not mistaken for the target.
            assertEquals(r[1], until(() -> screen(a) == null || !settled() ? null : screen(a).getClass().getSimpleName()));
        }
        // "charts" leaves the frame alone and starts the charts activity.
        a.onNewIntent(new Intent(a, DrawerActivity.class).putExtra("open", "charts"));
        assertEquals("MarketChartsActivity", screenOf(started()));
    }

    @Test
    public void theNewestNoticePopsUpOnceAndLeadsToTheNoticeBoard() throws Exception {
        user(standIn, 0);
        drawer(null);
        // On first start the newest notice pops up by itself.
        assertNotNull(until(() -> dialogText("Withdrawals are paid within 30 minutes during withdrawal hours.")));
        // Closes every dialog so the next start is judged on its own.
        for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();

        DrawerActivity again = drawer(null);
        // The games list having rows shows that the start has got its data, so a missing popup now
        // means the seen notice is not repeated.
        until(() -> again.findViewById(R.id.abgamesRecycler) != null && ((ViewGroup) again.findViewById(R.id.abgamesRecycler)).getChildCount() > 0);
        assertNull(dialogText("Withdrawals are paid within 30 minutes during withdrawal hours."));

        // A different newest notice counts as unseen and pops up again; its "View all" opens the
        // notice board.
        standIn.server.set("notice", "Diwali holiday: markets are closed on Friday.");
        DrawerActivity third = drawer(null);
        until(() -> dialogText("Diwali holiday: markets are closed on Friday."));
        ((View) until(() -> dialogText("View all"))).performClick();
        assertTrue(until(() -> screen(third) instanceof NoticeFragment));
    }

    @Test
    public void backAsksBeforeLeavingHomeAndReturnsHomeFromOtherScreens() throws Exception {
        user(standIn, 0);
        // From a non-home screen, back starts the shell afresh instead of asking to exit.
        DrawerActivity a = drawer("rate");
        // Drains the launch's own intents, so the next started() is the one back caused.
        started();
        a.getOnBackPressedDispatcher().onBackPressed();
        assertEquals("DrawerActivity", screenOf(started()));

        DrawerActivity home = drawer(null);
        home.getOnBackPressedDispatcher().onBackPressed();
        // isShown's result is not used; the call only waits for the exit question to appear.
        until(() -> dialogText("Do you want to exit?")).isShown();
        dialogText("No").performClick();
        // "No" closes the question and leaves the shell running.
        assertNull(dialogText("Do you want to exit?"));
        home.getOnBackPressedDispatcher().onBackPressed();
        until(() -> dialogText("YES")).performClick();
        // "YES" finishes the activity.
        assertTrue(home.isFinishing());
    }

    // ------------------------------------------------------------------ home games dashboard

    /** The market card of that name on the home list, once the list shows it. */
    static View market(Activity a, String name) {
        // Waits for the market's name, then climbs to its card, which is the view that takes the
        // tap.
        View n = until(() -> text(a, name));
        while (n.getId() != R.id.game_cardkg) n = (View) n.getParent();
        return n;
    }

    @Test
    public void homeListsTheMarketsAndPlayOpensTheBetTypesOfARunningOne() throws Exception {
        user(standIn, 0);
        DrawerActivity a = drawer(null);
        market(a, "Noon Bazar").performClick();
        assertNotNull(until(() -> dialogText("Open and close bids are running")));
        // A market with no declared result shows the all-masked "***-**-***".
        assertNotNull(dialogText("***-**-***"));
        // Noon Bazar is read as entry index 2 of the server's list, and the play intent below is
        // expected to carry gmpos "3".
        com.zalvetec.sgonline.api.response.KgGames noon = UrlFile.getInstance1().getMyApi1().getKgGames().execute().body().get(2);
        // beside finds the open and close time views in the same sheet as the masked result.
        assertEquals(noon.getGotym(), beside(dialogText("***-**-***"), R.id.gs_open_time));
        assertEquals(noon.getGctym(), beside(dialogText("***-**-***"), R.id.gs_close_time));
        dialogText("Play").performClick();
        Intent play = started();
        assertEquals("SelectKgGameActivity", screenOf(play));
        assertEquals("3", play.getStringExtra("gmpos"));
        assertEquals("Noon Bazar", play.getStringExtra("gmnm"));
        assertEquals("normal", play.getStringExtra("gmtype"));
        // No time error appears, because user() turned on automatic time and the phone's date
        // matches the server's.
        assertNull(dialogText("Time Error"));
    }

    @Test
    public void theStatusSheetFollowsTheMarketsStateAndOffersItsChart() throws Exception {
        user(standIn, 0);
        // Declares an open result of "137" for market "2" only; the close half stays masked, as
        // "137-1*-***" shows.
        standIn.server.declare("kg", "2", "open", "137");
        DrawerActivity a = drawer(null);
        market(a, "Morning Star").performClick();
        assertNotNull(until(() -> dialogText("Only close bids are running")));
        assertNotNull(dialogText("137-1*-***"));
        dialogText("Play").performClick();
        // With only the open result out, play passes gmtype "jd", not the "normal" of a fully
        // running market.
        assertEquals("jd", started().getStringExtra("gmtype"));

        market(a, "Sunrise Day").performClick();
        assertNotNull(until(() -> dialogText("Closed for today")));
        // A market closed for the day offers no Play button, only its chart.
        assertNull(dialogText("Play"));
        dialogText("View chart").performClick();
        Intent chart = started();
        assertEquals("ChartActivity", screenOf(chart));
        // The chart intent carries the market's id "1" and mode "kg".
        assertEquals("1", chart.getStringExtra("chart_oid"));
        assertEquals("kg", chart.getStringExtra("chart_mode"));
    }

    @Test
    public void withoutTheServerTheLastMarketListShowsDimmedAndUntouchable() throws Exception {
        user(standIn, 0);
        DrawerActivity first = drawer(null);
        // The first, successful start is what stores the list that the failing start falls back
        // on.
        market(first, "Night Bazar");
        first.finish();
        // Makes the server fail, so the next start can only show what it stored before.
        standIn.server.set("fail", "-1");
        DrawerActivity a = drawer(null);
        market(a, "Night Bazar");
        View list = a.findViewById(R.id.abgamesRecycler);
        // The stored list is dimmed to 0.55 alpha.
        assertEquals(0.55f, list.getAlpha(), 0.001f);
        android.view.MotionEvent down = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0);
        // The list claims a touch-down at (5, 5) for itself, so no card underneath receives taps.
        assertTrue(((androidx.recyclerview.widget.RecyclerView) list).onInterceptTouchEvent(down));
    }

    @Test
    public void starlineAndJackpotCardsOpenTheirSlotsUnlessClosedForToday() throws Exception {
        user(standIn, 0);
        DrawerActivity a = drawer(null);
        // Waits for the admin's number to be saved under "wapp"; the Starline intent is expected
        // to pass it on.
        until(() -> PreferenceManager.getDefaultSharedPreferences(a).getString("wapp", null));
        // Drains the launch's intents.
        started();
        // Until the day's status has come, the Starline card takes no tap.
        Intent star = until(() -> { a.findViewById(R.id.tvjackpot).performClick(); return started(); });
        assertEquals("ABActivity", screenOf(star));
        // The tvjackpot card starts ABActivity with gm "ks", and the tvab card with gm "ab".
        assertEquals("ks", star.getStringExtra("gm"));
        assertEquals("919000000000", star.getStringExtra("wap"));
        a.findViewById(R.id.tvab).performClick();
        assertEquals("ab", until(HomeJobsTest::started).getStringExtra("gm"));

        // Turning both games off makes a tap show the closed-for-today dialog instead of starting
        // anything.
        standIn.server.set("starOn", "0");
        standIn.server.set("jpOn", "0");
        DrawerActivity closed = drawer(null);
        View starCard = closed.findViewById(R.id.tvjackpot);
        // Taps on every poll, for the same reason as above, until the closed message shows.
        assertNotNull(until(() -> { starCard.performClick(); return dialogText("This game is closed for today. Please come back tomorrow."); }));
        for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();
        closed.findViewById(R.id.tvab).performClick();
        assertNotNull(until(() -> dialogText("This game is closed for today. Please come back tomorrow.")));
        // Neither closed card started an activity.
        assertNull(started());
    }

    @Test
    public void supportOpensTheInAppChatWhenItIsOnElseWhatsApp() throws Exception {
        user(standIn, 0);
        DrawerActivity a = drawer(null);
        View support = a.findViewById(R.id.tv_wappnum);
        // The support button takes the bg_fab_support background once the chat is known to be on,
        // which shows the setting has arrived.
        until(() -> shadowOf(support.getBackground()).getCreatedFromResId() == R.drawable.bg_fab_support);
        started();
        support.performClick();
        Intent chat = started();
        assertEquals("SupportChatActivity", screenOf(chat));
        // The chat greeting includes the signed-in user's name.
        assertEquals("Hi Test User! How can we help you today?", chat.getStringExtra("greeting"));

        standIn.server.set("chatOn", "0");
        DrawerActivity off = drawer(null);
        market(off, "Noon Bazar");
        // The market list can show from the cache before the admin's number has come.
        java.lang.reflect.Field number = GamesFragment.class.getDeclaredField("appnum");
        number.setAccessible(true);
        // Polls the fragment's appnum field by reflection until it is non-null. Tapping earlier
        // could reach WhatsApp with no number.
        until(() -> { try { return number.get(screen(off)); } catch (IllegalAccessException e) { throw new AssertionError(e); } });
        off.findViewById(R.id.tv_wappnum).performClick();
        Intent wa = started();
        assertEquals(Intent.ACTION_VIEW, wa.getAction());
        // With chat off, support opens wa.me with the admin number and the URL-encoded text " Hi
        // Mr Admin".
        assertEquals("https://wa.me/919000000000?text=%20Hi%20Mr%20Admin", wa.getDataString());
    }

    @Test
    public void aPhoneDateOtherThanTheServersShowsTheTimeError() throws Exception {
        user(standIn, 0);
        // A server date other than the phone's date brings up the time error dialog on start.
        standIn.server.set("today", "01-01-2020");
        drawer(null);
        assertNotNull(until(() -> dialogText("Please check mobile time")));
    }

    // ------------------------------------------------------------------ demo account

    static String status(View card) {
        return ((TextView) card.findViewById(R.id.game_status)).getText().toString();
    }

    @Test
    public void theDemoAccountLogsInToTheReadOnlyMarketList() throws Exception {
        Context ctx = StandIn.app();
        // Registers the demo account straight through the API; logging in with it routes to the
        // demo screen, not the shell.
        UrlFile.getInstance1().getMyApi1().registerUser("Demo", "2222222222", "demo1", "", "", "", "", "").execute();
        Login login = StandIn.launch(new Intent(ctx, Login.class));
        ((TextView) login.findViewById(R.id.mobile_num)).setText("2222222222");
        ((TextView) login.findViewById(R.id.user_password)).setText("demo1");
        login.findViewById(R.id.btn_login).performClick();
        // Robolectric only records the intent, so the test waits for the one naming MainDActivity
        // and launches it itself.
        MainDActivity demo = StandIn.launch(until(() -> { Intent i = started(); return "MainDActivity".equals(screenOf(i)) ? i : null; }));
        View card = market(demo, "Evening Star");
        assertNotNull(text(card, "***-**-***"));
        // Demo cards show results but hide the play button.
        assertEquals(View.GONE, card.findViewById(R.id.playnow).getVisibility());
        demo.findViewById(R.id.actdlogout).performClick();
        // Logging out of the demo screen starts the login screen.
        assertEquals("Login", screenOf(started()));
    }

    @Test
    public void theDemoListShowsEachMarketsStateAndLeavesOutMarketsTheAdminTurnedOff() throws Exception {
        user(standIn, 0);
        // Turns off market "4"; the demo list is expected to leave Golden Day out.
        standIn.server.set("marketsOff", "4");
        // Puts the server's permission answer in the cache before the demo screen starts, rather
        // than going through the shell.
        PermissionsCache.set(StandIn.app(), UrlFile.getInstance1().getMyApi1()
                .getMyPermissions(MOB, DevGate.deviceId(StandIn.app())).execute().body());
        MainDActivity demo = StandIn.launch(new Intent(StandIn.app(), MainDActivity.class));
        // Each card's status line reads the market's state for the day.
        assertEquals("Game is closed for today", status(market(demo, "Sunrise Day")));
        assertEquals("Game is running for today", status(market(demo, "Morning Star")));
        assertEquals("Game is running for today", status(market(demo, "Night Bazar")));
        assertNull(text(demo, "Golden Day"));
    }

    // ------------------------------------------------------------------ promotions

    @Test
    public void theBannerThenTheFestivalPopUpOncePerDay() throws Exception {
        user(standIn, 0);
        // Turns on banner version 1 and the Diwali festival popup together.
        standIn.server.set("banner", "1");
        standIn.server.set("festival", "diwali");
        drawer(null);
        // The first run shows only the banner; the festival popup waits for a later run.
        until(() -> dialogText("Play Starline every hour")).isShown();
        assertNull(dialogText("Happy Diwali from SG Online!"));
        for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();

        // Simulates a fresh process: the shown-this-run flags are cleared but stored preferences
        // remain. So the festival popup now shows and the banner, already seen today, does not.
        freshRun();
        drawer(null);
        assertNotNull(until(() -> dialogText("Happy Diwali from SG Online!")));
        assertNull(dialogText("Play Starline every hour"));
        for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();

        // A third fresh run shows neither popup once the screen has settled.
        freshRun();
        DrawerActivity third = drawer(null);
        market(third, "Noon Bazar");
        until(HomeJobsTest::settled);
        assertNull(dialogText("Play Starline every hour"));
        assertNull(dialogText("Happy Diwali from SG Online!"));
    }

    @Test
    public void aDailyBannerComesBackTheNextDayButOnlyOnceARun() throws Exception {
        user(standIn, 0);
        standIn.server.set("banner", "1");
        android.content.SharedPreferences banner = StandIn.app().getSharedPreferences("banner", Context.MODE_PRIVATE);
        // Marks version 1 as seen on an earlier day, so today counts as a new day for a daily
        // banner.
        banner.edit().putInt("ver", 1).putString("day", "2020-01-01").commit();
        drawer(null);
        until(() -> dialogText("Play Starline every hour"));
        // Showing the banner records today's date, in the yyyy-MM-dd form, as the day it was seen.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date()), banner.getString("day", ""));
        for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();

        // Rewinds the day without a fresh run: the banner stays away because this run has already
        // shown it.
        banner.edit().putString("day", "2020-01-01").commit();
        DrawerActivity again = drawer(null);
        market(again, "Noon Bazar");
        until(HomeJobsTest::settled);
        assertNull(dialogText("Play Starline every hour"));
    }

    @Test
    public void aBannerSetToOnceShowsAgainOnlyForANewVersion() throws Exception {
        user(standIn, 0);
        standIn.server.set("banner", "1");
        // With frequency "once", a banner version already seen never returns, whatever the stored
        // day.
        standIn.server.set("freq", "once");
        StandIn.app().getSharedPreferences("banner", Context.MODE_PRIVATE).edit().putInt("ver", 1).putString("day", "2020-01-01").commit();
        DrawerActivity seen = drawer(null);
        market(seen, "Noon Bazar");
        until(HomeJobsTest::settled);
        assertNull(dialogText("Play Starline every hour"));

        // A higher version counts as unseen, so after a fresh run the banner shows again.
        standIn.server.set("ver", "2");
        freshRun();
        drawer(null);
        assertNotNull(until(() -> dialogText("Play Starline every hour")));
    }

    // ------------------------------------------------------------------ notices and how to play

    /** The text of the view with that id in the same row as the named one. */
    static String beside(View named, int id) {
        View row = named;
        while (row.findViewById(id) == null) row = (View) row.getParent();
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theBellListsTheNoticesAndHowToPlayShowsTheAdminsSteps() throws Exception {
        user(standIn, 0);
        DrawerActivity a = drawer(null);
        // The bell icon opens the notice board, which lists every notice.
        a.findViewById(R.id.notif).performClick();
        assertTrue(until(() -> screen(a) instanceof NoticeFragment));
        assertNotNull(until(() -> text(screen(a).getView(), "Welcome to SG Online. Results are declared on time every day.")));
        assertNotNull(text(screen(a).getView(), "Withdrawals are paid within 30 minutes during withdrawal hours."));

        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_about, 0);
        // "Enter your number" is the admin's step title; its body and the number "2" sit in the
        // same step card.
        View steps = until(() -> screen(a) instanceof AboutUsFragment ? text(screen(a).getView(), "Enter your number") : null);
        assertEquals("Type the digit, jodi or pana and the points.", beside(steps, R.id.step_body));
        assertEquals("2", beside(steps, R.id.step_num));
        assertNotNull(text(screen(a).getView(), "Submit"));
        // When the admin's steps are shown, the built-in first step card is hidden.
        assertEquals(View.GONE, screen(a).getView().findViewById(R.id.step_card_1).getVisibility());
    }

    @Test
    public void howToPlayNamesUntitledStepsAndKeepsItsOwnStepsForABlankText() throws Exception {
        user(standIn, 0);
        // Steps are split by blank lines. A step whose text is one line becomes an untitled body,
        // shown under "Step 1". A step's first line is its title when a body follows.
        standIn.server.set("text.howtoplay", "Choose a market.\n\nWait for the result\nResults come on time.");
        DrawerActivity a = drawer("games");
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_about, 0);
        View first = until(() -> screen(a) instanceof AboutUsFragment ? text(screen(a).getView(), "Step 1") : null);
        assertEquals("Choose a market.", beside(first, R.id.step_body));
        assertNotNull(text(screen(a).getView(), "Wait for the result"));

        // Whitespace-only text counts as blank: the built-in steps show, and no numbered server
        // step appears.
        standIn.server.set("text.howtoplay", "  \n ");
        DrawerActivity blank = drawer(null);
        ((NavigationView) blank.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_about, 0);
        assertTrue(until(() -> screen(blank) instanceof AboutUsFragment && settled()));
        assertEquals(View.VISIBLE, screen(blank).getView().findViewById(R.id.step_card_1).getVisibility());
        assertNull(text(screen(blank).getView(), "Step 1"));
    }

    // ------------------------------------------------------------------ rates

    @Test
    public void ratesListMainStarlineAndJackpotPayoutsAndTheGameRate() throws Exception {
        user(standIn, 0);
        DrawerActivity a = drawer("rate");
        View single = until(() -> screen(a) instanceof RateFragment ? text(screen(a).getView(), "Single Digit") : null);
        // Single Digit pays 95 for every 10 played.
        assertEquals("10 → 95", beside(single, R.id.textViewgrate));
        View main = screen(a).getView().findViewById(R.id.kgamesRateRecycler);
        // Starline and Jackpot rates are in their own lists, and Jackpot rows are not in the main
        // list.
        assertEquals("10 → 100", beside(text(screen(a).getView().findViewById(R.id.kgamesStarRecycler), "Starline Single Digit"), R.id.textViewgrate));
        assertEquals("10 → 900", beside(text(screen(a).getView().findViewById(R.id.kgamesJackpotRecycler), "Jackpot Jodi"), R.id.textViewgrate));
        assertNull(text(main, "Jackpot Jodi"));
        // Waits on the prefix "100 → " and then checks the full game rate text.
        assertEquals("100 → 9000", ((TextView) until(() -> text(screen(a).getView(), "100 → …"))).getText().toString());
    }

    // ------------------------------------------------------------------ profile hub

    @Test
    public void theProfileShowsTheMemberAndCopiesTheIdOnALongPress() throws Exception {
        user(standIn, 250);
        // One check-in claim before opening the profile gives a 1-day streak on "Day 1".
        UrlFile.getInstance1().getMyApi1().checkinClaim(MOB, DevGate.deviceId(StandIn.app())).execute();
        DrawerActivity a = drawer(null);
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_profile, 0);
        // The member id "SG1001" shows once the profile has loaded, and its view is kept for the
        // long press below.
        TextView id = until(() -> screen(a) instanceof ProfileFragment ? text(screen(a).getView(), "SG1001") : null);
        View p = screen(a).getView();
        assertNotNull(text(p, "Test User"));
        // The avatar shows the first letter of the name.
        assertEquals("T", ((TextView) p.findViewById(R.id.prof_initial)).getText().toString());
        assertNotNull(text(p, "+91 " + MOB));
        assertNotNull(text(p, "₹250.00"));
        assertNotNull(until(() -> text(p, "1-day streak")));
        assertNotNull(text(p, "Checked in today · Earned ₹0 so far"));
        assertNotNull(text(p, "Day 1"));

        // performLongClick returns true only when a handler took the press; here it copies the id
        // and shows a toast.
        assertTrue(id.performLongClick());
        android.content.ClipboardManager cm = (android.content.ClipboardManager) StandIn.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SG1001", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Member ID copied", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileRowsOpenTheirScreensAndAnUnloadedIdIsNotCopied() throws Exception {
        user(standIn, 0);
        DrawerActivity a = drawer(null);
        market(a, "Noon Bazar");
        until(HomeJobsTest::settled);
        // The server fails from here on, so the profile opens with nothing loaded.
        standIn.server.set("fail", "-1");
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_profile, 0);
        TextView id = until(() -> screen(a) instanceof ProfileFragment && settled() ? (TextView) screen(a).getView().findViewById(R.id.user_id) : null);
        // An unloaded id shows "—"; a long press is not handled and copies nothing, so the
        // clipboard stays empty.
        assertEquals("—", id.getText().toString());
        assertFalse(id.performLongClick());
        assertNull(((android.content.ClipboardManager) StandIn.app().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip());
        // With the server back, reopening the profile shows the empty streak state of an account
        // with no check-ins.
        standIn.server.set("fail", "0");
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_profile, 0);
        assertNotNull(until(() -> text(screen(a).getView(), "Start your streak today")));
        assertNotNull(text(screen(a).getView(), "No check-ins yet."));

        // tap climbs to the row that takes the tap; Security starts its own activity.
        tap(text(screen(a).getView(), "Security"));
        assertEquals("SecurityActivity", screenOf(started()));
        tap(text(screen(a).getView(), "Rate Chart"));
        assertTrue(until(() -> screen(a) instanceof RateFragment));
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_profile, 0);
        // Waits for the profile to settle before tapping Bid History, so the tap does not reach a
        // screen still loading.
        tap(until(() -> screen(a) instanceof ProfileFragment && settled() ? text(screen(a).getView(), "Bid History") : null));
        assertTrue(until(() -> screen(a) instanceof BidHistoryFragment));
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_profile, 0);
        // Waits for the withdraw row's text before clicking its button.
        until(() -> screen(a) instanceof ProfileFragment && settled() ? text(screen(a).getView(), "Withdraw…") : null);
        screen(a).getView().findViewById(R.id.prof_withdraw).performClick();
        assertTrue(until(() -> screen(a) instanceof WithdrawMoneyFragment));
    }
}
