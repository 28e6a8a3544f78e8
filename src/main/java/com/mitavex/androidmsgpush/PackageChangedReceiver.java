/*
 * Reacts to package-changed broadcasts by toggling MsgPushService's component off and on so the
 * notification listener is bound again. Any other action is only logged.
 */
package com.mitavex.androidmsgpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PackageChangedReceiver extends BroadcastReceiver {

    private static final String TAG = "PackageChangedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i(TAG, "onReceive.. action: " + action);
        if (action.equals(Intent.ACTION_PACKAGE_CHANGED)) {
            MsgPushService.toggleNotificationListenerService(context);
        }
    }
}
