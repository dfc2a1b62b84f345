/*
 * Applies one Builder's stored settings to the shared Indoors instance once the service connects,
 * and passes errors on. Builder.build() creates it and registers it through createInstance, so
 * IndoorsFactory delivers connected() or onError() to it. connected() registers the listeners, map
 * directory, username, evaluation mode and located building, and tells the passive callback last.
 */
package com.norlavik.library;

import android.os.Environment;

import com.norlavik.library.callbacks.IndoorsServiceCallback;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IndoorsServiceCallbackImpl implements IndoorsServiceCallback {

	private static final Logger LOG = LoggerFactory.getLogger(IndoorsServiceCallbackImpl.class.getSimpleName());
	private boolean connected;
	private IndoorsFactory.Builder builder;
	private IndoorsServiceCallback passiveCallback;

	public IndoorsServiceCallbackImpl(IndoorsFactory.Builder builder) {
		this.builder = builder;
		// Read once here, so the passive callback must be set on the Builder before build().
		this.passiveCallback = builder.getPassiveServiceCallback();
	}

	public boolean isConnected() {
		return connected;
	}

	@Override
	public void onError(IndoorsException e) {
		LOG.error("an error occured", e);
		if (passiveCallback != null) {
			passiveCallback.onError(e);
		}
		// Errors go to the user-interaction listener but not to the surface listener.
		if (builder.getUserInteractionListener() != null) {
			builder.getUserInteractionListener().onError(e);
		}
	}

	@Override
	public void connected() {
		connected = true;
		Indoors instance = IndoorsFactory.getInstance();
		if (builder.getSurfaceListener() != null) {
			instance.registerLocationListener(builder.getSurfaceListener());
		}
		if (builder.getUserInteractionListener() != null) {
			instance.registerLocationListener(builder.getUserInteractionListener());
		}
		if (builder.getMapDirectory() != null) {
			// The directory is resolved under external storage; for example "maps" becomes the
			// external storage directory's maps subfolder.
			instance.addMapDirectory(new File(Environment.getExternalStorageDirectory(), builder.getMapDirectory()));
		}
		if (builder.getUsername() != null) {
			instance.setUsername(builder.getUsername());
		}
		if (builder.isEvaluationMode()) {
			instance.enableEvaluationMode();
		}
		if (builder.getBuildingId() != null) {
			instance.setLocatedCloudBuilding(builder.getBuildingId(), builder.getLocalizationParameters(), builder.isRunLocalization());
		}

		// Runs after every setting is applied, so the passive callback sees a configured instance.
		if (passiveCallback != null) {
			passiveCallback.connected();
		}
	}
}
