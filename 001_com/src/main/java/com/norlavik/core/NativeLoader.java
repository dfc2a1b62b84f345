package com.norlavik.core;

import com.norlavik.locator.IndoorsNativeCore;

/**
 * Loads the native indoors library and sets up native code base.
 */
public class NativeLoader {
    private static NativeLoader instance = null;

    private NativeLoader() {
    }

    /**
     * Loads the indoors location native library. This methods makes sure the native library is only loaded once.
     */
    public static synchronized void load() {
        // The instance serves as a loaded flag; because the method is synchronized, concurrent
        // callers cannot both load, and later calls skip the work.
        if (instance == null) {
            instance = new NativeLoader();
            System.loadLibrary("IndoorsLocator");
            IndoorsNativeCore.init();
        }
    }
}
