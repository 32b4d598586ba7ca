// Stand-in for org.webrtc.RTCStats (WebRTC's native library can't load on this JVM).
package org.webrtc;

import java.util.Map;

/**
 * Lacks the library's getTimestampUs.
 */
public class RTCStats {

    private final String type;
    private final String id;
    private final Map<String, Object> members;

    RTCStats(String type, String id, Map<String, Object> members) {
        this.type = type;
        this.id = id;
        this.members = members;
    }

    public String getType() { return type; }

    public String getId() { return id; }

    public Map<String, Object> getMembers() { return members; }
}
