// Stand-in for Twilio Video (com.twilio.video), which no registry here serves: the view a video track is shown in (no frames are drawn here).
package com.twilio.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import tvi.webrtc.VideoSink;

public class VideoView extends FrameLayout implements VideoSink {
    private boolean mirror;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean getMirror() {
        return mirror;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        setScaleX(mirror ? -1f : 1f);
    }
}
