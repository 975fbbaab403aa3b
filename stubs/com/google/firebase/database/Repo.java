// Part of the database stand-in (see FirebaseDatabase): the tree, its writes and its listeners.
// Values are kept as the real service gives them back: whole numbers as Long, other numbers as
// Double, nodes as maps in key order; a node with no value and no children does not exist.
// Every listener callback is posted to the main looper, never made inside the call.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

final class Repo {

    /** Keys that read as 32-bit integers come first, in numeric order; then the rest as text. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInt(a), y = asInt(b);
            if (x != null && y != null) return x.compareTo(y);
            if (x != null) return -1;
            if (y != null) return 1;
            return a.compareTo(b);
        }
    };

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    synchronized Object get(List<String> path) {
        return copy(at(root, path));
    }

    synchronized void set(List<String> path, Object value) {
        root = with(root, path, 0, normalize(value));
        for (Registration registration : new ArrayList<>(registrations)) {
            registration.update(registration.query.view(root));
        }
    }

    synchronized void listen(Query query, ValueEventListener listener, boolean once) {
        if (once) {
            final DataSnapshot snapshot = query.snapshot(root);
            post(() -> listener.onDataChange(snapshot));
        } else {
            add(new Registration(query, listener, null));
        }
    }

    synchronized void listen(Query query, ChildEventListener listener) {
        add(new Registration(query, null, listener));
    }

    /**
     * Removes the listener from every query it was added on, whichever query this is called on,
     * unlike the real client, which removes only the registration made on the same query.
     */
    synchronized void remove(Object listener) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.valueListener == listener || registration.childListener == listener) {
                registration.active = false;
                registrations.remove(registration);
            }
        }
    }

    private void add(Registration registration) {
        registrations.add(registration);
        registration.update(registration.query.view(root));
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static Object at(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** The tree with value put at path[from..]; empty nodes are dropped on the way back up. */
    private static Object with(Object node, List<String> path, int from, Object value) {
        if (from == path.size()) return value;
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                map.put((String) entry.getKey(), entry.getValue());
            }
        }
        Object child = with(map.get(path.get(from)), path, from + 1, value);
        if (child == null) {
            map.remove(path.get(from));
        } else {
            map.put(path.get(from), child);
        }
        return map.isEmpty() ? null : map;
    }

    /** Brings a value to the forms the service stores, or throws for a type it can't store. */
    static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float || value instanceof Double) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9.2e18 ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Map || value instanceof List) {
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            if (value instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    // Keys of any type are turned into text here, unlike the real client, which
                    // refuses a Map whose keys are not strings.
                    put(map, String.valueOf(entry.getKey()), entry.getValue());
                }
            } else {
                List<?> list = (List<?>) value;
                for (int i = 0; i < list.size(); i++) {
                    put(map, String.valueOf(i), list.get(i));
                }
            }
            return map.isEmpty() ? null : map;
        }
        // Any other class, a model object included, is refused here, unlike the real client, which
        // writes a model object's public fields and getters as a node.
        throw new DatabaseException("Can't store a value of type " + value.getClass().getName());
    }

    private static void put(Map<String, Object> map, String key, Object value) {
        Object child = normalize(value);
        if (child != null) map.put(key, child);
    }

    static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            map.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return map;
    }

    private static Integer asInt(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long number = Long.parseLong(key);
        return number >= Integer.MIN_VALUE && number <= Integer.MAX_VALUE ? (Integer) (int) number : null;
    }

    /** A listener that stays: it is told whenever the data its query sees changes. */
    private static final class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        volatile boolean active = true;
        private Object last;
        private boolean told;

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }

        void update(Object now) {
            if (told && Objects.equals(last, now)) return;
            Object before = last;
            last = now;
            told = true;
            if (valueListener != null) {
                final DataSnapshot snapshot = new DataSnapshot(query.getRef(), now);
                post(() -> {
                    if (active) valueListener.onDataChange(snapshot);
                });
                return;
            }
            Map<?, ?> old = before instanceof Map ? (Map<?, ?>) before : new TreeMap<String, Object>();
            Map<?, ?> current = now instanceof Map ? (Map<?, ?>) now : new TreeMap<String, Object>();
            for (Map.Entry<?, ?> entry : old.entrySet()) {
                if (!current.containsKey(entry.getKey())) {
                    final DataSnapshot gone = query.getRef().snapshotOfChild((String) entry.getKey(), entry.getValue());
                    post(() -> {
                        if (active) childListener.onChildRemoved(gone);
                    });
                }
            }
            String previous = null;
            for (Map.Entry<?, ?> entry : current.entrySet()) {
                final String key = (String) entry.getKey();
                final String previousKey = previous;
                final DataSnapshot child = query.getRef().snapshotOfChild(key, entry.getValue());
                if (!old.containsKey(key)) {
                    post(() -> {
                        if (active) childListener.onChildAdded(child, previousKey);
                    });
                } else if (!Objects.equals(old.get(key), entry.getValue())) {
                    post(() -> {
                        if (active) childListener.onChildChanged(child, previousKey);
                    });
                }
                previous = key;
            }
        }
    }
}
