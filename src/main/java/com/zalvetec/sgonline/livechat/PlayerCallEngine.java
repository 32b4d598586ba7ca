/*
 * Runs a one-way audio call over WebRTC: openAndOffer tears down any earlier call, builds a peer
 * connection with one microphone track and sends an offer, and the peer's answer and ICE
 * candidates are then fed back through onRemoteAnswer and onRemoteIce. Remote candidates that
 * arrive before the answer is applied wait in pendingRemoteIce, gated by remoteDescriptionSet, and
 * are flushed once the answer is set. Results from WebRTC threads are posted to the main looper
 * before they reach the Listener. A self-rescheduling statsTick logs the active candidate pair
 * until close, which frees the media objects and puts audio routing back to normal mode.
 */
package com.zalvetec.sgonline.livechat;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RTCStats;
import org.webrtc.RTCStatsCollectorCallback;
import org.webrtc.RTCStatsReport;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.audio.JavaAudioDeviceModule;

/**
 * Audio-only WebRTC engine for a player's call: it offers a single microphone
 * track, hands local SDP and ICE candidates to the {@link Listener} and logs
 * the selected candidate pair while a connection is open.
 */
public final class PlayerCallEngine {

    private static final String TAG = "PlayerCallEngine";

    /**
     * onLocalOffer, onLocalIce and onFailed are always called on the main looper, because every
     * call site goes through main.post.
     */
    public interface Listener {

        void onLocalOffer(String sdp);

        void onLocalIce(JSONObject cand);

        void onConnected();

        void onFailed(String reason);
    }

