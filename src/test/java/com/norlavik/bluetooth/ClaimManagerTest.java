package com.norlavik.bluetooth;

import static com.norlavik.bluetooth.RadioProviderImplTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.norlavik.bluetooth.packets.types.claim.ClaimPriority;
import com.norlavik.core.NativeLoader;
import com.norlavik.locator.BeaconAdverts;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

/** Scan priority arbitration between claims; the Wi-Fi source confirms the priority it runs at with its next scan. */
@RunWith(RobolectricTestRunner.class)
public class ClaimManagerTest {
    @Test
    public void strongestClaimRunsTheSourceReleaseFallsBackIgnoringHoldsOff() throws Exception {
        NativeLoader.load();
        ClaimManager manager = ClaimManager.INSTANCE;
        List<ClaimPriority> confirmed = new CopyOnWriteArrayList<>();
        PriorityListener confirmations = confirmed::add;
        manager.getPriorityListeners().add(confirmations);
        PriorityClaim normal = manager.claim(0, ClaimPriority.PRIORITY_OFF);
        PriorityClaim high = manager.claim(0, ClaimPriority.PRIORITY_OFF);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setScanResults(
                List.of(ShadowScanResult.newInstance("indoors", "10:10:10:10:10:10", "[ESS]", -48, 2437)));
        WifiSource source = new WifiSource(executor, context);
        source.start();
        try {
            assertEquals(ClaimPriority.PRIORITY_NORMAL, get(normal.requestPriority(ClaimPriority.PRIORITY_NORMAL)));
            assertEquals(ClaimPriority.PRIORITY_HIGH, get(high.requestPriority(ClaimPriority.PRIORITY_HIGH)));
            // the weaker request is met by the stronger claim
            assertEquals(ClaimPriority.PRIORITY_HIGH, get(normal.requestPriority(ClaimPriority.PRIORITY_NORMAL)));

            confirmed.clear();
            high.close();
            assertFalse(high.isActive());
            await(() -> confirmed.contains(ClaimPriority.PRIORITY_NORMAL));

            // a source ignoring claims keeps its priority until it takes claims again
            source.setIgnoringClaims(true);
            Future<ClaimPriority> raised = normal.requestPriority(ClaimPriority.PRIORITY_HIGH);
            long end = System.currentTimeMillis() + 300;
            await(() -> System.currentTimeMillis() > end);
            assertFalse(raised.isDone());
            source.setIgnoringClaims(false);
            manager.refresh();
            assertEquals(ClaimPriority.PRIORITY_HIGH, get(raised));
        } finally {
            source.stop();
            high.close();
            normal.close();
            manager.getPriorityListeners().remove(confirmations);
            executor.shutdownNow();
            BeaconAdverts.awaitScansEnded();
        }
    }

    private static ClaimPriority get(Future<ClaimPriority> future) throws Exception {
        await(future::isDone);
        return future.get();
    }
}
