// Stand-in for com.google.firebase.storage.StorageReference (Firebase Storage is not served): a
// path in the in-memory bucket of FirebaseStorage.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder joined = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty()) continue;
            if (joined.length() > 0) joined.append('/');
            joined.append(segment);
        }
        return new StorageReference(storage, joined.toString());
    }

    public String getPath() {
        return "/" + path;
    }

    /** The file's bytes; fails if there is no file here or it is larger than maxDownloadSizeBytes. */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        return storage.complete(() -> {
            byte[] bytes = storage.files.get(path);
            if (bytes == null) throw notFound();
            if (bytes.length > maxDownloadSizeBytes) {
                throw new StorageException(StorageException.ERROR_UNKNOWN,
                        "The maximum allowed size (" + maxDownloadSizeBytes + " bytes) was exceeded.");
            }
            return bytes.clone();
        });
    }

    /** Removes the file; fails if there is no file here. */
    public Task<Void> delete() {
        return storage.complete(() -> {
            if (storage.files.remove(path) == null) throw notFound();
            return null;
        });
    }

    /**
     * Stand-in only (the app never uploads itself): places a file here, for the other stand-ins
     * (e.g. a Cloud Functions handler writing a backup) and for tests.
     */
    public Task<Void> storeBytes(byte[] bytes) {
        byte[] copy = bytes.clone();
        return storage.complete(() -> {
            storage.files.put(path, copy);
            return null;
        });
    }

    private StorageException notFound() {
        return new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, "Object does not exist at location " + getPath() + ".");
    }
}
