// Stand-in for Firebase Realtime Database's DataSnapshot: the JSON value of a node as read from the server.
package com.google.firebase.database;

import org.json.JSONObject;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value == JSONObject.NULL ? null : value;
    }

    public boolean hasChild(String path) {
        return value instanceof JSONObject && !((JSONObject) value).isNull(path);
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(value instanceof JSONObject ? ((JSONObject) value).opt(path) : null);
    }

    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(value);
    }
}
