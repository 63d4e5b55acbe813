// Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database),
// written from the app's callers (ChatRepository, ChatRoom).
package com.google.firebase.database;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A path in the in-process database. Writes take effect at once; child listeners hear about them
 * on the main looper.
 */
public class DatabaseReference extends Query {

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long lastPushTime;

    DatabaseReference(List<String> path) {
        super(path, null, null, 0);
    }

    /**
     * pathString may hold several keys separated by '/'.
     */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                childPath.add(key);
            }
        }
        return new DatabaseReference(childPath);
    }

    /**
     * A child with a new unique key. Keys are the creation time in ms written in 8 characters of
     * an alphabet in ASCII order, so they sort in creation order; a key made in the same ms as the
     * previous one takes the next ms.
     */
    public DatabaseReference push() {
        long time;
        synchronized (DatabaseReference.class) {
            time = Math.max(System.currentTimeMillis(), lastPushTime + 1);
            lastPushTime = time;
        }
        char[] key = new char[8];
        for (int i = key.length - 1; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (time % 64));
            time /= 64;
        }
        return child(new String(key));
    }

    /**
     * The last key of the path; null for the root.
     */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /**
     * Replaces the data at this path. null removes it.
     */
    public void setValue(Object value) {
        FirebaseDatabase.set(path, toTree(value, System.currentTimeMillis()));
    }

    public void removeValue() {
        setValue(null);
    }

    /**
     * Converts a value to tree form: Strings and Booleans as they are, whole numbers as Long,
     * other numbers as Double, enums as their name, ServerValue.TIMESTAMP as now, Maps and other
     * objects (through their public getX()/isX() getters) as HashMaps. Null entries are dropped,
     * and an object with nothing left is null.
     */
    private static Object toTree(Object value, long now) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        } else if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        } else if (value instanceof Number) {
            return ((Number) value).longValue();
        } else if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        } else if (value instanceof Map && value.equals(ServerValue.TIMESTAMP)) {
            return now;
        }
        Map<String, Object> node = new HashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putIfNotNull(node, String.valueOf(entry.getKey()), toTree(entry.getValue(), now));
            }
        } else {
            for (Method method : value.getClass().getMethods()) {
                String property = propertyName(method);
                if (property != null) {
                    try {
                        putIfNotNull(node, property, toTree(method.invoke(value), now));
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        throw new RuntimeException("Cannot read " + property + " of " + value.getClass().getName(), e);
                    }
                }
            }
        }
        return node.isEmpty() ? null : node;
    }

    /**
     * "chatName" for getChatName(), "enable" for a boolean isEnable(); null for any other method.
     */
    private static String propertyName(Method method) {
        String name = method.getName();
        Class<?> type = method.getReturnType();
        if (method.getParameterTypes().length != 0 || Modifier.isStatic(method.getModifiers())
                || method.getDeclaringClass() == Object.class || type == void.class) {
            return null;
        }
        String property;
        if (name.startsWith("get") && name.length() > 3) {
            property = name.substring(3);
        } else if (name.startsWith("is") && name.length() > 2 && (type == boolean.class || type == Boolean.class)) {
            property = name.substring(2);
        } else {
            return null;
        }
        return Character.toLowerCase(property.charAt(0)) + property.substring(1);
    }

    private static void putIfNotNull(Map<String, Object> node, String key, Object value) {
        if (value != null) {
            node.put(key, value);
        }
    }
}
