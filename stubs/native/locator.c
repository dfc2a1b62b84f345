/* Stand-in for the absent native positioning engine libIndoorsLocator: Locator, which turns the radio data its
 * InputManager buffers into positions on the building it is forced to, using the radio map (table transmitter),
 * floors, zones and waypoint graph of the building's map database; StrategyFactory, LocatorParams and DebugStream.
 *
 * Each cycle (PERIOD_MS, or the InputManager's emulated scan rate, stretched by a duty cycle below 100 %) the
 * sightings of the last WINDOW_CYCLES cycles are averaged per known transmitter (iBeacons matched by ssid
 * "UUID.MAJOR.MINOR", others by bssid). Proximity: the position of the strongest. Combiner: the floor with the
 * largest summed weight, then the weighted centroid of its COMBINED strongest, weight 10^((rssi - txpower) / 20)
 * (1/distance for free-space loss). Error: the distance to the strongest that its weight implies (proximity) or
 * the weighted spread of the centroid's transmitters (combiner), at least MIN_ERROR. The estimate snaps to the
 * strongest transmitter when its RSSI reaches kSnapToBeaconThreshold, and onto a route (or the waypoint graph)
 * when within that snapping threshold (mm).
 * Every listener gets a LocationUpdate in metres with the zones the position lies in; nothing heard, no update. */
#include "indoors.h"
#include <math.h>
#include <sqlite3.h>
#include <stdio.h>
#include <string.h>
#include <strings.h>
#include <time.h>

enum { STRATEGY_PROXIMITY = 1, STRATEGY_COMBINER };
enum { PERIOD_MS = 1000, WINDOW_CYCLES = 3, COMBINED = 4 };
static const double MIN_ERROR = 1.0;            /* metres */
static const double SNAP_THRESHOLD = 5000.0;    /* mm, until set */
static const char K_SNAP[] = "snapToBeaconThreshold", K_WRITER[] = "locationWriterPath";

typedef struct { double x, y; int level; jlong bssid; char *ssid; int txpower; } transmitter;
typedef struct { jlong id; char *name; int level; vec points; /* coord2 */ } zone;
typedef struct { coord2 a, b; int level; } segment;

typedef struct Locator {
    pthread_mutex_t m;
    pthread_cond_t c;
    InputManager *im;
    CacheManager *cm;
    listeners listeners;  /* director * of ILocationListener */
    vec transmitters, zones, graph, route;  /* transmitter, zone, segment (waypoint links), segment */
    int strategy, duty, snap_rssi;  /* snap_rssi 0: no snapping to a transmitter */
    char *writer_dir;
    int route_on, graph_on;
    double route_threshold, graph_threshold;
    int running, stopping;
    pthread_t thread;
    vec zones_before;     /* char *: the zones of the last update */
} Locator;

/* ---- the map ---- */
static void clear_map(Locator *l) {
    for (int i = 0; i < l->transmitters.n; i++) free(((transmitter *)vec_at(&l->transmitters, i))->ssid);
    for (int i = 0; i < l->zones.n; i++) {
        zone *z = vec_at(&l->zones, i);
        free(z->name);
        vec_free(&z->points);
    }
    vec_free(&l->transmitters);
    vec_free(&l->zones);
    vec_free(&l->graph);
}

static void add_transmitter(Locator *l, sqlite3_stmt *s) {
    const char *ssid = (const char *)sqlite3_column_text(s, 4);
    *(transmitter *)vec_add(&l->transmitters) = (transmitter){sqlite3_column_double(s, 0), sqlite3_column_double(s, 1),
        sqlite3_column_int(s, 2), sqlite3_column_int64(s, 3), strdup(ssid ? ssid : ""), sqlite3_column_int(s, 5)};
}

static void add_zone_point(Locator *l, sqlite3_stmt *s) {
    zone *z = l->zones.n ? vec_at(&l->zones, l->zones.n - 1) : NULL;
    if (!z || z->id != sqlite3_column_int64(s, 0)) {
        const char *name = (const char *)sqlite3_column_text(s, 1);
        z = vec_add(&l->zones);
        *z = (zone){sqlite3_column_int64(s, 0), strdup(name ? name : ""), sqlite3_column_int(s, 2), {.size = sizeof(coord2)}};
    }
    *(coord2 *)vec_add(&z->points) = (coord2){sqlite3_column_double(s, 3), sqlite3_column_double(s, 4)};
}

