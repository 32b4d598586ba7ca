/*
 * Drives the statement screens (transactions, bid history, winners and passbook) under Robolectric
 * against the server held by the StandIn rule. Each test signs in and funds the wallet through the
 * WalletJobsTest helpers, then places bids through the app's API client. It then opens a screen
 * and reads its count label and first list row. Filters go through a panel: open it, tap chips or
 * pick dates, then apply. Searches are typed straight into the box and checked with no apply step.
 */
package com.zalvetec.sgonline;

import static com.zalvetec.sgonline.WalletJobsTest.MOB;
import static com.zalvetec.sgonline.WalletJobsTest.deposit;
import static com.zalvetec.sgonline.WalletJobsTest.open;
import static com.zalvetec.sgonline.WalletJobsTest.prefs;
import static com.zalvetec.sgonline.WalletJobsTest.settle;
import static com.zalvetec.sgonline.WalletJobsTest.signIn;
import static com.zalvetec.sgonline.WalletJobsTest.tap;
import static com.zalvetec.sgonline.WalletJobsTest.text;
import static com.zalvetec.sgonline.WalletJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvetec.sgonline.api.files.UrlFile;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/** Statement jobs: transactions, bid history, winners, passbook. */
@RunWith(RobolectricTestRunner.class)
public class StatementJobsTest {
    /**
     * JUnit builds a new instance of the class for every test, so each test gets its own rule; the
     * tests use its server to declare results and to make loads fail.
     */
    @Rule public StandIn standIn = new StandIn();

    /** Bids placed through the app's API client: market (kg3, ks4, ab4...), number, bet code, points; each four at a time. */
    static void bids(String... b) throws Exception {
        // Arguments must come in whole groups of four: a trailing partial group throws
        // ArrayIndexOutOfBoundsException. Every bid is tagged with MOB as str5.
        JSONArray list = new JSONArray();
        for (int i = 0; i < b.length; i += 4)
            list.put(new JSONObject().put("str1", b[i]).put("str2", b[i + 1]).put("str3", b[i + 2]).put("str4", b[i + 3]).put("str5", MOB));
        // One request carries the whole list. A flag other than "1" fails the test at once, so no
        // later assertion runs on bids that were never placed.
        assertEquals("1", UrlFile.getInstance1().getMyApi1().gamesDelete(list.toString()).execute().body().getFlag());
    }

    /** Opens the filter panel, taps these chips and applies them. */
    static void filter(Activity a, int button, int apply, String... chips) {
        // Chips are matched by text under the content root, so any chip the open panel shows can
        // be tapped. settle() lets the reloaded list and count catch up before the caller asserts.
        a.findViewById(button).performClick();
        for (String c : chips) tap(a.findViewById(android.R.id.content), c);
        a.findViewById(apply).performClick();
        settle();
    }

    /** Picks a day in the date picker that this button opens. */
    static void pick(Activity a, int button, LocalDate day) {
        a.findViewById(button).performClick();
        choose(day);
    }

