// Stand-in for Cloud Storage for Firebase's StorageReference: one object (a file under the storage folder) or folder.
package com.google.firebase.storage;

import android.net.Uri;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String bucket;
    private final String path;

    StorageReference(FirebaseStorage storage, String bucket, String path) {
        this.storage = storage;
        this.bucket = bucket;
        List<String> parts = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) parts.add(s);
        this.path = String.join("/", parts);
    }

    public StorageReference child(String pathString) {
        return new StorageReference(storage, bucket, path + "/" + pathString);
    }

    File file() {
        return new File(new File(storage.dir, bucket), path);
    }

    public Task<Uri> getDownloadUrl() {
        File f = file();
        if (!f.isFile()) return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + this));
        // Gives a file: Uri in this stub, unlike Cloud Storage for Firebase, whose download URL is
        // an https address.
        return Tasks.forResult(Uri.fromFile(f));
    }

    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        File f = file();
        if (!f.isFile()) return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + this));
        if (f.length() > maxDownloadSizeBytes) {
            return Tasks.forException(new IndexOutOfBoundsException("the maximum allowed buffer size was exceeded."));
        }
        try {
            return Tasks.forResult(Files.readAllBytes(f.toPath()));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public UploadTask putBytes(byte[] bytes) {
        File f = file();
        try {
            File parent = f.getParentFile();
            if (parent != null) Files.createDirectories(parent.toPath());
            // Written at once on the calling thread here, while the real upload runs in the
            // background and completes later.
            Files.write(f.toPath(), bytes);
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot(this, bytes.length)));
        } catch (IOException e) {
            return new UploadTask(Tasks.<UploadTask.TaskSnapshot>forException(e));
        }
    }

    @Override
    public String toString() {
        return "gs://" + bucket + "/" + path;
    }
}
