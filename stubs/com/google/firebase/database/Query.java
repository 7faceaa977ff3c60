// Stand-in for Firebase Realtime Database's Query: a location plus an optional window (orderByKey, endAt, limitToLast)
// over the in-memory tree of FirebaseDatabase, with value and child listeners; this project's own code.
package com.google.firebase.database;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class Query {
    final FirebaseDatabase db;
    final List<String> path;
    private final String endAt;
    private final int limit;

    Query(FirebaseDatabase db, List<String> path, String endAt, int limit) {
        this.db = db;
        this.path = path;
        this.endAt = endAt;
        this.limit = limit;
    }

    /** Children are always ordered by key here, so this only returns the same window. */
    public Query orderByKey() {
        return new Query(db, path, endAt, limit);
    }

    /**
     * This stub compares keys even without orderByKey, unlike the real SDK, which then compares
     * priorities.
     */
    public Query endAt(String key) {
        return new Query(db, path, key, limit);
    }

    /**
     * A limit of 0 or less means no limit in this stub, unlike the real SDK, which throws
     * IllegalArgumentException for a limit that is not positive.
     */
    public Query limitToLast(int limit) {
        return new Query(db, path, endAt, limit);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        DataSnapshot snapshot;
        synchronized (db.lock) {
            snapshot = new DataSnapshot(key(), value());
        }
        FirebaseDatabase.post(() -> listener.onDataChange(snapshot));
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.register(new Registration(listener, null));
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.register(new Registration(null, listener));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unregister(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.unregister(this, listener);
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Copies of the children inside the window, in key order. Call with the lock held. */
    @SuppressWarnings("unchecked")
    private TreeMap<String, Object> children() {
        TreeMap<String, Object> children = new TreeMap<>(FirebaseDatabase.KEY_ORDER);
        Object node = db.node(path);
        if (node instanceof Map) {
            for (Map.Entry<String, Object> child : ((Map<String, Object>) node).entrySet()) {
                if (endAt == null || FirebaseDatabase.KEY_ORDER.compare(child.getKey(), endAt) <= 0) {
                    children.put(child.getKey(), FirebaseDatabase.copy(child.getValue()));
                }
            }
        }
        while (limit > 0 && children.size() > limit) children.pollFirstEntry();
        return children;
    }

    /** A copy of the node, or of the window's children when the query has a window. Call with the lock held. */
    private Object value() {
        if (endAt == null && limit == 0) return FirebaseDatabase.copy(db.node(path));
        TreeMap<String, Object> children = children();
        return children.isEmpty() ? null : children;
    }

    /** One listener on this query; remembers what it last heard, to tell it only what changed. */
    final class Registration {
        private final ValueEventListener valueListener;
        private final ChildEventListener childListener;
        private Object last;
        volatile boolean active = true;

        Registration(ValueEventListener valueListener, ChildEventListener childListener) {
            this.valueListener = valueListener;
            this.childListener = childListener;
        }

        Query query() {
            return Query.this;
        }

        Object listener() {
            return valueListener != null ? valueListener : childListener;
        }

        /** Posts the events between what the listener last heard and the data now (all of it when initial).
         *  Call with the lock held. */
        @SuppressWarnings("unchecked")
        void refresh(boolean initial) {
            if (valueListener != null) {
                Object now = value();
                if (initial || !Objects.equals(now, last)) {
                    DataSnapshot snapshot = new DataSnapshot(key(), now);
                    post(() -> valueListener.onDataChange(snapshot));
                }
                last = now;
                return;
            }
            Map<String, Object> before = initial ? new TreeMap<>() : (Map<String, Object>) last;
            TreeMap<String, Object> now = children();
            last = now;
            for (Map.Entry<String, Object> child : before.entrySet()) {
                if (!now.containsKey(child.getKey())) {
                    DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
                    post(() -> childListener.onChildRemoved(snapshot));
                }
            }
            String previous = null;
            for (Map.Entry<String, Object> child : now.entrySet()) {
                DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
                String previousKey = previous;
                if (!before.containsKey(child.getKey())) {
                    post(() -> childListener.onChildAdded(snapshot, previousKey));
                } else if (!before.get(child.getKey()).equals(child.getValue())) {
                    post(() -> childListener.onChildChanged(snapshot, previousKey));
                }
                previous = child.getKey();
            }
        }

        /** Delivers on the main thread, unless the listener has been removed by then. */
        private void post(Runnable event) {
            FirebaseDatabase.post(() -> {
                if (active) event.run();
            });
        }
    }
}
