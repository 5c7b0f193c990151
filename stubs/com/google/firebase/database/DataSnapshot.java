/*
 * Stand-in for com.google.firebase.database.DataSnapshot: the value at a location when it was read.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(GenericTypeIndicator<T> type) {
        if (value != null && !(value instanceof Map)) {
            throw new ClassCastException("Failed to convert a value of type " + value.getClass().getName() + " to a map");
        }
        return (T) FirebaseDatabase.toHashMaps(value);
    }

    public <T> T getValue(Class<T> type) {
        // This stub only casts, unlike the Firebase client, which maps a stored map onto the
        // fields of the given class.
        return type.cast(FirebaseDatabase.toHashMaps(value));
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> child : FirebaseDatabase.castMap(value).entrySet()) {
                children.add(new DataSnapshot(child.getKey(), child.getValue()));
            }
        }
        return children;
    }
}
