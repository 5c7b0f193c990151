/*
 * Stand-in for com.google.firebase.storage.StorageReference: an object path in the stand-in bucket.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(storage, path + "/" + pathString);
    }

    File file() {
        return new File(storage.bucket, path);
    }

    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask();
        task.copy(new File(uri.getPath()), file());
        return task;
    }

    public FileDownloadTask getFile(File destination) {
        FileDownloadTask task = new FileDownloadTask();
        task.copy(file(), destination);
        return task;
    }

    /**
     * Resolves to a file: Uri of the local copy, not an https download URL as in Firebase; a
     * missing object fails with FileNotFoundException, not StorageException.
     */
    public Task<Uri> getDownloadUrl() {
        if (!file().isFile()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location " + path));
        }
        return Tasks.forResult(Uri.fromFile(file()));
    }

    public Task<Void> delete() {
        if (!file().isFile() || !file().delete()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location " + path));
        }
        return Tasks.forResult(null);
    }
}
