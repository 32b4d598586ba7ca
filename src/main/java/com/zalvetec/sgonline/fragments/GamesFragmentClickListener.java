package com.zalvetec.sgonline.fragments;

import android.view.View;

/**
 * Buttons on the GamesFragment screen, chosen by the action code.
 */
public final class GamesFragmentClickListener implements View.OnClickListener {
    // Selects which handler onClick() calls.
    public final int action;
    public final GamesFragment fragment;

    public GamesFragmentClickListener(GamesFragment gamesFragment, int i) {
        this.action = i;
        this.fragment = gamesFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Codes 0 to 3 map to named screens; any other value opens support.
        switch (this.action) {
            case 0:
                GamesFragment.onAddPointsClick(this.fragment, view);
                return;
            case 1:
                GamesFragment.onWithdrawClick(this.fragment, view);
                return;
            case 2:
                GamesFragment.onStarlineClick(this.fragment, view);
                return;
            case 3:
                GamesFragment.onJackpotClick(this.fragment, view);
                return;
            default:
                GamesFragment.onSupportClick(this.fragment, view);
                return;
        }
    }
}
