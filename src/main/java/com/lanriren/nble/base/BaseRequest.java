/*
 * Holds the service and characteristic UUIDs that a GATT operation targets.
 * BleOperateManager.execute finds the characteristic from them and then hands it to run.
 */
package com.lanriren.nble.base;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

/**
 * An operation on one characteristic of one service, run by BleOperateManager.execute.
 */
public abstract class BaseRequest {

    private final UUID mServiceUuid;
    private final UUID mCharacteristicUuid;

    protected BaseRequest(UUID serviceUuid, UUID characteristicUuid) {
        mServiceUuid = serviceUuid;
        mCharacteristicUuid = characteristicUuid;
    }

    public UUID getServiceUuid() { return mServiceUuid; }

    public UUID getCharacteristicUuid() { return mCharacteristicUuid; }

    /**
     * BleOperateManager.execute calls this only once the characteristic is found, passing in the
     * link's gatt.
     */
    public abstract void run(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
}
