// Stand-in for Firebase Crashlytics, which no registry here serves: keeps the log lines, recorded exceptions, custom keys and user id it is handed, in memory, for a run or test to read back.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics {
    private static FirebaseCrashlytics instance;

    private final List<String> logs = new ArrayList<>();
    private final List<Throwable> exceptions = new ArrayList<>();
    private final Map<String, String> customKeys = new HashMap<>();
    private String userId;
    private boolean collectionEnabled = true;

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) instance = new FirebaseCrashlytics();
        return instance;
    }

    public synchronized void log(String message) {
        // Lines are kept in memory and never sent, unlike real Crashlytics, which uploads logs
        // along with its reports.
        logs.add(message);
    }

    public synchronized void recordException(Throwable throwable) {
        if (throwable != null) exceptions.add(throwable);
    }

    public synchronized void setCustomKey(String key, String value) {
        // Only String values are accepted here; real Crashlytics also has overloads for boolean,
        // int, long, float and double.
        customKeys.put(key, value);
    }

    public synchronized void setUserId(String identifier) {
        userId = identifier;
    }

    public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public synchronized boolean isCrashlyticsCollectionEnabled() {
        return collectionEnabled;
    }

    public synchronized List<String> getLogs() {
        return Collections.unmodifiableList(new ArrayList<>(logs));
    }

    public synchronized List<Throwable> getRecordedExceptions() {
        return Collections.unmodifiableList(new ArrayList<>(exceptions));
    }

    public synchronized Map<String, String> getCustomKeys() {
        return Collections.unmodifiableMap(new HashMap<>(customKeys));
    }

    public synchronized String getUserId() {
        return userId;
    }
}
