package com.facebook.react.bridge;

import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for React Native's running instance. It holds the native modules the packages made.
 * The JS engine is not rebuilt: a JS module is a proxy that writes each call to the log (tag
 * "ReactNativeJS") and goes no further.
 */
public class CatalystInstance {
    private final Map<Class<?>, NativeModule> nativeModules = new LinkedHashMap<>();

    public CatalystInstance(List<NativeModule> modules) {
        for (NativeModule module : modules)
            nativeModules.put(module.getClass(), module);
    }

    @SuppressWarnings("unchecked")
    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        for (NativeModule module : nativeModules.values()) {
            if (nativeModuleInterface.isInstance(module))
                return (T) module;
        }
        throw new IllegalArgumentException("No native module " + nativeModuleInterface.getSimpleName());
    }

    @SuppressWarnings("unchecked")
    public <T extends JavaScriptModule> T getJSModule(final Class<T> jsInterface) {
        return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getDeclaringClass() == Object.class)
                    return method.getName().equals("equals") ? proxy == args[0]
                            : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : jsInterface.getSimpleName();
                Log.d("ReactNativeJS", jsInterface.getSimpleName() + "." + method.getName() + Arrays.toString(args));
                return null;
            }
        });
    }
}
