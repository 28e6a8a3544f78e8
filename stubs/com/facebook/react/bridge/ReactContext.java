// Stand-in for React Native (the host that loads this app). Its JS side records and logs each call
// that reaches it, as [module, method, arguments...], for whoever reads getJSCalls().
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.facebook.react.uimanager.ViewManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ReactContext extends ContextWrapper {

    private final List<NativeModule> mNativeModules = new ArrayList<>();
    private final List<ViewManager> mViewManagers = new ArrayList<>();
    private final List<List<Object>> mJSCalls = Collections.synchronizedList(new ArrayList<List<Object>>());

    public ReactContext(Context base) {
        super(base);
    }

    public List<NativeModule> getNativeModules() {
        return mNativeModules;
    }

    public List<ViewManager> getViewManagers() {
        return mViewManagers;
    }

    public List<List<Object>> getJSCalls() {
        return mJSCalls;
    }

    public <T> T getJSModule(final Class<T> jsInterface) {
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(),
                new Class<?>[] {jsInterface}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args)
                            throws Exception {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(this, args);
                        }
                        List<Object> call = new ArrayList<>();
                        call.add(jsInterface.getSimpleName());
                        call.add(method.getName());
                        call.addAll(Arrays.asList(args));
                        Log.i("ReactNativeJS", call.toString());
                        // Unlike React Native, where a JS module call is queued for the JS thread,
                        // the call here is recorded at once on the caller's thread, so a test sees
                        // it as soon as the Java call returns.
                        mJSCalls.add(call);
                        return null;
                    }
                }));
    }
}
