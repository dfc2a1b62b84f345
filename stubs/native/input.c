/* Stand-in for the absent native positioning engine libIndoorsLocator: InputManager, which starts the Java
 * providers it is given (radio, sensors, OS location) on first need and buffers what they deliver through the
 * native listener it registers with each of them (IRadioProviderListener, ISensorProviderListener,
 * ILocationProviderListener); and InformationHub, which turns rotation-vector samples into the azimuth its
 * orientation listeners get. */
#include "indoors.h"
#include <math.h>
#include <string.h>
#include <time.h>

enum { RADIO_PRIORITY_OFF, RADIO_PRIORITY_HIGH = 2 };  /* RadioPriority */
enum { SENSOR_ROTATION_QUATERNION = 10, SENSOR_TYPES = 26, ROTATION_RATE_US = 20000 };
enum { RING = 2048 /* sightings kept */, ORIENTATION_MS = 100 /* at most ten azimuths a second */ };

/* What Java holds as each of the three native listeners. A Java thread may still be inside a call when the
 * InputManager goes, so the port stays (unfreed) and is only cut off from it. */
typedef struct input_port { InputManager *im; } input_port;
static pthread_mutex_t port_gate = PTHREAD_MUTEX_INITIALIZER;

typedef struct { int id, type; } receiver;

struct InputManager {
    pthread_mutex_t m;               /* guards what follows; never held during an up-call */
    int refs;                        /* Java's, and one per Locator and InformationHub */
    director radio, sensor, location; /* own weak refs to the Java providers */
    input_port *port;
    int started, radio_users;
    int sensor_users[SENSOR_TYPES];  /* users of each sensor type besides the rotation vector */
    int raised[RADIO_TYPES];         /* radio types set to HIGH */
    vec receivers;                   /* receiver */
    sighting ring[RING];
    long stored;                     /* sightings ever stored */
    input_state state;
    strmap settings;
    int scan_rate;
    listeners taps;                  /* input_tap * */
};

jlong now_ms(void) {
    struct timespec t;
    clock_gettime(CLOCK_REALTIME, &t);
    return (jlong)t.tv_sec * 1000 + t.tv_nsec / 1000000;
}

InputManager *input_ref(InputManager *im) {
    pthread_mutex_lock(&im->m);
    im->refs++;
    pthread_mutex_unlock(&im->m);
    return im;
}

void input_unref(InputManager *im) {
    pthread_mutex_lock(&im->m);
    int last = --im->refs == 0;
    pthread_mutex_unlock(&im->m);
    if (!last) return;
    JNIEnv *env = env_get();
    director_release(env, &im->radio);
    director_release(env, &im->sensor);
    director_release(env, &im->location);
    for (int i = 0; i < RING; i++) free(im->ring[i].ssid);
    vec_free(&im->receivers);
    strmap_free(&im->settings);
    listeners_free(&im->taps);
    pthread_mutex_destroy(&im->m);
    free(im);
}

/* The InputManager behind a listener pointer Java calls, referenced, or NULL once it is gone. */
static InputManager *port_im(jlong p) {
    pthread_mutex_lock(&port_gate);
    InputManager *im = P(input_port, p)->im;
    if (im) input_ref(im);
    pthread_mutex_unlock(&port_gate);
    return im;
}

JNIEXPORT jlong JNICALL J(new_1InputManager)(JNIEnv *env, jclass c, jlong radio, jobject ro, jlong sensor,
                                            jobject so, jlong location, jobject lo, jlong cache, jobject co) {
    InputManager *im = calloc(1, sizeof(InputManager));
    pthread_mutex_init(&im->m, NULL);
    im->refs = 1;
    director_copy(env, &im->radio, P(director, radio));
    director_copy(env, &im->sensor, P(director, sensor));
    director_copy(env, &im->location, P(director, location));
    im->port = malloc(sizeof(input_port));
    im->port->im = im;
    im->receivers.size = sizeof(receiver);
    im->settings.pairs.size = 2 * sizeof(char *);
    listeners_init(&im->taps);
    /* The providers are initialized at once: their release in LocatorService assumes it. */
    UPCALL(Int, jint, env, &im->radio, IRadioProvider_initialize);
    UPCALL(Int, jint, env, &im->sensor, ISensorProvider_initialize, JP(im->port));
    UPCALL(Int, jint, env, &im->location, ILocationProvider_initialize);
    return JP(im);
}

