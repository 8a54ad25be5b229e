// Stand-in for Twilio Video (com.twilio.video), which no registry here serves: another party in a room, sending one audio and one video track.
package com.twilio.video;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

public class RemoteParticipant {
    private final String identity;
    private final RemoteAudioTrackPublication audioTrack;
    private final RemoteVideoTrackPublication videoTrack;
    private Listener listener;

    RemoteParticipant(String identity) {
        this.identity = identity;
        audioTrack = new RemoteAudioTrackPublication(new RemoteAudioTrack(identity + "-audio"));
        videoTrack = new RemoteVideoTrackPublication(new RemoteVideoTrack(identity + "-video"));
    }

    public String getIdentity() {
        return identity;
    }

    /**
     * This stub always gives exactly one audio publication and one video publication; in Twilio
     * the list holds whatever the participant has published, and it can be empty.
     */
    public List<RemoteAudioTrackPublication> getAudioTracks() {
        return Collections.singletonList(audioTrack);
    }

    public List<RemoteVideoTrackPublication> getVideoTracks() {
        return Collections.singletonList(videoTrack);
    }

    /** The tracks reach the new listener as published and subscribed, on the main looper. */
    public void setListener(Listener listener) {
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (this.listener != listener || listener == null) {
                return;
            }
            listener.onAudioTrackPublished(this, audioTrack);
            listener.onAudioTrackSubscribed(this, audioTrack, audioTrack.getAudioTrack());
            listener.onVideoTrackPublished(this, videoTrack);
            listener.onVideoTrackSubscribed(this, videoTrack, videoTrack.getVideoTrack());
        });
    }

    public interface Listener {
        void onAudioTrackPublished(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication);

        void onAudioTrackUnpublished(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication);

        void onAudioTrackSubscribed(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication, RemoteAudioTrack remoteAudioTrack);

        void onAudioTrackSubscriptionFailed(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication, TwilioException twilioException);

        void onAudioTrackUnsubscribed(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication, RemoteAudioTrack remoteAudioTrack);

        void onVideoTrackPublished(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication);

        void onVideoTrackUnpublished(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication);

        void onVideoTrackSubscribed(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication, RemoteVideoTrack remoteVideoTrack);

        void onVideoTrackSubscriptionFailed(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication, TwilioException twilioException);

        void onVideoTrackUnsubscribed(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication, RemoteVideoTrack remoteVideoTrack);

        void onDataTrackPublished(RemoteParticipant remoteParticipant, RemoteDataTrackPublication remoteDataTrackPublication);

        void onDataTrackUnpublished(RemoteParticipant remoteParticipant, RemoteDataTrackPublication remoteDataTrackPublication);

        void onDataTrackSubscribed(RemoteParticipant remoteParticipant, RemoteDataTrackPublication remoteDataTrackPublication, RemoteDataTrack remoteDataTrack);

        void onDataTrackSubscriptionFailed(RemoteParticipant remoteParticipant, RemoteDataTrackPublication remoteDataTrackPublication, TwilioException twilioException);

        void onDataTrackUnsubscribed(RemoteParticipant remoteParticipant, RemoteDataTrackPublication remoteDataTrackPublication, RemoteDataTrack remoteDataTrack);

        void onAudioTrackEnabled(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication);

        void onAudioTrackDisabled(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication);

        void onVideoTrackEnabled(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication);

        void onVideoTrackDisabled(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication);
    }
}
