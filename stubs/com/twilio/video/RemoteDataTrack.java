// Stand-in for Twilio Video (com.twilio.video), which no registry here serves: messages a remote participant sends (participants here send none).
package com.twilio.video;

/**
 * This stub has no message listener and never carries messages, unlike Twilio's data track.
 */
public class RemoteDataTrack implements Track {
    private final String name;

    RemoteDataTrack(String name) {
        this.name = name;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String getName() {
        return name;
    }
}
