/*
 * Passes the row's ViewHolder rather than a position. The AdptKgGames handler can then read the
 * holder's state when the click happens. Any kind other than 0 falls through to the chart handler.
 */
package com.zalvetec.sgonline.adapters;

import android.view.View;

// Click listener for an AdptKgGames row: kind 0 = status click, otherwise chart click.
public final class KgGameClickListener implements View.OnClickListener {

    public final int kind;
    public final AdptKgGames games;
    public final AdptKgGames.ViewHolder holder;

    public KgGameClickListener(AdptKgGames games, AdptKgGames.ViewHolder holder, int kind) {
        this.kind = kind;
        this.games = games;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                games.onCardClick(holder, view);
                return;
            default:
                games.onKgChartClick(holder, view);
        }
    }
}
