/*
 * Keeps one process-wide Indoors instance and passes the outcome of its service connection on to
 * every registered IndoorsServiceCallback. Builder collects settings, checks them in build(), and
 * calls createInstance with an IndoorsServiceCallbackImpl that applies those settings once the
 * service connects. createInstance checks manifest permissions, creates and binds the instance on
 * first use or rebinds it later, tells the new callback any outcome already known, and then adds
 * it to the shared list. internalCallback records the outcome in the static connected and error
 * fields, and notifyCallbacks repeats it to the listed callbacks. releaseInstance unbinds the
 * instance once the list becomes empty.
 */
package com.norlavik.library;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.common.base.Preconditions;
import com.norlavik.core.NativeLoader;
import com.norlavik.library.callbacks.IndoorsServiceCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class IndoorsFactory {

	/**
	 * The anonymous subclass's enclosing class is IndoorsFactory, so the logger is named after
	 * this class without spelling the name out.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(new Object() {
	}.getClass().getEnclosingClass());
	/**
	 * Manifest service element that declares the Worker service in the separate :remote process.
	 */
	public static final String ANDROID_XML_SERVICE_STRING = "" +
			"<service" +
			"android:name=\"com.norlavik.service.Worker\"" +
			"android:process=\":remote\" >" +
			"</service>";

	/**
	 * Volatile, and createInstance assigns it only after bind() has been called on the new object,
	 * so a reader never sees an instance that was not yet bound.
	 */
	private static volatile Indoors instance;

	/**
	 * Shared by every Builder through setRunLocalization; createInstance reads it to decide
	 * whether the network and Wi-Fi permissions are required, and passes it to bind().
	 */
	private static boolean runLocalization = true;

	/**
	 * Holds the callbacks that wait for, or were told of, the connection; releaseInstance also
	 * uses it as a reference count.
	 */
	private static final List<IndoorsServiceCallback> callbacks = Collections.synchronizedList(new ArrayList<IndoorsServiceCallback>());

	/**
	 * Last error reported by the service; while set, notifyCallbacks sends onError instead of
	 * connected, and createInstance reports it at once to new callbacks. Only destroyInstance
	 * clears it.
	 */
	private static volatile IndoorsException error;

	/**
	 * Set by internalCallback.connected() and reset by destroyInstance, so a callback registered
	 * after the connection is told at once.
	 */
	private static volatile boolean connected;

	/**
	 * Mutable holder of settings; setters that call ensureNotBuilt throw IllegalStateException
	 * after build() has completed.
	 */
	public static class Builder {
		private boolean built;
		private String username;
		private String password;
		private String apiKey;
		private Context context;
		/**
		 * Created in build() and handed to createInstance; null until build() runs.
		 */
		private IndoorsServiceCallbackImpl serviceCallback;
		private IndoorsLocationListener surfaceListener;
		private IndoorsLocationListener userInteractionListener;
		private LocalizationParameters localizationParameters;
		private String mapDirectory;
		private Long buildingId;
		private IndoorsServiceCallback passiveServiceCallback;
		private boolean debug;
		private boolean evaluationMode;

		/**
		 * Checks the required fields, then registers a callback that reads this Builder's fields
		 * only when the service connects. A null context or apiKey fails checkNotNull with
		 * NullPointerException; apiKey "YOUR-API-KEY" fails checkArgument with
		 * IllegalArgumentException. built is set only after createInstance returns, so a
		 * missing-permission exception leaves the Builder still editable.
		 */
		public void build() {
			Preconditions.checkNotNull(context, "no Context set");
			Preconditions.checkNotNull(apiKey, "no API-key set");
			Preconditions.checkArgument(!"YOUR-API-KEY".equals(apiKey), "no API-key set");
			// A null buildingId is allowed and means connected() skips setLocatedCloudBuilding;
			// only a non-null value is unboxed and compared.
			if (buildingId != null) {
				Preconditions.checkArgument(12345l != buildingId, "no building ID set");
			}
			// The impl copies the passive callback in its constructor, so that callback must be
			// set before this line.
			serviceCallback = new IndoorsServiceCallbackImpl(this);
			// Ensures connected() passes a non-null parameters object to setLocatedCloudBuilding.
			if (localizationParameters == null) {
				localizationParameters = new LocalizationParameters();
			}
			createInstance(context, apiKey, username, password, serviceCallback, debug);
			built = true;
		}

		private void ensureNotBuilt() {
			if (built) {
				throw new IllegalStateException("Acme Locator has already been built! Do not attempt to change the Builder after calling build()");
			}
		}

		/**
		 * works only prior build()
		 */
		public void setDebug(boolean debug) {
			this.debug = debug;
		}

		public boolean isDebug() {
			return debug;
		}

		/**
		 * works only prior build()
		 */
		public void setEvaluationMode(boolean evaluationMode) {
			ensureNotBuilt();
			this.evaluationMode = evaluationMode;
		}

		public boolean isEvaluationMode() {
			return evaluationMode;
		}

		/**
		 * works only prior build()
		 */
		public Builder setBuildingId(Long buildingId) {
			ensureNotBuilt();
			this.buildingId = buildingId;
			return this;
		}

		public Long getBuildingId() {
			return buildingId;
		}

		/**
		 * works only prior build()
		 */
		public Builder setContext(Context context) {
			ensureNotBuilt();
			this.context = context;
			return this;
		}

		public Context getContext() {
			return context;
		}

		/**
		 * works only prior build()
		 */
		public Builder setUsername(String username) {
			ensureNotBuilt();
			this.username = username;
			return this;
		}

		public String getUsername() {
			return username;
		}

		/**
		 * works only prior build()
		 */
		public Builder setPassword(String password) {
			ensureNotBuilt();
			this.password = password;
			return this;
		}

		public String getPassword() {
			return password;
		}

		/**
		 * works only prior build()
		 */
		public Builder setApiKey(String apiKey) {
			ensureNotBuilt();
			this.apiKey = apiKey;
			return this;
		}

		public String getApiKey() {
			return apiKey;
		}

		/**
		 * works only prior build()
		 */
		public Builder setMapDirectory(String mapDirectory) {
			ensureNotBuilt();
			this.mapDirectory = mapDirectory;
			return this;
		}

		public String getMapDirectory() {
			return mapDirectory;
		}

		/**
		 * works only prior build()
		 */
		public Builder setLocalizationParameters(LocalizationParameters localizationParameters) {
			ensureNotBuilt();
			this.localizationParameters = localizationParameters;
			return this;
		}

		public LocalizationParameters getLocalizationParameters() {
			return localizationParameters;
		}

		/**
		 * works only prior build()
		 */
		public Builder setPassiveServiceCallback(IndoorsServiceCallback callback) {
			ensureNotBuilt();
			this.passiveServiceCallback = callback;
			return this;
		}

		public IndoorsServiceCallback getPassiveServiceCallback() {
			return passiveServiceCallback;
		}

		public IndoorsServiceCallbackImpl getServiceCallback() {
			return this.serviceCallback;
		}

		/**
		 * works only prior build()
		 */
		public Builder setSurfaceListener(IndoorsLocationListener listener) {
			ensureNotBuilt();
			this.surfaceListener = listener;
			return this;
		}

		public IndoorsLocationListener getSurfaceListener() {
			return surfaceListener;
		}

		public Builder setUserInteractionListener(IndoorsLocationListener listener) {
			this.userInteractionListener = listener;
			return this;
		}

		public IndoorsLocationListener getUserInteractionListener() {
			return userInteractionListener;
		}

		public boolean isRunLocalization() {
			return IndoorsFactory.runLocalization;
		}

		/**
		 * Writes the static field, so the value applies to every Builder and to every later
		 * createInstance call.
		 */
		public void setRunLocalization(boolean runLocalization) {
			IndoorsFactory.runLocalization = runLocalization;
		}
	}

	/**
	 * Overloads without username or password; the three-argument form passes debug as false.
	 */
	public static synchronized void createInstance(Context context, String apiKey, IndoorsServiceCallback callback, boolean debug) {
		createInstance(context, apiKey, null, null, callback, debug);
	}

	public static synchronized void createInstance(Context context, String apiKey, IndoorsServiceCallback callback) {
		createInstance(context, apiKey, null, null, callback, false);
	}

	/**
	 * Create the Indoors instance if needed and register the callback for the service connection
	 *
	 * @param context  Any Context
	 * @param apiKey   The client API key
	 * @param username The username
	 * @param password The password
	 * @param callback IndoorsServiceCallback to be notified when the service connection is established
	 * @param debug    debug flag passed to the instance
	 */
	public static synchronized void createInstance(Context context, String apiKey, String username, String password, IndoorsServiceCallback callback, boolean debug) {
		if (context == null) {
			throw new IllegalArgumentException("must provide context");
		}
		if (callback == null) {
			throw new IllegalArgumentException("must provide service callback");
		}
		if (apiKey == null) {
			throw new IllegalArgumentException("must provide license key");
		}
		// Collects every denied permission before failing, so one exception names all of them; the
		// network-state and Wi-Fi permissions count only while runLocalization is true. Example:
		// with runLocalization false and only INTERNET denied, the message lists
		// [android.permission.INTERNET].
		ArrayList<String> missing = new ArrayList<String>();
		if (context.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
			missing.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		if (context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_DENIED && runLocalization) {
			missing.add(android.Manifest.permission.ACCESS_NETWORK_STATE);
		}
		if (context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_DENIED && runLocalization) {
			missing.add(android.Manifest.permission.ACCESS_WIFI_STATE);
		}
		if (context.checkCallingOrSelfPermission(android.Manifest.permission.CHANGE_WIFI_STATE) == PackageManager.PERMISSION_DENIED && runLocalization) {
			missing.add(android.Manifest.permission.CHANGE_WIFI_STATE);
		}
		if (context.checkCallingOrSelfPermission(android.Manifest.permission.INTERNET) == PackageManager.PERMISSION_DENIED) {
			missing.add(android.Manifest.permission.INTERNET);
		}
		if (!missing.isEmpty()) {
			throw new IllegalStateException("missing permissions in AndroidManifest: " + missing.toString());
		}
		// The first call binds the instance on the application Context, which outlives the given
		// Context, publishes it only after bind(), and then loads the native library.
		if (instance == null) {
			Indoors tmpInstance = new Indoors(context.getApplicationContext(), internalCallback);
			tmpInstance.bind(apiKey, username, password, debug, runLocalization);
			instance = tmpInstance;
			LOG.debug("createInstance " + instance);
			NativeLoader.load();
		} else {
			// After destroyInstance the same object stays in instance and is bound again here when
			// isBound() reports false.
			if (!instance.isBound()) {
				instance.bind(apiKey, username, password, debug, runLocalization);
			}
		}
		// Tells this callback about an outcome reached before it registered; a callback added
		// while still connecting is told later by notifyCallbacks, not here, so it hears each
		// outcome once.
		if (connected) {
			callback.connected();
		} else if (error != null) {
			callback.onError(error);
		}
		// Added even when an error was reported, so a later releaseInstance with this callback
		// finds it.
		callbacks.add(callback);
	}

	/**
	 * On error every waiting callback is told, and then the list is cleared, so the next
	 * releaseInstance destroys the instance.
	 */
	private static final IndoorsServiceCallback internalCallback = new IndoorsServiceCallback() {

		@Override
		public void onError(IndoorsException e) {
			LOG.error("on error " + e.getMessage());
			error = e;
			notifyCallbacks();
			// Cleared only after notifying, so every callback registered so far still receives the
			// error first.
			callbacks.clear();
		}

		@Override
		public void connected() {
			// Set before notifying so notifyCallbacks takes the connected branch; callbacks stay
			// listed, so a later error reaches them too.
			connected = true;
			notifyCallbacks();
		}
	};

	/**
	 * When both error and connected are set, the error wins and every callback gets onError. The
	 * loop walks a copy, so a callback that calls createInstance or releaseInstance re-enters the
	 * class lock without changing the list being walked. The assert checks for the main thread
	 * only when assertions are enabled.
	 */
	private static synchronized void notifyCallbacks() {
		assert Thread.currentThread() == Looper.getMainLooper().getThread() : "service callback must be called from main thread";
		synchronized (callbacks) {
			for (IndoorsServiceCallback c : new ArrayList<IndoorsServiceCallback>(callbacks)) {
				if (error != null) {
					c.onError(error);
				} else if (connected) {
					c.connected();
				}
			}
		}
	}

	/**
	 * Get the Indoors instance
	 *
	 * @return The Indoors instance
	 */
	public static synchronized Indoors getInstance() {
		// Throws until the first createInstance; after destroyInstance it still returns the same,
		// now unbound, object.
		if (instance == null) {
			throw new IllegalStateException("#createInstance(Context, String, IndoorsServiceCallback) not called.");
		}
		return instance;
	}

	/**
	 * Release the Indoors instance.<br>
	 *
	 * @param callback
	 */
	public static synchronized void releaseInstance(IndoorsServiceCallback callback) {
		// Only removing the last registered callback destroys the instance. A callback that is not
		// in the list changes nothing, unless an error emptied the list, in which case the instance
		// is destroyed.
		boolean removed = callbacks.remove(callback);
		if ((removed || error != null) && callbacks.isEmpty()) {
			destroyInstance();
		}
	}

	/**
	 * Destroys the Indoors instance
	 */
	static synchronized void destroyInstance() {
		// Unbinds and resets connected and error so the next createInstance waits for a new
		// outcome; the instance field keeps the object for rebinding.
		if (instance != null) {
			instance.unbind();
			connected = false;
			error = null;
			LOG.debug("destroyInstance");
		}
	}
}
