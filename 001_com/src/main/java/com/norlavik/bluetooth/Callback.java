/*
 * Single-method interface for a notification that carries no arguments and returns nothing.
 */
package com.norlavik.bluetooth;

public interface Callback {
	public void onEvent();
}
