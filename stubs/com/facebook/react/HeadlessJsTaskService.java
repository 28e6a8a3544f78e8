// Stand-in for React Native (the host that loads this app): hands each task that getTaskConfig
// gives to JS. JS's own end of a task is not modelled: a task ends at its timeout, and the service
// stops when its last task ends.
package com.facebook.react;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.facebook.react.jstasks.HeadlessJsTaskConfig;
import com.facebook.react.modules.appregistry.AppRegistry;

public abstract class HeadlessJsTaskService extends Service {

    private int mLastTaskId;
    private int mActiveTasks;

    protected abstract HeadlessJsTaskConfig getTaskConfig(Intent intent);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HeadlessJsTaskConfig taskConfig = getTaskConfig(intent);
        if (taskConfig == null) {
            return START_NOT_STICKY;
        }
        ReactInstanceManager manager =
                ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
        manager.createReactContextInBackground();
        manager.getCurrentReactContext().getJSModule(AppRegistry.class)
                .startHeadlessTask(++mLastTaskId, taskConfig.getTaskKey(), taskConfig.getData());
        mActiveTasks++;
        // A timeout of 0 ends the task at once here; React Native treats 0 as no timeout.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (--mActiveTasks == 0) {
                    stopSelf();
                }
            }
        }, taskConfig.getTimeout());
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
