// Stand-in for org.webrtc.AudioTrack (WebRTC's native library can't load on this JVM): a named track with
// an enabled flag, carrying no audio.
package org.webrtc;

public class AudioTrack {

    final String id;
    boolean enabled = true;

    AudioTrack(String id) {
        this.id = id;
    }

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }

    public void dispose() {
    }
}
