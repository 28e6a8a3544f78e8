/*
 * Checks what the application's onCreate leaves behind: the static instance, the two services it
 * started and their order, and AppConfig writing to shared preferences.
 */
package com.lanriren.yshealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import com.lanriren.nble.base.AppConfig;
import com.lanriren.nble.base.BleConnectService;
import com.mitavex.androidmsgpush.MsgPushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

  @Test
  public void onCreateStartsTheServicesAndSetsUpAppConfig() {
    MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    assertSame(app, MainApplication.getInstance());

    ShadowApplication shadowApp = shadowOf(app);
    // Started services are taken in order, so the connect service must be started before the push
    // service.
    assertEquals(BleConnectService.class.getName(),
        shadowApp.getNextStartedService().getComponent().getClassName());
    assertEquals(MsgPushService.class.getName(),
        shadowApp.getNextStartedService().getComponent().getClassName());

    AppConfig.setDeviceName("Band");
    // AppConfig stores the name under connected_device_name in the ys_health_app_data file, opened
    // in private mode.
    assertEquals("Band", app.getSharedPreferences("ys_health_app_data", 0)
        .getString("connected_device_name", ""));
  }
}
