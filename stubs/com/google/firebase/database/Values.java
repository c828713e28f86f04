// Part of the stand-in for Firebase Realtime Database: turns app objects into the stored form of
// the in-memory tree (TreeMaps with String, Boolean, Long, Double and List leaves) and back.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Values {

    private Values() {
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object node) {
        return (Map<String, Object>) node;
    }

    /**
     * The stored form of value; null when there is nothing to store (null, or an empty map or
     * list).
     */
    static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short
                || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        }
        // Enums are stored through toString(), so an enum that overrides toString() is stored as
        // that text; Firebase stores an enum's name() instead.
        if (value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object element : (Collection<?>) value) {
                list.add(toStored(element));
            }
            return list.isEmpty() ? null : list;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new TreeMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                put(map, String.valueOf(entry.getKey()), toStored(entry.getValue()));
            }
            return map.isEmpty() ? null : map;
        }
        return beanToMap(value);
    }

    /**
     * Getter properties first, then public fields, so a field wins when both name the same key.
     */
    private static Object beanToMap(Object bean) {
        Map<String, Object> map = new TreeMap<>();
        try {
            for (Method method : bean.getClass().getMethods()) {
                String name = getterProperty(method);
                if (name != null) {
                    put(map, name, toStored(method.invoke(bean)));
                }
            }
            for (Field field : bean.getClass().getFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
                    put(map, field.getName(), toStored(field.get(bean)));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not read " + bean.getClass().getName(), e);
        }
        return map.isEmpty() ? null : map;
    }

    private static String getterProperty(Method method) {
        if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                || method.getDeclaringClass() == Object.class) {
            return null;
        }
        String name = method.getName();
        Class<?> returns = method.getReturnType();
        if (name.startsWith("get") && name.length() > 3 && returns != void.class) {
            return decapitalize(name.substring(3));
        }
        if (name.startsWith("is") && name.length() > 2
                && (returns == boolean.class || returns == Boolean.class)) {
            return decapitalize(name.substring(2));
        }
        return null;
    }

    private static String decapitalize(String name) {
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    private static void put(Map<String, Object> map, String key, Object value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    /**
     * A deep copy of a stored node.
     */
    static Object copy(Object node) {
        if (node instanceof Map) {
            Map<String, Object> map = new TreeMap<>();
            for (Map.Entry<String, Object> entry : asMap(node).entrySet()) {
                map.put(entry.getKey(), copy(entry.getValue()));
            }
            return map;
        }
        if (node instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object element : (List<?>) node) {
                list.add(copy(element));
            }
            return list;
        }
        return node;
    }

    /**
     * A new object of the given type built from a stored node.
     */
    static Object fromStored(Object stored, Type type) {
        if (stored == null) {
            return null;
        }
        Class<?> target = rawClass(type);
        if (target == Object.class) {
            return copy(stored);
        }
        if (target == String.class) {
            if (stored instanceof String) {
                return stored;
            }
            throw mismatch(stored, target);
        }
        if (target == Boolean.class || target == boolean.class) {
            if (stored instanceof Boolean) {
                return stored;
            }
            throw mismatch(stored, target);
        }
        Object number = toNumber(stored, target);
        if (number != null) {
            return number;
        }
        if (target.isAssignableFrom(ArrayList.class)) {
            Collection<?> elements;
            if (stored instanceof List) {
                elements = (List<?>) stored;
            } else if (stored instanceof Map) {
                elements = asMap(stored).values();
            } else {
                throw mismatch(stored, target);
            }
            Type elementType = typeArgument(type, 0);
            List<Object> list = new ArrayList<>();
            for (Object element : elements) {
                list.add(fromStored(element, elementType));
            }
            return list;
        }
        if (!(stored instanceof Map)) {
            throw mismatch(stored, target);
        }
        if (Map.class.isAssignableFrom(target)) {
            Map<String, Object> map = target.isAssignableFrom(HashMap.class)
                    ? new HashMap<String, Object>() : new TreeMap<String, Object>();
            Type valueType = typeArgument(type, 1);
            for (Map.Entry<String, Object> entry : asMap(stored).entrySet()) {
                map.put(entry.getKey(), fromStored(entry.getValue(), valueType));
            }
            return map;
        }
        return toBean(asMap(stored), target);
    }

    /**
     * The stored number in the target's number type, null when the target is no number type.
     */
    private static Object toNumber(Object stored, Class<?> target) {
        boolean isNumberType = target == Integer.class || target == int.class
                || target == Long.class || target == long.class
                || target == Double.class || target == double.class
                || target == Float.class || target == float.class
                || target == Short.class || target == short.class
                || target == Byte.class || target == byte.class;
        if (!isNumberType) {
            return null;
        }
        if (!(stored instanceof Number)) {
            throw mismatch(stored, target);
        }
        Number number = (Number) stored;
        // A stored long beyond the int range wraps silently here through intValue(), whereas
        // Firebase refuses such a value with an out-of-range error.
        if (target == Integer.class || target == int.class) {
            return number.intValue();
        }
        if (target == Long.class || target == long.class) {
            return number.longValue();
        }
        if (target == Double.class || target == double.class) {
            return number.doubleValue();
        }
        if (target == Float.class || target == float.class) {
            return number.floatValue();
        }
        if (target == Short.class || target == short.class) {
            return number.shortValue();
        }
        return number.byteValue();
    }

    /**
     * Sets each stored key on a public field of that name, or else through its setter. Keys with
     * neither are skipped.
     */
    private static Object toBean(Map<String, Object> stored, Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<String, Object> entry : stored.entrySet()) {
                Field field = publicField(type, entry.getKey());
                if (field != null) {
                    field.set(bean, fromStored(entry.getValue(), field.getGenericType()));
                    continue;
                }
                Method setter = setter(type, entry.getKey());
                if (setter != null) {
                    setter.invoke(bean, fromStored(entry.getValue(), setter.getGenericParameterTypes()[0]));
                }
            }
            return bean;
        } catch (NoSuchMethodException e) {
            throw new DatabaseException(type.getName() + " has no no-argument constructor", e);
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not build " + type.getName(), e);
        }
    }

    private static Field publicField(Class<?> type, String name) {
        try {
            Field field = type.getField(name);
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
                return null;
            }
            return field;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    private static Method setter(Class<?> type, String property) {
        String name = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == 1
                    && !Modifier.isStatic(method.getModifiers())) {
                return method;
            }
        }
        return null;
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return rawClass(((ParameterizedType) type).getRawType());
        }
        if (type instanceof WildcardType) {
            return rawClass(((WildcardType) type).getUpperBounds()[0]);
        }
        return Object.class;
    }

    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
            if (index < arguments.length) {
                return arguments[index];
            }
        }
        return Object.class;
    }

    private static DatabaseException mismatch(Object stored, Class<?> target) {
        return new DatabaseException("Can't convert a stored " + stored.getClass().getSimpleName()
                + " to " + target.getName());
    }
}
