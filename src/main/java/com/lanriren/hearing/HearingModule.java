/*
 * Bridge module, also registered as "AudioWave", whose start method answers the JavaScript caller
 * at once.
 */
package com.lanriren.hearing;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class HearingModule extends ReactContextBaseJavaModule {

  public HearingModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "AudioWave";
  }

  @ReactMethod
  public void start(Promise promise) {
    // The promise always resolves with the literal "start" before init runs.
    promise.resolve("start");
    init();
  }

  private void init() {
  }
}
