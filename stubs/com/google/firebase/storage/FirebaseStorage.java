// Stand-in for Cloud Storage for Firebase, which no registry here serves: objects kept as files under a folder on this machine (system property soldelio.storage.dir, default <tmp>/soldelio-storage), one sub-folder per bucket.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    static final String DEFAULT_BUCKET = "default";
    private static FirebaseStorage instance;

    final File dir;

    private FirebaseStorage(File dir) {
        this.dir = dir;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            String dir = System.getProperty("soldelio.storage.dir");
            instance = new FirebaseStorage(dir != null ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "soldelio-storage"));
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, DEFAULT_BUCKET, "");
    }

    /** A reference from a gs://bucket/path address. */
    public StorageReference getReferenceFromUrl(String url) {
        if (url == null || !url.startsWith("gs://")) {
            throw new IllegalArgumentException("The storage Uri could not be parsed.");
        }
        String rest = url.substring("gs://".length());
        int slash = rest.indexOf('/');
        String bucket = slash < 0 ? rest : rest.substring(0, slash);
        if (bucket.isEmpty()) throw new IllegalArgumentException("The storage Uri could not be parsed.");
        return new StorageReference(this, bucket, slash < 0 ? "" : rest.substring(slash + 1));
    }
}
