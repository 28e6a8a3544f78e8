/*
 * Checks that the package's launch intent opens MainActivity, and that opening it creates React
 * Native's context. That context's first JS call must run SsjV1 with empty props, and its first
 * module and view manager must come from HearingPackage.
 */
package com.lanriren.yshealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.lanriren.hearing.HearingManager;
import com.lanriren.hearing.HearingModule;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  @Test
  public void theLauncherActivityStartsSsjV1WithTheAppsPackages() {
    MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

    ReactInstanceManager manager = app.getReactNativeHost().getReactInstanceManager();
    // No context exists before setup, so the one read afterwards was made by the activity.
    assertNull(manager.getCurrentReactContext());
    Robolectric.buildActivity(MainActivity.class, launch).setup();

    ReactContext context = manager.getCurrentReactContext();
    // The call is recorded as module, method, component name and an empty argument map.
    assertEquals(Arrays.asList("AppRegistry", "runApplication", "SsjV1", Arguments.createMap()),
        context.getJSCalls().get(0));
    assertTrue(context.getNativeModules().get(0) instanceof HearingModule);
    assertTrue(context.getViewManagers().get(0) instanceof HearingManager);
  }
}
