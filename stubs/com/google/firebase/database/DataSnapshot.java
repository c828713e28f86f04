// Stand-in for Firebase Realtime Database's DataSnapshot: a copy of one node of the in-memory
// tree, taken when the event happened.
package com.google.firebase.database;

public class DataSnapshot {

    private final String key;
    private final Object value;

    /**
     * value must already be a private copy in stored form; null means the node is absent.
     */
    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return key;
    }

    /**
     * Builds a new T from the stored node each time, so callers never share the snapshot's data.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        return (T) Values.fromStored(value, type);
    }
}
