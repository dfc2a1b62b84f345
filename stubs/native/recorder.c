/* Stand-in for the absent native positioning engine libIndoorsLocator: RecorderFactory, which keeps what the
 * recorders it makes work with: the InputManager (their samples, through input taps), the NetworkManager (their
 * uploads) and the directory their data goes to; and two of those recorders (the measuring tools are in measure.c).
 *
 * OnDemandRecorder: between start and stop every sample goes as one line into <dir>/recordings/<time>.rec:
 *   R;timestamp;bssid;ssid;rssi;radioType     radio data of the enabled radio types
 *   S;timestamp;sensorType;accuracy;values... sensor data (rotation vector, acceleration, steps while recording)
 *   G;timestamp;lat;lon;accuracy;altitude     OS location fixes
 *   T;timestamp;x;y;z                         ground truth (mm, floor)
 *   L;timestamp;x;y;z;error                   positions of a running Locator (m, floor)
 * and getAvailableData tells which kinds were seen. finish puts the metadata (M;key;value) before the data, queues
 * the recording for upload to <recording server>buildings/<building_id>/recordings (recordings without a building_id
 * to <recording server>recordings) and starts the upload; cancel deletes it.
 *
 * LocationRecorder: the positions of a running Locator (timestamp;x;y;z;error, metres) are queued every upload
 * interval for upload to <recording server>buildings/<id>/locations and sent; stop queues the rest. */
#include "indoors.h"
#include <string.h>
#include <time.h>
#include <unistd.h>

enum { SENSOR_ACCELERATION_VECTOR, SENSOR_ACCELERATION, SENSOR_LINEAR_ACCELERATION = 9, SENSOR_ROTATION_QUATERNION,
       SENSOR_ROTATION_EULER, SENSOR_GAME_ROTATION_VECTOR = 15, SENSOR_STEP_DETECTOR = 18, SENSOR_STEP_COUNTER };
enum { UPLOAD_INTERVAL_MS = 60000 };

/* ---- RecorderFactory ---- */
void factory_copy(RecorderFactory *to, const RecorderFactory *from) {
    *to = (RecorderFactory){input_ref(from->im), nm_ref(from->nm), strdup(from->dir)};
}

void factory_free(RecorderFactory *f) {
    input_unref(f->im);
    nm_unref(f->nm);
    free(f->dir);
}

JNIEXPORT jlong JNICALL J(new_1RecorderFactory)(JNIEnv *env, jclass c, jlong im, jobject imo, jlong nm, jobject nmo,
                                               jstring dir) {
    RecorderFactory *f = malloc(sizeof(RecorderFactory));
    *f = (RecorderFactory){input_ref(P(InputManager, im)), nm_ref(P(NetworkManager, nm)), jstr_dup(env, dir)};
    return JP(f);
}

JNIEXPORT void JNICALL J(delete_1RecorderFactory)(JNIEnv *env, jclass c, jlong p) {
    factory_free(P(RecorderFactory, p));
    free(P(RecorderFactory, p));
}

/* ---- OnDemandRecorder ---- */
typedef struct AvailableData { int radio, ground_truth, rotation, steps, acceleration; } AvailableData;

typedef struct OnDemandRecorder {
    pthread_mutex_t m;
    RecorderFactory f;
    director listener;
    int enabled[RADIO_TYPES];
    strmap metadata;
    int recording;
    FILE *out;
    char *path;           /* the recording not yet finished or canceled */
    AvailableData seen;
    input_tap tap;
} OnDemandRecorder;

static const int RECORDED_SENSORS[] = {SENSOR_ACCELERATION_VECTOR, SENSOR_STEP_DETECTOR};

