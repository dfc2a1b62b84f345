/* Stand-in for the absent native positioning engine libIndoorsLocator: the value types and containers the
 * Java code builds or reads (Coordinate2D/3D, MapLocation, GlobalLocation, RadioData, RadioReceiver,
 * SensorData, Beacon, LocationUpdate, CacheManager.BuildingInfo, the CppVectorOf* containers). */
#include "indoors.h"
#include <string.h>

/* GET_AS names the field as JNI mangles it ('_' becomes "_1") where it holds an underscore */
#define GET_AS(T, mangled, type, field, jtype) JNIEXPORT jtype JNICALL J(T##_1##mangled##_1get)(JNIEnv *env, \
        jclass c, jlong p, jobject o) { return P(type, p)->field; }
#define GET(T, type, field, jtype) GET_AS(T, field, type, field, jtype)
#define SET(T, type, field, jtype) JNIEXPORT void JNICALL J(T##_1##field##_1set)(JNIEnv *env, jclass c, \
        jlong p, jobject o, jtype v) { P(type, p)->field = v; }
#define GET_STR(T, type, field) JNIEXPORT jstring JNICALL J(T##_1##field##_1get)(JNIEnv *env, jclass c, \
        jlong p, jobject o) { return jstr(env, P(type, p)->field); }
#define SET_STR(T, type, field) JNIEXPORT void JNICALL J(T##_1##field##_1set)(JNIEnv *env, jclass c, \
        jlong p, jobject o, jstring v) { str_set(&P(type, p)->field, env, v); }
#define NEW(name, type) JNIEXPORT jlong JNICALL J(name)(JNIEnv *env, jclass c) { return JP(calloc(1, sizeof(type))); }
#define DELETE(T) JNIEXPORT void JNICALL J(delete_1##T)(JNIEnv *env, jclass c, jlong p) { free(P(void, p)); }
/* size and get of a vector whose elements Java sees as wrappers (get points into the vector) */
#define VEC_READ(T) \
    JNIEXPORT jlong JNICALL J(T##_1size)(JNIEnv *env, jclass c, jlong p, jobject o) { return P(vec, p)->n; } \
    JNIEXPORT jlong JNICALL J(T##_1get)(JNIEnv *env, jclass c, jlong p, jobject o, jint i) { \
        return JP(vec_at(P(vec, p), i)); }
#define VEC_NEW(T, type) JNIEXPORT jlong JNICALL J(new_1##T##_1_1SWIG_10)(JNIEnv *env, jclass c) { \
        return JP(vec_new(sizeof(type))); }
#define VEC_DELETE(T) JNIEXPORT void JNICALL J(delete_1##T)(JNIEnv *env, jclass c, jlong p) { \
        vec_free(P(vec, p)); free(P(vec, p)); }

/* Coordinate2D / Coordinate3D: the CppCoordinateND base is the struct itself */
JNIEXPORT jlong JNICALL J(new_1Coordinate2D_1_1SWIG_11)(JNIEnv *env, jclass c, jdouble x, jdouble y) {
    coord2 *p = malloc(sizeof(coord2));
    *p = (coord2){x, y};
    return JP(p);
}
JNIEXPORT jlong JNICALL J(Coordinate2D_1SWIGUpcast)(JNIEnv *env, jclass c, jlong p) { return p; }
JNIEXPORT jdouble JNICALL J(Coordinate2D_1getX)(JNIEnv *env, jclass c, jlong p, jobject o) { return P(coord2, p)->x; }
JNIEXPORT jdouble JNICALL J(Coordinate2D_1getY)(JNIEnv *env, jclass c, jlong p, jobject o) { return P(coord2, p)->y; }
DELETE(Coordinate2D)
JNIEXPORT jlong JNICALL J(new_1Coordinate3D_1_1SWIG_11)(JNIEnv *env, jclass c, jdouble x, jdouble y, jdouble z) {
    coord3 *p = malloc(sizeof(coord3));
    *p = (coord3){x, y, z};
    return JP(p);
}
JNIEXPORT jlong JNICALL J(Coordinate3D_1SWIGUpcast)(JNIEnv *env, jclass c, jlong p) { return p; }
DELETE(Coordinate3D)

/* MapLocation */
NEW(new_1MapLocation_1_1SWIG_10, MapLocation)
DELETE(MapLocation)
GET(MapLocation, MapLocation, x, jdouble) SET(MapLocation, MapLocation, x, jdouble)
GET(MapLocation, MapLocation, y, jdouble) SET(MapLocation, MapLocation, y, jdouble)
GET(MapLocation, MapLocation, z, jdouble) SET(MapLocation, MapLocation, z, jdouble)
SET(MapLocation, MapLocation, timestamp, jlong)

