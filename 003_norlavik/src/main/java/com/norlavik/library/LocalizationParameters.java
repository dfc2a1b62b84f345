/*
 * Holds the interval settings used for localization and carries them across process boundaries as
 * a Parcelable. Setters return this so calls can be chained, and the constants give named preset
 * interval values. The four fields are written to and read from a Parcel in one fixed order.
 */
package com.norlavik.library;

import android.os.Parcel;
import android.os.Parcelable;

public final class LocalizationParameters implements Parcelable {

  public static final int UPDATE_REAL_TIME = 1;
  public static final int UPDATE_FAST_UI = 400;
  public static final int UPDATE_NORMAL_UI = 3000;
  public static final int UPDATE_FAST_BACKGROUND = 20000;
  public static final int UPDATE_BACKGROUND = 180000;

  /**
   * Defaults are calculation 400 (UPDATE_FAST_UI), update 3000 (UPDATE_NORMAL_UI), tracking 30000
   * and batch push 1800000; setters accept any int without range checks.
   */
  private int positionCalculationInterval = UPDATE_FAST_UI;
  @Deprecated
  private int positionUpdateInterval = UPDATE_NORMAL_UI;
  private int trackingInterval = 30000;
  private int batchPushInterval = 1800000;

  /**
   * @return the position calculation interval
   *
   * @see #setPositionCalculationInterval(int)
   */
  public int getPositionCalculationInterval() {
    return positionCalculationInterval;
  }

  /**
   * @return the position update/refresh interval
   *
   * @see #setPositionUpdateInterval(int)
   */

  @Deprecated
  public int getPositionUpdateInterval() {
    return positionUpdateInterval;
  }

  /**
   * @return the tracking interval
   *
   * @see #setTrackingInterval(int)
   */
  public int getTrackingInterval() {
    return trackingInterval;
  }

  /**
   * @return the batch push interval
   *
   * @see #setBatchPushInterval(int)
   */
  public int getBatchPushInterval() {
    return batchPushInterval;
  }

  /**
   * @see #getPositionCalculationInterval()
   */
  public LocalizationParameters setPositionCalculationInterval(int inPositionCalculationInterval) {
    this.positionCalculationInterval = inPositionCalculationInterval;
    return this;
  }

  /**
   * @see #getPositionUpdateInterval()
   */
  @Deprecated
  public LocalizationParameters setPositionUpdateInterval(int inPositionUpdateInterval) {
    this.positionUpdateInterval = inPositionUpdateInterval;
    return this;
  }

  /**
   * @see #getTrackingInterval()
   */
  public LocalizationParameters setTrackingInterval(int inTrackingInterval) {
    this.trackingInterval = inTrackingInterval;
    return this;
  }

  /**
   * @see #getBatchPushInterval()
   */
  public LocalizationParameters setBatchPushInterval(int inBatchPushInterval) {
    this.batchPushInterval = inBatchPushInterval;
    return this;
  }

  @Override
  public int describeContents() {
    // Zero, because no file descriptors are written.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel inDest, int inFlags) {
    // The write order must match the read order in the Parcel constructor; adding or moving a
    // field means changing both.
    inDest.writeInt(this.positionCalculationInterval);
    inDest.writeInt(this.positionUpdateInterval);
    inDest.writeInt(this.trackingInterval);
    inDest.writeInt(this.batchPushInterval);
  }

  /**
   * Parcelable requires this public static field to rebuild instances and arrays on the receiving
   * side.
   */
  public static final Parcelable.Creator<LocalizationParameters> CREATOR = new Parcelable.Creator<LocalizationParameters>() {
    public LocalizationParameters createFromParcel(Parcel inSource) {
      return new LocalizationParameters(inSource);
    }

    public LocalizationParameters[] newArray(int inSize) {
      return new LocalizationParameters[inSize];
    }
  };

  /**
   * Reads the four ints in the order writeToParcel wrote them.
   */
  private LocalizationParameters(Parcel inSource) {
    this.positionCalculationInterval = inSource.readInt();
    this.positionUpdateInterval = inSource.readInt();
    this.trackingInterval = inSource.readInt();
    this.batchPushInterval = inSource.readInt();
  }

  /**
   * Declared explicitly because the private Parcel constructor removes the implicit default one;
   * it keeps the field defaults.
   */
  public LocalizationParameters() {
  }
}
