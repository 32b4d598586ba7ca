/*
 * Relays MediaPlayer errors to AudioPlayback.onPlaybackError and returns its result as the handled
 * flag.
 */
package com.zalvetec.sgonline.livechat;

import android.media.MediaPlayer;

public final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
    @Override
    public final boolean onError(MediaPlayer p, int w, int x) { return AudioPlayback.onPlaybackError(p, w, x); }
}
