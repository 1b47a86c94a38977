// Stand-in for Firebase Realtime Database's DataSnapshot.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The value of one location at one moment; it never changes afterwards. */
public class DataSnapshot {

    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    Object node() {
        return node;
    }

    /** The last key of the location, null for the root. */
    public String getKey() {
        return key;
    }

    public boolean exists() {
        return node != null;
    }

    /** String, Boolean, Long, Double, Map&lt;String, Object&gt; or List&lt;Object&gt;; null when absent. */
    public Object getValue() {
        return Nodes.toPlain(node);
    }

    /** The value read into valueType; null when absent; DatabaseException when it doesn't fit. */
    public <T> T getValue(Class<T> valueType) {
        return ClassMapper.toClass(node, valueType);
    }

    /** The snapshot of a location below this one ("a" or "a/b"). */
    public DataSnapshot child(String path) {
        List<String> keys = Nodes.parsePath(path);
        return new DataSnapshot(keys.isEmpty() ? key : keys.get(keys.size() - 1), Nodes.get(node, keys));
    }

    /** The children in order: by key, or in the order of the query that made this snapshot. */
    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) {
                children.add(new DataSnapshot(entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + getValue() + " }";
    }
}
