// Stand-in for React Native (the host that loads this app): the JS event emitter.
package com.facebook.react.modules.core;

public interface RCTNativeAppEventEmitter {

    void emit(String eventName, Object data);
}
