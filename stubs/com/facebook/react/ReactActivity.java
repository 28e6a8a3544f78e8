// Stand-in for React Native (the host that loads this app): starts React Native and runs the main
// component in JS, under a plain root view.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.modules.appregistry.AppRegistry;

public abstract class ReactActivity extends Activity {

    protected abstract String getMainComponentName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        ReactInstanceManager manager =
                ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
        manager.createReactContextInBackground();
        manager.getCurrentReactContext().getJSModule(AppRegistry.class)
                .runApplication(getMainComponentName(), Arguments.createMap());
    }
}
