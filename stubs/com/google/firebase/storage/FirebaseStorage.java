// Stand-in for Firebase Cloud Storage (com.google.firebase.storage.FirebaseStorage): the "bucket" is a local folder,
// <java.io.tmpdir>/firebase-storage, and every storage operation runs on a background thread.
package com.google.firebase.storage;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    final File root = new File(System.getProperty("java.io.tmpdir"), "firebase-storage");
    final ExecutorService worker = Executors.newCachedThreadPool();

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
