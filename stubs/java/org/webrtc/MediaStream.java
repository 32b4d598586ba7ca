// Stand-in for org.webrtc.MediaStream (WebRTC's native library can't load on this JVM); no remote media arrives.
package org.webrtc;

public class MediaStream {
}
