/*
 * Builds a storage path under external storage, with the app's package name appended when a
 * context is given, and keeps it in a static field. clearCache deletes whatever path was built
 * last, and deletes nothing if getStorageDirectory was never called.
 */
package com.norlavik.core;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class CacheDirectories {

	private static File cacheDirectory;

	public static File getStorageDirectory(Context context) {
		if (context == null) {
			cacheDirectory = new File(Environment.getExternalStorageDirectory(), "/Android/data/com.norlavik.library");	
		} else {
			cacheDirectory = new File(Environment.getExternalStorageDirectory(), "/Android/data/com.norlavik.library/" + context.getPackageName());
		}
		return cacheDirectory;
	}

	public static void clearCache() {
		deleteRecursively(cacheDirectory);
	}

	/**
	 * Deletes children depth-first and stops at the first child that fails, so a failure can leave
	 * part of the tree in place.
	 */
	private static boolean deleteRecursively(File f) {
		if (f != null && f.isDirectory()) {
			String[] children = f.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteRecursively(new File(f, children[i]));
				if (!success) {
					return false;
				}
			}
		}

		return f != null && f.delete();
	}


}
