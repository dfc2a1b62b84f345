/* Stand-in for the absent native positioning engine libIndoorsLocator: NetworkManager and the HTTP objects
 * (HttpRequest, HttpResponse, CppMapOfStringsAndStrings, IProgressListener, CppAsyncResultOfNetworkStatus) that
 * the Java INetworkProvider (core.HttpNetworkProvider) works on. Requests go to the REST base URL with the
 * api key, device id and basic-auth headers set on the manager. */
#include "indoors.h"
#include <string.h>

struct NetworkManager {
    pthread_mutex_t m;
    int refs;
    director provider; /* own weak ref to the Java INetworkProvider given to init */
    char *dir, *base_url, *api_key, *uid, *auth;
};

NetworkManager *nm_ref(NetworkManager *nm) {
    pthread_mutex_lock(&nm->m);
    nm->refs++;
    pthread_mutex_unlock(&nm->m);
    return nm;
}

void nm_unref(NetworkManager *nm) {
    pthread_mutex_lock(&nm->m);
    int last = --nm->refs == 0;
    pthread_mutex_unlock(&nm->m);
    if (!last) return;
    director_release(env_get(), &nm->provider);
    free(nm->dir); free(nm->base_url); free(nm->api_key); free(nm->uid); free(nm->auth);
    pthread_mutex_destroy(&nm->m);
    free(nm);
}

JNIEXPORT jlong JNICALL J(new_1NetworkManager)(JNIEnv *env, jclass c, jstring dir) {
    NetworkManager *nm = calloc(1, sizeof(NetworkManager));
    pthread_mutex_init(&nm->m, NULL);
    nm->refs = 1;
    nm->dir = jstr_dup(env, dir);
    return JP(nm);
}

const char *nm_dir(NetworkManager *nm) { return nm->dir; }

JNIEXPORT void JNICALL J(delete_1NetworkManager)(JNIEnv *env, jclass c, jlong p) { nm_unref(P(NetworkManager, p)); }

JNIEXPORT jboolean JNICALL J(NetworkManager_1init)(JNIEnv *env, jclass c, jlong p, jobject o, jlong provider,
                                                  jobject provider_obj) {
    NetworkManager *nm = P(NetworkManager, p);
    jobject self = director_ref(env, P(director, provider));
    pthread_mutex_lock(&nm->m);
    director_connect(env, &nm->provider, self);
    pthread_mutex_unlock(&nm->m);
    if (self) (*env)->DeleteLocalRef(env, self);
    return self != NULL;
}

static void nm_set(JNIEnv *env, NetworkManager *nm, char **field, char *value) {
    pthread_mutex_lock(&nm->m);
    free(*field);
    *field = value;
    pthread_mutex_unlock(&nm->m);
}

JNIEXPORT void JNICALL J(NetworkManager_1setDefaultBaseUrl)(JNIEnv *env, jclass c, jlong p, jobject o, jstring s) {
    nm_set(env, P(NetworkManager, p), &P(NetworkManager, p)->base_url, jstr_dup(env, s));
}
JNIEXPORT void JNICALL J(NetworkManager_1setDefaultApiKey)(JNIEnv *env, jclass c, jlong p, jobject o, jstring s) {
    nm_set(env, P(NetworkManager, p), &P(NetworkManager, p)->api_key, jstr_dup(env, s));
}
JNIEXPORT void JNICALL J(NetworkManager_1setDefaultUID)(JNIEnv *env, jclass c, jlong p, jobject o, jstring s) {
    nm_set(env, P(NetworkManager, p), &P(NetworkManager, p)->uid, jstr_dup(env, s));
}

