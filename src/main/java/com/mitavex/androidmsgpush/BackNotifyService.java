/*
 * Supplies the configuration for a React Native headless JavaScript task: each start intent that
 * carries extras becomes a task named BackNotifyTask, which receives those extras as a map and has
 * a 5000 ms timeout.
 */
package com.mitavex.androidmsgpush;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.facebook.react.HeadlessJsTaskService;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

public class BackNotifyService extends HeadlessJsTaskService {

    private static final String TAG = "MsgPushService";

    @Override@Nullable
    protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
        Log.i(TAG, "HeadlessJsTaskConfig..  ");
        Bundle extras = intent.getExtras();
        // An intent without extras yields no config, so no task is described for it.
        return extras != null
            ? new HeadlessJsTaskConfig("BackNotifyTask", Arguments.fromBundle(extras),5000)//5秒等待
            : null;
    }
}
