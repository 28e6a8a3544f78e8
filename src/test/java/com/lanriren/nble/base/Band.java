package com.lanriren.nble.base;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.List;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * The band, on Robolectric's Bluetooth shadows: it offers the write characteristic of the app's
 * packets.
 */
public class Band {

  /**
   * The same address the tests save as the band and that BleOperateManager connects to.
   */
  public static final String MAC = "AA:BB:CC:DD:EE:FF";
  public static final UUID SERVICE = UUID.fromString("6CB0CC7C-931C-45CF-9E55-693EC09FA67A");
  public static final UUID CHARACTERISTIC = UUID.fromString("80F23B8A-4F8B-4E69-8C49-6872F81D2866");

  public static ShadowBluetoothDevice device() {
    return shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC));
  }

  /** The band's side of the link the app opened last, or null when it opened none. */
  public static ShadowBluetoothGatt gatt() {
    List<BluetoothGatt> gatts = device().getBluetoothGatts();
    // Each connectGatt adds a link to the device, so the last one is the current attempt.
    return gatts.isEmpty() ? null : shadowOf(gatts.get(gatts.size() - 1));
  }

  /** Accepts the link the app opened and offers the band's service. */
  public static ShadowBluetoothGatt accept() {
    BluetoothGattService service =
        new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    // A write-without-response characteristic, which WriteRequest.getNoRspInstance writes to.
    service.addCharacteristic(new BluetoothGattCharacteristic(CHARACTERISTIC,
        BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
        BluetoothGattCharacteristic.PERMISSION_WRITE));
    ShadowBluetoothGatt gatt = gatt();
    // Added before the connection change, because the manager starts discovery as soon as it sees
    // STATE_CONNECTED.
    gatt.addDiscoverableService(service);
    device().simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
    return gatt;
  }

  /** Connects the app's BleOperateManager to the band. */
  public static ShadowBluetoothGatt connect(Context context) {
    BleOperateManager manager = BleOperateManager.getInstance(context);
    // needConnect must be true, or connectDirectly returns without opening a link.
    manager.setConnModel(new MyConnModel(MAC, "Band", true));
    manager.connectDirectly(MAC);
    return accept();
  }
}
