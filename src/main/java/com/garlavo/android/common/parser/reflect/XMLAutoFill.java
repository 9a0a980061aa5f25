/*
 * Maps an XML DOM onto plain Java objects by reflection, and supplies the helpers JSONAutoFill
 * also uses to find fields, resolve keys and paths, check types, convert text, build beans and
 * assign values. fill walks each eligible field and follows its AutoFill path through
 * first-matching child elements. It then reads every same-named child for arrays and Lists, or
 * else the first child, or else an attribute, and hands the result to set, which ignores null.
 * Bean values go through convert back into fill, so nested elements fill nested objects
 * depth-first. No state is kept between calls.
 */
package com.garlavo.android.common.parser.reflect;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Fills a bean from an XML element by reflection. Every non-static field, the superclasses'
 * included, is looked up by its key (the field name, or {@link AutoFill#key()}) under its path
 * ({@link AutoFill#path()}): a child element's text, else an attribute of that name. String, the
 * primitive numbers and boolean are converted from text; other classes are beans filled from the
 * child element; arrays and Lists take every child element of that name. A missing value, or one
 * that does not convert, leaves the field as it is; fields of other types (maps...) are skipped.
 */
public final class XMLAutoFill {

    public static void fill(Object object, Element element) {
        if (object == null || element == null) {
            return;
        }
        for (Field field : fields(object.getClass())) {
            Element container = element;
            // Each segment takes the first direct child with that name; if any segment is missing,
            // the field is skipped, not reset.
            for (String segment : path(field)) {
                container = child(container, segment);
                if (container == null) {
                    break;
                }
            }
            if (container == null) {
                continue;
            }
            final String key = key(field);
            final Class<?> type = field.getType();
            Object value = null;
            if (type.isArray() || List.class.isAssignableFrom(type)) {
                final Class<?> itemType = itemType(field);
                if (itemType == null) {
                    continue;
                }
                List<Object> items = new ArrayList<Object>();
                // Collects every direct child named key, not only the first; an item that converts
                // to null, such as an int child reading "abc", is dropped, so the result can be
                // shorter than the child count.
                for (Node n = container.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element && key.equals(n.getNodeName())) {
                        Object item = convert((Element) n, itemType);
                        if (item != null) {
                            items.add(item);
                        }
                    }
                }
                // An empty List or zero-length array is still assigned when no child matches,
                // replacing what the field held; in the single-value branch, finding nothing
                // leaves the field untouched.
                value = type.isArray() ? toArray(items, itemType) : items;
            } else {
                // A child element wins over an attribute of the same name; if the child exists but
                // its text does not convert, the attribute is not tried. An attribute only fills a
                // scalar, since scalar returns null for a bean type.
                Element child = child(container, key);
                if (child != null) {
                    value = convert(child, type);
                } else if (container.hasAttribute(key)) {
                    value = scalar(container.getAttribute(key), type);
                }
            }
            set(object, field, value);
        }
    }

    private static Object convert(Element element, Class<?> type) {
        if (isScalar(type)) {
            return scalar(element.getTextContent(), type);
        }
        // A bean is created and filled even when the element has none of its keys, so an empty
        // child still replaces the field with a default-valued object; a failed construction
        // throws IllegalStateException out of fill.
        Object bean = newInstance(type);
        fill(bean, element);
        return bean;
    }

    /**
     * Searches direct children only, not deeper descendants, and compares the node name exactly,
     * prefix included.
     */
    private static Element child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getNodeName())) {
                return (Element) n;
            }
        }
        return null;
    }

    // ---- shared with JSONAutoFill ----

    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        // Walks from the given class up to, not including, Object, so subclass fields come before
        // inherited ones; final and synthetic fields are skipped as well as static ones, and so is
        // any field that is neither scalar, bean, array nor List.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                final int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || field.isSynthetic()) {
                    continue;
                }
                final Class<?> type = field.getType();
                if (!isScalar(type) && !isBean(type) && !type.isArray() && !List.class.isAssignableFrom(type)) {
                    continue;
                }
                // Lets set write private fields; done once here for both fillers.
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    static String key(Field field) {
        AutoFill autoFill = field.getAnnotation(AutoFill.class);
        // An empty annotation key falls back to the field name.
        return autoFill != null && autoFill.key().length() > 0 ? autoFill.key() : field.getName();
    }

    static String[] path(Field field) {
        AutoFill autoFill = field.getAnnotation(AutoFill.class);
        if (autoFill == null || autoFill.path().length() == 0) {
            return new String[0];
        }
        return autoFill.path().split("/");
    }

    /**
     * The element type of an array or List field; null when it cannot be filled.
     */
    static Class<?> itemType(Field field) {
        Class<?> itemType = null;
        if (field.getType().isArray()) {
            itemType = field.getType().getComponentType();
        } else {
            Type generic = field.getGenericType();
            if (generic instanceof ParameterizedType) {
                // Only the first type argument is read; a wildcard or type variable is not a Class
                // and leaves itemType null, as does a raw List, which is not a ParameterizedType.
                Type arg = ((ParameterizedType) generic).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    itemType = (Class<?>) arg;
                }
            }
        }
        // Nested arrays and Lists of Lists fail both checks, so fill skips such fields.
        return itemType != null && (isScalar(itemType) || isBean(itemType)) ? itemType : null;
    }

    static boolean isScalar(Class<?> type) {
        return type == String.class || type == int.class || type == Integer.class || type == long.class
                || type == Long.class || type == boolean.class || type == Boolean.class || type == double.class
                || type == Double.class || type == float.class || type == Float.class;
    }

    static boolean isBean(Class<?> type) {
        // Rules out classes under java.*, such as java.util.Date, and anything that cannot be
        // instantiated directly; the no-argument constructor may be private, since newInstance
        // makes it accessible.
        if (type.isPrimitive() || type.isArray() || type.isInterface() || type.isEnum()
                || Modifier.isAbstract(type.getModifiers()) || type.getName().startsWith("java.")) {
            return false;
        }
        try {
            type.getDeclaredConstructor();
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /**
     * Converts text to the scalar type; null when it does not convert.
     */
    static Object scalar(String text, Class<?> type) {
        if (text == null) {
            return null;
        }
        // Strings are returned untrimmed, keeping surrounding whitespace; numbers and booleans are
        // trimmed first, so " 42 " becomes 42 for an int field.
        if (type == String.class) {
            return text;
        }
        text = text.trim();
        try {
            if (type == int.class || type == Integer.class) {
                // Decimals and out-of-range text, e.g. "1.5" or "3000000000" for an int, throw
                // NumberFormatException and end in the null return.
                return Integer.valueOf(text);
            } else if (type == long.class || type == Long.class) {
                return Long.valueOf(text);
            } else if (type == double.class || type == Double.class) {
                return Double.valueOf(text);
            } else if (type == float.class || type == Float.class) {
                return Float.valueOf(text);
            } else if (type == boolean.class || type == Boolean.class) {
                // Only "true"/"1" and "false"/"0" are accepted; "yes" falls through to null.
                if ("true".equalsIgnoreCase(text) || "1".equals(text)) {
                    return Boolean.TRUE;
                }
                if ("false".equalsIgnoreCase(text) || "0".equals(text)) {
                    return Boolean.FALSE;
                }
            }
        } catch (NumberFormatException e) {
            // leave the field as it is
        }
        // Also reached for any type that none of the branches matches.
        return null;
    }

    static Object newInstance(Class<?> type) {
        try {
            // Any failure, including an exception thrown by the constructor itself, becomes an
            // IllegalStateException.
            java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        }
    }

    static Object toArray(List<Object> items, Class<?> itemType) {
        // With a primitive item type such as int this builds an int[], and Array.set unboxes each
        // Integer into it.
        Object array = Array.newInstance(itemType, items.size());
        for (int i = 0; i < items.size(); i++) {
            Array.set(array, i, items.get(i));
        }
        return array;
    }

    static void set(Object object, Field field, Object value) {
        // Null means nothing was found or converted, so the field keeps its prior contents.
        if (value == null) {
            return;
        }
        try {
            // Field.set unboxes wrappers into primitive fields; a List field declared as
            // LinkedList receives an ArrayList, gets IllegalArgumentException, and stays
            // unchanged.
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (IllegalArgumentException e) {
            // a value of another type: leave the field as it is
        }
    }
}
