// Part of the stand-ins for Cloud Firestore and the Realtime Database (Firebase is not served):
// turns values handed to a write into stored values (numbers as Long/Double, maps, lists, beans
// as maps) and maps stored values back onto the app's model classes, by public fields and public
// getters/setters, skipping members marked @Exclude.
package com.google.firebase.standin;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BeanMapper {
    private BeanMapper() {
    }

    /** The stored form of a value: null, Boolean, Long, Double, String, Date, List, Map. */
    public static Object toStored(Object value) {
        if (value == null || value instanceof Boolean || value instanceof String || value instanceof Date) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        // Short and Byte values also land here as Long, whereas Firestore's own mapper rejects
        // those number types when writing.
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        // A Character is stored as a one-letter String in this stub; Firestore's mapper throws on
        // Character values and asks for Strings.
        if (value instanceof Character || value instanceof Enum) {
            return value instanceof Enum ? ((Enum<?>) value).name() : value.toString();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new IllegalArgumentException("Map keys must be strings: " + entry.getKey());
                }
                map.put((String) entry.getKey(), toStored(entry.getValue()));
            }
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                list.add(toStored(item));
            }
            return list;
        }
        // Arrays are turned into lists here, while Firestore's mapper refuses to serialize arrays
        // and accepts only Lists.
        if (value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(toStored(Array.get(value, i)));
            }
            return list;
        }
        return beanToMap(value);
    }

    private static Map<String, Object> beanToMap(Object bean) {
        Map<String, Object> map = new LinkedHashMap<>();
        try {
            for (Field field : bean.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !excluded(field.getAnnotations())) {
                    map.put(field.getName(), toStored(field.get(bean)));
                }
            }
            for (Method method : bean.getClass().getMethods()) {
                String property = getterProperty(method);
                if (property != null && !map.containsKey(property) && !excluded(method.getAnnotations())) {
                    map.put(property, toStored(method.invoke(bean)));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not serialize " + bean.getClass().getName(), e);
        }
        return map;
    }

    private static String getterProperty(Method method) {
        if (Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 0
                || method.getReturnType() == void.class || method.getDeclaringClass() == Object.class) {
            return null;
        }
        String name = method.getName();
        if (name.startsWith("get") && name.length() > 3) {
            return decapitalize(name.substring(3));
        }
        if (name.startsWith("is") && name.length() > 2 && method.getReturnType() == boolean.class) {
            return decapitalize(name.substring(2));
        }
        return null;
    }

    private static String decapitalize(String name) {
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    private static boolean excluded(Annotation[] annotations) {
        for (Annotation annotation : annotations) {
            if (annotation.annotationType().getSimpleName().equals("Exclude")) {
                return true;
            }
        }
        return false;
    }

    /** A deep copy of stored data, so callers can't change the store through it. */
    public static Object copy(Object stored) {
        if (stored instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) stored).entrySet()) {
                map.put((String) entry.getKey(), copy(entry.getValue()));
            }
            return map;
        }
        if (stored instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) stored) {
                list.add(copy(item));
            }
            return list;
        }
        return stored;
    }

    /** Maps stored data onto a new instance of the class (public setters first, then public fields). */
    @SuppressWarnings("unchecked")
    public static <T> T toBean(Map<String, Object> data, Class<T> cls) {
        try {
            Constructor<T> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            T bean = constructor.newInstance();
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                // A key with neither a setter nor a field is dropped silently here; Firestore's
                // mapper logs a warning for it.
                Method setter = setter(cls, entry.getKey());
                if (setter != null) {
                    Object value = convert(entry.getValue(), setter.getGenericParameterTypes()[0], entry.getKey());
                    if (value != null || !setter.getParameterTypes()[0].isPrimitive()) {
                        setter.invoke(bean, value);
                    }
                    continue;
                }
                Field field = field(cls, entry.getKey());
                if (field != null) {
                    Object value = convert(entry.getValue(), field.getGenericType(), entry.getKey());
                    if (value != null || !field.getType().isPrimitive()) {
                        field.set(bean, value);
                    }
                }
            }
            return bean;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Could not deserialize object. Class " + cls.getName()
                    + " does not define a no-argument constructor.", e);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object of class " + cls.getName(), e);
        }
    }

    private static Method setter(Class<?> cls, String property) {
        for (Method method : cls.getMethods()) {
            String name = method.getName();
            if (!Modifier.isStatic(method.getModifiers()) && method.getParameterCount() == 1
                    && name.length() > 3 && name.startsWith("set")
                    && decapitalize(name.substring(3)).equals(property)
                    && !excluded(method.getAnnotations())) {
                return method;
            }
        }
        return null;
    }

    private static Field field(Class<?> cls, String property) {
        try {
            Field field = cls.getField(property);
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || excluded(field.getAnnotations())) {
                return null;
            }
            return field;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object value, Type type, String property) {
        if (value == null) {
            return null;
        }
        Class<?> raw = type instanceof ParameterizedType
                ? (Class<?>) ((ParameterizedType) type).getRawType()
                : type instanceof Class ? (Class<?>) type : Object.class;
        if (raw == Object.class) {
            return copy(value);
        }
        if (raw == String.class) {
            if (value instanceof String) return value;
        } else if (raw == int.class || raw == Integer.class) {
            if (value instanceof Number) {
                double number = ((Number) value).doubleValue();
                if (number >= Integer.MIN_VALUE && number <= Integer.MAX_VALUE) return ((Number) value).intValue();
            }
        } else if (raw == long.class || raw == Long.class) {
            if (value instanceof Number) return ((Number) value).longValue();
        } else if (raw == double.class || raw == Double.class) {
            if (value instanceof Number) return ((Number) value).doubleValue();
        } else if (raw == float.class || raw == Float.class) {
            if (value instanceof Number) return ((Number) value).floatValue();
        } else if (raw == short.class || raw == Short.class) {
            // Firestore's mapper does not deserialize to short, but this stub narrows any number
            // to short.
            if (value instanceof Number) return ((Number) value).shortValue();
        } else if (raw == boolean.class || raw == Boolean.class) {
            if (value instanceof Boolean) return value;
        } else if (raw == Date.class) {
            if (value instanceof Date) return value;
        } else if (raw.isEnum()) {
            if (value instanceof String) return Enum.valueOf((Class<Enum>) raw, (String) value);
        } else if (List.class.isAssignableFrom(raw) || raw == Collection.class) {
            if (value instanceof List) {
                Type itemType = type instanceof ParameterizedType
                        ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
                List<Object> list = new ArrayList<>();
                for (Object item : (List<?>) value) {
                    list.add(convert(item, itemType, property));
                }
                return list;
            }
        } else if (Map.class.isAssignableFrom(raw)) {
            if (value instanceof Map) {
                Type valueType = type instanceof ParameterizedType
                        ? ((ParameterizedType) type).getActualTypeArguments()[1] : Object.class;
                Map<String, Object> map = new HashMap<>();
                for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                    map.put(entry.getKey(), convert(entry.getValue(), valueType, property));
                }
                return map;
            }
        } else if (value instanceof Map) {
            return toBean((Map<String, Object>) value, raw);
        }
        throw new RuntimeException("Could not deserialize object. Failed to convert value of type "
                + value.getClass().getName() + " to " + raw.getSimpleName() + " (found in field '" + property + "')");
    }
}
