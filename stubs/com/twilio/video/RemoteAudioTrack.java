// Stand-in for Twilio Video (com.twilio.video), which no registry here serves: the sound a remote participant sends.
package com.twilio.video;

public class RemoteAudioTrack implements Track {
    private final String name;

    RemoteAudioTrack(String name) {
        this.name = name;
    }

    @Override
    public boolean isEnabled() {
        // Always true in this stub; in Twilio it follows whether the remote side has muted the
        // track.
        return true;
    }

    @Override
    public String getName() {
        return name;
    }
}
