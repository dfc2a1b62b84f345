/* Stand-in for the absent native positioning engine libIndoorsLocator: the measuring tools RecorderFactory makes.
 *
 * FingerprintPointRecorder: measure(location in mm, z the floor) collects the sightings of the enabled radio types
 * that arrive during the measure duration (radio HIGH meanwhile). None: onFailure(location, kErrorNoRadioData).
 * Else the point is added to <dir>/fingerprints/<building>.csv (x;y;z;timestamp;readings), which
 * getAllFingerprintPointLocations lists for the building set, the fingerprint (JSON with every reading) is queued
 * for upload to measurements/fingerprints (sent when the UploadMonitor triggers), and finishedMeasurement follows.
 *
 * BeaconMeasureController: while scanning, every LIST_MS the iBeacons heard in the last WINDOW_MS (identity
 * "UUID.MAJOR.MINOR" as RadioData.ssid carries it; mean RSSI, strongest first) go to its listeners as Beacons;
 * addBeaconAt places a beacon at a location (again: moves it); upload POSTs the placed beacons (JSON) to
 * measurements/beacons, drops those the server took and tells the listeners whether it did; cancel drops them. */
#define _GNU_SOURCE
#include "indoors.h"
#include <string.h>
#include <strings.h>
#include <time.h>
#include <unistd.h>

enum { DEFAULT_DURATION_MS = 10000, LIST_MS = 1000, WINDOW_MS = 3000 };
enum { OK, FAIL_PARAMETERS = 2 };  /* ErrorStatus */
static const char NO_RADIO_DATA[] = "no radio data";

static struct timespec until(jlong ms) { return (struct timespec){ms / 1000, ms % 1000 * 1000000}; }

/* ---- FingerprintPointRecorder ---- */
typedef struct FingerprintPointRecorder {
    pthread_mutex_t m;
    pthread_cond_t c;
    RecorderFactory f;
    director listener;
    char *device;
    jlong building, duration;
    int enabled[RADIO_TYPES];
    int measuring, canceled, joinable;
    pthread_t thread;
    MapLocation at;
    jlong started;
    vec readings;  /* sighting */
    input_tap tap;
} FingerprintPointRecorder;

static void fp_sample(void *ctx, const input_sample *s) {
    FingerprintPointRecorder *r = ctx;
    if (s->kind != SAMPLE_RADIO) return;
    int type = s->radio->radio_type;
    pthread_mutex_lock(&r->m);
    if (r->measuring && type >= 0 && type < RADIO_TYPES && r->enabled[type]) {
        sighting *copy = vec_add(&r->readings);
        *copy = *s->radio;
        copy->ssid = strdup(s->radio->ssid);
    }
    pthread_mutex_unlock(&r->m);
}

/* Adds the point to the building's list and queues its fingerprint for upload. */
static void fp_store(FingerprintPointRecorder *r, const MapLocation *at, vec *readings, jlong building,
                     const char *device, jlong duration) {
    char *dir = str_fmt("%s/fingerprints", r->f.dir), *csv = str_fmt("%s/%lld.csv", dir, (long long)building);
    char *json = str_fmt("%s/%lld-%lld.json", dir, (long long)building, (long long)at->timestamp);
    mkdirs(dir);
    FILE *f = fopen(csv, "a");
    if (f) {
        fprintf(f, "%.1f;%.1f;%.0f;%lld;%d\n", at->x, at->y, at->z, (long long)at->timestamp, readings->n);
        fclose(f);
    }
    if ((f = fopen(json, "w"))) {
        fprintf(f, "{\"buildingId\":%lld,\"device\":", (long long)building);
        json_str(f, device);
        fprintf(f, ",\"x\":%.1f,\"y\":%.1f,\"z\":%.0f,\"timestamp\":%lld,\"duration\":%lld,\"readings\":[", at->x, at->y,
                at->z, (long long)at->timestamp, (long long)duration);
        for (int i = 0; i < readings->n; i++) {
            sighting *s = vec_at(readings, i);
            fprintf(f, "%s{\"bssid\":%lld,\"ssid\":", i ? "," : "", (long long)s->bssid);
            json_str(f, s->ssid);
            fprintf(f, ",\"rssi\":%d,\"radioType\":%d,\"timestamp\":%lld}", s->rssi, s->radio_type, (long long)s->timestamp);
        }
        fputs("]}", f);
        fclose(f);
        upload_queue(r->f.nm, "measurements/fingerprints", json);
    }
    char *value = str_fmt("%d readings at %.0f,%.0f,%.0f", readings->n, at->x, at->y, at->z);
    debug_put("fingerprint", value);
    free(value); free(dir); free(csv); free(json);
}

