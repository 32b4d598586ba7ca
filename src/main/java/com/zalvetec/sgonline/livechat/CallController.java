package com.zalvetec.sgonline.livechat;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;

import com.zalvetec.sgonline.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.webrtc.PeerConnection;

/**
 * The player-side call coordinator.
 *
 * It ties the {@link ChatSocket} signalling channel to the
 * {@link PlayerCallEngine} WebRTC engine so that every screen can simply ask
 * "are we in a call?" and start one.
 *
 *  - A process-wide singleton bound to the application context, not to one Activity.
 *  - Holds the {@code "call"} {@link LiveSession} feature for the duration
 *    of a call.
 *
 * Signalling frames are small JSON objects on the chat WebSocket. SDP and ICE
 * candidates are passed through to {@link PlayerCallEngine} without being
 * parsed here.
 */
public final class CallController
{

    private static final String TAG = "CallController";

    /** How long an outgoing invite or an incoming ring waits for an answer. */
    private static final long RING_TIMEOUT_MS = 45_000L;

    /** How long CONNECTING may last before the call is ended as failed. */
    private static final long CONNECT_TIMEOUT_MS = 30_000L;

    /** Observers of the call state. */
    public interface Listener
    {
        void onCallChanged(Snapshot snapshot);

        /**
         * The call could not be placed and nobody is coming, so the chat
         * can leave a note instead.
         */
        default void onNoAgent(String reason) { }

        /**
         * Does this listener consume {@link #onNoAgent} itself?
         *
         * When no registered listener does, the reason is held until one is
         * added.
         */
        default boolean handlesNoAgent() { return false; }
    }

    public enum State
    {
        IDLE,
        CALLING,
        QUEUED,
        RINGING_IN,
        CONNECTING,
        ACTIVE,
        RECONNECTING
    }

    private static CallController instance;

    public static synchronized CallController get(Context context)
    {
        if (instance == null) {
            instance = new CallController(context.getApplicationContext());
        }
        return instance;
    }

    /** An immutable view of the call state for rendering. */
    public static final class Snapshot
    {
        public final State state;
        public final String agent;
        public final long activeSince;
        public final boolean muted;
        public final boolean speaker;
        /** Why the last call ended, already formatted, with its duration if it connected. */
        public final String outcome;
        /**
         * Bumped on every end, so two ends with identical outcome text are
         * still told apart.
         */
        public final int endedSeq;
        public final int position;

        public Snapshot(State state, String agent, long activeSince, boolean muted, boolean speaker,
                String outcome, int endedSeq, int position)
        {
            this.state = state;
            this.agent = agent;
            this.activeSince = activeSince;
            this.muted = muted;
            this.speaker = speaker;
            this.outcome = outcome;
            this.endedSeq = endedSeq;
            this.position = position;
        }

        public boolean inCall() { return state != State.IDLE; }
    }

    private final Context app;
    private final LiveSession live;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private State state = State.IDLE;
    private String callId = "";
    private String agent = "";
    private long activeSince = 0L;
    private String outcome = "";
    private int endedSeq = 0;
    private int position = 0;

    /** Held until a listener that handles it is added - see addListener. */
    private String pendingNoAgent;
    private long pendingNoAgentAt = 0L;

    private PlayerCallEngine engine;
    private MediaPlayer ringPlayer;
    /** ICE servers delivered with an incoming ring, used on accept. */
    private List<PeerConnection.IceServer> ringIceServers = new ArrayList<>();

    private final Runnable ringTimeout = () -> ringTimeoutExpired();

    private final Runnable connectTimeout = () -> connectTimeoutExpired();

    private CallController(Context context)
    {
        app = context;
        live = LiveSession.get(context);
    }

    // ------------------------------------------------------------- observers

    public void addListener(Listener listener)
    {
        listeners.add(listener);
        // A new listener gets the current state straight away, before any held no-agent reason.
        listener.onCallChanged(snapshot());
        if (pendingNoAgent != null && listener.handlesNoAgent()) {
            // A held reason older than 60 seconds is dropped silently; it is cleared either way so
            // it is delivered at most once.
            boolean fresh = SystemClock.elapsedRealtime() - pendingNoAgentAt < 60_000L;
            String reason = pendingNoAgent;
            pendingNoAgent = null;
            if (fresh) {
                listener.onNoAgent(reason);
            }
        }
    }

    public void removeListener(Listener listener)
    {
        listeners.remove(listener);
    }

    public State state()
    {
        return state;
    }

    public boolean inCall()
    {
        return state != State.IDLE;
    }

    public Snapshot snapshot()
    {
        return new Snapshot(state, agent, activeSince,
                engine != null && engine.isMuted(),
                engine != null && engine.isSpeakerOn(), outcome, endedSeq, position);
    }

