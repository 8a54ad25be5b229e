// Stand-in for Twilio Video (com.twilio.video), which no registry here serves: a video track a remote participant publishes.
package com.twilio.video;

public class RemoteVideoTrackPublication {
    private final RemoteVideoTrack track;

    RemoteVideoTrackPublication(RemoteVideoTrack track) {
        this.track = track;
    }

    /**
     * Never null in this stub; in Twilio it is null until the track is subscribed.
     */
    public RemoteVideoTrack getVideoTrack() {
        return track;
    }
}
