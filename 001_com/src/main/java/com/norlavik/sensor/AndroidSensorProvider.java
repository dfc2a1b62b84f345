/*
 * Adapts Android sensors to the locator's sensor-provider interface. initialize groups the
 * device's sensors by converted type and starts a dispatcher thread. enableSensor and
 * disableSensor register or unregister this object with the SensorManager, with callbacks
 * delivered on a dedicated handler thread, while orientation angles come through an
 * OrientationEventListener. Sensor callbacks only copy each event into a bounded queue, which the
 * dispatcher thread drains to build SensorData for the single listener. initialize must run before
 * any sensor is enabled, since it sets the SensorManager and fills the type table, and release
 * stops both threads.
 */
package com.norlavik.sensor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.view.OrientationEventListener;

import com.google.common.collect.Range;
import com.norlavik.locator.CppVectorOfFloats;
import com.norlavik.locator.DeviceOrientation;
import com.norlavik.locator.ISensorProvider;
import com.norlavik.locator.ISensorProviderListener;
import com.norlavik.locator.SensorAccuracy;
import com.norlavik.locator.SensorData;
import com.norlavik.locator.SensorStatus;
import com.norlavik.locator.SensorType;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AndroidSensorProvider extends ISensorProvider implements SensorEventListener {
	
	private static final Logger log = LoggerFactory.getLogger(new Object() {}.getClass().getEnclosingClass());
	/**
	 * True on API level 19 and below, where the registerListener overload that takes a batch
	 * report latency isn't available, so enableSensor falls back to the rate-only call.
	 */
	private static final boolean legacySdk = Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT;
	
	private Context context;
	private Handler handler;
	private HandlerThread handlerThread;
	private ISensorProviderListener listener;
	/**
	 * Filled once in initialize, and every key maps to a non-empty list because a list is only
	 * created when a sensor is added to it. Unrecognised Android types end up under a null key,
	 * since convertSensorType returns null for them.
	 */
	private Map<SensorType, List<Sensor>> sensorsByType;
	/**
	 * Holds the rate and latency each enabled type was registered with; release checks its size to
	 * see whether sensors are still active.
	 */
	private Map<SensorType, SensorConfiguration> configByType;
	/**
	 * Written by enableSensor on the caller's thread and by onAccuracyChanged on the handler
	 * thread, and read in onSensorChanged, hence a concurrent map.
	 */
	private Map<SensorType, SensorAccuracy> accuracyByType;
	private SensorManager sensorManager;
	
	/**
	 * Bounded to 10000 events; onSensorChanged is the producer and the dispatcher thread is the
	 * only consumer.
	 */
	private LinkedBlockingQueue<SensorEventItem> dataQueue;
	private Thread dataThread;
	private SensorDataDispatcher dataDispatcher;
	
	private final OrientationEventListener orientationListener;
	
	public AndroidSensorProvider(Context context) {
		this.context = context;
		sensorsByType = new HashMap<SensorType, List<Sensor>>();
		configByType = new HashMap<SensorType, AndroidSensorProvider.SensorConfiguration>();
		accuracyByType = new ConcurrentHashMap<SensorType, SensorAccuracy>();
		// Sensor callbacks arrive on this thread's looper rather than the main thread, because
		// enableSensor passes this handler to every registerListener call.
		handlerThread = new HandlerThread("SensorProvider-HandlerThread");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());
		dataQueue = new LinkedBlockingQueue<SensorEventItem>(10000);
		
		// Reports the device's rotation in degrees, or ORIENTATION_UNKNOWN, and fires only between
		// enable and disable, which enableSensor and disableSensor drive for
		// SENSOR_DEVICE_ORIENTATION.
		orientationListener = new OrientationEventListener(this.context) {
			
			@Override
			public void onOrientationChanged(int orientation) {
				notifyOrientation(orientation);				
			}
		};
	}

	@Override
	public SensorStatus initialize(ISensorProviderListener listener) {
		this.listener = listener;
		
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// Each sensor is appended to the list for its converted type, so a device with two
		// accelerometers gives one key with two entries.
		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
		for (final Sensor sensor : sensors) {
			SensorType converted = convertSensorType(sensor.getType());
			List<Sensor> sensorList = sensorsByType.get(converted);
			if (sensorList == null) {
				sensorList = new LinkedList<Sensor>();
				sensorsByType.put(converted, sensorList);
			}
			sensorList.add(sensor);
		}
		
		// The dispatcher blocks on the queue, so it is started here before any sensor is enabled.
		dataDispatcher = new SensorDataDispatcher();
		dataThread = new Thread(dataDispatcher, "SensorProvider-DataThread");
		dataThread.start();
				
		return SensorStatus.SENSOR_OK;
	}

	@Override
	public SensorStatus removeListener(ISensorProviderListener listener) {
		// Only the stored listener can be removed; any other instance, or a second call after
		// removal, returns SENSOR_FAIL_RETRY.
		if (this.listener != null && this.listener.equals(listener)) {
			this.listener = null;
			return SensorStatus.SENSOR_OK;
		} else {
			log.error("Listener to be removed was not removed!");
			return SensorStatus.SENSOR_FAIL_RETRY;
		}
	}

	@Override
	public boolean hasSensor(SensorType type) {
		// Device orientation has no SensorManager sensor, so the answer comes from the orientation
		// listener instead of the type table.
		if (type == SensorType.SENSOR_DEVICE_ORIENTATION) {
			return orientationListener.canDetectOrientation();
		} else {
			return sensorsByType.containsKey(type);
		}
	}

	@Override
	@SuppressLint("NewApi")
	public SensorStatus enableSensor(SensorType type, int samplingRateInMicroSeconds, int maxBatchReportLatency) {
		
		if (type == SensorType.SENSOR_DEVICE_ORIENTATION) {
			if (!orientationListener.canDetectOrientation()) {
				return SensorStatus.SENSOR_FAIL_NO_SUCH_TYPE;
			} else {
				orientationListener.enable();
				return SensorStatus.SENSOR_OK;
			}
		} else {
			
			List<Sensor> sensors = sensorsByType.get(type);
			if (sensors == null || sensors.isEmpty()) {
				return SensorStatus.SENSOR_FAIL_NO_SUCH_TYPE;
			}
			
			SensorConfiguration config = new SensorConfiguration(samplingRateInMicroSeconds, maxBatchReportLatency);
			// unregister if previous configuration exists
			SensorConfiguration existingConfiguration = configByType.get(type);
			// Re-enabling with an identical rate and latency returns early without touching the
			// registration. A different configuration first unregisters every sensor of that type,
			// so the registration below replaces it.
			if (existingConfiguration != null) {
				if (existingConfiguration.equals(config)) {
					log.debug("equal rate: {} requested again for type: {}; doing nothing", existingConfiguration, type);
					return SensorStatus.SENSOR_OK;
				} else {
					// unregister all sensors for that type
					for (Sensor sensor : sensors) {
						sensorManager.unregisterListener(this, sensor);
					}
					configByType.remove(existingConfiguration);
				}
			}
			
			// Initialize accuracy to UNKNOWN
			accuracyByType.put(type, SensorAccuracy.UNKNOWN);
			
			configByType.put(type, config);
			for (final Sensor sensor : sensors) {
				// For rotation quaternions the requested rate and latency are ignored at
				// registration, though they are still stored in configByType and compared on the
				// next request.
				if (type == SensorType.SENSOR_ROTATION_QUATERNION) {
					// rotation vectors are always registered at game rate
					sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME, handler);
				} else if (legacySdk) {
					sensorManager.registerListener(this, sensor, samplingRateInMicroSeconds, handler);
				} else {
					sensorManager.registerListener(this, sensor, samplingRateInMicroSeconds, maxBatchReportLatency, handler);
				}
			}
		}
		
		return SensorStatus.SENSOR_OK;
	}
	
	@Override
	public SensorStatus disableSensor(SensorType type) {
		
		if (type == SensorType.SENSOR_DEVICE_ORIENTATION) {
			orientationListener.disable();
		}
			
		List<Sensor> sensors = sensorsByType.get(type);
		if (sensors == null || sensors.isEmpty()) {
			return SensorStatus.SENSOR_FAIL_PERMANENT;
		} else {
			// A type that has sensors but was never enabled, or was already disabled, has no
			// configuration and returns SENSOR_FAIL_PERMANENT without unregistering anything.
			SensorConfiguration configuration = configByType.remove(type);
			if (configuration == null) {
				return SensorStatus.SENSOR_FAIL_PERMANENT;
			}
			
			for (final Sensor sensor : sensors) {
				sensorManager.unregisterListener(this, sensor);
			}
			return SensorStatus.SENSOR_OK;
		}
	}

	@Override
	public SensorStatus disableAllSensors() {
		boolean success = true;
		// Iterates every type the device has, not only enabled ones. A type that wasn't enabled
		// gets a failure from disableSensor, which makes the combined result
		// SENSOR_FAIL_PERMANENT.
		for (final SensorType type : sensorsByType.keySet()){
			if (disableSensor(type) != SensorStatus.SENSOR_OK) {
				success = false;
			}
		}
		orientationListener.disable();
		return success ? SensorStatus.SENSOR_OK : SensorStatus.SENSOR_FAIL_PERMANENT;
	}
	
	@SuppressLint("InlinedApi")
	private SensorType convertSensorType(int androidSensorType) {
		// Both TYPE_TEMPERATURE and TYPE_AMBIENT_TEMPERATURE map to SENSOR_AMBIENT_TEMPERATURE,
		// and TYPE_ROTATION_VECTOR becomes SENSOR_ROTATION_QUATERNION. Any other constant gives
		// null, which the callers then use as a map key.
		switch (androidSensorType) {
		case Sensor.TYPE_ACCELEROMETER:
			return SensorType.SENSOR_ACCELERATION_VECTOR;
		case Sensor.TYPE_AMBIENT_TEMPERATURE:
			return SensorType.SENSOR_AMBIENT_TEMPERATURE;
		case Sensor.TYPE_GAME_ROTATION_VECTOR:
			return SensorType.SENSOR_GAME_ROTATION_VECTOR;
		case Sensor.TYPE_GRAVITY:
			return SensorType.SENSOR_GRAVITY;
		case Sensor.TYPE_GYROSCOPE:
			return SensorType.SENSOR_GYROSCOPE;
		case Sensor.TYPE_GYROSCOPE_UNCALIBRATED:
			return SensorType.SENSOR_GYROSCOPE_UNCALIBRATED;
		case Sensor.TYPE_LIGHT:
			return SensorType.SENSOR_LIGHT;
		case Sensor.TYPE_LINEAR_ACCELERATION:
			return SensorType.SENSOR_LINEAR_ACCELERATION;
		case Sensor.TYPE_MAGNETIC_FIELD:
			return SensorType.SENSOR_MAGNETIC_FIELD;
		case Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED:
			return SensorType.SENSOR_MAGNETIC_FIELD_UNCALIBRATED;
		case Sensor.TYPE_ORIENTATION:
			return SensorType.SENSOR_ORIENTATION;
		case Sensor.TYPE_PRESSURE:
			return SensorType.SENSOR_PRESSURE;
		case Sensor.TYPE_PROXIMITY:
			return SensorType.SENSOR_PROXIMITY;
		case Sensor.TYPE_RELATIVE_HUMIDITY:
			return SensorType.SENSOR_RELATIVE_HUMIDITY;
		case Sensor.TYPE_ROTATION_VECTOR:
			return SensorType.SENSOR_ROTATION_QUATERNION;
		case Sensor.TYPE_SIGNIFICANT_MOTION:
			return SensorType.SENSOR_SIGNIFICANT_MOTION;
		case Sensor.TYPE_TEMPERATURE:
			return SensorType.SENSOR_AMBIENT_TEMPERATURE;
		default:
			log.debug("unknown android sensor type: " + androidSensorType);
			// some unknown sensor /-:
			return null;
		}
	}
	
	/**
	 * Unrecognised accuracy codes become UNKNOWN rather than null.
	 */
	private SensorAccuracy convertAccuracy(int androidAccuracy) {
		switch (androidAccuracy) {
		case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
			return SensorAccuracy.HIGH;
		case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
			return SensorAccuracy.LOW;
		case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
			return SensorAccuracy.MEDIUM;
		case SensorManager.SENSOR_STATUS_UNRELIABLE:
			return SensorAccuracy.UNRELIABLE;
		default:
			log.debug("unknown android sensor accuracy: " + androidAccuracy);
			// some unknown sensor accuracy /-:
			return SensorAccuracy.UNKNOWN;
		}
		
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		log.debug("sensor " + sensor.getType() + " changed accuracy to " + accuracy);
		// Accuracy is recorded per converted type, so when several sensors share a type, the
		// latest report from any of them applies to all.
		SensorType convertedType = convertSensorType(sensor.getType());
		SensorAccuracy convertedAccuracy = convertAccuracy(accuracy);
		accuracyByType.put(convertedType, convertedAccuracy);
	}
	
	/**
	 * Calls the listener directly on the orientation callback's thread, bypassing the data queue.
	 * The one value sent is the swig value of the derived DeviceOrientation, with the wall-clock
	 * time as timestamp.
	 */
	private void notifyOrientation(int orientation) {
		if (listener != null) {
			final long timestamp = System.currentTimeMillis();
			final SensorData data = new SensorData();
			data.setAccuracy(SensorAccuracy.UNKNOWN);
			data.setTimestamp(timestamp);
			data.setType(SensorType.SENSOR_DEVICE_ORIENTATION);
			DeviceOrientation deviceOrientation = DeviceOrientation.UNKNOWN;

			// Buckets the angle into quadrants centred on 0, 90, 180 and 270. The first range is
			// closed at both ends and is tested first, so 45 counts as portrait. Examples: 10 and
			// 350 give PORTRAIT, 100 gives LANDSCAPE_RIGHT, 200 gives UPSIDE_DOWN and 300 gives
			// LANDSCAPE_LEFT.
			Range<Integer> portraitRange1 = Range.closed(0, 45);
			Range<Integer> portraitRange2 = Range.closedOpen(315, 360);
			Range<Integer> landscapeRightRange = Range.closedOpen(45, 135);
			Range<Integer> upsideDownRange = Range.closedOpen(135, 225);
			Range<Integer> landscapeLeftRange = Range.closedOpen(225, 315);

			if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
				deviceOrientation = DeviceOrientation.UNKNOWN;
			} else if (portraitRange1.contains(orientation) || portraitRange2.contains(orientation)) {
				deviceOrientation = DeviceOrientation.PORTRAIT;
			} else if (landscapeRightRange.contains(orientation)) {
				deviceOrientation = DeviceOrientation.LANDSCAPE_RIGHT;
			} else if (upsideDownRange.contains(orientation)) {
				deviceOrientation = DeviceOrientation.UPSIDE_DOWN;
			} else if (landscapeLeftRange.contains(orientation)) {
				deviceOrientation = DeviceOrientation.LANDSCAPE_LEFT;
			} else {
				// Reached only for angles outside 0..359 other than ORIENTATION_UNKNOWN; the
				// orientation then stays UNKNOWN and is still sent.
				log.warn("Cannot handle device orientation {}.", orientation);
			}
			final CppVectorOfFloats values = new CppVectorOfFloats();
			values.add(deviceOrientation.swigValue());
			data.setValues(values);
			
			listener.gotData(data);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		
		// queue the event; it is delivered to the listener by the data thread
		long timestamp = System.currentTimeMillis();
		// Runs on the handler thread, so only the type lookup and a copy of the values happen
		// here, and the listener is called later by the dispatcher thread.
		SensorType sensorType = convertSensorType(event.sensor.getType());
		// Null for a type that neither enableSensor seeded nor onAccuracyChanged has reported.
		SensorAccuracy accuracy = accuracyByType.get(sensorType);

        SensorEventItem sei = new SensorEventItem(event, sensorType, accuracy, timestamp);
        // When all 10000 slots are taken, every pending event is dropped and only the newest is
        // kept, so the dispatcher continues from current data.
        if (!dataQueue.offer(sei)) {
        	log.error("dataQueue is full. clearing the whole queue");
            dataQueue.clear();
            if (!dataQueue.offer(sei)) {
            	log.error("couldn't offer data to queue although it should be empty");
            }
        }
	}
	
	
	/**
	 * Compared in enableSensor to decide whether a repeated request changes anything; equality
	 * needs both the rate and the batch latency to match.
	 */
	private final class SensorConfiguration {
		final int rateUs;
		final int maxBatchReportLatencyUs; 
		
		public SensorConfiguration(int rateUs, int maxBatchReportLatencyUs) {
			this.rateUs = rateUs;
			this.maxBatchReportLatencyUs = maxBatchReportLatencyUs;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			SensorConfiguration other = (SensorConfiguration) obj;
			if (maxBatchReportLatencyUs != other.maxBatchReportLatencyUs) {
				return false;
			}
			if (rateUs != other.rateUs) {
				return false;
			}
			return true;
		}

		@Override
		public String toString() {
			return "SensorConfiguration [rateUs=" + rateUs + ", maxBatchReportLatencyUs=" + maxBatchReportLatencyUs + "]";
		}
	}
	
	/**
	 * Snapshot of one callback, carrying the type and accuracy resolved on the handler thread and
	 * the wall-clock time of receipt rather than the event's own timestamp.
	 */
	private final class SensorEventItem {
		final SensorEvent event;
		final float[] values;
		final SensorType sensorType;
		final SensorAccuracy accuracy;
		final long timestamp;
		
		public SensorEventItem(SensorEvent event, SensorType sensorType, SensorAccuracy accuracy, long timestamp) {
			super();
			this.event = event;
			// The framework reuses event objects after the callback, so the values are copied here.
			this.values = event.values.clone();
			this.sensorType = sensorType;
			this.accuracy = accuracy;
			this.timestamp = timestamp;
		}		
	}
	
	private class SensorDataDispatcher implements Runnable {

        /**
         * Volatile so that release, running on another thread, can stop the loop. It is only
         * checked after take returns or is interrupted.
         */
        private volatile boolean running = true;

        @Override
		public void run() {
        	
    		// run the dispatcher at background priority
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            
            log.debug("Started SensorDataQueueThread");
            
            while( running ) {
                try
                {
                	// Blocks until an event arrives; release interrupts this wait so that the loop
                	// sees running turned false.
                	SensorEventItem sei = dataQueue.take();
                	
                	SensorData data = new SensorData();
                	data.setType(sei.sensorType);
                	data.setTimestamp(sei.timestamp);
                	CppVectorOfFloats vector = new CppVectorOfFloats();
                	for (float v : sei.values) {
                		vector.add(v);
                	}
                	data.setAccuracy(sei.accuracy);
                	data.setValues(vector);
                	
                	// Events taken while no listener is set are discarded rather than kept.
                	if (listener != null) {
                		listener.gotData(data);
                	}
                }
                catch( InterruptedException ex ) {
                	log.debug("SensorDataQueueThread interrupted");
                }
            }
            // Pending events still queued at shutdown are dropped.
            dataQueue.clear();
        }
	}

	/**
	 * Tears down in order: forget the listener, unregister any enabled sensors, then stop the
	 * handler thread and the dispatcher. Setting running to false before the interrupt lets the
	 * woken dispatcher leave its loop instead of waiting again.
	 */
	public void release() {
		if (listener != null) {
			log.error("{} listeners still registered", 1);
			listener = null;
		}
		
		if (configByType.size() > 0) {
			log.error("{} sensors still activated", configByType.size());
			disableAllSensors();
		}
		
		handlerThread.quit();
		dataDispatcher.running = false;
		dataThread.interrupt();
	}
}
