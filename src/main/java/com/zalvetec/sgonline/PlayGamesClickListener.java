/*
 * Sends a click to one PlayGamesActivity method, chosen by the mode fixed when the listener is
 * built: 0 goes back, 1 adds a bid, and any other value submits all.
 */
package com.zalvetec.sgonline;

import android.view.View;

public final class PlayGamesClickListener implements View.OnClickListener {
    public final int mode;
    public final PlayGamesActivity activity;

    public PlayGamesClickListener(PlayGamesActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: activity.goBack(); break;
            case 1: activity.addBid(); break;
            default: activity.submitAll(); break;
        }
    }
}
