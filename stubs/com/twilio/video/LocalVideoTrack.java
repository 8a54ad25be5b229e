// Stand-in for Twilio Video (com.twilio.video), which no registry here serves: the video this device sends, from a camera capturer.
package com.twilio.video;

import android.content.Context;

import java.util.UUID;

public class LocalVideoTrack extends VideoTrack {
    private final CameraCapturer videoCapturer;
    private boolean released;

    private LocalVideoTrack(String name, boolean enabled, CameraCapturer videoCapturer) {
        super(name, enabled);
        this.videoCapturer = videoCapturer;
    }

    /**
     * This stub starts no capture, so no frame ever reaches the sinks; Twilio starts the capturer
     * when the track is made.
     */
    public static LocalVideoTrack create(Context context, boolean enabled, CameraCapturer videoCapturer) {
        return new LocalVideoTrack(UUID.randomUUID().toString(), enabled, videoCapturer);
    }

    public CameraCapturer getVideoCapturer() {
        return videoCapturer;
    }

    public synchronized void release() {
        released = true;
        removeAllSinks();
    }

    public synchronized boolean isReleased() {
        return released;
    }
}
