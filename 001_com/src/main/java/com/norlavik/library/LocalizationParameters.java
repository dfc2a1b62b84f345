package com.norlavik.library;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Simple bundle holding the localization parameters
 *
 */
public final class LocalizationParameters implements Parcelable {

	/**
	 * Interval presets in milliseconds, e.g. UPDATE_NORMAL_UI is 3 s and UPDATE_BACKGROUND is 3
	 * min.
	 */
	public static final int UPDATE_REAL_TIME = 1;
	public static final int UPDATE_FAST_UI = 400;
	public static final int UPDATE_NORMAL_UI = 3000;
	public static final int UPDATE_FAST_BACKGROUND = 20000;
	public static final int UPDATE_BACKGROUND = 180000;

	private int positionCalculationInterval = UPDATE_FAST_UI;
	private int snapToBeaconThreshold = 0;
	/**
	 * The setter only stores values from 100 to 60000, so 0 means setPositionUpdateInterval was
	 * never called.
	 */
	private int positionUpdateInterval = 0;
	private int trackingInterval = 30000;
	/**
	 * Stays -1 until setBatchPushInterval is called.
	 */
	private int batchPushInterval = -1;

	/**
	 * Returns the interval in milliseconds, in which the position will get
	 * updated.
	 *
	 * @return the position calculation interval
	 */
	public int getPositionCalculationInterval() {
		return positionCalculationInterval;
	}

	/**
	 * Returns the interval in milliseconds, in which the update listeners will get
	 * triggered.
	 *
	 * @return the position update interval.
	 */
	public int getPositionUpdateInterval() {
		return positionUpdateInterval;
	}

	/**
	 * Returns the interval in milliseconds, in which the tracking data gets
	 * sent to the server (if tracking is enabled). Default is every 30 seconds.
	 *
	 * @return the interval with which tracking data is sent
	 */
	public int getTrackingInterval() {
		return trackingInterval;
	}

	/**
	 * Returns the interval in milliseconds at which the buffered offline data get
	 * batch pushed (if enabled using {@link LocalizationParameters#setBatchPushInterval(int)}).
	 *
	 * @return the interval at which offline data get batch uploaded.
	 */
	public int getBatchPushInterval() {
		return batchPushInterval;
	}

	public int getSnapToBeaconThreshold() {
		return snapToBeaconThreshold;
	}

	/**
	 * The interval in milliseconds, in which the position will get calculated.
	 *
	 * @param positionCalculationInterval
	 * @return fluent interface
	 */
	public LocalizationParameters setPositionCalculationInterval(int positionCalculationInterval) {
		this.positionCalculationInterval = positionCalculationInterval;
		return this;
	}

	/**
	 * Sets the interval in milliseconds, in which the update listeners will get
	 * triggered. The interval can be between 100ms and 1 minute. Specifying an
	 * value above or below these bounds will result in the respective bound.
	 *
	 * @param positionUpdateInterval
	 * @return fluent interface
	 */
	public LocalizationParameters setPositionUpdateInterval(int positionUpdateInterval) {
		// Clamped to 100..60000. For example, 50 is stored as 100 and 90000 as 60000.
		this.positionUpdateInterval = Math.max(100, Math.min(positionUpdateInterval, 60000));
		return this;
	}

	/**
	 * Sets the interval in milliseconds, in which the tracking data gets
	 * sent to the server (if tracking is enabled).
	 *
	 * @param trackingInterval
	 * @return fluent interface
	 */
	public LocalizationParameters setTrackingInterval(int trackingInterval) {
		this.trackingInterval = trackingInterval;
		return this;
	}

	/**
	 * Sets the interval in milliseconds at which to push buffered offline data to server.
	 *
	 * @param batchPushInterval
	 * @return fluent interface
	 */
	public LocalizationParameters setBatchPushInterval(int batchPushInterval) {
		this.batchPushInterval = batchPushInterval;
		return this;
	}

	public LocalizationParameters setSnapToBeaconThreshold(int snapToBeaconThreshold) {
		this.snapToBeaconThreshold = snapToBeaconThreshold;
		return this;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no special content flags.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// A Parcel holds no field names. This write order must match the read order in the Parcel
		// constructor exactly, or the values shift into the wrong fields.
		out.writeInt(this.positionCalculationInterval);
		out.writeInt(this.positionUpdateInterval);
		out.writeInt(this.trackingInterval);
		out.writeInt(this.batchPushInterval);
		out.writeInt(this.snapToBeaconThreshold);
	}

	public LocalizationParameters() {
	}

	private LocalizationParameters(Parcel in) {
		this.positionCalculationInterval = in.readInt();
		this.positionUpdateInterval = in.readInt();
		this.trackingInterval = in.readInt();
		this.batchPushInterval = in.readInt();
		this.snapToBeaconThreshold = in.readInt();
	}

	public static final Parcelable.Creator<LocalizationParameters> CREATOR = new Parcelable.Creator<LocalizationParameters>() {
		public LocalizationParameters createFromParcel(Parcel in) {
			return new LocalizationParameters(in);
		}

		public LocalizationParameters[] newArray(int size) {
			return new LocalizationParameters[size];
		}
	};

}
