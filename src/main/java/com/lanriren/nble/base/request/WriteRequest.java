/*
 * Writes a byte value to one characteristic with a fixed write type. A caller gets an instance
 * from getNoRspInstance, sets the value and passes it to BleOperateManager.execute, which calls
 * run.
 */
package com.lanriren.nble.base.request;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.lanriren.nble.base.BaseRequest;

import java.util.UUID;

public class WriteRequest extends BaseRequest {

    private final int mWriteType;
    /**
     * Not final, so one request can be run again with a new value.
     */
    private byte[] mValue;

    private WriteRequest(UUID serviceUuid, UUID characteristicUuid, int writeType) {
        super(serviceUuid, characteristicUuid);
        mWriteType = writeType;
    }

    /**
     * A write that the device does not acknowledge.
     */
    public static WriteRequest getNoRspInstance(UUID serviceUuid, UUID characteristicUuid) {
        return new WriteRequest(serviceUuid, characteristicUuid,
                BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
    }

    public void setValue(byte[] value) {
        mValue = value;
    }

    @Override
    public void run(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // The type and value are set on the characteristic right before each write, so this
        // request's own settings are the ones written.
        characteristic.setWriteType(mWriteType);
        characteristic.setValue(mValue);
        gatt.writeCharacteristic(characteristic);
    }
}
