/* Stand-in for the absent native positioning engine libIndoorsLocator: module set-up (swig_module_init,
 * IndoorsNativeCore.init), logging to stderr (Log), threads, directors and the small containers the other
 * files share (see indoors.h). */
#define _GNU_SOURCE
#include "indoors.h"
#include <stdarg.h>
#include <stdio.h>
#include <string.h>
#include <sqlite3.h>

JavaVM *jvm;
jclass jni_class;
jmethodID upcalls[UP_COUNT];
static pthread_key_t attached_key;

static void detach(void *unused) { (*jvm)->DetachCurrentThread(jvm); }

JNIEXPORT void JNICALL J(swig_1module_1init)(JNIEnv *env, jclass cls) {
    static const char *names[] = {
#define UPCALL_NAME(name, sig) "SwigDirector_" #name, sig,
        UPCALL_LIST(UPCALL_NAME)
    };
    (*env)->GetJavaVM(env, &jvm);
    jni_class = (*env)->NewGlobalRef(env, cls);
    pthread_key_create(&attached_key, detach);
    for (int i = 0; i < UP_COUNT; i++)
        if (!(upcalls[i] = (*env)->GetStaticMethodID(env, cls, names[2 * i], names[2 * i + 1])))
            return; /* NoSuchMethodError stays pending: the class fails to initialise */
}

JNIEnv *env_get(void) {
    JNIEnv *env;
    if ((*jvm)->GetEnv(jvm, (void **)&env, JNI_VERSION_1_6) == JNI_EDETACHED) {
        (*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **)&env, NULL);
        pthread_setspecific(attached_key, jvm);
    }
    return env;
}

void director_connect(JNIEnv *env, director *d, jobject self) {
    director_release(env, d);
    d->self = self ? (*env)->NewWeakGlobalRef(env, self) : NULL;
}

void director_release(JNIEnv *env, director *d) {
    if (d->self) (*env)->DeleteWeakGlobalRef(env, d->self);
    d->self = NULL;
}

void director_copy(JNIEnv *env, director *to, director *from) {
    jobject self = director_ref(env, from);
    director_connect(env, to, self);
    if (self) (*env)->DeleteLocalRef(env, self);
}

jobject director_ref(JNIEnv *env, director *d) {
    return d && d->self ? (*env)->NewLocalRef(env, d->self) : NULL;
}

int upcall_end(JNIEnv *env, jobject self) {
    int threw = (*env)->ExceptionCheck(env);
    if (threw) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    (*env)->DeleteLocalRef(env, self);
    return threw;
}

JNIEXPORT void JNICALL J(IndoorsNativeCore_1init)(JNIEnv *env, jclass c) { sqlite3_initialize(); }

/* ---- Log: every line goes to stderr, which needs no set-up ---- */
JNIEXPORT void JNICALL J(Log_1init)(JNIEnv *env, jclass c) {}

static void log_line(JNIEnv *env, const char *level, jstring file, jstring function, jint line, jstring message) {
    char *f = jstr_dup(env, file), *fn = jstr_dup(env, function), *m = jstr_dup(env, message);
    fprintf(stderr, "%s %s:%d %s: %s\n", level, f, (int)line, fn, m);
    free(f); free(fn); free(m);
}
#define LOG_NATIVE(name, level) JNIEXPORT void JNICALL J(Log_1##name)(JNIEnv *env, jclass c, jstring file, \
        jstring function, jint line, jstring message) { log_line(env, level, file, function, line, message); }
LOG_NATIVE(debug, "D")
LOG_NATIVE(info, "I")
LOG_NATIVE(warning, "W")
LOG_NATIVE(error, "E")

/* ---- Strings ---- */
char *jstr_dup(JNIEnv *env, jstring s) {
    if (!s) return strdup("");
    const char *u = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(u);
    (*env)->ReleaseStringUTFChars(env, s, u);
    return r;
}

jstring jstr(JNIEnv *env, const char *s) { return (*env)->NewStringUTF(env, s ? s : ""); }

void str_set(char **field, JNIEnv *env, jstring s) {
    free(*field);
    *field = jstr_dup(env, s);
}

