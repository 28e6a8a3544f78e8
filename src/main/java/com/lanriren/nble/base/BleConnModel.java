/*
 * Base for connection settings that a subclass supplies (whether to connect, target address,
 * name), with overridable defaults of 10000 and 15000 and scanning first.
 */
package com.lanriren.nble.base;

public abstract class BleConnModel {

    public abstract boolean needConnect();

    public abstract String getTheDeviceAddress();

    public abstract String getTheDeviceName();

    //扫描超时 多久 返回ret
    public long getScanTimeOut(){    return 10000L;}

    public void reset(){}

    //跳去连接的话 延时多久
    public long getDelayTimeMills(){  return 15000L; }

    public boolean needScanBefore(){ return true; }

}
