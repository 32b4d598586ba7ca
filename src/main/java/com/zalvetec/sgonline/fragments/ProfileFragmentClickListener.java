/*
 * Dispatches profile-screen clicks to ProfileFragment instance methods: code 0 opens add points, 1
 * opens withdraw, 2 opens security, and any other code opens check-in.
 */
package com.zalvetec.sgonline.fragments;

import android.view.View;

public final class ProfileFragmentClickListener implements View.OnClickListener {
    // Selects which handler onClick() calls.
    public final int action;
    public final ProfileFragment fragment;

    /**
     * The clicked view is forwarded along with the call, so each target method receives the exact
     * view that fired.
     */
    public ProfileFragmentClickListener(ProfileFragment profileFragment, int action) {
        this.action = action;
        this.fragment = profileFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.fragment.openAddPoints(view);
                return;
            case 1:
                this.fragment.openWithdrawPoints(view);
                return;
            case 2:
                this.fragment.openSecurity(view);
                return;
            // Any code other than 0 to 2 falls through to check-in.
            default:
                this.fragment.openCheckin(view);
                return;
        }
    }
}
