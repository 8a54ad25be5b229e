// Stand-in for Twilio Video (com.twilio.video), which no registry here serves: a call that connects, reports the parties who join or leave, and disconnects, with every Listener callback on the main looper.
package com.twilio.video;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Room {
    public enum State {
        CONNECTING, CONNECTED, RECONNECTING, DISCONNECTED
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String name;
    private final Listener listener;
    private final List<RemoteParticipant> remoteParticipants = new ArrayList<>();
    /**
     * No reconnect or recording callback is ever called in this stub, though Twilio calls them
     * when the room reconnects or recording starts or stops.
     */
    private State state = State.CONNECTING;

    Room(String name, Listener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public synchronized State getState() {
        return state;
    }

    public synchronized List<RemoteParticipant> getRemoteParticipants() {
        return Collections.unmodifiableList(new ArrayList<>(remoteParticipants));
    }

    public void disconnect() {
        synchronized (this) {
            if (state == State.DISCONNECTED) {
                return;
            }
            state = State.DISCONNECTED;
            remoteParticipants.clear();
        }
        Video.closed(this);
        mainHandler.post(() -> listener.onDisconnected(this, null));
    }

    void connect(ConnectOptions options) {
        mainHandler.post(() -> {
            String token = options.getAccessToken();
            // A null or empty token is the only failure in this stub; Twilio also rejects tokens
            // its servers do not accept, and it fails when the connection cannot be made.
            boolean connected = token != null && !token.isEmpty();
            synchronized (this) {
                if (state != State.CONNECTING) {
                    return;
                }
                state = connected ? State.CONNECTED : State.DISCONNECTED;
            }
            if (connected) {
                listener.onConnected(this);
            } else {
                Video.closed(this);
                listener.onConnectFailure(this, new TwilioException(
                        TwilioException.ACCESS_TOKEN_INVALID_EXCEPTION, "Invalid Access Token"));
            }
        });
    }

    /** The far side of the call, for runs and tests: a party with the given identity joins. */
    public RemoteParticipant addRemoteParticipant(String identity) {
        RemoteParticipant participant = new RemoteParticipant(identity);
        synchronized (this) {
            if (state != State.CONNECTED) {
                throw new IllegalStateException("Room " + name + " is " + state);
            }
            remoteParticipants.add(participant);
        }
        mainHandler.post(() -> listener.onParticipantConnected(this, participant));
        return participant;
    }

    /** The far side of the call, for runs and tests: a party leaves. */
    public void removeRemoteParticipant(RemoteParticipant participant) {
        synchronized (this) {
            if (!remoteParticipants.remove(participant)) {
                return;
            }
        }
        mainHandler.post(() -> listener.onParticipantDisconnected(this, participant));
    }

    public interface Listener {
        void onConnected(Room room);

        void onConnectFailure(Room room, TwilioException twilioException);

        void onReconnecting(Room room, TwilioException twilioException);

        void onReconnected(Room room);

        void onDisconnected(Room room, TwilioException twilioException);

        void onParticipantConnected(Room room, RemoteParticipant remoteParticipant);

        void onParticipantDisconnected(Room room, RemoteParticipant remoteParticipant);

        void onRecordingStarted(Room room);

        void onRecordingStopped(Room room);
    }
}
