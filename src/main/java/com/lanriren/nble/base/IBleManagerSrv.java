package com.lanriren.nble.base;

/**
 * Implemented by BleOperateManager; execute holds its lock while the request runs.
 */
public interface IBleManagerSrv {

    /**
     * Runs the request on the connected device and reports to the callback: 0 done, -1 service or
     * characteristic not found, -2 no connection.
     */
    void execute(BaseRequest request, OnGattEventCallback callback);
}
