// Stand-in for org.webrtc.RTCStatsReport (WebRTC's native library can't load on this JVM).
package org.webrtc;

import java.util.Map;

/**
 * Lacks the library's getTimestampUs.
 */
public class RTCStatsReport {

    private final Map<String, RTCStats> stats;

    RTCStatsReport(Map<String, RTCStats> stats) {
        this.stats = stats;
    }

    public Map<String, RTCStats> getStatsMap() { return stats; }
}
