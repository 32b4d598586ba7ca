// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database is not served):
// only the members the app calls. The data live in memory, set through setStandInValue.
package com.google.firebase.database;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final Map<String, Object> ROOT = new LinkedHashMap<>();

    public static FirebaseDatabase getInstance() {
        // Needs no FirebaseApp here; Firebase throws when the default app isn't initialized.
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    /** Stand-in only: sets (or with null removes) the value at a slash-separated path. */
    @SuppressWarnings("unchecked")
    public static synchronized void setStandInValue(String path, Object value) {
        String[] keys = path.split("/");
        Map<String, Object> node = ROOT;
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = node.get(keys[i]);
            if (!(next instanceof Map)) node.put(keys[i], next = new LinkedHashMap<String, Object>());
            node = (Map<String, Object>) next;
        }
        // Emptied parent maps stay, so their paths read as empty maps; Firebase drops empty nodes.
        if (value == null) node.remove(keys[keys.length - 1]);
        else node.put(keys[keys.length - 1], value);
    }

    static synchronized Object valueAt(String path) {
        return walk(ROOT, path);
    }

    static Object walk(Object value, String path) {
        for (String key : path.split("/")) {
            if (key.isEmpty()) continue;
            value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        }
        return value;
    }
}
