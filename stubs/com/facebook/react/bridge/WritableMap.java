// Stand-in for React Native (the host that loads this app): the map handed to JS, here a plain
// Java map.
package com.facebook.react.bridge;

import java.util.HashMap;

public class WritableMap extends HashMap<String, Object> {

    public void putString(String key, String value) {
        put(key, value);
    }

    public void putInt(String key, int value) {
        put(key, value);
    }

    public String getString(String name) {
        return (String) get(name);
    }
}
