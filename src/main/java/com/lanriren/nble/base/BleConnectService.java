/*
 * Keeps a Bluetooth LE device reconnecting in the background. The service listens for connection
 * changes and adapter on/off broadcasts, and a worker thread wakes periodically to call
 * connectDirectly with the saved MAC address. The main-thread callbacks and the worker share
 * atomic flags: mTryConnect gates attempts, mBleEnable follows the adapter state, and
 * mRealSleepTime sets the wake interval in seconds. onCreate registers the listener and the
 * receiver and starts the thread; onDestroy sets mStopConnect and unregisters both.
 */
package com.lanriren.nble.base;

import android.app.ActivityManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Description : 自动重连机制
 */
public class BleConnectService extends Service {
    private static final String TAG = "jxr202";

    /**
     * Base interval in seconds. It also sets the per-cycle growth (SLEEP_INTERVAL / 5 = 2) and the
     * reset ceiling (SLEEP_INTERVAL * 24 = 240).
     */
    private static final int SLEEP_INTERVAL = 10;
    /**
     * True while the worker may start a connection. onConnected clears it, and mStartRunnable sets
     * it again after a disconnect.
     */
    private AtomicBoolean mTryConnect = new AtomicBoolean(true);
    private AtomicBoolean mStopConnect = new AtomicBoolean(false);
    private AtomicBoolean mBleEnable = new AtomicBoolean(true);
    /**
     * Seconds the worker sleeps between checks. It is reset to 10 on connect, on a delayed
     * disconnect, or on reaching 240.
     */
    private AtomicInteger mRealSleepTime = new AtomicInteger(SLEEP_INTERVAL);
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mStartRunnable = new Runnable() {
        @Override
        public void run() {
            mTryConnect.getAndSet(true);
        }
    };

    private final SimpleConnectionChangeListener mConnectListener = new SimpleConnectionChangeListener() {

        @Override
        public void onConnecting() {
            Log.i(TAG, "BleConnectService 连接中");
        }

        @Override
        public void onConnected() {
            Log.i(TAG, "BleConnectService 连接成功");
            // Cancels a pending re-enable, so a disconnect handled earlier cannot restart attempts
            // while connected.
            mHandler.removeCallbacks(mStartRunnable);
            mTryConnect.getAndSet(false);
            mRealSleepTime.getAndSet(SLEEP_INTERVAL);
        }


        @Override
        public void onDisconnected() {
            Log.i(TAG, "BleConnectService 连接断开,6s后尝试重新连接");
            mHandler.removeCallbacks(mStartRunnable);

            // At the base interval, attempts resume at once; otherwise they resume after 10
            // seconds and the interval drops back to 10. Example: the worker keeps growing the
            // interval while connected, so after three cycles it is 16 and the delayed path is
            // taken.
            if (mRealSleepTime.get() <= SLEEP_INTERVAL) {
                mHandler.postDelayed(mStartRunnable, 0);
            } else {
                mHandler.postDelayed(mStartRunnable, SLEEP_INTERVAL * 1000);
                mRealSleepTime.getAndSet(SLEEP_INTERVAL);
            }

        }


        @Override
        public void onConnectedFailed(int errorType) {
            Log.i(TAG, "BleConnectService 连接失败");
            // Clearing the saved name and MAC makes the worker's isEmpty check fail, so automatic
            // attempts stop until an address is stored again.
            AppConfig.setDeviceName("");
            AppConfig.setDeviceMacAddress("");
        }
    };
    private static class MyBleReceiver extends BroadcastReceiver {
        /**
         * Weak reference, so the registered receiver does not by itself keep the service
         * reachable.
         */
        private WeakReference<BleConnectService> mReference;

