// Stand-in for Twilio Video (com.twilio.video), which no registry here serves: the video a remote participant sends.
package com.twilio.video;

public class RemoteVideoTrack extends VideoTrack {
    RemoteVideoTrack(String name) {
        // Always enabled in this stub, unlike Twilio, where this follows the remote side.
        super(name, true);
    }
}
