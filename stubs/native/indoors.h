/* Stand-in for the absent native positioning engine libIndoorsLocator (JNI side of the SWIG wrappers in
 * com.norlavik.locator): the helpers and types the stand-in's C files share.
 * One C file an area: jni.c (module init, threads, directors, logging, small containers), types.c (value
 * types and containers), network.c (NetworkManager and the HTTP objects the Java INetworkProvider fills),
 * cache.c (CacheManager), geo.c (GeoLocationUtil), providers.c (the Java providers as directors), input.c
 * (InputManager, InformationHub), locator.c (Locator, StrategyFactory, LocatorParams, DebugStream), smoother.c
 * (FrontendPositionSmoother), recorder.c (RecorderFactory, OnDemandRecorder, LocationRecorder), measure.c
 * (FingerprintPointRecorder, BeaconMeasureController), upload.c (the upload queue, UploadMonitor). Pointers cross to Java as jlong (P / JP); a native
 * named in indoorslocatorJNI.java is written J(mangled name), e.g. J(new_1MapLocation_1_1SWIG_10). */
#ifndef INDOORS_H
#define INDOORS_H

#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include "com_norlavik_locator_indoorslocatorJNI.h"

#define J(name) Java_com_norlavik_locator_indoorslocatorJNI_##name
#define P(type, j) ((type *)(intptr_t)(j))
#define JP(p) ((jlong)(intptr_t)(p))

/* ---- JVM and threads (jni.c) ---- */
extern JavaVM *jvm;
extern jclass jni_class; /* indoorslocatorJNI, global ref taken in swig_module_init */

/* The JNIEnv of the calling thread; a native thread is attached as a daemon on first use and
 * detached when it ends. */
JNIEnv *env_get(void);

/* ---- Directors: a native object whose virtual methods a Java subclass implements ---- */
/* A director struct starts with this member; self is a weak global ref to the Java object. */
typedef struct director { jobject self; } director;

void director_connect(JNIEnv *env, director *d, jobject self);
void director_release(JNIEnv *env, director *d);
/* Connects to the Java object of from (a director the caller was handed): an own weak ref that outlives from. */
void director_copy(JNIEnv *env, director *to, director *from);
/* Local ref to the Java object, or NULL when it was never connected or has been collected. */
jobject director_ref(JNIEnv *env, director *d);
/* Ends an up-call: drops the local ref, prints and clears what Java threw; returns 1 if it threw. */
int upcall_end(JNIEnv *env, jobject self);

