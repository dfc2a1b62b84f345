/* Stand-in for the absent native positioning engine libIndoorsLocator: CacheManager, the local store of map
 * databases and tiles. It fetches through its NetworkManager, relative to the REST base URL:
 *   GET buildings                       JSON array of {id, name, description, latOrigin, lonOrigin (micro-degrees), rotation}
 *   GET buildings/{id}/database         the SQLite map database (a file download)
 *   GET buildings/{id}/tiles            JSON array of "<floorLevel>/default-map/<tileSize>/<row>_<col>.png"
 *   GET buildings/{id}/tiles/<path>     one tile (a file download)
 * and keeps building {id} in <cache>/{id}/building.db (getBuildingPath) and <cache>/{id}/tiles/<path>
 * (getTilesPath). Databases in a folder given to addMapDirectory count as cached buildings too; one whose folder
 * holds a tiles folder beside it (same layout) has its tiles there and is loaded without fetching. */
#define _GNU_SOURCE
#include "indoors.h"
#include <dirent.h>
#include <ftw.h>
#include <libgen.h>
#include <sqlite3.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

enum { SUCCESS, CANCELED, FAIL_NO_SUCH_BUILDING, FAIL_NETWORK, FAIL };  /* CacheManagerStatus */
static const char PHASE_DB[] = "downloading database", PHASE_TILES[] = "downloading tiles";

typedef struct { jlong id; char *path; } imported_db;

typedef struct load_job {
    CacheManager *cm;
    jlong id;
    future *result;
    net_call *call;  /* the request under way */
    int canceled;
} load_job;

struct CacheManager {
    pthread_mutex_t m;
    int refs;              /* Java's and one per running load */
    NetworkManager *nm;
    char *dir;
    listeners listeners;   /* director * of ICacheManagerListener */
    vec online;            /* BuildingInfo from the last refreshBuildings */
    vec imported;          /* imported_db */
    vec jobs;              /* load_job * */
};

static void cm_unref(CacheManager *cm) {
    pthread_mutex_lock(&cm->m);
    int last = --cm->refs == 0;
    pthread_mutex_unlock(&cm->m);
    if (!last) return;
    for (int i = 0; i < cm->online.n; i++) {
        BuildingInfo *b = vec_at(&cm->online, i);
        free(b->name);
        free(b->description);
    }
    for (int i = 0; i < cm->imported.n; i++) free(((imported_db *)vec_at(&cm->imported, i))->path);
    vec_free(&cm->online); vec_free(&cm->imported); vec_free(&cm->jobs);
    listeners_free(&cm->listeners);
    nm_unref(cm->nm);
    free(cm->dir);
    pthread_mutex_destroy(&cm->m);
    free(cm);
}

JNIEXPORT jlong JNICALL J(new_1CacheManager)(JNIEnv *env, jclass c, jlong nm, jobject nm_obj, jstring dir) {
    CacheManager *cm = calloc(1, sizeof(CacheManager));
    pthread_mutex_init(&cm->m, NULL);
    cm->refs = 1;
    cm->nm = nm_ref(P(NetworkManager, nm));
    cm->dir = jstr_dup(env, dir);
    listeners_init(&cm->listeners);
    cm->online.size = sizeof(BuildingInfo);
    cm->imported.size = sizeof(imported_db);
    cm->jobs.size = sizeof(load_job *);
    return JP(cm);
}

JNIEXPORT void JNICALL J(delete_1CacheManager)(JNIEnv *env, jclass c, jlong p) { cm_unref(P(CacheManager, p)); }
JNIEXPORT jlong JNICALL J(CacheManager_1SWIGUpcast)(JNIEnv *env, jclass c, jlong p) { return p; }

