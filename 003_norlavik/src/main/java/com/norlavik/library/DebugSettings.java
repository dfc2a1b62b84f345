/*
 * Reads an API key, a server URL prefix and a server path from a properties file on external
 * storage and keeps them in static fields. Each getter first calls the synchronized loadSettings,
 * which does nothing once loaded is true. A missing file leaves loaded false, so every later
 * getter call checks for the file again. getServerUrl and getApiKey return null for any absent
 * property; getServerPath falls back to its argument.
 */
package com.norlavik.library;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encapsulates reading some development specific settings from android
 * external storage.
 */
public class DebugSettings {

    private static final Logger logger = LoggerFactory.getLogger(new Object() {
    }.getClass().getEnclosingClass());

    private static boolean loaded = false;

    private static String serverUrl = null;

    private static String serverPath;

    private static String apiKey = null;

    private static synchronized void loadSettings() {
        if (loaded) {
            return;
        }
        File f = new File(Environment.getExternalStorageDirectory(), "/Android/data/com.norlavik.library/" + "settings.properties");
        // Returns before loaded is set, so a file created later is still picked up.
        if (!f.exists()) {
            return;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
            Properties props = new Properties();
            props.load(fis);
            apiKey = props.getProperty("credentials.apikey");
            serverUrl = props.getProperty("rest.urlprefix");
            serverPath = props.getProperty("rest.urlpath");
        } catch (IOException e) {
            logger.debug("loading settings.properties failed", e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    logger.debug("closing settings.properties failed", e);
                }
            }
        }
        // Reached after a read failure too, so such a failure is not retried and the values stay
        // null.
        loaded = true;
    }

    public static String getServerUrl() {
        loadSettings();
        return serverUrl;
    }

    public static String getServerPath(String defaultValue) {
        loadSettings();
        // With no rest.urlpath property, getServerPath("x") returns "x".
        return serverPath != null ? serverPath : defaultValue;
    }

    public static String getApiKey() {
        loadSettings();
        return apiKey;
    }

}