/* Takes back the listeners given to the providers before returning. */
JNIEXPORT void JNICALL J(delete_1InputManager)(JNIEnv *env, jclass c, jlong p) {
    InputManager *im = P(InputManager, p);
    pthread_mutex_lock(&port_gate);
    im->port->im = NULL;
    pthread_mutex_unlock(&port_gate);
    if (im->started) {
        jlong port = JP(im->port);
        UPCALL(Int, jint, env, &im->radio, IRadioProvider_removeListener, port);
        UPCALL(Int, jint, env, &im->sensor, ISensorProvider_removeListener, port);
        UPCALL(Int, jint, env, &im->sensor, ISensorProvider_disableSensor, SENSOR_ROTATION_QUATERNION);
        UPCALL(Int, jint, env, &im->location, ILocationProvider_deregisterListener, port);
    }
    input_unref(im);
}

void input_start(JNIEnv *env, InputManager *im) {
    pthread_mutex_lock(&im->m);
    int first = !im->started;
    im->started = 1;
    pthread_mutex_unlock(&im->m);
    if (!first) return;
    jlong port = JP(im->port);
    UPCALL(Int, jint, env, &im->radio, IRadioProvider_addListener, port); /* the receivers come back at once */
    UPCALL(Int, jint, env, &im->sensor, ISensorProvider_enableSensor, SENSOR_ROTATION_QUATERNION, ROTATION_RATE_US, 0);
    UPCALL(Int, jint, env, &im->location, ILocationProvider_registerListener, port);
}

/* Brings each radio type to HIGH while there are users of radio data and a receiver of that type, else OFF. */
static void set_priorities(JNIEnv *env, InputManager *im) {
    for (int type = 0; type < RADIO_TYPES; type++) {
        pthread_mutex_lock(&im->m);
        int want = 0;
        for (int i = 0; i < im->receivers.n && im->radio_users > 0; i++)
            want |= ((receiver *)vec_at(&im->receivers, i))->type == type;
        int change = want != im->raised[type];
        im->raised[type] = want;
        pthread_mutex_unlock(&im->m);
        if (change)
            UPCALL(Int, jint, env, &im->radio, IRadioProvider_setRadioPriority, type,
                   want ? RADIO_PRIORITY_HIGH : RADIO_PRIORITY_OFF);
    }
}

void input_radio_need(JNIEnv *env, InputManager *im, int on) {
    input_start(env, im);
    pthread_mutex_lock(&im->m);
    im->radio_users += on ? 1 : -1;
    pthread_mutex_unlock(&im->m);
    set_priorities(env, im);
}

void input_sensor_need(JNIEnv *env, InputManager *im, int type, int on) {
    input_start(env, im);
    pthread_mutex_lock(&im->m);
    int before = im->sensor_users[type], after = im->sensor_users[type] += on ? 1 : -1;
    pthread_mutex_unlock(&im->m);
    if (!before && after) UPCALL(Int, jint, env, &im->sensor, ISensorProvider_enableSensor, type, ROTATION_RATE_US, 0);
    if (before && !after) UPCALL(Int, jint, env, &im->sensor, ISensorProvider_disableSensor, type);
}

static void tap_call(void *item, void *arg) {
    input_tap *t = item;
    t->fn(t->ctx, arg);
}

void input_tap_add(JNIEnv *env, InputManager *im, input_tap *t) {
    input_start(env, im);
    listeners_add(&im->taps, t);
}

void input_tap_remove(InputManager *im, input_tap *t) { listeners_remove(&im->taps, t); }

void input_publish(InputManager *im, const input_sample *s) { listeners_each(&im->taps, tap_call, (void *)s); }

void input_sightings(InputManager *im, jlong since, vec *out) {
    out->size = sizeof(sighting);
    pthread_mutex_lock(&im->m);
    for (long i = im->stored > RING ? im->stored - RING : 0; i < im->stored; i++) {
        sighting *s = &im->ring[i % RING];
        if (s->received < since) continue;
        sighting *copy = vec_add(out);
        *copy = *s;
        copy->ssid = strdup(s->ssid);
    }
    pthread_mutex_unlock(&im->m);
}

void sightings_free(vec *v) {
    for (int i = 0; i < v->n; i++) free(((sighting *)vec_at(v, i))->ssid);
    vec_free(v);
}

void input_latest(InputManager *im, input_state *out) {
    pthread_mutex_lock(&im->m);
    *out = im->state;
    pthread_mutex_unlock(&im->m);
}

int input_scan_rate(InputManager *im) {
    pthread_mutex_lock(&im->m);
    int r = im->scan_rate;
    pthread_mutex_unlock(&im->m);
    return r;
}

char *input_setting(InputManager *im, const char *key) {
    pthread_mutex_lock(&im->m);
    const char *v = strmap_get(&im->settings, key);
    char *r = v ? strdup(v) : NULL;
    pthread_mutex_unlock(&im->m);
    return r;
}

