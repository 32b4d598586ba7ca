/*
 * Runs a deferred action on an AdptGames row. Kind 0 calls onSlotPlay and any other kind calls
 * openChartAt, both with the position captured at construction.
 */
package com.zalvetec.sgonline.adapters;

public final class GameRunnable implements Runnable {
    public final int kind;
    public final AdptGames games;
    public final int position;

    public GameRunnable(AdptGames adapter, int position, int kind) {
        this.kind = kind;
        this.games = adapter;
        this.position = position;
    }

    @Override public final void run() {
        switch (kind) {
            case 0:
                games.onSlotPlay(position);
                return;
            default:
                games.openChartAt(position);
        }
    }
}
