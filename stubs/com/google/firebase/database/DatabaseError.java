// Stand-in for Firebase Realtime Database's DatabaseError (this project's own code). The in-memory FirebaseDatabase
// never refuses a read or a write, so no instance is ever made; callers only need the type for onCancelled.
package com.google.firebase.database;

public final class DatabaseError {
    private DatabaseError() {
    }
}
