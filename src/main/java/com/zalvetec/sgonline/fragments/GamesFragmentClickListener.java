/*
 * Dispatches clicks on the games screen's buttons to instance methods of the stored GamesFragment:
 * add points, withdraw, starline and jackpot, with support for any other code.
 */
package com.zalvetec.sgonline.fragments;

import android.view.View;

public final class GamesFragmentClickListener implements View.OnClickListener {
    // Selects which handler onClick() calls.
    public final int action;
    public final GamesFragment fragment;

    /**
     * One instance is made per button, and the code alone decides which handler runs.
     */
    public GamesFragmentClickListener(GamesFragment gamesFragment, int action) {
        this.action = action;
        this.fragment = gamesFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.fragment.onAddPointsClick(view);
                return;
            case 1:
                this.fragment.onWithdrawClick(view);
                return;
            case 2:
                this.fragment.onStarlineClick(view);
                return;
            case 3:
                this.fragment.onJackpotClick(view);
                return;
            // Negative codes and any code above 3 open support.
            default:
                this.fragment.onSupportClick(view);
                return;
        }
    }
}
