/*
 * Reads optional override settings, once, from a settings.properties file in the app's storage
 * directory and hands them out through static getters. Each getter first calls loadSettings, so
 * the first call with a Context does the load and later calls reuse the static fields. Getters
 * that take a default return it when the key was absent.
 */
package com.norlavik.library;

import android.content.Context;

import com.norlavik.core.CacheDirectories;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DebugSettings {

  private static final Logger log = LoggerFactory.getLogger(new Object(){}.getClass().getEnclosingClass());

  private static boolean settingsLoaded = false;
  private static String serverUrl = null;
  private static String recordingServerUrl = null;
  private static String slamServerUrl = null;
  private static String serverPath;
  private static String apiKey = null;
  private static int emulatedUpdateRate = 0;
  private static Properties properties = new Properties();


  /**
   * Synchronized on the class so that concurrent first calls load the file only once. If the file
   * does not exist, it returns before settingsLoaded is set, so every later getter call checks for
   * the file again.
   */
  private synchronized static void loadSettings(Context context) {

    if (settingsLoaded) {
      return;
    }

    File f = new File(CacheDirectories.getStorageDirectory(context), "/settings.properties");
    if (!f.exists()) return;

    try {
      try (FileInputStream fstream = new FileInputStream(f)) {
        properties.load(fstream);
      }
      // This is parsed before the other fields, so a non-numeric rate throws before any of them
      // are assigned. They stay null and the rate stays 0, but properties is already loaded, so
      // getGenericProperty still sees every key.
      emulatedUpdateRate = Integer.parseInt(properties.getProperty("locator.emulatedscanrate", "0"));
      apiKey = properties.getProperty("credentials.apikey");
      serverUrl = properties.getProperty("rest.urlprefix");
      serverPath = properties.getProperty("rest.urlpath");
      recordingServerUrl = properties.getProperty("recorder.url");
      slamServerUrl = properties.getProperty("slamserver.url");

    } catch (IOException | NumberFormatException e) {
      log.debug("loading settings.properties failed", e);
    }

    // This is set after a read or parse failure too, so a broken file is not read again.
    settingsLoaded = true;
  }

  public static String getServerUrl(Context ctx) {
    loadSettings(ctx);
    return serverUrl;
  }

  public static String getServerPath(String defaultVal, Context ctx) {
    loadSettings(ctx);
    return (serverPath != null) ? serverPath : defaultVal;
  }

  public static String getApiKey(Context ctx) {
    loadSettings(ctx);
    return apiKey;
  }

  public static String getRecordingServerUrl(String defaultVal, Context ctx) {
    loadSettings(ctx);
    return (recordingServerUrl == null) ? defaultVal : recordingServerUrl;
  }

  public static String getSLAMServerUrl(String defaultVal, Context ctx) {
    loadSettings(ctx);
    return (slamServerUrl == null) ? defaultVal : slamServerUrl;
  }

  public static int getEmulatedUpdateRate(Context ctx) {
    loadSettings(ctx);
    return emulatedUpdateRate;
  }
  
  /**
   * This is the raw lookup on the loaded file, so it returns null when the key is missing or no
   * file was found.
   */
  public static String getGenericProperty(Context ctx, String key) {
    loadSettings(ctx);
    return properties.getProperty(key);
  }

}
