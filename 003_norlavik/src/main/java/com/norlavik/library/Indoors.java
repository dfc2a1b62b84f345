/*
 * Client-side facade that binds to the Worker service running in another process and talks to it
 * only through Messenger messages whose what field is a MessageType ordinal. bind stores the
 * credentials and starts binding. When onServiceConnected runs, those credentials go out as
 * SERVICE_REGISTER_CLIENT, and the CLIENT_REGISTERED reply handled by MainListenerHandler sets
 * authenticated and calls the service callback's connected. Every request funnels through
 * sendMessage, which refuses to send before binding, before connection, or before authentication
 * (register and unregister excepted). Requests that expect an answer create a one-shot Handler on
 * the main looper as replyTo, so their results arrive on the main thread. Location listeners live
 * in two maps keyed by the caller's listener.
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
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main entry point for communicating with the Indoors SDK. Using this class
 * makes features as location updates and routing available.
 */
@SuppressWarnings("UnusedDeclaration")
public class Indoors {

    /**
     * Resolves to the enclosing class through an anonymous subclass, so the logger is named after
     * this class without writing its class literal.
     */
    private final static Logger log = LoggerFactory.getLogger(new Object() {
    }.getClass().getEnclosingClass());

    /**
     * Intent extra key under which bind passes the debug flag to the Worker service.
     */
    public static final String EXTRA_DEBUG = "debug";

    private final Context context;
    /**
     * Stored by bind and read only later in onServiceConnected, so they must be set before the
     * connection completes.
     */
    private String licenseKey;
    private String user;
    private String password;
    /**
     * Set true on CLIENT_REGISTERED and reset by unbind; while false, sendMessage lets through
     * only the register and unregister messages.
     */
    private boolean authenticated;
    /**
     * Holds the result of bindService; it stops a second bind and is the first thing sendMessage
     * checks.
     */
    private boolean bound;
    private ServiceConnection serviceConnection;
    /**
     * Messenger to the service, assigned on connection; while null, sendMessage throws for every
     * message.
     */
    private Messenger serviceMessenger;

    /**
     * Created with Handler's no-argument constructor, so it uses the looper of the thread
     * constructing this object; its handleMessage asserts that this is the main thread.
     */
    private final MainListenerHandler incomingHandler = new MainListenerHandler();
    /**
     * Attached to every outgoing bundle as mainListener and used as replyTo whenever a request
     * sets none.
     */
    private final Messenger messenger = new Messenger(incomingHandler);
    /**
     * Both maps are keyed by the listener the caller passed in, so removal finds the exact
     * Messenger and adapter created at registration.
     */
    private final Map<IndoorsLocationListener, Messenger> locationMessengers = new HashMap<IndoorsLocationListener, Messenger>();
    private final Map<IndoorsLocationListener, IndoorsLocationAdapter> locationAdapters = new HashMap<IndoorsLocationListener, IndoorsLocationAdapter>();
    private final IndoorsServiceCallback serviceCallback;

    /**
     * No service work happens here; bind must be called before any request can be sent.
     */
    Indoors(Context context, IndoorsServiceCallback serviceCallback) {
        this.context = context;
        this.serviceCallback = serviceCallback;
    }

    /**
     * Connects Android's binding callbacks to the message protocol: a new connection immediately
     * registers the client with the stored credentials.
     */
    private class IndoorsServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Must be assigned before the sendMessage call below, which throws while
            // serviceMessenger is null.
            serviceMessenger = new Messenger(service);
            log.debug("onServiceConnected " + className.getClassName());

            Bundle data = new Bundle();
            data.putString("licenseKey", licenseKey);
            data.putString("user", user);
            data.putString("password", password);

