/*
 * Stand-in for com.google.firebase:firebase-database and its server (neither can be had here).
 * One tree held in memory for the whole process plays the server; every getInstance() shares it.
 * Listeners are called later on the main thread, through the main looper, as the real client does.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final TreeMap<String, Object> root = new TreeMap<>();
    private final List<Watch> watches = new ArrayList<>();
    final List<Object[]> onDisconnectWrites = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private long lastPushTime;
    private long pushCounter;

    private FirebaseDatabase() {
        // This client is connected to the server it holds
        root.put(".info", new TreeMap<>(Map.of("connected", Boolean.TRUE)));
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, split(path));
    }

    static List<String> split(String path) {
        List<String> names = new ArrayList<>();
        for (String name : path.split("/")) {
            if (!name.isEmpty()) {
                names.add(name);
            }
        }
        return names;
    }

    /** A key made of the time and a counter, so that later pushes sort after earlier ones. */
    synchronized String pushKey() {
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        lastPushTime = now;
        return "-" + String.format("%013d", now) + String.format("%08d", pushCounter++);
    }

    synchronized Object read(List<String> path) {
        Object node = root;
        for (String name : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(name);
        }
        return copy(node);
    }

    /** Sets each named child at once: listeners hear of the whole update, not of its parts. */
    synchronized void update(List<String> path, Map<String, Object> children) {
        for (Map.Entry<String, Object> child : children.entrySet()) {
            List<String> childPath = new ArrayList<>(path);
            childPath.addAll(split(child.getKey()));
            store(childPath, copy(child.getValue()));
        }
        dispatch();
    }

    synchronized void write(List<String> path, Object value) {
        store(path, copy(value));
        dispatch();
    }

    private void store(List<String> path, Object stored) {
        if (path.isEmpty()) {
            root.clear();
            if (stored instanceof Map) {
                root.putAll(castMap(stored));
            }
        }
        else {
            TreeMap<String, Object> parent = root;
            for (String name : path.subList(0, path.size() - 1)) {
                Object child = parent.get(name);
                if (!(child instanceof TreeMap)) {
                    if (stored == null) {
                        return;
                    }
                    child = new TreeMap<String, Object>();
                    parent.put(name, child);
                }
                parent = castMap(child);
            }
            String last = path.get(path.size() - 1);
            if (stored == null) {
                parent.remove(last);
            }
            else {
                parent.put(last, stored);
            }
            prune(root);
        }
    }

    synchronized void watch(Watch watch) {
        watches.add(watch);
        watch.update(read(watch.path), main);
    }

    synchronized void unwatch(List<String> path, Object listener) {
        watches.removeIf(watch -> watch.path.equals(path) && watch.watcher == listener);
    }

    synchronized void readOnce(final List<String> path, final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), read(path));
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    private void dispatch() {
        for (Watch watch : watches) {
            watch.update(read(watch.path), main);
        }
    }

    /** Drops the maps that a removal left empty, as the server keeps no empty node. */
    private static boolean prune(Map<String, Object> map) {
        map.values().removeIf(child -> child instanceof Map && prune(castMap(child)));
        return map.isEmpty();
    }

    @SuppressWarnings("unchecked")
    static TreeMap<String, Object> castMap(Object map) {
        return (TreeMap<String, Object>) map;
    }

    /** Stored form: maps become sorted copies, other values stay as they are; null is nothing. */
    static Object copy(Object value) {
        if (value instanceof Map) {
            TreeMap<String, Object> map = new TreeMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = copy(entry.getValue());
                if (child != null) {
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        return value;
    }

    /** Plain HashMap form handed to the screens. */
    static Object toHashMaps(Object value) {
        if (value instanceof Map) {
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), toHashMaps(entry.getValue()));
            }
            return map;
        }
        return value;
    }

    /** A listener kept on a location, told of what changed since it last heard. */
    abstract static class Watch {
        final List<String> path;
        final Object watcher;
        Object last;

        Watch(List<String> path, Object watcher) {
            this.path = path;
            this.watcher = watcher;
        }

        String key() {
            return path.isEmpty() ? null : path.get(path.size() - 1);
        }

        abstract void update(Object now, Handler main);
    }
}
