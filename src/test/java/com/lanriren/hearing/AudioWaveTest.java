/*
 * Tests the hearing view manager, view and module as the React context exposes them once
 * MainActivity has started React Native. Playback runs on Robolectric's MediaPlayer shadow.
 * Recording is fed fake microphone bytes, and the waves are measured in a drawn bitmap. The
 * module's start must resolve its promise with the string start.
 */
package com.lanriren.hearing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.widget.FrameLayout;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.lanriren.yshealth.MainActivity;
import com.lanriren.yshealth.MainApplication;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The AudioWave view manager and module, as React Native has them from the app's packages.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioWaveTest {

  private Activity activity;
  private ReactContext react;

  @Before
  public void openTheApp() {
    // Setting up the activity creates the React context. Index 0 of its view managers and modules
    // is the hearing pair, as MainActivityTest checks.
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    react = ((MainApplication) RuntimeEnvironment.getApplication()).getReactNativeHost()
        .getReactInstanceManager().getCurrentReactContext();
  }

  @Test
  public void playSourceLoopsTheToneUntilDefaultOrClose() {
    final List<MediaPlayer> players = new ArrayList<>();
    // Each player created is kept, so the test can inspect the one a play source started.
    ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    // Every source gets a 1000 ms duration and no preparation delay, so prepare and start succeed.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    HearingManager manager = (HearingManager) react.getViewManagers().get(0);
    HearingView view = manager.createViewInstance(
        new ThemedReactContext((ReactApplicationContext) react, activity));

    // A non-numeric source such as abc creates no player at all.
    manager.setPlaySource(view, "abc");
    assertTrue(players.isEmpty());
    manager.setPlaySource(view, "500");
    MediaPlayer tone = players.get(0);
    assertTrue(tone.isLooping());
    assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(tone).getState());
    manager.setPlaySource(view, "default");
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(tone).getState());

    manager.setPlaySource(view, "1000");
    // close with true also ends a playing tone. This is the second player created.
    manager.close(view, true);
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void theViewRecordsWhileAttachedAndItsWavesFollowTheLoudness() throws Exception {
    // A one-element array, so the source's lambda sees changes made later by the test. Each fake
    // read fills the buffer with this byte, giving the view a constant level.
    final byte[] level = {63};
    final List<AudioRecord> records = Collections.synchronizedList(new ArrayList<AudioRecord>());
    // Every recorder the view creates is kept in order, so its recording state can be checked
    // later.
    ShadowAudioRecord.setSourceProvider(record -> {
      records.add(record);
      return new ShadowAudioRecord.AudioRecordSource() {
        @Override public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
          Arrays.fill(data, offset, offset + size, level[0]);
          return size;
        }
      };
    });
    HearingManager manager = (HearingManager) react.getViewManagers().get(0);
    HearingView view = manager.createViewInstance(
        new ThemedReactContext((ReactApplicationContext) react, activity));
    // Attaching starts recording, and replacing the content further down must stop it.
    activity.setContentView(view);
    view.layout(0, 0, 400, 200);

    // At level 63 the waves must cover at least 60 of the 200 rows. After that, silence must bring
    // them down to 15 rows or fewer.
    assertTrue(awaitWaveHeight(view, 60, Integer.MAX_VALUE));
    level[0] = 0;
    assertTrue(awaitWaveHeight(view, 0, 15));

    activity.setContentView(new FrameLayout(activity));
    // Polls up to 100 × 20 ms = 2 s for the first recorder to stop.
    for (int i = 0; i < 100 && records.get(0).getRecordingState() != AudioRecord.RECORDSTATE_STOPPED; i++) {
      Thread.sleep(20);
    }
    assertEquals(AudioRecord.RECORDSTATE_STOPPED, records.get(0).getRecordingState());

    // Attached again and detached at once, each time with a new thread and recorder, which end.
    for (int i = 0; i < 10; i++) {
      activity.setContentView(view);
      activity.setContentView(new FrameLayout(activity));
    }
    // Any live thread of class HearingView$WaveThread gets 2 s to end.
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      if (thread.getClass().getName().equals(HearingView.class.getName() + "$WaveThread")) {
        thread.join(2000);
        assertFalse(thread.isAlive());
      }
    }
    assertEquals(AudioRecord.RECORDSTATE_STOPPED,
        records.get(records.size() - 1).getRecordingState());
  }

  @Test
  public void startResolvesThePromise() {
    final Object[] resolved = {null};
    ((HearingModule) react.getNativeModules().get(0)).start(value -> resolved[0] = value);
    assertEquals("start", resolved[0]);
  }

  /** Draws the view until the height its waves cover is within the bounds, for up to 2 s. */
  private static boolean awaitWaveHeight(HearingView view, int min, int max) throws Exception {
    // Up to 100 draws, 20 ms apart, give the view about 2 s to follow the level.
    for (int i = 0; i < 100; i++) {
      Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
      view.draw(new Canvas(bitmap));
      int top = 200;
      int bottom = 0;
      for (int y = 0; y < 200; y++) {
        for (int x = 0; x < 400; x++) {
          // The bitmap starts fully transparent, so any non-zero pixel is something drawn.
          if (bitmap.getPixel(x, y) != 0) {
            top = Math.min(top, y);
            bottom = Math.max(bottom, y);
          }
        }
      }
      // The height is bottom minus top. For example, rows 70 to 130 give 60, which meets a min of
      // 60. With nothing drawn, top stays 200 and bottom stays 0, giving -200, which fails any min
      // of 0 or more.
      if (bottom - top >= min && bottom - top <= max) {
        return true;
      }
      Thread.sleep(20);
    }
    return false;
  }
}
