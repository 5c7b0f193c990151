/*
 * Stand-in for com.google.firebase.database.OnDisconnect: the write the server keeps for the time
 * this client goes away (no client goes away while the process runs).
 */
package com.google.firebase.database;

import java.util.List;

public class OnDisconnect {

    private final FirebaseDatabase database;
    private final List<String> path;

    OnDisconnect(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    public void setValue(Object value) {
        synchronized (database) {
            database.onDisconnectWrites.add(new Object[]{path, FirebaseDatabase.copy(value)});
        }
    }
}