static char *base64(const char *in) {
    static const char t[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    size_t n = strlen(in);
    char *out = malloc(4 * ((n + 2) / 3) + 1), *o = out;
    for (size_t i = 0; i < n; i += 3) {
        unsigned v = (unsigned char)in[i] << 16 | (i + 1 < n ? (unsigned char)in[i + 1] << 8 : 0) |
                     (i + 2 < n ? (unsigned char)in[i + 2] : 0);
        *o++ = t[v >> 18 & 63];
        *o++ = t[v >> 12 & 63];
        *o++ = i + 1 < n ? t[v >> 6 & 63] : '=';
        *o++ = i + 2 < n ? t[v & 63] : '=';
    }
    *o = 0;
    return out;
}

JNIEXPORT void JNICALL J(NetworkManager_1setDefaultAuth)(JNIEnv *env, jclass c, jlong p, jobject o, jstring login,
                                                        jstring password) {
    char *l = jstr_dup(env, login), *pw = jstr_dup(env, password), *both = str_fmt("%s:%s", l, pw);
    char *b = base64(both);
    nm_set(env, P(NetworkManager, p), &P(NetworkManager, p)->auth, str_fmt("Basic %s", b));
    free(l); free(pw); free(both); free(b);
}

/* ---- requests ---- */
static void dup_or_null(char **field, const char *s) { *field = strdup(s ? s : ""); }

net_call *net_start(JNIEnv *env, NetworkManager *nm, int method, const char *path, const char *body,
                    const char *upload_file, const char *download_dir, progress_fn fn, void *ctx) {
    net_call *call = calloc(1, sizeof(net_call));
    HttpRequest *r = &call->req;
    future_init(&call->status);
    call->req.headers.pairs.size = call->resp.headers.pairs.size = 2 * sizeof(char *);
    call->progress = (IProgressListener){fn, ctx};
    r->method = method;
    dup_or_null(&r->body, body);
    dup_or_null(&r->upload_file, upload_file);
    dup_or_null(&r->download_path, download_dir);

    pthread_mutex_lock(&nm->m);
    const char *base = nm->base_url ? nm->base_url : "";
    int absolute = !strncmp(path, "http://", 7) || !strncmp(path, "https://", 8);
    int slash = *base && base[strlen(base) - 1] != '/';
    r->url = absolute ? strdup(path) : str_fmt("%s%s%s", base, slash ? "/" : "", path);
    if (nm->api_key) strmap_set(&r->headers, "x-indoors-api-key", nm->api_key);
    if (nm->uid) strmap_set(&r->headers, "x-indoors-uid", nm->uid);
    if (nm->auth) strmap_set(&r->headers, "Authorization", nm->auth);
    jobject provider = director_ref(env, &nm->provider);
    pthread_mutex_unlock(&nm->m);

    if (!provider) {
        future_set(&call->status, NETWORK_NO_CONNECTION);
        return call;
    }
    call->id = (*env)->CallStaticLongMethod(env, jni_class, upcalls[UP_INetworkProvider_httpRequest], provider,
                                            JP(&call->req), JP(&call->resp), fn ? JP(&call->progress) : 0,
                                            JP(&call->status));
    if (upcall_end(env, provider)) future_set(&call->status, NETWORK_REQUEST_FAIL); /* Java will never set it */
    return call;
}

int net_wait(net_call *c) { return future_get(&c->status); }

void net_cancel(JNIEnv *env, NetworkManager *nm, net_call *c) {
    UPCALL_VOID(env, &nm->provider, INetworkProvider_cancelRequest, c->id);
}

void strmap_free(strmap *m) {
    for (int i = 0; i < m->pairs.n; i++) {
        char **kv = vec_at(&m->pairs, i);
        free(kv[0]);
        free(kv[1]);
    }
    vec_free(&m->pairs);
}

void net_free(net_call *c) {
    free(c->req.url); free(c->req.body); free(c->req.upload_file); free(c->req.download_path);
    free(c->resp.body); free(c->resp.download_file_name);
    strmap_free(&c->req.headers);
    strmap_free(&c->resp.headers);
    pthread_mutex_destroy(&c->status.m);
    pthread_cond_destroy(&c->status.c);
    free(c);
}

/* ---- what the Java provider reads and fills ---- */
JNIEXPORT jstring JNICALL J(HttpRequest_1url_1get)(JNIEnv *env, jclass c, jlong p, jobject o) {
    return jstr(env, P(HttpRequest, p)->url);
}
JNIEXPORT jint JNICALL J(HttpRequest_1method_1get)(JNIEnv *env, jclass c, jlong p, jobject o) {
    return P(HttpRequest, p)->method;
}
JNIEXPORT jlong JNICALL J(HttpRequest_1headers_1get)(JNIEnv *env, jclass c, jlong p, jobject o) {
    return JP(&P(HttpRequest, p)->headers);
}
JNIEXPORT jstring JNICALL J(HttpRequest_1body_1get)(JNIEnv *env, jclass c, jlong p, jobject o) {
    return jstr(env, P(HttpRequest, p)->body);
}
JNIEXPORT jstring JNICALL J(HttpRequest_1upload_1file_1get)(JNIEnv *env, jclass c, jlong p, jobject o) {
    return jstr(env, P(HttpRequest, p)->upload_file);
}
JNIEXPORT jstring JNICALL J(HttpRequest_1download_1path_1get)(JNIEnv *env, jclass c, jlong p, jobject o) {
    return jstr(env, P(HttpRequest, p)->download_path);
}
JNIEXPORT void JNICALL J(HttpResponse_1code_1set)(JNIEnv *env, jclass c, jlong p, jobject o, jint code) {
    P(HttpResponse, p)->code = code;
}
JNIEXPORT jlong JNICALL J(HttpResponse_1headers_1get)(JNIEnv *env, jclass c, jlong p, jobject o) {
    return JP(&P(HttpResponse, p)->headers);
}
JNIEXPORT void JNICALL J(HttpResponse_1body_1set)(JNIEnv *env, jclass c, jlong p, jobject o, jstring s) {
    str_set(&P(HttpResponse, p)->body, env, s);
}
JNIEXPORT void JNICALL J(HttpResponse_1download_1file_1name_1set)(JNIEnv *env, jclass c, jlong p, jobject o,
                                                                 jstring s) {
    str_set(&P(HttpResponse, p)->download_file_name, env, s);
}
JNIEXPORT void JNICALL J(IProgressListener_1onProgressUpdate)(JNIEnv *env, jclass c, jlong p, jobject o, jlong done,
                                                             jlong total) {
    IProgressListener *l = P(IProgressListener, p);
    if (l->fn) l->fn(l->ctx, done, total);
}
JNIEXPORT void JNICALL J(CppAsyncResultOfNetworkStatus_1set)(JNIEnv *env, jclass c, jlong p, jobject o, jint v) {
    future_set(P(future, p), v);
}

/* ---- CppMapOfStringsAndStrings and its iterator ---- */
const char *strmap_get(strmap *m, const char *key) {
    for (int i = 0; i < m->pairs.n; i++) {
        char **kv = vec_at(&m->pairs, i);
        if (!strcmp(kv[0], key)) return kv[1];
    }
    return NULL;
}

void strmap_set(strmap *m, const char *key, const char *value) {
    for (int i = 0; i < m->pairs.n; i++) {
        char **kv = vec_at(&m->pairs, i);
        if (!strcmp(kv[0], key)) {
            free(kv[1]);
            kv[1] = strdup(value);
            return;
        }
    }
    char **kv = vec_add(&m->pairs);
    kv[0] = strdup(key);
    kv[1] = strdup(value);
}

JNIEXPORT jstring JNICALL J(CppMapOfStringsAndStrings_1get)(JNIEnv *env, jclass c, jlong p, jobject o, jstring key) {
    char *k = jstr_dup(env, key);
    const char *v = strmap_get(P(strmap, p), k);
    free(k);
    return v ? jstr(env, v) : NULL;
}
JNIEXPORT void JNICALL J(CppMapOfStringsAndStrings_1set)(JNIEnv *env, jclass c, jlong p, jobject o, jstring key,
                                                        jstring value) {
    char *k = jstr_dup(env, key), *v = jstr_dup(env, value);
    strmap_set(P(strmap, p), k, v);
    free(k);
    free(v);
}

typedef struct { strmap *m; int next; } strmap_iter;
JNIEXPORT jlong JNICALL J(CppMapOfStringsAndStrings_1iterator)(JNIEnv *env, jclass c, jlong p, jobject o) {
    strmap_iter *it = calloc(1, sizeof(strmap_iter));
    it->m = P(strmap, p);
    return JP(it);
}
JNIEXPORT jboolean JNICALL J(CppMapOfStringsAndStringsIterator_1hasNext)(JNIEnv *env, jclass c, jlong p, jobject o) {
    return P(strmap_iter, p)->next < P(strmap_iter, p)->m->pairs.n;
}
JNIEXPORT jstring JNICALL J(CppMapOfStringsAndStringsIterator_1nextImpl)(JNIEnv *env, jclass c, jlong p, jobject o) {
    strmap_iter *it = P(strmap_iter, p);
    return jstr(env, ((char **)vec_at(&it->m->pairs, it->next++))[0]);
}
JNIEXPORT void JNICALL J(delete_1CppMapOfStringsAndStringsIterator)(JNIEnv *env, jclass c, jlong p) { free(P(void, p)); }

/* ---- the Java provider as a director ---- */
DIRECTOR_NATIVES(INetworkProvider, director)
