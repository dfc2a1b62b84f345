/*
 * Wraps a native listener for radio events: each method forwards one event to the native object at
 * cPointer (a receiver appearing or going away, a priority switch, incoming data, or the end of a
 * scan), and receivers are identified by an int id. It has no public constructor and no
 * ownership-transfer methods, so instances come from the protected constructor, and delete() frees
 * the native object only when that constructor was given cMemoryOwn true.
 */
package com.norlavik.locator;

public class IRadioProviderListener {
  private long cPointer;
  protected boolean swigCMemOwn;

  protected IRadioProviderListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    cPointer = cPtr;
  }

  protected static long getCPtr(IRadioProviderListener obj) {
    return (obj == null) ? 0 : obj.cPointer;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (cPointer != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_IRadioProviderListener(cPointer);
      }
      cPointer = 0;
    }
  }

  public boolean equals(Object obj) {
    if (obj instanceof IRadioProviderListener) {
      return ((IRadioProviderListener)obj).cPointer == cPointer;
    }
    return false;
  }

  public int hashCode() {
    return (int)cPointer;
  }

  public void receiverAvailable(RadioReceiver receiver) {
    indoorslocatorJNI.IRadioProviderListener_receiverAvailable(cPointer, this, RadioReceiver.getCPtr(receiver), receiver);
  }

  public void receiverUnavailable(int receiverId) {
    indoorslocatorJNI.IRadioProviderListener_receiverUnavailable(cPointer, this, receiverId);
  }

  public void receiverSwitchedRadioPriority(RadioPriority priority, int receiverId) {
    // priority.swigValue() makes a null priority throw NullPointerException before the native call
    // is reached.
    indoorslocatorJNI.IRadioProviderListener_receiverSwitchedRadioPriority(cPointer, this, priority.swigValue(), receiverId);
  }

  public void gotData(RadioData data, int receiverId) {
    indoorslocatorJNI.IRadioProviderListener_gotData(cPointer, this, RadioData.getCPtr(data), data, receiverId);
  }

  public void scanFinished(int receiverId) {
    indoorslocatorJNI.IRadioProviderListener_scanFinished(cPointer, this, receiverId);
  }

}
