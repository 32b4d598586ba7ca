/*
 * Relays a MediaPlayer completion callback to AudioPlayback.onPlaybackCompletion with the same
 * player.
 */
package com.zalvetec.sgonline.livechat;

import android.media.MediaPlayer;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    @Override
    public final void onCompletion(MediaPlayer p) { AudioPlayback.onPlaybackCompletion(p); }
}
