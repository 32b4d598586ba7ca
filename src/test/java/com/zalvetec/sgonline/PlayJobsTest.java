/*
 * Robolectric tests that drive the Starline and Jackpot slot list, the bet-type pickers, the bet
 * entry screen and the older Jackpot quick-play screen through their views, then check the intents
 * they start, the dialogs they show and what the server recorded. Every test runs inside a rule
 * chain that first pins the default time zone to an Indian-noon offset and only then brings up
 * standIn, whose server the tests configure with set and read back with recorded and wallet.
 * freshRun frames each test on both sides. The static helpers build on one another: nextSlot gives
 * a slot time, slotId turns it into the server's id, inList and slot find its row, tiles and
 * tapTile walk a bet grid, and entry, bid and place carry a slip from typing to saving.
 */
package com.zalvetec.sgonline;

import static com.zalvetec.sgonline.HomeJobsTest.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.api.response.Games;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Locale;
import java.util.TimeZone;

/** Starline and Jackpot slots, the bet-type pickers, bet entry and placement, legacy Jackpot play. */
@RunWith(RobolectricTestRunner.class)
public class PlayJobsTest {
    /**
     * Not annotated as a rule itself; it takes part only because the chain below wraps it, so its
     * setup and teardown run entirely inside the noon zone.
     */
    public StandIn standIn = new StandIn();
    /**
     * The phone is in India (slots refuse play elsewhere) at midday, so that slots of the day are left whatever the
     * real hour: the zone is Asia/Kolkata with the offset of Indian noon now; the server starts in it too.
     */
    @Rule public RuleChain chain = RuleChain.outerRule(new ExternalResource() {
        // Default zone in force before the test, restored in after so later test classes see the
        // machine's real zone again.
        TimeZone before;

        @Override protected void before() {
            before = TimeZone.getDefault();
            // Runs before standIn starts because this rule is the chain's outer one.
            TimeZone.setDefault(new IndianNoon());
        }

        @Override protected void after() { TimeZone.setDefault(before); }
    }).around(standIn);

    /**
     * A fixed-offset zone built from the current time of day; its ID still reads Asia/Kolkata
     * while java.time sees only the computed offset.
     */
    static class IndianNoon extends java.util.SimpleTimeZone {
        IndianNoon() {
            // Offset in milliseconds that turns the current UTC time of day into 12:00. Example:
            // at 09:00 UTC, 32,400,000 ms into the day, the offset is 43,200,000 minus 32,400,000
            // = 10,800,000 (+3 h), so local time reads 12:00; at 15:00 UTC it is -3 h. It always
            // lies between -12 h and +12 h and is fixed at construction.
            super((int) (12 * 3600_000L - System.currentTimeMillis() % 86_400_000L), "Asia/Kolkata");
        }

        /**
         * Without this override java.time would resolve the ID to the real Asia/Kolkata region,
         * and LocalDateTime.now() would no longer sit at noon.
         */
        @Override public java.time.ZoneId toZoneId() { return java.time.ZoneOffset.ofTotalSeconds(getRawOffset() / 1000); }
    }

    /**
     * Both annotations make the same reset run before and after every test, delegating to
     * HomeJobsTest so both classes share one starting state.
     */
    @Before @After
    public void freshRun() throws Exception {
        new HomeJobsTest().freshRun();
    }

    // ------------------------------------------------------------------ Starline and Jackpot slots