char *str_fmt(const char *fmt, ...) {
    char *r;
    va_list a;
    va_start(a, fmt);
    if (vasprintf(&r, fmt, a) < 0) r = NULL;
    va_end(a);
    return r;
}

void json_str(FILE *f, const char *s) {
    fputc('"', f);
    for (; s && *s; s++) {
        if (*s == '"' || *s == '\\') fprintf(f, "\\%c", *s);
        else if ((unsigned char)*s < 0x20) fprintf(f, "\\u%04x", *s);
        else fputc(*s, f);
    }
    fputc('"', f);
}

/* ---- vec ---- */
vec *vec_new(size_t size) {
    vec *v = calloc(1, sizeof(vec));
    v->size = size;
    return v;
}

void *vec_add(vec *v) {
    if (v->n == v->cap) {
        v->cap = v->cap ? 2 * v->cap : 8;
        v->data = realloc(v->data, v->cap * v->size);
    }
    void *e = vec_at(v, v->n++);
    memset(e, 0, v->size);
    return e;
}

void vec_remove(vec *v, int i) {
    memmove(vec_at(v, i), vec_at(v, i + 1), (size_t)(v->n - i - 1) * v->size);
    v->n--;
}

void vec_free(vec *v) {
    free(v->data);
    v->data = NULL;
    v->n = v->cap = 0;
}

void strvec_free(vec *v) {
    for (int i = 0; i < v->n; i++) free(*(char **)vec_at(v, i));
    vec_free(v);
}

void strvec_copy(vec *to, const vec *from) {
    to->size = sizeof(char *);
    for (int i = 0; i < from->n; i++) *(char **)vec_add(to) = strdup(*(char **)vec_at(from, i));
}

/* ---- listeners ---- */
void listeners_init(listeners *l) {
    pthread_mutexattr_t a;
    pthread_mutexattr_init(&a);
    pthread_mutexattr_settype(&a, PTHREAD_MUTEX_RECURSIVE);
    pthread_mutex_init(&l->m, &a);
    l->items = (vec){.size = sizeof(void *)};
}

void listeners_add(listeners *l, void *item) {
    pthread_mutex_lock(&l->m);
    *(void **)vec_add(&l->items) = item;
    pthread_mutex_unlock(&l->m);
}

void listeners_remove(listeners *l, void *item) {
    pthread_mutex_lock(&l->m);
    for (int i = 0; i < l->items.n; i++)
        if (*(void **)vec_at(&l->items, i) == item) vec_remove(&l->items, i--);
    pthread_mutex_unlock(&l->m);
}

void listeners_each(listeners *l, void (*fn)(void *item, void *arg), void *arg) {
    pthread_mutex_lock(&l->m);
    for (int i = 0; i < l->items.n; i++) fn(*(void **)vec_at(&l->items, i), arg);
    pthread_mutex_unlock(&l->m);
}

void listeners_free(listeners *l) {
    vec_free(&l->items);
    pthread_mutex_destroy(&l->m);
}

/* ---- future ---- */
void future_init(future *f) {
    pthread_mutex_init(&f->m, NULL);
    pthread_cond_init(&f->c, NULL);
    f->done = f->value = 0;
}

future *future_new(int refs) {
    future *f = calloc(1, sizeof(future));
    future_init(f);
    f->refs = refs;
    return f;
}

void future_set(future *f, int value) {
    pthread_mutex_lock(&f->m);
    if (!f->done) {
        f->done = 1;
        f->value = value;
        pthread_cond_broadcast(&f->c);
    }
    pthread_mutex_unlock(&f->m);
}

int future_get(future *f) {
    pthread_mutex_lock(&f->m);
    while (!f->done) pthread_cond_wait(&f->c, &f->m);
    int v = f->value;
    pthread_mutex_unlock(&f->m);
    return v;
}

void future_unref(future *f) {
    pthread_mutex_lock(&f->m);
    int last = --f->refs == 0;
    pthread_mutex_unlock(&f->m);
    if (last) {
        pthread_mutex_destroy(&f->m);
        pthread_cond_destroy(&f->c);
        free(f);
    }
}
