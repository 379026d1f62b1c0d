package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for React Native's bridge array: the values are held in Java, as in WritableNativeMap. */
public class WritableNativeArray implements WritableArray {
    private final List<Object> values = new ArrayList<>();

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public boolean getBoolean(int index) {
        return (Boolean) values.get(index);
    }

    @Override
    public double getDouble(int index) {
        return (Double) values.get(index);
    }

    @Override
    public String getString(int index) {
        return (String) values.get(index);
    }

    @Override
    public ReadableArray getArray(int index) {
        return (ReadableArray) values.get(index);
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) values.get(index);
    }

    @Override
    public ReadableType getType(int index) {
        return WritableNativeMap.typeOf(values.get(index));
    }

    @Override
    public void pushNull() {
        values.add(null);
    }

    @Override
    public void pushBoolean(boolean value) {
        values.add(value);
    }

    @Override
    public void pushDouble(double value) {
        values.add(value);
    }

    @Override
    public void pushString(String value) {
        values.add(value);
    }

    /**
     * Any ReadableArray is kept by reference, so later changes to it show here; React Native's
     * pushArray accepts only native arrays.
     */
    @Override
    public void pushArray(ReadableArray value) {
        values.add(value);
    }

    @Override
    public void pushMap(ReadableMap value) {
        values.add(value);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
