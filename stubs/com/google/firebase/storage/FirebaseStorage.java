/*
 * Stand-in for com.google.firebase:firebase-storage and its server (neither can be had here).
 * The bucket is one local folder: the system property "firebase.storage.bucket", by default
 * <java.io.tmpdir>/firebase-storage-bucket. Download URLs are file: URIs of the stored copies.
 */
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;
import java.io.IOException;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    final File bucket;

    private FirebaseStorage(File bucket) {
        this.bucket = bucket;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            String folder = System.getProperty("firebase.storage.bucket",
                    new File(System.getProperty("java.io.tmpdir"), "firebase-storage-bucket").getPath());
            instance = new FirebaseStorage(new File(folder).getAbsoluteFile());
        }
        return instance;
    }

    public StorageReference getReference(String path) {
        return new StorageReference(this, path);
    }

    public StorageReference getReferenceFromUrl(String url) {
        Uri uri = Uri.parse(url);
        try {
            String base = bucket.getCanonicalPath() + File.separator;
            String path = uri.getPath() == null ? "" : new File(uri.getPath()).getCanonicalPath();
            if ("file".equals(uri.getScheme()) && path.startsWith(base)) {
                return new StorageReference(this, path.substring(base.length()));
            }
        }
        catch (IOException e) {
            // not a location of this bucket
        }
        throw new IllegalArgumentException("The storage Uri is not of this bucket: " + url);
    }
}
