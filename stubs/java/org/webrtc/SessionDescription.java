// Stand-in for org.webrtc.SessionDescription (WebRTC's native library can't load on this JVM): an SDP as text.
package org.webrtc;

public class SessionDescription {

    /**
     * Lacks the library's canonicalForm and fromCanonicalForm.
     */
    public enum Type { OFFER, PRANSWER, ANSWER, ROLLBACK }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