JNIEXPORT void JNICALL J(CacheManager_1addListener)(JNIEnv *env, jclass c, jlong p, jobject o, jlong l, jobject lo) {
    listeners_add(&P(CacheManager, p)->listeners, P(void, l));
}
JNIEXPORT void JNICALL J(CacheManager_1removeListener)(JNIEnv *env, jclass c, jlong p, jobject o, jlong l,
                                                      jobject lo) {
    listeners_remove(&P(CacheManager, p)->listeners, P(void, l));
}

JNIEXPORT jstring JNICALL J(CacheManager_1kPhaseDownloadingDb_1get)(JNIEnv *env, jclass c) { return jstr(env, PHASE_DB); }
JNIEXPORT jstring JNICALL J(CacheManager_1kPhaseDownloadingTiles_1get)(JNIEnv *env, jclass c) {
    return jstr(env, PHASE_TILES);
}

/* ---- the files ---- */
static int exists(const char *path) { return access(path, F_OK) == 0; }

void mkdirs(const char *path) {
    char *p = strdup(path);
    for (char *s = strchr(p + 1, '/'); s; s = strchr(s + 1, '/')) {
        *s = 0;
        mkdir(p, 0755);
        *s = '/';
    }
    mkdir(p, 0755);
    free(p);
}

static int remove_entry(const char *path, const struct stat *st, int flag, struct FTW *ftw) { return remove(path); }
static void remove_tree(const char *path) { nftw(path, remove_entry, 16, FTW_DEPTH | FTW_PHYS); }

char *cache_building_path(CacheManager *cm, jlong id) {
    char *own = str_fmt("%s/%lld/building.db", cm->dir, (long long)id);
    if (exists(own)) return own;
    pthread_mutex_lock(&cm->m);
    for (int i = 0; i < cm->imported.n; i++) {
        imported_db *d = vec_at(&cm->imported, i);
        if (d->id == id) {
            free(own);
            own = strdup(d->path);
        }
    }
    pthread_mutex_unlock(&cm->m);
    return own;
}

/* The tiles folder beside the database of an imported building (not in the own cache), when there is one. */
static char *imported_tiles(CacheManager *cm, jlong id) {
    char *db = cache_building_path(cm, id), *own = str_fmt("%s/%lld/building.db", cm->dir, (long long)id);
    char *tiles = strcmp(db, own) ? str_fmt("%s/tiles", dirname(db)) : NULL;
    free(db);
    free(own);
    if (tiles && !exists(tiles)) {
        free(tiles);
        tiles = NULL;
    }
    return tiles;
}

static char *tiles_path(CacheManager *cm, jlong id) {
    char *tiles = imported_tiles(cm, id);
    return tiles ? tiles : str_fmt("%s/%lld/tiles", cm->dir, (long long)id);
}

static int path_exists(char *path) {
    int r = exists(path);
    free(path);
    return r;
}

JNIEXPORT jstring JNICALL J(CacheManager_1getBuildingPath)(JNIEnv *env, jclass c, jlong p, jobject o, jlong id) {
    char *s = cache_building_path(P(CacheManager, p), id);
    jstring r = jstr(env, s);
    free(s);
    return r;
}
JNIEXPORT jstring JNICALL J(CacheManager_1getTilesPath)(JNIEnv *env, jclass c, jlong p, jobject o, jlong id) {
    char *s = tiles_path(P(CacheManager, p), id);
    jstring r = jstr(env, s);
    free(s);
    return r;
}
JNIEXPORT jboolean JNICALL J(CacheManager_1isBuildingCached)(JNIEnv *env, jclass c, jlong p, jobject o, jlong id) {
    return path_exists(cache_building_path(P(CacheManager, p), id));
}
JNIEXPORT jboolean JNICALL J(CacheManager_1areTilesCached)(JNIEnv *env, jclass c, jlong p, jobject o, jlong id) {
    return path_exists(tiles_path(P(CacheManager, p), id));
}

/* ---- building lists ---- */
static char *col_text(sqlite3_stmt *s, int i) {
    const unsigned char *t = sqlite3_column_text(s, i);
    return strdup(t ? (const char *)t : "");
}

