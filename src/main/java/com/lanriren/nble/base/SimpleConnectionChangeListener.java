package com.lanriren.nble.base;

/**
 * Connection events of BleOperateManager; override the ones of interest.
 */
public abstract class SimpleConnectionChangeListener {

    public void onConnecting() {}

    public void onConnected() {}

    public void onDisconnected() {}

    /**
     * errorType is the GATT status of a link that closed before it connected.
     */
    public void onConnectedFailed(int errorType) {}
}
