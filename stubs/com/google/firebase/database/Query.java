// Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database),
// written from the app's callers (ChatRepository).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A read of the children under a path: ordered by key (the default) or by one child's value,
 * optionally kept to those whose order value equals a string, and optionally to the last n.
 * Values order as in Firebase: missing first, then booleans, numbers, strings, objects; equal
 * values order by key. Listener callbacks are posted to the Android main looper.
 */
public class Query {

    private static final List<ChildRegistration> childRegistrations = new ArrayList<>();

    final List<String> path;
    private final String orderChild;
    private final String equalTo;
    private final int limit;

    Query(List<String> path, String orderChild, String equalTo, int limit) {
        this.path = path;
        this.orderChild = orderChild;
        this.equalTo = equalTo;
        this.limit = limit;
    }

    public Query orderByChild(String child) {
        return new Query(path, child, equalTo, limit);
    }

    public Query orderByKey() {
        return new Query(path, null, equalTo, limit);
    }

    public Query equalTo(String value) {
        return new Query(path, orderChild, value, limit);
    }

    public Query limitToLast(int limit) {
        return new Query(path, orderChild, equalTo, limit);
    }

    /**
     * The data is read now; the listener gets it on the main looper.
     */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), read());
        post(() -> listener.onDataChange(snapshot));
    }

    /**
     * The listener gets onChildAdded for each child present now, in query order, and then stays
     * attached: every later write that adds, changes or removes a child of this query is
     * reported, until removeEventListener detaches it.
     */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        synchronized (childRegistrations) {
            ChildRegistration registration = new ChildRegistration(this, listener);
            childRegistrations.add(registration);
            registration.update();
        }
        return listener;
    }

    /**
     * Detaches the listener from every query on this path, whatever its order or limit.
     */
    public void removeEventListener(ChildEventListener listener) {
        synchronized (childRegistrations) {
            Iterator<ChildRegistration> iterator = childRegistrations.iterator();
            while (iterator.hasNext()) {
                ChildRegistration registration = iterator.next();
                if (registration.listener == listener && registration.query.path.equals(path)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Called after every write.
     */
    static void dispatchChanges() {
        synchronized (childRegistrations) {
            for (ChildRegistration registration : childRegistrations) {
                registration.update();
            }
        }
    }

    /**
     * The node at path as this query sees it. For an object node: a LinkedHashMap of the matching
     * children in query order, or null when none match.
     */
    @SuppressWarnings("unchecked")
    private Object read() {
        Object node = FirebaseDatabase.copy(path);
        if (!(node instanceof Map)) {
            return node;
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        for (Map.Entry<String, Object> child : ((Map<String, Object>) node).entrySet()) {
            if (equalTo == null || equalTo.equals(orderValue(child))) {
                children.add(child);
            }
        }
        Collections.sort(children, (a, b) -> {
            int order = compareValues(orderValue(a), orderValue(b));
            return order != 0 ? order : a.getKey().compareTo(b.getKey());
        });
        if (limit > 0 && children.size() > limit) {
            children = children.subList(children.size() - limit, children.size());
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            result.put(child.getKey(), child.getValue());
        }
        return result.isEmpty() ? null : result;
    }

    private Object orderValue(Map.Entry<String, Object> child) {
        if (orderChild == null) {
            return child.getKey();
        }
        return child.getValue() instanceof Map ? ((Map) child.getValue()).get(orderChild) : null;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        } else if (value instanceof Boolean) {
            return 1;
        } else if (value instanceof Number) {
            return 2;
        } else if (value instanceof String) {
            return 3;
        }
        return 4;
    }

    private static int compareValues(Object a, Object b) {
        int order = Integer.compare(rank(a), rank(b));
        if (order != 0) {
            return order;
        } else if (a instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        } else if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        } else if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * An attached ChildEventListener and the children it was last told about.
     */
    private static class ChildRegistration {

        private final Query query;
        private final ChildEventListener listener;
        private Map<String, Object> shown = new LinkedHashMap<>();

        ChildRegistration(Query query, ChildEventListener listener) {
            this.query = query;
            this.listener = listener;
        }

        /**
         * Compares the query's children with those last shown and posts one callback per
         * difference.
         */
        @SuppressWarnings("unchecked")
        void update() {
            Object read = query.read();
            Map<String, Object> now = read instanceof Map ? (Map<String, Object>) read : new LinkedHashMap<String, Object>();
            for (Map.Entry<String, Object> child : shown.entrySet()) {
                if (!now.containsKey(child.getKey())) {
                    final DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
                    post(() -> listener.onChildRemoved(snapshot));
                }
            }
            String previous = null;
            for (Map.Entry<String, Object> child : now.entrySet()) {
                final DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
                final String previousChildName = previous;
                if (!shown.containsKey(child.getKey())) {
                    post(() -> listener.onChildAdded(snapshot, previousChildName));
                } else if (!shown.get(child.getKey()).equals(child.getValue())) {
                    post(() -> listener.onChildChanged(snapshot, previousChildName));
                }
                previous = child.getKey();
            }
            shown = now;
        }
    }
}
