/*
 * Sets up the Android process for a React Native app: it keeps a static reference to itself,
 * provides one ReactNativeHost with a fixed list of native packages, loads native libraries and
 * starts two background services when the process is created. sInstance is assigned in
 * attachBaseContext, which Android calls before onCreate, so getInstance throws before that point
 * and works after it.
 */
package com.lanriren.yshealth;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.BV.LinearGradient.LinearGradientPackage;
import com.babisoft.ReactNativeLocalization.ReactNativeLocalizationPackage;
import com.beefe.picker.PickerViewPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.horcrux.svg.SvgPackage;
import com.learnium.RNDeviceInfo.RNDeviceInfo;
import com.mitavex.androidmsgpush.MsgPushPackage;
import com.mitavex.androidmsgpush.MsgPushService;
import com.lwansbrough.RCTCamera.RCTCameraPackage;
import com.lanriren.hearing.HearingPackage;
import com.lanriren.nble.base.AppConfig;
import com.lanriren.nble.base.BleConnectService;
import com.lanriren.photocollect.PhotoCollectPackage;
import com.lanriren.vitality.VitalityPackage;
import com.payment.alipay.AlipayPackage;
import com.reactnative.ivpusic.imagepicker.PickerPackage;
import com.rnfs.RNFSPackage;
import com.rnziparchive.RNZipArchivePackage;
import com.theweflex.react.WeChatPackage;

import fr.bamlab.rnimageresizer.ImageResizerPackage;

import im.shimo.react.cookie.CookieManagerPackage;

import io.realm.react.RealmReactPackage;

import it.innove.BleManagerPackage;

import java.util.Arrays;
import java.util.List;

import me.vanpan.rctqqsdk.QQSDKPackage;

import org.vovkasm.WebImage.WebImagePackage;

public class MainApplication extends Application implements ReactApplication {

    /**
     * Assigned in attachBaseContext and never cleared in this class; read only through
     * getInstance.
     */
    private static MainApplication sInstance;

    private static final String TAG = "jxr105";
  /**
   * Created once per application object; getReactNativeHost hands out this same instance on every
   * call.
   */
  private final ReactNativeHost mReactNativeHost =
      new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
          // Returning false turns off React Native developer features such as the dev menu.
          return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
          // Each package registers its native modules or views so JavaScript can reach them;
          // MainReactPackage supplies the core React Native set.
          return Arrays.<ReactPackage>asList(
              new MainReactPackage(),
              new MsgPushPackage(),
              // 压缩解压
              new RNZipArchivePackage(),
              new RNFSPackage(),
              new RealmReactPackage(),
              new RNDeviceInfo(),
              new BleManagerPackage(),
              new WebImagePackage(),
              new SvgPackage(),
              new ImageResizerPackage(),
              new PickerPackage(),
              new PickerViewPackage(),
              new CookieManagerPackage(),
              new RCTCameraPackage(),
              new QQSDKPackage(),
              new WeChatPackage(),
              new LinearGradientPackage(),
              new ReactNativeLocalizationPackage(),
              new AlipayPackage(),
              new PhotoCollectPackage(),
              new HearingPackage(),
              new VitalityPackage()
          );
        }
      };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  public static MainApplication getInstance() {
      // The log runs before the null check, so even a failing call leaves a trace.
      Log.i(TAG,"AppContext -> getInstance().. sInstance: "+sInstance);

      if (sInstance == null) {
          // Throws instead of returning null, so a caller cannot quietly hold a null context.
          throw new RuntimeException(
                  "Not support calling this, before create app or after terminate app.");
      }
      return sInstance;
  }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Log.i(TAG,"AppContext -> attachBaseContext()");
        // Set here rather than in onCreate so getInstance already works for code that runs between
        // attachBaseContext and onCreate.
        sInstance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG,"AppContext -> onCreate()");
        // Must run before React Native loads its native libraries; false turns off exopackage
        // loading.
        SoLoader.init(this, /* native exopackage */ false);
        initService();
    }

    private void initService(){
        Log.i(TAG,"initService... start -> BleConnectService");
        // startService only queues the start, so each service's own onCreate runs later on the
        // main thread, after AppConfig.initConfig below has returned.
        startService(new Intent(this, BleConnectService.class));

        startService(new Intent(this, MsgPushService.class));

        AppConfig.initConfig(this);
    }
}