/* GlobalLocation */
NEW(new_1GlobalLocation, GlobalLocation)
DELETE(GlobalLocation)
GET(GlobalLocation, GlobalLocation, latpos, jdouble) SET(GlobalLocation, GlobalLocation, latpos, jdouble)
GET(GlobalLocation, GlobalLocation, longpos, jdouble) SET(GlobalLocation, GlobalLocation, longpos, jdouble)
GET(GlobalLocation, GlobalLocation, accuracy, jdouble) SET(GlobalLocation, GlobalLocation, accuracy, jdouble)
GET(GlobalLocation, GlobalLocation, altitude, jdouble) SET(GlobalLocation, GlobalLocation, altitude, jdouble)
SET(GlobalLocation, GlobalLocation, speed, jdouble)
SET(GlobalLocation, GlobalLocation, heading, jdouble)
SET(GlobalLocation, GlobalLocation, timestamp, jlong)

/* RadioData */
NEW(new_1RadioData, RadioData)
JNIEXPORT void JNICALL J(delete_1RadioData)(JNIEnv *env, jclass c, jlong p) {
    free(P(RadioData, p)->ssid);
    free(P(RadioData, p));
}
SET(RadioData, RadioData, bssid, jlong)
SET_STR(RadioData, RadioData, ssid)
SET(RadioData, RadioData, rssi, jint)
SET(RadioData, RadioData, timestamp, jlong)
/* read back by the tests of the Java radio provider */
GET(RadioData, RadioData, bssid, jlong) GET_STR(RadioData, RadioData, ssid) GET(RadioData, RadioData, rssi, jint)

/* RadioReceiver */
NEW(new_1RadioReceiver, RadioReceiver)
JNIEXPORT void JNICALL J(delete_1RadioReceiver)(JNIEnv *env, jclass c, jlong p) {
    free(P(RadioReceiver, p)->receiverName);
    free(P(RadioReceiver, p));
}
GET(RadioReceiver, RadioReceiver, receiverId, jint) SET(RadioReceiver, RadioReceiver, receiverId, jint)
GET(RadioReceiver, RadioReceiver, radioType, jint) SET(RadioReceiver, RadioReceiver, radioType, jint)
SET_STR(RadioReceiver, RadioReceiver, receiverName)
SET(RadioReceiver, RadioReceiver, scanType, jint)

/* SensorData */
JNIEXPORT jlong JNICALL J(new_1SensorData)(JNIEnv *env, jclass c) {
    SensorData *s = calloc(1, sizeof(SensorData));
    s->values.size = sizeof(float);
    return JP(s);
}
JNIEXPORT void JNICALL J(delete_1SensorData)(JNIEnv *env, jclass c, jlong p) {
    vec_free(&P(SensorData, p)->values);
    free(P(SensorData, p));
}
SET(SensorData, SensorData, type, jint)
SET(SensorData, SensorData, accuracy, jint)
SET(SensorData, SensorData, timestamp, jlong)
JNIEXPORT void JNICALL J(SensorData_1values_1set)(JNIEnv *env, jclass c, jlong p, jobject o, jlong vp, jobject vo) {
    vec *to = &P(SensorData, p)->values, *from = P(vec, vp);
    vec_free(to);
    for (int i = 0; i < from->n; i++) *(float *)vec_add(to) = *(float *)vec_at(from, i);
}
/* read back by the tests of the Java sensor provider */
GET(SensorData, SensorData, type, jint)
JNIEXPORT jlong JNICALL J(SensorData_1values_1get)(JNIEnv *env, jclass c, jlong p, jobject o) {
    return JP(&P(SensorData, p)->values);
}

/* Beacon */
JNIEXPORT jlong JNICALL J(new_1Beacon_1_1SWIG_11)(JNIEnv *env, jclass c, jint major, jint minor, jstring uuid,
                                                   jstring name, jint rssi) {
    Beacon *b = calloc(1, sizeof(Beacon));
    *b = (Beacon){major, minor, jstr_dup(env, uuid), jstr_dup(env, name), rssi, 5 /* RADIO_IBEACON */};
    return JP(b);
}
JNIEXPORT void JNICALL J(delete_1Beacon)(JNIEnv *env, jclass c, jlong p) {
    free(P(Beacon, p)->uuid);
    free(P(Beacon, p)->name);
    free(P(Beacon, p));
}
GET_AS(Beacon, major_1value, Beacon, major_value, jint)
GET_AS(Beacon, minor_1value, Beacon, minor_value, jint)
GET_STR(Beacon, Beacon, uuid)
GET_STR(Beacon, Beacon, name)
GET(Beacon, Beacon, rssi, jint)

