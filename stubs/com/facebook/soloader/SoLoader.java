// Stand-in for SoLoader, which only loads React Native's native libraries; there are none here.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {

    public static void init(Context context, boolean nativeExopackage) {
    }
}