static void odr_sample(void *ctx, const input_sample *s) {
    OnDemandRecorder *r = ctx;
    pthread_mutex_lock(&r->m);
    FILE *f = r->recording ? r->out : NULL;
    if (f && s->kind == SAMPLE_RADIO && s->radio->radio_type >= 0 && s->radio->radio_type < RADIO_TYPES &&
        r->enabled[s->radio->radio_type]) {
        const sighting *d = s->radio;
        fprintf(f, "R;%lld;%lld;%s;%d;%d\n", (long long)d->timestamp, (long long)d->bssid, d->ssid, d->rssi, d->radio_type);
        r->seen.radio = 1;
    } else if (f && s->kind == SAMPLE_SENSOR) {
        const sensor_sample *d = s->sensor;
        fprintf(f, "S;%lld;%d;%d", (long long)d->timestamp, d->type, d->accuracy);
        for (int i = 0; i < d->n; i++) fprintf(f, ";%g", d->values[i]);
        fputc('\n', f);
        r->seen.rotation |= d->type == SENSOR_ROTATION_QUATERNION || d->type == SENSOR_ROTATION_EULER ||
                            d->type == SENSOR_GAME_ROTATION_VECTOR;
        r->seen.acceleration |= d->type == SENSOR_ACCELERATION_VECTOR || d->type == SENSOR_ACCELERATION ||
                                d->type == SENSOR_LINEAR_ACCELERATION;
        r->seen.steps |= d->type == SENSOR_STEP_DETECTOR || d->type == SENSOR_STEP_COUNTER;
    } else if (f && s->kind == SAMPLE_GPS) {
        const GlobalLocation *d = s->gps;
        fprintf(f, "G;%lld;%.7f;%.7f;%.1f;%.1f\n", (long long)d->timestamp, d->latpos, d->longpos, d->accuracy, d->altitude);
    } else if (f && s->kind == SAMPLE_GROUND_TRUTH) {
        const MapLocation *d = s->ground_truth;
        fprintf(f, "T;%lld;%.0f;%.0f;%.0f\n", (long long)d->timestamp, d->x, d->y, d->z);
        r->seen.ground_truth = 1;
    } else if (f && s->kind == SAMPLE_LOCATION) {
        const LocationUpdate *d = s->location;
        fprintf(f, "L;%lld;%.3f;%.3f;%.0f;%.3f\n", (long long)d->timestamp, d->x, d->y, d->z, d->error_x);
    }
    pthread_mutex_unlock(&r->m);
}

JNIEXPORT jlong JNICALL J(RecorderFactory_1getOnDemandRecorder)(JNIEnv *env, jclass c, jlong p, jobject o) {
    OnDemandRecorder *r = calloc(1, sizeof(OnDemandRecorder));
    pthread_mutex_init(&r->m, NULL);
    factory_copy(&r->f, P(RecorderFactory, p));
    for (int i = 0; i < RADIO_TYPES; i++) r->enabled[i] = 1;
    r->metadata.pairs.size = 2 * sizeof(char *);
    r->tap = (input_tap){odr_sample, r};
    return JP(r);
}

/* Starts a new recording; one not yet persisted is dropped. */
JNIEXPORT void JNICALL J(OnDemandRecorder_1start)(JNIEnv *env, jclass c, jlong p, jobject o) {
    OnDemandRecorder *r = P(OnDemandRecorder, p);
    char *dir = str_fmt("%s/recordings", r->f.dir);
    mkdirs(dir);
    pthread_mutex_lock(&r->m);
    int already = r->recording;
    if (!already) {
        if (r->path) remove(r->path);
        free(r->path);
        r->path = str_fmt("%s/%lld.rec", dir, (long long)now_ms());
        r->out = fopen(r->path, "w");
        r->seen = (AvailableData){0};
        r->recording = 1;
    }
    pthread_mutex_unlock(&r->m);
    free(dir);
    if (already) return;
    input_radio_need(env, r->f.im, 1);
    for (int i = 0; i < 2; i++) input_sensor_need(env, r->f.im, RECORDED_SENSORS[i], 1);
    input_tap_add(env, r->f.im, &r->tap);
}

JNIEXPORT void JNICALL J(OnDemandRecorder_1stop)(JNIEnv *env, jclass c, jlong p, jobject o) {
    OnDemandRecorder *r = P(OnDemandRecorder, p);
    pthread_mutex_lock(&r->m);
    int was = r->recording;
    r->recording = 0;
    if (r->out) fclose(r->out);
    r->out = NULL;
    pthread_mutex_unlock(&r->m);
    if (!was) return;
    input_tap_remove(r->f.im, &r->tap);
    input_radio_need(env, r->f.im, 0);
    for (int i = 0; i < 2; i++) input_sensor_need(env, r->f.im, RECORDED_SENSORS[i], 0);
}

/* Uploads the recording (stopping it first). */
JNIEXPORT void JNICALL J(OnDemandRecorder_1finish)(JNIEnv *env, jclass c, jlong p, jobject o) {
    OnDemandRecorder *r = P(OnDemandRecorder, p);
    J(OnDemandRecorder_1stop)(env, c, p, o);
    pthread_mutex_lock(&r->m);
    char *data = r->path, *file = data ? str_fmt("%s.up", data) : NULL, *path = NULL;
    FILE *out = file ? fopen(file, "w") : NULL, *in = out ? fopen(data, "r") : NULL;
    if (out) {
        const char *building = strmap_get(&r->metadata, "building_id");
        char *rest = building ? str_fmt("buildings/%s/recordings", building) : strdup("recordings");
        path = recording_path(r->f.im, rest);
        free(rest);
        for (int i = 0; i < r->metadata.pairs.n; i++) {
            char **kv = vec_at(&r->metadata.pairs, i);
            fprintf(out, "M;%s;", kv[0]);
            for (const char *v = kv[1]; *v; v++) fputc(*v == '\n' ? ' ' : *v, out);
            fputc('\n', out);
        }
        char buf[8192];
        for (size_t n; in && (n = fread(buf, 1, sizeof buf, in));) fwrite(buf, 1, n, out);
        fclose(out);
    }
    if (in) fclose(in);
    if (data) remove(data);
    r->path = NULL;
    strmap_free(&r->metadata);
    pthread_mutex_unlock(&r->m);
    if (path) {
        upload_queue(r->f.nm, path, file);
        upload_run(r->f.nm);
    }
    free(data); free(file); free(path);
}

