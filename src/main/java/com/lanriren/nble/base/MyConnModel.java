/*
 * A fixed connection model: the address, name and connect flag are set once in the constructor and
 * returned unchanged. BleOperateManager.connectDirectly does nothing while needConnect is false.
 */
package com.lanriren.nble.base;

public class MyConnModel extends BleConnModel {

    private final String mAddress;
    private final String mName;
    private final boolean mNeedConnect;

    public MyConnModel(String address, String name, boolean needConnect) {
        mAddress = address;
        mName = name;
        mNeedConnect = needConnect;
    }

    @Override
    public boolean needConnect() { return mNeedConnect; }

    @Override
    public String getTheDeviceAddress() { return mAddress; }

    @Override
    public String getTheDeviceName() { return mName; }
}
