/*
 * Tests BackNotifyService against the HeadlessJsTaskService stub. A start with extras hands a
 * BackNotifyTask carrying those extras to JS, and the service stops itself once the 5 second task
 * timeout passes. A start without extras creates no React context.
 */
package com.mitavex.androidmsgpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.WritableMap;
import com.lanriren.yshealth.MainApplication;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackNotifyServiceTest {

  /**
   * This is the manager the service reaches through the application, so its current context holds
   * the JS calls the service made.
   */
  private final ReactInstanceManager react = ((MainApplication) RuntimeEnvironment.getApplication())
      .getReactNativeHost().getReactInstanceManager();

  @Test
  public void runsBackNotifyTaskWithTheExtrasFor5Seconds() {
    BackNotifyService service = Robolectric.buildService(BackNotifyService.class,
        new Intent().putExtra("who", "Mom")).create().startCommand(0, 1).get();

    WritableMap data = new WritableMap();
    data.putString("who", "Mom");
    // Task id 1 because this is the service's first task. The extras arrive as a WritableMap equal
    // to one built here.
    assertEquals(Arrays.asList("AppRegistry", "startHeadlessTask", 1, "BackNotifyTask", data),
        react.getCurrentReactContext().getJSCalls().get(0));
    // Idling 4999 ms and then 1 more pins the stop to exactly 5000 ms after the start.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
    assertFalse(shadowOf(service).isStoppedBySelf());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
    assertTrue(shadowOf(service).isStoppedBySelf());
  }

  @Test
  public void aStartWithoutExtrasRunsNoTask() {
    Robolectric.buildService(BackNotifyService.class, new Intent()).create().startCommand(0, 1);
    // The stub only creates a context when getTaskConfig gives a config, so null here means no
    // task was started.
    assertNull(react.getCurrentReactContext());
  }
}
