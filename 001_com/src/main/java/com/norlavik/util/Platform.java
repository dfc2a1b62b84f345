package com.norlavik.util;

/**
 * The platform this code runs on.
 */
public enum Platform {
	INSTANCE;

	/**
	 * True on an Android runtime, whose VM calls itself Dalvik (ART too); false on a desktop JVM.
	 */
	public final boolean isAndroid = "Dalvik".equals(System.getProperty("java.vm.name"));
}
