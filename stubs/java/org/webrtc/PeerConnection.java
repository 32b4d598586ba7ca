// Stand-in for org.webrtc.PeerConnection (WebRTC's native library can't load on this JVM). Offers are SDP text,
// local candidates are host candidate lines, and the ICE state follows the exchanged descriptions and candidates:
// it connects once an answer and a remote candidate are in. No packets are sent and no audio flows. Observers are
// called on the caller's thread.
package org.webrtc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class PeerConnection {

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER,
        HAVE_REMOTE_PRANSWER, CLOSED }

    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    public enum SdpSemantics { PLAN_B, UNIFIED_PLAN }

    public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;

        private IceServer(List<String> urls, String username, String password) {
            this.urls = urls;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(List<String> urls) {
            return new Builder(urls);
        }

        public static class Builder {
            private final List<String> urls;
            private String username = "";
            private String password = "";

            private Builder(List<String> urls) {
                this.urls = new ArrayList<>(urls);
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(urls, username, password);
            }
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        default void onStandardizedIceConnectionChange(IceConnectionState newState) { }

        default void onConnectionChange(PeerConnectionState newState) { }

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) { }
    }

    private final Observer observer;
    private final List<String> trackLines = new ArrayList<>();
    private final long sessionId = Math.abs(new Random().nextLong());
    private final int port = 49152 + new Random().nextInt(16383);
    private int version;
    private String ufrag;
    private String pwd;
    private SessionDescription local;
    private SessionDescription remote;
    private final List<String> localCandidates = new ArrayList<>();
    private final List<String> remoteCandidates = new ArrayList<>();
    private SignalingState signaling = SignalingState.STABLE;
    /** The ICE credentials the connection last came up with; a restart makes new ones. */
    private String connectedUfrag;
    private boolean closed;

    PeerConnection(RTCConfiguration config, Observer observer) {
        this.observer = observer;
    }

    /** No network is used, so ICE servers change nothing here. */
    public boolean setConfiguration(RTCConfiguration config) {
        return !closed;
    }

    public void addTrack(AudioTrack track, List<String> streamIds) {
        // Returns no RtpSender and never calls onRenegotiationNeeded, both of which WebRTC's
        // addTrack does.
        for (String streamId : streamIds) {
            trackLines.add("a=msid:" + streamId + " " + track.id);
        }
    }

    public void createOffer(SdpObserver sdp, MediaConstraints constraints) {
        if (closed) {
            sdp.onCreateFailure("PeerConnection is closed");
            return;
        }
        if (ufrag == null || constraints.isTrue("IceRestart")) {
            ufrag = token(8);
            pwd = token(24);
        }
        boolean receive = constraints.isTrue("OfferToReceiveAudio");
        String direction = trackLines.isEmpty()
                ? (receive ? "recvonly" : "inactive")
                : (receive ? "sendrecv" : "sendonly");
        StringBuilder s = new StringBuilder()
                .append("v=0\r\n")
                .append("o=- ").append(sessionId).append(' ').append(++version).append(" IN IP4 127.0.0.1\r\n")
                .append("s=-\r\nt=0 0\r\na=group:BUNDLE 0\r\n")
                .append("m=audio 9 UDP/TLS/RTP/SAVPF 111\r\nc=IN IP4 0.0.0.0\r\n")
                .append("a=ice-ufrag:").append(ufrag).append("\r\n")
                .append("a=ice-pwd:").append(pwd).append("\r\n")
                .append("a=mid:0\r\na=").append(direction).append("\r\n");
        for (String line : trackLines) {
            s.append(line).append("\r\n");
        }
        s.append("a=rtpmap:111 opus/48000/2\r\n");
        sdp.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, s.toString()));
    }

    public void setLocalDescription(SdpObserver sdp, SessionDescription desc) {
        if (closed) {
            sdp.onSetFailure("PeerConnection is closed");
            return;
        }
        boolean fresh = local == null || !local.description.contains("a=ice-ufrag:" + ufrag + "\r\n");
        local = desc;
        // Any non-offer, pranswer included, goes to STABLE and no state is checked; WebRTC rejects
        // a local answer without a pending remote offer and moves a pranswer to
        // HAVE_LOCAL_PRANSWER.
        setSignaling(desc.type == SessionDescription.Type.OFFER
                ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE);
        sdp.onSetSuccess();
        // Gathering runs inside this call, yields one loopback host candidate and ignores the ICE
        // servers; WebRTC gathers asynchronously, after onSetSuccess, from real interfaces and any
        // STUN or TURN server.
        if (fresh) {
            // New ICE credentials: gather this machine's host candidate for them.
            localCandidates.clear();
            observer.onIceGatheringChange(IceGatheringState.GATHERING);
            String candidate = "candidate:1 1 udp 2122260223 127.0.0.1 " + port + " typ host generation 0 ufrag "
                    + ufrag;
            localCandidates.add(candidate);
            observer.onIceCandidate(new IceCandidate("0", 0, candidate));
            observer.onIceGatheringChange(IceGatheringState.COMPLETE);
        }
    }

    public void setRemoteDescription(SdpObserver sdp, SessionDescription desc) {
        if (closed) {
            sdp.onSetFailure("PeerConnection is closed");
            return;
        }
        if (desc.description == null || !desc.description.startsWith("v=0")) {
            sdp.onSetFailure("Failed to parse SessionDescription");
            return;
        }
        // Only an answer is state-checked; WebRTC also fails a remote offer while a local offer is
        // pending, and parses the whole description rather than just the v=0 prefix.
        if (desc.type == SessionDescription.Type.ANSWER && signaling != SignalingState.HAVE_LOCAL_OFFER) {
            sdp.onSetFailure("Called in wrong state: " + signaling);
            return;
        }
        remote = desc;
        remoteCandidates.clear();
        for (String line : desc.description.split("\r?\n")) {
            if (line.startsWith("a=candidate:")) remoteCandidates.add(line.substring(2));
        }
        setSignaling(desc.type == SessionDescription.Type.OFFER
                ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
        sdp.onSetSuccess();
        connectIfReady();
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        if (closed || remote == null) return false;
        remoteCandidates.add(candidate.sdp);
        connectIfReady();
        return true;
    }

    public void getStats(RTCStatsCollectorCallback callback) {
        Map<String, RTCStats> all = new LinkedHashMap<>();
        // Only the four entries of a connected pair are reported, with zero bytes; WebRTC's report
        // also holds codec, RTP and peer-connection stats, and is not empty before connecting.
        if (!closed && connectedUfrag != null) {
            all.put("L1", new RTCStats("local-candidate", "L1",
                    members("candidateType", typeOf(localCandidates.get(localCandidates.size() - 1)))));
            all.put("R1", new RTCStats("remote-candidate", "R1",
                    members("candidateType", typeOf(remoteCandidates.get(remoteCandidates.size() - 1)))));
            Map<String, Object> pair = members("localCandidateId", "L1");
            pair.put("remoteCandidateId", "R1");
            pair.put("state", "succeeded");
            pair.put("nominated", Boolean.TRUE);
            // No media flows through this stand-in.
            pair.put("bytesSent", 0L);
            pair.put("bytesReceived", 0L);
            all.put("CP1", new RTCStats("candidate-pair", "CP1", pair));
            all.put("T1", new RTCStats("transport", "T1", members("selectedCandidatePairId", "CP1")));
        }
        callback.onStatsDelivered(new RTCStatsReport(all));
    }

    public void close() {
        if (closed) return;
        closed = true;
        setSignaling(SignalingState.CLOSED);
        observer.onIceConnectionChange(IceConnectionState.CLOSED);
        observer.onConnectionChange(PeerConnectionState.CLOSED);
    }

    /** Closes; there is no native memory to free here. */
    public void dispose() {
        close();
    }

    /** Both descriptions agreed and a candidate on each side for the current credentials: connected. */
    private void connectIfReady() {
        if (signaling != SignalingState.STABLE || local == null || remote == null
                || localCandidates.isEmpty() || remoteCandidates.isEmpty() || ufrag.equals(connectedUfrag)) {
            return;
        }
        // Candidate text is never checked or contacted, so any remote candidate connects, and the
        // whole CHECKING to CONNECTED run happens within the triggering call.
        connectedUfrag = ufrag;
        observer.onIceConnectionChange(IceConnectionState.CHECKING);
        observer.onConnectionChange(PeerConnectionState.CONNECTING);
        observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        observer.onStandardizedIceConnectionChange(IceConnectionState.CONNECTED);
        observer.onConnectionChange(PeerConnectionState.CONNECTED);
    }

    private void setSignaling(SignalingState state) {
        if (signaling == state) return;
        signaling = state;
        observer.onSignalingChange(state);
    }

    private static Map<String, Object> members(String key, Object value) {
        Map<String, Object> m = new HashMap<>();
        m.put(key, value);
        return m;
    }

    private static String typeOf(String candidate) {
        String[] parts = candidate.split(" ");
        for (int i = 0; i + 1 < parts.length; i++) {
            if ("typ".equals(parts[i])) return parts[i + 1];
        }
        return "host";
    }

    private static String token(int length) {
        return UUID.randomUUID().toString().replace("-", "").substring(0, length);
    }
}