    /** Sets the open date picker to this day and confirms it. */
    static void choose(LocalDate day) {
        // Takes whichever dialog was shown last, so the click just before must be the one that
        // opened the date picker.
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months run from 0 and LocalDate months from 1: 15 March is passed as (year,
        // 2, 15).
        d.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work the confirm click posted, so the chosen date is in place when
        // this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first row of a statement list. */
    static String first(Activity a, int list) {
        RecyclerView rv = a.findViewById(list);
        // A RecyclerView creates no rows until it is measured and laid out. A 1080×1920 pass makes
        // it bind at least its first row. With no rows the result is an empty string, not an
        // exception.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.getChildCount() == 0 ? "" : texts(rv.getChildAt(0));
    }

    static void search(Activity a, int box, String q) {
        ((TextView) a.findViewById(box)).setText(q);
    }

    /**
     * Fixed once when the class loads. A From date of tomorrow leaves out everything the tests
     * create today, which is how they reach a zero count.
     */
    static final LocalDate TOMORROW = LocalDate.now().plusDays(1);

    // ------------------------------------------------------------------ 4. transactions

    @Test
    public void transactionsListTheWalletByType() throws Exception {
        signIn(standIn);
        deposit(standIn, "1000");
        bids("kg3", "5", "3", "100", "ks4", "7", "3", "50");
        Activity a = open("transaction");
        assertEquals("4 transactions", text(a, R.id.filter_count_txn));
        // The first row is the 50-point bid placed last, shown as a debit. The row is also passed
        // as the message, so a failure prints it.
        assertTrue(first(a, R.id.abgamesRecyclerTransaction), first(a, R.id.abgamesRecyclerTransaction).contains("- ₹50"));
        filter(a, R.id.btn_filter_txn, R.id.btn_txn_apply, "Deposit");
        assertEquals("2 transactions", text(a, R.id.filter_count_txn));
        assertTrue(first(a, R.id.abgamesRecyclerTransaction).contains("+ ₹1000"));
    }

    @Test
    public void transactionsSortFilterByDatesAndSearch() throws Exception {
        signIn(standIn);
        deposit(standIn, "1000");
        bids("kg3", "5", "3", "100", "ks4", "7", "3", "50");
        Activity a = open("transaction");
        // Sort chips reorder the list: Oldest puts the deposit first, and High Amount puts the
        // ₹1000 entry first.
        filter(a, R.id.btn_filter_txn, R.id.btn_txn_apply, "Oldest");
        assertTrue(first(a, R.id.abgamesRecyclerTransaction).contains("Deposit"));
        filter(a, R.id.btn_filter_txn, R.id.btn_txn_apply, "High Amount");
        assertTrue(first(a, R.id.abgamesRecyclerTransaction).contains("₹1000"));
        // The date is set inside the open panel, so the panel is opened, the date picked and the
        // panel applied by hand instead of through filter().
        a.findViewById(R.id.btn_filter_txn).performClick();
        pick(a, R.id.date_from_txn, TOMORROW);
        a.findViewById(R.id.btn_txn_apply).performClick();
        assertEquals("0 transactions", text(a, R.id.filter_count_txn));
        // Clearing the From date brings the rows back. The search below then narrows them as the
        // text is set.
        a.findViewById(R.id.btn_filter_txn).performClick();
        a.findViewById(R.id.date_clear_txn).performClick();
        a.findViewById(R.id.btn_txn_apply).performClick();
        search(a, R.id.search_txn, "noon");
        assertEquals("1 transaction", text(a, R.id.filter_count_txn));    // Bid 5 on Noon Bazar
        // One extra letter matches nothing, and the empty-state view appears.
        search(a, R.id.search_txn, "noonn");
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_txn).getVisibility());
    }

    // ------------------------------------------------------------------ 5. bid history

    @Test
    public void bidHistoryListsTheBidsByGame() throws Exception {
        signIn(standIn);
        deposit(standIn, "1000");
        // One bid on each of kg3, ks4 and ab4.
        bids("kg3", "5", "3", "100", "ks4", "7", "3", "50", "ab4", "23", "4", "20");
        Activity a = open("bidhistory");
        assertEquals("3 bids", text(a, R.id.filter_count));
        // The first row is the last bid placed, on ab4, shown as Jackpot Jodi.
        assertTrue(first(a, R.id.abgamesRecyclerHistory).contains("Jackpot Jodi"));
        // Starline keeps only the ks4 bid, on number 7.
        filter(a, R.id.btn_filter, R.id.btn_filter_apply, "Starline");
        assertEquals("1 bid", text(a, R.id.filter_count));
        assertTrue(first(a, R.id.abgamesRecyclerHistory).contains("| 7 |"));
    }

