// Stand-in for Firebase Realtime Database's FirebaseDatabase: one in-memory data tree per running
// app (the server can't be had here), with the child listeners registered on it. Every callback
// is posted to the main looper, never run inside the call that caused it.
package com.google.firebase.database;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.vrallev.android.context.AppContext;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    /**
     * The Application this database belongs to. A test host that starts a new Application in the
     * same JVM gets a new, empty database.
     */
    private final Context app;
    /**
     * Top-level keys sort as plain strings, so "10" comes before "9". The library instead orders
     * keys that parse as 32-bit integers numerically, ahead of all other keys.
     */
    private final TreeMap<String, Object> root = new TreeMap<>();
    private final List<ChildListener> childListeners = new ArrayList<>();
    private long pushCount;

    private FirebaseDatabase(Context app) {
        this.app = app;
    }

    public static synchronized FirebaseDatabase getInstance() {
        Context app = AppContext.get();
        if (instance == null || instance.app != app) {
            instance = new FirebaseDatabase(app);
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * A counter first, so later keys always sort after earlier ones, then the time.
     */
    synchronized String nextPushKey() {
        // Keys here are "-" plus a 10-digit count and a 13-digit millisecond time, both
        // zero-padded. The library's 20-character push keys are built from the time and random
        // characters.
        pushCount++;
        return String.format(Locale.US, "-%010d%013d", pushCount, System.currentTimeMillis());
    }

    /**
     * Replaces the node at path with value (already in stored form); null removes it.
     */
    synchronized void write(List<String> path, Object value) {
        List<ChildListener> touched = new ArrayList<>();
        List<Map<String, Object>> before = new ArrayList<>();
        for (ChildListener listener : childListeners) {
            if (startsWith(path, listener.path) || startsWith(listener.path, path)) {
                touched.add(listener);
                before.add(copyChildren(listener.path));
            }
        }

        if (path.isEmpty()) {
            root.clear();
            if (value instanceof Map) {
                root.putAll(Values.asMap(value));
            }
        } else {
            store(path, value);
        }

        for (int i = 0; i < touched.size(); i++) {
            fireChanges(touched.get(i).listener, before.get(i), copyChildren(touched.get(i).path));
        }
    }

    synchronized void addChildListener(List<String> path, ChildEventListener listener) {
        fireChanges(listener, new TreeMap<String, Object>(), copyChildren(path));
        childListeners.add(new ChildListener(path, listener));
    }

    synchronized void removeChildListener(List<String> path, ChildEventListener listener) {
        for (int i = childListeners.size() - 1; i >= 0; i--) {
            if (childListeners.get(i).listener == listener && childListeners.get(i).path.equals(path)) {
                childListeners.remove(i);
            }
        }
    }

    private synchronized boolean isListening(ChildEventListener listener) {
        for (ChildListener registered : childListeners) {
            if (registered.listener == listener) {
                return true;
            }
        }
        return false;
    }

    synchronized void readOnce(List<String> path, final ValueEventListener listener) {
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        final DataSnapshot snapshot = new DataSnapshot(key, Values.copy(nodeAt(path)));
        post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    private void store(List<String> path, Object value) {
        // nodes.get(i) is the map at depth i; the last one is the parent of the written node.
        List<Map<String, Object>> nodes = new ArrayList<>();
        Map<String, Object> node = root;
        nodes.add(node);
        for (int i = 0; i < path.size() - 1; i++) {
            Object next = node.get(path.get(i));
            if (!(next instanceof Map)) {
                if (value == null) {
                    return;
                }
                next = new TreeMap<String, Object>();
                node.put(path.get(i), next);
            }
            node = Values.asMap(next);
            nodes.add(node);
        }

        String last = path.get(path.size() - 1);
        if (value != null) {
            node.put(last, value);
            return;
        }
        node.remove(last);
        for (int i = nodes.size() - 1; i > 0 && nodes.get(i).isEmpty(); i--) {
            nodes.get(i - 1).remove(path.get(i - 1));
        }
    }

    private Object nodeAt(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = Values.asMap(node).get(key);
        }
        if (node instanceof Map && Values.asMap(node).isEmpty()) {
            return null;
        }
        return node;
    }

    private Map<String, Object> copyChildren(List<String> path) {
        Object node = nodeAt(path);
        if (node instanceof Map) {
            return Values.asMap(Values.copy(node));
        }
        return new TreeMap<>();
    }

    /**
     * Posts removed, then added and changed events for the differences between two copies of a
     * node's children, in key order. Each runs only if the listener is still registered then.
     */
    private void fireChanges(final ChildEventListener listener, Map<String, Object> before,
                                    Map<String, Object> after) {
        for (Map.Entry<String, Object> child : before.entrySet()) {
            if (!after.containsKey(child.getKey())) {
                final DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (isListening(listener)) {
                            listener.onChildRemoved(snapshot);
                        }
                    }
                });
            }
        }

        String previous = null;
        for (Map.Entry<String, Object> child : after.entrySet()) {
            final DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
            final String previousKey = previous;
            Object old = before.get(child.getKey());
            if (old == null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (isListening(listener)) {
                            listener.onChildAdded(snapshot, previousKey);
                        }
                    }
                });
            } else if (!old.equals(child.getValue())) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (isListening(listener)) {
                            listener.onChildChanged(snapshot, previousKey);
                        }
                    }
                });
            }
            previous = child.getKey();
        }
    }

    private static boolean startsWith(List<String> path, List<String> prefix) {
        return path.size() >= prefix.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    private static class ChildListener {

        final List<String> path;
        final ChildEventListener listener;

        ChildListener(List<String> path, ChildEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
