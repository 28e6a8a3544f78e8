// Stand-in for React Native (the host that loads this app): only the members the app calls.
package com.facebook.react;

public interface ReactApplication {

    ReactNativeHost getReactNativeHost();
}