/* new_X, X_director_connect and delete_X of director class X (X has no '_'), Type starting with director. */
#define DIRECTOR_NATIVES(X, Type) \
    JNIEXPORT jlong JNICALL J(new_1##X)(JNIEnv *env, jclass c) { return JP(calloc(1, sizeof(Type))); } \
    JNIEXPORT void JNICALL J(X##_1director_1connect)(JNIEnv *env, jclass c, jobject self, jlong p, \
            jboolean own, jboolean weak) { director_connect(env, P(director, p), self); } \
    JNIEXPORT void JNICALL J(delete_1##X)(JNIEnv *env, jclass c, jlong p) { \
        director_release(env, P(director, p)); free(P(void, p)); }

/* The static SwigDirector_<name> methods of indoorslocatorJNI the stand-in calls, with their descriptors. */
#define L(c) "Lcom/norlavik/locator/" #c ";"
#define UPCALL_LIST(X) \
    X(ILocationProvider_initialize, "(" L(ILocationProvider) ")I") \
    X(ILocationProvider_enableOSLocalization, "(" L(ILocationProvider) "I)I") \
    X(ILocationProvider_disableOSLocalization, "(" L(ILocationProvider) ")I") \
    X(ILocationProvider_isOSLocalizationEnabled, "(" L(ILocationProvider) ")Z") \
    X(ILocationProvider_isOSLocalizationAvailable, "(" L(ILocationProvider) ")Z") \
    X(ILocationProvider_registerListener, "(" L(ILocationProvider) "J)I") \
    X(ILocationProvider_deregisterListener, "(" L(ILocationProvider) "J)I") \
    X(IRadioProvider_initialize, "(" L(IRadioProvider) ")I") \
    X(IRadioProvider_addListener, "(" L(IRadioProvider) "J)I") \
    X(IRadioProvider_removeListener, "(" L(IRadioProvider) "J)I") \
    X(IRadioProvider_setRadioPriority, "(" L(IRadioProvider) "II)I") \
    X(ISensorProvider_initialize, "(" L(ISensorProvider) "J)I") \
    X(ISensorProvider_enableSensor, "(" L(ISensorProvider) "III)I") \
    X(ISensorProvider_removeListener, "(" L(ISensorProvider) "J)I") \
    X(ISensorProvider_disableSensor, "(" L(ISensorProvider) "I)I") \
    X(ISensorProvider_disableAllSensors, "(" L(ISensorProvider) ")I") \
    X(ISensorProvider_hasSensor, "(" L(ISensorProvider) "I)Z") \
    X(INetworkProvider_checkInternetConnectivity, "(" L(INetworkProvider) ")Z") \
    X(INetworkProvider_httpRequest, "(" L(INetworkProvider) "JJJJ)J") \
    X(INetworkProvider_cancelRequest, "(" L(INetworkProvider) "J)V") \
    X(ICacheManagerListener_handleBuildingAvailableEvent, "(" L(ICacheManagerListener) "J)V") \
    X(ICacheManagerListener_handleTilesAvailableEvent, "(" L(ICacheManagerListener) "J)V") \
    X(ICacheManagerListener_onDownloadProgressUpdate, "(" L(ICacheManagerListener) "JJJLjava/lang/String;)V") \
    X(IOrientationListener_onOrientationChange, "(" L(IOrientationListener) "F)V") \
    X(IDebugStreamListener_valueAdded, "(" L(IDebugStreamListener) "Ljava/lang/String;Ljava/lang/String;)V") \
    X(ILocationListener_update, "(" L(ILocationListener) "J)V") \
    X(IFingerprintPointRecorderListener_finishedMeasurement, "(" L(IFingerprintPointRecorderListener) "JJ)V") \
    X(IFingerprintPointRecorderListener_onFailure, "(" L(IFingerprintPointRecorderListener) "JLjava/lang/String;)V") \
    X(IBeaconMeasureControllerListener_updateBeaconList, "(" L(IBeaconMeasureControllerListener) "J)V") \
    X(IBeaconMeasureControllerListener_finishedUploads, "(" L(IBeaconMeasureControllerListener) "Z)V") \
    X(IUploadMonitorListener_startedUpload, "(" L(IUploadMonitorListener) "J)V") \
    X(IUploadMonitorListener_finishedUpload, "(" L(IUploadMonitorListener) "JZ)V") \
    X(IFrontendPositionReceiver_onStart, "(" L(IFrontendPositionReceiver) ")V") \
    X(IFrontendPositionReceiver_onUpdate, "(" L(IFrontendPositionReceiver) "JII)V") \
    X(IFrontendPositionReceiver_onStop, "(" L(IFrontendPositionReceiver) ")V")

#define UPCALL_ENUM(name, sig) UP_##name,
enum { UPCALL_LIST(UPCALL_ENUM) UP_COUNT };
extern jmethodID upcalls[UP_COUNT];

/* Calls SwigDirector_<name>(java object of director d, ...); Kind is Int, Long or Boolean and type its C type.
 * Gives 0 when the Java object is gone. UPCALL_VOID likewise for void methods. */
#define UPCALL(Kind, type, env, d, name, ...) ({ type r_ = 0; jobject s_ = director_ref(env, (director *)(d)); \
    if (s_) { r_ = (*env)->CallStatic##Kind##Method(env, jni_class, upcalls[UP_##name], s_, ##__VA_ARGS__); \
        upcall_end(env, s_); } r_; })
