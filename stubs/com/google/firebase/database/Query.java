// Stand-in for Firebase Realtime Database's Query.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The children of one location, in key order or ordered by a child's value, optionally only
 * those whose child equals a number. Listeners are called on the main thread.
 */
public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    private final boolean byKey;
    private final List<String> orderChild;
    private final Double equal;

    Query(FirebaseDatabase database, List<String> path, boolean byKey, List<String> orderChild, Double equal) {
        this.database = database;
        this.path = path;
        this.byKey = byKey;
        this.orderChild = orderChild;
        this.equal = equal;
    }

    public Query orderByKey() {
        return new Query(database, path, true, null, equal);
    }

    public Query orderByChild(String childPath) {
        return new Query(database, path, false, Nodes.parsePath(childPath), equal);
    }

    /** Keeps the children whose ordering child is a number equal to value (1 matches a stored 1). */
    public Query equalTo(double value) {
        if (byKey) {
            throw new IllegalArgumentException("orderByKey() can only be combined with equalTo(String)");
        }
        return new Query(database, path, false, orderChild, value);
    }

    /** Calls listener with the current value, then after each change; returns listener. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener);
        return listener;
    }

    /** Calls listener once, with the current value. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.readOnce(this, listener);
    }

    /** Calls onChildAdded for each current child, then reports each change; returns listener. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.listen(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.unlisten(path, listener);
    }

    private boolean isPlain() {
        return orderChild == null && equal == null;
    }

    /** This query's children in root, filtered and in order. */
    @SuppressWarnings("unchecked")
    List<Map.Entry<String, Object>> children(Object root) {
        Object node = Nodes.get(root, path);
        if (!(node instanceof Map)) {
            return Collections.emptyList();
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        for (Map.Entry<String, Object> child : ((Map<String, Object>) node).entrySet()) {
            if (equal == null || matches(child.getValue())) {
                children.add(child);
            }
        }
        if (orderChild != null) {
            // a stable sort: children with equal values stay in key order
            children.sort((a, b) -> Nodes.VALUE_ORDER.compare(
                    Nodes.get(a.getValue(), orderChild), Nodes.get(b.getValue(), orderChild)));
        }
        return children;
    }

    /** Without ordering there are no priorities to compare, so nothing equals a number. */
    private boolean matches(Object child) {
        Object value = orderChild == null ? null : Nodes.get(child, orderChild);
        return value instanceof Number && ((Number) value).doubleValue() == equal;
    }

    /** The value this query sees in root. */
    Object value(Object root) {
        if (isPlain()) {
            return Nodes.get(root, path);
        }
        Map<String, Object> children = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children(root)) {
            children.put(child.getKey(), child.getValue());
        }
        return children.isEmpty() ? null : children;
    }

    DataSnapshot snapshot(Object root) {
        return new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), value(root));
    }
}