    // --------------------------------------------------------------- outgoing

    /**
     * Start a call as the player.
     *
     * @return false if already in a call, the socket is not live, or the
     *         invite could not be sent.
     */
    public boolean start()
    {
        if (inCall() || !live.socket().isLive()) {
            return false;
        }

        // A 16-character hex id: the 32 hex digits of a random UUID with dashes dropped, cut to
        // the first 16. It goes out in every frame this side sends and filters incoming frames.
        callId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        agent = "";
        activeSince = 0L;
        outcome = "";
        state = State.CALLING;

        // Acquired before the invite is sent so the session is held while CALLING; if the send
        // fails it is released at once, keeping acquire and release paired.
        live.acquire("call");

        boolean sent = live.socket().call(frame("invite"));
        if (!sent) {
            state = State.IDLE;
            live.release("call");
            return false;
        }

        // Remove first so a single pending timeout exists; posting twice would let a stale one end
        // a later call.
        main.removeCallbacks(ringTimeout);
        main.postDelayed(ringTimeout, RING_TIMEOUT_MS);
        showScreen();
        changed();
        return true;
    }

    /** Give up on a call that nobody picked up, to leave a voice note instead. */
    public void leaveForVoiceNote()
    {
        if (state != State.CALLING && state != State.QUEUED) {
            return;
        }
        // The end frame is sent first, then the note offer, so listeners see IDLE before they are
        // told to offer a note.
        end(true, "", true);
        offerNote("player_chose_note");
    }

    /** Report why no agent is coming, or hold the reason if nobody handles it yet. */
    private void offerNote(String reason)
    {
        // Deliver to every listener that handles it; otherwise keep it for addListener.
        boolean drained = false;
        for (Listener listener : listeners) {
            if (listener.handlesNoAgent()) {
                listener.onNoAgent(reason);
                drained = true;
            }
        }
        if (!drained) {
            pendingNoAgent = reason;
            pendingNoAgentAt = SystemClock.elapsedRealtime();
        }
    }

