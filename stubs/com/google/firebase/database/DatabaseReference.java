// Stand-in for the Firebase Realtime Database DatabaseReference: a location in the in-process JSON tree that is read and written.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long lastPushTime;
    private static final int[] lastRandChars = new int[12];

    DatabaseReference(Repo repo, List<String> path) {
        super(repo, path, new Params());
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(repo, Path.append(path, pathString));
    }

    /** A child with a new key that sorts after every key pushed before it. */
    public DatabaseReference push() {
        return child(nextPushId());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public Task<Void> setValue(Object value) {
        repo.write(path, value);
        // The task completes at once after the in-process write; real write tasks complete when
        // the server acknowledges the write.
        return done();
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Writes each value at its path (relative to this location) at once. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> writes = new HashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            writes.put(Path.append(path, e.getKey()), e.getValue());
        }
        repo.update(writes);
        return done();
    }

    private static Task<Void> done() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    private static synchronized String nextPushId() {
        long now = System.currentTimeMillis();
        boolean duplicateTime = now == lastPushTime;
        lastPushTime = now;
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--) {
            id[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        if (!duplicateTime) {
            for (int i = 0; i < 12; i++) lastRandChars[i] = RANDOM.nextInt(64);
        } else {
            int i = 11;
            while (i >= 0 && lastRandChars[i] == 63) lastRandChars[i--] = 0;
            if (i >= 0) lastRandChars[i]++;
        }
        for (int i = 0; i < 12; i++) id[8 + i] = PUSH_CHARS.charAt(lastRandChars[i]);
        return new String(id);
    }

    @Override
    public String toString() {
        // Only the path is given here; the real DatabaseReference.toString gives the full database
        // URL.
        return Path.toString(path);
    }
}