JNIEXPORT void JNICALL J(InputManager_1writeSetting)(JNIEnv *env, jclass c, jlong p, jobject o, jstring key,
                                                    jstring value) {
    InputManager *im = P(InputManager, p);
    char *k = jstr_dup(env, key), *v = jstr_dup(env, value);
    pthread_mutex_lock(&im->m);
    strmap_set(&im->settings, k, v);
    pthread_mutex_unlock(&im->m);
    free(k);
    free(v);
}

JNIEXPORT void JNICALL J(InputManager_1setEmulatedScanRate)(JNIEnv *env, jclass c, jlong p, jobject o, jint ms) {
    InputManager *im = P(InputManager, p);
    pthread_mutex_lock(&im->m);
    im->scan_rate = ms;
    pthread_mutex_unlock(&im->m);
}

/* ---- IRadioProviderListener ---- */
JNIEXPORT void JNICALL J(IRadioProviderListener_1receiverAvailable)(JNIEnv *env, jclass c, jlong p, jobject o,
                                                                   jlong rp, jobject ro) {
    InputManager *im = port_im(p);
    if (!im) return;
    RadioReceiver *r = P(RadioReceiver, rp);
    pthread_mutex_lock(&im->m);
    int known = 0;
    for (int i = 0; i < im->receivers.n; i++) known |= ((receiver *)vec_at(&im->receivers, i))->id == r->receiverId;
    if (!known) *(receiver *)vec_add(&im->receivers) = (receiver){r->receiverId, r->radioType};
    pthread_mutex_unlock(&im->m);
    set_priorities(env, im);
    input_unref(im);
}

JNIEXPORT void JNICALL J(IRadioProviderListener_1receiverUnavailable)(JNIEnv *env, jclass c, jlong p, jobject o,
                                                                     jint id) {
    InputManager *im = port_im(p);
    if (!im) return;
    pthread_mutex_lock(&im->m);
    for (int i = 0; i < im->receivers.n; i++)
        if (((receiver *)vec_at(&im->receivers, i))->id == id) vec_remove(&im->receivers, i--);
    pthread_mutex_unlock(&im->m);
    set_priorities(env, im);
    input_unref(im);
}

/* The provider confirming a priority, and the end of a Wi-Fi scan: nothing to do, the Locator works by time. */
JNIEXPORT void JNICALL J(IRadioProviderListener_1receiverSwitchedRadioPriority)(JNIEnv *env, jclass c, jlong p,
                                                                               jobject o, jint priority, jint id) {}
JNIEXPORT void JNICALL J(IRadioProviderListener_1scanFinished)(JNIEnv *env, jclass c, jlong p, jobject o, jint id) {}

JNIEXPORT void JNICALL J(IRadioProviderListener_1gotData)(JNIEnv *env, jclass c, jlong p, jobject o, jlong dp,
                                                         jobject dobj, jint receiver_id) {
    InputManager *im = port_im(p);
    if (!im) return;
    RadioData *d = P(RadioData, dp);
    sighting s = {d->bssid, d->ssid ? d->ssid : "", d->rssi, receiver_id, -1, d->timestamp, now_ms()};
    pthread_mutex_lock(&im->m);
    for (int i = 0; i < im->receivers.n; i++) {
        receiver *r = vec_at(&im->receivers, i);
        if (r->id == receiver_id) s.radio_type = r->type;
    }
    sighting *slot = &im->ring[im->stored++ % RING];
    free(slot->ssid);
    *slot = s;
    slot->ssid = strdup(s.ssid);
    pthread_mutex_unlock(&im->m);
    input_publish(im, &(input_sample){SAMPLE_RADIO, .radio = &s});
    input_unref(im);
}

/* ---- ISensorProviderListener ---- */
JNIEXPORT void JNICALL J(ISensorProviderListener_1gotData)(JNIEnv *env, jclass c, jlong p, jobject o, jlong dp,
                                                          jobject dobj) {
    InputManager *im = port_im(p);
    if (!im) return;
    SensorData *d = P(SensorData, dp);
    sensor_sample s = {d->type, d->accuracy, d->values.n < 8 ? d->values.n : 8, d->timestamp};
    if (s.n) memcpy(s.values, d->values.data, s.n * sizeof(float));
    pthread_mutex_lock(&im->m);
    if (s.type >= 0 && s.type < SENSOR_TYPES) im->state.sensors[s.type] = s;
    pthread_mutex_unlock(&im->m);
    input_publish(im, &(input_sample){SAMPLE_SENSOR, .sensor = &s});
    input_unref(im);
}

