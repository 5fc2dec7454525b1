package com.taltevo.android.browser;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.taltevo.android.browser.features.Bridge;
import com.taltevo.android.developer.ELog;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * One page shown in a MyWebView: joins the web view to the JS bridge and runs the page's calls on
 * the features that FeatureConfig names.
 */
public class WebPage {

    private static final String TAG = WebPage.class.getSimpleName();

    private final Map<String, Feature> features = new HashMap<>();
    private MyWebView webView;
    private FeatureProxy proxy;
    private Bridge bridge;

    public void init(Activity activity, final MyWebView webView) {
        this.webView = webView;
        bridge = new Bridge(this, webView);
        proxy = new FeatureProxy(this, webView) {
            @Override
            public void enableLoadingBar(boolean enable) {
            }

            @Override
            public ViewGroup getParent(ParentLayout parentLayout) {
                return (ViewGroup) webView.getParent();
            }
        };
        webView.init(proxy, activity);
        webView.addJavascriptInterface(bridge, MyWebView.JS_NAMESPACE);
    }

    public Bridge getBridge() {
        return bridge;
    }

    public void onResume() {
        webView.onResume();
    }

    public void onPause() {
        webView.onPause();
    }

    /** Runs the call on the calling thread and returns what the method returns. */
    public Object invokeDirect(String featureName, String methodName, int action, String paramString) {
        Feature feature = feature(featureName);
        Method method = feature == null ? null : method(feature, methodName);
        if (method == null) {
            return null;
        }
        return invoke(feature, method, new JsContext(webView, paramString));
    }

    /** Runs the call where its @JsInterface says; an unknown feature or method fails the call. */
    public void invokeIndirect(String featureName, String methodName, final JsContext context) {
        final Feature feature = feature(featureName);
        final Method method = feature == null ? null : method(feature, methodName);
        if (method == null) {
            ELog.w(TAG, "no js api " + featureName + "." + methodName);
            context.fail();
            return;
        }
        boolean onUi = false;
        for (RunOnType type : method.getAnnotation(JsInterface.class).value()) {
            onUi |= type == RunOnType.UI_THREAD;
        }
        if (onUi && Looper.myLooper() != Looper.getMainLooper()) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    invoke(feature, method, context);
                }
            });
        } else {
            invoke(feature, method, context);
        }
    }

    void recycle() {
        synchronized (this) {
            for (Feature feature : features.values()) {
                feature.onRecycle();
            }
            features.clear();
        }
        webView.removeJavascriptInterface(MyWebView.JS_NAMESPACE);
        webView.recycle();
    }

    private synchronized Feature feature(String name) {
        Feature feature = features.get(name);
        Class<? extends Feature> type = FeatureConfig.FEATURES.get(name);
        if (feature == null && type != null) {
            try {
                feature = type.getConstructor(FeatureProxy.class).newInstance(proxy);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            features.put(name, feature);
        }
        return feature;
    }

    private static Method method(Feature feature, String name) {
        for (Method m : feature.getClass().getMethods()) {
            if (m.getName().equals(name) && m.isAnnotationPresent(JsInterface.class)) {
                return m;
            }
        }
        return null;
    }

    private static Object invoke(Feature feature, Method method, JsContext context) {
        try {
            return method.getParameterTypes().length == 0 ? method.invoke(feature) : method.invoke(feature, context);
        } catch (Exception e) {
            ELog.e(TAG, "js api " + method.getName() + " failed: " + e);
            context.fail();
            return null;
        }
    }
}
