// Stand-in for Firebase Cloud Storage's object reference (com.google.firebase.storage.StorageReference).
package com.google.firebase.storage;

import java.io.File;

/**
 * A path in the bucket.
 */
public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    /** The reference below this one at the given relative path. */
    public StorageReference child(String pathString) {
        StringBuilder sb = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                if (sb.length() > 0) {
                    sb.append('/');
                }
                sb.append(segment);
            }
        }
        return new StorageReference(sb.toString());
    }

    /** The object's path from the bucket's root, starting with "/". */
    public String getPath() {
        return "/" + path;
    }

    /** Downloads the object into this file. */
    public FileDownloadTask getFile(File destinationFile) {
        return new FileDownloadTask(path, destinationFile);
    }
}