static void *fp_run(void *arg) {
    FingerprintPointRecorder *r = arg;
    JNIEnv *env = env_get();
    pthread_mutex_lock(&r->m);
    struct timespec end = until(r->started + r->duration);
    while (!r->canceled && pthread_cond_timedwait(&r->c, &r->m, &end) == 0) {}
    pthread_mutex_unlock(&r->m);
    input_tap_remove(r->f.im, &r->tap);
    input_radio_need(env, r->f.im, 0);

    pthread_mutex_lock(&r->m);
    int canceled = r->canceled;
    MapLocation at = r->at;
    vec readings = r->readings;
    r->readings = (vec){.size = sizeof(sighting)};
    jlong building = r->building, duration = r->duration;
    char *device = strdup(r->device);
    r->measuring = 0;
    pthread_mutex_unlock(&r->m);
    if (!canceled && !readings.n) {
        jstring error = jstr(env, NO_RADIO_DATA);
        UPCALL_VOID(env, &r->listener, IFingerprintPointRecorderListener_onFailure, JP(&at), error);
        (*env)->DeleteLocalRef(env, error);
    } else if (!canceled) {
        fp_store(r, &at, &readings, building, device, duration);
        UPCALL_VOID(env, &r->listener, IFingerprintPointRecorderListener_finishedMeasurement, JP(&at), duration);
    }
    sightings_free(&readings);
    free(device);
    return NULL;
}

JNIEXPORT jlong JNICALL J(RecorderFactory_1getFingerprintPointRecorder)(JNIEnv *env, jclass c, jlong p, jobject o) {
    FingerprintPointRecorder *r = calloc(1, sizeof(FingerprintPointRecorder));
    pthread_mutex_init(&r->m, NULL);
    pthread_cond_init(&r->c, NULL);
    factory_copy(&r->f, P(RecorderFactory, p));
    r->device = strdup("");
    r->duration = DEFAULT_DURATION_MS;
    for (int i = 0; i < RADIO_TYPES; i++) r->enabled[i] = 1;
    r->readings.size = sizeof(sighting);
    r->tap = (input_tap){fp_sample, r};
    return JP(r);
}

/* Ends a measurement under way without a result and waits for its thread. */
JNIEXPORT void JNICALL J(FingerprintPointRecorder_1cancel)(JNIEnv *env, jclass c, jlong p, jobject o) {
    FingerprintPointRecorder *r = P(FingerprintPointRecorder, p);
    pthread_mutex_lock(&r->m);
    r->canceled = 1;
    pthread_cond_signal(&r->c);
    int join = r->joinable;
    r->joinable = 0;
    pthread_mutex_unlock(&r->m);
    if (join) pthread_join(r->thread, NULL);
}

JNIEXPORT void JNICALL J(delete_1FingerprintPointRecorder)(JNIEnv *env, jclass c, jlong p) {
    FingerprintPointRecorder *r = P(FingerprintPointRecorder, p);
    J(FingerprintPointRecorder_1cancel)(env, c, p, NULL);
    director_release(env, &r->listener);
    factory_free(&r->f);
    free(r->device);
    vec_free(&r->readings);
    pthread_cond_destroy(&r->c);
    pthread_mutex_destroy(&r->m);
    free(r);
}

