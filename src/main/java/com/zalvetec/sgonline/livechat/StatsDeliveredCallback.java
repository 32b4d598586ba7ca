package com.zalvetec.sgonline.livechat;

/**
 * Passes each delivered stats report to PlayerCallEngine.logSelectedPair.
 */
public final class StatsDeliveredCallback implements org.webrtc.RTCStatsCollectorCallback {
    @Override
    public final void onStatsDelivered(org.webrtc.RTCStatsReport r) { PlayerCallEngine.logSelectedPair(r); }
}
