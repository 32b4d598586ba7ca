/*
 * Runs one deferred PlayGamesActivity action, chosen by its fixed mode: 0 finishes the activity,
 * and any other value opens the history screen.
 */
package com.zalvetec.sgonline;

public final class PlayGamesRunnable implements Runnable {
    public final int mode;
    public final PlayGamesActivity activity;

    public PlayGamesRunnable(PlayGamesActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: activity.finish(); break;
            default: activity.openHistoryScreen(); break;
        }
    }
}