/* false while another measurement runs */
JNIEXPORT jboolean JNICALL J(FingerprintPointRecorder_1measure)(JNIEnv *env, jclass c, jlong p, jobject o, jlong lp,
                                                                jobject lo) {
    FingerprintPointRecorder *r = P(FingerprintPointRecorder, p);
    pthread_mutex_lock(&r->m);
    int busy = r->measuring, join = r->joinable;
    r->joinable = 0;
    pthread_mutex_unlock(&r->m);
    if (busy) return JNI_FALSE;
    if (join) pthread_join(r->thread, NULL);  /* the last one, done */
    pthread_mutex_lock(&r->m);
    r->measuring = 1;
    r->canceled = 0;
    r->at = *P(MapLocation, lp);
    r->started = r->at.timestamp = now_ms();
    pthread_mutex_unlock(&r->m);
    input_radio_need(env, r->f.im, 1);
    input_tap_add(env, r->f.im, &r->tap);
    pthread_mutex_lock(&r->m);
    pthread_create(&r->thread, NULL, fp_run, r);
    r->joinable = 1;
    pthread_mutex_unlock(&r->m);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL J(FingerprintPointRecorder_1setListener)(JNIEnv *env, jclass c, jlong p, jobject o, jlong l,
                                                                jobject lo) {
    FingerprintPointRecorder *r = P(FingerprintPointRecorder, p);
    pthread_mutex_lock(&r->m);
    director_copy(env, &r->listener, P(director, l));
    pthread_mutex_unlock(&r->m);
}

/* Sets one field under the recorder's lock. */
#define FP_SET(p, stmt) do { FingerprintPointRecorder *r_ = P(FingerprintPointRecorder, p); \
    pthread_mutex_lock(&r_->m); r_->stmt; pthread_mutex_unlock(&r_->m); } while (0)

JNIEXPORT void JNICALL J(FingerprintPointRecorder_1setDeviceName)(JNIEnv *env, jclass c, jlong p, jobject o, jstring s) {
    char *name = jstr_dup(env, s);
    FingerprintPointRecorder *r = P(FingerprintPointRecorder, p);
    pthread_mutex_lock(&r->m);
    free(r->device);
    r->device = name;
    pthread_mutex_unlock(&r->m);
}
JNIEXPORT void JNICALL J(FingerprintPointRecorder_1setMeasureDuration)(JNIEnv *env, jclass c, jlong p, jobject o,
                                                                       jlong ms) {
    FP_SET(p, duration = ms);
}
JNIEXPORT void JNICALL J(FingerprintPointRecorder_1resetMeasureDuration)(JNIEnv *env, jclass c, jlong p, jobject o) {
    FP_SET(p, duration = DEFAULT_DURATION_MS);
}
JNIEXPORT jlong JNICALL J(FingerprintPointRecorder_1getMeasureDuration)(JNIEnv *env, jclass c, jlong p, jobject o) {
    return P(FingerprintPointRecorder, p)->duration;
}
JNIEXPORT void JNICALL J(FingerprintPointRecorder_1setBuildingID)(JNIEnv *env, jclass c, jlong p, jobject o, jlong id) {
    FP_SET(p, building = id);
}
JNIEXPORT void JNICALL J(FingerprintPointRecorder_1setRadioTypeEnabled)(JNIEnv *env, jclass c, jlong p, jobject o,
                                                                        jint type, jboolean on) {
    if (type >= 0 && type < RADIO_TYPES) FP_SET(p, enabled[type] = on);
}

