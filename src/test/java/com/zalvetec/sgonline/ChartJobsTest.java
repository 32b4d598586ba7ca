/*
 * Exercises the market charts list and the chart screen it opens, reached from home's drawer after
 * HomeJobsTest's user setup. The list narrows by search text and by tab (main markets, Starline,
 * Jackpot), and its status line counts what is left or says why nothing is. Each row or slot
 * passes oid, mode and view extras to ChartActivity, which draws rows of cells that the cell
 * helper searches. Results declared on the server beforehand show in both the list row and the
 * chart cells, and HomeJobsTest.freshRun resets state before and after each test.
 */
package com.zalvetec.sgonline;

import static com.zalvetec.sgonline.HomeJobsTest.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.zalvetec.sgonline.api.files.UrlFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The market charts list and each market's jodi, panel, Starline and Jackpot charts. */
@RunWith(RobolectricTestRunner.class)
public class ChartJobsTest {
    @Rule public StandIn standIn = new StandIn();

    /**
     * This runs both before and after each test, so nothing a test leaves behind reaches the next
     * one.
     */
    @Before @After
    public void freshRun() throws Exception {
        new HomeJobsTest().freshRun();
    }

    static MarketChartsActivity charts() {
        // Opens home through HomeJobsTest.drawer and picks the charts item, then brings up the
        // screen that item started.
        DrawerActivity a = drawer(null);
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_charts, 0);
        return StandIn.launch(started());
    }

    static String status(MarketChartsActivity m) {
        return ((TextView) m.findViewById(R.id.mc_status)).getText().toString();
    }

    /** The chart cell (a day or a slot) that shows all these texts. */
    static View cell(ChartActivity c, String... texts) {
        ViewGroup rows = c.findViewById(R.id.chart_rows);
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup line = (ViewGroup) rows.getChildAt(r);
            next:
            for (int i = 1; i < line.getChildCount(); i++) {
                for (String t : texts) if (text(line.getChildAt(i), t) == null) continue next;
                return line.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void theChartsListOpensAMarketsJodiAndPanelCharts() throws Exception {
        user(standIn, 0);
        // Market 3 in mode kg gets an open result of 128 and a close result of 129, which the row
        // and both charts should show.
        standIn.server.declare("kg", "3", "open", "128");
        standIn.server.declare("kg", "3", "close", "129");
        MarketChartsActivity m = charts();
        // The status reads 6 markets once the list has loaded. Until then the lambda returns null,
        // so until keeps polling.
        assertEquals("6 markets", until(() -> status(m).equals("6 markets") ? status(m) : null));
        ((TextView) m.findViewById(R.id.mc_search)).setText("BAZAR");
        assertEquals("2 markets", status(m));
        View row = text(m, "Noon Bazar");
        while (row.findViewById(R.id.mcr_jodi) == null) row = (View) row.getParent();
        assertEquals("128-12-129", ((TextView) row.findViewById(R.id.mcr_result)).getText().toString());
        row.findViewById(R.id.mcr_jodi).performClick();
        Intent open = started();
        assertEquals("3", open.getStringExtra("chart_oid"));
        assertEquals("kg", open.getStringExtra("chart_mode"));
        assertEquals("jodi", open.getStringExtra("chart_view"));
        ChartActivity jodi = StandIn.launch(open);
        assertEquals("Jodi chart", ((TextView) jodi.findViewById(R.id.chart_subtitle)).getText().toString());
        View today = until(() -> cell(jodi, "12"));
        // In the jodi view, today's cell hides its open part.
        assertEquals(View.GONE, today.findViewById(R.id.cell_open).getVisibility());
        assertNotNull(text(jodi.findViewById(R.id.chart_header), "Mon"));

        row.findViewById(R.id.mcr_panel).performClick();
        ChartActivity panel = StandIn.launch(started());
        assertEquals("Panel chart", ((TextView) panel.findViewById(R.id.chart_subtitle)).getText().toString());
        assertNotNull(until(() -> cell(panel, "128", "12", "129")));
    }

    @Test
    public void starlineAndJackpotTabsOpenSlotCharts() throws Exception {
        user(standIn, 0);
        // The slot one hour before the current hour, in the list's 12-hour form: at 4:20 PM this
        // gives 03:00 PM. Locale.US keeps AM and PM in English.
        String time = java.time.LocalDateTime.now().truncatedTo(java.time.temporal.ChronoUnit.HOURS).minusHours(1)
                .format(java.time.format.DateTimeFormatter.ofPattern("hh:mm a", java.util.Locale.US));
        MarketChartsActivity m = charts();
        until(() -> status(m).equals("6 markets"));
        m.findViewById(R.id.mc_tab_star).performClick();
        assertEquals("10 markets", status(m));
        ((TextView) m.findViewById(R.id.mc_search)).setText(time);
        HomeJobsTest.tap(text(m, "Starline  " + time));
        Intent open = started();
        assertEquals("ks", open.getStringExtra("chart_mode"));
        // The result can only be declared once the slot's oid is known from the intent, and it
        // must be declared before the chart screen loads.
        standIn.server.declare("ks", open.getStringExtra("chart_oid"), "open", "137");
        ChartActivity ks = StandIn.launch(open);
        assertEquals("Starline chart", ((TextView) ks.findViewById(R.id.chart_subtitle)).getText().toString());
        assertNotNull(until(() -> cell(ks, "137", "1")));
        assertNotNull(text(ks.findViewById(R.id.chart_header), time));

        m.findViewById(R.id.mc_tab_jack).performClick();
        assertEquals("8 markets", status(m));
        // Opens the first Jackpot row. The test only checks that chart rows appear.
        HomeJobsTest.tap(((ViewGroup) m.findViewById(R.id.mc_list)).getChildAt(0));
        ChartActivity ab = StandIn.launch(started());
        assertEquals("Jackpot chart", ((TextView) ab.findViewById(R.id.chart_subtitle)).getText().toString());
        assertTrue(until(() -> ((ViewGroup) ab.findViewById(R.id.chart_rows)).getChildCount() > 0));
    }

    @Test
    public void noMatchNoAllowedSlotsAndAnUnknownMarketSaySo() throws Exception {
        user(standIn, 0);
        // Starline is switched off on the server, and the permissions are fetched again into
        // PermissionsCache, so the Starline tab has nothing to list.
        standIn.server.set("navOff", "starline");
        PermissionsCache.set(StandIn.app(), UrlFile.getInstance1().getMyApi1()
                .getMyPermissions(MOB, DevGate.deviceId(StandIn.app())).execute().body());
        MarketChartsActivity m = charts();
        until(() -> status(m).equals("6 markets"));
        ((TextView) m.findViewById(R.id.mc_search)).setText("kalyan");
        assertEquals("No market matches your search.", status(m));
        m.findViewById(R.id.mc_tab_star).performClick();
        assertEquals("No markets to show.", status(m));

        // oid 99 is not among the server's markets, so the chart's empty view names the mode and
        // oid together, as kg99.
        ChartActivity c = StandIn.launch(new Intent(StandIn.app(), ChartActivity.class).putExtra("chart_oid", "99")
                .putExtra("chart_name", "Old market").putExtra("chart_mode", "kg"));
        View empty = c.findViewById(R.id.chart_empty);
        until(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("Unknown market kg99", ((TextView) empty).getText().toString());
    }
}
