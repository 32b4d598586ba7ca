/*
 * Relays the MediaPlayer prepared callback to AudioPlayback.onPlaybackPrepared with that player.
 */
package com.zalvetec.sgonline.livechat;

import android.media.MediaPlayer;

public final class PlaybackPreparedListener implements MediaPlayer.OnPreparedListener {
    @Override
    public final void onPrepared(MediaPlayer p) { AudioPlayback.onPlaybackPrepared(p); }
}