JNIEXPORT jlong JNICALL J(FingerprintPointRecorder_1getAllFingerprintPointLocations)(JNIEnv *env, jclass c, jlong p,
                                                                                     jobject o) {
    FingerprintPointRecorder *r = P(FingerprintPointRecorder, p);
    vec *points = vec_new(sizeof(MapLocation));
    pthread_mutex_lock(&r->m);
    char *csv = str_fmt("%s/fingerprints/%lld.csv", r->f.dir, (long long)r->building);
    pthread_mutex_unlock(&r->m);
    FILE *f = fopen(csv, "r");
    MapLocation at = {0};
    long long timestamp;
    while (f && fscanf(f, "%lf;%lf;%lf;%lld;%*d\n", &at.x, &at.y, &at.z, &timestamp) == 4) {
        at.timestamp = timestamp;
        *(MapLocation *)vec_add(points) = at;
    }
    if (f) fclose(f);
    free(csv);
    return JP(points);
}

JNIEXPORT jstring JNICALL J(IFingerprintPointRecorderListener_1kErrorNoRadioData_1get)(JNIEnv *env, jclass c) {
    return jstr(env, NO_RADIO_DATA);
}

DIRECTOR_NATIVES(IFingerprintPointRecorderListener, director)

/* ---- BeaconMeasureController ---- */
typedef struct { Beacon beacon; MapLocation at; } placement;

typedef struct BeaconMeasureController {
    pthread_mutex_t m;
    pthread_cond_t c;
    int refs;              /* Java's and one per upload under way */
    RecorderFactory f;
    listeners listeners;   /* own director copies of IBeaconMeasureControllerListener */
    int scanning, stopping;
    pthread_t thread;
    vec placed;            /* placement */
} BeaconMeasureController;

static void beacon_free(Beacon *b) {
    free(b->uuid);
    free(b->name);
}

static void free_listener(void *l, void *env) {
    director_release(env, l);
    free(l);
}

static void bmc_unref(BeaconMeasureController *b) {
    pthread_mutex_lock(&b->m);
    int last = --b->refs == 0;
    pthread_mutex_unlock(&b->m);
    if (!last) return;
    for (int i = 0; i < b->placed.n; i++) beacon_free(&((placement *)vec_at(&b->placed, i))->beacon);
    vec_free(&b->placed);
    listeners_each(&b->listeners, free_listener, env_get());
    listeners_free(&b->listeners);
    factory_free(&b->f);
    pthread_cond_destroy(&b->c);
    pthread_mutex_destroy(&b->m);
    free(b);
}

/* Splits "UUID.MAJOR.MINOR" into b; 0 if id is no such name. */
static int parse_beacon(const char *id, Beacon *b) {
    const char *minor = strrchr(id, '.');
    const char *major = minor ? memrchr(id, '.', minor - id) : NULL;
    if (!major || major == id) return 0;
    *b = (Beacon){atoi(major + 1), atoi(minor + 1), strndup(id, major - id), strdup(id), 0, RADIO_IBEACON};
    return 1;
}

static int stronger_beacon(const void *a, const void *b) { return ((const Beacon *)b)->rssi - ((const Beacon *)a)->rssi; }

static void send_list(void *listener, void *list) {
    UPCALL_VOID(env_get(), listener, IBeaconMeasureControllerListener_updateBeaconList, JP(list));
}

/* The iBeacons heard since `since`, mean RSSI, strongest first. */
static void heard_beacons(InputManager *im, jlong since, vec *out) {
    vec seen = {0}, sums = {.size = sizeof(int[2])};
    input_sightings(im, since, &seen);
    *out = (vec){.size = sizeof(Beacon)};
    for (int i = 0; i < seen.n; i++) {
        sighting *s = vec_at(&seen, i);
        Beacon parsed;
        int k = 0;
        while (k < out->n && strcasecmp(((Beacon *)vec_at(out, k))->name, s->ssid)) k++;
        if (s->radio_type != RADIO_IBEACON || (k == out->n && !parse_beacon(s->ssid, &parsed))) continue;
        if (k == out->n) *(Beacon *)vec_add(out) = parsed, vec_add(&sums);
        int *sum = vec_at(&sums, k);
        sum[0] += s->rssi, sum[1]++;
    }
    for (int k = 0; k < out->n; k++) ((Beacon *)vec_at(out, k))->rssi = ((int *)vec_at(&sums, k))[0] / ((int *)vec_at(&sums, k))[1];
    if (out->n) qsort(out->data, out->n, sizeof(Beacon), stronger_beacon);
    sightings_free(&seen);
    vec_free(&sums);
}

