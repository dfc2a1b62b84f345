package com.norlavik.locator;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * iBeacon adverts of the test building's transmitters (UUID BEACONS, "major.minor"), given through Robolectric's
 * Bluetooth shadow to every LE scan running.
 */
public final class BeaconAdverts {
    public static final UUID BEACONS = UUID.fromString("F7826DA6-4FA2-4E98-8024-BC5B71E0893E");

    /** The device's BLE feature and its enabled adapter. */
    public static BluetoothAdapter enable(Context context) {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    public static void advertise(BluetoothAdapter adapter, String beacon, int rssi) {
        String[] ids = beacon.split("\\.");
        byte[] advert = ByteBuffer.allocate(30).put(new byte[] {2, 1, 6, 0x1a, (byte) 0xff, 0x4c, 0, 2, 0x15})
                .putLong(BEACONS.getMostSignificantBits()).putLong(BEACONS.getLeastSignificantBits())
                .putShort(Short.parseShort(ids[0])).putShort(Short.parseShort(ids[1])).put((byte) -59).array();
        String mac = String.format("C4:7C:8D:6A:3E:%02X", beacon.hashCode() & 0xff);
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()) {
            scan.onLeScan(ShadowBluetoothDevice.newInstance(mac), rssi, advert);
        }
    }

    /** Waits until every Wi-Fi scan thread has ended, then runs the scans they posted, so none reaches the next test. */
    public static void awaitScansEnded() throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getName().equals("wifiScannerThread")); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("a Wi-Fi scan thread still runs");
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BeaconAdverts() {
    }
}
