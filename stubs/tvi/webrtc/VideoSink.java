// Stand-in for WebRTC as shipped in Twilio Video (tvi.webrtc), which no registry here serves: something a video track draws into.
package tvi.webrtc;

/**
 * Declares no onFrame method, unlike WebRTC's VideoSink.
 */
public interface VideoSink {
}
