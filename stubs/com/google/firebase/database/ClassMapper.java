// Stand-in support for Firebase Realtime Database: DataSnapshot.getValue(Class) into the app's classes.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a node into a class: strings, booleans, numbers (whole numbers fit int and long
 * fields), maps, and objects with a no-argument constructor whose public fields take the
 * node's children of the same name. Children without a field are left out.
 */
final class ClassMapper {

    private ClassMapper() {
    }

    @SuppressWarnings("unchecked")
    static <T> T toClass(Object node, Class<T> type) {
        return (T) convert(node, type);
    }

    private static Object convert(Object node, Type type) {
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        if (node == null) {
            return null;
        }
        if (raw == Object.class) {
            return Nodes.toPlain(node);
        }
        if (raw == String.class || raw == Boolean.class || raw == boolean.class) {
            return expect(node, raw == String.class ? String.class : Boolean.class, raw);
        }
        if (raw == Long.class || raw == long.class) {
            return toLong(node, raw);
        }
        if (raw == Integer.class || raw == int.class) {
            long value = toLong(node, raw);
            if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
                throw new DatabaseException("Numeric value out of 32-bit integer range: " + value);
            }
            return (int) value;
        }
        if (raw == Double.class || raw == double.class) {
            return ((Number) expect(node, Number.class, raw)).doubleValue();
        }
        if (raw == Float.class || raw == float.class) {
            return ((Number) expect(node, Number.class, raw)).floatValue();
        }
        if (Map.class.isAssignableFrom(raw)) {
            Type valueType = type instanceof ParameterizedType
                    ? ((ParameterizedType) type).getActualTypeArguments()[1] : Object.class;
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) expect(node, Map.class, raw)).entrySet()) {
                map.put((String) entry.getKey(), convert(entry.getValue(), valueType));
            }
            return expect(map, raw, raw);
        }
        // Lists and enums have no case of their own and are handed to toObject as objects, unlike
        // the library's mapper, which reads both.
        return toObject(node, raw);
    }

    private static Object expect(Object node, Class<?> wanted, Class<?> target) {
        if (!wanted.isInstance(node)) {
            throw new DatabaseException("Failed to convert value of type " + node.getClass().getName()
                    + " to " + target.getName());
        }
        return node;
    }

    private static long toLong(Object node, Class<?> target) {
        double value = ((Number) expect(node, Number.class, target)).doubleValue();
        if (node instanceof Double && (value < Long.MIN_VALUE || value > Long.MAX_VALUE)) {
            throw new DatabaseException("Numeric value out of 64-bit long range: " + value);
        }
        return ((Number) node).longValue();
    }

    @SuppressWarnings("unchecked")
    private static Object toObject(Object node, Class<?> type) {
        if (!(node instanceof Map)) {
            throw new DatabaseException("Can't convert object of type " + node.getClass().getName()
                    + " to type " + type.getName());
        }
        Object object;
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            object = constructor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + type.getName() + " does not define a no-argument constructor.");
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Can't create an instance of " + type.getName(), e);
        }
        for (Map.Entry<String, Object> child : ((Map<String, Object>) node).entrySet()) {
            Field field = publicField(type, child.getKey());
            if (field != null) {
                try {
                    field.set(object, convert(child.getValue(), field.getGenericType()));
                } catch (IllegalAccessException e) {
                    throw new DatabaseException("Can't set field " + field, e);
                }
            }
        }
        return object;
    }

    private static Field publicField(Class<?> type, String name) {
        try {
            Field field = type.getField(name);
            int modifiers = field.getModifiers();
            return Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || Modifier.isFinal(modifiers)
                    ? null : field;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }
}
