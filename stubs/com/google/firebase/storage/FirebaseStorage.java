// Stand-in for Firebase Storage: serves the files of the folder named by the system property
// firebase.local.dir (or the environment variable FIREBASE_LOCAL_DIR).
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        String dir = System.getProperty("firebase.local.dir", System.getenv("FIREBASE_LOCAL_DIR"));
        return new StorageReference(dir == null ? null : new File(dir));
    }
}