    /** Converts a JSON iceServers array into PeerConnection.IceServer entries; entries without URLs are skipped. */
    public static List<PeerConnection.IceServer> parseIceServers(JSONArray arr) {
        // A null array gives an empty list. Example: {"urls":["stun:a",""],"username":""} keeps
        // only "stun:a" and sets no credentials.
        List<PeerConnection.IceServer> out = new ArrayList<>();
        if (arr == null) {
            return out;
        }
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            if (o == null) continue;
            // urls must be a JSON array; any other form leaves the list empty, so the entry is
            // skipped.
            JSONArray urls = o.optJSONArray("urls");
            List<String> list = new ArrayList<>();
            if (urls != null) for (int j = 0; j < urls.length(); j++) {
                list.add(urls.optString(j));
            }
            list.removeAll(Collections.singleton(""));
            if (list.isEmpty()) continue;
            PeerConnection.IceServer.Builder b =
                PeerConnection.IceServer.builder(list);
            String user = o.optString("username", "");
            String cred = o.optString("credential", "");
            if (!user.isEmpty()) b.setUsername(user);
            if (!cred.isEmpty()) b.setPassword(cred);
            out.add(b.createIceServer());
        }
        return out;
    }

    private final Context app;
    private final Listener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * Static so that PeerConnectionFactory.initialize runs once per process, even when several
     * engines each build their own factory.
     */
    private static boolean factoryReady = false;
    /**
     * Built lazily by ensureFactory; close does not dispose it, so later openAndOffer calls reuse
     * it.
     */
    private PeerConnectionFactory factory;
    private PeerConnection pc;
    private AudioSource audioSource;
    private AudioTrack audioTrack;

    /**
     * Holds remote candidates that arrive while no answer is applied, because adding a candidate
     * before the remote description is set is rejected.
     */
    private final List<IceCandidate> pendingRemoteIce = new ArrayList<>();
    private boolean remoteDescriptionSet = false;
    private boolean muted = false;
    private boolean speaker = false;

    // Logs the selected candidate pair every five seconds while a connection is open.
    private final Runnable statsTick = new Runnable() {
        @Override public void run() {
            // Reads pc once into a local so a concurrent close cannot null it between the check
            // and getStats; once pc is null the tick stops rescheduling itself.
            PeerConnection p = pc;
            if (p == null) return;
            p.getStats(new RTCStatsCollectorCallback() {
                @Override
                public void onStatsDelivered(RTCStatsReport report) {
                    logSelectedPair(report);
                }
            });
            main.postDelayed(this, 5000);
        }
    };

    /**
     * Uses two passes: the first finds the pair id named by a transport entry (the last such entry
     * wins), and the second logs that pair, or, when no transport names one, every pair that is
     * nominated and in the succeeded state.
     */
    static void logSelectedPair(RTCStatsReport report) {
        Map<String, RTCStats> all = report.getStatsMap();
        String selectedId = null;
        for (RTCStats s : all.values()) {
            if ("transport".equals(s.getType())
                    && s.getMembers().get("selectedCandidatePairId") != null) {
                selectedId = String.valueOf(s.getMembers().get("selectedCandidatePairId"));
            }
        }
        for (RTCStats s : all.values()) {
            if (!"candidate-pair".equals(s.getType())) continue;
            Map<String, Object> m = s.getMembers();
            boolean pick = selectedId != null
                ? selectedId.equals(s.getId())
                : (Boolean.TRUE.equals(m.get("nominated")) && "succeeded".equals(m.get("state")));
            if (!pick) continue;
            // The pair refers to its candidates by id; a missing entry prints "?" in place of its
            // type.
            RTCStats lcand = all.get(String.valueOf(m.get("localCandidateId")));
            RTCStats rcand = all.get(String.valueOf(m.get("remoteCandidateId")));
            Log.i(TAG, "stats: pair "
                + (lcand != null ? lcand.getMembers().get("candidateType") : "?")
                + "->"
                + (rcand != null ? rcand.getMembers().get("candidateType") : "?")
                + " rtt=" + m.get("currentRoundTripTime")
                + " in=" + m.get("bytesReceived")
                + " out=" + m.get("bytesSent"));
        }
    }

    public PlayerCallEngine(Context context, Listener listener) {
        this.app = context.getApplicationContext();
        this.listener = listener;
    }

    /**
     * Returns the word after " typ ", or "?" when absent. Example: "... 54321 typ srflx raddr ..."
     * gives "srflx"; if nothing follows the type, the rest of the string is returned.
     */
    private static String candType(String sdp) {
        int i = sdp.indexOf(" typ ");
        if (i < 0) return "?";
        String rest = sdp.substring(i + 5);
        int sp = rest.indexOf(' ');
        return sp < 0 ? rest : rest.substring(0, sp);
    }

    // SDP observer that reports create/set failures through fail().
    public class Sdp implements SdpObserver {

        private final String what;

        public Sdp(String what) {
            this.what = what;
        }

        @Override
        public void onCreateSuccess(SessionDescription desc) {
        }

        @Override
        public void onSetSuccess() {
        }

        @Override
        public void onCreateFailure(String error) {
            fail(what + ": " + error);
        }

        @Override
        public void onSetFailure(String error) {
            fail(what + ": " + error);
        }
    }

    /**
     * Posted to the main looper because the SdpObserver and Observer callbacks arrive on WebRTC
     * threads.
     */
    private void fail(String reason) {
        Log.w(TAG, "failed: " + reason);
        main.post(() -> listener.onFailed(reason));
    }

    /**
     * Opens a fresh peer connection, attaches a microphone track and sends
     * the first offer.
     */
    public void openAndOffer(final List<PeerConnection.IceServer> iceServers) {
        // Tears down any previous call first, so calling this twice leaves a single live
        // connection.
        close();
        ensureFactory();
        PeerConnection.RTCConfiguration cfg = config(iceServers);
        pc = factory.createPeerConnection(cfg, new PeerConnection.Observer() {

            public void onDataChannel(DataChannel dc) {
            }

            public void onIceGatheringChange(PeerConnection.IceGatheringState s) {
            }

            public void onRenegotiationNeeded() {
            }

            public void onIceConnectionReceivingChange(boolean r) {
            }

            public void onAddStream(MediaStream s) {
            }

            public void onRemoveStream(MediaStream s) {
            }

            public void onIceCandidatesRemoved(IceCandidate[] c) {
            }

            @Override
            public void onSignalingChange(PeerConnection.SignalingState s) {
            }

            @Override
            public void onConnectionChange(PeerConnection.PeerConnectionState s) {
            }

            @Override
            public void onAddTrack(RtpReceiver r, MediaStream[] s) {
            }

            @Override
            public void onStandardizedIceConnectionChange(PeerConnection.IceConnectionState s) {
            }

            // CONNECTED and COMPLETED can both occur in one call, so a ConnectedRunnable may be
            // posted more than once.
            public void onIceConnectionChange(PeerConnection.IceConnectionState s) {
                Log.i(TAG, "ice: " + s);
                switch (s) {
                    case CONNECTED:
                    case COMPLETED:
                        main.post(new ConnectedRunnable(1, PlayerCallEngine.this.listener));
                        break;

                    case FAILED:
                        fail("Connection lost");
                        break;

                    default:
                        break;
                }
            }

            // With continual gathering this can keep firing for the life of the call, and each
            // candidate becomes its own onLocalIce message.
            public void onIceCandidate(IceCandidate c) {
                // Only the candidate type is logged.
                Log.i(TAG, "local candidate: " + candType(c.sdp));
                JSONObject j = new JSONObject();
                try {
                    j.put("candidate", c.sdp);
                    j.put("sdpMid", c.sdpMid);
                    j.put("sdpMLineIndex", c.sdpMLineIndex);
                } catch (Exception ignored) {
                }
                main.post(() -> listener.onLocalIce(j));
            }
        });
        // createPeerConnection can return null, in which case nothing else is built and the
        // listener hears "Could not start audio".
        if (pc == null) {
            fail("Could not start audio");
            return;
        }
        MediaConstraints audioConstraints = new MediaConstraints();
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "true"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "true"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googAutoGainControl", "true"));
        audioSource = factory.createAudioSource(audioConstraints);
        audioTrack = factory.createAudioTrack("audio0", audioSource);
        // Applies a mute chosen before the call opened, since muted is kept across calls.
        audioTrack.setEnabled(!muted);
        pc.addTrack(audioTrack, Collections.singletonList("stream0"));
        // Resets negotiation state so candidates from an earlier call can never be added to this
        // connection.
        remoteDescriptionSet = false;
        pendingRemoteIce.clear();
        main.removeCallbacks(statsTick);
        // The first stats log comes five seconds after opening; removeCallbacks above keeps only
        // one tick chain running.
        main.postDelayed(statsTick, 5000);
        // Put the audio system into communication mode for the call.
        AudioManager voiceManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        if (voiceManager != null) {
            voiceManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
        // Sends a normal offer without an ICE restart.
        offer(false);
    }

    /** Re-negotiates with an ICE restart, applying new ICE servers when given. */
    public void restart(List<PeerConnection.IceServer> iceServers) {
        // Does nothing without an open connection; a null or empty list keeps the current ICE
        // servers.
        if (pc == null) return;
        if (iceServers != null && !iceServers.isEmpty()) {
            pc.setConfiguration(config(iceServers));
        }
        offer(true);
    }

    /** Applies the remote answer to our offer. */
    public void onRemoteAnswer(String sdp) {
        PeerConnection p = pc;
        if (p == null) return;
        p.setRemoteDescription(new Sdp("setRemote") {
            @Override
            public void onSetSuccess() {
                // Moves to the main looper before touching pendingRemoteIce and
                // remoteDescriptionSet.
                main.post(() -> applyPendingIce(p));
            }

            // Flush candidates that arrived before the answer was applied.
            private void applyPendingIce(final PeerConnection p) {
                remoteDescriptionSet = true;
                for (IceCandidate c : pendingRemoteIce) p.addIceCandidate(c);
                // Candidates that were applied here are dropped, so they are not added again.
                pendingRemoteIce.clear();
            }
        }, new SessionDescription(SessionDescription.Type.ANSWER, sdp));
    }

    public void onRemoteIce(JSONObject cand) {
        if (pc == null || cand == null) return;
        String sdp = cand.optString("candidate", "");
        if (sdp.isEmpty()) return;
        // A missing sdpMid becomes "" and a missing sdpMLineIndex becomes 0; an empty candidate
        // string is ignored before this point.
        IceCandidate c = new IceCandidate(
            cand.optString("sdpMid", ""), cand.optInt("sdpMLineIndex", 0), sdp);
        if (remoteDescriptionSet) {
            pc.addIceCandidate(c);
        } else {
            pendingRemoteIce.add(c);
        }
    }

    /**
     * Switches call audio between the loudspeaker and the earpiece. On API 31+
     * the matching communication device is selected; otherwise speakerphone
     * is toggled.
     */
    public void setSpeaker(boolean enable) {
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) return;
        // Routing changes only apply in communication mode, so it is set again even when
        // openAndOffer already did it.
        am.setMode(AudioManager.MODE_IN_COMMUNICATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AudioDeviceInfo target = null;
            for (AudioDeviceInfo device : am.getAvailableCommunicationDevices()) {
                int type = device.getType();
                if (enable && type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) {
                    target = device;
                    break;
                }
                if (!enable && type == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE) {
                    target = device;
                    break;
                }
            }
            // If the speaker is wanted but not listed, routing is left unchanged; if the earpiece
            // is not listed, the chosen device is cleared and the default route applies.
            if (target != null) {
                am.setCommunicationDevice(target);
            } else if (!enable) {
                am.clearCommunicationDevice();
            }
        } else {
            am.setSpeakerphoneOn(enable);
        }
        // Records the requested state even when no matching device was found.
        speaker = enable;
    }

    public void setMuted(boolean m) {
        muted = m;
        if (audioTrack != null) {
            audioTrack.setEnabled(!m);
        }
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isSpeakerOn() {
        return speaker;
    }

    public boolean isOpen() {
        return pc != null;
    }

    /**
     * Safe to call again: each resource is freed only when present and then nulled. muted is left
     * as is, so the next call starts with the same mute state.
     */
    public void close() {
        main.removeCallbacks(statsTick);
        pendingRemoteIce.clear();
        remoteDescriptionSet = false;
        if (pc != null) {
            try {
                pc.close();
                // close stops the connection before dispose frees it; errors from either are
                // swallowed so the track and source below are still freed.
                pc.dispose();
            } catch (Exception ignored) {
            }
            pc = null;
        }
        if (audioTrack != null) {
            audioTrack.dispose();
            audioTrack = null;
        }
        if (audioSource != null) {
            audioSource.dispose();
            audioSource = null;
        }
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                am.clearCommunicationDevice();
            } else {
                am.setSpeakerphoneOn(false);
            }
            am.setMode(AudioManager.MODE_NORMAL);
        }
        speaker = false;
    }

    private void offer(boolean restart) {
        PeerConnection p = pc;
        if (p == null) return;
        MediaConstraints constraints = new MediaConstraints();
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "false"));
        if (restart) {
            constraints.mandatory.add(new MediaConstraints.KeyValuePair("IceRestart", "true"));
        }
        // Cleared so candidates that arrive after this offer and before its answer are queued
        // instead of added to the connection.
        remoteDescriptionSet = false;
        // Chain: createOffer, then setLocalDescription, then the listener. The SDP is only handed
        // out once it is set locally, and a failure at either step goes to fail with that step's
        // name.
        p.createOffer(new Sdp("createOffer") {
            @Override
            public void onCreateSuccess(final SessionDescription desc) {
                p.setLocalDescription(new Sdp("setLocal") {
                    @Override
                    public void onSetSuccess() {
                        // Hand the offer to the listener on the main thread.
                        main.post(() -> listener.onLocalOffer(desc.description));
                    }
                }, desc);
            }
        }, constraints);
    }

    private static PeerConnection.RTCConfiguration config(List<PeerConnection.IceServer> iceServers) {
        PeerConnection.RTCConfiguration cfg = new PeerConnection.RTCConfiguration(iceServers);
        // Unified Plan is what allows the addTrack call with a stream id in openAndOffer.
        cfg.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
        // Keeps gathering after the first round, so new local candidates, for example after a
        // network change, still reach the listener.
        cfg.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
        return cfg;
    }

    private void ensureFactory() {
        if (factory != null) return;
        if (!factoryReady) {
            PeerConnectionFactory.initialize(
                PeerConnectionFactory.InitializationOptions.builder(app)
                    .setEnableInternalTracer(false)
                    .createInitializationOptions());
            factoryReady = true;
        }
        JavaAudioDeviceModule adm =
            JavaAudioDeviceModule.builder(app)
                .setUseHardwareAcousticEchoCanceler(true)
                .setUseHardwareNoiseSuppressor(true)
                .createAudioDeviceModule();
        factory = PeerConnectionFactory.builder()
            .setAudioDeviceModule(adm)
            .createPeerConnectionFactory();
        // Only the local reference is released once the factory has been built with the module.
        adm.release();
    }

}