        public MyBleReceiver(BleConnectService service) {
            mReference = new WeakReference<>(service);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            BleConnectService service = mReference.get();
            if (service != null) {
                if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    // Only the transitional TURNING_OFF and TURNING_ON states change mBleEnable;
                    // all other states, including the ERROR default, are ignored.
                    switch (blueState) {
                        case BluetoothAdapter.STATE_TURNING_OFF:// 蓝牙正在关闭
                            service.onBluetoothTurnOff();
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:// 蓝牙正在打开
                            service.onBluetoothTurnOn();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    private final MyBleReceiver mMyBleReceiver = new MyBleReceiver(this);


    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "BleConnectService.onCreate()");

        BleOperateManager.getInstance(this).addOnConnectionChangeListener(mConnectListener);

        registerBluetoothBroadcast();

        setupKeepThread();

    }


    /**
     * 启动线程，根据应用在后台的时间，进行不同时间的蓝牙重连连接
     */
    private void setupKeepThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The stop flag is read only here and in the connect condition, so after onDestroy
                // the thread ends once its current sleep finishes.
                while (!mStopConnect.get()) {

                    int appStatus = getAppStatus(getApplication());

                    // Connects only when the package is absent from the running tasks (status 3),
                    // attempts are allowed, the adapter is on and a MAC address is saved.
                    if (appStatus == 3 && !mStopConnect.get() && mTryConnect.get() && mBleEnable.get()
                            && !TextUtils.isEmpty(AppConfig.getDeviceMacAddress())) {

                        Log.i(TAG, "发起自动重连机制.. appStatus: " + appStatus);
                        Log.i(TAG, "mac = " + AppConfig.getDeviceMacAddress());
                        Log.i(TAG, "name = " + AppConfig.getDeviceName());
                        BleOperateManager.getInstance(BleConnectService.this).setConnModel(new MyConnModel(AppConfig.getDeviceMacAddress(), AppConfig.getDeviceName(), true));
                        BleOperateManager.getInstance(BleConnectService.this).connectDirectly(AppConfig.getDeviceMacAddress());

                    }

                    try {
                        // Trace: sleeps of 10, 12, 14 … 238 seconds; after the 238-second sleep
                        // the value reaches 240 and is reset to 10.
                        Thread.sleep(mRealSleepTime.get() * 1000);
                        for (int i = 0; i < SLEEP_INTERVAL / 5; i++) {
                            mRealSleepTime.incrementAndGet();
                        }
                        if (mRealSleepTime.get() >= SLEEP_INTERVAL * 24) {
                            mRealSleepTime.getAndSet(SLEEP_INTERVAL);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }


    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind...");
        // Returns null, so no client can bind to this service.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand...");
        // START_STICKY asks the system to recreate the service after it is killed, which restarts
        // the worker through onCreate.
        return START_STICKY;
    }


    /**
     * Classifies the package among up to 20 running tasks: 1 if it owns the front task, 2 if it
     * owns another task, and 3 if it is absent or the list is empty.
     */
    private int getAppStatus(Context context) {
        // Returns a list of the tasks that are currently running
        List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(20);
        String packageName = "com.lanriren.yshealth";

        if (runningTasks.isEmpty() || !runningTasks.get(0).topActivity.getPackageName().equals(packageName)) {
            for (ActivityManager.RunningTaskInfo taskInfo : runningTasks) {
                if (taskInfo.topActivity.getPackageName().equals(packageName)) {
                    return 2;
                }
            }
            return 3;
        } else {
            return 1;
        }

    }

    private void registerBluetoothBroadcast() {
        Log.i(TAG, "registerBluetoothBroadcast...");
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mMyBleReceiver, filter);
    }

    private void unregisterBluetoothBroadcast() {
        Log.i(TAG, "unregisterBluetoothBroadcast...");
        unregisterReceiver(mMyBleReceiver);
    }

    private void onBluetoothTurnOff() {
        Log.i(TAG, "onBluetoothTurnOff...");
        mBleEnable.getAndSet(false);
    }


    private void onBluetoothTurnOn() {
        Log.i(TAG, "onBluetoothTurnOn...");
        mBleEnable.getAndSet(true);
    }


    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy...");
        // Only this flag ends the worker's loop.
        mStopConnect.getAndSet(true);
        BleOperateManager.getInstance(this).removeOnConnectionChangeListener(mConnectListener);

        unregisterBluetoothBroadcast();
        Log.i(TAG, "onDestroy... ");
        super.onDestroy();
    }


}
