package com.quanovio.abilitycommon.util;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Stand-in for the gateway library's path reader: the value at a dotted path ("a.b.c", a leading
 * "$." is allowed) through maps and bean fields; null when a step is missing in a map.
 */
public class ReflectBeanValueUtil {

    public static Object getValue(Object object, String path) throws NoSuchFieldException, IllegalAccessException {
        String clean = path.startsWith("$.") ? path.substring(2) : path;
        Object current = object;
        for (String name : clean.split("\\.")) {
            if (current == null) {
                return null;
            }
            if (current instanceof Map) {
                current = ((Map<?, ?>) current).get(name);
            } else {
                Field field = findField(current.getClass(), name);
                field.setAccessible(true);
                current = field.get(current);
            }
        }
        return current;
    }

    private static Field findField(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
