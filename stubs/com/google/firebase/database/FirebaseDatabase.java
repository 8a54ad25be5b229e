// Stand-in for the Firebase Realtime Database, which no registry here serves: an in-process JSON tree whose first content is read from the file named by the system property soldelio.firebase.data.
package com.google.firebase.database;

import java.io.File;
import java.util.Collections;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    final Repo repo;
    private boolean persistenceEnabled;
    private boolean used;

    private FirebaseDatabase(Repo repo) {
        this.repo = repo;
    }

    /**
     * No FirebaseApp is needed here; the real getInstance() throws when the default FirebaseApp is
     * not initialized.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            Repo repo = new Repo();
            String data = System.getProperty("soldelio.firebase.data");
            if (data != null && new File(data).isFile()) {
                repo.load(new File(data));
            }
            instance = new FirebaseDatabase(repo);
        }
        return instance;
    }

    /** Drops the database so that the next getInstance() starts again from the data file (for tests). */
    public static synchronized void reset() {
        instance = null;
    }

    public synchronized DatabaseReference getReference() {
        used = true;
        return new DatabaseReference(repo, Collections.<String>emptyList());
    }

    public synchronized DatabaseReference getReference(String path) {
        used = true;
        return new DatabaseReference(repo, Path.parse(path));
    }

    public synchronized void setPersistenceEnabled(boolean enabled) {
        if (used) {
            throw new DatabaseException("Calls to setPersistenceEnabled() must be made before any other usage of FirebaseDatabase instance.");
        }
        persistenceEnabled = enabled;
    }
}
