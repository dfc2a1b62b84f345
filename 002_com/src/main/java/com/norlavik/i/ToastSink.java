/*
 * Receives a toast message with its severity level and a callback.
 */
package com.norlavik.i;

public interface ToastSink {
    void show(String toastMessage, ToastManager.ToastLevel level, Runnable callback);
}
