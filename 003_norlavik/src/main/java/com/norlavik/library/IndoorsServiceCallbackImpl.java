/*
 * Applies the settings collected by an IndoorsFactory.Builder once the service reports a
 * connection, then relays the event to the builder's optional passive callback. Errors are logged
 * and forwarded to that same passive callback.
 */
package com.norlavik.library;

import android.os.Environment;

import com.norlavik.library.callbacks.IndoorsServiceCallback;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IndoorsServiceCallbackImpl implements IndoorsServiceCallback {

  private IndoorsFactory.Builder builder;
  private IndoorsServiceCallback passiveCallback;
  private boolean connected;

  public IndoorsServiceCallbackImpl(IndoorsFactory.Builder inBuilder) {
    this.builder = inBuilder;
    // The passive callback is read only once, here; build() constructs this object after every
    // setter has run, so it picks up the final value.
    this.passiveCallback = builder.getPassiveServiceCallback();
  }

  private static final Logger logger = LoggerFactory.getLogger(IndoorsServiceCallbackImpl.class.getSimpleName());

  public boolean isConnected() {
    return connected;
  }

  @Override
  public void onError(IndoorsException inApiError) {
    logger.error("an error occured", inApiError);
    if (passiveCallback != null) {
      this.passiveCallback.onError(inApiError);
    }
  }

  @Override
  public void connected() {
    // Set before the settings are applied and never reset to false by this class.
    this.connected = true;
    Indoors indoors = IndoorsFactory.getInstance();
    if (builder.getSurfaceListener() != null) {
      indoors.registerLocationListener(builder.getSurfaceListener());
    }
    if (builder.getUserInteractionListener() != null) {
      indoors.registerLocationListener(builder.getUserInteractionListener());
    }
    if (builder.getMapDirectory() != null) {
      // Resolved relative to external storage, e.g. "maps" becomes the maps folder under that
      // directory.
      indoors.addMapDirectory(new File(Environment.getExternalStorageDirectory(), builder.getMapDirectory()));
    }
    if (builder.getUsername() != null) {
      indoors.setUsername(builder.getUsername());
    }
    if (builder.isEvaluationMode()) {
      indoors.enableEvaluationMode();
    }
    if (builder.isDirectNet()) {
      indoors.startDirectNet();
    }
    if (builder.getBuildingId() != null) {
      // Applied last among the settings, using the parameters that build() defaulted when none
      // were given.
      indoors.setLocatedCloudBuilding(builder.getBuildingId(), builder.getLocalizationParameters());
    }
    if (passiveCallback != null) {
      // The passive callback hears of the connection only after every setting has been applied.
      passiveCallback.connected();
    }
  }

}