/* The rows sql gives as (id, name, description, lat, lon in micro-degrees, rotation) become BuildingInfo; with
 * json set, it is bound as ?1. Returns SQLITE_DONE when all went well. */
static int read_buildings(sqlite3 *db, const char *sql, const char *json, vec *out, int online, int cached) {
    sqlite3_stmt *s;
    int rc = sqlite3_prepare_v2(db, sql, -1, &s, NULL);
    if (rc != SQLITE_OK) return rc;
    if (json) sqlite3_bind_text(s, 1, json, -1, SQLITE_STATIC);
    while ((rc = sqlite3_step(s)) == SQLITE_ROW) {
        BuildingInfo *b = vec_add(out);
        b->building_id = sqlite3_column_int64(s, 0);
        b->name = col_text(s, 1);
        b->description = col_text(s, 2);
        b->latitude = sqlite3_column_double(s, 3) / 1e6;
        b->longitude = sqlite3_column_double(s, 4) / 1e6;
        b->rotation = sqlite3_column_double(s, 5);
        b->is_online = online;
        b->is_cached = cached;
    }
    sqlite3_finalize(s);
    return rc;
}

/* The building rows of the map database at path. */
static int read_db_buildings(const char *path, vec *out) {
    sqlite3 *db;
    int rc = sqlite3_open_v2(path, &db, SQLITE_OPEN_READONLY, NULL);
    if (rc == SQLITE_OK)
        rc = read_buildings(db, "SELECT id, name, description, latorigin, lonorigin, rotation FROM building", NULL,
                            out, 0, 1);
    sqlite3_close(db);
    return rc;
}

/* ---- fetching ---- */
static int status_of(int network_status, int code) {
    switch (network_status) {
    case NETWORK_OK: return SUCCESS;
    case NETWORK_REQUEST_CANCELED: return CANCELED;
    case NETWORK_NO_CONNECTION: return FAIL_NETWORK;
    default: return code == 404 ? FAIL_NO_SUCH_BUILDING : FAIL;
    }
}

/* GETs path: into *out as text, or, with dir set, as a file saved in dir whose name goes to *out. A load's
 * request can be canceled through job. Returns a CacheManagerStatus. */
static int fetch(JNIEnv *env, CacheManager *cm, load_job *job, const char *path, const char *dir, progress_fn fn,
                 void *ctx, char **out) {
    if (job && job->canceled) return CANCELED;
    net_call *call = net_start(env, cm->nm, HTTP_GET, path, "", NULL, dir, fn, ctx);
    if (job) {
        pthread_mutex_lock(&cm->m);
        job->call = call;
        if (job->canceled) net_cancel(env, cm->nm, call);
        pthread_mutex_unlock(&cm->m);
    }
    int network_status = net_wait(call);
    int st = status_of(network_status, call->resp.code);
    if (job) {
        pthread_mutex_lock(&cm->m);
        job->call = NULL;
        if (job->canceled) st = CANCELED;
        pthread_mutex_unlock(&cm->m);
    }
    if (st == SUCCESS) *out = strdup(dir ? (call->resp.download_file_name ? call->resp.download_file_name : "")
                                         : (call->resp.body ? call->resp.body : ""));
    net_free(call);
    return st;
}

JNIEXPORT jint JNICALL J(CacheManager_1refreshBuildings)(JNIEnv *env, jclass c, jlong p, jobject o) {
    CacheManager *cm = P(CacheManager, p);
    char *json = NULL;
    int st = fetch(env, cm, NULL, "buildings", NULL, NULL, NULL, &json);
    if (st != SUCCESS) return st;
    vec list = {.size = sizeof(BuildingInfo)};
    sqlite3 *db;
    sqlite3_open(":memory:", &db);
    int rc = read_buildings(db, "SELECT json_extract(value, '$.id'), json_extract(value, '$.name'), "
                            "json_extract(value, '$.description'), json_extract(value, '$.latOrigin'), "
                            "json_extract(value, '$.lonOrigin'), json_extract(value, '$.rotation') FROM json_each(?1)",
                            json, &list, 1, 0);
    sqlite3_close(db);
    free(json);
    pthread_mutex_lock(&cm->m);
    vec old = cm->online;
    cm->online = list;
    pthread_mutex_unlock(&cm->m);
    for (int i = 0; i < old.n; i++) {
        BuildingInfo *b = vec_at(&old, i);
        free(b->name);
        free(b->description);
    }
    vec_free(&old);
    return rc == SQLITE_DONE ? SUCCESS : FAIL;
}

