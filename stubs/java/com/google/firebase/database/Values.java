// Part of the Realtime Database stand-in (Firestore's too): turns written objects into stored values and back into objects.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tree values are null, Boolean, Long, Double, String or an unmodifiable map of non-null values
 * (never empty). Unchanged parts of the tree are shared between versions.
 */
public final class Values {

    private Values() {
    }

    /** Converts what a caller writes into a tree value. */
    public static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        // A Character becomes a String here; the Realtime Database throws, asking for Strings
        // instead.
        if (value instanceof Character || value instanceof Enum) return value.toString();
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 9.0E15) return (long) d;
            return d;
        }
        // Other Number types, such as Short or BigDecimal, are cut to a long here; the Realtime
        // Database rejects them.
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof Map) {
            Map<String, Object> out = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object v = toTree(e.getValue());
                // Non-String keys are turned into Strings here; the Realtime Database refuses maps
                // with non-String keys.
                if (v != null) out.put(String.valueOf(e.getKey()), v);
            }
            return out.isEmpty() ? null : Collections.unmodifiableMap(out);
        }
        if (value instanceof Collection) {
            Map<String, Object> out = new HashMap<>();
            int i = 0;
            for (Object item : (Collection<?>) value) {
                Object v = toTree(item);
                if (v != null) out.put(String.valueOf(i), v);
                i++;
            }
            return out.isEmpty() ? null : Collections.unmodifiableMap(out);
        }
        // An object without readable properties, an array included, becomes null here and so
        // removes the path; the Realtime Database throws instead.
        return toTree(beanToMap(value));
    }

    /** The properties of an object: its public getters and public fields. */
    private static Map<String, Object> beanToMap(Object bean) {
        Map<String, Object> out = new HashMap<>();
        for (Field f : bean.getClass().getFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            try {
                out.put(f.getName(), f.get(bean));
            } catch (IllegalAccessException ignored) {
            }
        }
        for (Method m : bean.getClass().getMethods()) {
            if (Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 0
                    || m.getDeclaringClass() == Object.class) continue;
            String name = m.getName();
            String property;
            if (name.startsWith("get") && name.length() > 3) property = name.substring(3);
            else if (name.startsWith("is") && name.length() > 2
                    && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) property = name.substring(2);
            else continue;
            property = Character.toLowerCase(property.charAt(0)) + property.substring(1);
            try {
                out.put(property, m.invoke(bean));
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Could not read property " + property + " of " + bean.getClass().getName(), e);
            }
        }
        return out;
    }

    /** A copy of a tree value that the caller may change: maps become HashMaps. */
    public static Object toPlain(Object value) {
        if (!(value instanceof Map)) return value;
        HashMap<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) out.put((String) e.getKey(), toPlain(e.getValue()));
        return out;
    }

    /** Converts a tree value into the given type, as getValue(Class) does. */
    @SuppressWarnings("unchecked")
    public static <T> T convert(Object value, Class<T> type) {
        return (T) convert(value, (Type) type);
    }

    private static Object convert(Object value, Type type) {
        if (value == null) return null;
        Class<?> raw = type instanceof Class ? (Class<?>) type
                : type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType() : Object.class;
        if (raw == Object.class) return toPlain(value);
        if (raw == String.class) {
            if (value instanceof Map) throw new DatabaseException("Cannot convert a map to String");
            // Any non-map value becomes its text here; the Realtime Database throws when a number
            // or boolean is read as String.
            return value.toString();
        }
        if (raw == Boolean.class || raw == boolean.class) {
            if (value instanceof Boolean) return value;
            throw new DatabaseException("Cannot convert " + value + " to boolean");
        }
        if (Number.class.isAssignableFrom(raw) || (raw.isPrimitive() && raw != void.class && raw != char.class)) {
            if (!(value instanceof Number)) throw new DatabaseException("Cannot convert " + value + " to " + raw.getSimpleName());
            Number n = (Number) value;
            if (raw == Long.class || raw == long.class) return n.longValue();
            // Long values beyond the int range wrap around here; the Realtime Database throws for
            // them.
            if (raw == Integer.class || raw == int.class) return n.intValue();
            if (raw == Double.class || raw == double.class) return n.doubleValue();
            if (raw == Float.class || raw == float.class) return n.floatValue();
            if (raw == Short.class || raw == short.class) return n.shortValue();
            if (raw == Byte.class || raw == byte.class) return n.byteValue();
            return n;
        }
        if (raw.isEnum()) {
            for (Object constant : raw.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(value.toString())) return constant;
            }
            throw new DatabaseException("No constant " + value + " in " + raw.getName());
        }
        if (!(value instanceof Map)) throw new DatabaseException("Cannot convert " + value + " to " + raw.getName());
        Map<?, ?> map = (Map<?, ?>) value;
        if (Map.class.isAssignableFrom(raw)) {
            Type valueType = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[1] : Object.class;
            HashMap<String, Object> out = new HashMap<>();
            for (Map.Entry<?, ?> e : map.entrySet()) out.put((String) e.getKey(), convert(e.getValue(), valueType));
            return out;
        }
        if (Collection.class.isAssignableFrom(raw)) {
            Type itemType = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
            List<Object> out = new ArrayList<>();
            // Gaps in the indexes close up here, so keys 0 and 2 give two items; the Realtime
            // Database fills gaps with null.
            for (String key : Order.sortedKeys(map)) out.add(convert(map.get(key), itemType));
            return out;
        }
        return mapToBean(map, raw);
    }

    private static Object mapToBean(Map<?, ?> map, Class<?> type) {
        Object bean;
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException(type.getName() + " has no constructor without arguments", e);
        }
        for (Map.Entry<?, ?> e : map.entrySet()) {
            String property = (String) e.getKey();
            String setter = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
            try {
                Method method = findSetter(type, setter);
                if (method != null) {
                    method.invoke(bean, convert(e.getValue(), method.getGenericParameterTypes()[0]));
                    continue;
                }
                Field field = findField(type, property);
                if (field != null) {
                    // Non-public fields are set too; the Realtime Database's mapper uses only
                    // public fields.
                    field.setAccessible(true);
                    field.set(bean, convert(e.getValue(), field.getGenericType()));
                }
            } catch (ReflectiveOperationException ex) {
                throw new DatabaseException("Could not set property " + property + " of " + type.getName(), ex);
            }
        }
        return bean;
    }

    private static Method findSetter(Class<?> type, String name) {
        for (Method m : type.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == 1 && !Modifier.isStatic(m.getModifiers())) return m;
        }
        return null;
    }

    private static Field findField(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                if (!Modifier.isStatic(f.getModifiers())) return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }
}
