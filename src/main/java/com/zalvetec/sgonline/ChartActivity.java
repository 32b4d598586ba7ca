/*
 * Loads one market's results and draws them as a scrollable grid. onCreate reads the mode from the
 * extras and requests the matching chart. It drops the server's message-only rows and passes the
 * rest to drawWeeks (main market) or drawSlots (Starline and Jackpot). Both add one LinearLayout
 * per row into rows and then call drawHeader, which sizes each header cell from the same column of
 * the first row. An answer with nothing to draw ends in showEmpty, and a failed call goes to
 * ApiError. The two scroll buttons follow the ScrollView's position through refreshScrollButtons.
 */
package com.zalvetec.sgonline;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvetec.sgonline.api.files.MyApi;
import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.api.response.ChartRow;
import com.zalvetec.sgonline.api.response.KsChartRow;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One market's chart, opened from MarketChartsActivity and the game lists.
 *
 * Extras: chart_oid (the market or slot id), chart_name (the title), chart_mode ("kg" main
 * market, "ks" Starline, "ab" Jackpot) and chart_view ("jodi" or "panel"; main market only, jodi
 * when missing).
 *
 * Main market: getKgChart, one row a week from Monday to Sunday; each day shows its jodi, and in
 * the panel view also the open and close pana. Starline and Jackpot: getKsChart / getAbChart, one
 * row a date and one column a slot time; each cell shows the pana over its ank. Rows keep the
 * server's order, so the latest results are at the bottom.
 */
public class ChartActivity extends AppCompatActivity {

    /** Day format of gmdate, the same as the dates the app sends (timeCheck). */
    private static final String DAY = "dd-MM-yyyy";

