/* Stand-in for the absent native positioning engine libIndoorsLocator: the upload queue the recorders fill, and
 * UploadMonitor, which counts and triggers it. A NetworkManager's queue is the folder uploads/ of its directory:
 * entry n is the body file <n> and <n>.url, the path it is POSTed to (relative paths go to the REST base). An
 * entry leaves the queue once the server took it (2xx); a failed one stays pending for the next run. One thread
 * a queue works through the entries and tells each UploadMonitor on that queue when an upload starts and ends. */
#include "indoors.h"
#include <dirent.h>
#include <string.h>
#include <unistd.h>

typedef struct queue {
    char *dir;
    pthread_mutex_t m;    /* guards the folder and what follows */
    int running, again;   /* again: run once more, failed entries included */
    int last;             /* the highest id handed out */
    listeners monitors;   /* UploadMonitor * */
} queue;

typedef struct UploadMonitor { NetworkManager *nm; queue *q; director listener; } UploadMonitor;

static pthread_mutex_t queues_m = PTHREAD_MUTEX_INITIALIZER;
static vec queues = {.size = sizeof(queue *)};  /* one a folder, kept for the life of the process */

static queue *queue_of(NetworkManager *nm) {
    char *dir = str_fmt("%s/uploads", nm_dir(nm));
    queue *q = NULL;
    pthread_mutex_lock(&queues_m);
    for (int i = 0; i < queues.n && !q; i++)
        if (!strcmp((*(queue **)vec_at(&queues, i))->dir, dir)) q = *(queue **)vec_at(&queues, i);
    if (!q) {
        q = calloc(1, sizeof(queue));
        q->dir = strdup(dir);
        pthread_mutex_init(&q->m, NULL);
        listeners_init(&q->monitors);
        *(queue **)vec_add(&queues) = q;
    }
    pthread_mutex_unlock(&queues_m);
    free(dir);
    return q;
}

static int ascending(const void *a, const void *b) { return *(const int *)a - *(const int *)b; }

/* The ids of the complete entries, ascending; under q->m. */
static void entries(queue *q, vec *ids) {
    *ids = (vec){.size = sizeof(int)};
    DIR *d = opendir(q->dir);
    for (struct dirent *e; d && (e = readdir(d));) {
        size_t n = strlen(e->d_name);
        if (n > 4 && !strcmp(e->d_name + n - 4, ".url") && atoi(e->d_name) > 0) *(int *)vec_add(ids) = atoi(e->d_name);
    }
    if (d) closedir(d);
    if (ids->n) qsort(ids->data, ids->n, sizeof(int), ascending);
}

int upload_queue(NetworkManager *nm, const char *path, const char *file) {
    queue *q = queue_of(nm);
    vec ids;
    pthread_mutex_lock(&q->m);
    mkdirs(q->dir);
    entries(q, &ids);
    int id = (ids.n && *(int *)vec_at(&ids, ids.n - 1) > q->last ? *(int *)vec_at(&ids, ids.n - 1) : q->last) + 1;
    q->last = id;
    vec_free(&ids);
    char *body = str_fmt("%s/%d", q->dir, id), *url = str_fmt("%s/%d.url", q->dir, id), *tmp = str_fmt("%s.tmp", url);
    FILE *f = rename(file, body) == 0 ? fopen(tmp, "w") : NULL;
    if (f) {
        fputs(path, f);
        fclose(f);
        rename(tmp, url);  /* the entry is complete only now */
    }
    pthread_mutex_unlock(&q->m);
    free(body); free(url); free(tmp);
    return id;
}

int upload_send(JNIEnv *env, NetworkManager *nm, const char *path, const char *file) {
    net_call *c = net_start(env, nm, HTTP_POST, path, "", file, NULL, NULL, NULL);
    int ok = net_wait(c) == NETWORK_OK && c->resp.code / 100 == 2;
    net_free(c);
    return ok;
}

static void tell_started(void *monitor, void *id) {
    UPCALL_VOID(env_get(), &((UploadMonitor *)monitor)->listener, IUploadMonitorListener_startedUpload,
                (jlong)*(int *)id);
}

static void tell_finished(void *monitor, void *result) {
    int *r = result;
    UPCALL_VOID(env_get(), &((UploadMonitor *)monitor)->listener, IUploadMonitorListener_finishedUpload, (jlong)r[0],
                (jboolean)r[1]);
}