    static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);

    /** The first slot of the list still open today: Starline slots are on the hour, Jackpot ones at half past. */
    static String nextSlot(boolean jackpot) {
        // Jackpot slots are tried at half past the current hour, Starline at the next full hour.
        // Example at 12:10: Jackpot 12:30, Starline 13:00.
        LocalDateTime t = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS).plusMinutes(jackpot ? 30 : 60);
        // Only the Jackpot case can fall behind now: at 12:40 the half-past time 12:30 has gone,
        // so 13:30 is used. HM renders the result like "01:30 PM", the form compared with the rows
        // and with the server's slot times.
        return (t.isAfter(LocalDateTime.now()) ? t : t.plusHours(1)).format(HM);
    }

    static String slotId(boolean jackpot, String time) throws Exception {
        // The list is fetched synchronously with execute; a Jackpot slot is identified by getOid
        // and a Starline one by getId, matched on the formatted time.
        for (Games g : (jackpot ? UrlFile.getInstance1().getMyApi1().getGamesNames() : UrlFile.getInstance1().getMyApi1().getGamesStar())
                .execute().body()) if (g.getGtym().equals(time)) return jackpot ? g.getOid() : g.getId();
        // No slot on the server has that time.
        return null;
    }

    /** The row of the list that shows the words, scrolled into view. */
    static View inList(androidx.recyclerview.widget.RecyclerView list, String words) {
        // Waits for the list to be filled, so an empty first layout does not end the search early.
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Scrolls one position at a time until the text appears, since rows off screen have no
        // views to search.
        for (int i = 0; i < list.getAdapter().getItemCount() && text(list, words) == null; i++) {
            list.scrollToPosition(i);
            // Each scroll requests a layout; the loop waits for it before searching again.
            until(() -> !list.isLayoutRequested());
        }
        View t = text(list, words);
        // The words were not found in any position, which tests use to assert a row is gone.
        if (t == null) return null;
        while (t.getParent() != list) t = (View) t.getParent();
        // The matched view was climbed up to the direct child of the list, so callers get the
        // whole row and can find its buttons.
        return t;
    }

    static View slot(ABActivity a, String time) {
        return inList(a.findViewById(R.id.abgamesRecycler), time);
    }

    static ABActivity slots(String gm) {
        // The gm extra selects which list the activity opens with; tests pass "ks" for Starline
        // and "ab" for Jackpot.
        return StandIn.launch(new Intent(StandIn.app(), ABActivity.class).putExtra("gm", gm).putExtra("wap", "919000000000"));
    }

    @Test
    public void starlineFromHomeListsTheSlotsAndPlayOpensItsBetTypes() throws Exception {
        // The 100 given here is expected back as text on the slots screen below.
        user(standIn, 100);
        DrawerActivity home = drawer(null);
        View card = home.findViewById(R.id.tvjackpot);
        // The card is tapped repeatedly until a start is recorded, then that intent is launched as
        // the slots screen.
        ABActivity a = StandIn.launch(until(() -> { card.performClick(); return started(); }));
        assertEquals("100", ((TextView) until(() -> text(a, "100"))).getText().toString());
        String time = nextSlot(false);
        // Tapping the row itself, not its play button, opens the status dialog first.
        slot(a, time).performClick();
        assertNotNull(until(() -> dialogText("This slot is running")));
        dialogText("Play").performClick();
        Intent play = started();
        assertEquals("SelectKsGameActivity", screenOf(play));
        // The row's gmpos must be the server's id for the slot at that time.
        assertEquals(slotId(false, time), play.getStringExtra("gmpos"));
        assertEquals("Starline", play.getStringExtra("gmnm"));
        assertEquals("normal", play.getStringExtra("gmtype"));
    }

    @Test
    public void jackpotPlayOpensItsBetTypesSupportOpensTheChatAndAPastSlotOnlyItsChart() throws Exception {
        user(standIn, 0);
        ABActivity a = slots("ab");
        String time = nextSlot(true);
        // On the Jackpot list the row's play button goes straight to the picker, with no status
        // dialog.
        slot(a, time).findViewById(R.id.playnow).performClick();
        Intent play = until(HomeJobsTest::started);
        assertEquals("SelectJackpotGameActivity", screenOf(play));
        View support = a.findViewById(R.id.tv_wappnum);
        // Waits until the support button's background has come from bg_fab_support before tapping
        // it.
        until(() -> org.robolectric.Shadows.shadowOf(support.getBackground()).getCreatedFromResId() == R.drawable.bg_fab_support);
        support.performClick();
        assertEquals("SupportChatActivity", screenOf(started()));
        assertEquals(slotId(true, time), play.getStringExtra("gmpos"));
        assertEquals("Jackpot", play.getStringExtra("gmnm"));

        // Ninety minutes before the current full hour is always a half-past slot already over.
        // Example at 12:20: 12:00 minus 90 minutes gives "10:30 AM".
        String past = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS).minusMinutes(90).format(HM);
        slot(a, past).performClick();
        assertNotNull(until(() -> dialogText("This slot is over")));
        // An over slot offers only its chart.
        assertNull(dialogText("Play"));
        dialogText("View chart").performClick();
        Intent chart = started();
        assertEquals("ChartActivity", screenOf(chart));
        assertEquals("ab", chart.getStringExtra("chart_mode"));
        // The chart title joins "SG Jackpot " with the slot's displayed time.
        assertEquals("SG Jackpot " + past, chart.getStringExtra("chart_name"));
    }

    @Test
    public void theSegmentSwitchHonoursTheDaysStatus() throws Exception {
        user(standIn, 0);
        ABActivity star = slots("ks");
        // Waiting for a row means the day's status has loaded, so the first tap on the switch
        // counts.
        slot(star, nextSlot(false));
        star.findViewById(R.id.seg_jack).performClick();
        assertEquals("ab", until(HomeJobsTest::started).getStringExtra("gm"));

        // Until the day's status has come, the switch takes no tap.
        ABActivity jack = slots("ab");
        View toStar = jack.findViewById(R.id.seg_star);
        assertEquals("ks", until(() -> { toStar.performClick(); return started(); }).getStringExtra("gm"));

        // With Starline turned off on the server, the switch shows the closed message instead of
        // starting anything.
        standIn.server.set("starOn", "0");
        ABActivity closed = slots("ab");
        View closedStar = closed.findViewById(R.id.seg_star);
        assertNotNull(until(() -> { closedStar.performClick(); return dialogText("This game is closed for today. Please come back tomorrow."); }));
        // Nothing started from either tap.
        assertNull(started());
    }

    @Test
    public void playIsRefusedOutsideIndiaAndWithAutomaticTimeOff() throws Exception {
        user(standIn, 0);
        ABActivity a = slots("ks");
        // The row is found while still in the noon zone; only the tap below runs in London.
        View row = slot(a, nextSlot(false));
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
        row.findViewById(R.id.playnow).performClick();
        assertNotNull(until(() -> dialogText("This game is available only in India (IST time zone).")));
        // Dismisses the refusal so it does not linger when the next message is looked up.
        for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();

        TimeZone.setDefault(new IndianNoon());
        // Back in India, automatic time is switched off through the global setting to reach the
        // second refusal.
        Settings.Global.putInt(StandIn.app().getContentResolver(), Settings.Global.AUTO_TIME, 0);
        row.findViewById(R.id.playnow).performClick();
        assertNotNull(until(() -> dialogText("Please update automatic date and time settings.")));
        // Neither refusal started a screen.
        assertNull(started());
    }

    @Test
    public void slotsTheAdminTurnedOffForTheAccountDoNotOpen() throws Exception {
        user(standIn, 0);
        // The account's permissions are fetched and cached before launch, so the slots screen
        // reads them as it starts and closes at once.
        standIn.server.set("navOff", "jackpot");
        PermissionsCache.set(StandIn.app(), UrlFile.getInstance1().getMyApi1()
                .getMyPermissions(MOB, DevGate.deviceId(StandIn.app())).execute().body());
        ABActivity a = slots("ab");
        assertTrue(a.isFinishing());
        assertEquals("Not available for your account", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ bet-type pickers

    /** The tile labels of a grid in their order, scrolling through it. */
    static java.util.List<String> tiles(androidx.recyclerview.widget.RecyclerView grid) {
        until(() -> grid.getAdapter() != null);
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            grid.scrollToPosition(i);
            // A copy of i, because the lambda below needs an effectively final value.
            int p = i;
            // Waits until the scrolled-to position has a bound view holder before reading its
            // label.
            View tile = until(() -> grid.findViewHolderForAdapterPosition(p) == null ? null : grid.findViewHolderForAdapterPosition(p).itemView);
            out.add(((TextView) tile.findViewById(R.id.bt_label)).getText().toString());
        }
        return out;
    }

    static void tapTile(androidx.recyclerview.widget.RecyclerView grid, String label) {
        // Walks the whole grid again to find the label's position; the label must be among the
        // tiles.
        int p = tiles(grid).indexOf(label);
        grid.scrollToPosition(p);
        until(() -> grid.findViewHolderForAdapterPosition(p)).itemView.performClick();
    }

    static Intent picker(String cls, String pos, String name, String type) throws Exception {
        // The class is loaded by its simple name in the app package, so a wrong name fails with
        // ClassNotFoundException.
        return new Intent(StandIn.app(), Class.forName("com.zalvetec.sgonline." + cls))
                .putExtra("gmpos", pos).putExtra("gmnm", name).putExtra("gmtype", type);
    }

    @Test
    public void aMarketsBetTypesOpenBetEntryWithTheChosenTypeAndWallet() throws Exception {
        user(standIn, 250);
        SelectKgGameActivity a = StandIn.launch(picker("SelectKgGameActivity", "3", "Noon Bazar", "normal"));
        until(() -> text(a, "250"));
        androidx.recyclerview.widget.RecyclerView grid = a.findViewById(R.id.bet_grid);
        // All 30 bet types are shown for a normal market.
        assertEquals(30, tiles(grid).size());
        tapTile(grid, "Single Pana");
        Intent entry = started();
        assertEquals("SetGamePoint", screenOf(entry));
        assertEquals("3", entry.getStringExtra("gmpos"));
        assertEquals("normal", entry.getStringExtra("gmtype"));
        // Single Pana is passed on as subgmtype 3.
        assertEquals("3", entry.getStringExtra("subgmtype"));
        assertEquals("Noon Bazar", entry.getStringExtra("gmnm"));
        // The wallet travels as text, taken from the amount the picker showed.
        assertEquals("250", entry.getStringExtra("wallet"));
    }

    @Test
    public void closeBetsOnlyAndTheAdminsSwitchesHideTypesAndTheSavedOrderLeads() throws Exception {
        user(standIn, 0);
        // Two types switched off by the server, applied through the cached permissions like the
        // nav switch above.
        standIn.server.set("typesOff", "sd,tp");
        PermissionsCache.set(StandIn.app(), UrlFile.getInstance1().getMyApi1()
                .getMyPermissions(MOB, DevGate.deviceId(StandIn.app())).execute().body());
        android.preference.PreferenceManager.getDefaultSharedPreferences(StandIn.app()).edit()
                .putString("bettype_order", "zz,dpm,tp,dpm").commit();
        SelectKgGameActivity a = StandIn.launch(picker("SelectKgGameActivity", "2", "Morning Star", "jd"));
        // gmtype "jd" marks a day whose open time has passed, shown in the subtitle.
        assertEquals("Close bets only — open time has passed", ((TextView) a.findViewById(R.id.toolsubtitle)).getText().toString());
        androidx.recyclerview.widget.RecyclerView grid = a.findViewById(R.id.bet_grid);
        // Only 15 types remain, with DP Motor leading as the saved order asks and the rest in
        // their usual order.
        assertEquals(java.util.List.of("DP Motor", "All in one", "Odd Even", "Single Digit Bulk", "Single Pana", "Single Pana Bulk",
                "Double Pana", "Double Pana Bulk", "SP Common", "DP Common", "SP Motor", "Family Pana", "Two Digit Pana", "SP DP TP",
                "Choice Pana SP DP TP"), tiles(grid));
        tapTile(grid, "DP Motor");
        Intent entry = started();
        assertEquals("jd", entry.getStringExtra("gmtype"));
        // The chosen type keeps the jd game type; DP Motor is subgmtype 8.
        assertEquals("8", entry.getStringExtra("subgmtype"));
    }

    @Test
    public void starlineAndJackpotPickersPassTheSlotAndTypeButNotWithoutAMode() throws Exception {
        user(standIn, 40);
        SelectKsGameActivity ks = StandIn.launch(picker("SelectKsGameActivity", "4", "Starline", "normal"));
        until(() -> text(ks, "40"));
        androidx.recyclerview.widget.RecyclerView grid = ks.findViewById(R.id.bet_gridks);
        // The Starline picker shows 15 types, and Double Pana there is subgmtype 4.
        assertEquals(15, tiles(grid).size());
        tapTile(grid, "Double Pana");
        Intent entry = started();
        assertEquals("4", entry.getStringExtra("subgmtype"));
        assertEquals("Starline", entry.getStringExtra("gmnm"));
        assertEquals("40", entry.getStringExtra("wallet"));

        SelectJackpotGameActivity jp = StandIn.launch(picker("SelectJackpotGameActivity", "5", "Jackpot", "normal"));
        androidx.recyclerview.widget.RecyclerView jgrid = jp.findViewById(R.id.bet_gridjp);
        // The Jackpot picker offers only these seven jodi types.
        assertEquals(java.util.List.of("Jodi", "Jodi Bulk", "Family Jodi", "Red Jodi", "Jodi Count", "Cycle Jodi", "Digit based Jodi"), tiles(jgrid));
        tapTile(jgrid, "Jodi");
        entry = started();
        assertEquals("5", entry.getStringExtra("gmpos"));
        assertEquals("2", entry.getStringExtra("subgmtype"));
        assertEquals("Jackpot", entry.getStringExtra("gmnm"));

        // No gmtype at all: tapping a type starts nothing.
        SelectKgGameActivity none = StandIn.launch(picker("SelectKgGameActivity", "3", "Noon Bazar", null));
        tapTile(none.findViewById(R.id.bet_grid), "Jodi Digits");
        assertNull(started());
    }

    // ------------------------------------------------------------------ bet entry and placement

    static SetGamePoint entry(String pos, String name, String type, String sub, String wallet) {
        return StandIn.launch(new Intent(StandIn.app(), SetGamePoint.class).putExtra("gmpos", pos).putExtra("gmnm", name)
                .putExtra("gmtype", type).putExtra("subgmtype", sub).putExtra("wallet", wallet));
    }

    /** Types the number and the points and taps Add. */
    static void bid(SetGamePoint a, String number, String points) {
        ((TextView) a.findViewById(R.id.editText_digit)).setText(number);
        ((TextView) a.findViewById(R.id.editText_points)).setText(points);
        // Add checks the two fields and, when they pass, adds the bid to the slip and updates the
        // submit label.
        a.findViewById(R.id.btn_add).performClick();
    }

    static String submit(SetGamePoint a) {
        // The label carries the slip's count and total, e.g. "SUBMIT (Bids : 1, Amt : 10)", and
        // reads plain "SUBMIT" when the slip is empty.
        return ((TextView) a.findViewById(R.id.btn_submit)).getText().toString();
    }

    /** Submit, check the review, save. */
    static void place(SetGamePoint a, String count, String total, String wallet, String after) {
        // Submit opens the review dialog; its count text is used to find the dialog and its root
        // view.
        a.findViewById(R.id.btn_submit).performClick();
        TextView c = until(() -> dialogText(count));
        View review = c.getRootView();
        assertEquals(total, ((TextView) review.findViewById(R.id.total_game_amount)).getText().toString());
        assertEquals(wallet, ((TextView) review.findViewById(R.id.wallet_amount)).getText().toString());
        assertEquals(after, ((TextView) review.findViewById(R.id.after_deduction)).getText().toString());
        // Saving the review sends the bids.
        review.findViewById(R.id.btn_save).performClick();
    }

    static String wallet() {
        // The cached wallet in default preferences, or empty text if none is stored.
        return android.preference.PreferenceManager.getDefaultSharedPreferences(StandIn.app()).getString("wallet", "");
    }

    @Test
    public void aSinglePanaBidIsReviewedPlacedAndChargedToTheWallet() throws Exception {
        user(standIn, 250);
        SetGamePoint a = entry("3", "Noon Bazar", "normal", "3", "250");
        // The rb_coldfusion option is chosen before each bid in these tests that use it.
        a.findViewById(R.id.rb_coldfusion).performClick();
        bid(a, "128", "10");
        assertEquals("SUBMIT (Bids : 1, Amt : 10)", submit(a));
        assertNotNull(until(() -> text(a, "Number : 128")));
        // Review: one bid of 10 against 250 leaves "240.0".
        place(a, "1", "10", "250", "240.0");
        assertNotNull(until(() -> dialogText("1 bid placed")));
        com.google.gson.JsonObject b = standIn.server.recorded("bid").get(0);
        // The recorded bid carries kind kg, the market id from gmpos, the number, a code of 5 and
        // the points, joined here for one comparison.
        assertEquals("kg 3 128 5 10", b.get("kind").getAsString() + " " + b.get("mid").getAsString() + " " + b.get("number").getAsString()
                + " " + b.get("code").getAsString() + " " + (int) b.get("points").getAsDouble());
        // The server and the cached wallet both drop by the 10 points.
        assertEquals(240, standIn.server.wallet(MOB), 0);
        assertEquals("240.0", wallet());
        dialogText("View bid history").performClick();
        Intent history = started();
        assertEquals("DrawerActivity", screenOf(history));
        // History opens in the drawer screen with open set to history.
        assertEquals("history", history.getStringExtra("open"));
    }

    @Test
    public void entryChecksRefuseMissingShortOrWrongNumbersAndPoints() throws Exception {
        user(standIn, 250);
        SetGamePoint a = entry("3", "Noon Bazar", "normal", "3", "250");
        a.findViewById(R.id.rb_coldfusion).performClick();
        TextView number = a.findViewById(R.id.editText_digit), points = a.findViewById(R.id.editText_points);
        // Add with both fields empty gives the first error.
        a.findViewById(R.id.btn_add).performClick();
        assertEquals("Enter Number", number.getError().toString());
        number.setText("121");
        // A number that is not a single pana is cleared as soon as it is typed.
        assertEquals("", number.getText().toString());
        assertEquals("Not a single pana", number.getError().toString());
        bid(a, "128", "4");
        // Four points are below the minimum, so the bid is refused on the points field.
        assertEquals("Points must be greater than 5", points.getError().toString());
        number.setText("12");
        points.setText("10");
        assertEquals("", number.getText().toString());
        // Also cleared after typing "12"; the field's suggestion adapter then holds 120 entries.
        assertEquals(120, ((android.widget.AutoCompleteTextView) number).getAdapter().getCount());
        bid(a, "128", "300");
        // 300 points against a 250 wallet is refused at Add.
        assertNotNull(until(() -> dialogText("Your wallet balance is too low for these bids.")));
        // The refused bid never reached the slip.
        assertFalse(submit(a).contains("Bids"));
    }

    @Test
    public void familiesOfBetsExpandIntoTheirNumbers() throws Exception {
        user(standIn, 1000);
        SetGamePoint motor = entry("3", "Noon Bazar", "normal", "7", "1000");
        motor.findViewById(R.id.rb_flex).performClick();
        bid(motor, "1234", "5");
        // One motor entry of "1234" at 5 becomes 4 bids, 4 × 5 = 20.
        assertEquals("SUBMIT (Bids : 4, Amt : 20)", submit(motor));
        assertNotNull(until(() -> text(motor, "Game : Close")));

        SetGamePoint count = entry("3", "Noon Bazar", "normal", "14", "1000");
        count.findViewById(R.id.rb_coldfusion).performClick();
        bid(count, "5", "5");
        // One count entry of "5" becomes 11 bids, 11 × 5 = 55.
        assertEquals("SUBMIT (Bids : 11, Amt : 55)", submit(count));

        SetGamePoint sangam = entry("3", "Noon Bazar", "normal", "24", "1000");
        sangam.findViewById(R.id.rb_coldfusion).performClick();
        ((TextView) sangam.findViewById(R.id.editText_close_ank)).setText("8");
        bid(sangam, "125", "10");
        // With a close ank the sangam entry stays a single bid.
        assertEquals("SUBMIT (Bids : 1, Amt : 10)", submit(sangam));
        ((TextView) sangam.findViewById(R.id.editText_close_ank)).setText("");
        bid(sangam, "125", "10");
        // Without the close ank the bid is refused by a toast, not a field error.
        assertEquals("Enter a single-digit ank", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // After the open time only Close is left, and Choice Pana still generates its bets.
        SetGamePoint choice = entry("3", "Noon Bazar", "jd", "30", "1000");
        ((TextView) choice.findViewById(R.id.et_choice_left)).setText("1");
        ((TextView) choice.findViewById(R.id.editText_points)).setText("10");
        choice.findViewById(R.id.btn_add).performClick();
        // Choice Pana from left digit "1" at 10 points gives 36 bids, 36 × 10 = 360.
        assertEquals("SUBMIT (Bids : 36, Amt : 360)", submit(choice));
        assertNotNull(until(() -> text(choice, "Game : Close")));

        SetGamePoint pad = entry("3", "Noon Bazar", "normal", "1", "1000");
        pad.findViewById(R.id.rb_coldfusion).performClick();
        ((TextView) pad.findViewById(R.id.editText_points)).setText("10");
        pad.findViewById(R.id.key_7).performClick();
        // The key's badge shows the points placed on that digit.
        assertEquals("10", ((TextView) pad.findViewById(R.id.badge_7)).getText().toString());
        assertEquals("SUBMIT (Bids : 1, Amt : 10)", submit(pad));
        until(() -> text(pad, "Number : 7")).getRootView();
        // Deleting the only row empties the slip.
        tap(text(pad, "Number : 7").getRootView().findViewById(R.id.delete_data));
        assertEquals("SUBMIT", submit(pad));
    }

    @Test
    public void jackpotSendsOneBidAtATimeAndStarlineOneList() throws Exception {
        user(standIn, 100);
        // Ids of the next open Jackpot and Starline slots, fetched from the server as the entry
        // screen's gmpos.
        String jp = slotId(true, nextSlot(true)), ks = slotId(false, nextSlot(false));
        SetGamePoint a = entry(jp, "Jackpot", "normal", "2", "100");
        bid(a, "45", "10");
        bid(a, "67", "20");
        // 10 + 20 = 30 taken from 100 leaves "70.0".
        place(a, "2", "30", "100", "70.0");
        assertNotNull(until(() -> dialogText("2 bids placed")));
        // Each Jackpot bid is recorded separately with kind ab.
        assertEquals(2, standIn.server.recorded("bid").stream().filter(b -> b.get("kind").getAsString().equals("ab")).count());

        // The Starline slip starts from the 70 left by the Jackpot bids.
        SetGamePoint s = entry(ks, "Starline", "normal", "3", "70");
        bid(s, "137", "10");
        place(s, "1", "10", "70", "60.0");
        assertNotNull(until(() -> dialogText("1 bid placed")));
        // The Starline bid is the third recorded, after the two Jackpot ones.
        assertEquals("ks", standIn.server.recorded("bid").get(2).get("kind").getAsString());
        assertEquals(60, standIn.server.wallet(MOB), 0);
        dialogText("Play more").performClick();
        // Play more returns to the Starline picker.
        assertEquals("SelectKsGameActivity", screenOf(started()));
    }

    @Test
    public void aRefusedBidGivesTheWalletBackAndShowsWhy() throws Exception {
        user(standIn, 250);
        SetGamePoint a = entry("1", "Sunrise Day", "normal", "3", "250");
        a.findViewById(R.id.rb_coldfusion).performClick();
        bid(a, "128", "10");
        // The review still shows the deduction before the server answers.
        place(a, "1", "10", "250", "240.0");
        assertNotNull(until(() -> dialogText("Sunrise Day is closed for open bids")));
        // After the refusal the cached wallet and the on-screen balance go back to 250.
        assertEquals("250.0", wallet());
        assertEquals("250.0", ((TextView) a.findViewById(R.id.wallet_balance_setGamept)).getText().toString());
        assertEquals(250, standIn.server.wallet(MOB), 0);
        // The refusal left the server's wallet unchanged and recorded no bid.
        assertTrue(standIn.server.recorded("bid").isEmpty());
    }

    @Test
    public void aSlipOverTheWalletOffersToAddMoney() throws Exception {
        user(standIn, 50);
        SetGamePoint a = entry("3", "Noon Bazar", "normal", "7", "50");
        a.findViewById(R.id.rb_coldfusion).performClick();
        bid(a, "1234", "20");
        // Four bids of 20 make 80, over the wallet of 50.
        assertEquals("SUBMIT (Bids : 4, Amt : 80)", submit(a));
        a.findViewById(R.id.btn_submit).performClick();
        // The shortfall is 80 − 50 = 30, and the review is not reached.
        assertNotNull(until(() -> dialogText("Your bids total ₹80 but your wallet has ₹50. Add at least ₹30 to continue.")));
        dialogText("Add Money").performClick();
        Intent add = started();
        assertEquals("DrawerActivity", screenOf(add));
        assertEquals("addmoney", add.getStringExtra("open"));
        // Nothing was sent.
        assertTrue(standIn.server.recorded("bid").isEmpty());
    }

    // ------------------------------------------------------------------ legacy Jackpot quick play

    static PlayGamesActivity quickPlay() throws Exception {
        // gmpos is the server id of the next open Jackpot slot; strtype is "ab".
        return StandIn.launch(new Intent(StandIn.app(), PlayGamesActivity.class).putExtra("gmpos", slotId(true, nextSlot(true)))
                .putExtra("strtype", "ab"));
    }

    static void add(PlayGamesActivity a, String number, String points) {
        ((TextView) a.findViewById(R.id.et_jackpot_number)).setText(number);
        ((TextView) a.findViewById(R.id.etGameInput)).setText(points);
        // Adds one number with its points to the quick-play list.
        a.findViewById(R.id.btn_add_bid).performClick();
    }

    @Test
    public void quickPlayAddsAndRemovesBidsThenPlacesThemOneByOne() throws Exception {
        user(standIn, 100);
        PlayGamesActivity a = quickPlay();
        assertEquals("100", ((TextView) a.findViewById(R.id.tv_jp_wallet)).getText().toString());
        add(a, "7", "10");
        add(a, "45", "20");
        add(a, "89", "15");
        androidx.recyclerview.widget.RecyclerView bids = a.findViewById(R.id.rv_jackpot_bids);
        // Removes the middle bid; the other two must stay.
        inList(bids, "Number : 45").findViewById(R.id.delete_data).performClick();
        assertNotNull(inList(bids, "Number : 89"));
        assertNull(inList(bids, "Number : 45"));
        a.findViewById(R.id.buttonAddPts).performClick();
        View review = until(() -> dialogText("SG Jackpot")).getRootView();
        assertEquals("2", ((TextView) review.findViewById(R.id.no_of_game)).getText().toString());
        // Only the remaining bids count: 10 + 15 = 25, leaving 100 − 25 = 75.
        assertEquals("25", ((TextView) review.findViewById(R.id.total_game_amount)).getText().toString());
        assertEquals("75.0", ((TextView) review.findViewById(R.id.after_deduction)).getText().toString());
        review.findViewById(R.id.btn_save).performClick();
        assertNotNull(until(() -> dialogText("2 bids placed")));
        // The single digit 7 is sent zero-padded as "07", in the order added.
        assertEquals("[07, 89]", standIn.server.recorded("bid").stream().map(b -> b.get("number").getAsString()).toList().toString());
        assertEquals(75, standIn.server.wallet(MOB), 0);
        assertEquals("75.0", ((TextView) a.findViewById(R.id.tv_jp_wallet)).getText().toString());
        // The list is emptied after a full placement.
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_bids).getVisibility());

        // Points with a decimal part are summed as typed.
        add(a, "12", "7.5");
        a.findViewById(R.id.buttonAddPts).performClick();
        review = until(() -> dialogText("SG Jackpot")).getRootView();
        // 7.5 points are totalled as "7.5", not rounded.
        assertEquals("7.5", ((TextView) review.findViewById(R.id.total_game_amount)).getText().toString());
    }

    @Test
    public void quickPlayChecksItsInputsAndKeepsTheBidsTheServerRefused() throws Exception {
        user(standIn, 100);
        PlayGamesActivity a = quickPlay();
        TextView number = a.findViewById(R.id.et_jackpot_number), points = a.findViewById(R.id.etGameInput);
        a.findViewById(R.id.buttonAddPts).performClick();
        // Placing with an empty list only shows this message.
        assertNotNull(until(() -> dialogText("Add at least one bid first.")));
        add(a, "", "10");
        assertEquals("Enter 00-99", number.getError().toString());
        add(a, "12", "ten");
        assertEquals("Invalid points", points.getError().toString());
        add(a, "12", "3");
        // Each bad input is refused on its own field, so nothing is added.
        assertEquals("Minimum points is 5", points.getError().toString());

        add(a, "12", "60");
        // Two bids of 60 against 100: the first is placed, leaving 40, and the second is refused.
        add(a, "34", "60");
        a.findViewById(R.id.buttonAddPts).performClick();
        until(() -> dialogText("SG Jackpot")).getRootView().findViewById(R.id.btn_save).performClick();
        assertNotNull(until(() -> dialogText("Bids not placed: 1. Please check your bid history.")));
        androidx.recyclerview.widget.RecyclerView bids = a.findViewById(R.id.rv_jackpot_bids);
        assertNotNull(inList(bids, "Number : 34"));
        // The placed bid leaves the list; the refused one stays for a retry.
        assertNull(inList(bids, "Number : 12"));
        // The label shows the wallet after the placed bid only.
        assertEquals("40.0", ((TextView) a.findViewById(R.id.tv_jp_wallet)).getText().toString());
        assertEquals(40, standIn.server.wallet(MOB), 0);

        a.findViewById(R.id.buttonAddPts).performClick();
        until(() -> dialogText("SG Jackpot")).getRootView().findViewById(R.id.btn_save).performClick();
        // The retry is stopped because the 60 left on the list exceeds the 40 wallet.
        assertNotNull(until(() -> dialogText("Wallet ₹40 is less than ₹60")));
    }
}