static void *bmc_scan(void *arg) {
    BeaconMeasureController *b = arg;
    pthread_mutex_lock(&b->m);
    while (!b->stopping) {
        struct timespec t = until(now_ms() + LIST_MS);
        while (!b->stopping && pthread_cond_timedwait(&b->c, &b->m, &t) == 0) {}
        if (b->stopping) break;
        pthread_mutex_unlock(&b->m);
        vec list;
        heard_beacons(b->f.im, now_ms() - WINDOW_MS, &list);
        listeners_each(&b->listeners, send_list, &list);
        char *count = str_fmt("%d", list.n);
        debug_put("beacons", count);
        free(count);
        for (int i = 0; i < list.n; i++) beacon_free(vec_at(&list, i));
        vec_free(&list);
        pthread_mutex_lock(&b->m);
    }
    pthread_mutex_unlock(&b->m);
    return NULL;
}

JNIEXPORT jlong JNICALL J(RecorderFactory_1getBeaconMeasureController)(JNIEnv *env, jclass c, jlong p, jobject o) {
    BeaconMeasureController *b = calloc(1, sizeof(BeaconMeasureController));
    pthread_mutex_init(&b->m, NULL);
    pthread_cond_init(&b->c, NULL);
    b->refs = 1;
    factory_copy(&b->f, P(RecorderFactory, p));
    listeners_init(&b->listeners);
    b->placed.size = sizeof(placement);
    return JP(b);
}

JNIEXPORT jint JNICALL J(BeaconMeasureController_1startScanning)(JNIEnv *env, jclass c, jlong p, jobject o) {
    BeaconMeasureController *b = P(BeaconMeasureController, p);
    if (b->scanning) return OK;
    input_radio_need(env, b->f.im, 1);
    b->stopping = 0;
    b->scanning = 1;
    pthread_create(&b->thread, NULL, bmc_scan, b);
    return OK;
}

/* Waits for the scanning thread, so no list is under way once it returns. */
JNIEXPORT jint JNICALL J(BeaconMeasureController_1stopScanning)(JNIEnv *env, jclass c, jlong p, jobject o) {
    BeaconMeasureController *b = P(BeaconMeasureController, p);
    if (!b->scanning) return OK;
    pthread_mutex_lock(&b->m);
    b->stopping = 1;
    pthread_cond_signal(&b->c);
    pthread_mutex_unlock(&b->m);
    pthread_join(b->thread, NULL);
    b->scanning = 0;
    input_radio_need(env, b->f.im, 0);
    return OK;
}

JNIEXPORT void JNICALL J(delete_1BeaconMeasureController)(JNIEnv *env, jclass c, jlong p) {
    J(BeaconMeasureController_1stopScanning)(env, c, p, NULL);
    bmc_unref(P(BeaconMeasureController, p));
}

JNIEXPORT jint JNICALL J(BeaconMeasureController_1registerListener)(JNIEnv *env, jclass c, jlong p, jobject o, jlong l,
                                                                   jobject lo) {
    director *own = calloc(1, sizeof(director));
    director_copy(env, own, P(director, l));
    listeners_add(&P(BeaconMeasureController, p)->listeners, own);
    return OK;
}