static void add_link(Locator *l, sqlite3_stmt *s) {
    *(segment *)vec_add(&l->graph) = (segment){{sqlite3_column_double(s, 0), sqlite3_column_double(s, 1)},
        {sqlite3_column_double(s, 2), sqlite3_column_double(s, 3)}, sqlite3_column_int(s, 4)};
}

static void load(sqlite3 *db, const char *sql, jlong building, void (*row)(Locator *, sqlite3_stmt *), Locator *l) {
    sqlite3_stmt *s;
    if (sqlite3_prepare_v2(db, sql, -1, &s, NULL) != SQLITE_OK) {
        fprintf(stderr, "W locator: %s\n", sqlite3_errmsg(db));
        return;
    }
    sqlite3_bind_int64(s, 1, building);
    while (sqlite3_step(s) == SQLITE_ROW) row(l, s);
    sqlite3_finalize(s);
}

JNIEXPORT void JNICALL J(Locator_1forceBuilding)(JNIEnv *env, jclass c, jlong p, jobject o, jlong id) {
    Locator *l = P(Locator, p);
    char *path = cache_building_path(l->cm, id);
    sqlite3 *db;
    pthread_mutex_lock(&l->m);
    clear_map(l);
    if (sqlite3_open_v2(path, &db, SQLITE_OPEN_READONLY, NULL) == SQLITE_OK) {
        load(db, "SELECT t.x, t.y, f.level, t.bssid, t.ssid, t.txpower FROM transmitter t JOIN floor f "
             "ON f.id = t.floor_id WHERE f.building_id = ?1", id, add_transmitter, l);
        load(db, "SELECT z.id, z.name, f.level, p.x, p.y FROM zone z JOIN floor f ON f.id = z.floor_id JOIN zonepoint p "
             "ON p.zone_id = z.id WHERE f.building_id = ?1 ORDER BY z.id, p.sortOrder", id, add_zone_point, l);
        load(db, "SELECT a.x, a.y, b.x, b.y, f.level FROM waypointlink k JOIN waypoint a ON a.id = k.from_id "
             "JOIN waypoint b ON b.id = k.to_id JOIN floor f ON f.id = a.floor_id "
             "WHERE a.floor_id = b.floor_id AND f.building_id = ?1", id, add_link, l);
    }
    fprintf(stderr, "I locator: building %lld (%s): %d transmitters, %d zones, %d waypoint links\n", (long long)id,
            path, l->transmitters.n, l->zones.n, l->graph.n);
    pthread_mutex_unlock(&l->m);
    sqlite3_close(db);
    free(path);
}

/* ---- one estimate ---- */
typedef struct { transmitter *t; double rssi, weight; } heard;

static int stronger(const void *a, const void *b) {
    double d = ((const heard *)b)->rssi - ((const heard *)a)->rssi;
    return (d > 0) - (d < 0);
}

static int find(Locator *l, const sighting *s) {
    for (int i = 0; i < l->transmitters.n; i++) {
        transmitter *t = vec_at(&l->transmitters, i);
        if ((t->bssid && t->bssid == s->bssid) || (*t->ssid && !strcasecmp(t->ssid, s->ssid))) return i;
    }
    return -1;
}

/* Projects p onto the nearest segment of the level; 1 if that lies within threshold (mm). */
static int snap(vec *segments, int level, double threshold, coord2 *p) {
    double best = INFINITY;
    coord2 to = *p;
    for (int i = 0; i < segments->n; i++) {
        segment *s = vec_at(segments, i);
        if (s->level != level) continue;
        double dx = s->b.x - s->a.x, dy = s->b.y - s->a.y, len = dx * dx + dy * dy;
        double t = len > 0 ? fmin(1, fmax(0, ((p->x - s->a.x) * dx + (p->y - s->a.y) * dy) / len)) : 0;
        coord2 q = {s->a.x + t * dx, s->a.y + t * dy};
        double d = hypot(q.x - p->x, q.y - p->y);
        if (d < best) best = d, to = q;
    }
    if (best > threshold) return 0;
    *p = to;
    return 1;
}

