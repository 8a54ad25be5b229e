// Stand-in for Twilio Video (com.twilio.video), which no registry here serves: the sound this device sends.
package com.twilio.video;

import android.content.Context;

import java.util.UUID;

public class LocalAudioTrack implements Track {
    private final String name;
    private final boolean enabled;
    private boolean released;

    private LocalAudioTrack(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    public static LocalAudioTrack create(Context context, boolean enabled) {
        return new LocalAudioTrack(UUID.randomUUID().toString(), enabled);
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * This stub only marks the track released; Twilio's release frees the native track, which must
     * not be used afterwards.
     */
    public synchronized void release() {
        released = true;
    }

    public synchronized boolean isReleased() {
        return released;
    }
}
