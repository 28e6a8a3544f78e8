/*
 * Keeps a single GATT link to one device and reports its state to listeners. connectDirectly opens
 * the link when the model allows it. The callback sets or clears mGatt and mConnected under the
 * instance lock. execute finds a request's characteristic on the live link before it runs the
 * request. Listeners sit in a copy-on-write list, so they can be added or removed while an event
 * is being delivered.
 */
package com.lanriren.nble.base;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's one GATT link to the band: connects by address, tells the connection listeners, and
 * runs requests on the link.
 */
public class BleOperateManager implements IBleManagerSrv {

    private static final String TAG = "jxr202";

    private static BleOperateManager sInstance;

    private final Context mContext;
    private final List<SimpleConnectionChangeListener> mListeners = new CopyOnWriteArrayList<>();
    private BleConnModel mConnModel;
    /**
     * Set while a link is up or being made.
     */
    private BluetoothGatt mGatt;
    private boolean mConnected;

    private BleOperateManager(Context context) {
        mContext = context;
    }

    public static synchronized BleOperateManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A different application context replaces the singleton, and the new one starts with no
        // listeners, no model and no link. Any context of the same app yields the same instance.
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new BleOperateManager(app);
        }
        return sInstance;
    }

    public void setConnModel(BleConnModel connModel) {
        mConnModel = connModel;
    }

    public void addOnConnectionChangeListener(SimpleConnectionChangeListener listener) {
        mListeners.add(listener);
    }

    public void removeOnConnectionChangeListener(SimpleConnectionChangeListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Connects to the device at the address, unless the model says not to or a link is up or
     * being made.
     */
    public synchronized void connectDirectly(String mac) {
        // mGatt is set from the connect call until a disconnect clears it, so a second call while
        // connecting or connected does nothing.
        if (mConnModel == null || !mConnModel.needConnect() || mGatt != null) {
            return;
        }
        Log.i(TAG, "connectDirectly.. mac: " + mac);
        for (SimpleConnectionChangeListener listener : mListeners) {
            listener.onConnecting();
        }
        // autoConnect is false, so the stack makes one direct attempt. A failure comes back as
        // STATE_DISCONNECTED in the callback below.
        mGatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
                .connectGatt(mContext, false, mGattCallback);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.i(TAG, "onConnectionStateChange.. status: " + status + ", newState: " + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                synchronized (BleOperateManager.this) {
                    mConnected = true;
                }
                // Discovery only starts here. Until it ends, getService finds nothing, so execute
                // reports -1 even though listeners have already heard onConnected.
                gatt.discoverServices();
                for (SimpleConnectionChangeListener listener : mListeners) {
                    listener.onConnected();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The gatt is closed on every disconnect, so the next connectDirectly opens a
                // fresh one.
                gatt.close();
                boolean wasConnected;
                synchronized (BleOperateManager.this) {
                    // Whether the link was ever up decides the event. A drop after STATE_CONNECTED
                    // is reported as onDisconnected, and an attempt that never connected as
                    // onConnectedFailed with the stack's status.
                    wasConnected = mConnected;
                    mConnected = false;
                    mGatt = null;
                }
                for (SimpleConnectionChangeListener listener : mListeners) {
                    if (wasConnected) {
                        listener.onDisconnected();
                    } else {
                        listener.onConnectedFailed(status);
                    }
                }
            }
        }
    };

    @Override
    public synchronized void execute(BaseRequest request, OnGattEventCallback callback) {
        // With no link, the result is -2 and mGatt is never touched.
        if (!mConnected) {
            callback.onOpResult(request, -2);
            return;
        }
        BluetoothGattService service = mGatt.getService(request.getServiceUuid());
        BluetoothGattCharacteristic characteristic =
                service == null ? null : service.getCharacteristic(request.getCharacteristicUuid());
        if (characteristic == null) {
            callback.onOpResult(request, -1);
            return;
        }
        request.run(mGatt, characteristic);
        callback.onOpResult(request, 0);
    }
}
