/*
 * Tests BleConnectService on Robolectric. Each test saves the band, chooses the app on top through
 * Phone, creates the service and polls Band.gatt until its loop opens a link. The tests cover
 * reconnecting from the background, the loop ending after destroy, waiting while the app is on top
 * or Bluetooth is off, and a failed link clearing the saved band.
 */
package com.lanriren.nble.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;

import com.lanriren.yshealth.Phone;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/**
 * The service's loop runs on its own thread and waits 10 s after its first pass, 12 s after its
 * second; these tests wait for those passes.
 */
@RunWith(RobolectricTestRunner.class)
public class BleConnectServiceTest {

  private final Application app = RuntimeEnvironment.getApplication();
  private ServiceController<BleConnectService> service;

  @Before
  public void saveTheBand() {
    AppConfig.setDeviceName("Band");
    AppConfig.setDeviceMacAddress(Band.MAC);
  }

  @After
  public void stopTheService() {
    // Every test assigns service, so this destroy always has one to act on.
    service.destroy();
  }

  @Test
  public void reconnectsToTheSavedBandWhileTheAppIsNotOnTop() throws Exception {
    Phone.showOnTop("com.android.launcher");
    service = Robolectric.buildService(BleConnectService.class).create();

    awaitLink(2000);
    Band.accept();
    // The service must log its success message once the link is accepted.
    assertTrue(logged("BleConnectService 连接成功"));
  }

  @Test
  public void reconnectsWhenTheAppHasNoTaskAndEndsItsLoopOnceDestroyed() throws Exception {
    // Threads that were already running are left out, so exactly one new loop thread is counted.
    Set<Thread> before = loopThreads();
    service = Robolectric.buildService(BleConnectService.class).create();
    awaitLink(2000);
    Set<Thread> loop = loopThreads();
    loop.removeAll(before);
    assertEquals(1, loop.size());

    service.destroy();
    // A new service gives @After something to destroy. The old loop must still end within 11 s,
    // longer than its 10 s wait.
    service = Robolectric.buildService(BleConnectService.class).create();
    Thread thread = loop.iterator().next();
    thread.join(11000);
    assertFalse(thread.isAlive());
  }

  @Test
  public void waitsWhileTheAppIsOnTopOrBluetoothIsOffAndForgetsABandThatFails() throws Exception {
    Phone.showOnTop(app.getPackageName());
    service = Robolectric.buildService(BleConnectService.class).create();
    // With the app on top, no link may be opened within a second.
    Thread.sleep(1000);
    assertNull(Band.gatt());

    Phone.showOnTop("com.android.launcher");
    bluetoothTurns(BluetoothAdapter.STATE_TURNING_OFF);
    // 10.5 s covers the wait after the first pass, so the second pass runs while Bluetooth is off.
    Thread.sleep(10500);
    assertNull(Band.gatt());

    bluetoothTurns(BluetoothAdapter.STATE_TURNING_ON);
    // 13 s covers the 12 s wait after the second pass.
    awaitLink(13000);
    // The link fails without ever connecting, and the saved name and address must then be empty.
    Band.device().simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
    assertEquals("", AppConfig.getDeviceName());
    assertEquals("", AppConfig.getDeviceMacAddress());
  }

  private void bluetoothTurns(int state) {
    app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
        .putExtra(BluetoothAdapter.EXTRA_STATE, state));
    // Idling the main looper delivers the broadcast to registered receivers now.
    shadowOf(app.getMainLooper()).idle();
  }

  private static void awaitLink(long millis) throws InterruptedException {
    // Checks every 50 ms until the band has a gatt or the time runs out.
    for (long end = System.currentTimeMillis() + millis; Band.gatt() == null
        && System.currentTimeMillis() < end; ) {
      Thread.sleep(50);
    }
    assertNotNull(Band.gatt());
  }

  /** The live threads that run the service's reconnect loop. */
  private static Set<Thread> loopThreads() {
    Set<Thread> threads = new HashSet<>();
    for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
      for (StackTraceElement frame : thread.getValue()) {
        // A thread counts when any of its frames belongs to a class nested in BleConnectService.
        if (frame.getClassName().startsWith(BleConnectService.class.getName() + "$")) {
          threads.add(thread.getKey());
        }
      }
    }
    return threads;
  }

  private static boolean logged(String message) {
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("jxr202")) {
      if (item.msg.equals(message)) {
        return true;
      }
    }
    return false;
  }
}
