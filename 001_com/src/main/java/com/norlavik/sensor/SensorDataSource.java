/*
 * Publishes raw accelerometer, gyroscope, magnetometer and pressure readings as SensorReading
 * events to handlers attached through the EventTarget interface. The handler list is static and
 * shared by every instance. The first attach registers the attaching instance's sensors, and the
 * detach that empties the list unregisters whichever instance registered them. Each sensor
 * callback becomes a SensorReading tagged with the device id and is handed to every attached
 * handler in turn.
 */
package com.norlavik.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.google.common.base.Preconditions;
import com.norlavik.events.EventHandler;
import com.norlavik.events.EventTarget;
import com.norlavik.events.Timestamped;
import com.norlavik.service.DeviceInfo;

import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SensorDataSource implements EventTarget<SensorReading, Timestamped> {

    private static final Logger log = LoggerFactory.getLogger(new Object() {
    }.getClass().getEnclosingClass());
    /**
     * A CopyOnWriteArrayList lets onSensorChanged iterate a snapshot while attach and detach
     * change the list under its lock.
     */
    private static final CopyOnWriteArrayList<EventHandler<SensorReading, Timestamped>> listeners = new CopyOnWriteArrayList<>();
    // The instance whose callback is currently registered with the sensor manager; guarded by listeners.
    private static SensorDataSource activeSource;
    private final SensorManager sensorManager;
    /**
     * Each default sensor is null when the device lacks one; registerSensors skips those.
     */
    private final Sensor accelerometer;
    private final Sensor gyroscope;
    private final Sensor magnetometer;
    private final Sensor pressure;


    public SensorDataSource(Context context) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        this.magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        this.pressure = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
    }


    /**
     * Incoming values are ignored; this target only produces readings.
     */
    @Override
    public void receive(Timestamped value, EventHandler<? extends SensorReading, Timestamped> listener) {
        // do nothing
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attachTo(EventHandler<? extends SensorReading, Timestamped> listener, Class<? extends SensorReading> valueClass) {
        // Only SensorReading itself is accepted; any other class, including a subclass, throws
        // IllegalArgumentException, which keeps the unchecked cast below consistent with the value
        // type.
        Preconditions.checkArgument(SensorReading.class.equals(valueClass));
        EventHandler<SensorReading, Timestamped> typedListener = (EventHandler<SensorReading, Timestamped>) listener;
        synchronized (SensorDataSource.listeners) {
            SensorDataSource.listeners.add(typedListener);
            // Sensors are registered only on the change from zero to one handler, so later
            // attaches, from any instance, share the existing registration.
            if (SensorDataSource.listeners.size() == 1) {
                log.debug("starting sensor provider");
                activeSource = this;
                registerSensors();
            }
        }
    }

    @Override
    public void detachFrom(EventHandler<? extends SensorReading, Timestamped> listener) {
        synchronized (SensorDataSource.listeners) {
            SensorDataSource.listeners.remove(listener);
            if (SensorDataSource.listeners.isEmpty()) {
                log.debug("stopping sensor provider");
                // The instance that registered is the one unregistered, even when the last detach
                // arrives through a different instance.
                if (activeSource != null) {
                    activeSource.unregisterSensors();
                    activeSource = null;
                }
            }
        }
    }


    private final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            SensorMessages.SensorSample.SensorKind t;
            // Only the four registered types map to a kind; any other type returns without
            // creating a reading.
            switch (event.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    t = SensorMessages.SensorSample.SensorKind.ACCELEROMETER;
                    break;
                case Sensor.TYPE_GYROSCOPE:
                    t = SensorMessages.SensorSample.SensorKind.GYROSCOPE;
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    t = SensorMessages.SensorSample.SensorKind.MAGNETIC_FIELD;
                    break;
                case Sensor.TYPE_PRESSURE:
                    t = SensorMessages.SensorSample.SensorKind.TYPE_PRESSURE;
                    break;
                default:
                    return;
            }
            // Uses the event's own timestamp and accuracy, and passes the event's values array to
            // the reading.
            SensorReading r = new SensorReading(event.timestamp, event.accuracy, DeviceInfo.getDeviceId(), event.values, t);
            for (EventHandler<SensorReading, Timestamped> listener : SensorDataSource.listeners) {
                listener.handle(r);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Each available sensor is registered at SENSOR_DELAY_NORMAL without a handler, so its
     * callbacks arrive on the main thread's looper.
     */
    private void registerSensors() {
        if (null != magnetometer)
            sensorManager.registerListener(sensorListener, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);

        if (null != accelerometer)
            sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);

        if (null != gyroscope)
            sensorManager.registerListener(sensorListener, gyroscope, SensorManager.SENSOR_DELAY_NORMAL);

        if (null != pressure)
            sensorManager.registerListener(sensorListener, pressure, SensorManager.SENSOR_DELAY_NORMAL);

        // TODO we might want to adjust the delay
    }

    /**
     * One call removes this listener from all its sensors at once.
     */
    private void unregisterSensors() {
        if (sensorListener != null)
            sensorManager.unregisterListener(sensorListener);
    }
}
