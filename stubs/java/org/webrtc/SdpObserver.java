// Stand-in for org.webrtc.SdpObserver (WebRTC's native library can't load on this JVM).
package org.webrtc;

public interface SdpObserver {

    void onCreateSuccess(SessionDescription desc);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
