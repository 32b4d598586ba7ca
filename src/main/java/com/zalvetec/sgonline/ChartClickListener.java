/*
 * Forwards a click to MarketChartsActivity.open with the stored symbol and range, a fixed "kg"
 * argument, and a mode picked from action.
 */
package com.zalvetec.sgonline;

import android.view.View;

public final class ChartClickListener implements View.OnClickListener {

    public final String symbol;
    public final String range;
    public final MarketChartsActivity activity;
    public final int action;

    public ChartClickListener(MarketChartsActivity activity, String symbol, String range, int action) {
        this.activity = activity;
        this.symbol = symbol;
        this.range = range;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        // Only action 0 opens "jodi"; any other value, negative ones included, opens "panel".
        if (action == 0) activity.open(symbol, range, "kg", "jodi");
        else             activity.open(symbol, range, "kg", "panel");
    }
}