    /** Navigate to the in-call screen. */
    public void showScreen()
    {
        Intent intent = new Intent(app, PlayerCallActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        app.startActivity(intent);
    }

    // --------------------------------------------------------------- incoming

    /** A call frame arrived on the chat WebSocket. */
    public void onCallFrame(JSONObject msg)
    {
        String action = msg.optString("action", "");
        Log.i(TAG, "frame " + action + " in " + state);

        // A ring is handled before the in-call check because it arrives while IDLE; onIncomingRing
        // ignores it when a call is already up.
        if ("ring".equals(action)) {
            onIncomingRing(msg);
            return;
        }

        if (!inCall()) {
            return;
        }

        String thisCall = msg.optString("callId", "");
        // Frames without a callId are accepted for the current call; frames naming another call
        // are ignored.
        if (!thisCall.isEmpty() && !thisCall.equals(callId)) {
            return;
        }

        switch (action) {
            case "accept" -> {
                if (state == State.CALLING || state == State.QUEUED) {
                    main.removeCallbacks(ringTimeout);
                    agent = msg.optString("agent", "");
                    state = State.CONNECTING;
                    // The connect deadline is armed before the engine opens, so a stall inside the
                    // engine still ends the call.
                    armConnectTimeout();
                    openEngine(PlayerCallEngine.parseIceServers(msg.optJSONArray("iceServers")));
                    CallService.start(app);
                    changed();
                }
            }
            case "queued" -> {
                if (state == State.CALLING || state == State.QUEUED) {
                    main.removeCallbacks(ringTimeout);
                    position = msg.optInt("position", 0);
                    state = State.QUEUED;
                    changed();
                }
            }
            case "answer" -> {
                if (engine != null) {
                    engine.onRemoteAnswer(msg.optString("sdp", ""));
                }
            }
            case "ice" -> {
                if (engine != null) {
                    engine.onRemoteIce(msg.optJSONObject("candidate"));
                }
            }
            case "reconnecting" -> {
                if (state == State.ACTIVE || state == State.CONNECTING) {
                    state = State.RECONNECTING;
                    // A reconnect gets a longer deadline than the first connect.
                    main.removeCallbacks(connectTimeout);
                    main.postDelayed(connectTimeout, 60_000L);
                    changed();
                }
            }
            case "resumed" -> {
                if (engine != null) {
                    engine.restart(PlayerCallEngine.parseIceServers(msg.optJSONArray("iceServers")));
                }
                if (state == State.RECONNECTING) {
                    // A call that was ACTIVE before returns to ACTIVE; one that never connected
                    // goes back to CONNECTING and waits for onConnected.
                    state = activeSince > 0 ? State.ACTIVE : State.CONNECTING;
                }
                // Re-armed whatever the state, replacing the 60-second reconnect deadline with the
                // normal 30-second one.
                armConnectTimeout();
                changed();
            }
            case "busy" -> {
                String why = msg.optString("reason", "");
                Log.i(TAG, "busy: " + why);
                // Remote-initiated, so no end frame is sent back; the server's reason is then
                // passed on for a note.
                end(false, app.getString(R.string.chat_call_unavailable), true);
                offerNote(why);
            }
            // Read before end() resets the state: a call still ringing in counts as missed.
            case "end", "decline" -> end(false,
                    app.getString(state == State.RINGING_IN
                            ? R.string.chat_call_missed
                            : R.string.chat_call_ended), false);
        }
    }

    private void onIncomingRing(JSONObject msg)
    {
        if (inCall()) {
            return; // already in a call
        }

        // The callId comes from the server here, unlike start() which makes its own.
        callId = msg.optString("callId", "");
        agent = msg.optString("agent", "");
        ringIceServers = PlayerCallEngine.parseIceServers(msg.optJSONArray("iceServers"));
        activeSince = 0L;
        outcome = "";
        state = State.RINGING_IN;

        live.acquire("call");

        CallService.hideIncomingCall(app);
        startRingtone();

        main.removeCallbacks(ringTimeout);
        main.postDelayed(ringTimeout, RING_TIMEOUT_MS);
        changed();
    }

    /** Accept the ringing incoming call. */
    public void answer()
    {
        if (state != State.RINGING_IN) {
            return;
        }
        stopRingtone();
        main.removeCallbacks(ringTimeout);

        state = State.CONNECTING;
        armConnectTimeout();
        // The accept frame is sent even if the socket call fails; the connect timeout then ends
        // the call.
        live.socket().call(frame("accept"));

        openEngine(ringIceServers);
        CallService.start(app);
        showScreen();
        changed();
    }

    public void decline()
    {
        if (state != State.RINGING_IN) {
            return;
        }
        end(true, app.getString(R.string.chat_call_missed), false);
    }

    /** Hang up whatever we are in. */
    public void hangUp()
    {
        if (!inCall()) {
            return;
        }
        end(true, app.getString(R.string.chat_call_ended), false);
    }

    /** An outgoing call that loses the socket before it is answered fails. */
    public void onSocketState(ChatSocket.State socket)
    {
        // Only CALLING fails on socket loss; a connected call keeps its media path and waits for
        // reconnect frames.
        if ((socket == ChatSocket.State.RECONNECTING || socket == ChatSocket.State.STOPPED)
                && state == State.CALLING) {
            end(false, app.getString(R.string.chat_call_failed), false);
        }
    }

    /** A socket error while a call is being placed ends it with that reason. */
    public void onSocketError(String reason)
    {
        if (state == State.CALLING) {
            end(false, reason, false);
        }
    }

    public void onSocketDead()
    {
        if (inCall()) {
            end(false, app.getString(R.string.chat_call_failed), false);
        }
    }

    // -------------------------------------------------------------- controls

    public void setMuted(boolean muted)
    {
        if (engine != null) {
            engine.setMuted(muted);
            changed();
        }
    }

    public void setSpeaker(boolean on)
    {
        if (engine != null) {
            engine.setSpeaker(on);
            changed();
        }
    }

    // --------------------------------------------------------------- helpers

    private void armConnectTimeout()
    {
        main.removeCallbacks(connectTimeout);
        main.postDelayed(connectTimeout, CONNECT_TIMEOUT_MS);
    }

    void connectTimeoutExpired()
    {
        if (state != State.CONNECTING && state != State.RECONNECTING) {
            return;
        }
        end(true, str(R.string.chat_call_failed), false);
    }

    void ringTimeoutExpired()
    {
        // Only an outgoing invite is answered with an end frame and a note; a missed incoming ring
        // just ends locally.
        if (state == State.CALLING) {
            // Nobody answered the invite; tell the server it is over.
            end(true, str(R.string.chat_call_unavailable), true);
            offerNote("no_answer");
        } else if (state == State.RINGING_IN) {
            end(false, str(R.string.chat_call_missed), false);
        }
    }

    private String str(int resId)
    {
        return app.getString(resId);
    }

    /**
     * Tear the call down and return to IDLE.
     *
     * @param sendEnd tell the server (and the peer) - false for remote-initiated ends.
     * @param reasonText already-formatted text for the outcome line.
     */
    private void end(boolean sendEnd, String reasonText, boolean cancelPending)
    {
        // Guards against double ends, for example a timeout firing after the engine already
        // failed.
        if (!inCall()) {
            return;
        }

        if (sendEnd) {
            // Chosen before the state is reset: an unanswered incoming ring is declined, anything
            // else is ended.
            live.socket().call(frame(state == State.RINGING_IN ? "decline" : "end"));
        }

        stopRingtone();
        main.removeCallbacks(ringTimeout);
        main.removeCallbacks(connectTimeout);
        if (engine != null) {
            engine.close();
        }
        CallService.stop(app);

        // Example: a call active for 125000 ms gives 125 seconds, shown as "Ended · 2:05". A call
        // that never connected has activeSince 0 and no duration.
        long seconds = activeSince > 0
                ? (SystemClock.elapsedRealtime() - activeSince) / 1000 : 0;
        state = State.IDLE;
        activeSince = 0L;
        callId = "";
        position = 0;
        // The duration is appended only if the call was ever connected.
        outcome = seconds > 0 ? reasonText + " · " + fmt(seconds) : reasonText;
        // Bumped before notifying so listeners see the new sequence with the new outcome.
        endedSeq++;

        changed();
        // Released last, after listeners have seen IDLE.
        live.release("call");
    }

    public static String fmt(long seconds)
    {
        // Minutes are not wrapped at 60: 3725 seconds prints as "62:05".
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    private JSONObject frame(String action)
    {
        JSONObject msg = new JSONObject();
        ChatSocket.put(msg, "action", action);
        ChatSocket.put(msg, "callId", callId);
        return msg;
    }

    private void openEngine(List<PeerConnection.IceServer> iceServers)
    {
        if (engine == null) {
            // The engine is created once and reused across calls; close() in end() does not null
            // it.
            engine = new PlayerCallEngine(app, engineListener);
        }
        engine.openAndOffer(iceServers);
    }

    private final PlayerCallEngine.Listener engineListener = new PlayerCallEngine.Listener()
    {
        @Override
        public void onLocalOffer(String sdp)
        {
            live.socket().call(ChatSocket.put(frame("offer"), "sdp", sdp));
        }

        @Override
        public void onLocalIce(JSONObject candidate)
        {
            live.socket().call(ChatSocket.put(frame("ice"), "candidate", candidate));
        }

        @Override
        public void onConnected()
        {
            // A late connect after the call ended or timed out is ignored.
            if (state == State.CONNECTING || state == State.RECONNECTING) {
                // Kept from the first connect, so a reconnect does not reset the shown duration.
                if (activeSince == 0L) {
                    activeSince = SystemClock.elapsedRealtime();
                }
                state = State.ACTIVE;
                main.removeCallbacks(connectTimeout);
                changed();
            }
        }

        @Override
        public void onFailed(String reason)
        {
            if (inCall()) {
                end(true, app.getString(R.string.chat_call_failed), false);
            }
        }
    };

    private void startRingtone()
    {
        // Stops any previous player first so two ringtones never overlap.
        stopRingtone();
        try {
            Uri uri = RingtoneManager.getActualDefaultRingtoneUri(
                    app, RingtoneManager.TYPE_RINGTONE);
            // Falls back to the system default ringtone setting when no actual ringtone is set.
            if (uri == null) {
                uri = Settings.System.DEFAULT_RINGTONE_URI;
            }
            MediaPlayer player = new MediaPlayer();
            // Play as a ringtone, not as media.
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build());
            player.setDataSource(app, uri);
            player.setLooping(true);
            player.prepare();
            player.start();
            // Stored only after start() succeeds, so stopRingtone never releases a half-built
            // player.
            ringPlayer = player;
        } catch (Exception exc) {
            // A silent ring is not worth failing the call over.
            Log.w(TAG, "ringtone: " + exc.getMessage());
        }
        try {
            Vibrator vibrator = (Vibrator)
                    app.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(VibrationEffect.createWaveform(
                        new long[]{ 0, 800, 800 }, 0));
            }
        } catch (Exception ignored) { }
    }

    private void stopRingtone()
    {
        try {
            if (ringPlayer != null) {
                ringPlayer.stop();
                ringPlayer.release();
            }
        } catch (Exception ignored) { }
        // Cleared even when stop or release throws, so a broken player is not reused.
        ringPlayer = null;
        try {
            Vibrator vibrator = (Vibrator)
                    app.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.cancel();
            }
        } catch (Exception ignored) { }
    }

    private void changed()
    {
        Snapshot snap = snapshot();
        // Every listener gets the same snapshot; the list is copy-on-write, so listeners may
        // remove themselves while being notified.
        for (Listener listener : listeners) {
            listener.onCallChanged(snap);
        }
    }

}
