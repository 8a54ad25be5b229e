// Stand-in for Twilio Video (com.twilio.video), which no registry here serves: a video track and the sinks it draws into.
package com.twilio.video;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tvi.webrtc.VideoSink;

public abstract class VideoTrack implements Track {
    private final String name;
    private final boolean enabled;
    private final List<VideoSink> sinks = new ArrayList<>();

    VideoTrack(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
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
     * Sinks are only recorded in this stub; Twilio draws the track's frames into each sink.
     */
    public synchronized void addSink(VideoSink videoSink) {
        if (!sinks.contains(videoSink)) {
            sinks.add(videoSink);
        }
    }

    public synchronized void removeSink(VideoSink videoSink) {
        sinks.remove(videoSink);
    }

    /** A copy, so sinks can be removed while it is walked. */
    public synchronized List<VideoSink> getSinks() {
        return Collections.unmodifiableList(new ArrayList<>(sinks));
    }

    synchronized void removeAllSinks() {
        sinks.clear();
    }
}