static int inside(zone *z, coord2 p) {
    int in = 0;
    for (int i = 0, j = z->points.n - 1; i < z->points.n; j = i++) {
        coord2 *a = vec_at(&z->points, i), *b = vec_at(&z->points, j);
        if ((a->y > p.y) != (b->y > p.y) && p.x < (b->x - a->x) * (p.y - a->y) / (b->y - a->y) + a->x) in = !in;
    }
    return in;
}

static int listed(vec *names, const char *name) {
    for (int i = 0; i < names->n; i++)
        if (!strcmp(*(char **)vec_at(names, i), name)) return 1;
    return 0;
}

/* Fills u from the sightings since `since`, under l->m; 0 when no known transmitter was heard. The transmitters
 * used go to used. */
static int locate(Locator *l, jlong since, LocationUpdate *u, char **used) {
    vec seen = {0};
    input_sightings(l->im, since, &seen);
    int n = l->transmitters.n, count = 0;
    double *sum = calloc(n + 1, sizeof(double));
    int *times = calloc(n + 1, sizeof(int));
    for (int i = 0; i < seen.n; i++) {
        int k = find(l, vec_at(&seen, i));
        if (k >= 0) sum[k] += ((sighting *)vec_at(&seen, i))->rssi, times[k]++;
    }
    sightings_free(&seen);
    heard *h = calloc(n + 1, sizeof(heard));
    for (int k = 0; k < n; k++) {
        if (!times[k]) continue;
        transmitter *t = vec_at(&l->transmitters, k);
        double rssi = sum[k] / times[k];
        h[count++] = (heard){t, rssi, pow(10, (rssi - t->txpower) / 20)};
    }
    free(sum);
    free(times);
    if (!count) {
        free(h);
        return 0;
    }
    qsort(h, count, sizeof(heard), stronger);
    coord2 p = {h[0].t->x, h[0].t->y};
    int level = h[0].t->level;
    double error = fmax(MIN_ERROR, 1 / h[0].weight);  /* metres from the strongest */
    if (l->strategy == STRATEGY_COMBINER && !(l->snap_rssi && h[0].rssi >= l->snap_rssi)) {
        double best = -1;
        for (int i = 0; i < count; i++) {
            double floor_weight = 0;
            for (int j = 0; j < count; j++) floor_weight += h[j].t->level == h[i].t->level ? h[j].weight : 0;
            if (floor_weight > best) best = floor_weight, level = h[i].t->level;
        }
        double w = 0, spread = 0;
        p = (coord2){0, 0};
        for (int i = 0, used_n = 0; i < count && used_n < COMBINED; i++) {
            if (h[i].t->level != level) continue;
            p.x += h[i].weight * h[i].t->x, p.y += h[i].weight * h[i].t->y, w += h[i].weight, used_n++;
        }
        p.x /= w, p.y /= w;
        for (int i = 0, used_n = 0; i < count && used_n < COMBINED; i++) {
            if (h[i].t->level != level) continue;
            spread += h[i].weight * (pow(h[i].t->x - p.x, 2) + pow(h[i].t->y - p.y, 2)), used_n++;
        }
        error = fmax(MIN_ERROR, sqrt(spread / w) / 1000);
    }
    if (!(l->route_on && snap(&l->route, level, l->route_threshold, &p)) && l->graph_on)
        snap(&l->graph, level, l->graph_threshold, &p);

    *u = (LocationUpdate){p.x / 1000, p.y / 1000, level, error, error, 0, now_ms(), {.size = sizeof(char *)},
        {.size = sizeof(char *)}, {.size = sizeof(char *)}, 1};
    for (int i = 0; i < l->zones.n; i++) {
        zone *z = vec_at(&l->zones, i);
        if (z->level == level && inside(z, p)) *(char **)vec_add(&u->current_zones) = strdup(z->name);
    }
    for (int i = 0; i < u->current_zones.n; i++) {
        char *name = *(char **)vec_at(&u->current_zones, i);
        if (!listed(&l->zones_before, name)) *(char **)vec_add(&u->new_zones) = strdup(name);
    }
    for (int i = 0; i < l->zones_before.n; i++) {
        char *name = *(char **)vec_at(&l->zones_before, i);
        if (!listed(&u->current_zones, name)) *(char **)vec_add(&u->left_zones) = strdup(name);
    }
    strvec_free(&l->zones_before);
    strvec_copy(&l->zones_before, &u->current_zones);

    size_t size;
    FILE *f = open_memstream(used, &size);
    for (int i = 0; i < count; i++) {
        transmitter *t = h[i].t;
        if (*t->ssid) fprintf(f, "%s%s %.1f", i ? "," : "", t->ssid, h[i].rssi);
        else fprintf(f, "%s%012llx %.1f", i ? "," : "", (long long)t->bssid, h[i].rssi);
    }
    fclose(f);
    free(h);
    return 1;
}

