// Stand-in for Twilio Video (com.twilio.video), which no registry here serves: an audio track a remote participant publishes.
package com.twilio.video;

public class RemoteAudioTrackPublication {
    private final RemoteAudioTrack track;

    RemoteAudioTrackPublication(RemoteAudioTrack track) {
        this.track = track;
    }

    /**
     * Never null in this stub; in Twilio it is null until the track is subscribed.
     */
    public RemoteAudioTrack getAudioTrack() {
        return track;
    }
}
