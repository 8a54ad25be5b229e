// Stand-in for Twilio Video (com.twilio.video), which no registry here serves: the camera a local video track is taken from.
package com.twilio.video;

import android.content.Context;

public class CameraCapturer {
    private final String cameraId;

    /**
     * The context is ignored and no camera is opened in this stub, unlike Twilio's capturer, which
     * captures frames from the named camera.
     */
    public CameraCapturer(Context context, String cameraId) {
        this.cameraId = cameraId;
    }

    public String getCameraId() {
        return cameraId;
    }
}
