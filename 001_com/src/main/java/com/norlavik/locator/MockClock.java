/*
 * Provides a controllable clock built on IClock, with each method forwarding to indoorslocatorJNI.
 * The native object is reached through this class's own address, and IClock gets an upcast address
 * for the same object. The clock can be started with or without a latency, stopped, ticked, reset,
 * set to a time in milliseconds and given a speed.
 */
package com.norlavik.locator;

import java.math.BigInteger;

public class MockClock extends IClock {
  private long nativePtr;

  protected MockClock(long objPtr, boolean bMemoryOwn) {
    // IClock receives the address converted by MockClock_SWIGUpcast, while this class keeps the
    // unconverted one for its own calls.
    super(indoorslocatorJNI.MockClock_SWIGUpcast(objPtr), bMemoryOwn);
    nativePtr = objPtr;
  }

  protected static long getCPtr(MockClock obj) {
    return (obj == null) ? 0 : obj.nativePtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees through delete_MockClock when owned, then runs the IClock delete. The inherited
   * swigCMemOwn is already false by then, so the base class sees the object as not owned.
   */
  public synchronized void delete() {
    if (nativePtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_MockClock(nativePtr);
      }
      nativePtr = 0;
    }
    super.delete();
  }

  public boolean equals(Object obj) {
    if (obj instanceof MockClock) {
      return ((MockClock) obj).nativePtr == this.nativePtr;
    } else {
      return false;
    }
  }

  public int hashCode() {
    return (int) nativePtr;
  }

  public static String getNAME() {
    return indoorslocatorJNI.MockClock_NAME_get();
  }

  public MockClock(double startTime) {
    this(indoorslocatorJNI.new_MockClock__SWIG_0(startTime), true);
  }

  public MockClock() {
    this(indoorslocatorJNI.new_MockClock__SWIG_1(), true);
  }

  /**
   * Returns a BigInteger, although setNowInMilliseconds takes a long.
   */
  public BigInteger nowInMilliseconds() {
    return indoorslocatorJNI.MockClock_nowInMilliseconds(nativePtr, this);
  }

  public String getClockName() {
    return indoorslocatorJNI.MockClock_getClockName(nativePtr, this);
  }

  public void start(double latency) {
    indoorslocatorJNI.MockClock_start__SWIG_0(nativePtr, this, latency);
  }

  public void start() {
    indoorslocatorJNI.MockClock_start__SWIG_1(nativePtr, this);
  }

  public void stop() {
    indoorslocatorJNI.MockClock_stop(nativePtr, this);
  }

  public void tick() {
    indoorslocatorJNI.MockClock_tick(nativePtr, this);
  }

  public void setNowInMilliseconds(long millis) {
    indoorslocatorJNI.MockClock_setNowInMilliseconds(nativePtr, this, millis);
  }

  public void reset() {
    indoorslocatorJNI.MockClock_reset(nativePtr, this);
  }

  public void setSpeed(double speed) {
    indoorslocatorJNI.MockClock_setSpeed(nativePtr, this, speed);
  }

  public double getSpeed() {
    return indoorslocatorJNI.MockClock_getSpeed(nativePtr, this);
  }

}
