package com.norlavik.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norlavik.core.NativeLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The native FrontendPositionSmoother (stand-in library) as the surface's UserLocationController drives it. */
@RunWith(RobolectricTestRunner.class)
public class FrontendPositionSmootherTest {
    @Test
    public void smootherAnimatesToTargetAndJumpsFarOnes() throws Exception {
        NativeLoader.load();
        final List<double[]> updates = Collections.synchronizedList(new ArrayList<>());
        final Semaphore stops = new Semaphore(0);
        IFrontendPositionReceiver receiver = new IFrontendPositionReceiver() {
            @Override
            public void onStart() {
                updates.add(null);
            }

            @Override
            public void onUpdate(Coordinate2D position, int floor, int accuracy) {
                updates.add(new double[] {position.getX(), position.getY(), floor, accuracy});
            }

            @Override
            public void onStop() {
                stops.release();
            }
        };
        FrontendPositionSmoother smoother = new FrontendPositionSmoother(receiver);
        smoother.setJumpThreshold(10); // metres
        smoother.animTo(new Coordinate2D(1000, 1000), 0, 1500); // the first target is jumped to
        assertTrue(stops.tryAcquire(2, TimeUnit.SECONDS));
        smoother.animTo(new Coordinate2D(4000, 5000), 0, 2000); // 5 m away: animated
        assertTrue(stops.tryAcquire(3, TimeUnit.SECONDS));
        assertEquals(Arrays.toString(new double[] {1000, 1000, 0, 1500}), Arrays.toString(updates.get(1)));
        assertEquals(null, updates.get(2));
        double before = 0;
        for (double[] u : updates.subList(3, updates.size())) {
            double done = (u[0] - 1000) / 3000;
            assertEquals(done, (u[1] - 1000) / 4000, 1e-9);
            assertTrue(done >= before);
            before = done;
        }
        assertTrue(updates.size() > 10);
        assertEquals(Arrays.toString(new double[] {4000, 5000, 0, 2000}),
                Arrays.toString(updates.get(updates.size() - 1)));

        updates.clear();
        smoother.animTo(new Coordinate2D(24000, 5000), 0, 2000); // 20 m away: jumped to
        assertTrue(stops.tryAcquire(2, TimeUnit.SECONDS));
        assertEquals(2, updates.size());
        assertEquals(Arrays.toString(new double[] {24000, 5000, 0, 2000}), Arrays.toString(updates.get(1)));
        smoother.delete();
    }
}
