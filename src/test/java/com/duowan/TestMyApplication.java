package com.duowan;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.duowan.api.ApiClient;
import com.duowan.bbs.AppContext;
import com.duowan.helper.AppPreferencesHelper;
import com.duowan.helper.CacheHelper;
import com.duowan.login.LoginController;
import com.duowan.login.internal.LoginClient;
import com.duowan.react.ReactActivity;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.net.CookieHandler;

/**
 * The application of every test (robolectric.properties). Robolectric runs all test classes in one
 * class loader, so statics outlive a test; this start first drops what a new process would not
 * have (the default EventBus with the screens an earlier test left subscribed, the signed-in user
 * and its cookie store, the preferences that AppPreferencesHelper opened on an earlier test's
 * application, the Volley queues and their cache built on one, whose answers still in flight are
 * cancelled), then runs the real start.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        try {
            // first: touching ApiClient's statics loads the class, which builds a queue on it
            set(AppContext.class, "instance", this);
            set(EventBus.class, "defaultInstance", null);
            set(LoginController.class, "sInstance", null);
            set(LoginClient.class, "sInit", false);
            set(LoginClient.class, "loginBackendListener", null);
            set(CacheHelper.class, "mInstance", null);
            set(AppPreferencesHelper.class, "sharedPreferences", null);
            set(ReactActivity.class, "sReactNativeHost", null);
            set(ApiClient.class, "sUserAgent", null);
            // JVM-wide: a test in another sandbox (another graphics mode) may have set its own
            CookieHandler.setDefault((CookieHandler) field(LoginController.class, "sCookieManager").get(null));
            Field field = field(ApiClient.class, "sRequestQueue");
            RequestQueue queue = (RequestQueue) field.get(null);
            queue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            queue.stop();
            RequestQueue fresh = Volley.newRequestQueue(this);
            // its cache thread makes the cache folder later; a reply stored before that is lost
            fresh.getCache().initialize();
            field.set(null, fresh);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        field(type, name).set(null, value);
    }
}
