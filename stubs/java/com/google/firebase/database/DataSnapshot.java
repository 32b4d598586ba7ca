// Stand-in for Firebase Realtime Database's DataSnapshot (not served): a value read from the
// in-memory data of FirebaseDatabase.
package com.google.firebase.database;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(FirebaseDatabase.walk(value, path));
    }

    /** The value as {@code valueType}; null when there is none. */
    public <T> T getValue(Class<T> valueType) {
        if (value == null) return null;
        // Only casts here; Firebase also converts numbers and maps data onto classes.
        if (!valueType.isInstance(value)) {
            throw new DatabaseException("Failed to convert value of type " + value.getClass().getName()
                    + " to " + valueType.getSimpleName());
        }
        return valueType.cast(value);
    }
}
