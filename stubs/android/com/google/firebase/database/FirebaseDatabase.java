// Stand-in for Firebase Realtime Database's FirebaseDatabase: the client of the database at the URL in the system property "firebase.database.url" (default: the stand-in server on -Dstandin.port).
package com.google.firebase.database;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    final String baseUrl;

    private FirebaseDatabase(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase(System.getProperty("firebase.database.url",
                    "http://127.0.0.1:" + System.getProperty("standin.port", "18080") + "/firebase"));
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }
}
