// Stand-in for Firebase Realtime Database's FirebaseDatabase: one in-memory JSON tree per process, filled at first use
// from the seed resource firebase-seed.json (section "database"); this project's own code, not the Firebase SDK.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static FirebaseDatabase instance;

    /** Keys that are non-negative integers come first, in numeric order; the others follow as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        int x = index(a), y = index(b);
        if (x >= 0 && y >= 0) return Integer.compare(x, y);
        if (x >= 0 || y >= 0) return x >= 0 ? -1 : 1;
        return a.compareTo(b);
    };

    /** Guards the tree, the registrations and the push-key state; writes may come from any thread. */
    final Object lock = new Object();
    /** A node is a leaf (String, Boolean, Long, Double) or a non-empty TreeMap of child nodes; null when empty. */
    private Object root;
    private final List<Query.Registration> registrations = new ArrayList<>();
    private long lastPushTime;
    private long pushSequence;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            instance.root = normalize(plain(readSeed().get("database")));
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, split(path));
    }

    static List<String> split(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) if (!key.isEmpty()) keys.add(key);
        return keys;
    }

    /** The node at path, or null. Call with the lock held. */
    @SuppressWarnings("unchecked")
    Object node(List<String> path) {
        Object node = root;
        for (String key : path) node = node instanceof Map ? ((Map<String, Object>) node).get(key) : null;
        return node;
    }

    /** Replaces the node at path (null removes it), then lets every listener at, above or under path see the change. */
    void write(List<String> path, Object value) {
        Object node = normalize(value);
        synchronized (lock) {
            root = put(root, path, 0, node);
            for (Query.Registration registration : registrations) {
                List<String> at = registration.query().path;
                if (startsWith(at, path) || startsWith(path, at)) registration.refresh(false);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int depth, Object value) {
        if (depth == path.size()) return value;
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new TreeMap<>(KEY_ORDER);
        Object child = put(map.get(path.get(depth)), path, depth + 1, value);
        if (child == null) map.remove(path.get(depth));
        else map.put(path.get(depth), child);
        return map.isEmpty() ? null : map;
    }

    private static boolean startsWith(List<String> path, List<String> prefix) {
        return path.size() >= prefix.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    void register(Query.Registration registration) {
        synchronized (lock) {
            registrations.add(registration);
            registration.refresh(true);
        }
    }

    void unregister(Query query, Object listener) {
        synchronized (lock) {
            for (int i = registrations.size() - 1; i >= 0; i--) {
                Query.Registration registration = registrations.get(i);
                if (registration.listener() == listener && registration.query().path.equals(query.path)) {
                    registration.active = false;
                    registrations.remove(i);
                }
            }
        }
    }

    /** A key made of the time in ms (8 chars) and a counter (12 chars), in characters that sort in ASCII order, so
     *  every key sorts after the ones pushed before it. */
    String pushKey() {
        synchronized (lock) {
            long now = System.currentTimeMillis();
            if (now > lastPushTime) {
                lastPushTime = now;
                pushSequence = 0;
            } else {
                pushSequence++;
            }
            // Unlike Firebase, whose last 12 characters are random and stepped by one within a
            // millisecond, this stub counts from zero each millisecond.
            return encode(lastPushTime, 8) + encode(pushSequence, 12);
        }
    }

    private static String encode(long value, int length) {
        char[] chars = new char[length];
        for (int i = length - 1; i >= 0; i--) {
            chars[i] = PUSH_CHARS.charAt((int) (value & 63));
            value >>>= 6;
        }
        return new String(chars);
    }

    /** Turns a caller's value into a node: Map and List become children, integers Long, empty maps and nulls vanish. */
    static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            return d == (long) d ? (Object) (long) d : (Object) d;
        }
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) map.put(String.valueOf(entry.getKey()), child);
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = normalize(list.get(i));
                if (child != null) map.put(String.valueOf(i), child);
            }
        } else {
            // Firebase maps other objects by their getters and public fields; this stub refuses
            // them.
            throw new IllegalArgumentException("Unsupported value type: " + value.getClass().getName());
        }
        return map.isEmpty() ? null : map;
    }

    /** A deep copy of a node, so snapshots and listeners never see later writes. */
    @SuppressWarnings("unchecked")
    static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) {
            map.put(entry.getKey(), copy(entry.getValue()));
        }
        return map;
    }

    /** The key as an array index (0, 1, ... without leading zeros), or -1. */
    static int index(String key) {
        if (!key.matches("0|[1-9][0-9]{0,8}")) return -1;
        return Integer.parseInt(key);
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static JsonObject readSeed() {
        try (Reader reader = new InputStreamReader(
                FirebaseDatabase.class.getClassLoader().getResourceAsStream("firebase-seed.json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read firebase-seed.json", e);
        }
    }

    /** JSON from the seed as plain Java values (Map, List, String, Boolean, Double); normalize makes whole numbers Long. */
    private static Object plain(JsonElement json) {
        if (json == null || json.isJsonNull()) return null;
        if (json.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), plain(entry.getValue()));
            }
            return map;
        }
        if (json.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement element : json.getAsJsonArray()) list.add(plain(element));
            return list;
        }
        if (json.getAsJsonPrimitive().isBoolean()) return json.getAsBoolean();
        if (json.getAsJsonPrimitive().isString()) return json.getAsString();
        return json.getAsDouble();
    }
}