/* The next entry not tried in this run, or 0 (then the run ends unless it is to go again). */
static int next_entry(queue *q, vec *tried) {
    vec ids;
    int id = 0;
    pthread_mutex_lock(&q->m);
    entries(q, &ids);
    for (int i = 0; i < ids.n && !id; i++) {
        id = *(int *)vec_at(&ids, i);
        for (int j = 0; j < tried->n && id; j++)
            if (*(int *)vec_at(tried, j) == id) id = 0;
    }
    if (!id && q->again) {
        q->again = 0;
        tried->n = 0;
        id = ids.n ? *(int *)vec_at(&ids, 0) : 0;
    }
    if (!id) q->running = 0;
    pthread_mutex_unlock(&q->m);
    vec_free(&ids);
    return id;
}

typedef struct { queue *q; NetworkManager *nm; } run_arg;

static void *run(void *arg) {
    queue *q = ((run_arg *)arg)->q;
    NetworkManager *nm = ((run_arg *)arg)->nm;
    free(arg);
    JNIEnv *env = env_get();
    vec tried = {.size = sizeof(int)};
    for (int id; (id = next_entry(q, &tried));) {
        *(int *)vec_add(&tried) = id;
        char *body = str_fmt("%s/%d", q->dir, id), *url = str_fmt("%s.url", body), path[4096] = "";
        FILE *f = fopen(url, "r");
        if (f) {
            if (!fgets(path, sizeof path, f)) path[0] = 0;
            fclose(f);
        }
        listeners_each(&q->monitors, tell_started, &id);
        int result[2] = {id, *path && upload_send(env, nm, path, body)};
        if (result[1]) {
            pthread_mutex_lock(&q->m);
            unlink(url);
            unlink(body);
            pthread_mutex_unlock(&q->m);
        }
        listeners_each(&q->monitors, tell_finished, result);
        char *value = str_fmt("%d %s %s", id, path, result[1] ? "done" : "failed");
        debug_put("upload", value);
        free(value); free(body); free(url);
    }
    vec_free(&tried);
    nm_unref(nm);
    return NULL;
}

void upload_run(NetworkManager *nm) {
    queue *q = queue_of(nm);
    pthread_mutex_lock(&q->m);
    int start = !q->running;
    q->running = 1;
    q->again = !start;
    pthread_mutex_unlock(&q->m);
    if (!start) return;
    run_arg *a = malloc(sizeof(run_arg));
    *a = (run_arg){q, nm_ref(nm)};
    pthread_t t;
    pthread_create(&t, NULL, run, a);
    pthread_detach(t);
}

/* ---- UploadMonitor(NetworkManager): the queue of that manager ---- */
JNIEXPORT jlong JNICALL J(new_1UploadMonitor)(JNIEnv *env, jclass c, jlong nm, jobject nmo) {
    UploadMonitor *u = calloc(1, sizeof(UploadMonitor));
    u->nm = nm_ref(P(NetworkManager, nm));
    u->q = queue_of(u->nm);
    listeners_add(&u->q->monitors, u);
    return JP(u);
}

JNIEXPORT void JNICALL J(delete_1UploadMonitor)(JNIEnv *env, jclass c, jlong p) {
    UploadMonitor *u = P(UploadMonitor, p);
    listeners_remove(&u->q->monitors, u);  /* no call to its listener after this */
    director_release(env, &u->listener);
    nm_unref(u->nm);
    free(u);
}

JNIEXPORT void JNICALL J(UploadMonitor_1setListener)(JNIEnv *env, jclass c, jlong p, jobject o, jlong l, jobject lo) {
    UploadMonitor *u = P(UploadMonitor, p);
    pthread_mutex_lock(&u->q->monitors.m);
    director_copy(env, &u->listener, P(director, l));
    pthread_mutex_unlock(&u->q->monitors.m);
}

JNIEXPORT jlong JNICALL J(UploadMonitor_1getPendingUploads)(JNIEnv *env, jclass c, jlong p, jobject o) {
    queue *q = P(UploadMonitor, p)->q;
    vec ids;
    pthread_mutex_lock(&q->m);
    entries(q, &ids);
    pthread_mutex_unlock(&q->m);
    jlong n = ids.n;
    vec_free(&ids);
    return n;
}

/* Starts uploading what is queued; the number of entries pending then. */
JNIEXPORT jlong JNICALL J(UploadMonitor_1triggerUpload)(JNIEnv *env, jclass c, jlong p, jobject o) {
    jlong pending = J(UploadMonitor_1getPendingUploads)(env, c, p, o);
    upload_run(P(UploadMonitor, p)->nm);
    return pending;
}

DIRECTOR_NATIVES(IUploadMonitorListener, director)

/* ---- paths on the recording server ---- */
char *recording_path(InputManager *im, const char *rest) {
    char *base = input_setting(im, K_RECORDING_SERVER_BASE_URL);
    char *path = base && *base ? str_fmt("%s%s%s", base, base[strlen(base) - 1] == '/' ? "" : "/", rest) : strdup(rest);
    free(base);
    return path;
}
