/*
 * Stand-in for com.google.firebase.database.DatabaseReference: a location in the in-memory tree
 * of the stand-in FirebaseDatabase.
 */
package com.google.firebase.database;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(FirebaseDatabase.split(pathString));
        return new DatabaseReference(database, childPath);
    }

    public DatabaseReference push() {
        // Keys here are a dash followed by digits of time and counter, unlike the Firebase
        // client's 20-character keys; both sort in push order.
        return child(database.pushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /**
     * This returns nothing and stores at once, unlike the Firebase client, whose setValue returns
     * a Task that completes when the server takes the write.
     */
    public void setValue(Object value) {
        database.write(path, value);
    }

    public void updateChildren(Map<String, Object> update) {
        database.update(path, update);
    }

    public void removeValue() {
        database.write(path, null);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect(database, path);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.readOnce(path, listener);
    }

    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        database.watch(new FirebaseDatabase.Watch(path, listener) {
            boolean told;

            @Override
            void update(Object now, Handler main) {
                if (told && Objects.equals(now, last)) {
                    return;
                }
                told = true;
                last = now;
                final DataSnapshot snapshot = new DataSnapshot(key(), now);
                main.post(() -> listener.onDataChange(snapshot));
            }
        });
        return listener;
    }

    public ChildEventListener addChildEventListener(final ChildEventListener listener) {
        database.watch(new FirebaseDatabase.Watch(path, listener) {
            @Override
            void update(Object now, Handler main) {
                TreeMap<String, Object> before = last instanceof TreeMap ? FirebaseDatabase.castMap(last) : new TreeMap<>();
                TreeMap<String, Object> after = now instanceof TreeMap ? FirebaseDatabase.castMap(now) : new TreeMap<>();
                last = after;
                for (final Map.Entry<String, Object> gone : before.entrySet()) {
                    if (!after.containsKey(gone.getKey())) {
                        final DataSnapshot snapshot = new DataSnapshot(gone.getKey(), gone.getValue());
                        main.post(() -> listener.onChildRemoved(snapshot));
                    }
                }
                String previous = null;
                for (final Map.Entry<String, Object> child : after.entrySet()) {
                    final DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
                    final String previousKey = previous;
                    if (!before.containsKey(child.getKey())) {
                        main.post(() -> listener.onChildAdded(snapshot, previousKey));
                    }
                    else if (!before.get(child.getKey()).equals(child.getValue())) {
                        main.post(() -> listener.onChildChanged(snapshot, previousKey));
                    }
                    previous = child.getKey();
                }
            }
        });
        return listener;
    }

    /** Stops telling the listener of changes here, as the real client does for that listener. */
    public void removeEventListener(ValueEventListener listener) {
        database.unwatch(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.unwatch(path, listener);
    }
}
