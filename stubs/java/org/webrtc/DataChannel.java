// Stand-in for org.webrtc.DataChannel (WebRTC's native library can't load on this JVM); no data channel is opened.
package org.webrtc;

public class DataChannel {
}
