// Stand-in for Twilio Video (com.twilio.video), which no registry here serves: an audio, video or data track of a call.
package com.twilio.video;

public interface Track {
    boolean isEnabled();

    String getName();
}
