/*
 * Keeps one shared MediaPlayer that streams a single audio URL at a time, exposes play state and
 * progress keyed by that URL, and notifies one Runnable listener on each change. toggle() stops
 * any current clip and starts preparing the new one asynchronously. Once prepared, playback starts
 * and a 200 ms tick keeps the listener refreshing. stop() releases the player and clears all
 * state, and completion and errors also route to it. All state is static, so every caller shares
 * the same player.
 */
package com.zalvetec.sgonline.livechat;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

public final class AudioPlayback {
    private static MediaPlayer player;
    /**
     * URL of the current clip; isPlaying and progress compare against it with equals.
     */
    private static String playing;
    /**
     * False between prepareAsync and the prepared callback; while false, isPlaying reports true
     * without asking the player, and progress returns 0.
     */
    private static boolean prepared;
    /**
     * A single listener, replaced on assignment; null turns notifications off.
     */
    public static Runnable listener;
    private static final Handler main = new Handler(Looper.getMainLooper());
    // Notifies the listener every 200 ms while a player exists.
    private static final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling once stop() has cleared the player.
            if (player == null) return;
            notifyChanged();
            main.postDelayed(this, 200);
        }
    };

    private AudioPlayback() {}

    public static boolean isPlaying(String id) {
        // A clip that is still loading counts as playing, so toggling it again stops it. id must
        // be non-null, since equals is called on it.
        return id.equals(playing) && player != null && (!prepared || player.isPlaying());
    }

    public static float progress(String id) {
        if (player == null || !prepared || !id.equals(playing)) return 0f;
        try {
            int d = player.getDuration();
            // Example: position 3000 ms of a 12000 ms clip gives 0.25. min caps the result at 1,
            // and a zero or unknown duration falls through to 0.
            if (d > 0) return Math.min(1f, player.getCurrentPosition() / (float) d);
        } catch (Exception ignored) { }
        return 0f;
    }

    public static void toggle(String url) {
        if (isPlaying(url)) {
            stop();
            return;
        }
        // Any other clip is stopped first, so at most one player exists at a time.
        stop();
        try {
            MediaPlayer p = new MediaPlayer();
            p.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build());
            p.setDataSource(url);
            p.setOnPreparedListener(mp -> {
                prepared = true;
                mp.start();
                main.post(tick);
            });
            // Completion and errors both reset through stop(). Returning true marks the error as
            // handled, so MediaPlayer does not follow it with a completion callback.
            p.setOnCompletionListener(mp -> stop());
            p.setOnErrorListener((mp, w, e) -> { stop(); return true; });
            // Reset before prepareAsync, so the new clip reports 0 progress until its prepared
            // callback runs.
            prepared = false;
            p.prepareAsync();
            // If setDataSource or prepareAsync throws, these assignments are skipped and the catch
            // leaves the state cleared.
            player = p;
            playing = url;
        } catch (Exception e) {
            stop();
        }
        // Notifies right after the request, so listeners see the loading state before preparation
        // finishes.
        notifyChanged();
    }

    public static void stop() {
        // The tick is removed first, so it does not fire again against a released player.
        main.removeCallbacks(tick);
        try {
            if (player != null) {
                // stop() can throw in some player states, so it is guarded on its own and
                // release() still runs.
                try { player.stop(); } catch (Exception ignored) { }
                player.release();
            }
        } catch (Exception ignored) { }
        player = null;
        playing = null;
        prepared = false;
        notifyChanged();
    }

    private static void notifyChanged() {
        if (listener != null) listener.run();
    }
}
