/*
 * Acts as both the check-in card listener and the swipe-to-refresh listener for one
 * CheckinActivity, turning each event into a call on that activity.
 */
package com.zalvetec.sgonline;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalvetec.sgonline.api.response.CheckinStatus;

public final class CheckinListener implements CheckinCard.Listener, SwipeRefreshLayout.OnRefreshListener {
    public final CheckinActivity activity;

    public CheckinListener(CheckinActivity checkinActivity) {
        this.activity = checkinActivity;
    }

    @Override // com.zalvetec.sgonline.CheckinCard.Listener
    public void onClaimed(CheckinStatus status) {
        // The claimed status is handed to onRefreshRequested unchanged.
        this.activity.onRefreshRequested(status);
    }

    @Override // androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
    public void onRefresh() {
        // A pull gesture triggers load on the activity.
        this.activity.load();
    }
}
