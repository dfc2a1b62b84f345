package com.norlavik.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheDirectoriesTest {

    @Test
    public void clearCacheDeletesTheStorageDirectoryOfThePackage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = CacheDirectories.getStorageDirectory(context);
        assertTrue(dir.getPath().endsWith("/Android/data/com.norlavik.library/" + context.getPackageName()));
        File nested = new File(dir, "maps/1");
        assertTrue(nested.mkdirs());
        assertTrue(new File(nested, "building.db").createNewFile());

        CacheDirectories.clearCache();

        assertFalse(dir.exists());
    }
}