    @Test
    public void bidHistoryTypeChipsFollowTheGameAndSortDatesSearchAndALoadError() throws Exception {
        signIn(standIn);
        deposit(standIn, "1000");
        // Two kg3 bids with different bet codes plus one Starline bid, so the main game offers two
        // type chips.
        bids("kg3", "5", "3", "100", "kg3", "140", "5", "10", "ks4", "7", "3", "50");
        Activity a = open("bidhistory");
        a.findViewById(R.id.btn_filter).performClick();
        // Picking a game rebuilds the type chips from that game's bids. texts() joins the chip
        // labels with " | ".
        tap(a.findViewById(R.id.chip_group_game), "Main Games");
        assertEquals("All | Single Digit - Open | Single Pana - Open | ", texts(a.findViewById(R.id.chip_group_type)));
        tap(a.findViewById(R.id.chip_group_type), "Single Pana - Open");
        a.findViewById(R.id.btn_filter_apply).performClick();
        assertEquals("1 bid", text(a, R.id.filter_count));
        a.findViewById(R.id.btn_filter).performClick();
        tap(a.findViewById(R.id.chip_group_game), "All");
        tap(a.findViewById(R.id.chip_group_type), "All");
        // Game and type go back to All, so High Points ranks all three bids: the 100-point bid on
        // number 5 comes first.
        tap(a.findViewById(R.id.chip_group_sort), "High Points");
        a.findViewById(R.id.btn_filter_apply).performClick();
        assertTrue(first(a, R.id.abgamesRecyclerHistory).contains("| 5 |"));
        a.findViewById(R.id.btn_filter).performClick();
        // A To date of yesterday ends the range before any of today's bids.
        pick(a, R.id.date_to, LocalDate.now().minusDays(1));
        a.findViewById(R.id.btn_filter_apply).performClick();
        assertEquals("0 bids", text(a, R.id.filter_count));
        a.findViewById(R.id.btn_filter).performClick();
        a.findViewById(R.id.date_clear).performClick();
        a.findViewById(R.id.btn_filter_apply).performClick();
        search(a, R.id.search_history, "starline");
        assertEquals("1 bid", text(a, R.id.filter_count));

        standIn.server.set("fail", "-1");    // the network drops
        // A new screen is opened so the load runs again under the failure. The error shows as text
        // in the empty view instead of a list.
        a = open("bidhistory");
        assertEquals("Could not reach the server. Please try again.", text(a, R.id.empty_history));
    }

    // ------------------------------------------------------------------ 6. winners

    /** Bids on a main market and a Starline slot, and their results declared: three of them win. */
    void wins() throws Exception {
        signIn(standIn);
        deposit(standIn, "1000");
        // Stakes total 100 + 10 + 10 + 50 = 170 points.
        bids("kg3", "5", "3", "100", "kg3", "140", "5", "10", "kg3", "9", "3", "10", "ks4", "7", "3", "50");
        standIn.server.declare("kg", "3", "open", "140");
        standIn.server.declare("ks", "4", "open", "250");
    }

    @Test
    public void winnersListTheWinningBids() throws Exception {
        wins();
        Activity a = open("winning");
        assertEquals("3 wins", text(a, R.id.filter_count_win));
        assertTrue(first(a, R.id.abgamesRecyclerWinner).contains("500"));    // 50 points on Starline at 10
        // The 1000 deposit, less the 170 staked, plus the three payouts 950, 1500 and 500; the
        // last argument, 0, is the allowed delta for the double comparison.
        assertEquals(1000 - 170 + 950 + 1500 + 500, standIn.server.wallet(MOB), 0);
    }

