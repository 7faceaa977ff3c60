// Stand-in for Firebase Realtime Database's DataSnapshot: an unchangeable copy of one node of the in-memory tree,
// read back as the real service gives it (Map, List, String, Boolean, Long, Double); this project's own code.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Only getKey, hasChildren and getValue() exist here; Firebase also has getChildren, child, exists
 * and getValue(Class).
 */
public class DataSnapshot {
    private final String key;
    private final Object node;

    /** node must be a private copy that nobody changes afterwards. */
    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public String getKey() {
        return key;
    }

    public boolean hasChildren() {
        return node instanceof Map;
    }

    /** A fresh value each call: nodes whose keys are all array indexes, the largest index less than twice the number
     *  of children, come back as a List (missing slots null), other nodes as a Map in key order. */
    public Object getValue() {
        return value(node);
    }

    @SuppressWarnings("unchecked")
    private static Object value(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> children = (Map<String, Object>) node;
        boolean indexes = true;
        int max = -1;
        for (String key : children.keySet()) {
            int index = FirebaseDatabase.index(key);
            if (index < 0) {
                indexes = false;
                break;
            }
            max = Math.max(max, index);
        }
        if (indexes && max < children.size() * 2) {
            List<Object> list = new ArrayList<>(Collections.nCopies(max + 1, null));
            for (Map.Entry<String, Object> child : children.entrySet()) {
                list.set(FirebaseDatabase.index(child.getKey()), value(child.getValue()));
            }
            return list;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children.entrySet()) map.put(child.getKey(), value(child.getValue()));
        return map;
    }
}
