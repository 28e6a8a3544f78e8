// Stand-in for React Native (the host that loads this app): no React context until the app is
// started, then one whose native modules and view managers come from the packages. Unlike React
// Native, the context is created at once, on the calling thread.
package com.facebook.react;

import android.content.Context;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.List;

public class ReactInstanceManager {

    private final Context mApplicationContext;
    private final List<ReactPackage> mPackages;
    private ReactApplicationContext mCurrentReactContext;

    ReactInstanceManager(Context applicationContext, List<ReactPackage> packages) {
        mApplicationContext = applicationContext;
        mPackages = packages;
    }

    public synchronized void createReactContextInBackground() {
        if (mCurrentReactContext != null) {
            return;
        }
        ReactApplicationContext context = new ReactApplicationContext(mApplicationContext);
        for (ReactPackage reactPackage : mPackages) {
            context.getNativeModules().addAll(reactPackage.createNativeModules(context));
            context.getViewManagers().addAll(reactPackage.createViewManagers(context));
        }
        Log.i("ReactNative", "React context created from " + mPackages.size() + " packages");
        mCurrentReactContext = context;
    }

    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }
}