/* Discards the recording (stopping it first). */
JNIEXPORT void JNICALL J(OnDemandRecorder_1cancel)(JNIEnv *env, jclass c, jlong p, jobject o) {
    OnDemandRecorder *r = P(OnDemandRecorder, p);
    J(OnDemandRecorder_1stop)(env, c, p, o);
    pthread_mutex_lock(&r->m);
    if (r->path) remove(r->path);
    free(r->path);
    r->path = NULL;
    strmap_free(&r->metadata);
    pthread_mutex_unlock(&r->m);
}

JNIEXPORT void JNICALL J(delete_1OnDemandRecorder)(JNIEnv *env, jclass c, jlong p) {
    OnDemandRecorder *r = P(OnDemandRecorder, p);
    J(OnDemandRecorder_1stop)(env, c, p, NULL);
    director_release(env, &r->listener);
    factory_free(&r->f);
    free(r->path);
    strmap_free(&r->metadata);
    pthread_mutex_destroy(&r->m);
    free(r);
}

/* The value first, then its key (the wrapper's order). */
JNIEXPORT void JNICALL J(OnDemandRecorder_1addMetadata)(JNIEnv *env, jclass c, jlong p, jobject o, jstring value,
                                                       jstring key) {
    OnDemandRecorder *r = P(OnDemandRecorder, p);
    char *k = jstr_dup(env, key), *v = jstr_dup(env, value);
    pthread_mutex_lock(&r->m);
    strmap_set(&r->metadata, k, v);
    pthread_mutex_unlock(&r->m);
    free(k);
    free(v);
}

JNIEXPORT void JNICALL J(OnDemandRecorder_1setListener)(JNIEnv *env, jclass c, jlong p, jobject o, jlong l, jobject lo) {
    OnDemandRecorder *r = P(OnDemandRecorder, p);
    pthread_mutex_lock(&r->m);
    director_copy(env, &r->listener, P(director, l));
    pthread_mutex_unlock(&r->m);
}

JNIEXPORT void JNICALL J(OnDemandRecorder_1setRadioTypeEnabled)(JNIEnv *env, jclass c, jlong p, jobject o, jint type,
                                                                jboolean on) {
    OnDemandRecorder *r = P(OnDemandRecorder, p);
    pthread_mutex_lock(&r->m);
    if (type >= 0 && type < RADIO_TYPES) r->enabled[type] = on;
    pthread_mutex_unlock(&r->m);
}

JNIEXPORT jlong JNICALL J(OnDemandRecorder_1getAvailableData)(JNIEnv *env, jclass c, jlong p, jobject o) {
    OnDemandRecorder *r = P(OnDemandRecorder, p);
    AvailableData *a = malloc(sizeof(AvailableData));
    pthread_mutex_lock(&r->m);
    *a = r->seen;
    pthread_mutex_unlock(&r->m);
    return JP(a);
}

#define AVAILABLE(mangled, field) JNIEXPORT jboolean JNICALL J(OnDemandRecorder_1AvailableData_1##mangled##_1get)( \
        JNIEnv *env, jclass c, jlong p, jobject o) { return P(AvailableData, p)->field; }
AVAILABLE(radio_1data_1available, radio)
AVAILABLE(ground_1thruth_1available, ground_truth)
AVAILABLE(rotation_1data_1available, rotation)
AVAILABLE(steps_1available, steps)
AVAILABLE(acceleration_1available, acceleration)
JNIEXPORT void JNICALL J(delete_1OnDemandRecorder_1AvailableData)(JNIEnv *env, jclass c, jlong p) { free(P(void, p)); }

DIRECTOR_NATIVES(IOnDemandRecorderListener, director)

/* ---- LocationRecorder ---- */
typedef struct LocationRecorder {
    pthread_mutex_t m;
    pthread_cond_t c;
    RecorderFactory f;
    jlong building;
    int interval, running, stopping;
    pthread_t thread;
    FILE *batch;          /* the positions since the last upload, in memory */
    char *data;
    size_t size;
    input_tap tap;
} LocationRecorder;

