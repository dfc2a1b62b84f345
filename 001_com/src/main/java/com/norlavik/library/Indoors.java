/*
 * Client-side proxy for a bound Android service: every public call becomes a Message whose what is
 * a MessageType ordinal, with arguments in its Bundle, sent through sendMessage to the service's
 * Messenger. bind starts the binding; BoundServiceConnection then sends the stored credentials as
 * SERVICE_REGISTER_CLIENT, and ClientMessageHandler, on CLIENT_REGISTERED, sets authenticated and
 * reports connected, which opens sendMessage to all other codes. Calls that need one specific
 * answer attach their own replyTo Messenger around a main-looper Handler; other replies and
 * broadcasts reach clientMessenger. Location listeners are recorded in two maps that disconnect
 * and unbind empty again.
 */
package com.norlavik.library;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.common.base.Preconditions;
import com.norlavik.library.callbacks.DebugInfoCallback;
import com.norlavik.library.callbacks.ImportedBuildingCallback;
import com.norlavik.library.callbacks.IndoorsServiceCallback;
import com.norlavik.library.callbacks.LoadingBuildingCallback;
import com.norlavik.library.callbacks.LoadingBuildingStatus;
import com.norlavik.library.callbacks.OnlineBuildingCallback;
import com.norlavik.library.callbacks.RoutingCallback;
import com.norlavik.library.callbacks.ZoneCallback;
import com.norlavik.library.model.Building;
import com.norlavik.library.model.DebugInfo;
import com.norlavik.library.model.Zone;
import com.norlavik.service.MessageType;
import com.norlavik.service.Worker;
import com.norlavik.shared.Coordinate;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Indoors {

    /**
     * The anonymous subclass's enclosing class is Indoors, so the logger is named after this class
     * without spelling out its name.
     */
    private final static Logger logger = LoggerFactory.getLogger(new Object() {
    }.getClass().getEnclosingClass());

    /**
     * The credentials are stored by bind and read only in onServiceConnected, so they must be set
     * before the connection arrives; bind overwrites them even when already bound, so a later
     * reconnection registers with the newest values.
     */
    private String licenseKey;
    private String user;
    private String password;
    /**
     * Extra keys put on the bind Intent for the service to read.
     */
    public static final String EXTRA_DEBUG = "debug";
	public static final String RUN_LOCALISATION = "runLocalisation";
    private final Context context;
    private final IndoorsServiceCallback serviceCallback;
    /**
     * The no-argument Handler constructor ties this handler to the Looper of the thread that
     * builds Indoors, and handleMessage asserts the main thread, so Indoors is expected to be
     * constructed on the main thread.
     */
    private final ClientMessageHandler clientHandler = new ClientMessageHandler();
    /**
     * Goes out with every message as "mainListener", and as replyTo when the caller set none, so
     * replies without a dedicated handler land in ClientMessageHandler.
     */
    private final Messenger clientMessenger = new Messenger(clientHandler);
    /**
     * Holds the result of bindService; only unbind sets it back to false, while a service
     * disconnect leaves it unchanged.
     */
    private boolean bound;
    /**
     * Set by ClientMessageHandler on CLIENT_REGISTERED through IndoorsFactory.getInstance(), and
     * cleared on disconnect and unbind; sendMessage rejects most codes while it is false.
     */
    private boolean authenticated;
    /**
     * Non-null only between onServiceConnected and a disconnect or unbind; sendMessage and
     * getTileRequester both refuse to work while it is null.
     */
    private Messenger serviceMessenger;
    private ServiceConnection serviceConnection;
    /**
     * Keyed by the listener exactly as passed in, so one object registers only once. Being static,
     * the map is shared by every Indoors instance; unbind empties it, as the service then forgets the
     * session's listeners.
     */
    private static final Map<IndoorsLocationListener, Messenger> locationListenerMessengers = new HashMap<IndoorsLocationListener, Messenger>();
    /**
     * Per-instance companion to the static map, under the same keys, holding the adapter whose
     * handler receives that listener's messages, so removal can find and log it.
     */
    private final Map<IndoorsLocationListener, IndoorsLocationAdapter> locationListenerAdapters = new HashMap<IndoorsLocationListener, IndoorsLocationAdapter>();

    /**
     * Package-private; the callback gets connected() once registration succeeds and onError() for
     * authentication failures.
     */
    Indoors(Context context, IndoorsServiceCallback callback) {
        this.context = context;
        this.serviceCallback = callback;

    }

    /**
     * The checks run in order: not bound, then not connected, then not authenticated, each
     * throwing IllegalStateException. For example, pauseSensors called after bind but before
     * CLIENT_REGISTERED fails the third check.
     */
    public void sendMessage(Message message) {
        if (!bound)
            throw new IllegalStateException(
                    "not bound to service, call doBindService first");

        if (serviceMessenger == null)
            throw new IllegalStateException(
                    "no connected to service, wait for onServiceConnected");

        // Register and unregister pass without authentication because registration is what
        // produces it, and unbind may need to unregister before it has finished.
        if (!authenticated && message.what != MessageType.SERVICE_REGISTER_CLIENT.ordinal() && message.what != MessageType.SERVICE_UNREGISTER_CLIENT.ordinal()) {
            throw new IllegalStateException("not authenticated" + message.what + " " + MessageType.SERVICE_REGISTER_CLIENT.ordinal());
        }

        // getData creates a Bundle if the message has none, and puts the key into the caller's own
        // Bundle when one was set, so the service can always reach the main handler, even when
        // replyTo is a per-call Messenger.
        message.getData().putParcelable("mainListener", clientMessenger);
        // Request methods that expect a dedicated answer set replyTo before calling, and that
        // value is kept.
        if (message.replyTo == null)
            message.replyTo = clientMessenger;
        try {
            serviceMessenger.send(message);
        } catch (RemoteException e) {
            logger.error("Could not send Command " + message.what + ". Indoors connection broken.");
        }
    }

    private class BoundServiceConnection implements ServiceConnection {
        /**
         * Android delivers this callback on the main thread once bindService succeeds;
         * authenticated is still false here, so only the registration message passes sendMessage's
         * gate.
         */
        public void onServiceConnected(ComponentName className, IBinder ibinder) {
            serviceMessenger = new Messenger(ibinder);
            logger.debug("onServiceConnected " + className.getClassName());
            Bundle credenBundle = new Bundle();
            credenBundle.putString("licenseKey", licenseKey);
            credenBundle.putString("user", user);
            credenBundle.putString("password", password);
            // Message codes are MessageType ordinals, so the client and the service must share the
            // same enum order; reordering its constants changes the codes.
            Message msg = Message.obtain(null, MessageType.SERVICE_REGISTER_CLIENT.ordinal());
            msg.setData(credenBundle);

            sendMessage(msg);
        }

        /**
         * This drops the service messenger, the authentication and the recorded listeners; bound
         * keeps its value so the connection can be re-established.
         */
        public void onServiceDisconnected(ComponentName className) {
            logger.debug("onServiceDisconnected " + className.getClassName());
            serviceMessenger = null;
            authenticated = false;
            // The static map is shared, so this also drops listeners recorded by other Indoors
            // instances.
            locationListenerMessengers.clear();
            locationListenerAdapters.clear();
        }

    }

    ;

    /**
     * Static, so it holds no reference to an Indoors instance and reaches shared state through
     * IndoorsFactory.getInstance(). It handles whatever arrives at clientMessenger: registration
     * results, authentication errors, building-loading broadcasts and cancellation.
     */
    private static class ClientMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            assert (Thread.currentThread() == Looper.getMainLooper().getThread()) : "service callback must be called from main thread";

            Bundle messageData = msg.getData();
            // A what outside the range of MessageType.values() throws
            // ArrayIndexOutOfBoundsException before any case runs.
            switch (MessageType.values()[msg.what]) {

                case CLIENT_REGISTERED:
                    logger.debug("mainListener: CLIENT_REGISTERED");
                    // After this, sendMessage accepts every code, so connected() may issue
                    // requests immediately.
                    IndoorsFactory.getInstance().authenticated = true;
                    IndoorsFactory.getInstance().serviceCallback.connected();
                    break;
                case CLIENT_ERROR:
                    IndoorsException e = (IndoorsException) messageData
                            .getSerializable("error");
                    // Only errors carrying an ErrorCode are expected on this handler; a missing
                    // exception or one without a code ends in AssertionError.
                    if (e == null || e.getErrorCode() == null) {
                        if (e != null)
                            e.printStackTrace();
                        throw new AssertionError("do not use main listener for non auth errors");
                    }
                    logger.debug("mainListener: CLIENT_ERROR " + e.getErrorCode().getErrorMessage());
                    // onError runs first and destroyInstance second, so the callback still sees
                    // the factory instance.
                    IndoorsFactory.getInstance().serviceCallback.onError(e);
                    IndoorsFactory.destroyInstance();
                    break;
                case CLIENT_GET_BUILDING:

                    // Setting the class loader lets the Building parcelable be resolved when the
                    // Bundle is unparcelled.
                    messageData.setClassLoader(Building.class.getClassLoader());
                    Building building = messageData.getParcelable("building");
                    // A null building means either a failure (an "error" string, reported and
                    // stopped here) or a progress update; when a building is present, this case
                    // does nothing further.
                    if (building == null) {
                        String errorMsg = messageData.getString("error");

                        if (errorMsg != null) {
                            //failed
                            e = new IndoorsException(errorMsg);

                            IndoorsFactory.getInstance().serviceCallback.onError(e);

                            break;
                        }

                        LoadingBuildingStatus lbs = new LoadingBuildingStatus();
                        String phase = messageData.getString("phase");
                        // getInt yields 0 for a missing key, so an update without progress reports
                        // 0.
                        Integer progress = messageData.getInt("progress");
                        int step = messageData.getInt("step");
                        int totalSteps = messageData.getInt("totalSteps");

                        // building not loaded so only inform about loading
                        if (phase != null) {
                            lbs.setPhase(phase);
                            lbs.setProgress(progress);
                            lbs.setStep(step);
                            lbs.setTotalsteps(totalSteps);
                            // Iterates the static map, so listeners registered through any
                            // instance receive the progress; HashMap permits a null key, which is
                            // skipped here.
                            for (IndoorsLocationListener listener : locationListenerMessengers.keySet()) {
                                if (listener != null)
                                    listener.loadingBuilding(lbs);
                            }
                        }
                    }
                    break;
                case CLIENT_BUILDING_DOWNLOAD_CANCELED:
                    // Like the progress case, every recorded listener is told of the cancellation.
                    for (IndoorsLocationListener listener : locationListenerMessengers.keySet()) {
                        if (listener != null)
                            listener.buildingLoadingCanceled();
                    }
                    break;
                default:
                    // Other codes go to Handler's default handleMessage.
                    super.handleMessage(msg);
            }
        }
    }

    ;

    /**
     * The credentials are always replaced, even on the early return when already bound.
     * BIND_AUTO_CREATE creates the service if needed; bindService returning false throws at once,
     * while success only means BoundServiceConnection's callbacks will arrive later.
     */
    void bind(String licenseKey, String user, String password, boolean isDebug, boolean useLocalization) {
        this.licenseKey = licenseKey;
        this.user = user;
        this.password = password;
        if (bound) {
            logger.debug("already bound to indoors service");
            return;
        }
        Intent intent = new Intent(context, Worker.class);
        intent.putExtra(EXTRA_DEBUG, isDebug);
		intent.putExtra(RUN_LOCALISATION, useLocalization);
        serviceConnection = new BoundServiceConnection();

        // bound reflects the bind request, not a live connection; serviceMessenger marks the
        // latter.
        bound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        if (!bound)
            throw new IllegalStateException(
                    "Could not bind to Service. Please check if your AndroidManifest.xml is missing the following entries: "
                            + "<service"
                            + "android:name=\"com.norlavik.service.Worker\""
                            + "android:process=\":remote\" >"
                            + "</service>");
    }

    // binding takes some time so we may disconnect before connecting
    void unbind() {

        // Unregister is sent only when a connection exists; otherwise the service is unbound
        // without messaging it. The reset below runs in every case, so a later bind starts from
        // clean state.
        if (context != null && serviceConnection != null) {
            if (serviceMessenger != null) {
                sendMessage(Message
                        .obtain(null, MessageType.SERVICE_UNREGISTER_CLIENT
                                .ordinal()));
                logger.debug("unregister client");
            }
            context.unbindService(serviceConnection);
        }
        authenticated = false;
        bound = false;
        serviceConnection = null;
        serviceMessenger = null;
        locationListenerMessengers.clear();
        locationListenerAdapters.clear();
    }

    /**
     * True after a successful bindService even if onServiceConnected has not yet run.
     */
    boolean isBound() {
        return bound;
    }

    /**
     * Registers a location listener that is called in various cases like location updates and events.
     *
     * @param listener the listener to be registered.
     */
    public void registerLocationListener(IndoorsLocationListener listener) {
        // is the listener already an adapter ?
        IndoorsLocationAdapter adapter;

        // An adapter passed in is used as-is; any other listener is wrapped in a new adapter.
        if (listener instanceof IndoorsLocationAdapter)
            adapter = (IndoorsLocationAdapter) listener;
        else
            adapter = new IndoorsLocationAdapter(listener);

        // HashMap lookup uses equals/hashCode, so registering the same listener twice sends
        // nothing. The send comes before the puts, so if sendMessage throws (for example before
        // authentication), nothing is recorded.
        if (!locationListenerMessengers.containsKey(listener)) {
            // The service sends this listener's messages to the adapter's handler through this
            // Messenger.
            Messenger messenger = new Messenger(adapter.handler);
            Bundle locationListenerBundle = new Bundle();
            locationListenerBundle.putParcelable("listener",
                    messenger);
            Message msg = Message
                    .obtain(
                            null,
                            MessageType.SERVICE_REGISTER_LOCATION_LISTENER
                                    .ordinal());
            msg.setData(locationListenerBundle);
            sendMessage(msg);
            // The Messenger is kept so removal can send the very same one to the service.
            locationListenerMessengers.put(listener, messenger);
            locationListenerAdapters.put(listener, adapter);
            logger.debug("location listener registered: " + adapter + " #listeners: " + locationListenerMessengers.size() + ", #adapters" + locationListenerAdapters.size());
        } else {
            logger.debug("location listener already registered " + adapter);
        }
    }

    /**
     * Removes a previously registered listener.
     *
     * @param listener the original listener provided to {@link #registerLocationListener(IndoorsLocationListener)}
     */
    public void removeLocationListener(IndoorsLocationListener listener) {
        // is the listener already an Adapter ?
        IndoorsLocationAdapter adapter;

        // Callers must pass the same object they registered; an unknown listener returns silently
        // with no message sent.
        if (listener instanceof IndoorsLocationAdapter)
            adapter = (IndoorsLocationAdapter) listener;
        else
            adapter = locationListenerAdapters.get(listener);

        if (!locationListenerMessengers.containsKey(listener))
            return;

        Messenger messenger = locationListenerMessengers.get(listener);
        // Both maps drop the entry before the send, so the listener is no longer recorded locally
        // even if sendMessage throws.
        locationListenerMessengers.remove(listener);
        locationListenerAdapters.remove(listener);
        Bundle locationListenerBundle = new Bundle();
        locationListenerBundle.putParcelable("listener", messenger);
        Message msg = Message.obtain(null,
                MessageType.SERVICE_UNREGISTER_LOCATION_LISTENER.ordinal());
        msg.setData(locationListenerBundle);
        sendMessage(msg);
        logger.debug("location listener removed: " + adapter + " #listeners: " + locationListenerMessengers.size() + ", #adapters" + locationListenerAdapters.size());

    }

    /**
     * File is Serializable, which lets it travel in the Bundle; "default" is always sent as true.
     */
    public void addMapDirectory(File directory) {

        Bundle messageBundle = new Bundle();

        messageBundle.putSerializable("directory", directory);
        messageBundle.putBoolean("default", true);
        Message msg = Message.obtain(null,
                MessageType.SERVICE_ADD_MAP_DIRECTORY.ordinal());
        msg.setData(messageBundle);
        sendMessage(msg);
    }

    /**
     * The caller's Bundle becomes the message data as-is, so sendMessage adds "mainListener" into
     * that same Bundle.
     */
    public void sendRandomValues(Bundle values) {
        Message msg = Message.obtain(null,
                MessageType.SERVICE_SEND_RANDOM_VALUE.ordinal());

        msg.setData(values);
        sendMessage(msg);
    }

    /**
     * @param user
     * @deprecated no longer needed
     */
    @Deprecated
    public void setUsername(String user) {
        logger.warn("setting a username is deprecated and no-op");
    }

    public void setLocatedBuilding(Building building, LocalizationParameters localizationParams) {
        // checkNotNull throws NullPointerException with this message when building is null.
        Preconditions.checkNotNull(building, "building must not be null");

        Bundle locatedMapBundle = new Bundle();
        locatedMapBundle.putParcelable("localizationParams", localizationParams);
        Message msg = Message.obtain(null, MessageType.SERVICE_SET_LOCATED_MAP.ordinal());
        msg.setData(locatedMapBundle);
        sendMessage(msg);
    }

    public void enableEvaluationMode() {
        Message msg = Message.obtain(null,
                MessageType.SERVICE_EVALUATION_ON.ordinal());
        sendMessage(msg);

    }

    public void disableEvaluationMode() {
        Message msg = Message.obtain(null,
                MessageType.SERVICE_EVALUATION_OFF.ordinal());
        sendMessage(msg);
    }

    /**
     * The reply goes to a per-call Handler on the main looper through replyTo; any code other than
     * CLIENT_GET_DEBUGINFO throws IndoorsException on the main thread. Returning true marks the
     * message as handled.
     */
    public void getDebugInfo(final DebugInfoCallback callback) {

        // define what to do when response message is received
        Handler.Callback callbackHandler = new Handler.Callback() {

            public boolean handleMessage(Message msg) {

                if (MessageType.values()[msg.what] == MessageType.CLIENT_GET_DEBUGINFO) {

                    Bundle messageData = msg.getData();
                    // Needed so the DebugInfo parcelable can be resolved when unparcelled.
                    messageData.setClassLoader(DebugInfo.class.getClassLoader());

                    DebugInfo debugInfo = (DebugInfo) messageData.getParcelable("debugInfo");
                    callback.setDebugInfo(debugInfo);

                } else {
                    throw new IndoorsException("getDebugInfo: unknown msg code");
                }
                return true;
            }
        };
        Handler handler = new Handler(Looper.getMainLooper(), callbackHandler);

        // create message to request debug info
        Message msg = Message.obtain(null,
                MessageType.SERVICE_GET_DEBUGINFO.ordinal());

        // define what to do with response
        msg.replyTo = new Messenger(handler);

        Bundle messageData = new Bundle();
        msg.setData(messageData);
        sendMessage(msg);
    }

    /**
     * Requires a connection but, unlike sendMessage, checks neither bound nor authenticated.
     */
    public TileRequester getTileRequester(
            TileRequester.TileRequestCallback callback) {

        if (serviceMessenger == null)
            throw new IllegalStateException(
                    "you have to wait until connected to service");

        // Both messengers go to TileRequester through a static setter before the instance is
        // constructed.
        TileRequester.setServiceMessenger(serviceMessenger, clientMessenger);

        TileRequester tilereq = new TileRequester(callback);

        return tilereq;
    }

    /**
     * The per-call handler may run several times for one request: progress updates first, and then
     * the loaded building. Example: a reply with phase set and step 1 of totalSteps 3 and no
     * building triggers only loadingBuilding; a later reply carrying the building triggers
     * buildingLoaded, after loadingBuilding if it also has a phase.
     */
    public void getBuilding(Building building,
                            final LoadingBuildingCallback loadingBuildingCallback) {

        Handler.Callback callbackHandler = new Handler.Callback() {

            public boolean handleMessage(Message msg) {
                // if message contains request result
                if (MessageType.values()[msg.what] == MessageType.CLIENT_GET_BUILDING) {

                    Bundle bundle = msg.getData();
                    bundle.setClassLoader(Building.class.getClassLoader());

                    String errorMsg = bundle.getString("error");
                    Building building;
                    if (errorMsg != null) {
                        IndoorsException e = new IndoorsException(errorMsg);
                        loadingBuildingCallback.onError(e);
                        // Returning false lets Handler fall through to its own handleMessage after
                        // onError has already been called.
                        return false;
                    }


                    LoadingBuildingStatus lbs = new LoadingBuildingStatus();
                    String phase = bundle.getString("phase");
                    Integer progress = bundle.getInt("progress");
                    int step = bundle.getInt("step");
                    int totalSteps = bundle.getInt("totalSteps");

                    // building not loaded so only inform about loading
                    if (phase != null) {
                        lbs.setPhase(phase);
                        lbs.setProgress(progress);
                        lbs.setStep(step);
                        lbs.setTotalsteps(totalSteps);
                        loadingBuildingCallback.loadingBuilding(lbs);
                    }
                    building = bundle.getParcelable("building");

                    if (building != null) {
                        loadingBuildingCallback.buildingLoaded(building);
                    }


                } else if (MessageType.values()[msg.what] == MessageType.CLIENT_ERROR) {
                    // The cast takes the Serializable under "error" as an IndoorsException; a
                    // missing key passes null to onError.
                    loadingBuildingCallback
                            .onError(((IndoorsException) msg.getData().getSerializable("error")));
                }  else if (MessageType.values()[msg.what] == MessageType.CLIENT_BUILDING_DOWNLOAD_CANCELED) {
                    loadingBuildingCallback.buildingLoadingCanceled();
                }else {
                    throw new IndoorsException("getBuilding: unknown msg code");
                }
                return true;
            }

        };
        Handler handler = new Handler(Looper.getMainLooper(), callbackHandler);
        Message msg = Message.obtain(null, MessageType.SERVICE_GET_BUILDING
                .ordinal());
        msg.replyTo = new Messenger(handler);

        Bundle messageData = new Bundle();

        messageData.putParcelable("building", building);
        msg.setData(messageData);

        sendMessage(msg);
    }

    /**
     * Any "error" key yields an empty list; otherwise the list is passed as received, and
     * getParcelableArrayList returns null when "buildings" is absent.
     */
    public void getOnlineBuildings(final OnlineBuildingCallback onlineBuildingCallback) {

        Handler.Callback callbackHandler = new Handler.Callback() {

            public boolean handleMessage(Message msg) {

                if (MessageType.values()[msg.what] != MessageType.CLIENT_GET_ONLINE_BUILDINGS) {
                    throw new IndoorsException("getOnlineBuildings: unknown msg code");
                }
                Bundle bundle = msg.getData();

                bundle.setClassLoader(Building.class.getClassLoader());


                if (!bundle.containsKey("error")) {
                    ArrayList<Building> onlineBuildings = bundle.getParcelableArrayList("buildings");

                    onlineBuildingCallback.setOnlineBuildings(onlineBuildings);
                } else {
                    onlineBuildingCallback.setOnlineBuildings(new ArrayList<Building>());
                }

                return true;
            }

        };
        Handler handler = new Handler(Looper.getMainLooper(), callbackHandler);
        Message msg = Message.obtain(null, MessageType.SERVICE_GET_ONLINE_BUILDINGS
                .ordinal());
        msg.replyTo = new Messenger(handler);

        sendMessage(msg);
    }


    /**
     * No error branch: the list is passed as received, possibly null when the key is missing.
     */
    public void getImportedBuildings(final ImportedBuildingCallback importedBuildingCallback) {

        Handler.Callback callbackHandler = new Handler.Callback() {

            public boolean handleMessage(Message msg) {

                if (MessageType.values()[msg.what] != MessageType.CLIENT_GET_IMPORTED_BUILDINGS) {
                    throw new IndoorsException("getImportedBuildings: unknown msg code");
                }
                Bundle bundle = msg.getData();

                bundle.setClassLoader(Building.class.getClassLoader());

                ArrayList<Building> importedBuildings = bundle.getParcelableArrayList("buildings");

                importedBuildingCallback.setImportedBuildings(importedBuildings);

                return true;
            }

        };
        Handler handler = new Handler(Looper.getMainLooper(), callbackHandler);
        Message msg = Message.obtain(null, MessageType.SERVICE_GET_IMPORTED_BUILDINGS
                .ordinal());
        msg.replyTo = new Messenger(handler);

        sendMessage(msg);
    }

    /**
     * The route request sends the two coordinates as six int extras. The reply holds parallel
     * arrays xs, ys and zs, and index i becomes the i-th route point; for example xs [0,5], ys
     * [0,0], zs [1,1] give (0,0,1) then (5,0,1). CLIENT_ERROR goes to onError, and any other code
     * throws.
     */
    public void getRouteAToB(Coordinate startCoord,
                             Coordinate targetCoord, final RoutingCallback routingCallback) {

        Handler.Callback callbackHandler = new Handler.Callback() {

            public boolean handleMessage(Message msg) {

                if (MessageType.values()[msg.what] == MessageType.CLIENT_ROUTING_SOLUTION) {

                    Bundle bundle = msg.getData();

                    ArrayList<Coordinate> routeCoords = new ArrayList<Coordinate>();

                    // als Indoors-coords speichern
                    for (int i = 0; i < bundle.getIntArray("xs").length; i++) {
                        routeCoords.add(new Coordinate(bundle
                                .getIntArray("xs")[i], bundle
                                .getIntArray("ys")[i], bundle
                                .getIntArray("zs")[i]));
                    }
                    routingCallback.setRoute(routeCoords);

                } else if (MessageType.values()[msg.what] == MessageType.CLIENT_ERROR) {
                    routingCallback
                            .onError((IndoorsException) msg.getData().getSerializable("error"));

                } else {
                    throw new IndoorsException("getRouteAToB: unknown msg code");
                }
                return true;
            }

        };
        Handler handler = new Handler(Looper.getMainLooper(), callbackHandler);
        Message msg = Message.obtain(null, MessageType.SERVICE_ROUTING_A_TO_B
                .ordinal());
        msg.replyTo = new Messenger(handler);

        Bundle messageData = new Bundle();

        messageData.putInt("startX", startCoord.x);
        messageData.putInt("startY", startCoord.y);
        messageData.putInt("startZ", startCoord.z);
        messageData.putInt("endX", targetCoord.x);
        messageData.putInt("endY", targetCoord.y);
        messageData.putInt("endZ", targetCoord.z);
        msg.setData(messageData);

        sendMessage(msg);
    }

    /**
     * CLIENT_ERROR yields an empty zone list rather than an error callback, so an empty list can
     * mean failure.
     */
    public void getZones(Building b, final ZoneCallback callback) {
        Handler.Callback callbackHandler = new Handler.Callback() {

            public boolean handleMessage(Message msg) {

                if (MessageType.values()[msg.what] == MessageType.CLIENT_GET_ZONES) {

                    Bundle bundle = msg.getData();
                    // Needed so the Zone parcelables in the list can be resolved when unparcelled.
                    bundle.setClassLoader(Zone.class.getClassLoader());

                    ArrayList<Zone> zones = bundle.getParcelableArrayList("zones");

                    callback.setZones(zones);

                } else if (MessageType.values()[msg.what] == MessageType.CLIENT_ERROR) {
                    callback
                            .setZones(new ArrayList<Zone>());

                } else {
                    throw new IndoorsException("getZones: unknown msg code");
                }
                return true;
            }

        };
        Handler handler = new Handler(Looper.getMainLooper(), callbackHandler);
        Message msg = Message.obtain(null, MessageType.SERVICE_GET_ZONES
                .ordinal());
        msg.replyTo = new Messenger(handler);

        Bundle data = new Bundle();

        msg.setData(data);

        sendMessage(msg);
    }

    /**
     * pauseSensors and resumeSensors send bare codes with no data and expect no dedicated reply.
     */
    public void pauseSensors() {
        Message msg = Message.obtain(null,
                MessageType.SERVICE_PAUSE.ordinal());
        sendMessage(msg);
    }

    public void resumeSensors() {
        Message msg = Message.obtain(null,
                MessageType.SERVICE_RESUME.ordinal());
        sendMessage(msg);
    }

    /**
     * Same flow as getZones with the CLIENT_GET_DEBUG_ZONES and SERVICE_GET_DEBUG_ZONES codes; an
     * error also yields an empty list.
     */
    public void getDebugZones(Building b, final ZoneCallback callback) {
        Handler.Callback callbackHandler = new Handler.Callback() {

            public boolean handleMessage(Message msg) {

                if (MessageType.values()[msg.what] == MessageType.CLIENT_GET_DEBUG_ZONES) {

                    Bundle bundle = msg.getData();
                    bundle.setClassLoader(Zone.class.getClassLoader());

                    ArrayList<Zone> zones = bundle.getParcelableArrayList("zones");

                    callback.setZones(zones);

                } else if (MessageType.values()[msg.what] == MessageType.CLIENT_ERROR) {
                    callback
                            .setZones(new ArrayList<Zone>());

                } else {
                    throw new IndoorsException("getZones: unknown msg code");
                }
                return true;
            }

        };
        Handler handler = new Handler(Looper.getMainLooper(), callbackHandler);
        Message msg = Message.obtain(null, MessageType.SERVICE_GET_DEBUG_ZONES
                .ordinal());
        msg.replyTo = new Messenger(handler);

        Bundle data = new Bundle();

        msg.setData(data);

        sendMessage(msg);
    }

    /**
     * The arguments travel under the keys "flag" and "text" with WORKER_PERMANENT.
     */
    public void setForegroundService(boolean permanent, String notificationText) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("flag", permanent);
        bundle.putString("text", notificationText);
        Message message = Message.obtain(null, MessageType.WORKER_PERMANENT.ordinal());
        message.setData(bundle);
        sendMessage(message);
    }

    /**
     * The startBackgroundDownload argument travels under the key "startLocating".
     */
    public void setLocatedCloudBuilding(long buildingId, LocalizationParameters params, boolean startBackgroundDownload) {
        Message msg = Message.obtain(null, MessageType.SERVICE_LOCATE_CLOUD_BUILDING.ordinal());
        Bundle msgBundle = new Bundle();
        msgBundle.putLong("buildingId", buildingId);
        msgBundle.putParcelable("localizationParams", params);
        msgBundle.putBoolean("startLocating", startBackgroundDownload);

        msg.setData(msgBundle);

        sendMessage(msg);
    }

    /**
     * A single boolean under "disable"; no reply handler is attached, so any answer goes to
     * clientMessenger.
     */
    public void setDisableBackgroundDownload(boolean disable) {

        Message msg = Message.obtain(null, MessageType.SERVICE_SET_DISABLE_BACKGROUND_DOWNLOADS.ordinal());

        Bundle bundle = new Bundle();
        bundle.putBoolean("disable", disable);
        msg.setData(bundle);

        sendMessage(msg);
    }

    public String getCurrentVersion() {
        return "4.0.0";
    }

    /**
     * A cancellation then arrives as CLIENT_BUILDING_DOWNLOAD_CANCELED, at clientMessenger or at a
     * getBuilding handler, depending on where the service sends it.
     */
    public void cancelBuildingDownload() {
        Message msg = Message.obtain(null, MessageType.CANCEL_BUILDING_DOWNLOAD.ordinal());

        sendMessage(msg);
    }

    public void enablePredefinedRouteSnapping() {
        Message msg = Message.obtain(null, MessageType.ENABLE_SNAP_PREDEFINED.ordinal());
        sendMessage(msg);
    }

    public void disablePredefinedRouteSnapping() {
        Message msg = Message.obtain(null, MessageType.DISABLE_SNAP_PREDEFINED.ordinal());
        sendMessage(msg);
    }

    /**
     * The threshold is a double under "SNAPPING_THRESHOLD", while setRouteSnappingMaxDistance
     * sends a long under a different key.
     */
    public void setPredefinedRouteSnappingMaxDistance(double snappingThreshold) {
        Bundle bundle = new Bundle();

        bundle.putDouble("SNAPPING_THRESHOLD", snappingThreshold);
        Message message = Message.obtain(null, MessageType.SET_SNAPPING_THRESHOLD_PREDEFINED.ordinal());
        message.setData(bundle);
        sendMessage(message);

    }

    /**
     * ArrayList is Serializable, so the route, for example the list passed to
     * RoutingCallback.setRoute, travels in the Bundle.
     */
    public void enableRouteSnapping(ArrayList<Coordinate> routingSolution) {
        Message msg = Message.obtain(null, MessageType.ENABLE_SNAP.ordinal());
        Bundle bundle = new Bundle();
        bundle.putSerializable("ENABLE_ROUTE_SNAP_ROUTING_PATH", routingSolution);
        msg.setData(bundle);
        sendMessage(msg);
    }

    /**
     * The long travels under "ENABLE_ROUTE_SNAP_THRESHOLD" with the SNAP_THRESHOLD code.
     */
    public void setRouteSnappingMaxDistance(long i) {
        Message msg = Message.obtain(null, MessageType.SNAP_THRESHOLD.ordinal());
        Bundle bundle = new Bundle();
        bundle.putLong("ENABLE_ROUTE_SNAP_THRESHOLD", i);
        msg.setData(bundle);
        sendMessage(msg);
    }

    public void disableRouteSnapping() {
        sendMessage(Message.obtain(null, MessageType.DISABLE_SNAP.ordinal()));
    }
}