/* ---- ILocationProviderListener: OS fixes and ground truth ---- */
JNIEXPORT void JNICALL J(ILocationProviderListener_1updateLocation_1_1SWIG_10)(JNIEnv *env, jclass c, jlong p,
                                                                              jobject o, jlong gp, jobject go) {
    InputManager *im = port_im(p);
    if (!im) return;
    pthread_mutex_lock(&im->m);
    im->state.gps = *P(GlobalLocation, gp);
    pthread_mutex_unlock(&im->m);
    input_publish(im, &(input_sample){SAMPLE_GPS, .gps = P(GlobalLocation, gp)});
    input_unref(im);
}

JNIEXPORT void JNICALL J(ILocationProviderListener_1updateLocation_1_1SWIG_11)(JNIEnv *env, jclass c, jlong p,
                                                                              jobject o, jlong mp, jobject mo) {
    InputManager *im = port_im(p);
    if (!im) return;
    pthread_mutex_lock(&im->m);
    im->state.ground_truth = *P(MapLocation, mp);
    pthread_mutex_unlock(&im->m);
    input_publish(im, &(input_sample){SAMPLE_GROUND_TRUTH, .ground_truth = P(MapLocation, mp)});
    input_unref(im);
}

JNIEXPORT void JNICALL J(ILocationProviderListener_1notifyLocationStatus)(JNIEnv *env, jclass c, jlong p, jobject o,
                                                                         jint status) {}

/* ---- InformationHub: the azimuth of each rotation vector, as Android's SensorManager.getRotationMatrixFromVector
 * followed by getOrientation gives it (radians, clockwise from north) ---- */
typedef struct InformationHub {
    InputManager *im;
    input_tap tap;
    listeners listeners;  /* director * of IOrientationListener */
    int tapped;
    jlong last;           /* when the last azimuth went out */
} InformationHub;

static float azimuth(const sensor_sample *s) {
    double x = s->values[0], y = s->values[1], z = s->values[2];
    double w = s->n > 3 ? s->values[3] : sqrt(fmax(0, 1 - x * x - y * y - z * z));
    return (float)atan2(2 * (x * y - z * w), 1 - 2 * x * x - 2 * z * z);
}

static void send_orientation(void *listener, void *arg) {
    UPCALL_VOID(env_get(), listener, IOrientationListener_onOrientationChange, *(float *)arg);
}

static void hub_sample(void *ctx, const input_sample *s) {
    InformationHub *h = ctx;
    if (s->kind != SAMPLE_SENSOR || s->sensor->type != SENSOR_ROTATION_QUATERNION || s->sensor->n < 3) return;
    jlong now = now_ms();
    pthread_mutex_lock(&h->listeners.m);
    int due = now - h->last >= ORIENTATION_MS;
    if (due) h->last = now;
    pthread_mutex_unlock(&h->listeners.m);
    float a = azimuth(s->sensor);
    if (due) listeners_each(&h->listeners, send_orientation, &a);
}

JNIEXPORT jlong JNICALL J(new_1InformationHub)(JNIEnv *env, jclass c, jlong im, jobject imo) {
    InformationHub *h = calloc(1, sizeof(InformationHub));
    h->im = input_ref(P(InputManager, im));
    h->tap = (input_tap){hub_sample, h};
    listeners_init(&h->listeners);
    return JP(h);
}

JNIEXPORT void JNICALL J(delete_1InformationHub)(JNIEnv *env, jclass c, jlong p) {
    InformationHub *h = P(InformationHub, p);
    if (h->tapped) input_tap_remove(h->im, &h->tap);
    input_unref(h->im);
    listeners_free(&h->listeners);
    free(h);
}

/* The first listener starts the providers (sensors included) and the hub's share of their samples. */
JNIEXPORT void JNICALL J(InformationHub_1registerOrientationListener)(JNIEnv *env, jclass c, jlong p, jobject o,
                                                                     jlong l, jobject lo) {
    InformationHub *h = P(InformationHub, p);
    listeners_add(&h->listeners, P(void, l));
    pthread_mutex_lock(&h->listeners.m);
    int first = !h->tapped;
    h->tapped = 1;
    pthread_mutex_unlock(&h->listeners.m);
    if (first) input_tap_add(env, h->im, &h->tap);
}

JNIEXPORT void JNICALL J(InformationHub_1deregisterOrientationListener)(JNIEnv *env, jclass c, jlong p, jobject o,
                                                                       jlong l, jobject lo) {
    listeners_remove(&P(InformationHub, p)->listeners, P(void, l));
}

DIRECTOR_NATIVES(IOrientationListener, director)
