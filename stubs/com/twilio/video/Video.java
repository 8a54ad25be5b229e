// Stand-in for Twilio Video (com.twilio.video), which no registry here serves: joins rooms in process and keeps the ones still open.
package com.twilio.video;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Video {
    private static final List<Room> rooms = new ArrayList<>();

    private Video() {
    }

    public static Room connect(Context context, ConnectOptions connectOptions, Room.Listener roomListener) {
        // The room is joined in process with no network, and it is kept in the list until it
        // disconnects or fails.
        Room room = new Room(connectOptions.getRoomName(), roomListener);
        synchronized (rooms) {
            rooms.add(room);
        }
        room.connect(connectOptions);
        return room;
    }

    /** The rooms joined and not yet left, so a run or test can act as the far side. */
    public static List<Room> getRooms() {
        synchronized (rooms) {
            return Collections.unmodifiableList(new ArrayList<>(rooms));
        }
    }

    static void closed(Room room) {
        synchronized (rooms) {
            rooms.remove(room);
        }
    }
}
