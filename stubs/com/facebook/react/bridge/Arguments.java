/*
 * Java values become bridge maps and arrays with every number stored as a double; each array
 * element passes through a scratch map under the key "v" and is read back by its type.
 */
package com.facebook.react.bridge;

import android.os.Bundle;

import java.lang.reflect.Array;
import java.util.List;
import java.util.Map;

/** Stand-in for React Native's bridge helper that makes JS values from Java ones. */
public class Arguments {

    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableArray createArray() {
        return new WritableNativeArray();
    }

    public static WritableMap fromBundle(Bundle bundle) {
        WritableMap map = createMap();
        for (String key : bundle.keySet())
            put(map, key, bundle.get(key));
        return map;
    }

    /** Nested Maps, Lists and arrays become maps and arrays; numbers become doubles. */
    public static WritableMap makeNativeMap(Map<String, Object> values) {
        WritableMap map = createMap();
        for (Map.Entry<String, Object> entry : values.entrySet())
            put(map, entry.getKey(), entry.getValue());
        return map;
    }

    private static void put(WritableMap map, String key, Object value) {
        Object v = toJs(value);
        if (v == null)
            map.putNull(key);
        else if (v instanceof Boolean)
            map.putBoolean(key, (Boolean) v);
        else if (v instanceof Double)
            map.putDouble(key, (Double) v);
        else if (v instanceof String)
            map.putString(key, (String) v);
        else if (v instanceof ReadableMap)
            map.putMap(key, (ReadableMap) v);
        else
            map.putArray(key, (ReadableArray) v);
    }

    @SuppressWarnings("unchecked")
    private static Object toJs(Object value) {
        if (value == null || value instanceof Boolean || value instanceof String)
            return value;
        if (value instanceof Number)
            return ((Number) value).doubleValue();
        if (value instanceof Bundle)
            return fromBundle((Bundle) value);
        if (value instanceof Map)
            return makeNativeMap((Map<String, Object>) value);
        if (value instanceof List)
            value = ((List<?>) value).toArray();
        // Any other object is stored as its toString() here, whereas React Native's Arguments
        // throws IllegalArgumentException for a value it cannot convert.
        if (!value.getClass().isArray())
            return value.toString();
        WritableMap holder = createMap();
        WritableArray array = createArray();
        for (int i = 0; i < Array.getLength(value); i++) {
            put(holder, "v", Array.get(value, i));
            switch (holder.getType("v")) {
                case Null:
                    array.pushNull();
                    break;
                case Boolean:
                    array.pushBoolean(holder.getBoolean("v"));
                    break;
                case Number:
                    array.pushDouble(holder.getDouble("v"));
                    break;
                case String:
                    array.pushString(holder.getString("v"));
                    break;
                case Map:
                    array.pushMap(holder.getMap("v"));
                    break;
                case Array:
                    array.pushArray(holder.getArray("v"));
                    break;
            }
        }
        return array;
    }
}