static int listed(vec *v, jlong id) {
    for (int i = 0; i < v->n; i++)
        if (((BuildingInfo *)vec_at(v, i))->building_id == id) return 1;
    return 0;
}

/* The online buildings of the last refresh, then the cached ones not among them. */
JNIEXPORT jlong JNICALL J(CacheManager_1listBuildings)(JNIEnv *env, jclass c, jlong p, jobject o) {
    CacheManager *cm = P(CacheManager, p);
    vec *list = vec_new(sizeof(BuildingInfo)), found = {.size = sizeof(BuildingInfo)};
    pthread_mutex_lock(&cm->m);
    for (int i = 0; i < cm->online.n; i++) {
        BuildingInfo *b = vec_add(list);
        *b = *(BuildingInfo *)vec_at(&cm->online, i);
        b->name = strdup(b->name);
        b->description = strdup(b->description);
    }
    vec paths = {.size = sizeof(char *)};
    for (int i = 0; i < cm->imported.n; i++) *(char **)vec_add(&paths) = strdup(((imported_db *)vec_at(&cm->imported, i))->path);
    pthread_mutex_unlock(&cm->m);
    DIR *d = opendir(cm->dir);
    for (struct dirent *e; d && (e = readdir(d));)
        if (e->d_name[0] != '.') *(char **)vec_add(&paths) = str_fmt("%s/%s/building.db", cm->dir, e->d_name);
    if (d) closedir(d);
    for (int i = 0; i < paths.n; i++)
        if (exists(*(char **)vec_at(&paths, i))) read_db_buildings(*(char **)vec_at(&paths, i), &found);
    strvec_free(&paths);
    for (int i = 0; i < list->n; i++) {
        BuildingInfo *b = vec_at(list, i);
        b->is_cached = path_exists(cache_building_path(cm, b->building_id));
    }
    for (int i = 0; i < found.n; i++) {
        BuildingInfo *b = vec_at(&found, i);
        if (listed(list, b->building_id)) {
            free(b->name);
            free(b->description);
        } else {
            *(BuildingInfo *)vec_add(list) = *b;
        }
    }
    vec_free(&found);
    return JP(list);
}

JNIEXPORT void JNICALL J(CacheManager_1addMapDirectory)(JNIEnv *env, jclass c, jlong p, jobject o, jstring dir) {
    CacheManager *cm = P(CacheManager, p);
    char *path = jstr_dup(env, dir);
    DIR *d = opendir(path);
    for (struct dirent *e; d && (e = readdir(d));) {
        char *file = str_fmt("%s/%s", path, e->d_name);
        struct stat st;
        vec found = {.size = sizeof(BuildingInfo)};
        if (stat(file, &st) == 0 && S_ISREG(st.st_mode)) read_db_buildings(file, &found);
        for (int i = 0; i < found.n; i++) {
            BuildingInfo *b = vec_at(&found, i);
            pthread_mutex_lock(&cm->m);
            *(imported_db *)vec_add(&cm->imported) = (imported_db){b->building_id, strdup(file)};
            pthread_mutex_unlock(&cm->m);
            free(b->name);
            free(b->description);
        }
        vec_free(&found);
        free(file);
    }
    if (d) closedir(d);
    free(path);
}