/* ---- the thread ---- */
static void send_update(void *listener, void *u) { UPCALL_VOID(env_get(), listener, ILocationListener_update, JP(u)); }

/* One line an update: timestamp;x;y;floor;error;zones (metres, zones joined by '|'). */
static void write_update(const char *dir, LocationUpdate *u) {
    char *path = str_fmt("%s/locations.csv", dir);
    FILE *f = fopen(path, "a");
    if (f) {
        fprintf(f, "%lld;%.3f;%.3f;%d;%.3f;", (long long)u->timestamp, u->x, u->y, (int)u->z, u->error_x);
        for (int i = 0; i < u->current_zones.n; i++) fprintf(f, "%s%s", i ? "|" : "", *(char **)vec_at(&u->current_zones, i));
        fputc('\n', f);
        fclose(f);
    }
    free(path);
}

static void *run(void *arg) {
    Locator *l = arg;
    pthread_mutex_lock(&l->m);
    while (!l->stopping) {
        int rate = input_scan_rate(l->im), period = rate > 0 ? rate : PERIOD_MS;
        jlong wake = now_ms() + (l->duty > 0 && l->duty < 100 ? period * 100 / l->duty : period);
        struct timespec t = {wake / 1000, wake % 1000 * 1000000};
        while (!l->stopping && pthread_cond_timedwait(&l->c, &l->m, &t) == 0) {}
        if (l->stopping) break;
        LocationUpdate *u = calloc(1, sizeof(LocationUpdate));
        char *used = NULL, *dir = NULL;
        int found = locate(l, now_ms() - WINDOW_CYCLES * period, u, &used);
        if (found && l->writer_dir) dir = strdup(l->writer_dir);
        pthread_mutex_unlock(&l->m);
        if (found) {
            listeners_each(&l->listeners, send_update, u);
            input_publish(l->im, &(input_sample){SAMPLE_LOCATION, .location = u});
            debug_put("transmitters", used);
            if (dir) write_update(dir, u);
        }
        free(used);
        free(dir);
        location_update_free(u);
        pthread_mutex_lock(&l->m);
    }
    pthread_mutex_unlock(&l->m);
    return NULL;
}

JNIEXPORT void JNICALL J(Locator_1start)(JNIEnv *env, jclass c, jlong p, jobject o) {
    Locator *l = P(Locator, p);
    if (l->running) return;
    input_radio_need(env, l->im, 1);
    l->stopping = 0;
    l->running = 1;
    pthread_create(&l->thread, NULL, run, l);
}

/* Waits for the thread, so no update is under way once it returns. */
JNIEXPORT void JNICALL J(Locator_1stop)(JNIEnv *env, jclass c, jlong p, jobject o) {
    Locator *l = P(Locator, p);
    if (!l->running) return;
    pthread_mutex_lock(&l->m);
    l->stopping = 1;
    pthread_cond_signal(&l->c);
    pthread_mutex_unlock(&l->m);
    pthread_join(l->thread, NULL);
    l->running = 0;
    input_radio_need(env, l->im, 0);
}

JNIEXPORT jboolean JNICALL J(Locator_1isRunning)(JNIEnv *env, jclass c, jlong p, jobject o) {
    return P(Locator, p)->running;
}

