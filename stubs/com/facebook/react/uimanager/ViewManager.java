package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Stand-in for React Native's view manager: makes the native view for a JS component, wires its
 * events and applies JS props through the @ReactProp setters (a null prop takes the default).
 */
public abstract class ViewManager<T extends View> {

    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    protected void addEventEmitters(ThemedReactContext reactContext, T view) {
    }

    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return null;
    }

    public final T createView(ThemedReactContext reactContext) {
        T view = createViewInstance(reactContext);
        addEventEmitters(reactContext, view);
        return view;
    }

    /**
     * Unlike React Native, no onAfterUpdateTransaction(view) call follows the props.
     */
    public final void updateProperties(T view, ReadableMap props) {
        ReadableMapKeySetIterator keys = props.keySetIterator();
        while (keys.hasNextKey()) {
            String key = keys.nextKey();
            for (Method method : getClass().getMethods()) {
                ReactProp prop = method.getAnnotation(ReactProp.class);
                if (prop == null || !prop.name().equals(key))
                    continue;
                Class<?> type = method.getParameterTypes()[1];
                // A null int or double prop gives 0, not React Native's annotation defaults; any
                // setter type but boolean, int, double or String is read as a map.
                Object value = props.isNull(key) ? (type == boolean.class ? prop.defaultBoolean()
                        : type == int.class ? 0 : type == double.class ? 0.0 : null)
                        : type == boolean.class ? props.getBoolean(key)
                        : type == int.class ? props.getInt(key)
                        : type == double.class ? props.getDouble(key)
                        : type == String.class ? props.getString(key) : props.getMap(key);
                try {
                    method.invoke(this, view, value);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
