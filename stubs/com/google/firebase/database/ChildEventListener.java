// Stand-in for Firebase Realtime Database's ChildEventListener (this project's own code): hears children of a location
// or query window of the in-memory FirebaseDatabase being added, changed or removed, on the main thread.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ChildEventListener {
    void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName);

    void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName);

    void onChildRemoved(@NonNull DataSnapshot snapshot);

    /** Never called by this stand-in: children are ordered by key, so they never move. */
    void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName);

    /** Never called by this stand-in: the in-memory database has no permission rules that could refuse a read. */
    void onCancelled(@NonNull DatabaseError error);
}