JNIEXPORT jlong JNICALL J(new_1Locator)(JNIEnv *env, jclass c, jlong im, jobject imo, jlong cm, jobject cmo) {
    Locator *l = calloc(1, sizeof(Locator));
    pthread_mutex_init(&l->m, NULL);
    pthread_cond_init(&l->c, NULL);
    l->im = input_ref(P(InputManager, im));
    l->cm = P(CacheManager, cm);  /* used by forceBuilding only */
    listeners_init(&l->listeners);
    l->transmitters.size = sizeof(transmitter);
    l->zones.size = sizeof(zone);
    l->graph.size = l->route.size = sizeof(segment);
    l->zones_before.size = sizeof(char *);
    l->strategy = STRATEGY_COMBINER;
    l->duty = 100;
    l->route_threshold = l->graph_threshold = SNAP_THRESHOLD;
    return JP(l);
}

JNIEXPORT void JNICALL J(delete_1Locator)(JNIEnv *env, jclass c, jlong p) {
    Locator *l = P(Locator, p);
    J(Locator_1stop)(env, c, p, NULL);
    clear_map(l);
    vec_free(&l->route);
    strvec_free(&l->zones_before);
    free(l->writer_dir);
    listeners_free(&l->listeners);
    input_unref(l->im);
    pthread_cond_destroy(&l->c);
    pthread_mutex_destroy(&l->m);
    free(l);
}

JNIEXPORT void JNICALL J(Locator_1addListener)(JNIEnv *env, jclass c, jlong p, jobject o, jlong lp, jobject lo) {
    listeners_add(&P(Locator, p)->listeners, P(void, lp));
}

/* Waits for an update under way to that listener, so none reaches it after this returns. */
JNIEXPORT void JNICALL J(Locator_1removeListener)(JNIEnv *env, jclass c, jlong p, jobject o, jlong lp, jobject lo) {
    listeners_remove(&P(Locator, p)->listeners, P(void, lp));
}

/* Sets one field of the locator under its lock. */
#define LOCKED(p, stmt) do { Locator *l_ = P(Locator, p); pthread_mutex_lock(&l_->m); l_->stmt; \
    pthread_mutex_unlock(&l_->m); } while (0)

JNIEXPORT void JNICALL J(Locator_1setDutyCycle)(JNIEnv *env, jclass c, jlong p, jobject o, jint duty) {
    LOCKED(p, duty = duty);
}

JNIEXPORT void JNICALL J(Locator_1setParameter)(JNIEnv *env, jclass c, jlong p, jobject o, jstring key, jstring value) {
    Locator *l = P(Locator, p);
    char *k = jstr_dup(env, key), *v = jstr_dup(env, value);
    pthread_mutex_lock(&l->m);
    if (!strcmp(k, K_SNAP)) l->snap_rssi = atoi(v);
    if (!strcmp(k, K_WRITER)) {
        free(l->writer_dir);
        l->writer_dir = strdup(v);
    }
    pthread_mutex_unlock(&l->m);
    free(k);
    free(v);
}

JNIEXPORT void JNICALL J(Locator_1setStrategies)(JNIEnv *env, jclass c, jlong p, jobject o, jlong vp, jobject vo) {
    vec *v = P(vec, vp);
    if (v->n) LOCKED(p, strategy = *(int *)vec_at(v, 0));
}

/* A route in mm (z the floor level): its consecutive points on one floor become the segments to snap to. */
JNIEXPORT void JNICALL J(Locator_1enableRouteSnapping)(JNIEnv *env, jclass c, jlong p, jobject o, jlong vp, jobject vo) {
    Locator *l = P(Locator, p);
    vec *v = P(vec, vp);
    pthread_mutex_lock(&l->m);
    vec_free(&l->route);
    for (int i = 1; i < v->n; i++) {
        coord3 *a = vec_at(v, i - 1), *b = vec_at(v, i);
        if (a->z == b->z) *(segment *)vec_add(&l->route) = (segment){{a->x, a->y}, {b->x, b->y}, (int)a->z};
    }
    l->route_on = 1;
    pthread_mutex_unlock(&l->m);
}