/* LocationUpdate (made by the engine, read by Java inside ILocationListener.update) */
void location_update_free(LocationUpdate *u) {
    strvec_free(&u->current_zones);
    strvec_free(&u->new_zones);
    strvec_free(&u->left_zones);
    free(u);
}
JNIEXPORT jdouble JNICALL J(LocationUpdate_1getX)(JNIEnv *env, jclass c, jlong p, jobject o) { return P(LocationUpdate, p)->x; }
JNIEXPORT jdouble JNICALL J(LocationUpdate_1getY)(JNIEnv *env, jclass c, jlong p, jobject o) { return P(LocationUpdate, p)->y; }
JNIEXPORT jdouble JNICALL J(LocationUpdate_1getZ)(JNIEnv *env, jclass c, jlong p, jobject o) { return P(LocationUpdate, p)->z; }
JNIEXPORT jdouble JNICALL J(LocationUpdate_1getErrorX)(JNIEnv *env, jclass c, jlong p, jobject o) {
    return P(LocationUpdate, p)->error_x;
}
JNIEXPORT jlong JNICALL J(LocationUpdate_1getCurrentZones)(JNIEnv *env, jclass c, jlong p, jobject o) {
    vec *v = vec_new(sizeof(char *));
    strvec_copy(v, &P(LocationUpdate, p)->current_zones);
    return JP(v);
}

/* CacheManager.BuildingInfo (elements of the list CacheManager.listBuildings returns) */
GET_AS(CacheManager_1BuildingInfo, building_1id, BuildingInfo, building_id, jlong)
GET_STR(CacheManager_1BuildingInfo, BuildingInfo, name)
GET_STR(CacheManager_1BuildingInfo, BuildingInfo, description)
GET_AS(CacheManager_1BuildingInfo, is_1cached, BuildingInfo, is_cached, jboolean)
GET_AS(CacheManager_1BuildingInfo, is_1online, BuildingInfo, is_online, jboolean)
GET(CacheManager_1BuildingInfo, BuildingInfo, latitude, jdouble)
GET(CacheManager_1BuildingInfo, BuildingInfo, longitude, jdouble)
GET(CacheManager_1BuildingInfo, BuildingInfo, rotation, jdouble)

/* Containers */
VEC_READ(CppVectorOfBuildingInfo)
JNIEXPORT void JNICALL J(delete_1CppVectorOfBuildingInfo)(JNIEnv *env, jclass c, jlong p) {
    vec *v = P(vec, p);
    for (int i = 0; i < v->n; i++) {
        BuildingInfo *b = vec_at(v, i);
        free(b->name);
        free(b->description);
    }
    vec_free(v);
    free(v);
}
VEC_READ(CppVectorOfBeacons)
VEC_READ(CppVectorOfMapLocations)
VEC_DELETE(CppVectorOfMapLocations)

JNIEXPORT jlong JNICALL J(CppVectorOfStrings_1size)(JNIEnv *env, jclass c, jlong p, jobject o) { return P(vec, p)->n; }
JNIEXPORT jstring JNICALL J(CppVectorOfStrings_1get)(JNIEnv *env, jclass c, jlong p, jobject o, jint i) {
    return jstr(env, *(char **)vec_at(P(vec, p), i));
}
JNIEXPORT void JNICALL J(delete_1CppVectorOfStrings)(JNIEnv *env, jclass c, jlong p) {
    strvec_free(P(vec, p));
    free(P(vec, p));
}

VEC_NEW(CppVectorOfCoordinate2D, coord2)
VEC_DELETE(CppVectorOfCoordinate2D)
JNIEXPORT void JNICALL J(CppVectorOfCoordinate2D_1add)(JNIEnv *env, jclass c, jlong p, jobject o, jlong e, jobject eo) {
    *(coord2 *)vec_add(P(vec, p)) = *P(coord2, e);
}
VEC_NEW(CppVectorOfCoordinate3D, coord3)
VEC_DELETE(CppVectorOfCoordinate3D)
JNIEXPORT void JNICALL J(CppVectorOfCoordinate3D_1add)(JNIEnv *env, jclass c, jlong p, jobject o, jlong e, jobject eo) {
    *(coord3 *)vec_add(P(vec, p)) = *P(coord3, e);
}
VEC_NEW(CppVectorOfFloats, float)
VEC_DELETE(CppVectorOfFloats)
JNIEXPORT void JNICALL J(CppVectorOfFloats_1add)(JNIEnv *env, jclass c, jlong p, jobject o, jfloat f) {
    *(float *)vec_add(P(vec, p)) = f;
}
JNIEXPORT jlong JNICALL J(CppVectorOfFloats_1size)(JNIEnv *env, jclass c, jlong p, jobject o) { return P(vec, p)->n; }
JNIEXPORT jfloat JNICALL J(CppVectorOfFloats_1get)(JNIEnv *env, jclass c, jlong p, jobject o, jint i) {
    return *(float *)vec_at(P(vec, p), i);
}
