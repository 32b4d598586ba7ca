package com.zalvetec.sgonline.fragments;

import android.view.View;

/**
 * Profile screen buttons, chosen by the action code.
 */
public final class ProfileFragmentClickListener implements View.OnClickListener {
    // Selects which handler onClick() calls.
    public final int action;
    public final ProfileFragment fragment;

    public ProfileFragmentClickListener(ProfileFragment profileFragment, int i) {
        this.action = i;
        this.fragment = profileFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Codes 0 to 2 are named actions; any other value launches check-in.
        switch (this.action) {
            case 0:
                ProfileFragment.goAddPoints(this.fragment, view);
                return;
            case 1:
                ProfileFragment.goWithdrawPoints(this.fragment, view);
                return;
            case 2:
                ProfileFragment.launchSecurity(this.fragment, view);
                return;
            default:
                ProfileFragment.launchCheckin(this.fragment, view);
                return;
        }
    }
}
