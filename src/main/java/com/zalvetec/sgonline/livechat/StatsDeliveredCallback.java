package com.zalvetec.sgonline.livechat;

/**
 * Passes each delivered stats report to PlayerCallEngine$3.logSelectedPair.
 */
public final class StatsDeliveredCallback implements org.webrtc.RTCStatsCollectorCallback {
    @Override
    public final void onStatsDelivered(org.webrtc.RTCStatsReport r) { PlayerCallEngine$3.logSelectedPair(r); }
}