            // SERVICE_REGISTER_CLIENT is one of the two codes sendMessage accepts before
            // authentication, which is what lets this first message out.
            Message msg = Message.obtain(null, MessageType.SERVICE_REGISTER_CLIENT.ordinal());
            msg.setData(data);
            sendMessage(msg);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only logs; serviceMessenger, bound and authenticated keep their values after a
            // disconnect.
            log.debug("onServiceDisconnected " + className.getClassName());
        }
    }

    /**
     * Static, so it cannot reach the outer instance's fields; it updates state and reports through
     * IndoorsFactory.getInstance() instead.
     */
    private static class MainListenerHandler extends Handler {

        public MainListenerHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            assert Thread.currentThread() == Looper.getMainLooper().getThread() : "service callback must be called from main thread";
            Bundle b = msg.getData();
            // Codes are enum ordinals, so client and service must share the same MessageType
            // order; a code outside the enum throws ArrayIndexOutOfBoundsException.
            MessageType messageType = MessageType.values()[msg.what];
            IndoorsException error;
            switch (messageType) {
                case CLIENT_REGISTERED:
                    log.debug("mainListener: CLIENT_REGISTERED");
                    // Unlocks sendMessage for all message types, then tells the service callback
                    // that the client is usable.
                    IndoorsFactory.getInstance().authenticated = true;
                    IndoorsFactory.getInstance().serviceCallback.connected();
                    break;
                case CLIENT_ERROR:
                    // Only errors that carry an error code count as authentication failures: the
                    // callback gets onError and the factory instance is destroyed.
                    error = (IndoorsException) b.getSerializable("error");
                    if (error != null && error.getErrorCode() != null) {
                        log.debug("mainListener: CLIENT_ERROR " + error.getErrorCode().getErrorMessage());
                        IndoorsFactory.getInstance().serviceCallback.onError(error);
                        IndoorsFactory.destroyInstance();
                    } else {
                        // An error without a code, or no error at all, is not accepted on this
                        // channel: its stack trace is printed if present, and then an
                        // AssertionError is thrown.
                        if (error != null) {
                            error.printStackTrace();
                        }
                        throw new AssertionError("do not use main listener for non auth errors");
                    }
                    break;
                default:
                    // Any other code goes to Handler's default handleMessage, which does nothing.
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * The credentials are overwritten even when already bound. They are sent only from
     * onServiceConnected, so a repeated call does not register again.
     */
    void bind(String licenseKey, String user, String password, boolean debug) {
        this.licenseKey = licenseKey;
        this.user = user;
        this.password = password;

        if (bound) {
            log.debug("already bound to indoors service");
            return;
        }
        Intent intent = new Intent(context, Worker.class);
        intent.putExtra(EXTRA_DEBUG, debug);
        serviceConnection = new IndoorsServiceConnection();
        // BIND_AUTO_CREATE starts the service if needed; a false return means binding failed, and
        // the exception lists the manifest entries the service needs.
        bound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        if (!bound) {
            throw new IllegalStateException("Could not bind to Service. Please check if your AndroidManifest.xml is missing the " +
                    "following entries: " +
                    "<service" +
                    "android:name=\"com.norlavik.service.Worker\"" +
                    "android:process=\":remote\" >" +
                    "</service>" +
                    "<service" +
                    "android:name=\"com.norlavik.service.rest.batch.RestBatchService\">" +
                    "</service>" +
                    "<receiver" +
                    "android:name=\"com.norlavik.service.rest.batch.ConnectivityReceiver\"" +
                    "android:enabled=\"false\" >" +
                    "<intent-filter>" +
                    "<action android:name=\"android.net.conn.CONNECTIVITY_CHANGE\" />" +
                    "</intent-filter>" +
                    "</receiver>");
        }
    }

    /**
     * The unregister message needs a live serviceMessenger and is sent before unbindService so it
     * still reaches the service; both flags are reset even if no connection was ever made.
     */
    void unbind() {
        if (context != null && serviceConnection != null) {
            if (serviceMessenger != null) {
                Message msg = Message.obtain(null,
                        MessageType.SERVICE_UNREGISTER_CLIENT.ordinal());
                sendMessage(msg);
                log.debug("unregister client");
            }

            context.unbindService(serviceConnection);
        }
        authenticated = false;
        bound = false;
    }

    boolean isBound() {
        return bound;
    }

    /**
     * Use {@link IndoorsLocationAdapter} if you are not interested in all callback methods.
     */
    public void registerLocationListener(IndoorsLocationListener listener) {

        // An adapter passed in is used directly; any other listener is wrapped, so the service
        // always talks to an adapter's handler.
        IndoorsLocationAdapter adapter = listener instanceof IndoorsLocationAdapter ? (IndoorsLocationAdapter) listener
                : new IndoorsLocationAdapter(listener);

        // abort if already registered
        if (locationMessengers.containsKey(listener)) {
            // A listener already in the map (by equals and hashCode) sends nothing and keeps its
            // first Messenger.
            log.debug("location listener already registered "
                    + adapter);
            return;
        }

        // The Messenger wraps the adapter's handler, so location updates from the service are
        // delivered to that handler.
        Messenger listenerMessenger = new Messenger(adapter.handler);
        Bundle data = new Bundle();
        data.putParcelable("listener", listenerMessenger);
        Message msg = Message.obtain(null, MessageType.SERVICE_REGISTER_LOCATION_LISTENER.ordinal());
        msg.setData(data);
        sendMessage(msg);
        // Stored only after sendMessage returns; if it throws because the client is not bound,
        // connected or authenticated, nothing is recorded.
        locationMessengers.put(listener, listenerMessenger);
        locationAdapters.put(listener, adapter);

        log.debug("location listener registered: "
                + adapter
                + " #listeners: " + locationMessengers.size()
                + ", #adapters"
                + locationAdapters.size());

    }

    /**
     * Use {@link IndoorsLocationAdapter} if you are not interested in all callback methods.
     */
    public void removeLocationListener(IndoorsLocationListener listener) {

        // The adapter is looked up only for the log line below.
        IndoorsLocationAdapter adapter = listener instanceof IndoorsLocationAdapter ? (IndoorsLocationAdapter) listener
                : locationAdapters.get(listener);

        // Unknown listeners are ignored without contacting the service.
        if (!locationMessengers.containsKey(listener)) {
            return;
        }

        // Entries are removed before sending, so the listener is forgotten locally even if
        // sendMessage throws; the Messenger stored at registration is the one sent back.
        Messenger listenerMessenger = locationMessengers.get(listener);
        locationMessengers.remove(listener);
        locationAdapters.remove(listener);
        Bundle data = new Bundle();
        data.putParcelable("listener", listenerMessenger);
        Message msg = Message.obtain(null, MessageType.SERVICE_UNREGISTER_LOCATION_LISTENER.ordinal());
        msg.setData(data);
        sendMessage(msg);

        log.debug("location listener removed: "
                + adapter
                + " #listeners: " + locationMessengers.size()
                + ", #adapters"
                + locationAdapters.size());
    }

    /**
     * Adds a directory containing map files to the service.
     *
     * @param directory directory containing maps
     */
    public void addMapDirectory(File directory) {
        // The directory travels as a Serializable File, together with a default flag that is
        // always true.
        Bundle data = new Bundle();
        data.putSerializable("directory", directory);
        data.putBoolean("default", true);
        Message msg = Message.obtain(null, MessageType.SERVICE_ADD_MAP_DIRECTORY.ordinal());
        msg.setData(data);
        sendMessage(msg);
    }

    /**
     * Allows you to send an arbitrary bundle to the service.
     */
    public void sendRandomValues(Bundle data) {
        // The caller's bundle is sent as is, plus the mainListener entry that sendMessage adds to
        // it.
        Message msg = Message.obtain(null, MessageType.SERVICE_SEND_RANDOM_VALUE.ordinal());
        msg.setData(data);
        sendMessage(msg);
    }

    /**
     * @deprecated This method is no-op.
     */
    @Deprecated
    public void setUsername(String username) {
        log.warn("setting a username is deprecated and no-op");
    }

    /**
     * Enable client to set a locate hint map.
     *
     * @param building the actual building you want to determine your position
     * @param params   localization parameters used for this building
     */
    public void setLocatedBuilding(Building building, LocalizationParameters params) {
        // Both checks throw NullPointerException before anything is sent; the message points
        // callers to getImportedBuildings or getBuilding for a building with a map file.
        Preconditions.checkNotNull(building, "building must not be null");
        Preconditions.checkNotNull(building.getIndoorsMapFile(), "map file must not be null, user #getImportedBuildings or #getBuilding");

        Bundle data = new Bundle();
        // Only the map file's absolute path crosses the process boundary, not the Building itself.
        data.putString("indoorsMapFile", building.getIndoorsMapFile().getAbsolutePath());
        data.putParcelable("localizationParams", params);

        Message msg = Message.obtain(null, MessageType.SERVICE_SET_LOCATED_MAP.ordinal());
        msg.setData(data);
        sendMessage(msg);

        log.debug("hint map " + building.getIndoorsMapFile().getAbsolutePath());
    }

    /**
     * Enables the evaluation mode of the service.
     */
    public void enableEvaluationMode() {
        sendMessage(Message.obtain(null, MessageType.SERVICE_EVALUATION_ON.ordinal()));
    }

    /**
     * Disables the evaluation mode of the service.
     */
    public void disableEvaluationMode() {
        sendMessage(Message.obtain(null, MessageType.SERVICE_EVALUATION_OFF.ordinal()));
    }

    /**
     * The reply handler is separate from the main listener and runs on the main looper. Any code
     * other than CLIENT_GET_DEBUGINFO throws IndoorsException, which must be unchecked because
     * handleMessage declares no exceptions.
     */
    public void getDebugInfo(final DebugInfoCallback debugInfo) {
        Handler.Callback callbackHandler = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                MessageType messageType = MessageType.values()[message.what];
                switch (messageType) {
                    case CLIENT_GET_DEBUGINFO:
                        Bundle bundle = message.getData();
                        // The class loader lets the bundle rebuild the DebugInfo parcelable sent
                        // from the other process.
                        bundle.setClassLoader(DebugInfo.class.getClassLoader());
                        DebugInfo info = bundle.getParcelable("debugInfo");
                        debugInfo.setDebugInfo(info);
                        return true;
                    default:
                        throw new IndoorsException("getDebugInfo: unknown msg code");
                }
            }
        };
        Handler incomingHandler = new Handler(Looper.getMainLooper(), callbackHandler);
        Message msg = Message.obtain(null, MessageType.SERVICE_GET_DEBUGINFO.ordinal());
        // Setting replyTo here keeps sendMessage from replacing it with the shared main-listener
        // messenger.
        msg.replyTo = new Messenger(incomingHandler);
        msg.setData(new Bundle());
        sendMessage(msg);
    }

    public void startDirectNet() {
        Message msg = Message.obtain(null, MessageType.SERVICE_START_DIRECTNET.ordinal());
        sendMessage(msg);
    }

    public void stopDirectNet() {
        Message msg = Message.obtain(null, MessageType.SERVICE_STOP_DIRECTNET.ordinal());
        sendMessage(msg);
    }

    /**
     * Only the connection is checked here, not authentication; both messengers are passed through
     * a static TileRequester method before the requester is built.
     */
    public TileRequester getTileRequester(TileRequester.TileRequestCallback callback) {
        if (serviceMessenger == null) {
            throw new IllegalStateException("you have to wait until connected to service");
        }
        TileRequester.setMessengers(serviceMessenger, messenger);
        return new TileRequester(callback);
    }

    /**
     * The same reply handler may run many times: each CLIENT_GET_BUILDING reports progress, and
     * buildingLoaded fires only for a message that carries a building.
     */
    public void getBuilding(final Building building, final LoadingBuildingCallback callback) {
        Handler.Callback callbackHandler = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                MessageType messageType = MessageType.values()[message.what];
                switch (messageType) {
                    case CLIENT_GET_BUILDING:
                        Bundle bundle = message.getData();
                        bundle.setClassLoader(Building.class.getClassLoader());
                        // For example, a message with progress 40 and no building calls only
                        // loadingBuilding(40); a later one with progress 100 and a building calls
                        // loadingBuilding(100) and then buildingLoaded.
                        int progress = bundle.getInt("progress");
                        callback.loadingBuilding(progress);
                        Building building = bundle.getParcelable("building");
                        if (building != null) {
                            callback.buildingLoaded(building);
                        }
                        break;
                    case CLIENT_ERROR:
                        bundle = message.getData();
                        // The error is handed to the callback as is; getSerializable returns null
                        // if the bundle has no error entry.
                        IndoorsException error = (IndoorsException) bundle.getSerializable("error");
                        callback.onError(error);
                        break;
                    default:
                        throw new IndoorsException("getBuilding: unknown msg code");
                }
                return true;
            }
        };
        Handler incomingHandler = new Handler(Looper.getMainLooper(), callbackHandler);
        Message msg = Message.obtain(null, MessageType.SERVICE_GET_BUILDING.ordinal());
        msg.replyTo = new Messenger(incomingHandler);
        Bundle b = new Bundle();
        b.putParcelable("building", building);
        msg.setData(b);
        sendMessage(msg);
    }

    public void getOnlineBuildings(final OnlineBuildingCallback onlineBuilding) {
        Handler.Callback callbackHandler = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                MessageType messageType = MessageType.values()[message.what];
                switch (messageType) {
                    case CLIENT_GET_ONLINE_BUILDINGS:
                        Bundle bundle = message.getData();
                        bundle.setClassLoader(Building.class.getClassLoader());
                        List<Building> buildings = bundle.getParcelableArrayList("buildings");
                        onlineBuilding.setOnlineBuildings(buildings);
                        break;
                    case CLIENT_ERROR:
                        // An error reply yields an empty list, the same result as a successful
                        // reply with no buildings.
                        onlineBuilding.setOnlineBuildings(new ArrayList<Building>());
                        break;
                    default:
                        throw new IndoorsException("getOnlineBuildings: unknown msg code");
                }
                return true;
            }
        };
        Handler incomingHandler = new Handler(Looper.getMainLooper(), callbackHandler);
        Message msg = Message.obtain(null, MessageType.SERVICE_GET_ONLINE_BUILDINGS.ordinal());
        msg.replyTo = new Messenger(incomingHandler);
        sendMessage(msg);
    }

    public void getImportedBuildings(final ImportedBuildingCallback onFoundMaps) {
        Handler.Callback callbackHandler = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                MessageType messageType = MessageType.values()[message.what];
                switch (messageType) {
                    case CLIENT_GET_IMPORTED_BUILDINGS:
                        Bundle bundle = message.getData();
                        bundle.setClassLoader(Building.class.getClassLoader());
                        List<Building> buildings = bundle.getParcelableArrayList("buildings");
                        onFoundMaps.setImportedBuildings(buildings);
                        break;
                    case CLIENT_ERROR:
                        // As with online buildings, an error reply becomes an empty list.
                        onFoundMaps.setImportedBuildings(new ArrayList<Building>());
                        break;
                    default:
                        throw new IndoorsException("getImportedBuildings: unknown msg code");
                }
                return true;
            }
        };
        Handler incomingHandler = new Handler(Looper.getMainLooper(), callbackHandler);
        Message msg = Message.obtain(null, MessageType.SERVICE_GET_IMPORTED_BUILDINGS.ordinal());
        msg.replyTo = new Messenger(incomingHandler);
        sendMessage(msg);
    }

    public void getRouteAToB(Coordinate a, Coordinate b, final RoutingCallback callback) {
        Handler.Callback callbackHandler = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                MessageType messageType = MessageType.values()[msg.what];
                switch (messageType) {
                    case CLIENT_ROUTING_SOLUTION:
                        Bundle bundle = msg.getData();
                        List<Coordinate> route = new ArrayList<Coordinate>();
                        // The route comes back as three parallel arrays, and xs sets the length;
                        // for example xs [1,2], ys [5,6], zs [0,0] give (1,5,0) then (2,6,0).
                        for (int i = 0; i < bundle.getIntArray("xs").length; i++) {
                            route.add(new Coordinate(bundle.getIntArray("xs")[i], bundle.getIntArray("ys")[i], bundle.getIntArray("zs")[i]));
                        }
                        callback.setRoute(route);
                        break;
                    case CLIENT_ERROR:
                        IndoorsException error = (IndoorsException) msg.getData().getSerializable("error");
                        callback.onError(error);
                        break;
                    default:
                        throw new IndoorsException("getRouteAToB: unknown msg code");
                }
                return true;
            }
        };
        Handler incomingHandler = new Handler(Looper.getMainLooper(), callbackHandler);
        Message msg = Message.obtain(null, MessageType.SERVICE_ROUTING_A_TO_B.ordinal());
        msg.replyTo = new Messenger(incomingHandler);
        Bundle data = new Bundle();
        // Start and end are sent as six separate ints, startX through endZ.
        data.putInt("startX", a.x);
        data.putInt("startY", a.y);
        data.putInt("startZ", a.z);
        data.putInt("endX", b.x);
        data.putInt("endY", b.y);
        data.putInt("endZ", b.z);
        msg.setData(data);
        sendMessage(msg);
    }

    public void getZones(Building building, final ZoneCallback callback) {
        Handler.Callback callbackHandler = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                MessageType messageType = MessageType.values()[msg.what];
                switch (messageType) {
                    case CLIENT_GET_ZONES:
                        Bundle bundle = msg.getData();
                        bundle.setClassLoader(Zone.class.getClassLoader());
                        List<Zone> zones = bundle.getParcelableArrayList("zones");
                        callback.setZones(zones);
                        break;
                    case CLIENT_ERROR:
                        // Error replies become an empty zone list.
                        callback.setZones(new ArrayList<Zone>());
                        break;
                    default:
                        throw new IndoorsException("getZones: unknown msg code");
                }
                return true;
            }
        };
        Handler incomingHandler = new Handler(Looper.getMainLooper(), callbackHandler);
        Message msg = Message.obtain(null, MessageType.SERVICE_GET_ZONES.ordinal());
        msg.replyTo = new Messenger(incomingHandler);
        Bundle data = new Bundle();
        // The building's map file path identifies the map to the service; a null building or map
        // file throws NullPointerException here.
        data.putString("idmFile", building.getIndoorsMapFile().getAbsolutePath());
        msg.setData(data);
        sendMessage(msg);
    }

    /**
     * Works like getZones, but sends SERVICE_GET_DEBUG_ZONES and accepts only the
     * CLIENT_GET_DEBUG_ZONES reply.
     */
    public void getDebugZones(Building building, final ZoneCallback callback) {
        Handler.Callback callbackHandler = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                MessageType messageType = MessageType.values()[msg.what];
                switch (messageType) {
                    case CLIENT_GET_DEBUG_ZONES:
                        Bundle bundle = msg.getData();
                        bundle.setClassLoader(Zone.class.getClassLoader());
                        List<Zone> zones = bundle.getParcelableArrayList("zones");
                        callback.setZones(zones);
                        break;
                    case CLIENT_ERROR:
                        callback.setZones(new ArrayList<Zone>());
                        break;
                    default:
                        throw new IndoorsException("getZones: unknown msg code");
                }
                return true;
            }
        };
        Handler incomingHandler = new Handler(Looper.getMainLooper(), callbackHandler);
        Message msg = Message.obtain(null, MessageType.SERVICE_GET_DEBUG_ZONES.ordinal());
        msg.replyTo = new Messenger(incomingHandler);
        Bundle data = new Bundle();
        data.putString("idmFile", building.getIndoorsMapFile().getAbsolutePath());
        msg.setData(data);
        sendMessage(msg);
    }

    /**
     * Checks run in this order: not bound, then not connected, then not authenticated. Only
     * SERVICE_REGISTER_CLIENT and SERVICE_UNREGISTER_CLIENT may pass before CLIENT_REGISTERED
     * arrives.
     */
    public void sendMessage(Message msg) {
        if (!bound) {
            throw new IllegalStateException("not bound to service, call doBindService first");
        }
        if (serviceMessenger == null) {
            throw new IllegalStateException("no connected to service, wait for onServiceConnected");
        }
        if (!authenticated
                && msg.what != MessageType.SERVICE_REGISTER_CLIENT.ordinal()
                && msg.what != MessageType.SERVICE_UNREGISTER_CLIENT.ordinal()) {
            throw new IllegalStateException("not authenticated" + msg.what + " " + MessageType.SERVICE_REGISTER_CLIENT.ordinal());
        }
        // Every message carries the main-listener messenger, in addition to any per-request
        // replyTo handler.
        msg.getData().putParcelable("mainListener", messenger);
        if (msg.replyTo == null) {
            msg.replyTo = messenger;
        }
        try {
            // A RemoteException is only logged, and the calling method returns normally.
            serviceMessenger.send(msg);
        } catch (RemoteException e) {
            log.error("Could not send Command " + msg.what + ". Indoors connection broken.");
        }
    }

    /**
     * Works like setLocatedBuilding, but names the building by a numeric id instead of a local map
     * file path.
     */
    public void setLocatedCloudBuilding(long buildingId, LocalizationParameters params) {
        Message msg = Message.obtain(null, MessageType.SERVICE_LOCATE_CLOUD_BUILDING.ordinal());
        Bundle b = new Bundle();
        b.putLong("buildingId", buildingId);
        b.putParcelable("localizationParams", params);
        msg.setData(b);
        sendMessage(msg);
    }

}
