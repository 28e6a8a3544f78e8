package com.lanriren.nble.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class AppConfig {

    private final static String TAG = "jxr202";

    private static final String APP_DATA_PRE = "ys_health_app_data";
    private static SharedPreferences mAppDataSpf;

    public static void initConfig(Context context)
    {
        // Must run before any getter or setter here, which otherwise fail on a null preferences
        // object.
        mAppDataSpf = context.getSharedPreferences(APP_DATA_PRE, Context.MODE_PRIVATE);
    }

    /**
     * 获取 连接到的设备 名字
     */
    public static String getDeviceName()
    {
        // Returns an empty string when no device name has been stored.
        return mAppDataSpf.getString("connected_device_name", "");
    }

    /**
     * 设置 连接到的设备 名字
     */
    public static void setDeviceName(String name)
    {
        mAppDataSpf.edit().putString("connected_device_name", name).apply();
    }

    /**
     * 获取 连接到的设备 mac address 地址
     */
    public static String getDeviceMacAddress()
    {
        return mAppDataSpf.getString("connected_device_address", "");
    }

    /**
     * 设置 连接到的设备 mac address 地址
     */
    public static void setDeviceMacAddress(String address)
    {
        // An empty address clears the stored one; other invalid addresses are dropped silently,
        // leaving the previously stored address in place.
        if("".equals(address) || isValidMac(address))
            mAppDataSpf.edit().putString("connected_device_address", address).apply();
    }

    /**
     * 是否为有效的 mac address
     */
    private static boolean isValidMac(String macStr)
    {
        boolean bRet = false;
        if (macStr != null && !macStr.equals(""))
        {
            // Six two-digit hex groups joined by '-', ',' or ':'; separators may be mixed, e.g.
            // "AA:BB-CC,DD:EE:FF" matches.
            String macAddressRule = "([A-Fa-f0-9]{2}[-,:]){5}[A-Fa-f0-9]{2}";
            if(macStr.matches(macAddressRule))
            {
                Log.i(TAG, "--> MAC address 有效");
                bRet = true;
            }
            else
                Log.e(TAG, "--> MAC address 无效!!!");
        }
        return bRet;
    }

}
