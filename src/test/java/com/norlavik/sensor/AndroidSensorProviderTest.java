package com.norlavik.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.norlavik.core.NativeLoader;
import com.norlavik.locator.CppVectorOfFloats;
import com.norlavik.locator.ISensorProviderListener;
import com.norlavik.locator.SensorData;
import com.norlavik.locator.SensorStatus;
import com.norlavik.locator.SensorType;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Rotation-vector samples given through ShadowSensorManager reach the positioning core's sensor listener. */
@RunWith(RobolectricTestRunner.class)
public class AndroidSensorProviderTest {
    @Test
    public void rotationVectorSamplesReachTheCoreListenerUntilDisabled() throws Exception {
        NativeLoader.load();
        Context context = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensors).addSensor(rotation);
        BlockingQueue<String> got = new LinkedBlockingQueue<>();
        ISensorProviderListener core = new ISensorProviderListener(0, false) {
            @Override
            public void gotData(SensorData data) {
                CppVectorOfFloats v = data.getValues();
                got.add(data.getType() + " " + v.get(0) + " " + v.get(1) + " " + v.get(2) + " " + v.get(3));
            }
        };
        AndroidSensorProvider provider = new AndroidSensorProvider(context);
        provider.initialize(core);
        try {
            assertTrue(provider.hasSensor(SensorType.SENSOR_ROTATION_QUATERNION));
            assertEquals(SensorStatus.SENSOR_OK, provider.enableSensor(SensorType.SENSOR_ROTATION_QUATERNION, 20000, 0));
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation)
                    .setValues(new float[] {0f, 0f, 0.70710677f, 0.70710677f}).setTimestamp(1).build());
            assertEquals("SENSOR_ROTATION_QUATERNION 0.0 0.0 0.70710677 0.70710677", got.poll(5, TimeUnit.SECONDS));

            assertEquals(SensorStatus.SENSOR_OK, provider.disableSensor(SensorType.SENSOR_ROTATION_QUATERNION));
            assertFalse(shadowOf(sensors).hasListener(provider));
        } finally {
            provider.removeListener(core);
            provider.release();
        }
    }
}