    @Test
    public void winnersFilterByGameSortByAmountDatesAndSearch() throws Exception {
        wins();
        Activity a = open("winning");
        // Main Games leaves the two kg3 wins. All then brings back the Starline win before High
        // Amount sorts, so the 1500 payout comes first.
        filter(a, R.id.btn_filter_win, R.id.btn_win_apply, "Main Games");
        assertEquals("2 wins", text(a, R.id.filter_count_win));
        filter(a, R.id.btn_filter_win, R.id.btn_win_apply, "All", "High Amount");
        assertTrue(first(a, R.id.abgamesRecyclerWinner).contains("1500"));
        a.findViewById(R.id.btn_filter_win).performClick();
        pick(a, R.id.date_from_win, TOMORROW);
        a.findViewById(R.id.btn_win_apply).performClick();
        assertEquals("0 wins", text(a, R.id.filter_count_win));
        a.findViewById(R.id.btn_filter_win).performClick();
        a.findViewById(R.id.date_clear_win).performClick();
        a.findViewById(R.id.btn_win_apply).performClick();
        // The search text 140 matches only the win on that number.
        search(a, R.id.search_win, "140");
        assertEquals("1 win", text(a, R.id.filter_count_win));
    }

    // ------------------------------------------------------------------ 7. passbook

    @Test
    public void passbookShowsTotalsAndLoadsMore() throws Exception {
        signIn(standIn);
        deposit(standIn, "2000");
        // 101 copies of one four-value group make 101 bids of 10 points, 1010 in all, as the bets
        // total shows.
        String[] many = new String[101 * 4];
        for (int i = 0; i < many.length; i += 4) System.arraycopy(new String[]{"kg3", "5", "3", "10"}, 0, many, i, 4);
        bids(many);
        open("passbook");
        // Opening passbook starts a further activity. Launching the next started intent yields the
        // PassbookActivity itself.
        PassbookActivity p = StandIn.launch(StandIn.nextStarted());
        settle();
        assertEquals("103 entries", text(p, R.id.tv_status));
        assertEquals("₹2,000", text(p, R.id.t_in));
        assertEquals("₹1,010", text(p, R.id.t_bets));
        ViewGroup rows = p.findViewById(R.id.container);
        // One page holds 100 rows, and the 101st child is the Load more row showing 100 of 103.
        // Tapping it appends the last three rows, and the row count becomes 103.
        assertEquals(101, rows.getChildCount());
        tap(rows, "Load more  ·  100 / 103");
        settle();
        assertEquals(103, rows.getChildCount());
    }

    @Test
    public void passbookKindsAndRanges() throws Exception {
        signIn(standIn);
        deposit(standIn, "2000");
        bids("kg3", "5", "3", "10", "kg3", "6", "3", "10");
        // The session token comes from the stored prefs. This money request is never paid, so it
        // lists as an entry but adds nothing to the wallet.
        UrlFile.getInstance1().getMyApi1().addApiMoney(MOB, prefs().getString("usessid", ""), "t1", "300", "a", "20").execute();    // never paid
        PassbookActivity p = StandIn.launch(new android.content.Intent(StandIn.app(), PassbookActivity.class));
        settle();
        // The five entries include the two bids and the unpaid request.
        assertEquals("5 entries", text(p, R.id.tv_status));
        p.findViewById(R.id.k_bets).performClick();
        settle();
        assertEquals("2 entries", text(p, R.id.tv_status));
        p.findViewById(R.id.k_notadded).performClick();
        settle();
        assertEquals("1 entry", text(p, R.id.tv_status));
        p.findViewById(R.id.k_all).performClick();
        p.findViewById(R.id.rg_7).performClick();
        settle();
        // Wallet ₹1,980 is the 2000 deposit less the two 10-point bids; the unpaid 300 is not
        // counted.
        assertEquals("Last 7 days  ·  Wallet ₹1,980", ((androidx.appcompat.widget.Toolbar) p.findViewById(R.id.toolbar_pb)).getSubtitle().toString());
        // Custom opens two pickers in turn: pick() sets the start to 20 days ago, then choose()
        // answers the second. A range that ends 15 days ago holds none of today's entries.
        pick(p, R.id.rg_custom, LocalDate.now().minusDays(20));
        choose(LocalDate.now().minusDays(15));    // the second picker: the range's end
        settle();
        assertEquals("Nothing in this range", text(p, R.id.tv_status));
    }
}