/* ---- loading a building: database, then tiles, on a thread of its own ---- */
typedef struct { jlong progress, step, steps; const char *phase; jlong id; int event; } cache_event;
enum { EV_PROGRESS, EV_BUILDING, EV_TILES };

static void send_event(void *listener, void *arg) {
    cache_event *e = arg;
    JNIEnv *env = env_get();
    if (e->event == EV_BUILDING) {
        UPCALL_VOID(env, listener, ICacheManagerListener_handleBuildingAvailableEvent, e->id);
    } else if (e->event == EV_TILES) {
        UPCALL_VOID(env, listener, ICacheManagerListener_handleTilesAvailableEvent, e->id);
    } else {
        jstring phase = jstr(env, e->phase);
        UPCALL_VOID(env, listener, ICacheManagerListener_onDownloadProgressUpdate, e->progress, e->step, e->steps,
                    phase);
        (*env)->DeleteLocalRef(env, phase);
    }
}

static void notify(CacheManager *cm, cache_event e) { listeners_each(&cm->listeners, send_event, &e); }

/* Overall progress runs 0-50 % while the database comes, 50-100 % over the tiles. */
static void db_progress(void *ctx, jlong done, jlong total) {
    load_job *job = ctx;
    notify(job->cm, (cache_event){total > 0 ? 50 * done / total : 0, 1, 1, PHASE_DB, job->id, EV_PROGRESS});
}

static int load_tiles(JNIEnv *env, load_job *job, const char *tmp) {
    CacheManager *cm = job->cm;
    char *json = NULL, *path = str_fmt("buildings/%lld/tiles", (long long)job->id);
    int st = fetch(env, cm, job, path, NULL, NULL, NULL, &json);
    free(path);
    if (st != SUCCESS) return st;
    vec tiles = {.size = sizeof(char *)};
    sqlite3 *db;
    sqlite3_stmt *s;
    sqlite3_open(":memory:", &db);
    if (sqlite3_prepare_v2(db, "SELECT value FROM json_each(?1)", -1, &s, NULL) == SQLITE_OK) {
        sqlite3_bind_text(s, 1, json, -1, SQLITE_STATIC);
        while (sqlite3_step(s) == SQLITE_ROW) *(char **)vec_add(&tiles) = col_text(s, 0);
        sqlite3_finalize(s);
    }
    sqlite3_close(db);
    free(json);
    char *tiles_tmp = str_fmt("%s/tiles", tmp);
    mkdirs(tiles_tmp);
    notify(cm, (cache_event){50, 0, tiles.n, PHASE_TILES, job->id, EV_PROGRESS});
    for (int i = 0; i < tiles.n && st == SUCCESS; i++) {
        char *tile = *(char **)vec_at(&tiles, i), *name = NULL;
        char *file = str_fmt("%s/%s", tiles_tmp, tile), *file2 = strdup(file), *dir = dirname(file2);
        path = str_fmt("buildings/%lld/tiles/%s", (long long)job->id, tile);
        st = fetch(env, cm, job, path, dir, NULL, NULL, &name);
        if (st == SUCCESS) {
            char *saved = str_fmt("%s/%s", dir, name);
            if (strcmp(saved, file)) rename(saved, file);
            free(saved);
            notify(cm, (cache_event){50 + 50 * (i + 1) / tiles.n, i + 1, tiles.n, PHASE_TILES, job->id, EV_PROGRESS});
        }
        free(path); free(name); free(file); free(file2);
    }
    strvec_free(&tiles);
    if (st == SUCCESS) {
        char *final = tiles_path(cm, job->id);
        remove_tree(final);
        rename(tiles_tmp, final);
        free(final);
    }
    free(tiles_tmp);
    return st;
}

