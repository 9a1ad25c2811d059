// Stand-in for a Firebase Storage reference: a file below the stand-in folder (see FirebaseStorage).
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class StorageReference {
    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String path) {
        return new StorageReference(file == null ? null : new File(file, path));
    }

    /**
     * Reads the file at once on the calling thread, unlike Firebase, which downloads in the
     * background.
     */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        if (file == null || !file.isFile()) {
            return new Task<>(null, new FileNotFoundException("Object does not exist: " + file));
        }
        if (file.length() > maxDownloadSizeBytes) {
            return new Task<>(null, new IOException("Object is larger than " + maxDownloadSizeBytes + " bytes"));
        }
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
            return new Task<>(bytes, null);
        } catch (IOException e) {
            return new Task<>(null, e);
        }
    }
}
