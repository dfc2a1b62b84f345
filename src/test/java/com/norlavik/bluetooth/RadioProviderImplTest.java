package com.norlavik.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.norlavik.core.NativeLoader;
import com.norlavik.locator.BeaconAdverts;
import com.norlavik.locator.IRadioProviderListener;
import com.norlavik.locator.RadioData;
import com.norlavik.locator.RadioPriority;
import com.norlavik.locator.RadioReceiver;
import com.norlavik.locator.RadioStatus;
import com.norlavik.locator.RadioType;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowScanResult;

/**
 * Beacon adverts and Wi-Fi scan results, given through Robolectric's shadows, reach the positioning core's listener
 * of RadioProviderImpl. The ids are transmitters of the test building 42.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioProviderImplTest {
    static final String BEACON_UUID = "F7826DA6-4FA2-4E98-8024-BC5B71E0893E";

    /** The core's side: records receivers, data ("type ssid bssid rssi"), priority switches and finished scans. */
    static class CoreListener extends IRadioProviderListener {
        final Map<Integer, RadioType> receivers = new ConcurrentHashMap<>();
        final List<String> data = new CopyOnWriteArrayList<>();
        final List<RadioPriority> switched = new CopyOnWriteArrayList<>();
        final List<RadioType> scansFinished = new CopyOnWriteArrayList<>();

        CoreListener() {
            super(0, false);
        }

        @Override
        public void receiverAvailable(RadioReceiver receiver) {
            receivers.put(receiver.getReceiverId(), receiver.getRadioType());
        }

        @Override
        public void receiverUnavailable(int receiverId) {
        }

        @Override
        public void receiverSwitchedRadioPriority(RadioPriority priority, int receiverId) {
            switched.add(priority);
        }

        @Override
        public void gotData(RadioData d, int receiverId) {
            data.add(receivers.get(receiverId) + " " + d.getSsid() + " " + d.getBssid() + " " + d.getRssi());
        }

        @Override
        public void scanFinished(int receiverId) {
            scansFinished.add(receivers.get(receiverId));
        }
    }

    static byte[] iBeacon(int major, int minor) {
        UUID uuid = UUID.fromString(BEACON_UUID);
        return ByteBuffer.allocate(30).put(new byte[] {2, 1, 6, 0x1a, (byte) 0xff, 0x4c, 0, 2, 0x15})
                .putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits())
                .putShort((short) major).putShort((short) minor).put((byte) -59).array();
    }

    /** Waits up to 10 s, running the main looper (where broadcasts are delivered) meanwhile. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void beaconAdvertsAndWifiResultsReachTheCoreListener() throws Exception {
        NativeLoader.load();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("indoors", "10:10:10:10:10:10", "[ESS]", -48, 2437),
                ShadowScanResult.newInstance("indoors", "10:10:10:10:10:11", "[ESS]", -71, 5180)));
        ExecutorService executor = Executors.newSingleThreadExecutor();
        RadioProviderImpl provider = new RadioProviderImpl(context, ClaimManager.INSTANCE,
                new BluetoothBeaconSource(context), new WifiSource(executor, context));
        CoreListener core = new CoreListener();

        assertEquals(RadioStatus.RADIO_OK, provider.initialize());
        provider.addListener(core);
        assertEquals(new HashSet<>(Arrays.asList(RadioType.RADIO_WIFI, RadioType.RADIO_IBEACON)),
                new HashSet<>(core.receivers.values()));
        provider.setRadioPriority(RadioType.RADIO_IBEACON, RadioPriority.RADIO_PRIORITY_HIGH);
        provider.setRadioPriority(RadioType.RADIO_WIFI, RadioPriority.RADIO_PRIORITY_HIGH);
        provider.start();
        try {
            await(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
            BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getLeScanCallbacks().iterator().next();
            // an advert that is no iBeacon is dropped
            scan.onLeScan(ShadowBluetoothDevice.newInstance("C4:7C:8D:6A:3E:02"), -50,
                    Arrays.copyOf(new byte[] {2, 1, 6, 3, 3, (byte) 0xaa, (byte) 0xfe}, 30));
            scan.onLeScan(ShadowBluetoothDevice.newInstance("C4:7C:8D:6A:3E:01"), -62, iBeacon(1, 2));

            String beacon = "RADIO_IBEACON " + BEACON_UUID + ".1.2 0 -62";
            String ap1 = "RADIO_WIFI indoors 17661175009296 -48", ap2 = "RADIO_WIFI indoors 17661175009297 -71";
            await(() -> core.data.containsAll(Arrays.asList(beacon, ap1, ap2))
                    && core.scansFinished.contains(RadioType.RADIO_WIFI)
                    && core.switched.contains(RadioPriority.RADIO_PRIORITY_HIGH));
            Set<String> beacons = new HashSet<>(core.data);
            beacons.removeIf(s -> s.startsWith("RADIO_WIFI"));
            assertEquals(Set.of(beacon), beacons);
        } finally {
            provider.stop();
            provider.removeListener(core);
            provider.shutdown();
            executor.shutdownNow();
            BeaconAdverts.awaitScansEnded();
        }
    }
}
