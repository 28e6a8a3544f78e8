/*
 * Checks the frames NativePushHelper writes to a band connected through Robolectric's Bluetooth
 * shadows: header, length field, payload layout, truncation and a trailing CRC-16 that assertCrc
 * recomputes. MsgPushServiceTest reuses assertCrc for its band frames.
 */
package com.mitavex.androidmsgpush;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.bluetooth.BluetoothGattCharacteristic;

import com.lanriren.nble.base.Band;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

@RunWith(RobolectricTestRunner.class)
public class NativePushHelperTest {

  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void writesAFramedSmsPacketWithoutResponseToTheBand() {
    ShadowBluetoothGatt gatt = Band.connect(app);
    new NativePushHelper(app).sendMessageByNative("Mom", "hi");

    byte[] frame = gatt.getLatestWrittenBytes();
    // payload: type 2, 4 bytes of seconds, "Mom\0hi\0"
    assertEquals(12, frame.length - 8);
    // The length is little-endian: low byte 12, high byte 0.
    assertArrayEquals(new byte[] {0x55, 0x7B, 12, 0, 10, 2, 2}, Arrays.copyOf(frame, 7));
    // The text starts at index 11, after the seconds at indexes 7 to 10, which are left unchecked.
    assertArrayEquals("Mom\0hi\0".getBytes(StandardCharsets.US_ASCII),
        Arrays.copyOfRange(frame, 11, frame.length - 2));
    assertCrc(frame);
    // The write type is read from the characteristic of the first GATT the band device opened.
    assertEquals(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, Band.device()
        .getBluetoothGatts().get(0).getService(Band.SERVICE)
        .getCharacteristic(Band.CHARACTERISTIC).getWriteType());
  }

  @Test
  public void cutsAPayloadOver174Bytes() {
    ShadowBluetoothGatt gatt = Band.connect(app);
    char[] longText = new char[300];
    Arrays.fill(longText, 'x');
    new NativePushHelper(app).sendMessageByNative("Mom", new String(longText));

    byte[] frame = gatt.getLatestWrittenBytes();
    // A 300-char text is cut so that the payload is 174 bytes and the frame 182. The cast (byte)
    // 174 is needed because frame holds signed bytes, in which 174 reads as -82.
    assertEquals(174 + 8, frame.length);
    assertEquals((byte) 174, frame[2]);
    assertEquals(0, frame[3]);
    assertCrc(frame);
  }

  /** The last two bytes are the CRC-16 (reflected 0xA001, init 0xFFFF) of all but the 0x55, LE. */
  static void assertCrc(byte[] frame) {
    // Checks crc16 itself against the standard check value for "123456789" first, so that a wrong
    // routine cannot agree with a wrong frame.
    assertEquals(0x4B37, crc16("123456789".getBytes(StandardCharsets.US_ASCII)));
    // Skips the leading 0x55 and the two CRC bytes themselves.
    int crc = crc16(Arrays.copyOfRange(frame, 1, frame.length - 2));
    assertEquals((byte) crc, frame[frame.length - 2]);
    assertEquals((byte) (crc >> 8), frame[frame.length - 1]);
  }

  private static int crc16(byte[] data) {
    int crc = 0xFFFF;
    for (byte b : data) {
      // Masking to 0..255 keeps a negative byte from setting the high bits.
      crc ^= b & 0xFF;
      for (int i = 0; i < 8; i++) {
        // Reflected form: shift right, and xor with 0xA001 when the dropped bit was 1.
        crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
      }
    }
    return crc;
  }
}
