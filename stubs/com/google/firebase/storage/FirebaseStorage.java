// Stand-in for Firebase Cloud Storage (com.google.firebase.storage.FirebaseStorage): objects are fetched from the stand-in server at the system property server.url.
package com.google.firebase.storage;

/**
 * The storage bucket. Its objects are served over HTTP by the stand-in server whose base address
 * is the Java system property {@code server.url} (e.g. http://127.0.0.1:8080), at
 * {@code <server.url>/<object path>}.
 */
public class FirebaseStorage {
    private static FirebaseStorage sInstance;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseStorage();
        }
        return sInstance;
    }

    /** The bucket's root. */
    public StorageReference getReference() {
        return new StorageReference("");
    }

    /** The object at this path, e.g. "daily/daily_001.zip". */
    public StorageReference getReference(String path) {
        return getReference().child(path);
    }
}
