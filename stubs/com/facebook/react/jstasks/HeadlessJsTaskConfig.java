// Stand-in for React Native (the host that loads this app): only the members the app calls.
package com.facebook.react.jstasks;

import com.facebook.react.bridge.WritableMap;

public class HeadlessJsTaskConfig {

    private final String mTaskKey;
    private final WritableMap mData;
    private final long mTimeout;

    public HeadlessJsTaskConfig(String taskKey, WritableMap data, long timeout) {
        mTaskKey = taskKey;
        mData = data;
        mTimeout = timeout;
    }

    public String getTaskKey() {
        return mTaskKey;
    }

    public WritableMap getData() {
        return mData;
    }

    public long getTimeout() {
        return mTimeout;
    }
}
