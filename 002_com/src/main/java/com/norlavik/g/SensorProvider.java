/*
 * Delivers accelerometer, gyroscope, magnetometer and pressure readings from the Android
 * SensorManager to registered event handlers. Handlers are kept in one static list shared by all
 * instances. The first attachTo starts the hardware listener on that instance and records it as
 * activeProvider, and the detachFrom that empties the list stops it on that recorded instance.
 * Each hardware event is mapped to a SensorKind, wrapped in a SensorReading and passed to every
 * handler in the list.
 */
package com.norlavik.g;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.google.common.base.Preconditions;
import com.norlavik.events.Timestamped;
import com.norlavik.events.EventHandler;
import com.norlavik.events.EventTarget;
import com.norlavik.sensor.SensorMessages.SensorSample.SensorKind;
import com.norlavik.sensor.SensorReading;
import com.norlavik.service.DeviceInfo;

import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SensorProvider implements EventTarget<SensorReading, Timestamped> {

    private static final Logger LOGGER = LoggerFactory.getLogger(new Object() {
    }.getClass().getEnclosingClass());
    private final SensorManager sensorManager;
    /**
     * Static, so handlers attached through any instance share one list and one hardware
     * registration. The copy-on-write list lets onSensorChanged iterate without taking the lock
     * while attachTo and detachFrom change it.
     */
    private static final CopyOnWriteArrayList<EventHandler<SensorReading, Timestamped>> listeners = new CopyOnWriteArrayList<EventHandler<SensorReading, Timestamped>>();
    /**
     * The instance whose hardware listener is currently registered. Guarded by the listeners lock.
     */
    private static SensorProvider activeProvider;
    /**
     * Each of these may be null when the device has no default sensor of that type, and
     * startSensors skips the null ones.
     */
    private final Sensor accelerometer;
    private final Sensor gyroscope;
    private final Sensor magnetometer;
    private final Sensor pressureSensor;

    public SensorProvider(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
    }

    @Override
    public void receive(Timestamped message,
                       EventHandler<? extends SensorReading, Timestamped> sensorListener) {

    }

    @Override
    public void attachTo(EventHandler<? extends SensorReading, Timestamped> sensorListener, Class<? extends SensorReading> messageClass) {
        // The unchecked cast below relies on messageClass being SensorReading.
        Preconditions.checkArgument(SensorReading.class.equals(messageClass));
        @SuppressWarnings("unchecked") final EventHandler<SensorReading, Timestamped> castedListener = (EventHandler<SensorReading, Timestamped>) sensorListener;
        // The add, the size check and the setting of activeProvider happen under one lock, so two
        // concurrent first attachments cannot both start the sensors. The list accepts duplicates:
        // attaching the same handler twice gives size 2 without a restart, and that handler then
        // needs two detachFrom calls to be removed.
        synchronized (listeners) {
            listeners.add(castedListener);
            if (listeners.size() == 1) {
                LOGGER.debug("starting sensor provider");
                startSensors();
                activeProvider = this;
            }
        }
    }

    @Override
    public void detachFrom(EventHandler<? extends SensorReading, Timestamped> sensorListener) {
        synchronized (listeners) {
            listeners.remove(sensorListener);
            // Sensors stop only when the list becomes empty. Removing a handler that was never
            // attached leaves the list as it was, and if it is then empty while activeProvider is
            // null, nothing happens. Stopping goes through activeProvider rather than this,
            // because the instance that registered the hardware listener holds that registration.
            if (listeners.isEmpty()) {
                LOGGER.debug("stopping sensor provider");
                if (null != activeProvider) {
                    activeProvider.stopSensors();
                    activeProvider = null;
                }
            }
        }
    }

    private final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            SensorKind sensorKind;
            // Sensor types other than these four are dropped by the default branch and reach no
            // handler.
            switch (event.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    sensorKind = SensorKind.ACCELEROMETER;
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    sensorKind = SensorKind.MAGNETIC_FIELD;
                    break;
                case Sensor.TYPE_GYROSCOPE:
                    sensorKind = SensorKind.GYROSCOPE;
                    break;
                case Sensor.TYPE_PRESSURE:
                    sensorKind = SensorKind.TYPE_PRESSURE;
                    break;
                default:
                    return;
            }

            // Carries the event's own timestamp and the device id. One SensorReading object is
            // shared by all listeners.
            SensorReading reading = new SensorReading(event.timestamp, event.accuracy, DeviceInfo.getDeviceId(), event.values, sensorKind);
            for (EventHandler<SensorReading, Timestamped> listener : listeners) {
                listener.handle(reading);
            }
        }
    };

    private void startSensors() {

        // All sensors share one SensorEventListener at normal delay, and onSensorChanged tells
        // them apart by event.sensor type.
        if (null != magnetometer)
            sensorManager.registerListener(sensorListener, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
        if (null != accelerometer) {
            sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (null != gyroscope) {
            sensorManager.registerListener(sensorListener, gyroscope, SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (null != pressureSensor) {
            sensorManager.registerListener(sensorListener, pressureSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    private void stopSensors() {
        if (null != sensorListener) {
            // Calling unregisterListener with only the listener removes it from every sensor it
            // was registered for.
            sensorManager.unregisterListener(sensorListener);
        }
    }

}
