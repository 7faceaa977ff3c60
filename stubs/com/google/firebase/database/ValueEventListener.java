// Stand-in for Firebase Realtime Database's ValueEventListener (this project's own code): hears a location's whole
// value from the in-memory FirebaseDatabase, on the main thread.
package com.google.firebase.database;

import androidx.annotation.NonNull;

public interface ValueEventListener {
    void onDataChange(@NonNull DataSnapshot snapshot);

    /**
     * This stub never calls this, unlike the real database, which calls it when a read is refused.
     */
    void onCancelled(@NonNull DatabaseError error);
}
