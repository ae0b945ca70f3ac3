// Stand-in for Firebase Realtime Database's DatabaseReference: reads its node as JSON over HTTP (GET <base>/<path>.json) and tells listeners on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONTokener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DatabaseReference {
    private static final String TAG = "DatabaseReference";
    private static final OkHttpClient client = new OkHttpClient();
    private final FirebaseDatabase database;
    private final String path;
    private final Set<ValueEventListener> listeners = Collections.synchronizedSet(new HashSet<ValueEventListener>());

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        final String url = database.baseUrl + "/" + path + ".json";
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        listeners.add(listener);
        // The node is read once per listener and later changes never arrive, unlike Firebase,
        // which keeps calling onDataChange until the listener is removed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object value = null;
                String error = null;
                try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (response.isSuccessful()) {
                        value = new JSONTokener(response.body().string()).nextValue();
                    } else {
                        error = "HTTP " + response.code();
                    }
                } catch (Exception e) {
                    error = e.toString();
                }
                final Object node = value;
                final String message = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!listeners.contains(listener)) {
                            return;
                        }
                        if (message == null) {
                            listener.onDataChange(new DataSnapshot(node));
                        } else {
                            Log.d(TAG, "read of " + url + " failed: " + message);
                            // Any failed read ends here with an empty error, where Firebase
                            // retries network failures and gives onCancelled a code and message.
                            listener.onCancelled(new DatabaseError());
                        }
                    }
                });
            }
        }).start();
        return listener;
    }

    /** A removed listener hears nothing more, not even a read still under way. */
    public void removeEventListener(ValueEventListener listener) {
        listeners.remove(listener);
    }
}
