/* Stand-in for the absent native positioning engine libIndoorsLocator: GeoLocationUtil's conversions between
 * floor coordinates (mm from the floor's top-left corner) and latitude/longitude, the same maths as the Java twin
 * shared.geo.GeoCoordinateUtil (flat-earth step on the WGS84 radii of curvature, building rotation in degrees). */
#include "indoors.h"
#include <math.h>

static const double MAJOR_RADIUS = 6378137.0, ECCENTRICITY_SQUARED = 0.0066943799901413165;

static double rad(double deg) { return deg * M_PI / 180.0; }

/* x: prime vertical radius (east-west), y: meridian radius (north-south) at latitude lat (radians) */
static coord2 radii(double lat) {
    double s = sin(lat), q = 1 - ECCENTRICITY_SQUARED * s * s, n = MAJOR_RADIUS / sqrt(q);
    return (coord2){n, n * (1 - ECCENTRICITY_SQUARED) / q};
}

static coord2 rotate(coord2 v, double angle) {
    return (coord2){v.x * cos(angle) - v.y * sin(angle), v.x * sin(angle) + v.y * cos(angle)};
}

/* Point p (mm, z = floor level) of a floor whose corner lies at (left, top) mm from the building origin. */
JNIEXPORT jlong JNICALL J(GeoLocationUtil_1toGlobalLocation)(JNIEnv *env, jclass c, jlong pp, jobject po, jlong op,
                                                            jobject oo, jint left, jint top, jfloat rotation) {
    coord3 *p = P(coord3, pp);
    GlobalLocation *origin = P(GlobalLocation, op), *g = calloc(1, sizeof(GlobalLocation));
    coord2 east_north = rotate((coord2){(left + p->x) / 1000, -(top + p->y) / 1000}, rad(90 - rotation));
    double lat = rad(origin->latpos);
    coord2 r = radii(lat);
    g->latpos = origin->latpos + east_north.y / r.y * 180 / M_PI;
    g->longpos = origin->longpos + east_north.x / (r.x * cos(lat)) * 180 / M_PI;
    g->altitude = p->z;
    return JP(g);
}

/* Inverse of toGlobalLocation for a floor at the building origin: mm east-north of origin turned into the
 * building's axes. */
JNIEXPORT jlong JNICALL J(GeoLocationUtil_1toBuildingCoordinate)(JNIEnv *env, jclass c, jlong tp, jobject to,
                                                                jlong op, jobject oo, jfloat rotation) {
    GlobalLocation *t = P(GlobalLocation, tp), *o = P(GlobalLocation, op);
    double lat = rad(o->latpos);
    coord2 r = radii(lat);
    coord2 east_north = {r.x * cos(lat) * rad(t->longpos - o->longpos), r.y * rad(t->latpos - o->latpos)};
    coord2 v = rotate(east_north, rad(rotation - 90));
    coord2 *b = malloc(sizeof(coord2));
    *b = (coord2){v.x * 1000, -v.y * 1000};
    return JP(b);
}
