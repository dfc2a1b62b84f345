/*
 * Keeps one process-wide Indoors object and passes its service events on to every callback
 * registered through createInstance. createInstance checks its arguments, the manifest permissions
 * and the declared RestBatchService. On first use it creates and binds the Indoors object, and on
 * later calls it rebinds that object when it is unbound. It then replays the current connected or
 * error state to the new callback and stores it. Events from the Indoors object reach the shared
 * serviceCallback, which updates the connected and lastError flags and relays them through
 * notifyCallbacks, while releaseInstance tears the binding down once no callbacks remain.
 */
package com.norlavik.library;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.norlavik.library.callbacks.IndoorsServiceCallback;
import com.norlavik.service.LogbackConfigurer;
import com.norlavik.service.rest.batch.RestBatchService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Factory class to receive and release an instance of {@link Indoors}
 * </p>
 */
public final class IndoorsFactory {
	
	/**
	 * Manifest snippet appended to the exception thrown when RestBatchService cannot be resolved;
	 * it is only message text and is never parsed.
	 */
	public static final String ANDROID_XML_SERVICE_STRING = "<service" + "android:name=\"com.norlavik.service.Worker\"" + "android:process=\":remote\" >" + "</service>"
	    + "<service" + "android:name=\"com.norlavik.service.rest.batch.RestBatchService\">" + "</service>" +
	"<receiver" + "android:name=\"com.norlavik.service.rest.batch.ConnectivityReceiver\"" + "android:enabled=\"false\" >" +
	"<intent-filter>" +
		"<action android:name=\"android.net.conn.CONNECTIVITY_CHANGE\" />" +
	"</intent-filter>" +
	"</receiver>";
	private static final Logger logger = LoggerFactory.getLogger(IndoorsFactory.class);
	
	static {
		// Runs once when the class loads, with debug off, so logging is configured before any
		// method runs; createInstance configures it again with the caller's debug flag.
		LogbackConfigurer.configure(false);
	}

	/**
	 * The single Indoors object; assigned only inside synchronized methods and volatile so
	 * unsynchronized reads see the latest assignment.
	 */
	private static volatile Indoors instance;
  /**
   * Callbacks in registration order; duplicates are allowed and each copy is notified. The list is
   * synchronized so notifyCallbacks can lock it while it copies it.
   */
  private static final List<IndoorsServiceCallback> callbacks = Collections.synchronizedList(new ArrayList<IndoorsServiceCallback>());
  /**
   * Error last reported by the service; while it is set and connected is false, each newly
   * registered callback receives it at once. Only destroyInstance resets it.
   */
  private static volatile IndoorsException lastError;
  /**
   * Becomes true on the first connected event and stays true until destroyInstance; when callbacks
   * are notified it takes precedence over lastError.
   */
  private static volatile boolean connected;
  
  

	/**
	 * The one listener handed to the Indoors object; each handler records the new state before
	 * notifying, so notifyCallbacks reads the updated value.
	 */
	private static final IndoorsServiceCallback serviceCallback = new IndoorsServiceCallback() {
		@Override
		public void onError(IndoorsException inApiError) {
		  logger.error("on error " + inApiError.getMessage());
		  lastError = inApiError;
      notifyCallbacks();
      // Clearing after an error drops every registration; a later releaseInstance then finds the
      // list empty and, because lastError is set, destroys the instance.
      callbacks.clear();
		}

		@Override
		public void connected() {
      connected = true;
      notifyCallbacks();
		}
	};
  
  public static synchronized void createInstance(final Context inContext,
      final String inApiKey, final IndoorsServiceCallback inCallback, boolean debug) {
    createInstance(inContext, inApiKey, null, null, inCallback, debug);
  }
	
  /**
   * Both shorter overloads pass null username and password; this one also keeps debug logging off.
   */
  public static synchronized void createInstance(final Context inContext,
			final String inApiKey, final IndoorsServiceCallback inCallback) {
		createInstance(inContext, inApiKey, null, null, inCallback, false);
	}

