/* Stand-in for the absent native positioning engine libIndoorsLocator: FrontendPositionSmoother, which moves the
 * shown position to each new target (straight, or along the path given) over ANIMATION_MS on a thread of its own,
 * reporting to its IFrontendPositionReceiver: onStart, onUpdate every FRAME_MS, onStop once the target is reached
 * or the smoother is stopped. Points are mm; the first target, one on another floor and one farther than the jump
 * threshold (metres) are jumped to. The double that comes with a target is its accuracy (mm: the surface hands on
 * its listener's accuracy there), which onUpdate reports. */
#include "indoors.h"
#include <math.h>
#include <time.h>

enum { ANIMATION_MS = 1000, FRAME_MS = 33 };

typedef struct Smoother {
    director receiver;    /* own weak ref */
    pthread_mutex_t m;
    pthread_cond_t c;
    pthread_t thread;
    int has_thread, quit, fresh;  /* fresh: a target came that the thread has not taken up */
    double jump;          /* metres; 0: never */
    int has_pos, jumping, floor;
    coord2 pos;
    double accuracy;
    vec path;             /* coord2: the points to pass, the target last */
} Smoother;

static double dist(coord2 a, coord2 b) { return hypot(a.x - b.x, a.y - b.y); }

/* The point at distance d along from, then path. */
static coord2 along(coord2 from, vec *path, double d) {
    for (int i = 0; i < path->n; i++) {
        coord2 to = *(coord2 *)vec_at(path, i);
        double step = dist(from, to);
        if (d < step) return step > 0 ? (coord2){from.x + (to.x - from.x) * d / step, from.y + (to.y - from.y) * d / step} : to;
        d -= step;
        from = to;
    }
    return from;
}

static void *animate(void *arg) {
    Smoother *s = arg;
    JNIEnv *env = env_get();
    coord2 from = {0, 0};
    double length = 0;
    jlong start = 0;
    int moving = 0;
    pthread_mutex_lock(&s->m);
    while (!s->quit) {
        if (s->fresh) {  /* a new target: from where the position is now */
            from = s->pos;
            length = 0;
            for (int i = 0; i < s->path.n; i++) length += dist(i ? *(coord2 *)vec_at(&s->path, i - 1) : from,
                                                             *(coord2 *)vec_at(&s->path, i));
            start = now_ms();
            s->fresh = 0;
            if (!moving) {
                moving = 1;
                pthread_mutex_unlock(&s->m);
                UPCALL_VOID(env, &s->receiver, IFrontendPositionReceiver_onStart);
                pthread_mutex_lock(&s->m);
            }
        }
        if (!moving) {
            pthread_cond_wait(&s->c, &s->m);
            continue;
        }
        double t = s->jumping ? 1 : fmin(1, (now_ms() - start) / (double)ANIMATION_MS);
        s->pos = along(from, &s->path, t * length);
        s->has_pos = 1;
        coord2 p = s->pos;
        int floor = s->floor, accuracy = (int)s->accuracy;
        pthread_mutex_unlock(&s->m);
        UPCALL_VOID(env, &s->receiver, IFrontendPositionReceiver_onUpdate, JP(&p), floor, accuracy);
        pthread_mutex_lock(&s->m);
        if (t >= 1 && !s->fresh) {
            moving = 0;
            pthread_mutex_unlock(&s->m);
            UPCALL_VOID(env, &s->receiver, IFrontendPositionReceiver_onStop);
            pthread_mutex_lock(&s->m);
        } else if (!s->fresh && !s->quit) {
            jlong wake = now_ms() + FRAME_MS;
            struct timespec ts = {wake / 1000, wake % 1000 * 1000000};
            pthread_cond_timedwait(&s->c, &s->m, &ts);
        }
    }
    pthread_mutex_unlock(&s->m);
    if (moving) UPCALL_VOID(env, &s->receiver, IFrontendPositionReceiver_onStop);
    return NULL;
}

static void aim(Smoother *s, const coord2 *points, int n, int floor, double accuracy) {
    if (n == 0) return;
    pthread_mutex_lock(&s->m);
    vec_free(&s->path);
    for (int i = 0; i < n; i++) *(coord2 *)vec_add(&s->path) = points[i];
    s->jumping = !s->has_pos || floor != s->floor || (s->jump > 0 && dist(s->pos, points[n - 1]) > s->jump * 1000);
    s->floor = floor;
    s->accuracy = accuracy;
    s->fresh = 1;
    if (!s->has_thread) {
        s->has_thread = 1;
        pthread_create(&s->thread, NULL, animate, s);
    }
    pthread_cond_signal(&s->c);
    pthread_mutex_unlock(&s->m);
}

JNIEXPORT void JNICALL J(FrontendPositionSmoother_1animTo_1_1SWIG_10)(JNIEnv *env, jclass c, jlong p, jobject o,
                                                                     jlong tp, jobject to, jint floor, jdouble accuracy) {
    aim(P(Smoother, p), P(coord2, tp), 1, floor, accuracy);
}

JNIEXPORT void JNICALL J(FrontendPositionSmoother_1animTo_1_1SWIG_11)(JNIEnv *env, jclass c, jlong p, jobject o,
                                                                     jlong vp, jobject vo, jint floor, jdouble accuracy) {
    vec *v = P(vec, vp);
    aim(P(Smoother, p), (coord2 *)v->data, v->n, floor, accuracy);
}

JNIEXPORT void JNICALL J(FrontendPositionSmoother_1setJumpThreshold)(JNIEnv *env, jclass c, jlong p, jobject o,
                                                                    jdouble metres) {
    Smoother *s = P(Smoother, p);
    pthread_mutex_lock(&s->m);
    s->jump = metres;
    pthread_mutex_unlock(&s->m);
}

/* Ends the animation (onStop if one ran) and the thread; the next animTo starts both again. */
JNIEXPORT void JNICALL J(FrontendPositionSmoother_1stop)(JNIEnv *env, jclass c, jlong p, jobject o) {
    Smoother *s = P(Smoother, p);
    pthread_mutex_lock(&s->m);
    int joined = s->has_thread;
    s->quit = 1;
    s->fresh = 0;
    pthread_cond_signal(&s->c);
    pthread_mutex_unlock(&s->m);
    if (joined) pthread_join(s->thread, NULL);
    pthread_mutex_lock(&s->m);
    s->has_thread = s->quit = 0;
    pthread_mutex_unlock(&s->m);
}

JNIEXPORT jlong JNICALL J(new_1FrontendPositionSmoother)(JNIEnv *env, jclass c, jlong r, jobject ro) {
    Smoother *s = calloc(1, sizeof(Smoother));
    director_copy(env, &s->receiver, P(director, r));
    pthread_mutex_init(&s->m, NULL);
    pthread_cond_init(&s->c, NULL);
    s->path.size = sizeof(coord2);
    return JP(s);
}

JNIEXPORT void JNICALL J(delete_1FrontendPositionSmoother)(JNIEnv *env, jclass c, jlong p) {
    Smoother *s = P(Smoother, p);
    J(FrontendPositionSmoother_1stop)(env, c, p, NULL);
    director_release(env, &s->receiver);
    vec_free(&s->path);
    pthread_cond_destroy(&s->c);
    pthread_mutex_destroy(&s->m);
    free(s);
}

DIRECTOR_NATIVES(IFrontendPositionReceiver, director)
