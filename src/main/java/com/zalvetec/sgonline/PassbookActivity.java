/*
 * Shows the user's wallet statement for a chosen date range and entry kind, fetched from the
 * server one page at a time and drawn as inflated rows. Range chips, kind chips, swipe-to-refresh,
 * the custom date picker and wallet-change events all end in load(false), which starts again from
 * page 0. The trailing load-more entry calls load(true) to append the next page. load() reads
 * days, kind and the custom dates through range(), and its callback uses gen to drop stale answers
 * before updating page, rows, the toolbar subtitle, the totals and the list. The wallet listener
 * is registered only between onResume and onPause.
 */
package com.zalvetec.sgonline;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.api.response.Passbook;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * "My Passbook" — the user's statement: money in/out, bets/wins, charges,
 * with row-wise before→after wallet for the selected range and kind.
 * Reloads when {@link WalletBus} reports a wallet change.
 */
public class PassbookActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Sent as the page-size parameter with every request, next to the page index.
     */
    private static final int PAGE_SIZE = 100;

    // range: 7/30/90 days, 0 = custom (customFrom..customTo)
    private int days = 30;
    /**
     * Sent to the server as-is and compared by chips() against the same literal keys used in
     * onCreate, so a new kind needs all three places changed.
     */
    private String kind = "all";
    /**
     * Only pickRange sets these, and it sets both together just before days becomes 0.
     */
    private Calendar customFrom, customTo;
    /**
     * Index of the last page whose answer was accepted; load(true) asks for page + 1.
     */
    private int page = 0;
    // increases with every load; only the answer to the latest load is applied
    private int gen = 0;
    /**
     * Accumulates rows across appends and is cleared on a fresh load; its size is the "n" shown on
     * the load-more entry.
     */
    private final List<Passbook.Row> rows = new ArrayList<>();

    /**
     * Read once in onCreate, falling back to an empty string when absent, and sent with every
     * passbook request.
     */
    private String umob, usessid;
    private LinearLayout container;
    private TextView tvStatus;
    private Toolbar toolbar;
    private SwipeRefreshLayout swipe;

    // theme colors
    private static final int INK = 0xFF1B2437;
    private static final int GREY = 0xFF94A3B8;
    private static final int RED = 0xFFDC2626;
    private static final int GREEN = 0xFF16A34A;

    /**
     * Fires only while the screen is resumed; it shows the spinner and reloads from page 0,
     * skipping the work once the activity is finishing or destroyed.
     */
    private final WalletBus.Listener walletListener = e -> {
        if (isFinishing() || isDestroyed()) return;
        if (swipe != null) swipe.setRefreshing(true);
        load(false);
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passbook);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        umob = prefs.getString("umob", "");
        usessid = prefs.getString("usessid", "");
        container = findViewById(R.id.container);
        tvStatus = findViewById(R.id.tv_status);

        toolbar = findViewById(R.id.toolbar_pb);
        toolbar.setNavigationOnClickListener(v -> finish());
        {
            // Captures the layout height once, before any insets, so each insets pass computes th
            // + st from the original height instead of growing on every repeated pass.
            final int th = toolbar.getLayoutParams().height;
            ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, ins) -> {
                int st = ins.getInsets(WindowInsetsCompat.Type.statusBars()).top; // status-bar height
                v.setPadding(v.getPaddingLeft(), st, v.getPaddingRight(), v.getPaddingBottom());
                ViewGroup.LayoutParams lp = v.getLayoutParams();
                // For example, a 168px toolbar under a 72px status bar becomes 240px tall, with
                // 72px of top padding.
                lp.height = th + st;
                v.setLayoutParams(lp);
                return ins;
            });
            // Triggers the listener above at least once, even if insets were already dispatched.
            ViewCompat.requestApplyInsets(toolbar);
        }

        swipe = findViewById(R.id.swipe);
        swipe.setOnRefreshListener(this);

        // Each fixed-range chip sets days, redraws the chips and reloads; the custom chip only
        // opens the picker, so the range changes only after both dates are chosen.
        findViewById(R.id.rg_7).setOnClickListener(v -> { days = 7; chips(); load(false); });
        findViewById(R.id.rg_30).setOnClickListener(v -> { days = 30; chips(); load(false); });
        findViewById(R.id.rg_90).setOnClickListener(v -> { days = 90; chips(); load(false); });
        findViewById(R.id.rg_custom).setOnClickListener(v -> pickRange());

        // kIds and kKeys are parallel arrays, and the key at the same index is captured per
        // iteration for its listener.
        int[] kIds = {R.id.k_all, R.id.k_money, R.id.k_notadded, R.id.k_bets, R.id.k_wins,
                R.id.k_withdrawals, R.id.k_bonus};
        String[] kKeys = {"all", "money", "notadded", "bets", "wins", "withdrawals", "bonus"};
        for (int i = 0; i < kIds.length; i++) {
            final String k = kKeys[i];
            findViewById(kIds[i]).setOnClickListener(v -> onKindClicked(this, k, v));
        }
        // Marks the default 30-day/"all" chips and starts the first load.
        chips();
        load(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        WalletBus.register(walletListener);
    }

    @Override
    public void onPause() {
        WalletBus.unregister(walletListener);
        super.onPause();
    }

    @Override
    public void onRefresh() { load(false); }

    // ===== data =====

    static void onKindClicked(PassbookActivity a, String k, View v) {
        a.kind = k; a.chips(); a.load(false);
    }

    void load(boolean append) {
        // A fresh load requests page 0 and an append the next page. Paging and the accumulated
        // rows change only once the answer is accepted, so the "n / total" count on the load-more
        // entry only counts what is on screen now.
        final int p = append ? page + 1 : 0;
        // Each call takes a new generation number; any later load makes this callback return
        // early, so only the newest request updates the screen or stops the spinner.
        final int my = ++gen;
        // An append keeps the current status text, while a fresh load shows a placeholder.
        if (!append) tvStatus.setText("…");

        final String[] dr = range();
        UrlFile.getInstance1().getMyApi1()
                .userPassbook(umob, usessid, dr[0], dr[1], kind, String.valueOf(p), String.valueOf(PAGE_SIZE))
                .enqueue(new retrofit2.Callback<Passbook>() {
                    @Override
                    @SuppressLint("SetTextI18n")
                    public void onResponse(retrofit2.Call<Passbook> c, retrofit2.Response<Passbook> r) {
                        // A stale answer leaves everything, including the spinner, to the newer
                        // request.
                        if (my != gen) return;
                        swipe.setRefreshing(false);
                        Passbook res = r.body();
                        // On a missing or failed answer, rows, page and the on-screen list stay
                        // untouched, so after a failed append the load-more entry remains for
                        // another try.
                        if (res == null || !res.status) {
                            tvStatus.setText(res != null && res.message != null ? res.message : "No answer from the server");
                            return;
                        }
                        // Paging advances only here, after a good answer, so a failed append asks
                        // for the same page again.
                        page = p;
                        if (!append) { container.removeAllViews(); rows.clear(); }
                        else {
                            // drop the trailing "load more" entry before appending
                            View last = container.getChildAt(container.getChildCount() - 1);
                            if (last != null && "more".equals(last.getTag())) container.removeView(last);
                        }
                        if (res.rows != null) rows.addAll(res.rows);

                        // period + live wallet in the toolbar subtitle
                        toolbar.setSubtitle(rangeLabel() + "  ·  " + getString(R.string.wallet_now, inr(res.wallet)));

                        // Without totals in the answer, the summary boxes keep their previous
                        // values.
                        if (res.totals != null) {
                            Passbook.Totals t = res.totals;
                            ((TextView) findViewById(R.id.t_in)).setText(inr(t.in));
                            ((TextView) findViewById(R.id.t_bets)).setText(inr(t.bets));
                            ((TextView) findViewById(R.id.t_wins)).setText(inr(t.wins));
                            ((TextView) findViewById(R.id.t_wd)).setText(inr(t.withdrawals));
                            ((TextView) findViewById(R.id.t_bonus)).setText(inr(t.bonus));
                            ((TextView) findViewById(R.id.t_charges)).setText(inr(t.charges));
                            // INVISIBLE rather than GONE keeps the charges box's space in the
                            // layout.
                            findViewById(R.id.t_charges_box).setVisibility(t.charges > 0 ? View.VISIBLE : View.INVISIBLE);
                            ((TextView) findViewById(R.id.t_balances)).setText(t.opening == null ? ""
                                    : getString(R.string.opening_closing, inr(t.opening), inr(t.closing != null ? t.closing : 0)));
                        }
                        // res.total is the server's count for the whole range, not the rows loaded
                        // so far.
                        tvStatus.setText(res.total == 0 ? getString(R.string.nothing_in_range)
                                : getResources().getQuantityString(R.plurals.entries, res.total, res.total));

                        LayoutInflater inf = LayoutInflater.from(PassbookActivity.this);
                        if (res.rows != null) {
                            for (Passbook.Row row : res.rows) container.addView(row(inf, row));
                        }
                        // The "more" tag is how the next append finds and removes this entry
                        // before adding rows.
                        if (res.hasMore) {
                            TextView more = new TextView(PassbookActivity.this);
                            // For example, after one page of a 250-entry range this reads "… · 100
                            // / 250".
                            more.setText(getString(R.string.load_more) + "  ·  " + rows.size() + " / " + res.total);
                            more.setTag("more");
                            more.setGravity(Gravity.CENTER);
                            more.setPadding(0, 28, 0, 28);
                            more.setTextColor(0xFF6A0129);
                            more.setTypeface(null, Typeface.BOLD);
                            more.setOnClickListener(v -> onMoreClicked(v));
                            container.addView(more);
                        }
                    }

                    private void onMoreClicked(View v) {
                        load(true);
                    }
                    @Override
                    public void onFailure(retrofit2.Call<Passbook> c, Throwable t) {
                        // Errors are shown in the status line, and existing rows stay in place.
                        if (my != gen) return;
                        swipe.setRefreshing(false);
                        tvStatus.setText(ApiError.message(PassbookActivity.this, t));
                    }
                });
    }

    private void pickRange() {
        // The start picker opens on the previous custom start, or on today.
        final Calendar base = customFrom != null ? (Calendar) customFrom.clone() : Calendar.getInstance();
        DatePickerDialog a = new DatePickerDialog(this, R.style.SGDatePicker, (v, y, m, d) -> {
            final Calendar start = Calendar.getInstance();
            start.set(y, m, d, 12, 0, 0);
            // The end picker opens on the previous end unless it falls before the new start, in
            // which case it opens on the start day.
            final Calendar endSeed = (customTo != null && !customTo.before(start)) ? (Calendar) customTo.clone() : (Calendar) start.clone();
            DatePickerDialog b = new DatePickerDialog(this, R.style.SGDatePicker, (v2, y2, m2, d2) -> {
                Calendar end = Calendar.getInstance();
                end.set(y2, m2, d2, 12, 0, 0);
                // After the collapse, customFrom and customTo refer to the same Calendar object.
                if (end.before(start)) { start.setTime(end.getTime()); end = start; } // an end before the start collapses the range to that day
                customFrom = start;
                customTo = end;
                // Set only here, after both picks, so cancelling either dialog leaves the previous
                // range and chips unchanged.
                days = 0;
                chips();
                load(false);
            }, endSeed.get(Calendar.YEAR), endSeed.get(Calendar.MONTH), endSeed.get(Calendar.DAY_OF_MONTH));
            // Neither picker allows a date after today.
            b.getDatePicker().setMaxDate(System.currentTimeMillis());
            b.show();
        }, base.get(Calendar.YEAR), base.get(Calendar.MONTH), base.get(Calendar.DAY_OF_MONTH));
        a.getDatePicker().setMaxDate(System.currentTimeMillis());
        a.show();
    }

    // pill chips: selection is the view's "selected" state
    private void chip(int id, boolean sel) { findViewById(id).setSelected(sel); }

    private void chips() {
        chip(R.id.rg_7, days == 7);
        chip(R.id.rg_30, days == 30);
        chip(R.id.rg_90, days == 90);
        chip(R.id.rg_custom, days == 0);
        ((TextView) findViewById(R.id.rg_custom)).setText(days == 0 ? rangeLabel() : getString(R.string.dates));
        chip(R.id.k_all, "all".equals(kind));
        chip(R.id.k_money, "money".equals(kind));
        chip(R.id.k_notadded, "notadded".equals(kind));
        chip(R.id.k_bets, "bets".equals(kind));
        chip(R.id.k_wins, "wins".equals(kind));
        chip(R.id.k_withdrawals, "withdrawals".equals(kind));
        chip(R.id.k_bonus, "bonus".equals(kind));
    }

    /** [from,to] ISO dates for the current range/custom selection. */
    private String[] range() {
        // Locale.US keeps the date digits ASCII whatever the device locale is.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar to = Calendar.getInstance();
        Calendar from;
        // The custom range applies only when days is 0 and both ends are set; otherwise a range
        // ending today is computed.
        if (days == 0 && customFrom != null && customTo != null) {
            return new String[]{f.format(customFrom.getTime()), f.format(customTo.getTime())};
        }
        from = Calendar.getInstance();
        // The range includes today: with days = 30, from is today minus 29 days, which gives 30
        // calendar days.
        from.add(Calendar.DAY_OF_YEAR, -(days - 1));
        return new String[]{f.format(from.getTime()), f.format(to.getTime())};
    }

    /** Human range label for the toolbar subtitle. */
    private String rangeLabel() {
        // Any positive days other than 7 or 30 gets the 90-day label.
        if (days > 0) return getString(days == 7 ? R.string.last_7_days : days == 30 ? R.string.last_30_days : R.string.last_90_days);
        SimpleDateFormat f = new SimpleDateFormat("d MMM", Locale.US);
        if (customFrom == null || customTo == null) return getString(R.string.dates);
        String a = f.format(customFrom.getTime()), b = f.format(customTo.getTime());
        // A single-day range prints once, e.g. "5 Mar" rather than "5 Mar – 5 Mar".
        return a.equals(b) ? a : a + " – " + b;
    }

    // ===== rendering =====

    private View row(LayoutInflater inf, Passbook.Row r) {
        View v = inf.inflate(R.layout.row_passbook, container, false);
        // Null tone or dir become empty strings, so the checks below never meet null.
        String tone = r.tone != null ? r.tone : "";
        String dir = r.dir != null ? r.dir : "";
        // an incoming "Deposit…" row without a tone is a pending or failed deposit, not a credit
        if (tone.isEmpty() && "in".equals(dir) && r.title != null && r.title.startsWith("Deposit")) {
            String tl = r.title.toLowerCase(Locale.ROOT);
            // For example, "Deposit pending" or "Deposit being checked" becomes pending, and
            // "Deposit rejected" becomes fail.
            tone = (tl.contains("pending") || tl.contains("checked")) ? "pending" : "fail";
            dir = "none";   // no "+" on the amount and no wallet line
        }
        boolean fail = "fail".equals(tone), pend = "pending".equals(tone), isOut = "out".equals(dir);
        TextView title = v.findViewById(R.id.pb_title);
        title.setText(r.title);
        title.setTextColor(fail ? RED : INK);

        // with a charge, the plain sub-line is preferred
        boolean hasCharge = r.charge > 0;
        // Falls back from subPlain to sub to an empty string, and an empty sub-line is hidden.
        String sub = hasCharge && r.subPlain != null ? r.subPlain : r.sub != null ? r.sub : "";
        TextView subV = v.findViewById(R.id.pb_sub);
        subV.setText(sub);
        subV.setVisibility(sub.isEmpty() ? View.GONE : View.VISIBLE);
        if (fail) subV.setTextColor(RED);

        TextView charge = v.findViewById(R.id.pb_charge);
        if (hasCharge) {
            // Fills the charges line with the charge amount, the trimmed percent and the credited
            // amount.
            charge.setText(getString(R.string.charges_line, inr(r.charge), trimNum(r.chargePercent), inr(r.credited)));
            charge.setVisibility(View.VISIBLE);
        } else charge.setVisibility(View.GONE);

        TextView amt = v.findViewById(R.id.pb_amount);
        // "in" gets a plus and green, "out" a minus and red; any other dir gets no sign and is
        // grey unless failed.
        String sign = "in".equals(dir) ? "+ " : isOut ? "− " : "";
        amt.setText(sign + inr(r.amount));
        amt.setTextColor("in".equals(dir) ? GREEN : (isOut || fail) ? RED : GREY);

        ((TextView) v.findViewById(R.id.pb_at)).setText(r.at);

        TextView bal = v.findViewById(R.id.pb_balance);
        // Only rows with a real direction show before → after; rows with "none" or an empty dir
        // show not completed, not yet or no change instead.
        boolean hasWallet = !"none".equals(dir) && !dir.isEmpty();
        bal.setText(hasWallet ? inr(r.before) + "  →  " + inr(r.after)
                : fail ? getString(R.string.not_completed)
                : pend ? getString(R.string.pb_not_yet) : getString(R.string.no_change));
        // A not-completed line is red and a not-yet line amber; other balance lines keep the
        // layout's colour.
        if (!hasWallet && fail) bal.setTextColor(RED);
        else if (!hasWallet && pend) bal.setTextColor(0xFFB8912C);
        return v;
    }

    public static String trimNum(double d) {
        // Two decimals, then trailing zeros and a bare point are stripped: 2.50 gives "2.5" and
        // 3.00 gives "3".
        String s = String.format(Locale.US, "%.2f", d);
        if (s.contains(".")) s = s.replaceAll("0+$", "").replaceAll("\\.$", "");
        return s.isEmpty() ? "0" : s;
    }

    public static String inr(double v) {
        // round to 2dp first; integer-valued amounts print without a trailing ".00"
        double r = Math.round(v * 100d) / 100d;
        return "₹" + NumberFormat.getInstance(new Locale("en", "IN")).format(r);
    }
}
