package com.garlavo.android.common.parser.reflect;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fills a bean from a JSON object by reflection, with the same rules as {@link XMLAutoFill}: the
 * key is the field name or {@link AutoFill#key()}, looked up under {@link AutoFill#path()};
 * scalars are converted, objects fill nested beans, arrays fill array and List fields. A missing
 * key or a JSON null leaves the field as it is.
 */
public final class JSONAutoFill {

    public static void fill(Object object, JSONObject json) {
        if (object == null || json == null) {
            return;
        }
        for (Field field : XMLAutoFill.fields(object.getClass())) {
            JSONObject container = json;
            for (String segment : XMLAutoFill.path(field)) {
                container = container.optJSONObject(segment);
                if (container == null) {
                    break;
                }
            }
            if (container == null) {
                continue;
            }
            final Object raw = container.opt(XMLAutoFill.key(field));
            final Class<?> type = field.getType();
            Object value = null;
            if (type.isArray() || List.class.isAssignableFrom(type)) {
                final Class<?> itemType = XMLAutoFill.itemType(field);
                if (itemType == null || !(raw instanceof JSONArray)) {
                    continue;
                }
                JSONArray array = (JSONArray) raw;
                List<Object> items = new ArrayList<Object>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    Object item = convert(array.opt(i), itemType);
                    if (item != null) {
                        items.add(item);
                    }
                }
                value = type.isArray() ? XMLAutoFill.toArray(items, itemType) : items;
            } else {
                value = convert(raw, type);
            }
            XMLAutoFill.set(object, field, value);
        }
    }

    private static Object convert(Object raw, Class<?> type) {
        if (raw == null || raw == JSONObject.NULL) {
            return null;
        }
        if (XMLAutoFill.isScalar(type)) {
            return XMLAutoFill.scalar(raw.toString(), type);
        }
        if (raw instanceof JSONObject) {
            Object bean = XMLAutoFill.newInstance(type);
            fill(bean, (JSONObject) raw);
            return bean;
        }
        return null;
    }
}
