/*
 * Listens for posted status-bar notifications, unread SMS and call-state changes, and forwards
 * each one as a named event to the React Native JavaScript layer. When the React context can't be
 * reached, it falls back to a native BLE write through NativePushHelper. SMS and call events
 * arrive indirectly: SmsObserver and the phone-state listener call the static pushSMSMsg and
 * pushPhoneMsg helpers, which start this service with an action intent, and onStartCommand turns
 * that intent into a map. The service also posts an ongoing notification when created and tracks
 * whether the listener is bound. It toggles its own component off and on so the system binds it
 * again.
 */
package com.mitavex.androidmsgpush;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;

import java.util.List;

public class MsgPushService extends NotificationListenerService {

  private static final String TAG = "MsgPushService";
  /**
   * Intent actions set by pushSMSMsg and pushPhoneMsg and matched in onStartCommand to route the
   * intents this service sends to itself.
   */
  private static final String PUSH_SMS = "com.mitavex.msg.sms";
  private static final String PUSH_PHONE = "com.mitavex.msg.phone";

  // 监听系统通知栏消息
  @Override public void onNotificationPosted(StatusBarNotification sbn) {
    Log.i(TAG, "onNotificationPosted..");
    Notification notification = sbn.getNotification();
    if (notification != null) {
      // Only notifications with ticker text are forwarded: who holds the posting app's package
      // name and msg holds the ticker text.
      if (notification.tickerText != null) {
        String detailText = notification.tickerText.toString();

        if (!TextUtils.isEmpty(detailText)) {
          WritableMap map = Arguments.createMap();
          map.putString("who", sbn.getPackageName());
          map.putString("msg", detailText);
          Log.i(TAG, "map: " + map);
          sendMsgEvent("PushNotifyMsg", map);
        }
      } else {
        Log.i(TAG, "tickerText.. null " + notification.toString());
      }
    } else {
      Log.i(TAG, "getNotification.. null ");
    }
    super.onNotificationPosted(sbn);
  }

  /**
   * Emits params to JS under eventName. Any exception along the lookup chain, such as a missing
   * current React context, drops into the catch, which sends the same data natively. A null params
   * sends nothing on either path. A suppressed message neither emits nor falls back.
   */
  private void sendMsgEvent(String eventName, @Nullable WritableMap params) {
    try {//当后台进程被杀的时候，getCurrentReactContext报错
      RCTNativeAppEventEmitter jsModule = ((ReactApplication) getApplication()).getReactNativeHost()
          .getReactInstanceManager()
          .getCurrentReactContext()
          .getJSModule(RCTNativeAppEventEmitter.class);
      Log.i(TAG, "sendMsgEvent.. jsModule： " + jsModule + ", params: " + params);
      if (params != null) {
        // 系统短信应用的通知不走PushNotifyMsg，短信由PushSMSMsg单独推送
        if (eventName.equals("PushNotifyMsg") && params.getString("who").contains("com.android.mms")) {
          Log.i(TAG, "---->安卓的短信推送将不再走PushNotifyMsg方法，而是走自己的PushSMSMsg方法。");
        } else {
          jsModule.emit(eventName, params);
        }
      }

      // 检测APP状态，判断其在前台、后台或者被杀死
      int appStatus = getAppStatus(this, "com.lanriren.yshealth");
      Log.i(TAG, "appStatus: " + appStatus);
    } catch (Exception e) {// 发射器被杀的时候，使用原生部分进行推送
      Log.i(TAG, "消息推送失败，app被杀了，启用Native层的消息推送 ----> eventName: " + eventName);
      e.printStackTrace();
      if (params != null) {
        NativePushHelper nativePush = new NativePushHelper(this);
        // Maps each event's keys onto the helper's arguments. PushPhoneMsg passes the number first
        // and the contact name second. Unknown event names send nothing.
        switch (eventName) {
          case "PushNotifyMsg":
            nativePush.sendNotificationByNative(params.getString("who"), params.getString("msg"));
            break;
          case "PushSMSMsg":
            nativePush.sendMessageByNative(params.getString("who"), params.getString("msg"));
            break;
          case "PushPhoneMsg":
            nativePush.sendPhoneCallByNative(params.getString("phone"), params.getString("who"));
        }
      }
    }
  }

