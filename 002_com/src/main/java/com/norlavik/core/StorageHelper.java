/*
 * Builds a directory path under external storage and deletes it. getStorageDir rebuilds the path
 * on every call and keeps the latest one in a static field, and clearStorage deletes that stored
 * path.
 */
package com.norlavik.core;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageHelper {

	private static File storageDir;

    /**
     * A null context gives the shared library directory. Otherwise a subdirectory is named after
     * the package, so package x.y gives .../com.norlavik.library/x.y.
     */
    public static File getStorageDir(Context context){
    		if (context == null) {
    			
    			storageDir = new File(Environment.getExternalStorageDirectory(), "/Android/data/com.norlavik.library");
	    		
			}else{
				storageDir = new File(Environment.getExternalStorageDirectory(), "/Android/data/com.norlavik.library/" + context.getPackageName());
			}
    		
    		return storageDir;
    }

	/**
	 * Does nothing if getStorageDir has never run, because storageDir is still null.
	 */
	public static void clearStorage() {
        deleteRecursively(storageDir);
    }

    /**
     * Children are deleted before their directory, because File.delete removes only empty
     * directories. The first failure returns false and leaves the remaining entries in place.
     */
    private static boolean deleteRecursively(File file) {
        if (file != null && file.isDirectory()) {
            for (String subFile : file.list()) {
                if (!deleteRecursively(new File(file, subFile))) {
                    return false;
                }
            }
        }
        // A null file returns false.
        return file != null && file.delete();
    }

}
