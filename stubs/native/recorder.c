/* Stand-in for the absent native positioning engine libIndoorsLocator: RecorderFactory, which keeps what the
 * recorders it makes work with: the InputManager (their samples, through input taps), the NetworkManager (their
 * uploads) and the directory their data goes to. */
#include "indoors.h"
#include <string.h>

typedef struct RecorderFactory { InputManager *im; NetworkManager *nm; char *dir; } RecorderFactory;

JNIEXPORT jlong JNICALL J(new_1RecorderFactory)(JNIEnv *env, jclass c, jlong im, jobject imo, jlong nm, jobject nmo,
                                               jstring dir) {
    RecorderFactory *f = malloc(sizeof(RecorderFactory));
    *f = (RecorderFactory){input_ref(P(InputManager, im)), nm_ref(P(NetworkManager, nm)), jstr_dup(env, dir)};
    return JP(f);
}

JNIEXPORT void JNICALL J(delete_1RecorderFactory)(JNIEnv *env, jclass c, jlong p) {
    RecorderFactory *f = P(RecorderFactory, p);
    input_unref(f->im);
    nm_unref(f->nm);
    free(f->dir);
    free(f);
}
