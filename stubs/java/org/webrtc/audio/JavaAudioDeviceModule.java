// Stand-in for org.webrtc.audio.JavaAudioDeviceModule (WebRTC's native library can't load on this JVM): opens no
// microphone or speaker.
package org.webrtc.audio;

import android.content.Context;

public class JavaAudioDeviceModule {

    public static Builder builder(Context context) {
        return new Builder();
    }

    public static class Builder {

        public Builder setUseHardwareAcousticEchoCanceler(boolean use) {
            return this;
        }

        public Builder setUseHardwareNoiseSuppressor(boolean use) {
            return this;
        }

        public JavaAudioDeviceModule createAudioDeviceModule() {
            return new JavaAudioDeviceModule();
        }
    }

    /**
     * Empty here; the library's release frees its native audio device module.
     */
    public void release() {
    }
}