JNIEXPORT void JNICALL J(Locator_1disableRouteSnapping)(JNIEnv *env, jclass c, jlong p, jobject o) {
    LOCKED(p, route_on = 0);
}
JNIEXPORT void JNICALL J(Locator_1setRouteSnappingThreshold)(JNIEnv *env, jclass c, jlong p, jobject o, jdouble t) {
    LOCKED(p, route_threshold = t);
}
JNIEXPORT void JNICALL J(Locator_1enablePredefinedRouteSnapping)(JNIEnv *env, jclass c, jlong p, jobject o) {
    LOCKED(p, graph_on = 1);
}
JNIEXPORT void JNICALL J(Locator_1disablePredefinedRouteSnapping)(JNIEnv *env, jclass c, jlong p, jobject o) {
    LOCKED(p, graph_on = 0);
}
JNIEXPORT void JNICALL J(Locator_1setPredefinedRouteSnappingThreshold)(JNIEnv *env, jclass c, jlong p, jobject o,
                                                                      jdouble t) {
    LOCKED(p, graph_threshold = t);
}

DIRECTOR_NATIVES(ILocationListener, director)

/* ---- StrategyFactory: a vector holding the strategy's tag ---- */
static jlong strategies(int tag) {
    vec *v = vec_new(sizeof(int));
    *(int *)vec_add(v) = tag;
    return JP(v);
}
JNIEXPORT jlong JNICALL J(StrategyFactory_1getProximityOnlyStrategies)(JNIEnv *env, jclass c, jlong im, jobject o) {
    return strategies(STRATEGY_PROXIMITY);
}
JNIEXPORT jlong JNICALL J(StrategyFactory_1getBufferCombinerStrategies)(JNIEnv *env, jclass c, jlong im, jobject o) {
    return strategies(STRATEGY_COMBINER);
}
JNIEXPORT void JNICALL J(delete_1CppVectorOfILocatorStrategyPtrs)(JNIEnv *env, jclass c, jlong p) {
    vec_free(P(vec, p));
    free(P(vec, p));
}

/* ---- LocatorParams: the keys of Locator.setParameter and InputManager.writeSetting ---- */
JNIEXPORT jstring JNICALL J(LocatorParams_1kSnapToBeaconThreshold_1get)(JNIEnv *env, jclass c) { return jstr(env, K_SNAP); }
JNIEXPORT jstring JNICALL J(LocatorParams_1kLocationWriterPath_1get)(JNIEnv *env, jclass c) { return jstr(env, K_WRITER); }
JNIEXPORT jstring JNICALL J(LocatorParams_1kRecordingServerBaseUrl_1get)(JNIEnv *env, jclass c) {
    return jstr(env, K_RECORDING_SERVER_BASE_URL);
}

/* ---- DebugStream: one instance ---- */
static listeners debug_listeners;  /* director * of IDebugStreamListener */
static pthread_once_t debug_once = PTHREAD_ONCE_INIT;
static void debug_init(void) { listeners_init(&debug_listeners); }

static void send_value(void *listener, void *arg) {
    const char **pair = arg;
    JNIEnv *env = env_get();
    jstring name = jstr(env, pair[0]), value = jstr(env, pair[1]);
    UPCALL_VOID(env, listener, IDebugStreamListener_valueAdded, name, value);
    (*env)->DeleteLocalRef(env, name);
    (*env)->DeleteLocalRef(env, value);
}

void debug_put(const char *name, const char *value) {
    pthread_once(&debug_once, debug_init);
    listeners_each(&debug_listeners, send_value, (const char *[]){name, value});
}

JNIEXPORT jlong JNICALL J(DebugStream_1getInstance)(JNIEnv *env, jclass c) {
    pthread_once(&debug_once, debug_init);
    return JP(&debug_listeners);
}
JNIEXPORT void JNICALL J(DebugStream_1addListener)(JNIEnv *env, jclass c, jlong p, jobject o, jlong lp, jobject lo) {
    listeners_add(P(listeners, p), P(void, lp));
}
JNIEXPORT void JNICALL J(DebugStream_1removeListener)(JNIEnv *env, jclass c, jlong p, jobject o, jlong lp, jobject lo) {
    listeners_remove(P(listeners, p), P(void, lp));
}

DIRECTOR_NATIVES(IDebugStreamListener, director)
