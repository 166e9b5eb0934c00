/*
 * Stand-in for the Firebase Realtime Database client: one node of the stand-in's JSON tree,
 * converted to Java values on request.
 */
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Converts a JSON node recursively into Java values, passing each nested level the matching type
 * argument of the indicator's generic type.
 */
public class DataSnapshot {

    private final Object node;

    DataSnapshot(Object node) {
        this.node = node;
    }

    /**
     * Objects become HashMap, arrays ArrayList, numbers Long (Integer where the indicator's type
     * asks for Integer), and a missing node null.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(GenericTypeIndicator<T> type) {
        Type wanted = ((ParameterizedType) type.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return (T) convert(node, wanted);
    }

    private static Object convert(Object value, Type wanted) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            HashMap<String, Object> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, convert(object.opt(key), typeArgument(wanted, 1)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.opt(i), typeArgument(wanted, 0)));
            }
            return list;
        }
        if (value instanceof Number) {
            if (wanted == Integer.class) {
                return ((Number) value).intValue();
            }
            // Fractions are truncated here, unlike the Firebase client, which returns Double for
            // non-whole numbers.
            return ((Number) value).longValue();
        }
        return value;
    }

    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
            return arguments[Math.min(index, arguments.length - 1)];
        }
        return Object.class;
    }
}
