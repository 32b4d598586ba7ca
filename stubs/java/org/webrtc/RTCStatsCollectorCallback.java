// Stand-in for org.webrtc.RTCStatsCollectorCallback (WebRTC's native library can't load on this JVM).
package org.webrtc;

public interface RTCStatsCollectorCallback {

    void onStatsDelivered(RTCStatsReport report);
}
