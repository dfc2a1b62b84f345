package com.norlavik.library;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
