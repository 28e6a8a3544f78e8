/*
 * Checks that AppConfig keeps a saved device name and MAC address, and that a later MAC with a
 * non-hex pair is ignored, leaving the earlier one in place.
 */
package com.lanriren.nble.base;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

  @Test
  public void keepsTheSavedBandAndRefusesAnInvalidMac() {
    AppConfig.setDeviceName("Band");
    AppConfig.setDeviceMacAddress("AA:BB:CC:DD:EE:FF");
    AppConfig.setDeviceMacAddress("AA:BB:CC:DD:EE:GG");

    assertEquals("Band", AppConfig.getDeviceName());
    assertEquals("AA:BB:CC:DD:EE:FF", AppConfig.getDeviceMacAddress());
  }
}
