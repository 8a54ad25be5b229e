// Stand-in for Twilio Video (com.twilio.video), which no registry here serves: a data track a remote participant publishes.
package com.twilio.video;

public class RemoteDataTrackPublication {
    private final RemoteDataTrack track;

    RemoteDataTrackPublication(RemoteDataTrack track) {
        this.track = track;
    }

    /**
     * Never null in this stub; in Twilio it is null until the track is subscribed.
     */
    public RemoteDataTrack getDataTrack() {
        return track;
    }
}