    /**
     * Copied from the extras as they are; a null mode or view falls through to the main market and
     * the jodi view.
     */
    private String oid, mode, view;
    private LinearLayout header, rows;
    private ScrollView scroll;
    /**
     * progress is shown when the request starts and hidden first thing in either callback, so it
     * never stays up after an answer.
     */
    private View progress, toTop, toBottom;
    private TextView empty;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart);

        Intent intent = getIntent();
        // These extras are read once here; the drawing methods use the fields later, from the
        // network callbacks.
        oid = intent.getStringExtra("chart_oid");
        mode = intent.getStringExtra("chart_mode");
        view = intent.getStringExtra("chart_view");
        // Any mode other than "ks" and "ab" is the main market.
        boolean kg = !"ks".equals(mode) && !"ab".equals(mode);

        ((TextView) findViewById(R.id.chart_title)).setText(intent.getStringExtra("chart_name"));
        ((TextView) findViewById(R.id.chart_subtitle)).setText(
                !kg ? ("ks".equals(mode) ? R.string.chart_sub_starline : R.string.chart_sub_jackpot)
                        : "panel".equals(view) ? R.string.chart_sub_panel : R.string.chart_sub_jodi);

        header = findViewById(R.id.chart_header);
        rows = findViewById(R.id.chart_rows);
        // The ScrollView is found as the parent of chart_rows, so the layout must keep chart_rows
        // as its direct child or this cast fails.
        scroll = (ScrollView) rows.getParent();
        progress = findViewById(R.id.chart_progress);
        empty = findViewById(R.id.chart_empty);
        toTop = findViewById(R.id.chart_to_top);
        toBottom = findViewById(R.id.chart_to_bottom);

        // All three buttons use the same listener class, each with its own number.
        toTop.setOnClickListener(new ChartClickListener2(this, 0));
        toBottom.setOnClickListener(new ChartClickListener2(this, 1));
        findViewById(R.id.chart_back).setOnClickListener(new ChartClickListener2(this, 2));
        // The buttons are refreshed on every scroll change, so they show or hide as soon as an end
        // of the list is reached.
        scroll.setOnScrollChangeListener((v, x, y, oldX, oldY) -> refreshScrollButtons(this));

        // The player's number from default preferences goes with every chart call; it is an empty
        // string when none is stored.
        String mob = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString("umob", "");
        MyApi api = UrlFile.getInstance1().getMyApi1();
        progress.setVisibility(View.VISIBLE);
        if (kg) {
            api.getKgChart(oid, mob).enqueue(new Callback<List<ChartRow>>() {
                @Override
                public void onResponse(Call<List<ChartRow>> call, Response<List<ChartRow>> response) {
                    progress.setVisibility(View.GONE);
                    List<ChartRow> days = new ArrayList<>();
                    String message = null;
                    // A row without a date only carries the server's message, such as "no
                    // results yet".
                    if (response.body() != null) {
                        for (ChartRow r : response.body()) {
                            // When several marker rows arrive, the last one's message is the one
                            // shown.
                            if (r.isEmptyMarker()) message = r.getMessage();
                            else days.add(r);
                        }
                    }
                    // A null body (for example an unsuccessful HTTP answer) also ends here, with a
                    // null message, so the layout's own empty text stays.
                    if (days.isEmpty()) showEmpty(message);
                    else drawWeeks(days, "panel".equals(view));
                }

                @Override
                public void onFailure(Call<List<ChartRow>> call, Throwable t) {
                    progress.setVisibility(View.GONE);
                    ApiError.show(ChartActivity.this, t);
                }
            });
        } else {
            // Both slot modes share the KsChartRow shape; only "ab" picks the Jackpot endpoint,
            // and everything else in this branch is Starline.
            Call<List<KsChartRow>> call = "ab".equals(mode) ? api.getAbChart(oid, mob) : api.getKsChart(oid, mob);
            call.enqueue(new Callback<List<KsChartRow>>() {
                @Override
                public void onResponse(Call<List<KsChartRow>> call, Response<List<KsChartRow>> response) {
                    progress.setVisibility(View.GONE);
                    List<KsChartRow> slots = new ArrayList<>();
                    String message = null;
                    if (response.body() != null) {
                        for (KsChartRow r : response.body()) {
                            if (r.isEmptyMarker()) message = r.getMessage();
                            else slots.add(r);
                        }
                    }
                    if (slots.isEmpty()) showEmpty(message);
                    else drawSlots(slots);
                }

                @Override
                public void onFailure(Call<List<KsChartRow>> call, Throwable t) {
                    progress.setVisibility(View.GONE);
                    ApiError.show(ChartActivity.this, t);
                }
            });
        }
    }

    private void showEmpty(String message) {
        // A blank message keeps the layout's text.
        if (message != null && !message.isEmpty()) empty.setText(message);
        // Only the empty label is shown; rows and header stay as they are, which is fine because
        // nothing was drawn on this path.
        empty.setVisibility(View.VISIBLE);
    }

    /**
     * Groups the days into Monday-to-Sunday weeks in the order the weeks first appear. A day whose
     * date doesn't parse has no week to go in and is left out.
     */
    private void drawWeeks(List<ChartRow> days, boolean panel) {
        // The formats are made per call because SimpleDateFormat is not thread-safe. DAY both
        // parses gmdate and builds the week keys.
        SimpleDateFormat day = new SimpleDateFormat(DAY, Locale.US);
        SimpleDateFormat shortDay = new SimpleDateFormat("dd/MM", Locale.US);
        // LinkedHashMap keeps the weeks in the order of their first day in the answer, so the
        // server's row order decides the grid order. mondays is only looked up by key.
        Map<String, ChartRow[]> weeks = new LinkedHashMap<>();
        Map<String, Calendar> mondays = new HashMap<>();
        for (ChartRow r : days) {
            // A new Calendar per row is needed because the first one of each week is kept in
            // mondays.
            Calendar c = Calendar.getInstance();
            try {
                c.setTime(day.parse(r.getGmdate()));
            } catch (ParseException e) {
                continue;
            }
            // Monday is column 0 and Sunday column 6.
            int col = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            // Worked example: DAY_OF_WEEK runs Sunday=1 to Saturday=7, so Wednesday (4) gives
            // (4+5)%7 = 2 and steps back 2 days, while Sunday (1) gives 6 and steps back to the
            // Monday before it.
            c.add(Calendar.DAY_OF_MONTH, -col);
            // The week key is that Monday in dd-MM-yyyy, so every day of one week lands on the
            // same key.
            String key = day.format(c.getTime());
            if (!weeks.containsKey(key)) {
                weeks.put(key, new ChartRow[7]);
                mondays.put(key, c);
            }
            // Two rows with the same date fill the same slot, and the later one wins.
            weeks.get(key)[col] = r;
        }
        // Reached only when no date parsed; showEmpty(null) keeps the layout's text.
        if (weeks.isEmpty()) {
            showEmpty(null);
            return;
        }

        LayoutInflater inf = LayoutInflater.from(this);
        LinearLayout first = null;
        for (Map.Entry<String, ChartRow[]> week : weeks.entrySet()) {
            // The copy matters: the stored Monday is read again below for the column titles, and
            // add(6) would otherwise turn it into a Sunday.
            Calendar c = (Calendar) mondays.get(week.getKey()).clone();
            String from = shortDay.format(c.getTime());
            c.add(Calendar.DAY_OF_MONTH, 6);
            LinearLayout line = new LinearLayout(this);
            // The date cell holds two lines, the week's Monday and Sunday as dd/MM.
            line.addView(dateCell(inf, line, from + "\n" + shortDay.format(c.getTime())));
            // The array is indexed Monday to Sunday, so the cells come out in column order, and
            // null slots stay blank.
            for (ChartRow r : week.getValue()) {
                View cell = inf.inflate(R.layout.chart_cell, line, false);
                TextView open = cell.findViewById(R.id.cell_open);
                TextView close = cell.findViewById(R.id.cell_close);
                // A day without a result stays a blank cell.
                if (r != null) {
                    open.setText(r.getOpan());
                    ((TextView) cell.findViewById(R.id.cell_jodi)).setText(r.jodi());
                    close.setText(r.getCpan());
                }
                // The jodi shows in both views; the open and close pana only in the panel view.
                open.setVisibility(panel ? View.VISIBLE : View.GONE);
                close.setVisibility(panel ? View.VISIBLE : View.GONE);
                line.addView(cell);
            }
            rows.addView(line);
            // The first row drawn supplies the column widths for the header.
            if (first == null) first = line;
        }

        // Day names of the columns, from the first week's Monday on.
        List<String> titles = new ArrayList<>();
        // The blank title sits over the date column, so title i lines up with child i of every
        // row.
        titles.add("");
        Calendar c = (Calendar) mondays.get(weeks.keySet().iterator().next()).clone();
        // Day names follow the device locale; counting seven days from a real Monday gives the
        // names in Monday-to-Sunday order.
        SimpleDateFormat dayName = new SimpleDateFormat("EEE", Locale.getDefault());
        for (int i = 0; i < 7; i++) {
            titles.add(dayName.format(c.getTime()));
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Eight titles for the eight children of each week row: the date cell plus seven days.
        drawHeader(inf, titles, first);
    }

    /**
     * Columns are the slot times in the order they first appear, rows the dates in the order they
     * first appear. A slot with no result on a date stays a blank cell.
     */
    private void drawSlots(List<KsChartRow> slots) {
        List<String> titles = new ArrayList<>();
        // The blank first title stands for the date column, matching the date cell that starts
        // each row.
        titles.add("");
        Map<String, Map<String, KsChartRow>> dates = new LinkedHashMap<>();
        for (KsChartRow r : slots) {
            // Slot times become columns in the order they first appear across all dates.
            if (!titles.contains(r.getGmtime())) titles.add(r.getGmtime());
            // A second row with the same date and time replaces the first in that date's map.
            dates.computeIfAbsent(r.getGmdate(), k -> new HashMap<>()).put(r.getGmtime(), r);
        }

        LayoutInflater inf = LayoutInflater.from(this);
        LinearLayout first = null;
        for (Map.Entry<String, Map<String, KsChartRow>> date : dates.entrySet()) {
            LinearLayout line = new LinearLayout(this);
            line.addView(dateCell(inf, line, date.getKey()));
            // The titles list is complete before any row is drawn, so a time first seen on a later
            // date still gets a cell (blank) in earlier rows. Example: (d1,10:00), (d1,11:00),
            // (d2,10:00) gives titles "", 10:00, 11:00 and a blank d2 cell at 11:00.
            for (String time : titles.subList(1, titles.size())) {
                View cell = inf.inflate(R.layout.chart_cell_ks, line, false);
                KsChartRow r = date.getValue().get(time);
                if (r != null) {
                    ((TextView) cell.findViewById(R.id.cell_ks_pana)).setText(r.pana());
                    ((TextView) cell.findViewById(R.id.cell_ks_ank)).setText(r.ank());
                }
                line.addView(cell);
            }
            rows.addView(line);
            if (first == null) first = line;
        }
        drawHeader(inf, titles, first);
    }

    private static View dateCell(LayoutInflater inf, LinearLayout line, String text) {
        // Inflating with the row as parent but without attaching gives the cell LinearLayout
        // params taken from the layout file; the caller adds it.
        TextView cell = (TextView) inf.inflate(R.layout.chart_date_cell, line, false);
        cell.setText(text);
        return cell;
    }

    /**
     * One head cell per column, each as wide as the same column of the first row, so the header
     * lines up with the rows below. Then the scroll buttons are set once the rows are laid out.
     */
    private void drawHeader(LayoutInflater inf, List<String> titles, LinearLayout first) {
        // The number of titles must equal the number of children in the first row, since each
        // title reads the width of the child at the same index.
        for (int i = 0; i < titles.size(); i++) {
            View like = first.getChildAt(i);
            // A fixed width is taken as it is; a wrapping cell is as wide as its content.
            like.measure(ViewGroup.getChildMeasureSpec(0, 0, like.getLayoutParams().width), 0);
            TextView cell = (TextView) inf.inflate(R.layout.chart_head_cell, header, false);
            cell.setText(titles.get(i));
            // Inflating against header gives the head cell layout params, so the width can be set
            // directly before the cell is added.
            cell.getLayoutParams().width = like.getMeasuredWidth();
            header.addView(cell);
        }
        // Posting to rows defers the work until after the pending layout pass, when the ScrollView
        // knows its scroll range.
        rows.post(new RunnableDispatcher(5, this));
    }

    /** Each button shows only while the list can still scroll its way. */
    public static void refreshScrollButtons(ChartActivity activity) {
        // canScrollVertically(-1) asks about scrolling up and (1) about scrolling down, so at the
        // top only the down button shows.
        activity.toTop.setVisibility(activity.scroll.canScrollVertically(-1) ? View.VISIBLE : View.GONE);
        activity.toBottom.setVisibility(activity.scroll.canScrollVertically(1) ? View.VISIBLE : View.GONE);
    }

    public static void scrollToTopClick(ChartActivity activity, View view) {
        // fullScroll moves the view, which fires the scroll listener and updates the buttons.
        activity.scroll.fullScroll(View.FOCUS_UP);
    }

    public static void scrollToBottomClick(ChartActivity activity, View view) {
        activity.scroll.fullScroll(View.FOCUS_DOWN);
    }

    public static void onBackButtonClick(ChartActivity activity, View view) {
        activity.finish();
    }
}
