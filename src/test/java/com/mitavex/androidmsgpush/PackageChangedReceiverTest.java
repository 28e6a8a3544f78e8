/*
 * Checks that PackageChangedReceiver enables the MsgPushService component only on a
 * package-changed broadcast. A direct call with ACTION_PACKAGE_ADDED leaves it in the default
 * state, while ACTION_PACKAGE_CHANGED sent through the system leaves it enabled.
 */
package com.mitavex.androidmsgpush;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageChangedReceiverTest {

  @Test
  public void packageChangedRebindsTheListenerAndOtherActionsDoNot() {
    Application app = RuntimeEnvironment.getApplication();
    ComponentName listener = new ComponentName(app, MsgPushService.class);
    PackageManager pm = app.getPackageManager();

    // Called directly rather than broadcast, so no manifest filter is involved in this half.
    new PackageChangedReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED));
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
        pm.getComponentEnabledSetting(listener));

    // Without the package: data, as Robolectric registers the manifest's filter by action alone.
    app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_CHANGED));
    // Robolectric delivers the broadcast through the main looper, so idling it runs the receiver
    // before the check.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
        pm.getComponentEnabledSetting(listener));
  }
}
