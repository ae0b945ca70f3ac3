// Stand-in for Firebase Realtime Database's ValueEventListener: hears a node's value or the failure to read it.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
