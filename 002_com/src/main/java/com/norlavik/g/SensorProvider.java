package com.norlavik.g;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.google.common.base.Preconditions;
import com.norlavik.e.ControlMessage;
import com.norlavik.e.SensorListener;
import com.norlavik.e.SensorProviderBase;
import com.norlavik.g.SensorData.Sample.SensorKind;
import com.norlavik.service.ServiceClock;

import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Passes accelerometer, gyroscope, magnetometer and pressure events to registered listeners. The
 * hardware listener is registered only while at least one listener exists.
 */
public class SensorProvider implements SensorProviderBase<Reading, ControlMessage> {

    private static final Logger LOGGER = LoggerFactory.getLogger(new Object() {
    }.getClass().getEnclosingClass());
    private final SensorManager sensorManager;
    /**
     * Static, so every instance shares one list. Copy-on-write lets onSensorChanged iterate
     * without the lock while register and unregister change the list.
     */
    private static final CopyOnWriteArrayList<SensorListener<Reading, ControlMessage>> listeners = new CopyOnWriteArrayList<SensorListener<Reading, ControlMessage>>();
    private final Sensor accelerometer;
    private final Sensor gyroscope;
    private final Sensor magnetometer;
    private final Sensor pressureSensor;

    public SensorProvider(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null when the device lacks that sensor. startSensors skips null
        // sensors.
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
    }

    @Override
    public void handle(ControlMessage message,
                       SensorListener<? extends Reading, ControlMessage> sensorListener) {

    }

    @Override
    public void register(SensorListener<? extends Reading, ControlMessage> sensorListener, Class<? extends Reading> messageClass) {
        // The unchecked cast below relies on messageClass being Reading.
        Preconditions.checkArgument(Reading.class.equals(messageClass));
        @SuppressWarnings("unchecked") final SensorListener<Reading, ControlMessage> castedListener = (SensorListener<Reading, ControlMessage>) sensorListener;
        // Adding and checking the size happen under one lock, so sensors start once, on the step
        // from zero to one listener.
        synchronized (listeners) {
            listeners.add(castedListener);
            // Registering the same listener twice stores it twice, and it then receives every
            // reading twice.
            if (listeners.size() == 1) {
                LOGGER.debug("starting sensor provider");
                startSensors();
            }
        }
    }

    @Override
    public void unregister(SensorListener<? extends Reading, ControlMessage> sensorListener) {
        synchronized (listeners) {
            listeners.remove(sensorListener);
            // Sensors stop only when the last entry leaves. Removing an unknown listener changes
            // nothing.
            if (listeners.isEmpty()) {
                LOGGER.debug("stopping sensor provider");
                stopSensors();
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
                // Events from any other sensor type are dropped.
                default:
                    return;
            }

            // Carries both the event's own timestamp and ServiceClock time. One Reading object is
            // shared by all listeners.
            Reading reading = new Reading(event.timestamp, event.accuracy, ServiceClock.now(), event.values, sensorKind);
            for (SensorListener<Reading, ControlMessage> listener : listeners) {
                listener.onMessage(reading);
            }
        }
    };

    private void startSensors() {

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
            // unregisterListener with only the listener detaches it from every sensor at once.
            sensorManager.unregisterListener(sensorListener);
        }
    }

}