static int load_building(JNIEnv *env, load_job *job) {
    CacheManager *cm = job->cm;
    char *imported = imported_tiles(cm, job->id);
    if (imported) {  /* its map directory holds the database and the tiles: nothing to fetch */
        free(imported);
        return SUCCESS;
    }
    char *home = str_fmt("%s/%lld", cm->dir, (long long)job->id), *tmp = str_fmt("%s/.download-XXXXXX", home);
    mkdirs(home);
    if (!mkdtemp(tmp)) {
        free(home); free(tmp);
        return FAIL;
    }
    char *name = NULL, *path = str_fmt("buildings/%lld/database", (long long)job->id);
    notify(cm, (cache_event){0, 1, 1, PHASE_DB, job->id, EV_PROGRESS});
    char *final = str_fmt("%s/building.db", home);
    int had_db = exists(final);
    int st = fetch(env, cm, job, path, tmp, db_progress, job, &name);
    if (st == SUCCESS) {
        char *saved = str_fmt("%s/%s", tmp, name);
        if (rename(saved, final)) st = FAIL;
        free(saved);
    }
    if (st == SUCCESS) {
        notify(cm, (cache_event){.id = job->id, .event = EV_BUILDING});
        st = load_tiles(env, job, tmp);
    }
    if (st == SUCCESS) notify(cm, (cache_event){.id = job->id, .event = EV_TILES});
    else if (!had_db) remove(final);  /* a failed or canceled load leaves nothing of a building not cached before */
    remove_tree(tmp);
    rmdir(home);  /* only when empty */
    free(home); free(tmp); free(path); free(name); free(final);
    return st;
}

static void *load_thread(void *arg) {
    load_job *job = arg;
    CacheManager *cm = job->cm;
    future_set(job->result, load_building(env_get(), job));
    pthread_mutex_lock(&cm->m);
    for (int i = 0; i < cm->jobs.n; i++)
        if (*(load_job **)vec_at(&cm->jobs, i) == job) vec_remove(&cm->jobs, i--);
    pthread_mutex_unlock(&cm->m);
    future_unref(job->result);
    cm_unref(cm);
    free(job);
    return NULL;
}

/* Starts the load and writes the id to cancel it with (the building id) into ids[0]. */
JNIEXPORT jlong JNICALL J(CacheManager_1loadBuildingAndTilesAsync)(JNIEnv *env, jclass c, jlong p, jobject o,
                                                                  jlong id, jlongArray ids) {
    CacheManager *cm = P(CacheManager, p);
    load_job *job = calloc(1, sizeof(load_job));
    *job = (load_job){cm, id, future_new(2)};
    if (ids && (*env)->GetArrayLength(env, ids) > 0) (*env)->SetLongArrayRegion(env, ids, 0, 1, &id);
    pthread_mutex_lock(&cm->m);
    cm->refs++;
    *(load_job **)vec_add(&cm->jobs) = job;
    pthread_mutex_unlock(&cm->m);
    pthread_t t;
    pthread_create(&t, NULL, load_thread, job);
    pthread_detach(t);
    return JP(job->result);
}

JNIEXPORT void JNICALL J(CacheManager_1cancelRequest)(JNIEnv *env, jclass c, jlong p, jobject o, jlong id) {
    CacheManager *cm = P(CacheManager, p);
    pthread_mutex_lock(&cm->m);
    for (int i = 0; i < cm->jobs.n; i++) {
        load_job *job = *(load_job **)vec_at(&cm->jobs, i);
        if (job->id != id) continue;
        job->canceled = 1;
        if (job->call) net_cancel(env, cm->nm, job->call);
    }
    pthread_mutex_unlock(&cm->m);
}

JNIEXPORT jint JNICALL J(CppFutureOfCacheManagerStatus_1get)(JNIEnv *env, jclass c, jlong p, jobject o) {
    return future_get(P(future, p));
}
JNIEXPORT void JNICALL J(delete_1CppFutureOfCacheManagerStatus)(JNIEnv *env, jclass c, jlong p) {
    future_unref(P(future, p));
}

DIRECTOR_NATIVES(ICacheManagerListener, director)
