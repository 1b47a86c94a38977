// Stand-in support for Firebase Realtime Database: the values of the tree, paths and the JSON file form.
package com.google.firebase.database;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Values of the tree. A node is null (absent), a String, Boolean, Long, Double, or a Map of
 * String keys to non-null nodes. A node is never changed once built, so snapshots share them.
 */
final class Nodes {

    private static final Pattern INVALID_PATH = Pattern.compile("[.#$\\[\\]]");
    private static final Pattern INVALID_KEY = Pattern.compile("[/.#$\\[\\]\\x00-\\x1F\\x7F]");
    private static final Pattern INT_KEY = Pattern.compile("-?(0|[1-9][0-9]{0,9})");

    /** Keys that read as 32-bit integers come first, in numeric order, then the others as text. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asInt(a);
        Integer y = asInt(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        if (x != null || y != null) {
            return x != null ? -1 : 1;
        }
        return a.compareTo(b);
    };

    /** Order of orderByChild: absent, false, true, numbers, strings, then objects. */
    static final Comparator<Object> VALUE_ORDER = (a, b) -> {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0) {
            return rank;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    };

    private Nodes() {
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 2 : 1;
        }
        if (value instanceof Number) {
            return 3;
        }
        return value instanceof String ? 4 : 5;
    }

    static Integer asInt(String key) {
        if (!INT_KEY.matcher(key).matches() || key.equals("-0")) {
            return null;
        }
        long value = Long.parseLong(key);
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? Integer.valueOf((int) value) : null;
    }

    /** Splits "a/b" into its keys; a path may not hold '.', '#', '$', '[' or ']'. */
    static List<String> parsePath(String path) {
        if (path == null) {
            throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        }
        if (INVALID_PATH.matcher(path).find()) {
            throw new DatabaseException("Invalid Firebase Database path: " + path
                    + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
        }
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys;
    }

    static List<String> append(List<String> base, List<String> more) {
        List<String> path = new ArrayList<>(base);
        path.addAll(more);
        return Collections.unmodifiableList(path);
    }

    @SuppressWarnings("unchecked")
    static Object get(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<String, Object>) node).get(key);
        }
        return node;
    }

    /** A copy of node with value at path (null removes); parts left unchanged are shared. */
    @SuppressWarnings("unchecked")
    static Object put(Object node, List<String> path, int from, Object value) {
        if (from == path.size()) {
            return value;
        }
        Map<String, Object> children = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            children.putAll((Map<String, Object>) node);
        }
        String key = path.get(from);
        Object child = put(children.get(key), path, from + 1, value);
        if (child == null) {
            children.remove(key);
        } else {
            children.put(key, child);
        }
        return children.isEmpty() ? null : children;
    }

    /** A value given to setValue as a node: numbers become Long or Double, objects their public fields. */
    static Object fromApp(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        // Short and Byte are accepted here and stored as Long, unlike Firebase, whose mapper
        // throws a DatabaseException for numbers that are not int, long, float or double.
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Double || value instanceof Float) {
            return number(((Number) value).doubleValue());
        }
        if (value instanceof Map) {
            Map<String, Object> children = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new DatabaseException("Maps with non-string keys are not supported");
                }
                Object child = fromApp(entry.getValue());
                if (child != null) {
                    children.put(checkKey((String) entry.getKey()), child);
                }
            }
            return children.isEmpty() ? null : children;
        }
        if (value instanceof List) {
            Map<String, Object> indexed = new HashMap<>();
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                indexed.put(String.valueOf(i), list.get(i));
            }
            return fromApp(indexed);
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Number || value instanceof Character || value instanceof Collection
                || value.getClass().isArray()) {
            throw new DatabaseException("Values of type " + value.getClass().getName() + " are not supported");
        }
        // Only the public, non-static and non-transient fields are read here. Firebase's own
        // mapper also reads public getters (getX and isX) and honours @Exclude and @PropertyName,
        // so a class that exposes its data through getters alone becomes an empty map, and so
        // null, in this stub.
        Map<String, Object> fields = new HashMap<>();
        for (Field field : value.getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                try {
                    fields.put(field.getName(), field.get(value));
                } catch (IllegalAccessException e) {
                    throw new DatabaseException("Can't read field " + field, e);
                }
            }
        }
        return fromApp(fields);
    }

    private static String checkKey(String key) {
        if (key.isEmpty() || INVALID_KEY.matcher(key).find()) {
            throw new DatabaseException("Invalid key: " + key
                    + ". Keys must not contain '/', '.', '#', '$', '[', or ']'");
        }
        return key;
    }

    /** Whole numbers are kept as Long, others as Double. */
    static Object number(double value) {
        if (value == Math.rint(value) && Math.abs(value) < 0x1p63) {
            return (long) value;
        }
        return value;
    }

    /** The node as getValue() gives it: HashMap, or ArrayList when the keys are mostly 0..n. */
    @SuppressWarnings("unchecked")
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> children = (Map<String, Object>) node;
        int max = -1;
        for (String key : children.keySet()) {
            Integer index = asInt(key);
            if (index == null || index < 0) {
                max = Integer.MAX_VALUE;
                break;
            }
            max = Math.max(max, index);
        }
        if (max < 2 * children.size()) {
            List<Object> list = new ArrayList<>(Collections.nCopies(max + 1, null));
            for (Map.Entry<String, Object> entry : children.entrySet()) {
                list.set(Integer.parseInt(entry.getKey()), toPlain(entry.getValue()));
            }
            return list;
        }
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : children.entrySet()) {
            map.put(entry.getKey(), toPlain(entry.getValue()));
        }
        return map;
    }

    /** The tree as JSON text. */
    static String toJsonText(Object node) throws JSONException {
        if (node instanceof Map) {
            return ((JSONObject) toJson(node)).toString(1);
        }
        return node instanceof String ? JSONObject.quote((String) node) : String.valueOf(node);
    }

    @SuppressWarnings("unchecked")
    private static Object toJson(Object node) throws JSONException {
        if (!(node instanceof Map)) {
            return node;
        }
        JSONObject object = new JSONObject();
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) {
            object.put(entry.getKey(), toJson(entry.getValue()));
        }
        return object;
    }

    /** A value read by JSONTokener as a node. */
    static Object fromJson(Object json) {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> children = new TreeMap<>(KEY_ORDER);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object child = fromJson(object.opt(key));
                if (child != null) {
                    children.put(key, child);
                }
            }
            return children.isEmpty() ? null : children;
        }
        if (json instanceof Integer || json instanceof Long) {
            return ((Number) json).longValue();
        }
        if (json instanceof Number) {
            return number(((Number) json).doubleValue());
        }
        return json instanceof String || json instanceof Boolean ? json : null;
    }
}
