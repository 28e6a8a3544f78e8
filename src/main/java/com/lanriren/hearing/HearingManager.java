/*
 * Exposes HearingView to React Native under the name "AudioWave" and maps two props onto looped
 * tone playback through MediaPlayerUtils. playSource starts a tone file and close stops it, and
 * both consult isPlaying.
 */
package com.lanriren.hearing;

import android.util.Log;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class HearingManager extends SimpleViewManager<HearingView> {

  private String tag = "Hearing";
  /**
   * One field per manager instance, so it is shared by every view this manager creates.
   */
  private boolean isPlaying = false;

  @Override
  public String getName() {
    return "AudioWave";
  }

  @Override
  public HearingView createViewInstance(ThemedReactContext reactContext) {
    return new HearingView(reactContext);
  }

  @ReactProp(name = "playSource")
  public void setPlaySource(HearingView hearingView, String frequency) {
    try {
      Log.i(tag, "setPlaySource.. frequency: " + frequency);

      if ("default".equals(frequency)) {
        if (isPlaying) {
          MediaPlayerUtils.stop();
        }
      } else {
        // The numeric text picks the file, e.g. "250" gives "audio_250hz.m4a"; non-numeric text
        // throws NumberFormatException, which the catch below logs without playing anything.
        String name = "audio_" + Integer.valueOf(frequency) + "hz.m4a";
        MediaPlayerUtils.playLoop(hearingView.getContext(), name);
        isPlaying = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @ReactProp(name = "close")
  public void close(HearingView hearingView, boolean close) {
    Log.i(tag, "hearingView.. close: " + close);
    if (close && isPlaying) {
      MediaPlayerUtils.stop();
      isPlaying = false;
    }
  }

}
