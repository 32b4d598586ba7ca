// Stand-in for org.webrtc.RtpReceiver (WebRTC's native library can't load on this JVM); no remote track arrives.
package org.webrtc;

/**
 * Empty, unlike the library's class, which has track() and id().
 */
public class RtpReceiver {
}
