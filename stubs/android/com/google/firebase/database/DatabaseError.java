// Stand-in for Firebase Realtime Database's DatabaseError: passed to onCancelled when a node can't be read.
package com.google.firebase.database;

public class DatabaseError {
    DatabaseError() {
    }
}