  /**
   * 判断某一应用的运行状态
   *
   * @param context     上下文
   * @param packageName 应用的包名
   * @return 1 表示在前台，2 表示在后台运行，3 表示没有运行
   */
  private int getAppStatus(Context context, String packageName) {

    ActivityManager am =
        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(20);
    if (!list.isEmpty() && list.get(0).topActivity.getPackageName().equals(packageName)) {
      return 1;//前台
    } else {
      for (ActivityManager.RunningTaskInfo taskInfo : list) {
        if (taskInfo.topActivity.getPackageName().equals(packageName)) {
          return 2;//运行中
        }
      }
      return 3;//kill
    }
  }

  /**
   * Created and registered in onCreate and unregistered in onDestroy, so onDestroy relies on
   * onCreate having run.
   */
  private SmsObserver mSmsObserver;

  // Reports every call-state change with the incoming number.
  private final PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
    @Override public void onCallStateChanged(int state, String incomingNumber) {
      // Goes through startService, so call changes are handled in onStartCommand the same way SMS
      // messages are, with the raw TelephonyManager state as the action extra.
      pushPhoneMsg(MsgPushService.this, state, incomingNumber);
    }
  };

  @Override public void onCreate() {
    super.onCreate();
    Log.i(TAG, "onCreate..");

    // onDestroy undoes the SMS observer and the call-state listening, but not this notification.
    initNotification();

    mSmsObserver = new SmsObserver(this);
    mSmsObserver.register();
    ((TelephonyManager) getSystemService(TELEPHONY_SERVICE))
        .listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
  }

  @Override public void onDestroy() {
    mSmsObserver.unregister();
    ((TelephonyManager) getSystemService(TELEPHONY_SERVICE))
        .listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
    super.onDestroy();
  }

  /**
   * Posts an ongoing notification under this class name as tag and id 1. Tapping it starts an
   * activity for the custom action.
   */
  private void initNotification() {
    PendingIntent pendingIntent =
        PendingIntent.getActivity(this, 0, new Intent("android.intent.action.YSHealth"), 0);
    Notification notification = new Notification.Builder(this).setSmallIcon(R.mipmap.ic_launcher)
        .setContentTitle(getResources().getString(R.string.app_name))
        .setContentText(getResources().getString(R.string.bt_notification_text))
        .setContentIntent(pendingIntent)
        .setOngoing(true)
        .build();

    // Plain assignment replaces the builder's flags, then the no-clear and foreground-service bits
    // are added.
    notification.flags = Notification.FLAG_ONGOING_EVENT;
    notification.flags |= Notification.FLAG_NO_CLEAR;
    notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;

    NotificationManager notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    if (notifyManager != null) {
      notifyManager.notify(getClass().getName(), 0x01, notification);
    }
  }

  /**
   * Uses id 1 with no tag, so it is a separate notification from the tagged ongoing one posted by
   * initNotification. It auto-cancels on tap and plays the default sound.
   */
  private void sendNotification() {
    PendingIntent pendingIntent =
        PendingIntent.getActivity(this, 0, new Intent("android.intent.action.YSHealth"), 0);
    Notification notification = new NotificationCompat.Builder(this).setSmallIcon(R.mipmap.ic_launcher)
        .setContentTitle(getResources().getString(R.string.app_name))
        .setContentText(getResources().getString(R.string.bt_notification_text))
        .setContentIntent(pendingIntent)
        .setAutoCancel(true)
        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
        .build();

    NotificationManager notificationManager =
        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    if (notificationManager != null) {
      notificationManager.notify(1, notification);
    }
  }

  /**
   * Triggers a rebind first whenever the listener is not bound, then dispatches on the action. A
   * null intent skips dispatch, and unknown actions fall through to the super call.
   */
  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    Log.i(TAG, "onStartCommand.. intent: " + intent);

    if (!isBind) {
      Log.i(TAG, "onStartCommand() ==Rebind NotifyService==");
      toggleNotificationListenerService(this);
    }

    if (intent == null) {
      Log.i(TAG, "intent 为 null , return");
      return super.onStartCommand(intent, flags, startId);
    }

    if (PUSH_SMS.equals(intent.getAction())) {
      WritableMap map = Arguments.createMap();
      map.putString("who", intent.getStringExtra("who"));
      map.putString("msg", intent.getStringExtra("msg"));
      sendMsgEvent("PushSMSMsg", map);
    } else if (PUSH_PHONE.equals(intent.getAction())) {
      WritableMap map = Arguments.createMap();
      map.putString("phone", intent.getStringExtra("who"));
      // The who extra carries the number, so it fills phone, and the resolved name fills who. No
      // match gives an empty name. The action defaults to 0.
      map.putString("who", getContactNameByAddr(this, intent.getStringExtra("who")));
      map.putInt("action", intent.getIntExtra("action", 0));
      sendMsgEvent("PushPhoneMsg", map);
    }

    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * 用于发送短信内容
   *
   * @param context context
   * @param who     发件人
   * @param msg     短信内容
   */
  public static void pushSMSMsg(Context context, String who, String msg) {
    Log.i(TAG, "pushSMSMsg() called with: context = [" + context + "], who = [" + who + "], msg = [" + msg + "]");
    Intent it = new Intent(context, MsgPushService.class);
    it.setAction(PUSH_SMS);
    it.putExtra("who", who);
    it.putExtra("msg", msg);
    context.startService(it);
  }

  /**
   * 用于发送电话消息
   *
   * @param context context
   * @param action 电话的状态
   * @param who 来电号码
   */
  public static void pushPhoneMsg(Context context, int action, String who) {
    Log.i(TAG, "pushPhoneMsg() called with: context = [" + context + "], action = [" + action + "], who = [" + who + "]");
    Intent it = new Intent(context, MsgPushService.class);
    it.setAction(PUSH_PHONE);
    it.putExtra("action", action);
    it.putExtra("who", who);
    context.startService(it);
  }

  /**
   * Set by onBind and onUnbind and read by onStartCommand to decide whether to toggle the
   * component.
   */
  private boolean isBind = false;

  @Override public IBinder onBind(Intent intent) {
    Log.i(TAG, "onBind() called with: intent = [" + intent + "]");
    isBind = true;
    return super.onBind(intent);
  }

  @Override public boolean onUnbind(Intent intent) {
    Log.i(TAG, "onUnbind() called with: intent = [" + intent + "]");
    isBind = false;
    return super.onUnbind(intent);
  }

  @Override public void onListenerConnected() {
    Log.i(TAG, "onListenerConnected() called");
  }

  // 解绑后需要重连，更新notification状态，以获取广播
  @Override public void onListenerDisconnected() {
    Log.i(TAG, "onListenerDisconnected() called");
    toggleNotificationListenerService(MsgPushService.this);
  }

  /**
   * Disabling and then enabling the component without killing the app changes its state so the
   * system can bind the listener again. The order must stay disable-then-enable so the component
   * ends up enabled.
   */
  public static void toggleNotificationListenerService(Context context) {
    Log.i(TAG, "toggleNotificationListenerService");
    PackageManager pm = context.getPackageManager();
    pm.setComponentEnabledSetting(new ComponentName(context, MsgPushService.class),
        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

    pm.setComponentEnabledSetting(new ComponentName(context, MsgPushService.class),
        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
  }

  /**
   * 根据电话号码获取联系人
   *
   * @param context context
   * @param phoneNumber 电话号码
   */
  public static String getContactNameByAddr(Context context, String phoneNumber) {
    Uri personUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

    String contactName = "";
    Cursor cur = context.getContentResolver().query(personUri,
        new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
    if (cur != null) {
      if (cur.moveToFirst()) {
        int nameIdx = cur.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
        contactName = cur.getString(nameIdx);
      }
      cur.close();
    }

    return contactName;
  }
}