JNIEXPORT jint JNICALL J(BeaconMeasureController_1addBeaconAt)(JNIEnv *env, jclass c, jlong p, jobject o, jlong lp,
                                                               jobject lo, jlong bp, jobject bo) {
    BeaconMeasureController *b = P(BeaconMeasureController, p);
    Beacon *beacon = P(Beacon, bp);
    if (!beacon->uuid || !*beacon->uuid) return FAIL_PARAMETERS;
    pthread_mutex_lock(&b->m);
    placement *at = NULL;
    for (int i = 0; i < b->placed.n && !at; i++) {
        placement *e = vec_at(&b->placed, i);
        if (!strcasecmp(e->beacon.uuid, beacon->uuid) && e->beacon.major_value == beacon->major_value &&
            e->beacon.minor_value == beacon->minor_value) at = e;
    }
    if (at) beacon_free(&at->beacon);
    else at = vec_add(&b->placed);
    *at = (placement){*beacon, *P(MapLocation, lp)};
    at->beacon.uuid = strdup(beacon->uuid);
    at->beacon.name = strdup(beacon->name ? beacon->name : "");
    pthread_mutex_unlock(&b->m);
    return OK;
}

JNIEXPORT void JNICALL J(BeaconMeasureController_1cancel)(JNIEnv *env, jclass c, jlong p, jobject o) {
    BeaconMeasureController *b = P(BeaconMeasureController, p);
    J(BeaconMeasureController_1stopScanning)(env, c, p, o);
    pthread_mutex_lock(&b->m);
    for (int i = 0; i < b->placed.n; i++) beacon_free(&((placement *)vec_at(&b->placed, i))->beacon);
    b->placed.n = 0;
    pthread_mutex_unlock(&b->m);
}

static void send_uploaded(void *listener, void *ok) {
    UPCALL_VOID(env_get(), listener, IBeaconMeasureControllerListener_finishedUploads, (jboolean)*(int *)ok);
}

static void *bmc_upload(void *arg) {
    BeaconMeasureController *b = arg;
    JNIEnv *env = env_get();
    pthread_mutex_lock(&b->m);
    char *file = str_fmt("%s/beacons-%lld.json", b->f.dir, (long long)now_ms());
    FILE *f = fopen(file, "w");
    int sent = b->placed.n;
    for (int i = 0; f && i < sent; i++) {
        placement *e = vec_at(&b->placed, i);
        fputs(i ? "," : "{\"beacons\":[", f);
        fputs("{\"uuid\":", f);
        json_str(f, e->beacon.uuid);
        fprintf(f, ",\"major\":%d,\"minor\":%d,\"name\":", e->beacon.major_value, e->beacon.minor_value);
        json_str(f, e->beacon.name);
        fprintf(f, ",\"rssi\":%d,\"x\":%.1f,\"y\":%.1f,\"z\":%.0f}", e->beacon.rssi, e->at.x, e->at.y, e->at.z);
    }
    if (f) {
        fputs(sent ? "]}" : "{\"beacons\":[]}", f);
        fclose(f);
    }
    pthread_mutex_unlock(&b->m);
    int ok = f && upload_send(env, b->f.nm, "measurements/beacons", file);
    unlink(file);
    free(file);
    if (ok) {  /* the ones sent leave the session; later placements stay */
        pthread_mutex_lock(&b->m);
        for (int i = 0; i < sent; i++) beacon_free(&((placement *)vec_at(&b->placed, 0))->beacon), vec_remove(&b->placed, 0);
        pthread_mutex_unlock(&b->m);
    }
    listeners_each(&b->listeners, send_uploaded, &ok);
    bmc_unref(b);
    return NULL;
}

JNIEXPORT void JNICALL J(BeaconMeasureController_1upload)(JNIEnv *env, jclass c, jlong p, jobject o) {
    BeaconMeasureController *b = P(BeaconMeasureController, p);
    pthread_mutex_lock(&b->m);
    b->refs++;
    pthread_mutex_unlock(&b->m);
    pthread_t t;
    pthread_create(&t, NULL, bmc_upload, b);
    pthread_detach(t);
}

DIRECTOR_NATIVES(IBeaconMeasureControllerListener, director)
