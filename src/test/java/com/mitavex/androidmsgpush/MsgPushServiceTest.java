/*
 * Drives MsgPushService through Robolectric, using the faked phone from Phone and the React Native
 * stubs. Notifications, new SMS and ringing calls either become JS events, read back from the
 * React context's recorded JS calls, or, when there is no React context, become frames written to
 * a connected band. Each test starts with empty providers, one contact 5551234 named Mom and the
 * app on top, then creates the service. SMS and call handling run through service starts that the
 * app issues, so tests call deliverStarts to route those intents into the running service.
 */
package com.mitavex.androidmsgpush;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.lanriren.nble.base.Band;
import com.lanriren.yshealth.MainActivity;
import com.lanriren.yshealth.MainApplication;
import com.lanriren.yshealth.Phone;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothGatt;

@RunWith(RobolectricTestRunner.class)
public class MsgPushServiceTest {

  private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
  private ServiceController<MsgPushService> service;

  @Before
  public void createTheService() {
    Phone.setUpProviders();
    Phone.addContact("5551234", "Mom");
    Phone.showOnTop(app.getPackageName());
    // Only create() runs here; deliverStarts later feeds starts through this same controller.
    service = Robolectric.buildService(MsgPushService.class).create();
  }

  @Test
  public void postsTheOngoingNotification() {
    // Looked up with the service's class name as the tag and id 1.
    Notification notification = shadowOf((NotificationManager) app
        .getSystemService(Context.NOTIFICATION_SERVICE))
        .getNotification(MsgPushService.class.getName(), 1);
    assertEquals(app.getString(R.string.app_name),
        notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertEquals(app.getString(R.string.bt_notification_text),
        notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
  }

  @Test
  public void forwardsNotificationsToJsButNotTheSmsAppsOwn() {
    // Opening the activity creates the React context, and only then can events reach JS.
    ReactContext js = openMainActivity();
    service.get().onNotificationPosted(notification("com.tencent.mm", "Hi"));
    // This one is posted by the SMS app itself; the assertion below expects it to be dropped.
    service.get().onNotificationPosted(notification("com.android.mms", "SMS"));

    assertEquals(Arrays.asList(map("who", "com.tencent.mm", "msg", "Hi")),
        events(js, "PushNotifyMsg"));
  }

  @Test
  public void forwardsEachNewSmsToJsWithTheSendersNameOrNumber() {
    ReactContext js = openMainActivity();
    Phone.receiveSms("5551234", "Home soon");
    // The first batch delivers "Home soon". The second delivers the two later messages newest
    // first, as the provider lists them: "Dinner?" before "Promo". 5559999 has no contact, so its
    // number stands as the sender.
    deliverStarts();
    Phone.receiveSms("5559999", "Promo");
    Phone.receiveSms("5551234", "Dinner?");
    deliverStarts();

    assertEquals(Arrays.asList(map("who", "Mom", "msg", "Home soon"),
        map("who", "Mom", "msg", "Dinner?"), map("who", "5559999", "msg", "Promo")),
        events(js, "PushSMSMsg"));
  }

  @Test
  public void aNotificationThatReachedJsIsNotAlsoSentToTheBand() {
    ReactContext js = openMainActivity();
    ShadowBluetoothGatt band = Band.connect(app);
    byte[] before = band.getLatestWrittenBytes();
    // An empty task list means the app is no longer in front. Even so, with a React context up,
    // the notification goes only to JS: the same array coming back shows that no new write reached
    // the band.
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
        .setTasks(Collections.emptyList());
    service.get().onNotificationPosted(notification("com.tencent.mobileqq", "Hi"));

    assertEquals(1, events(js, "PushNotifyMsg").size());
    assertSame(before, band.getLatestWrittenBytes());
  }

  @Test
  public void forwardsARingingCallToJs() {
    ReactContext js = openMainActivity();
    ring();

    WritableMap call = map("phone", "5551234", "who", "Mom");
    call.putInt("action", TelephonyManager.CALL_STATE_RINGING);
    List<Object> calls = events(js, "PushPhoneMsg");
    // Only the last PushPhoneMsg is compared, so earlier ones do not fail the test. Equality
    // covers every entry, including the int "action".
    assertEquals(call, calls.get(calls.size() - 1));
  }

  @Test
  public void withoutReactSendsQqNotificationsAndCallsToTheBand() {
    // No openMainActivity here, so there is no React context and the service falls back to the
    // band.
    ShadowBluetoothGatt band = Band.connect(app);
    service.get().onNotificationPosted(notification("com.tencent.mobileqq", "Hi"));
    byte[] qq = band.getLatestWrittenBytes();
    // Bytes 4 to 6 are the first bytes after the 4-byte header that NativePushHelperTest lays out.
    assertArrayEquals(new byte[] {10, 2, 0}, Arrays.copyOfRange(qq, 4, 7));
    service.get().onNotificationPosted(notification("com.example", "Hi"));
    // An app other than QQ writes nothing, so the same array comes back.
    assertSame(qq, band.getLatestWrittenBytes());

    ring();
    byte[] call = band.getLatestWrittenBytes();
    // Drops the 4-byte header and the 2 CRC bytes. The payload holds the contact name, not the
    // number, with a zero terminator.
    assertArrayEquals(new byte[] {11, 2, 1, 0, 'M', 'o', 'm', 0},
        Arrays.copyOfRange(call, 4, call.length - 2));
    NativePushHelperTest.assertCrc(call);
  }

  private ReactContext openMainActivity() {
    Robolectric.buildActivity(MainActivity.class).setup();
    return app.getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
  }

  private void ring() {
    // The state change reaches the app's listeners; deliverStarts then hands over any service
    // start they cause.
    shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
        .setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
    deliverStarts();
  }

  /** Hands the app's starts of MsgPushService to the running service, as Android does. */
  private void deliverStarts() {
    // Runs work queued on the main looper first, since that work may issue further starts.
    shadowOf(Looper.getMainLooper()).idle();
    // Robolectric only records startService calls. This drains the record and replays each
    // MsgPushService start into the already-created service, skipping starts of other services.
    for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
      if (intent.getComponent().getClassName().equals(MsgPushService.class.getName())) {
        service.withIntent(intent).startCommand(0, 1);
      }
    }
  }

  private static StatusBarNotification notification(String packageName, String ticker) {
    Notification notification = new Notification();
    // The ticker is what the tests expect back as "msg".
    notification.tickerText = ticker;
    return new StatusBarNotification(packageName, packageName, 1, null, 0, 0, notification,
        Process.myUserHandle(), null, 0);
  }

  /**
   * Takes key, value, key, value and so on; an odd count throws ArrayIndexOutOfBoundsException.
   */
  private static WritableMap map(String... keysAndValues) {
    WritableMap map = new WritableMap();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      map.putString(keysAndValues[i], keysAndValues[i + 1]);
    }
    return map;
  }

  /** The params of each event of that name that reached JS. */
  private static List<Object> events(ReactContext js, String eventName) {
    List<Object> events = new ArrayList<>();
    for (List<Object> call : js.getJSCalls()) {
      // Each recorded call is [module, method, args...], so an emit has the event name at index 2
      // and its params at index 3.
      if (call.get(1).equals("emit") && call.get(2).equals(eventName)) {
        events.add(call.get(3));
      }
    }
    return events;
  }
}
