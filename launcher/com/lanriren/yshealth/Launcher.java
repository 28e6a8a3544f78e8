package com.lanriren.yshealth;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches the app under Robolectric the way Android's launcher does. Robolectric
 * creates MainApplication from the manifest; this creates the services that the app started, then
 * opens MainActivity, which starts the JS component, and prints the log at level INFO and above.
 * Run: mvn -q -B test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

  /**
   * Runs start() through JUnit so the Robolectric runner sets up the app first. Only this one test
   * runs, so there is at most one failure.
   */
  public static void main(String[] args) {
    for (Failure failure : JUnitCore.runClasses(Launcher.class).getFailures()) {
      System.out.println(failure.getTrace());
      // A failure exits with 1 after printing its trace, so the caller sees the start failed.
      System.exit(1);
    }
    // The services' threads run on, as on a device; the start ends here.
    System.exit(0);
  }

  @Test
  public void start() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // The device's task list: the app's own task, being opened by the launcher.
    ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
    // With the app's own activity on top, the services see the app in the foreground, as after a
    // tap in the launcher.
    task.topActivity = new ComponentName(app, MainActivity.class);
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
        .setTasks(Collections.singletonList(task));

    // Each service is created once; a later start is handed to the running one.
    Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    ShadowApplication shadowApp = shadowOf(app);
    // Each call takes one intent off the started-service queue, so the loop ends once every start
    // has been handed on.
    for (Intent intent; (intent = shadowApp.getNextStartedService()) != null; ) {
      String name = intent.getComponent().getClassName();
      if (!services.containsKey(name)) {
        services.put(name, Robolectric.buildService(
            Class.forName(name).asSubclass(Service.class), intent).create());
      }
      // Every start uses flags 0 and start id 1.
      services.get(name).withIntent(intent).startCommand(0, 1);
    }
    // The log is printed in finally, so a failing start still shows what was logged before it.
    try {
      Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)
          .addCategory(Intent.CATEGORY_LAUNCHER)).setup();
    } finally {
      for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
        if (item.type >= Log.INFO) {
          // The letter is picked by level: INFO is 4, and 4 - VERBOSE (2) = 2 gives 'I'.
          System.out.println("VDIWEA".charAt(item.type - Log.VERBOSE) + "/" + item.tag + ": " + item.msg);
        }
      }
    }
  }
}
