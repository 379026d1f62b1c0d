package com.facebook.react.bridge;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for React Native's bridge map: the values are held in Java (null, Boolean, Double,
 * String, ReadableMap, ReadableArray) in insertion order, as JS would hand them over.
 */
public class WritableNativeMap implements WritableMap {
    private final Map<String, Object> values = new LinkedHashMap<>();

    static ReadableType typeOf(Object value) {
        if (value == null)
            return ReadableType.Null;
        if (value instanceof Boolean)
            return ReadableType.Boolean;
        if (value instanceof Double)
            return ReadableType.Number;
        if (value instanceof String)
            return ReadableType.String;
        return value instanceof ReadableMap ? ReadableType.Map : ReadableType.Array;
    }

    private Object get(String name) {
        // A missing key throws IllegalArgumentException here, where React Native throws its
        // NoSuchKeyException.
        if (!values.containsKey(name))
            throw new IllegalArgumentException("No key " + name + " in map");
        return values.get(name);
    }

    @Override
    public boolean hasKey(String name) {
        return values.containsKey(name);
    }

    @Override
    public boolean isNull(String name) {
        return get(name) == null;
    }

    @Override
    public boolean getBoolean(String name) {
        // A value of the wrong type fails with ClassCastException here, not React Native's
        // UnexpectedNativeTypeException.
        return (Boolean) get(name);
    }

    @Override
    public double getDouble(String name) {
        return (Double) get(name);
    }

    @Override
    public int getInt(String name) {
        return ((Double) get(name)).intValue();
    }

    @Override
    public String getString(String name) {
        return (String) get(name);
    }

    @Override
    public ReadableArray getArray(String name) {
        return (ReadableArray) get(name);
    }

    @Override
    public ReadableMap getMap(String name) {
        return (ReadableMap) get(name);
    }

    @Override
    public ReadableType getType(String name) {
        return typeOf(get(name));
    }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        final Iterator<String> keys = values.keySet().iterator();
        return new ReadableMapKeySetIterator() {
            @Override
            public boolean hasNextKey() {
                return keys.hasNext();
            }

            @Override
            public String nextKey() {
                return keys.next();
            }
        };
    }

    @Override
    public void putNull(String key) {
        values.put(key, null);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }

    /**
     * Any ReadableArray is kept by reference; React Native accepts only native arrays.
     */
    @Override
    public void putArray(String key, ReadableArray value) {
        values.put(key, value);
    }

    @Override
    public void putMap(String key, ReadableMap value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