#define UPCALL_VOID(env, d, name, ...) do { jobject s_ = director_ref(env, (director *)(d)); \
    if (s_) { (*env)->CallStaticVoidMethod(env, jni_class, upcalls[UP_##name], s_, ##__VA_ARGS__); \
        upcall_end(env, s_); } } while (0)

/* ---- Strings ---- */
char *jstr_dup(JNIEnv *env, jstring s);           /* malloc'd UTF-8 copy, "" for null */
jstring jstr(JNIEnv *env, const char *s);         /* new Java string, "" for NULL */
void str_set(char **field, JNIEnv *env, jstring s); /* frees *field, stores a copy of s */
char *str_fmt(const char *fmt, ...);              /* malloc'd printf */
void json_str(FILE *f, const char *s);            /* writes s as a JSON string literal */

/* ---- Growable array of fixed-size elements (the CppVectorOf* containers) ---- */
typedef struct vec { char *data; int n, cap; size_t size; } vec;
void *vec_add(vec *v);                 /* appends a zeroed element, returns it */
#define vec_at(v, i) ((void *)((v)->data + (size_t)(i) * (v)->size))
void vec_remove(vec *v, int i);
void vec_free(vec *v);
vec *vec_new(size_t size);
void strvec_free(vec *v);              /* vector of char *: frees the strings and the vector */
void strvec_copy(vec *to, const vec *from);

/* ---- Listener lists: add/remove/each; each holds the (recursive) lock, so after remove returns
 * no call to that listener is under way. ---- */
typedef struct listeners { pthread_mutex_t m; vec items; } listeners;
void listeners_init(listeners *l);
void listeners_add(listeners *l, void *item);
void listeners_remove(listeners *l, void *item);
void listeners_each(listeners *l, void (*fn)(void *item, void *arg), void *arg);
void listeners_free(listeners *l);

/* ---- One-shot result (CppAsyncResultOfNetworkStatus, CppFutureOfCacheManagerStatus) ---- */
typedef struct future { pthread_mutex_t m; pthread_cond_t c; int done, value, refs; } future;
future *future_new(int refs);
void future_init(future *f);
void future_set(future *f, int value);  /* the first set wins */
int future_get(future *f);              /* waits for set */
void future_unref(future *f);

/* ---- Value types (types.c) ---- */
typedef struct coord2 { double x, y; } coord2;           /* Coordinate2D */
typedef struct coord3 { double x, y, z; } coord3;        /* Coordinate3D */
typedef struct MapLocation { double x, y, z, x_error, y_error, z_error, accuracy; jlong timestamp; } MapLocation;
typedef struct GlobalLocation { double latpos, longpos, accuracy, altitude, altitudeAccuracy, speed, speedAccuracy,
    heading; jlong timestamp; } GlobalLocation;
typedef struct RadioData { jlong bssid; char *ssid; int rssi; jlong timestamp; } RadioData;
typedef struct RadioReceiver { int receiverId; char *receiverName; int radioType, scanType; } RadioReceiver;
typedef struct SensorData { int type, accuracy; jlong timestamp; vec values; /* float */ } SensorData;
typedef struct Beacon { int major_value, minor_value; char *uuid, *name; int rssi, radio_type; } Beacon;
typedef struct LocationUpdate { double x, y, z, error_x, error_y, error_z; jlong timestamp;
    vec current_zones, new_zones, left_zones; /* char * */ int valid; } LocationUpdate;
typedef struct BuildingInfo { jlong building_id; char *name, *description; int is_cached, is_online;
    double longitude, latitude, rotation; } BuildingInfo;
void location_update_free(LocationUpdate *u);

/* ---- HTTP through the Java INetworkProvider (network.c) ---- */
enum { HTTP_GET = 1, HTTP_HEAD = 2, HTTP_POST = 3, HTTP_PUT = 4 };  /* HttpMethod */
enum { NETWORK_OK, NETWORK_NO_CONNECTION, NETWORK_REQUEST_FAIL, NETWORK_REQUEST_CANCELED, NETWORK_RESPONSE_FAIL };
typedef struct strmap { vec pairs; /* char *[2] */ } strmap;  /* CppMapOfStringsAndStrings */
const char *strmap_get(strmap *m, const char *key);
void strmap_set(strmap *m, const char *key, const char *value);
void strmap_free(strmap *m);
typedef struct HttpRequest { int method; char *url, *body, *upload_file, *download_path; strmap headers; } HttpRequest;
typedef struct HttpResponse { int code; char *body, *download_file_name; strmap headers; } HttpResponse;
typedef void (*progress_fn)(void *ctx, jlong done, jlong total);
typedef struct IProgressListener { progress_fn fn; void *ctx; } IProgressListener;
/* One request: the objects handed to INetworkProvider.httpRequest, its id and the status Java sets. */
typedef struct net_call { HttpRequest req; HttpResponse resp; IProgressListener progress; future status; jlong id; } net_call;

typedef struct NetworkManager NetworkManager;
NetworkManager *nm_ref(NetworkManager *nm);
void nm_unref(NetworkManager *nm);
const char *nm_dir(NetworkManager *nm);  /* the directory it was made with */
/* Starts a request for path (relative to the base URL, or a full http(s) URL): body may be "" , upload_file
 * and download_dir NULL; a download is saved by Java into download_dir under resp.download_file_name.
 * Never NULL; when no provider is there the status is NETWORK_NO_CONNECTION at once. */
net_call *net_start(JNIEnv *env, NetworkManager *nm, int method, const char *path, const char *body,
                    const char *upload_file, const char *download_dir, progress_fn fn, void *ctx);
int net_wait(net_call *c);   /* waits for the NetworkStatus; never on the thread that runs Java's main looper */
void net_cancel(JNIEnv *env, NetworkManager *nm, net_call *c);
void net_free(net_call *c);

/* ---- Map cache (cache.c) ---- */
typedef struct CacheManager CacheManager;
char *cache_building_path(CacheManager *cm, jlong id);  /* malloc'd path of the map database */
void mkdirs(const char *path);                          /* creates path and its parents */

/* ---- What the Java providers deliver (input.c) ---- */
typedef struct InputManager InputManager;
jlong now_ms(void);  /* wall clock */
/* One radio sighting: identity as RadioData carries it, the receiver's RadioType (-1 unknown), the Java
 * timestamp and the time it arrived (now_ms). */
typedef struct sighting { jlong bssid; char *ssid; int rssi, receiver, radio_type; jlong timestamp, received; } sighting;
typedef struct sensor_sample { int type, accuracy, n; jlong timestamp; float values[8]; } sensor_sample;
enum { SAMPLE_RADIO, SAMPLE_SENSOR, SAMPLE_GPS, SAMPLE_GROUND_TRUTH, SAMPLE_LOCATION };
/* A sample as it arrives (kind names the one member set); valid only during the call. */
typedef struct input_sample { int kind; const sighting *radio; const sensor_sample *sensor; const GlobalLocation *gps;
    const MapLocation *ground_truth; const LocationUpdate *location; } input_sample;
/* Native code that wants each sample: fn is called on the delivering thread. */
typedef struct input_tap { void (*fn)(void *ctx, const input_sample *s); void *ctx; } input_tap;
/* The latest sample of each SensorType (timestamp 0: none yet), OS location fix and ground truth (mm). */
typedef struct input_state { sensor_sample sensors[26]; GlobalLocation gps; MapLocation ground_truth; } input_state;
InputManager *input_ref(InputManager *im);
void input_unref(InputManager *im);
void input_start(JNIEnv *env, InputManager *im);   /* starts the Java providers, once */
void input_tap_add(JNIEnv *env, InputManager *im, input_tap *t);  /* starts the providers first */
void input_tap_remove(InputManager *im, input_tap *t);             /* no call to t after it returns */
void input_publish(InputManager *im, const input_sample *s);       /* hands a sample (a position) to the taps */
/* One more (on) or one less user of radio data: while there are users, each radio type heard of runs HIGH. */
void input_radio_need(JNIEnv *env, InputManager *im, int on);
/* Likewise for a SensorType besides the rotation vector, which runs from the start: enabled while needed. */
void input_sensor_need(JNIEnv *env, InputManager *im, int type, int on);
void input_sightings(InputManager *im, jlong since, vec *out);  /* copies of those received since; sightings_free */
void sightings_free(vec *v);
void input_latest(InputManager *im, input_state *out);
int input_scan_rate(InputManager *im);                           /* emulated scan rate in ms, 0 if unset */
char *input_setting(InputManager *im, const char *key);          /* malloc'd copy of a writeSetting, or NULL */
#define K_RECORDING_SERVER_BASE_URL "recordingServerBaseUrl"     /* LocatorParams.kRecordingServerBaseUrl */

/* ---- Recorders (recorder.c, measure.c) and uploads (upload.c) ---- */
/* What RecorderFactory keeps and each recorder it makes copies (own references). */
typedef struct RecorderFactory { InputManager *im; NetworkManager *nm; char *dir; } RecorderFactory;
void factory_copy(RecorderFactory *to, const RecorderFactory *from);
void factory_free(RecorderFactory *f);
enum { RADIO_TYPES = 6, RADIO_IBEACON = 5 };  /* RadioType values */
/* Moves file into nm's upload queue as the body of a POST to path (relative paths go to the REST base);
 * returns the entry's id. upload_run starts working through the queue unless that runs already. */
int upload_queue(NetworkManager *nm, const char *path, const char *file);
void upload_run(NetworkManager *nm);
int upload_send(JNIEnv *env, NetworkManager *nm, const char *path, const char *file);  /* POSTs file now: 1 if taken */
/* malloc'd path of rest on the recording server (setting K_RECORDING_SERVER_BASE_URL), else on the REST base */
char *recording_path(InputManager *im, const char *rest);

/* ---- DebugStream (locator.c): name = value to every IDebugStreamListener ---- */
void debug_put(const char *name, const char *value);

#endif