	public static synchronized void createInstance(final Context inContext,
			final String inApiKey, final String inUsername, final String inPassword,
			final IndoorsServiceCallback inCallback, boolean debug) {

	  LogbackConfigurer.configure(debug);
	  
		// Argument checks run before any binding, so a rejected call leaves the instance and the
		// callback list unchanged.
		if(inContext == null) {
			throw new IllegalArgumentException("must provide context");
		}
		if(inCallback == null) {
			throw new IllegalArgumentException("must provide service callback");
		}
		if(inApiKey == null) {
			throw new IllegalArgumentException("must provide license key");
		}
		
		// Gathers every denied permission before throwing, so one exception lists them all, e.g.
		// [android.permission.ACCESS_WIFI_STATE, android.permission.INTERNET] when those two are
		// denied.
		List<String> missingPermissions = new ArrayList<String>();
		if (inContext.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
      missingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
	  if (inContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_DENIED) {
      missingPermissions.add(Manifest.permission.ACCESS_NETWORK_STATE);
    }
    if (inContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_DENIED) {
      missingPermissions.add(Manifest.permission.ACCESS_WIFI_STATE);
    }
    if (inContext.checkCallingOrSelfPermission(Manifest.permission.CHANGE_WIFI_STATE) == PackageManager.PERMISSION_DENIED) {
      missingPermissions.add(Manifest.permission.CHANGE_WIFI_STATE);
    }
    if (inContext.checkCallingOrSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_DENIED) {
      missingPermissions.add(Manifest.permission.INTERNET);
    }
    if (!missingPermissions.isEmpty()) {
      throw new IllegalStateException("missing permissions in AndroidManifest: " +
          missingPermissions.toString());
    }
    
		PackageManager packageManager = inContext.getPackageManager();
		// An explicit intent for RestBatchService resolves to an empty list when the app manifest
		// does not declare that service.
		List<ResolveInfo> services = packageManager.queryIntentServices(
		    new Intent(inContext, RestBatchService.class), 0);
		if (services.size() == 0) {
			throw new IllegalStateException("Missing service in AndroidManifest: " + RestBatchService.class.getName()
					+ ". Please check if your AndroidManifest.xml is missing the following entries: "
					+ ANDROID_XML_SERVICE_STRING);
		}

		if (instance == null) {
			// Uses the application context, so the long-lived shared object is not tied to the
			// caller's component; the field is assigned only after bind returns.
			Indoors myInstance = new Indoors(inContext.getApplicationContext(), serviceCallback);
			myInstance.bind(inApiKey, inUsername, inPassword, debug);
			instance = myInstance;
			logger.debug("createInstance " + instance);
			// The native IndoorsLocator library is loaded only on the call that first creates the
			// instance.
			System.loadLibrary("IndoorsLocator");
		} else if(!instance.isBound()) {
		  instance.bind(inApiKey, inUsername, inPassword, debug);
		}
		// Replays the known state, so a callback registered late still learns of a connection or
		// error that already happened; connected wins over lastError.
		if (connected) {
		  inCallback.connected();
		} else if (lastError != null) {
		  inCallback.onError(lastError);
		}
		callbacks.add(inCallback);
	}
	
	private static synchronized void notifyCallbacks() {
    assert Thread.currentThread() == Looper.getMainLooper().getThread() : "service callback must be called from main thread";
    synchronized (callbacks) {
      // Iterates over a copy, so a callback that calls releaseInstance or createInstance from
      // inside the loop does not disturb it.
      for (IndoorsServiceCallback callback : new ArrayList<IndoorsServiceCallback>(callbacks)) {
        if (connected) {
          callback.connected();
        } else if (lastError != null) {
          callback.onError(lastError);
        }
      }
    }
  }

	/**
	 * Returns the single instance of {@link Indoors}
	 *
	 * @throws IllegalStateException If {@link #createInstance(Context, String, IndoorsServiceCallback)}
	 * was not called before
	 *
	 * @return the Indoors instance
	 */
	public static synchronized Indoors getInstance() {
		if (instance == null) {
			throw new IllegalStateException("#createInstance(Context, String, IndoorsServiceCallback) not called.");
		}
		return instance;
	}
	
	/**
	 * Should be called on all passed callbacks from onDestroy. Automatically destroys
	 * the instance if no callbacks are left.
	 */
	public static synchronized void releaseInstance(final IndoorsServiceCallback inCallback) {
	  // Only removing the last registered callback destroys the instance. Releasing an unknown or
	  // already-removed callback does nothing, unless an error emptied the list, in which case the
	  // instance is destroyed. A callback added twice must be released twice.
	  boolean removed = callbacks.remove(inCallback);
	  if ((removed || lastError != null) && callbacks.isEmpty()) {
	    destroyInstance();
    }
	}

	/**
	 * Does nothing when no instance exists. Otherwise it clears connected and lastError so the
	 * next createInstance replays no old state; the reference is kept and is rebound later when it
	 * reports it is not bound.
	 */
	static synchronized void destroyInstance() {
		if (instance != null) {
			instance.unbind();
			connected = false;
			lastError = null;
			logger.debug("destroyInstance");
		}
	}

  /**
   * Collects settings; build() registers an IndoorsServiceCallbackImpl that reads them from this
   * builder and applies them once the service connects.
   */
  public static class Builder {
    private LocalizationParameters localizationParameters;
    private IndoorsServiceCallback passiveServiceCallback;
    private IndoorsServiceCallbackImpl serviceCallbackImpl;
    private IndoorsLocationListener surfaceListener;
    private IndoorsLocationListener userInteractionListener;
    private String mapDirectory;
    private String username;
    private String password;
    private String apiKey;
    private Long buildingId;
    private Context context;
    private boolean evaluationMode;
    private boolean directNet;
    private boolean debug;
    private boolean built;

    public void build() {
      // Rejects a missing context or API key, the literal key YOUR-API-KEY and a building ID equal
      // to 12345; a null building ID skips that last check.
      com.google.common.base.Preconditions.checkNotNull(context, "no Context set");
      com.google.common.base.Preconditions.checkNotNull(apiKey, "no API-key set");
      com.google.common.base.Preconditions.checkArgument(!"YOUR-API-KEY".equals(apiKey), "no API-key set");
      if (buildingId != null) {
        com.google.common.base.Preconditions.checkArgument(12345L != buildingId, "no building ID set");
      }
      // Created before createInstance because that call may invoke connected() on it at once when
      // the service is already connected, and the callback reads this builder.
      serviceCallbackImpl = new IndoorsServiceCallbackImpl(Builder.this);
      // Filled in here so that connected() always passes non-null parameters along with a building
      // ID.
      if (localizationParameters == null) {
        localizationParameters = new LocalizationParameters();
      }
      IndoorsFactory.createInstance(context, apiKey, username, password,
          serviceCallbackImpl, debug);
      // Set only after createInstance returns; if that call throws, the builder stays editable and
      // build() can be retried.
      built = true;
    }

    /**
     * Guards the setters whose values the callback reads after build(), so they cannot change once
     * build() has run.
     */
    private void ensureNotBuilt() {
      if (built) {
        throw new IllegalStateException(
          "indoo.rs has already been built! Do not attempt to change the Builder after calling build()");
      }
    }

    public void setDebug(boolean debug) {
      this.debug = debug;
    }

    public boolean isDebug() {
      return debug;
    }

    public void setEvaluationMode(boolean inEvaluationMode) {
      ensureNotBuilt();
      this.evaluationMode = inEvaluationMode;
    }

    public boolean isEvaluationMode() {
      return evaluationMode;
    }

    public Builder setBuildingId(Long inBuildingId) {
      ensureNotBuilt();
      this.buildingId = inBuildingId;
      return this;
    }

    public Long getBuildingId() {
      return buildingId;
    }

    public Builder setContext(Context inContext) {
      ensureNotBuilt();
      this.context = inContext;
      return this;
    }

    public Context getContext() {
      return context;
    }

    public Builder setUsername(String inUsername) {
      ensureNotBuilt();
      this.username = inUsername;
      return this;
    }

    public String getUsername() {
      return username;
    }

    public Builder setPassword(String inPassword) {
      ensureNotBuilt();
      this.password = inPassword;
      return this;
    }

    public String getPassword() {
      return password;
    }

    public Builder setApiKey(String inApiKey) {
      ensureNotBuilt();
      this.apiKey = inApiKey;
      return this;
    }

    public String getApiKey() {
      return apiKey;
    }

    public Builder setMapDirectory(String inMapDirectory) {
      ensureNotBuilt();
      this.mapDirectory = inMapDirectory;
      return this;
    }

    public String getMapDirectory() {
      return mapDirectory;
    }

    public Builder setLocalizationParameters(LocalizationParameters inParameters) {
      ensureNotBuilt();
      this.localizationParameters = inParameters;
      return this;
    }

    public LocalizationParameters getLocalizationParameters() {
      return localizationParameters;
    }

    public Builder setPassiveServiceCallback(IndoorsServiceCallback inServiceCallback) {
      ensureNotBuilt();
      this.passiveServiceCallback = inServiceCallback;
      return this;
    }

    public IndoorsServiceCallback getPassiveServiceCallback() {
      return passiveServiceCallback;
    }

    public IndoorsServiceCallbackImpl getServiceCallback() {
      return serviceCallbackImpl;
    }

    public Builder setSurfaceListener(IndoorsLocationListener inListener) {
      ensureNotBuilt();
      this.surfaceListener = inListener;
      return this;
    }

    public IndoorsLocationListener getSurfaceListener() {
      return surfaceListener;
    }

    public Builder setUserInteractionListener(IndoorsLocationListener inListener) {
      this.userInteractionListener = inListener;
      return this;
    }

    public IndoorsLocationListener getUserInteractionListener() {
      return userInteractionListener;
    }

    public boolean isDirectNet() {
      return this.directNet;
    }

    public void setDirectNet(boolean directNet) {
      ensureNotBuilt();
      this.directNet = directNet;
    }
  }
}
