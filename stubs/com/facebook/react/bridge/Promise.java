// Stand-in for React Native (the host that loads this app): the JS promise a method settles.
package com.facebook.react.bridge;

public interface Promise {

    void resolve(Object value);
}
