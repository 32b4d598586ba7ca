// Stand-in for org.webrtc.AudioSource (WebRTC's native library can't load on this JVM): captures no audio.
package org.webrtc;

public class AudioSource {

    AudioSource() {
    }

    public void dispose() {
    }
}