static void lr_sample(void *ctx, const input_sample *s) {
    LocationRecorder *r = ctx;
    if (s->kind != SAMPLE_LOCATION) return;
    const LocationUpdate *u = s->location;
    pthread_mutex_lock(&r->m);
    if (r->running) fprintf(r->batch, "%lld;%.3f;%.3f;%.0f;%.3f\n", (long long)u->timestamp, u->x, u->y, u->z, u->error_x);
    pthread_mutex_unlock(&r->m);
}

/* Queues the batch, if any, for upload (and starts the upload with send); under r->m. */
static void lr_flush(LocationRecorder *r, int send) {
    fclose(r->batch);
    if (r->size) {
        char *file = str_fmt("%s/locations-%lld.csv", r->f.dir, (long long)now_ms()), *rest = str_fmt("buildings/%lld/locations", (long long)r->building);
        char *path = recording_path(r->f.im, rest);
        FILE *f = fopen(file, "w");
        if (f) {
            fwrite(r->data, 1, r->size, f);
            fclose(f);
            upload_queue(r->f.nm, path, file);
            if (send) upload_run(r->f.nm);
        }
        free(file); free(rest); free(path);
    }
    free(r->data);
    r->batch = open_memstream(&r->data, &r->size);
}

static void *lr_run(void *arg) {
    LocationRecorder *r = arg;
    pthread_mutex_lock(&r->m);
    while (!r->stopping) {
        jlong wake = now_ms() + r->interval;
        struct timespec t = {wake / 1000, wake % 1000 * 1000000};
        while (!r->stopping && pthread_cond_timedwait(&r->c, &r->m, &t) == 0) {}
        if (!r->stopping) lr_flush(r, 1);
    }
    pthread_mutex_unlock(&r->m);
    return NULL;
}

JNIEXPORT jlong JNICALL J(RecorderFactory_1getLocationRecorder)(JNIEnv *env, jclass c, jlong p, jobject o) {
    LocationRecorder *r = calloc(1, sizeof(LocationRecorder));
    pthread_mutex_init(&r->m, NULL);
    pthread_cond_init(&r->c, NULL);
    factory_copy(&r->f, P(RecorderFactory, p));
    r->interval = UPLOAD_INTERVAL_MS;
    r->batch = open_memstream(&r->data, &r->size);
    r->tap = (input_tap){lr_sample, r};
    return JP(r);
}

JNIEXPORT void JNICALL J(LocationRecorder_1start)(JNIEnv *env, jclass c, jlong p, jobject o) {
    LocationRecorder *r = P(LocationRecorder, p);
    if (r->running) return;
    pthread_mutex_lock(&r->m);
    r->running = 1;
    r->stopping = 0;
    pthread_mutex_unlock(&r->m);
    input_tap_add(env, r->f.im, &r->tap);
    pthread_create(&r->thread, NULL, lr_run, r);
}

/* Queues what was recorded since the last upload; it goes with the next upload. */
JNIEXPORT void JNICALL J(LocationRecorder_1stop)(JNIEnv *env, jclass c, jlong p, jobject o) {
    LocationRecorder *r = P(LocationRecorder, p);
    if (!r->running) return;
    input_tap_remove(r->f.im, &r->tap);
    pthread_mutex_lock(&r->m);
    r->stopping = 1;
    pthread_cond_signal(&r->c);
    pthread_mutex_unlock(&r->m);
    pthread_join(r->thread, NULL);
    pthread_mutex_lock(&r->m);
    r->running = 0;
    lr_flush(r, 0);
    pthread_mutex_unlock(&r->m);
}

JNIEXPORT void JNICALL J(delete_1LocationRecorder)(JNIEnv *env, jclass c, jlong p) {
    LocationRecorder *r = P(LocationRecorder, p);
    J(LocationRecorder_1stop)(env, c, p, NULL);
    fclose(r->batch);
    free(r->data);
    factory_free(&r->f);
    pthread_cond_destroy(&r->c);
    pthread_mutex_destroy(&r->m);
    free(r);
}

JNIEXPORT void JNICALL J(LocationRecorder_1setBuildingID)(JNIEnv *env, jclass c, jlong p, jobject o, jlong id) {
    LocationRecorder *r = P(LocationRecorder, p);
    pthread_mutex_lock(&r->m);
    r->building = id;
    pthread_mutex_unlock(&r->m);
}

JNIEXPORT void JNICALL J(LocationRecorder_1setUploadInterval)(JNIEnv *env, jclass c, jlong p, jobject o, jint ms) {
    LocationRecorder *r = P(LocationRecorder, p);
    pthread_mutex_lock(&r->m);
    if (ms > 0) r->interval = ms;
    pthread_mutex_unlock(&r->m);
}
