// Part of the database stand-in (see FirebaseDatabase): an unchanging copy of one node's data.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public DataSnapshot child(String path) {
        DatabaseReference childRef = ref.child(path);
        return new DataSnapshot(childRef, Repo.at(value, childRef.path.subList(ref.path.size(), childRef.path.size())));
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(ref.snapshotOfChild((String) entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    /** String, Boolean, Long, Double, or a Map of those; null when the node does not exist. */
    public Object getValue() {
        // Array-like nodes come back as a Map keyed "0", "1" and so on, never as a List, unlike
        // the real client, which returns a List for keys that look like array indices.
        return Repo.copy(value);
    }

    /** The value as the given type; a model class is filled field by field from the node's keys. */
    public <T> T getValue(Class<T> type) {
        return convert(value, type);
    }

    @SuppressWarnings("unchecked")
    private static <T> T convert(Object value, Class<T> type) {
        if (value == null) return null;
        if (type == int.class || type == Integer.class) return (T) (Integer) number(value, type).intValue();
        if (type == long.class || type == Long.class) return (T) (Long) number(value, type).longValue();
        if (type == double.class || type == Double.class) return (T) (Double) number(value, type).doubleValue();
        if (type.isInstance(value)) return (T) Repo.copy(value);
        if (!(value instanceof Map) || type == String.class || type == Boolean.class) {
            throw new DatabaseException("Can't convert " + value.getClass().getName() + " to " + type.getName());
        }
        try {
            T model = type.getDeclaredConstructor().newInstance();
            for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    Object child = ((Map<?, ?>) value).get(field.getName());
                    if (child != null && !Modifier.isStatic(field.getModifiers())) {
                        // Private fields are set directly, with no use of setters or annotations,
                        // unlike the real client, which maps only through public fields and
                        // setters.
                        field.setAccessible(true);
                        field.set(model, convert(child, field.getType()));
                    }
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Can't make " + type.getName() + ": " + e);
        }
    }

    private static Number number(Object value, Class<?> type) {
        if (value instanceof Number) return (Number) value;
        throw new DatabaseException("Can't convert " + value.getClass().getName() + " to " + type.getName());
    }
}
