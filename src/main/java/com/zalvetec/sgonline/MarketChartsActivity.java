/*
 * Loads three market lists in parallel, filters them by PermissionsCache and renders the selected
 * tab into a plain LinearLayout with a text search over its rows. Each loader refills its own
 * cached list and decrements a shared pending counter. When all three callbacks have returned,
 * done() stops the refresh spinner and draws. Tab changes and search edits redraw from the cached
 * lists without a new request. Each row starts ChartActivity with an id, the shown name, a mode
 * key and a view.
 */
package com.zalvetec.sgonline;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.api.response.Games;
import com.zalvetec.sgonline.api.response.KgGames;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One full-screen list of the markets this user may see (PermissionsCache),
 * each row opening its chart.
 *
 * Three tabs:
 *   Main market — getKgGames: Jodi + Panel chart per row.
 *   Star line   — getGamesStar (nav key "starline"); a row opens its panel chart.
 *   Jackpot     — getGamesNames (nav key "jackpot"); same.
 */
public class MarketChartsActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private static final int TAB_MAIN = 0, TAB_STAR = 1, TAB_JACK = 2;

    private LinearLayout list;
    private TextView status, tabMain, tabStar, tabJack;
    private EditText search;
    private SwipeRefreshLayout swipe;

    private int tab = TAB_MAIN;

    /**
     * Cached results of the last load, cleared and refilled by each callback; draw() reads only
     * these.
     */
    private final List<KgGames> mainMarkets = new ArrayList<>();
    private final List<Games> starSlots = new ArrayList<>();
    private final List<Games> jackSlots = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_charts);

        // Pad the toolbar by the status bar height and grow it by the same amount.
        Toolbar toolbar = findViewById(R.id.toolbar_mc);
        // The height is captured once before any insets arrive, so every inset pass adds the
        // status bar height to the original value instead of stacking; for example, 56px with a
        // 24px status bar stays 80px on repeated passes.
        int tbH = toolbar.getLayoutParams().height;
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, insets) -> {
            int top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
            v.setPadding(v.getPaddingLeft(), top, v.getPaddingRight(), v.getPaddingBottom());
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            lp.height = tbH + top;
            v.setLayoutParams(lp);
            return insets;
        });
        // Requests an inset pass so the listener runs even if insets were already dispatched.
        ViewCompat.requestApplyInsets(toolbar);

        toolbar.setNavigationOnClickListener(v -> finish());
        list = findViewById(R.id.mc_list);
        status = findViewById(R.id.mc_status);
        search = findViewById(R.id.mc_search);
        swipe = findViewById(R.id.mc_swipe);
        swipe.setOnRefreshListener(this);
        tabMain = findViewById(R.id.mc_tab_main);
        tabStar = findViewById(R.id.mc_tab_star);
        tabJack = findViewById(R.id.mc_tab_jack);

        tabMain.setOnClickListener(v -> selectTab(TAB_MAIN));
        tabStar.setOnClickListener(v -> selectTab(TAB_STAR));
        tabJack.setOnClickListener(v -> selectTab(TAB_JACK));

        search.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            // Every edit redraws the current tab from the cached lists; no request is made.
            @Override public void afterTextChanged(Editable s) { draw(); }
        });

        // Initialised before loadAll, whose callbacks consult marketAllowed and navAllowed.
        PermissionsCache.init(this);
        paintTabs();
        loadAll();
    }

    @Override
    public void onRefresh() {
        loadAll();
    }

    private void selectTab(int t) {
        // Re-tapping the active tab does nothing, so the search text survives.
        if (tab == t) return;
        tab = t;
        // Clearing the query fires the text watcher, which already calls draw(); tab must be
        // assigned first so that draw picks the new list.
        search.setText("");
        paintTabs();
        draw();
    }

    private void paintTabs() {
        paintTab(tabMain, tab == TAB_MAIN);
        paintTab(tabStar, tab == TAB_STAR);
        paintTab(tabJack, tab == TAB_JACK);
    }

    private void paintTab(TextView tv, boolean on) {
        // Resource 0 removes the background from an inactive tab.
        tv.setBackgroundResource(on ? R.drawable.bg_mc_tab_on : 0);
        tv.setTextColor(on ? 0xFFFFFFFF : 0xFF5A6678);
    }

    private void loadAll() {
        status.setText("…");
        // A one-element array lets the anonymous callbacks share a count, one per request. A fresh
        // array on each load means late callbacks from an older load decrement only their own
        // counter.
        final int[] pending = {3};

        UrlFile.getInstance1().getMyApi1().getKgGames().enqueue(new Callback<List<KgGames>>() {
            @Override
            public void onResponse(Call<List<KgGames>> call, Response<List<KgGames>> response) {
                mainMarkets.clear();
                List<KgGames> markets = response.body();
                if (markets != null) {
                    for (KgGames mkt : markets) {
                        // Markets without an id are skipped, since the id is both the permission
                        // key and the chart id passed on.
                        if (mkt.getId() == null) continue;
                        if (!PermissionsCache.marketAllowed(mkt.getId())) continue;
                        mainMarkets.add(mkt);
                    }
                }
                done(pending);
            }

            @Override
            public void onFailure(Call<List<KgGames>> call, Throwable e) {
                // Still counts as finished, so the status line resolves once the
                // other two loads complete.
                done(pending);
            }
        });

        UrlFile.getInstance1().getMyApi1().getGamesStar().enqueue(slotsInto(starSlots, pending, "starline"));
        UrlFile.getInstance1().getMyApi1().getGamesNames().enqueue(slotsInto(jackSlots, pending, "jackpot"));
    }

    private Callback<List<Games>> slotsInto(List<Games> target, int[] pending, String navKey) {
        return new Callback<List<Games>>() {
            @Override
            public void onResponse(Call<List<Games>> call, Response<List<Games>> response) {
                target.clear();
                // Star line and jackpot are gated as whole lists by their nav key; when not
                // allowed, the list stays empty and the tab reports none.
                if (PermissionsCache.navAllowed(navKey)) {
                    List<Games> body = response.body();
                    if (body != null) target.addAll(body);
                }
                done(pending);
            }

            @Override
            public void onFailure(Call<List<Games>> call, Throwable e) {
                done(pending);
            }
        };
    }

    private void done(int[] pending) {
        // Only the third callback, success or failure, brings the count to zero and goes on to
        // stop the spinner and redraw.
        if (--pending[0] > 0) return;
        swipe.setRefreshing(false);
        draw();
    }

    private void draw() {
        // The query is lower-cased with Locale.ROOT and matched as a substring of the lower-cased
        // text; an empty query shows every row.
        String q = search.getText().toString().toLowerCase(Locale.ROOT);
        list.removeAllViews();
        LayoutInflater inf = LayoutInflater.from(this);

        int shown = 0;
        boolean empty = true;
        // empty means no data for the tab at all, while shown counts rows that pass the search;
        // the status line tells the two apart.
        if (tab == TAB_MAIN) {
            empty = mainMarkets.isEmpty();
            for (KgGames m : mainMarkets) {
                String name = m.displayName();
                if (!q.isEmpty() && !name.toLowerCase(Locale.ROOT).contains(q)) continue;
                shown++;
                // Joins four trimmed parts, with null becoming empty; for example, parts 123, 6, 8
                // and 440 in call order give 123-68-440.
                String result = safe(m.getOpan()) + "-" + safe(m.getOdigi())
                    + safe(m.getCdigi()) + "-" + safe(m.getCpan());
                list.addView(mainRow(inf, name, result, m.getId()));
            }
        } else {
            List<Games> src = tab == TAB_STAR ? starSlots : jackSlots;
            empty = src.isEmpty();
            String typeLabel = getString(tab == TAB_STAR ? R.string.starline : R.string.jackpot);
            // Chart mode keys differ from the "starline"/"jackpot" keys used for the permission
            // check.
            String navKey = tab == TAB_STAR ? "ks" : "ab";
            for (Games g : src) {
                String gtym = safe(g.getGtym());
                // Slot rows are searched on their time string only, not on the label prefix.
                if (!q.isEmpty() && !gtym.toLowerCase(Locale.ROOT).contains(q)) continue;
                shown++;
                list.addView(slotRow(inf, typeLabel + "  " + gtym, g.getOid(), navKey));
            }
        }

        // For example, loaded data with no match shows mc_no_match, while five matches pass 5 as
        // both the plural quantity and the format argument.
        status.setText(empty
            ? getString(R.string.mc_none)
            : shown == 0
                ? getString(R.string.mc_no_match)
                : getResources().getQuantityString(R.plurals.mc_count, shown, shown));
    }

    private View mainRow(LayoutInflater inf, String name, String result, String oid) {
        // Inflated with list as parent for layout params but not attached; draw() adds it.
        View row = inf.inflate(R.layout.row_market_chart, list, false);
        ((TextView) row.findViewById(R.id.mcr_name)).setText(name);
        ((TextView) row.findViewById(R.id.mcr_result)).setText(result);
        // Main markets always use mode "kg"; the two buttons differ only in the view extra.
        row.findViewById(R.id.mcr_jodi).setOnClickListener(v -> open(oid, name, "kg", "jodi"));
        row.findViewById(R.id.mcr_panel).setOnClickListener(v -> open(oid, name, "kg", "panel"));
        return row;
    }

    private View slotRow(LayoutInflater inf, String name, String oid, String navKey) {
        View row = inf.inflate(R.layout.row_market_slot, list, false);
        ((TextView) row.findViewById(R.id.mcs_name)).setText(name);
        row.setOnClickListener(v -> open(oid, name, navKey, "panel"));
        return row;
    }

    void open(String oid, String name, String mode, String view) {
        Intent i = new Intent(this, ChartActivity.class);
        // These four extras are all that ChartActivity receives from this screen.
        i.putExtra("chart_oid", oid);
        i.putExtra("chart_name", name);
        i.putExtra("chart_mode", mode);
        i.putExtra("chart_view", view);
        startActivity(i);
    }

    private static String safe(String s) {
        // Trims as well as guarding null, so a whitespace-only value prints as empty.
        return s == null ? "" : s.trim();
    }
}
