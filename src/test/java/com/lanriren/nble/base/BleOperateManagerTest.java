/*
 * Runs a write request through BleOperateManager in three states and collects each code. Before
 * any link the code must be -2, on the band's link with an unknown characteristic -1, and with the
 * band's characteristic 0. The band's last written bytes must then equal the request's value.
 */
package com.lanriren.nble.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.bluetooth.BluetoothGattCharacteristic;

import com.lanriren.nble.base.request.WriteRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

@RunWith(RobolectricTestRunner.class)
public class BleOperateManagerTest {

  private final List<Integer> results = new ArrayList<>();
  /**
   * Only onOpResult matters here, and its codes are kept in call order.
   */
  private final OnGattEventCallback callback = new OnGattEventCallback() {
    @Override public void onOpResult(BaseRequest theRequest, int errCode) {
      results.add(errCode);
    }

    @Override public void onReceivedData(UUID char_uuid, byte[] data) {
    }
  };

  @Test
  public void executeReportsNoLinkMissingCharacteristicAndWritten() {
    Application app = RuntimeEnvironment.getApplication();
    BleOperateManager manager = BleOperateManager.getInstance(app);
    WriteRequest write = WriteRequest.getNoRspInstance(Band.SERVICE, Band.CHARACTERISTIC);
    write.setValue(new byte[] {1, 2, 3});
    manager.execute(write, callback);

    // Band.connect sets the model, connects and accepts, so the next execute finds the band's
    // service.
    ShadowBluetoothGatt gatt = Band.connect(app);
    manager.execute(WriteRequest.getNoRspInstance(Band.SERVICE, UUID.randomUUID()), callback);
    manager.execute(write, callback);

    assertEquals(Arrays.asList(-2, -1, 0), results);
    assertArrayEquals(new byte[] {1, 2, 3}, gatt.getLatestWrittenBytes());
  }
}
