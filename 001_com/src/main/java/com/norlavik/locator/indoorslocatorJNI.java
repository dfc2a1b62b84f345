/*
 * Declares each native entry point of the locator library as a static method that takes raw object
 * addresses. It also supplies static SwigDirector_ callbacks through which native code reaches
 * Java subclasses of the provider and listener interfaces. Wrapper classes call these natives to
 * create, read, write and delete native objects, and addresses returned by new_ and getter natives
 * go back into later calls. A Java object linked with a director_connect native receives native
 * calls through the matching SwigDirector_ method, which turns addresses into wrappers and enum
 * ints into Java enums and back. The static initializer runs swig_module_init once at class
 * initialization, so the native library must already be loaded.
 */
package com.norlavik.locator;

import java.math.BigInteger;

/**
 * JNI bindings to the native locator library, plus the director callbacks the native side uses
 * to call into Java implementations.
 */
public class indoorslocatorJNI {
  /**
   * Every native here uses one calling scheme. A C++ object travels as its raw address in a long,
   * and where a Java wrapper exists it is passed alongside as the jargN_ parameter. That keeps the
   * wrapper reachable, and so not finalized, only for the length of the call. Each method name
   * must match a symbol exported by the native library, and JNI escapes each underscore as "_1":
   * delete_ILocatorStrategy binds to
   * Java_com_norlavik_locator_indoorslocatorJNI_delete_1ILocatorStrategy. Renaming a method, this
   * class or its package breaks that binding, and the first call then throws UnsatisfiedLinkError.
   */
  public final static native void delete_ILocatorStrategy(long jarg1);
  /**
   * ICalibrationProviderListener has no new_ or director_connect native here, so Java only wraps
   * listener addresses that native code hands over, as
   * SwigDirector_ICalibrationProvider_addListener does. No SwigDirector_ method exists for this
   * listener, so a Java subclass of it is never called back through this class.
   */
  public final static native void delete_ICalibrationProviderListener(long jarg1);
  /**
   * Calls the listener implementation at jarg1 directly from Java. The three Strings cross as JNI
   * string references, so a null String arrives on the native side as a null reference, not as
   * empty text.
   */
  public final static native void ICalibrationProviderListener_notifyFetchDone(long jarg1, ICalibrationProviderListener jarg1_, String jarg2, String jarg3, String jarg4);
  /**
   * The trailing int is handed over unchanged; nothing in this class maps it to or from a Java
   * enum.
   */
  public final static native void ICalibrationProviderListener_notifyErrorStatus(long jarg1, ICalibrationProviderListener jarg1_, String jarg2, String jarg3, int jarg4);
  public final static native void delete_ICalibrationProvider(long jarg1);
  /**
   * Returns the provider status as a bare int. That is the encoding
   * SwigDirector_ICalibrationProvider_initialize produces with swigValue() when the provider is a
   * Java subclass.
   */
  public final static native int ICalibrationProvider_initialize(long jarg1, ICalibrationProvider jarg1_);
  /**
   * Only the listener's address reaches native code, and jarg2_ keeps its wrapper reachable only
   * for this call. If the provider keeps the address, the caller must keep that wrapper alive and
   * undeleted until the matching removeListener.
   */
  public final static native int ICalibrationProvider_addListener(long jarg1, ICalibrationProvider jarg1_, long jarg2, ICalibrationProviderListener jarg2_);
  public final static native int ICalibrationProvider_removeListener(long jarg1, ICalibrationProvider jarg1_, long jarg2, ICalibrationProviderListener jarg2_);
  public final static native int ICalibrationProvider_fetchCalibrationFromServer(long jarg1, ICalibrationProvider jarg1_, String jarg2, String jarg3, boolean jarg4);
  /**
   * The native result comes back as a Java String object, which stays valid on its own after the
   * call returns.
   */
  public final static native String ICalibrationProvider_getPathToCacheFile(long jarg1, ICalibrationProvider jarg1_);
  /**
   * Returns the address of a new native ICalibrationProvider. That address is what
   * ICalibrationProvider_director_connect takes as cptr, which ties it to a Java object so that
   * native calls reach the SwigDirector_ICalibrationProvider_ methods.
   */
  public final static native long new_ICalibrationProvider();
  /**
   * Binds the Java object obj to the native object at cptr, so native calls on it arrive at the
   * SwigDirector_ICalibrationProvider_ methods below with obj as jself. mem_own tells whether the
   * Java side owns the native object. weak_global asks the native side to hold only a weak global
   * reference to obj. Under JNI rules a weak global reference does not stop garbage collection, so
   * obj must then stay reachable from Java for as long as native callbacks may arrive.
   */
  public final static native void ICalibrationProvider_director_connect(ICalibrationProvider obj, long cptr, boolean mem_own, boolean weak_global);
  /**
   * Moves responsibility for deleting the native object at cptr between Java and native code;
   * take_or_release picks the direction, and exactly one side must end up deleting the object.
   */
  public final static native void ICalibrationProvider_change_ownership(ICalibrationProvider obj, long cptr, boolean take_or_release);
  /**
   * Each _set/_get pair writes or reads one member of the native object at jarg1 in place. A value
   * set here is seen by every holder of that address, and this class keeps no Java copy of it.
   */
  public final static native void GlobalLocation_latpos_set(long jarg1, GlobalLocation jarg1_, double jarg2);
  public final static native double GlobalLocation_latpos_get(long jarg1, GlobalLocation jarg1_);
  public final static native void GlobalLocation_longpos_set(long jarg1, GlobalLocation jarg1_, double jarg2);
  public final static native double GlobalLocation_longpos_get(long jarg1, GlobalLocation jarg1_);
  public final static native void GlobalLocation_accuracy_set(long jarg1, GlobalLocation jarg1_, double jarg2);
  public final static native double GlobalLocation_accuracy_get(long jarg1, GlobalLocation jarg1_);
  public final static native void GlobalLocation_altitude_set(long jarg1, GlobalLocation jarg1_, double jarg2);
  public final static native double GlobalLocation_altitude_get(long jarg1, GlobalLocation jarg1_);
  public final static native void GlobalLocation_altitudeAccuracy_set(long jarg1, GlobalLocation jarg1_, double jarg2);
  public final static native double GlobalLocation_altitudeAccuracy_get(long jarg1, GlobalLocation jarg1_);
  public final static native void GlobalLocation_speed_set(long jarg1, GlobalLocation jarg1_, double jarg2);
  public final static native double GlobalLocation_speed_get(long jarg1, GlobalLocation jarg1_);
  public final static native void GlobalLocation_speedAccuracy_set(long jarg1, GlobalLocation jarg1_, double jarg2);
  public final static native double GlobalLocation_speedAccuracy_get(long jarg1, GlobalLocation jarg1_);
  public final static native void GlobalLocation_heading_set(long jarg1, GlobalLocation jarg1_, double jarg2);
  public final static native double GlobalLocation_heading_get(long jarg1, GlobalLocation jarg1_);
  /**
   * The timestamp is the only GlobalLocation member that crosses as a Java long; all the others
   * are doubles.
   */
  public final static native void GlobalLocation_timestamp_set(long jarg1, GlobalLocation jarg1_, long jarg2);
  public final static native long GlobalLocation_timestamp_get(long jarg1, GlobalLocation jarg1_);
  /**
   * Returns the address of a new native GlobalLocation. delete_GlobalLocation releases it, and
   * each owned address must be released exactly once. In between, the address can go to any
   * GlobalLocation accessor or to the GeoLocationUtil functions below.
   */
  public final static native long new_GlobalLocation();
  public final static native void delete_GlobalLocation(long jarg1);
  public final static native void MapLocation_x_set(long jarg1, MapLocation jarg1_, double jarg2);
  public final static native double MapLocation_x_get(long jarg1, MapLocation jarg1_);
  public final static native void MapLocation_y_set(long jarg1, MapLocation jarg1_, double jarg2);
  public final static native double MapLocation_y_get(long jarg1, MapLocation jarg1_);
  public final static native void MapLocation_z_set(long jarg1, MapLocation jarg1_, double jarg2);
  public final static native double MapLocation_z_get(long jarg1, MapLocation jarg1_);
  public final static native void MapLocation_x_error_set(long jarg1, MapLocation jarg1_, double jarg2);
  public final static native double MapLocation_x_error_get(long jarg1, MapLocation jarg1_);
  public final static native void MapLocation_y_error_set(long jarg1, MapLocation jarg1_, double jarg2);
  public final static native double MapLocation_y_error_get(long jarg1, MapLocation jarg1_);
  public final static native void MapLocation_z_error_set(long jarg1, MapLocation jarg1_, double jarg2);
  public final static native double MapLocation_z_error_get(long jarg1, MapLocation jarg1_);
  public final static native void MapLocation_timestamp_set(long jarg1, MapLocation jarg1_, long jarg2);
  public final static native long MapLocation_timestamp_get(long jarg1, MapLocation jarg1_);
  public final static native void MapLocation_accuracy_set(long jarg1, MapLocation jarg1_, double jarg2);
  public final static native double MapLocation_accuracy_get(long jarg1, MapLocation jarg1_);
  /**
   * The four constructors are told apart only by the __SWIG_n suffix. Overloading one native name
   * would force JNI to bind through long names that carry argument signatures, while distinct
   * names bind in the short form. Escaping still applies: new_MapLocation__SWIG_0 binds to
   * Java_com_norlavik_locator_indoorslocatorJNI_new_1MapLocation_1_1SWIG_10.
   */
  public final static native long new_MapLocation__SWIG_0();
  /**
   * __SWIG_1 and __SWIG_2 differ only by the trailing double, so which native constructor runs
   * depends on whether the caller supplies that last value.
   */
  public final static native long new_MapLocation__SWIG_1(double jarg1, double jarg2, double jarg3, long jarg4, double jarg5);
  public final static native long new_MapLocation__SWIG_2(double jarg1, double jarg2, double jarg3, long jarg4);
  /**
   * Builds a MapLocation from the Coordinate3D at jarg1; jarg1_ keeps that coordinate's wrapper
   * from being finalized while the native constructor reads it.
   */
  public final static native long new_MapLocation__SWIG_3(long jarg1, Coordinate3D jarg1_);
  /**
   * Equality comes from the native comparison of the two objects, not from Java identity or from
   * comparing the two addresses. Two distinct addresses may therefore compare equal.
   */
  public final static native boolean MapLocation_equals(long jarg1, MapLocation jarg1_, long jarg2, MapLocation jarg2_);
  /**
   * Only an address comes back for the Coordinate3D result. Whether Java owns it is settled by the
   * wrapper that receives it, since this class records no ownership for returned addresses.
   */
  public final static native long MapLocation_toCoord3D(long jarg1, MapLocation jarg1_);
  public final static native void delete_MapLocation(long jarg1);
  /**
   * ILocationProviderListener has no director_connect here either.
   * SwigDirector_ILocationProvider_registerListener only wraps native listener addresses, and Java
   * reaches those listeners through the natives below.
   */
  public final static native void delete_ILocationProviderListener(long jarg1);
  /**
   * The updateLocation overloads differ by argument type: __SWIG_0 takes a GlobalLocation and
   * __SWIG_1 a MapLocation. The caller picks the native overload by the address pair it passes.
   */
  public final static native void ILocationProviderListener_updateLocation__SWIG_0(long jarg1, ILocationProviderListener jarg1_, long jarg2, GlobalLocation jarg2_);
  public final static native void ILocationProviderListener_updateLocation__SWIG_1(long jarg1, ILocationProviderListener jarg1_, long jarg2, MapLocation jarg2_);
  public final static native void ILocationProviderListener_notifyLocationStatus(long jarg1, ILocationProviderListener jarg1_, int jarg2);
  public final static native void delete_ILocationProvider(long jarg1);
  public final static native int ILocationProvider_initialize(long jarg1, ILocationProvider jarg1_);
  /**
   * The int is a LocationAccuracy in its integer form.
   * SwigDirector_ILocationProvider_enableOSLocalization decodes that same integer with
   * LocationAccuracy.swigToEnum, so both directions share one numbering.
   */
  public final static native int ILocationProvider_enableOSLocalization(long jarg1, ILocationProvider jarg1_, int jarg2);
  public final static native int ILocationProvider_disableOSLocalization(long jarg1, ILocationProvider jarg1_);
  public final static native boolean ILocationProvider_isOSLocalizationEnabled(long jarg1, ILocationProvider jarg1_);
  public final static native boolean ILocationProvider_isOSLocalizationAvailable(long jarg1, ILocationProvider jarg1_);
  public final static native int ILocationProvider_registerListener(long jarg1, ILocationProvider jarg1_, long jarg2, ILocationProviderListener jarg2_);
  public final static native int ILocationProvider_deregisterListener(long jarg1, ILocationProvider jarg1_, long jarg2, ILocationProviderListener jarg2_);
  public final static native long new_ILocationProvider();
  public final static native void ILocationProvider_director_connect(ILocationProvider obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void ILocationProvider_change_ownership(ILocationProvider obj, long cptr, boolean take_or_release);
  /**
   * Each constant getter reads the native value on every call, and this class caches nothing, so
   * using one in a tight loop costs a JNI transition each time. The values are whatever the native
   * library defines.
   */
  public final static native double METER_TO_MILLIMETER_get();
  public final static native double MILLIMETER_TO_METER_get();
  public final static native double EARTH_MAJOR_RADIUS_get();
  public final static native double EARTH_FLATTENING_get();
  public final static native double EARTH_MINOR_RADIUS_get();
  public final static native double EARTH_MEAN_RADIUS_get();
  public final static native double EARTH_ECCENTRICITY_SQUARED_get();
  /**
   * The GeoLocationUtil functions take no GeoLocationUtil address, so they behave as static
   * functions. new_GeoLocationUtil can create an instance, but none of these calls needs one.
   */
  public final static native long GeoLocationUtil_toDistanceBearing(long jarg1, Coordinate2D jarg1_);
  public final static native long GeoLocationUtil_toDeltaEastNorth(long jarg1, Coordinate2D jarg1_);
  /**
   * Takes a plain double but returns the address of a native result object rather than a number,
   * so the caller must wrap that address to read the radii.
   */
  public final static native long GeoLocationUtil_getRadiiOfCurvature(double jarg1);
  /**
   * transformFlat, transformSphere and transformCosine share one argument shape, a GlobalLocation
   * pair and a Coordinate2D pair, and each returns an address. Switching between them needs no
   * other change at the call site.
   */
  public final static native long GeoLocationUtil_transformFlat(long jarg1, GlobalLocation jarg1_, long jarg2, Coordinate2D jarg2_);
  public final static native long GeoLocationUtil_transformSphere(long jarg1, GlobalLocation jarg1_, long jarg2, Coordinate2D jarg2_);
  public final static native long GeoLocationUtil_transformCosine(long jarg1, GlobalLocation jarg1_, long jarg2, Coordinate2D jarg2_);
  /**
   * retransformFlat takes two GlobalLocations and a boolean, unlike the transform functions above,
   * which take one GlobalLocation and a Coordinate2D.
   */
  public final static native long GeoLocationUtil_retransformFlat(long jarg1, GlobalLocation jarg1_, long jarg2, GlobalLocation jarg2_, boolean jarg3);
  /**
   * distanceFlat returns an address, while distanceHaversine and distanceCosine below return a
   * double directly. The __SWIG_1 overload adds a boolean that __SWIG_0 does not take.
   */
  public final static native long GeoLocationUtil_distanceFlat__SWIG_0(long jarg1, GlobalLocation jarg1_, long jarg2, GlobalLocation jarg2_);
  public final static native long GeoLocationUtil_distanceFlat__SWIG_1(long jarg1, GlobalLocation jarg1_, long jarg2, GlobalLocation jarg2_, boolean jarg3);
  public final static native double GeoLocationUtil_distanceHaversine(long jarg1, GlobalLocation jarg1_, long jarg2, GlobalLocation jarg2_);
  public final static native double GeoLocationUtil_distanceCosine(long jarg1, GlobalLocation jarg1_, long jarg2, GlobalLocation jarg2_);
  /**
   * The float parameters here and in toBuildingCoordinate are 32-bit, unlike the doubles used
   * elsewhere in GeoLocationUtil. Java will not narrow a double to float implicitly, so callers
   * must cast, and precision beyond float is lost.
   */
  public final static native long GeoLocationUtil_toGlobalLocation(long jarg1, Coordinate3D jarg1_, long jarg2, GlobalLocation jarg2_, int jarg3, int jarg4, float jarg5);
  public final static native long GeoLocationUtil_toBuildingCoordinate(long jarg1, GlobalLocation jarg1_, long jarg2, GlobalLocation jarg2_, float jarg3);
  /**
   * Plain double-in, double-out conversions that need no wrapper on either side.
   */
  public final static native double GeoLocationUtil_toRadians(double jarg1);
  public final static native double GeoLocationUtil_toDegrees(double jarg1);
  public final static native long new_GeoLocationUtil();
  public final static native void delete_GeoLocationUtil(long jarg1);
  public final static native void RadioData_bssid_set(long jarg1, RadioData jarg1_, long jarg2);
  public final static native long RadioData_bssid_get(long jarg1, RadioData jarg1_);
  public final static native void RadioData_ssid_set(long jarg1, RadioData jarg1_, String jarg2);
  public final static native String RadioData_ssid_get(long jarg1, RadioData jarg1_);
  public final static native void RadioData_timestamp_set(long jarg1, RadioData jarg1_, long jarg2);
  public final static native long RadioData_timestamp_get(long jarg1, RadioData jarg1_);
  public final static native void RadioData_rssi_set(long jarg1, RadioData jarg1_, int jarg2);
  public final static native int RadioData_rssi_get(long jarg1, RadioData jarg1_);
  /**
   * The long from new_RadioData is the only handle to the native object, as with every new_ native
   * here. Losing it without a delete_RadioData call leaves the object allocated unless the
   * wrapper's own cleanup releases it.
   */
  public final static native long new_RadioData();
  public final static native void delete_RadioData(long jarg1);
  public final static native void RadioReceiver_receiverId_set(long jarg1, RadioReceiver jarg1_, int jarg2);
  public final static native int RadioReceiver_receiverId_get(long jarg1, RadioReceiver jarg1_);
  public final static native void RadioReceiver_receiverName_set(long jarg1, RadioReceiver jarg1_, String jarg2);
  public final static native String RadioReceiver_receiverName_get(long jarg1, RadioReceiver jarg1_);
  public final static native void RadioReceiver_radioType_set(long jarg1, RadioReceiver jarg1_, int jarg2);
  public final static native int RadioReceiver_radioType_get(long jarg1, RadioReceiver jarg1_);
  public final static native void RadioReceiver_scanType_set(long jarg1, RadioReceiver jarg1_, int jarg2);
  public final static native int RadioReceiver_scanType_get(long jarg1, RadioReceiver jarg1_);
  public final static native long new_RadioReceiver();
  public final static native void delete_RadioReceiver(long jarg1);
  /**
   * IRadioProviderListener has no director_connect native, so its methods below call into a native
   * listener. SwigDirector_IRadioProvider_addListener is where native listener addresses are
   * wrapped for a Java provider.
   */
  public final static native void delete_IRadioProviderListener(long jarg1);
  public final static native void IRadioProviderListener_receiverAvailable(long jarg1, IRadioProviderListener jarg1_, long jarg2, RadioReceiver jarg2_);
  public final static native void IRadioProviderListener_receiverUnavailable(long jarg1, IRadioProviderListener jarg1_, int jarg2);
  public final static native void IRadioProviderListener_receiverSwitchedRadioPriority(long jarg1, IRadioProviderListener jarg1_, int jarg2, int jarg3);
  /**
   * gotData pairs a RadioData address with an int; the RadioData wrapper in jarg2_ protects that
   * object only while the call runs.
   */
  public final static native void IRadioProviderListener_gotData(long jarg1, IRadioProviderListener jarg1_, long jarg2, RadioData jarg2_, int jarg3);
  public final static native void IRadioProviderListener_scanFinished(long jarg1, IRadioProviderListener jarg1_, int jarg2);
  public final static native void delete_IRadioProvider(long jarg1);
  public final static native int IRadioProvider_initialize(long jarg1, IRadioProvider jarg1_);
  public final static native int IRadioProvider_addListener(long jarg1, IRadioProvider jarg1_, long jarg2, IRadioProviderListener jarg2_);
  public final static native int IRadioProvider_removeListener(long jarg1, IRadioProvider jarg1_, long jarg2, IRadioProviderListener jarg2_);
  /**
   * Two enums travel as ints. On the director path the first is decoded with RadioType.swigToEnum
   * and the second with RadioPriority.swigToEnum, so swapping the arguments compiles but breaks
   * the mapping.
   */
  public final static native int IRadioProvider_setRadioPriority(long jarg1, IRadioProvider jarg1_, int jarg2, int jarg3);
  public final static native long new_IRadioProvider();
  public final static native void IRadioProvider_director_connect(IRadioProvider obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void IRadioProvider_change_ownership(IRadioProvider obj, long cptr, boolean take_or_release);
  /**
   * A free native function from int to String, bound to no object address. Its parameter list
   * differs from Object.toString(), so it is a separate static overload and overrides nothing.
   */
  public final static native String toString(int jarg1);
  public final static native void SensorData_type_set(long jarg1, SensorData jarg1_, int jarg2);
  public final static native int SensorData_type_get(long jarg1, SensorData jarg1_);
  public final static native void SensorData_accuracy_set(long jarg1, SensorData jarg1_, int jarg2);
  public final static native int SensorData_accuracy_get(long jarg1, SensorData jarg1_);
  public final static native void SensorData_timestamp_set(long jarg1, SensorData jarg1_, long jarg2);
  public final static native long SensorData_timestamp_get(long jarg1, SensorData jarg1_);
  /**
   * values is a CppVectorOfFloats member. set takes a vector address, and get returns an address
   * rather than a Java array, so elements are read through CppVectorOfFloats_get.
   */
  public final static native void SensorData_values_set(long jarg1, SensorData jarg1_, long jarg2, CppVectorOfFloats jarg2_);
  public final static native long SensorData_values_get(long jarg1, SensorData jarg1_);
  public final static native long new_SensorData();
  public final static native void delete_SensorData(long jarg1);
  public final static native void delete_ISensorProviderListener(long jarg1);
  public final static native void ISensorProviderListener_gotData(long jarg1, ISensorProviderListener jarg1_, long jarg2, SensorData jarg2_);
  public final static native void delete_ISensorProvider(long jarg1);
  /**
   * ISensorProvider takes its listener in initialize and has removeListener but no add method. The
   * listener given at initialization is the only one this interface registers.
   */
  public final static native int ISensorProvider_initialize(long jarg1, ISensorProvider jarg1_, long jarg2, ISensorProviderListener jarg2_);
  /**
   * The first int is a SensorType, decoded by SensorType.swigToEnum on the director path; the
   * other two ints pass through unchanged.
   */
  public final static native int ISensorProvider_enableSensor(long jarg1, ISensorProvider jarg1_, int jarg2, int jarg3, int jarg4);
  public final static native int ISensorProvider_removeListener(long jarg1, ISensorProvider jarg1_, long jarg2, ISensorProviderListener jarg2_);
  public final static native int ISensorProvider_disableSensor(long jarg1, ISensorProvider jarg1_, int jarg2);
  public final static native int ISensorProvider_disableAllSensors(long jarg1, ISensorProvider jarg1_);
  public final static native boolean ISensorProvider_hasSensor(long jarg1, ISensorProvider jarg1_, int jarg2);
  public final static native long new_ISensorProvider();
  public final static native void ISensorProvider_director_connect(ISensorProvider obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void ISensorProvider_change_ownership(ISensorProvider obj, long cptr, boolean take_or_release);
  /**
   * CppCoordinateND_2 has its own new_, delete_ and getData natives. Coordinate2D_SWIGUpcast near
   * the end of the class yields the base-class address that such natives expect from a
   * Coordinate2D.
   */
  public final static native long new_CppCoordinateND_2();
  public final static native void delete_CppCoordinateND_2(long jarg1);
  public final static native long CppCoordinateND_2_getData(long jarg1, CppCoordinateND_2 jarg1_);
  public final static native long new_Coordinate2D__SWIG_0();
  public final static native long new_Coordinate2D__SWIG_1(double jarg1, double jarg2);
  public final static native void delete_Coordinate2D(long jarg1);
  public final static native boolean Coordinate2D_equals(long jarg1, Coordinate2D jarg1_, long jarg2, Coordinate2D jarg2_);
  public final static native double Coordinate2D_getX(long jarg1, Coordinate2D jarg1_);
  public final static native double Coordinate2D_getY(long jarg1, Coordinate2D jarg1_);
  /**
   * rotate, toPolarCoordinate and toCartesianCoordinate each return the address of a Coordinate2D
   * result, which the caller has to wrap.
   */
  public final static native long Coordinate2D_rotate(long jarg1, Coordinate2D jarg1_, double jarg2);
  public final static native long Coordinate2D_toPolarCoordinate(long jarg1, Coordinate2D jarg1_);
  public final static native long Coordinate2D_toCartesianCoordinate(long jarg1, Coordinate2D jarg1_);
  public final static native long new_CppCoordinateND_3();
  public final static native void delete_CppCoordinateND_3(long jarg1);
  public final static native long CppCoordinateND_3_getData(long jarg1, CppCoordinateND_3 jarg1_);
  public final static native long new_Coordinate3D__SWIG_0();
  public final static native long new_Coordinate3D__SWIG_1(double jarg1, double jarg2, double jarg3);
  public final static native void delete_Coordinate3D(long jarg1);
  public final static native boolean Coordinate3D_equals(long jarg1, Coordinate3D jarg1_, long jarg2, Coordinate3D jarg2_);
  public final static native double Coordinate3D_getX(long jarg1, Coordinate3D jarg1_);
  public final static native double Coordinate3D_getY(long jarg1, Coordinate3D jarg1_);
  public final static native double Coordinate3D_getZ(long jarg1, Coordinate3D jarg1_);
  /**
   * The strategy getters take only an InputManager and no StrategyFactory address, so they act as
   * static functions, each returning an address. Locator_setStrategies takes a
   * CppVectorOfILocatorStrategyPtrs, which is how a strategy set reaches a Locator.
   */
  public final static native long new_StrategyFactory();
  public final static native void delete_StrategyFactory(long jarg1);
  public final static native long StrategyFactory_getProximityOnlyStrategies(long jarg1, InputManager jarg1_);
  public final static native long StrategyFactory_getKNNOnlyStrategies(long jarg1, InputManager jarg1_);
  public final static native long StrategyFactory_getGroundTruthDebugStrategies(long jarg1, InputManager jarg1_);
  public final static native long StrategyFactory_getBufferCombinerStrategies(long jarg1, InputManager jarg1_);
  public final static native long StrategyFactory_getFingerprintingStrategies(long jarg1, InputManager jarg1_);
  public final static native void delete_INetworkProvider(long jarg1);
  public final static native boolean INetworkProvider_checkInternetConnectivity(long jarg1, INetworkProvider jarg1_);
  /**
   * Passes four address pairs and returns a long. On the director path,
   * SwigDirector_INetworkProvider_httpRequest wraps the same four addresses again, but it maps a
   * zero address to null only for the IProgressListener.
   */
  public final static native long INetworkProvider_httpRequest(long jarg1, INetworkProvider jarg1_, long jarg2, HttpRequest jarg2_, long jarg3, HttpResponse jarg3_, long jarg4, IProgressListener jarg4_, long jarg5, CppAsyncResultOfNetworkStatus jarg5_);
  public final static native void INetworkProvider_cancelRequest(long jarg1, INetworkProvider jarg1_, long jarg2);
  public final static native long new_INetworkProvider();
  public final static native void INetworkProvider_director_connect(INetworkProvider obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void INetworkProvider_change_ownership(INetworkProvider obj, long cptr, boolean take_or_release);
  public final static native void delete_IProgressListener(long jarg1);
  /**
   * IProgressListener has neither new_ nor director_connect here, so Java only calls native
   * progress listeners, such as the one it receives through the httpRequest director path. Both
   * longs pass through unchanged.
   */
  public final static native void IProgressListener_onProgressUpdate(long jarg1, IProgressListener jarg1_, long jarg2, long jarg3);
  public final static native void HttpRequest_method_set(long jarg1, HttpRequest jarg1_, int jarg2);
  public final static native int HttpRequest_method_get(long jarg1, HttpRequest jarg1_);
  public final static native void HttpRequest_url_set(long jarg1, HttpRequest jarg1_, String jarg2);
  public final static native String HttpRequest_url_get(long jarg1, HttpRequest jarg1_);
  /**
   * headers is a CppMapOfStringsAndStrings member. set copies in from a map address and get
   * returns an address, so header reads go through the CppMapOfStringsAndStrings natives such as
   * get and has_key.
   */
  public final static native void HttpRequest_headers_set(long jarg1, HttpRequest jarg1_, long jarg2, CppMapOfStringsAndStrings jarg2_);
  public final static native long HttpRequest_headers_get(long jarg1, HttpRequest jarg1_);
  public final static native void HttpRequest_body_set(long jarg1, HttpRequest jarg1_, String jarg2);
  public final static native String HttpRequest_body_get(long jarg1, HttpRequest jarg1_);
  public final static native void HttpRequest_upload_file_set(long jarg1, HttpRequest jarg1_, String jarg2);
  public final static native String HttpRequest_upload_file_get(long jarg1, HttpRequest jarg1_);
  public final static native void HttpRequest_download_path_set(long jarg1, HttpRequest jarg1_, String jarg2);
  public final static native String HttpRequest_download_path_get(long jarg1, HttpRequest jarg1_);
  public final static native long new_HttpRequest();
  public final static native void delete_HttpRequest(long jarg1);
  public final static native void HttpResponse_code_set(long jarg1, HttpResponse jarg1_, int jarg2);
  public final static native int HttpResponse_code_get(long jarg1, HttpResponse jarg1_);
  public final static native void HttpResponse_headers_set(long jarg1, HttpResponse jarg1_, long jarg2, CppMapOfStringsAndStrings jarg2_);
  public final static native long HttpResponse_headers_get(long jarg1, HttpResponse jarg1_);
  public final static native void HttpResponse_body_set(long jarg1, HttpResponse jarg1_, String jarg2);
  public final static native String HttpResponse_body_get(long jarg1, HttpResponse jarg1_);
  public final static native void HttpResponse_download_file_name_set(long jarg1, HttpResponse jarg1_, String jarg2);
  public final static native String HttpResponse_download_file_name_get(long jarg1, HttpResponse jarg1_);
  public final static native long new_HttpResponse();
  public final static native void delete_HttpResponse(long jarg1);
  /**
   * IndoorsHttpHeader has no new_ or delete_ native here. These four getters are the only source
   * of its addresses in this class, and nothing here releases them; getName and equals work on
   * those addresses.
   */
  public final static native long IndoorsHttpHeader_API_KEY_get();
  public final static native long IndoorsHttpHeader_MOBILE_UID_get();
  public final static native long IndoorsHttpHeader_REQUEST_UUID_get();
  public final static native long IndoorsHttpHeader_CLIENT_TIME_get();
  public final static native String IndoorsHttpHeader_getName(long jarg1, IndoorsHttpHeader jarg1_);
  public final static native boolean IndoorsHttpHeader_equals(long jarg1, IndoorsHttpHeader jarg1_, long jarg2, IndoorsHttpHeader jarg2_);
  /**
   * new_NetworkManager takes only a String, and the INetworkProvider is attached later by
   * NetworkManager_init, so construction and provider wiring are two steps that must happen in
   * that order.
   */
  public final static native long new_NetworkManager(String jarg1);
  public final static native void delete_NetworkManager(long jarg1);
  /**
   * Reports its outcome as a boolean; false is the only failure signal this call returns.
   */
  public final static native boolean NetworkManager_init(long jarg1, NetworkManager jarg1_, long jarg2, INetworkProvider jarg2_);
  /**
   * These four setters take Strings and return nothing, so the native side gets no way to report a
   * rejected value back to Java here.
   */
  public final static native void NetworkManager_setDefaultBaseUrl(long jarg1, NetworkManager jarg1_, String jarg2);
  public final static native void NetworkManager_setDefaultApiKey(long jarg1, NetworkManager jarg1_, String jarg2);
  public final static native void NetworkManager_setDefaultAuth(long jarg1, NetworkManager jarg1_, String jarg2, String jarg3);
  public final static native void NetworkManager_setDefaultUID(long jarg1, NetworkManager jarg1_, String jarg2);
  public final static native void delete_ICacheManager(long jarg1);
  /**
   * ICacheManager has no new_ or director_connect native here. Building identifiers cross as bare
   * longs in every cache call.
   */
  public final static native boolean ICacheManager_isBuildingAvailable(long jarg1, ICacheManager jarg1_, long jarg2);
  public final static native int ICacheManager_loadBuilding(long jarg1, ICacheManager jarg1_, long jarg2, boolean jarg3);
  public final static native String ICacheManager_getBuildingPath(long jarg1, ICacheManager jarg1_, long jarg2);
  public final static native String ICacheManager_getCacheDirectory(long jarg1, ICacheManager jarg1_);
  public final static native void delete_ICacheManagerListener(long jarg1);
  /**
   * ICacheManagerListener has a director, so native events reach a connected Java subclass through
   * the SwigDirector_ICacheManagerListener_ methods. Each event carries only a long building
   * identifier.
   */
  public final static native void ICacheManagerListener_handleBuildingAvailableEvent(long jarg1, ICacheManagerListener jarg1_, long jarg2);
  public final static native void ICacheManagerListener_handleTilesAvailableEvent(long jarg1, ICacheManagerListener jarg1_, long jarg2);
  /**
   * The three longs and the String reach a Java override unchanged through
   * SwigDirector_ICacheManagerListener_onDownloadProgressUpdate.
   */
  public final static native void ICacheManagerListener_onDownloadProgressUpdate(long jarg1, ICacheManagerListener jarg1_, long jarg2, long jarg3, long jarg4, String jarg5);
  public final static native long new_ICacheManagerListener();
  public final static native void ICacheManagerListener_director_connect(ICacheManagerListener obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void ICacheManagerListener_change_ownership(ICacheManagerListener obj, long cptr, boolean take_or_release);
  /**
   * The nested Java class CacheManager.BuildingInfo appears in native names as
   * CacheManager_BuildingInfo, and JNI escaping then applies. This setter binds to
   * Java_com_norlavik_locator_indoorslocatorJNI_CacheManager_1BuildingInfo_1building_1id_1set.
   */
  public final static native void CacheManager_BuildingInfo_building_id_set(long jarg1, CacheManager.BuildingInfo jarg1_, long jarg2);
  public final static native long CacheManager_BuildingInfo_building_id_get(long jarg1, CacheManager.BuildingInfo jarg1_);
  public final static native void CacheManager_BuildingInfo_name_set(long jarg1, CacheManager.BuildingInfo jarg1_, String jarg2);
  public final static native String CacheManager_BuildingInfo_name_get(long jarg1, CacheManager.BuildingInfo jarg1_);
  public final static native void CacheManager_BuildingInfo_description_set(long jarg1, CacheManager.BuildingInfo jarg1_, String jarg2);
  public final static native String CacheManager_BuildingInfo_description_get(long jarg1, CacheManager.BuildingInfo jarg1_);
  public final static native void CacheManager_BuildingInfo_is_cached_set(long jarg1, CacheManager.BuildingInfo jarg1_, boolean jarg2);
  public final static native boolean CacheManager_BuildingInfo_is_cached_get(long jarg1, CacheManager.BuildingInfo jarg1_);
  public final static native void CacheManager_BuildingInfo_is_online_set(long jarg1, CacheManager.BuildingInfo jarg1_, boolean jarg2);
  public final static native boolean CacheManager_BuildingInfo_is_online_get(long jarg1, CacheManager.BuildingInfo jarg1_);
  public final static native void CacheManager_BuildingInfo_longitude_set(long jarg1, CacheManager.BuildingInfo jarg1_, double jarg2);
  public final static native double CacheManager_BuildingInfo_longitude_get(long jarg1, CacheManager.BuildingInfo jarg1_);
  public final static native void CacheManager_BuildingInfo_latitude_set(long jarg1, CacheManager.BuildingInfo jarg1_, double jarg2);
  public final static native double CacheManager_BuildingInfo_latitude_get(long jarg1, CacheManager.BuildingInfo jarg1_);
  public final static native void CacheManager_BuildingInfo_rotation_set(long jarg1, CacheManager.BuildingInfo jarg1_, double jarg2);
  public final static native double CacheManager_BuildingInfo_rotation_get(long jarg1, CacheManager.BuildingInfo jarg1_);
  public final static native long new_CacheManager_BuildingInfo();
  public final static native void delete_CacheManager_BuildingInfo(long jarg1);
  /**
   * Takes a NetworkManager address, so new_NetworkManager must run first. The String argument is
   * passed through as given.
   */
  public final static native long new_CacheManager(long jarg1, NetworkManager jarg1_, String jarg2);
  public final static native void delete_CacheManager(long jarg1);
  public final static native void CacheManager_addListener(long jarg1, CacheManager jarg1_, long jarg2, ICacheManagerListener jarg2_);
  public final static native void CacheManager_removeListener(long jarg1, CacheManager jarg1_, long jarg2, ICacheManagerListener jarg2_);
  /**
   * Each synchronous CacheManager load or refresh returns an int status and has an Async twin
   * returning a long and taking a long[]. Java passes primitives by value, so the array is the
   * only argument through which native code could hand back a second value.
   */
  public final static native int CacheManager_refreshBuildings(long jarg1, CacheManager jarg1_);
  public final static native long CacheManager_refreshBuildingsAsync(long jarg1, CacheManager jarg1_, long[] jarg2);
  public final static native long CacheManager_listBuildings(long jarg1, CacheManager jarg1_);
  public final static native boolean CacheManager_isBuildingAvailable(long jarg1, CacheManager jarg1_, long jarg2);
  public final static native boolean CacheManager_isBuildingCached(long jarg1, CacheManager jarg1_, long jarg2);
  public final static native boolean CacheManager_areTilesCached(long jarg1, CacheManager jarg1_, long jarg2);
  public final static native String CacheManager_getBuildingName(long jarg1, CacheManager jarg1_, long jarg2);
  public final static native String CacheManager_getBuildingPath(long jarg1, CacheManager jarg1_, long jarg2);
  public final static native String CacheManager_getTilesPath(long jarg1, CacheManager jarg1_, long jarg2);
  public final static native int CacheManager_loadBuilding(long jarg1, CacheManager jarg1_, long jarg2, boolean jarg3);
  public final static native long CacheManager_loadBuildingAsync(long jarg1, CacheManager jarg1_, long jarg2, long[] jarg3);
  public final static native int CacheManager_loadTiles(long jarg1, CacheManager jarg1_, long jarg2, boolean jarg3);
  public final static native long CacheManager_loadTilesAsync(long jarg1, CacheManager jarg1_, long jarg2, long[] jarg3);
  /**
   * loadBuildingAndTiles takes only the building id, with no boolean flag, unlike loadBuilding and
   * loadTiles; its Async twin follows the same long[] pattern.
   */
  public final static native int CacheManager_loadBuildingAndTiles(long jarg1, CacheManager jarg1_, long jarg2);
  public final static native long CacheManager_loadBuildingAndTilesAsync(long jarg1, CacheManager jarg1_, long jarg2, long[] jarg3);
  /**
   * cancelRequest takes a bare long with no wrapper pair, so it names a request by value rather
   * than passing an object.
   */
  public final static native void CacheManager_cancelRequest(long jarg1, CacheManager jarg1_, long jarg2);
  public final static native void CacheManager_addMapDirectory(long jarg1, CacheManager jarg1_, String jarg2);
  public final static native String CacheManager_getCacheDirectory(long jarg1, CacheManager jarg1_);
  /**
   * Phase names come back as Java Strings; each call may yield a different String object, so
   * compare them with equals rather than ==.
   */
  public final static native String CacheManager_kPhaseDownloadingDb_get();
  public final static native String CacheManager_kPhaseDownloadingTiles_get();
  /**
   * Needs four existing provider addresses: an IRadioProvider, an ISensorProvider, an
   * ILocationProvider and an ICacheManager. All four must be created before the InputManager.
   */
  public final static native long new_InputManager(long jarg1, IRadioProvider jarg1_, long jarg2, ISensorProvider jarg2_, long jarg3, ILocationProvider jarg3_, long jarg4, ICacheManager jarg4_);
  public final static native void delete_InputManager(long jarg1);
  /**
   * init returns nothing, so any failure in it does not reach Java through this method.
   */
  public final static native void InputManager_init(long jarg1, InputManager jarg1_);
  public final static native long InputManager_getSettings(long jarg1, InputManager jarg1_);
  /**
   * The seven readSetting variants are picked by the type of the default: none in __SWIG_0, then
   * String, double, float, boolean, int and long in __SWIG_1 to __SWIG_6. Each returns the same
   * type as its default, so a numeric setting comes back already typed.
   */
  public final static native String InputManager_readSetting__SWIG_0(long jarg1, InputManager jarg1_, String jarg2);
  public final static native String InputManager_readSetting__SWIG_1(long jarg1, InputManager jarg1_, String jarg2, String jarg3);
  public final static native double InputManager_readSetting__SWIG_2(long jarg1, InputManager jarg1_, String jarg2, double jarg3);
  public final static native float InputManager_readSetting__SWIG_3(long jarg1, InputManager jarg1_, String jarg2, float jarg3);
  public final static native boolean InputManager_readSetting__SWIG_4(long jarg1, InputManager jarg1_, String jarg2, boolean jarg3);
  public final static native int InputManager_readSetting__SWIG_5(long jarg1, InputManager jarg1_, String jarg2, int jarg3);
  public final static native long InputManager_readSetting__SWIG_6(long jarg1, InputManager jarg1_, String jarg2, long jarg3);
  /**
   * setSettings replaces from a whole map address, while writeSetting sets one key to one value as
   * Strings.
   */
  public final static native void InputManager_setSettings(long jarg1, InputManager jarg1_, long jarg2, CppMapOfStringsAndStrings jarg2_);
  public final static native void InputManager_writeSetting(long jarg1, InputManager jarg1_, String jarg2, String jarg3);
  /**
   * The emulated scan rate is an int in both directions; the getter reads the value back from
   * native state.
   */
  public final static native void InputManager_setEmulatedScanRate(long jarg1, InputManager jarg1_, int jarg2);
  public final static native int InputManager_getEmulatedScanRate(long jarg1, InputManager jarg1_);
  /**
   * The float travels unchanged. For a connected Java subclass, native calls arrive at
   * SwigDirector_IOrientationListener_onOrientationChange with the same value.
   */
  public final static native void IOrientationListener_onOrientationChange(long jarg1, IOrientationListener jarg1_, float jarg2);
  public final static native void delete_IOrientationListener(long jarg1);
  public final static native long new_IOrientationListener();
  public final static native void IOrientationListener_director_connect(IOrientationListener obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void IOrientationListener_change_ownership(IOrientationListener obj, long cptr, boolean take_or_release);
  /**
   * InformationHub needs an existing InputManager address at construction.
   */
  public final static native long new_InformationHub(long jarg1, InputManager jarg1_);
  public final static native void delete_InformationHub(long jarg1);
  /**
   * Registration carries an int in addition to the listener, while deregistration takes only the
   * listener. One listener is removed as a whole, not per int value.
   */
  public final static native void InformationHub_registerContextListener(long jarg1, InformationHub jarg1_, int jarg2, long jarg3, IContextListener jarg3_);
  public final static native void InformationHub_deregisterContextListener(long jarg1, InformationHub jarg1_, long jarg2, IContextListener jarg2_);
  public final static native void InformationHub_registerOrientationListener(long jarg1, InformationHub jarg1_, long jarg2, IOrientationListener jarg2_);
  public final static native void InformationHub_deregisterOrientationListener(long jarg1, InformationHub jarg1_, long jarg2, IOrientationListener jarg2_);
  /**
   * The int is a ContextType in integer form, decoded by ContextType.swigToEnum in
   * SwigDirector_IContextListener_update; the two booleans pass through unchanged.
   */
  public final static native void IContextListener_update(long jarg1, IContextListener jarg1_, int jarg2, boolean jarg3, boolean jarg4);
  public final static native void delete_IContextListener(long jarg1);
  public final static native long new_IContextListener();
  public final static native void IContextListener_director_connect(IContextListener obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void IContextListener_change_ownership(IContextListener obj, long cptr, boolean take_or_release);
  public final static native void delete_IDebugStreamListener(long jarg1);
  public final static native void IDebugStreamListener_valueAdded(long jarg1, IDebugStreamListener jarg1_, String jarg2, String jarg3);
  public final static native long new_IDebugStreamListener();
  public final static native void IDebugStreamListener_director_connect(IDebugStreamListener obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void IDebugStreamListener_change_ownership(IDebugStreamListener obj, long cptr, boolean take_or_release);
  public final static native void delete_DebugStream(long jarg1);
  /**
   * DebugStream has no new_ native here, so getInstance is the only source of a DebugStream
   * address in this class.
   */
  public final static native long DebugStream_getInstance();
  /**
   * put and the listener's valueAdded both carry a pair of Strings.
   */
  public final static native void DebugStream_put(long jarg1, DebugStream jarg1_, String jarg2, String jarg3);
  public final static native void DebugStream_addListener(long jarg1, DebugStream jarg1_, long jarg2, IDebugStreamListener jarg2_);
  public final static native void DebugStream_removeListener(long jarg1, DebugStream jarg1_, long jarg2, IDebugStreamListener jarg2_);
  /**
   * ZoneUpdate holds three CppVectorOfStrings members, each with its own set/get pair that works
   * on vector addresses.
   */
  public final static native void ZoneUpdate_new_zones_set(long jarg1, ZoneUpdate jarg1_, long jarg2, CppVectorOfStrings jarg2_);
  public final static native long ZoneUpdate_new_zones_get(long jarg1, ZoneUpdate jarg1_);
  public final static native void ZoneUpdate_current_zones_set(long jarg1, ZoneUpdate jarg1_, long jarg2, CppVectorOfStrings jarg2_);
  public final static native long ZoneUpdate_current_zones_get(long jarg1, ZoneUpdate jarg1_);
  public final static native void ZoneUpdate_left_zones_set(long jarg1, ZoneUpdate jarg1_, long jarg2, CppVectorOfStrings jarg2_);
  public final static native long ZoneUpdate_left_zones_get(long jarg1, ZoneUpdate jarg1_);
  /**
   * Equality is decided natively across all members, not by address.
   */
  public final static native boolean ZoneUpdate_equals(long jarg1, ZoneUpdate jarg1_, long jarg2, ZoneUpdate jarg2_);
  public final static native long new_ZoneUpdate();
  public final static native void delete_ZoneUpdate(long jarg1);
  /**
   * __SWIG_0 takes three extra doubles that __SWIG_1 lacks; both take a Coordinate3D pair, a bare
   * long, a ZoneUpdate pair and a trailing boolean. __SWIG_2 builds from an existing
   * LocationUpdate.
   */
  public final static native long new_LocationUpdate__SWIG_0(long jarg1, Coordinate3D jarg1_, long jarg2, long jarg3, ZoneUpdate jarg3_, double jarg4, double jarg5, double jarg6, boolean jarg7);
  public final static native long new_LocationUpdate__SWIG_1(long jarg1, Coordinate3D jarg1_, long jarg2, long jarg3, ZoneUpdate jarg3_, boolean jarg4);
  public final static native long new_LocationUpdate__SWIG_2(long jarg1, LocationUpdate jarg1_);
  /**
   * LocationUpdate has only getters here and no setters, so after construction its values cannot
   * be changed through this class.
   */
  public final static native double LocationUpdate_getX(long jarg1, LocationUpdate jarg1_);
  public final static native double LocationUpdate_getY(long jarg1, LocationUpdate jarg1_);
  public final static native double LocationUpdate_getZ(long jarg1, LocationUpdate jarg1_);
  public final static native double LocationUpdate_getErrorX(long jarg1, LocationUpdate jarg1_);
  public final static native double LocationUpdate_getErrorY(long jarg1, LocationUpdate jarg1_);
  public final static native double LocationUpdate_getErrorZ(long jarg1, LocationUpdate jarg1_);
  public final static native long LocationUpdate_getTimestamp(long jarg1, LocationUpdate jarg1_);
  /**
   * The zone getters return addresses, not Java lists, so zone names are read through the
   * CppVectorOfStrings natives.
   */
  public final static native long LocationUpdate_getNewZones(long jarg1, LocationUpdate jarg1_);
  public final static native long LocationUpdate_getCurrentZones(long jarg1, LocationUpdate jarg1_);
  public final static native long LocationUpdate_getLeftZones(long jarg1, LocationUpdate jarg1_);
  public final static native boolean LocationUpdate_isValidPosition(long jarg1, LocationUpdate jarg1_);
  public final static native void delete_LocationUpdate(long jarg1);
  /**
   * Called from Java, this reaches the native listener. Native updates to a connected Java
   * listener go through SwigDirector_ILocationListener_update instead.
   */
  public final static native void ILocationListener_update(long jarg1, ILocationListener jarg1_, long jarg2, LocationUpdate jarg2_);
  public final static native void delete_ILocationListener(long jarg1);
  public final static native long new_ILocationListener();
  public final static native void ILocationListener_director_connect(ILocationListener obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void ILocationListener_change_ownership(ILocationListener obj, long cptr, boolean take_or_release);
  /**
   * Every LocatorParams member here is a static String getter. Each call may return a new String
   * object, so compare results with equals rather than ==.
   */
  public final static native String LocatorParams_kRadioDataWriterPath_get();
  public final static native String LocatorParams_kSensorDataAccelerationWriterPath_get();
  public final static native String LocatorParams_kSensorDataRotationEulerWriterPath_get();
  public final static native String LocatorParams_kSensorDataStepDetectorWriterPath_get();
  public final static native String LocatorParams_kLocationWriterPath_get();
  public final static native String LocatorParams_kLocatorRecordingPath_get();
  public final static native String LocatorParams_kProximityThreshold_get();
  public final static native String LocatorParams_kEnableKalman_get();
  public final static native String LocatorParams_kStrictAvoidDeadzoneFilter_get();
  public final static native String LocatorParams_kFOVSigma_get();
  public final static native String LocatorParams_kFOVGamma_get();
  public final static native String LocatorParams_kEnableFOV_get();
  public final static native String LocatorParams_kAccuracyFilterVariance_get();
  public final static native String LocatorParams_kAccuracyFilterIterations_get();
  public final static native String LocatorParams_kOverscanTime_get();
  public final static native String LocatorParams_kEmulatedScanRate_get();
  public final static native String LocatorParams_kEnableDeadZoneFilter_get();
  public final static native String LocatorParams_kStabilizationSignificantRange_get();
  public final static native String LocatorParams_kStabilizationSignificantRangeNotMoving_get();
  public final static native String LocatorParams_kEnableLocatorRecorder_get();
  public final static native String LocatorParams_kForceLoadAllClusters_get();
  public final static native String LocatorParams_kSnapToBeaconThreshold_get();
  public final static native String LocatorParams_kForceMapLocationMode_get();
  public final static native String LocatorParams_kForceMapLocationModeNone_get();
  public final static native String LocatorParams_kForceMapLocationModeAlways_get();
  public final static native String LocatorParams_kForceMapLocationModeImprovement_get();
  public final static native String LocatorParams_kEnableGPSFallback_get();
  public final static native String LocatorParams_kGPSFallbackThreshold_get();
  public final static native String LocatorParams_kGPSAccuracyThreshold_get();
  public final static native String LocatorParams_kGPSFloorLevel_get();
  public final static native String LocatorParams_kRecordingServerBaseUrl_get();
  public final static native String LocatorParams_kClampAccuracyEnabled_get();
  public final static native String LocatorParams_kUseClassicKNN_get();
  public final static native String LocatorParams_kTXStatisticsGeneratorWeighterOffset_get();
  public final static native String LocatorParams_kTXStatisticsGeneratorWeighterSteepness_get();
  public final static native String LocatorParams_kEnableLESMode_get();
  public final static native String LocatorParams_kUseFootrule_get();
  /**
   * LocatorParams has new_ and delete_, but all its other members here are static, so reading a
   * key needs no instance.
   */
  public final static native long new_LocatorParams();
  public final static native void delete_LocatorParams(long jarg1);
  /**
   * Called from Java, this reaches the native listener. A connected Java subclass is reached
   * through SwigDirector_LoopFinishedListener_onLoopFinished.
   */
  public final static native void LoopFinishedListener_onLoopFinished(long jarg1, LoopFinishedListener jarg1_);
  public final static native void delete_LoopFinishedListener(long jarg1);
  public final static native long new_LoopFinishedListener();
  public final static native void LoopFinishedListener_director_connect(LoopFinishedListener obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void LoopFinishedListener_change_ownership(LoopFinishedListener obj, long cptr, boolean take_or_release);
  /**
   * A Locator needs an existing InputManager and CacheManager. Both addresses are passed at
   * construction, and neither has a setter here to change it later.
   */
  public final static native long new_Locator(long jarg1, InputManager jarg1_, long jarg2, CacheManager jarg2_);
  public final static native void delete_Locator(long jarg1);
  /**
   * getStrategies returns an address, and setStrategies takes a CppVectorOfILocatorStrategyPtrs
   * pair, so strategies are exchanged as native vectors.
   */
  public final static native long Locator_getStrategies(long jarg1, Locator jarg1_);
  public final static native void Locator_setStrategies(long jarg1, Locator jarg1_, long jarg2, CppVectorOfILocatorStrategyPtrs jarg2_);
  /**
   * Location and context listeners each have an add/remove pair, and the same listener address
   * must be passed to remove as to add.
   */
  public final static native void Locator_addListener(long jarg1, Locator jarg1_, long jarg2, ILocationListener jarg2_);
  public final static native void Locator_removeListener(long jarg1, Locator jarg1_, long jarg2, ILocationListener jarg2_);
  public final static native void Locator_addContextListener(long jarg1, Locator jarg1_, long jarg2, IContextListener jarg2_);
  public final static native void Locator_removeContextListener(long jarg1, Locator jarg1_, long jarg2, IContextListener jarg2_);
  /**
   * The loop-finished listener is set rather than added, and unlike the location and context
   * listeners it has no matching remove native.
   */
  public final static native void Locator_setLoopFinishedListener(long jarg1, Locator jarg1_, long jarg2, LoopFinishedListener jarg2_);
  /**
   * Route snapping takes its route as a CppVectorOfCoordinate3D. The threshold is a separate
   * double, and disabling needs no arguments.
   */
  public final static native void Locator_enableRouteSnapping(long jarg1, Locator jarg1_, long jarg2, CppVectorOfCoordinate3D jarg2_);
  public final static native void Locator_setRouteSnappingThreshold(long jarg1, Locator jarg1_, double jarg2);
  public final static native void Locator_disableRouteSnapping(long jarg1, Locator jarg1_);
  /**
   * The duty cycle is an int in both directions.
   */
  public final static native int Locator_getDutyCycle(long jarg1, Locator jarg1_);
  public final static native void Locator_setDutyCycle(long jarg1, Locator jarg1_, int jarg2);
  /**
   * getParameters returns a map address; setParameters takes a whole map, and setParameter writes
   * a single key and value.
   */
  public final static native long Locator_getParameters(long jarg1, Locator jarg1_);
  public final static native void Locator_setParameters(long jarg1, Locator jarg1_, long jarg2, CppMapOfStringsAndStrings jarg2_);
  public final static native void Locator_setParameter(long jarg1, Locator jarg1_, String jarg2, String jarg3);
  /**
   * forceBuilding takes a building id as a bare long, the same form the cache natives use.
   */
  public final static native void Locator_forceBuilding(long jarg1, Locator jarg1_, long jarg2);
  /**
   * start and stop return nothing; isRunning is the only way to read the Locator's state back.
   */
  public final static native void Locator_start(long jarg1, Locator jarg1_);
  public final static native void Locator_stop(long jarg1, Locator jarg1_);
  public final static native boolean Locator_isRunning(long jarg1, Locator jarg1_);
  /**
   * setClock takes an IClock pair, and useRealClock takes none. The two are the ways to choose the
   * Locator's time source here.
   */
  public final static native void Locator_setClock(long jarg1, Locator jarg1_, long jarg2, IClock jarg2_);
  public final static native void Locator_useRealClock(long jarg1, Locator jarg1_);
  /**
   * Predefined route snapping takes no coordinate vector, unlike enableRouteSnapping, and has its
   * own threshold, disable and isEnabled natives.
   */
  public final static native void Locator_enablePredefinedRouteSnapping(long jarg1, Locator jarg1_);
  public final static native void Locator_setPredefinedRouteSnappingThreshold(long jarg1, Locator jarg1_, double jarg2);
  public final static native void Locator_disablePredefinedRouteSnapping(long jarg1, Locator jarg1_);
  public final static native boolean Locator_isPredefinedRouteSnappingEnabled(long jarg1, Locator jarg1_);
  /**
   * Beacon fields are each read and written in place on the native object at jarg1.
   */
  public final static native void Beacon_major_value_set(long jarg1, Beacon jarg1_, int jarg2);
  public final static native int Beacon_major_value_get(long jarg1, Beacon jarg1_);
  public final static native void Beacon_minor_value_set(long jarg1, Beacon jarg1_, int jarg2);
  public final static native int Beacon_minor_value_get(long jarg1, Beacon jarg1_);
  public final static native void Beacon_uuid_set(long jarg1, Beacon jarg1_, String jarg2);
  public final static native String Beacon_uuid_get(long jarg1, Beacon jarg1_);
  public final static native void Beacon_name_set(long jarg1, Beacon jarg1_, String jarg2);
  public final static native String Beacon_name_get(long jarg1, Beacon jarg1_);
  public final static native void Beacon_rssi_set(long jarg1, Beacon jarg1_, int jarg2);
  public final static native int Beacon_rssi_get(long jarg1, Beacon jarg1_);
  public final static native void Beacon_radio_type_set(long jarg1, Beacon jarg1_, int jarg2);
  public final static native int Beacon_radio_type_get(long jarg1, Beacon jarg1_);
  public final static native long new_Beacon__SWIG_0();
  /**
   * The full constructor takes two ints, two Strings and a final int, in that order.
   */
  public final static native long new_Beacon__SWIG_1(int jarg1, int jarg2, String jarg3, String jarg4, int jarg5);
  public final static native void delete_Beacon(long jarg1);
  /**
   * A RecorderFactory needs an InputManager, a NetworkManager and a String at construction.
   */
  public final static native long new_RecorderFactory(long jarg1, InputManager jarg1_, long jarg2, NetworkManager jarg2_, String jarg3);
  public final static native void delete_RecorderFactory(long jarg1);
  /**
   * BeaconMeasureController, FingerprintPointRecorder, OnDemandRecorder and LocationRecorder have
   * no new_ native here, so these four getters are their only source of addresses in this class.
   */
  public final static native long RecorderFactory_getBeaconMeasureController(long jarg1, RecorderFactory jarg1_);
  public final static native long RecorderFactory_getFingerprintPointRecorder(long jarg1, RecorderFactory jarg1_);
  public final static native long RecorderFactory_getOnDemandRecorder(long jarg1, RecorderFactory jarg1_);
  public final static native long RecorderFactory_getLocationRecorder(long jarg1, RecorderFactory jarg1_);
  /**
   * IOnDemandRecorderListener has no method natives and no SwigDirector_ callback here, so native
   * code has no entry in this class for calling a Java override of it.
   */
  public final static native void delete_IOnDemandRecorderListener(long jarg1);
  public final static native long new_IOnDemandRecorderListener();
  public final static native void IOnDemandRecorderListener_director_connect(IOnDemandRecorderListener obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void IOnDemandRecorderListener_change_ownership(IOnDemandRecorderListener obj, long cptr, boolean take_or_release);
  /**
   * AvailableData is five boolean flags, each read and written in place.
   */
  public final static native void OnDemandRecorder_AvailableData_radio_data_available_set(long jarg1, OnDemandRecorder.AvailableData jarg1_, boolean jarg2);
  public final static native boolean OnDemandRecorder_AvailableData_radio_data_available_get(long jarg1, OnDemandRecorder.AvailableData jarg1_);
  public final static native void OnDemandRecorder_AvailableData_ground_thruth_available_set(long jarg1, OnDemandRecorder.AvailableData jarg1_, boolean jarg2);
  public final static native boolean OnDemandRecorder_AvailableData_ground_thruth_available_get(long jarg1, OnDemandRecorder.AvailableData jarg1_);
  public final static native void OnDemandRecorder_AvailableData_rotation_data_available_set(long jarg1, OnDemandRecorder.AvailableData jarg1_, boolean jarg2);
  public final static native boolean OnDemandRecorder_AvailableData_rotation_data_available_get(long jarg1, OnDemandRecorder.AvailableData jarg1_);
  public final static native void OnDemandRecorder_AvailableData_steps_available_set(long jarg1, OnDemandRecorder.AvailableData jarg1_, boolean jarg2);
  public final static native boolean OnDemandRecorder_AvailableData_steps_available_get(long jarg1, OnDemandRecorder.AvailableData jarg1_);
  public final static native void OnDemandRecorder_AvailableData_acceleration_available_set(long jarg1, OnDemandRecorder.AvailableData jarg1_, boolean jarg2);
  public final static native boolean OnDemandRecorder_AvailableData_acceleration_available_get(long jarg1, OnDemandRecorder.AvailableData jarg1_);
  public final static native long new_OnDemandRecorder_AvailableData();
  public final static native void delete_OnDemandRecorder_AvailableData(long jarg1);
  public final static native void delete_OnDemandRecorder(long jarg1);
  /**
   * setListener takes one listener pair and has no remove counterpart here.
   */
  public final static native void OnDemandRecorder_setListener(long jarg1, OnDemandRecorder jarg1_, long jarg2, IOnDemandRecorderListener jarg2_);
  public final static native void OnDemandRecorder_addMetadata(long jarg1, OnDemandRecorder jarg1_, String jarg2, String jarg3);
  /**
   * start, stop, finish and cancel take no arguments and return nothing, so none reports an
   * outcome to Java.
   */
  public final static native void OnDemandRecorder_start(long jarg1, OnDemandRecorder jarg1_);
  public final static native void OnDemandRecorder_stop(long jarg1, OnDemandRecorder jarg1_);
  public final static native void OnDemandRecorder_finish(long jarg1, OnDemandRecorder jarg1_);
  public final static native void OnDemandRecorder_cancel(long jarg1, OnDemandRecorder jarg1_);
  /**
   * getAvailableData returns the address of an OnDemandRecorder.AvailableData to be wrapped.
   */
  public final static native long OnDemandRecorder_getAvailableData(long jarg1, OnDemandRecorder jarg1_);
  /**
   * Takes an int code and a boolean, the same shape as
   * FingerprintPointRecorder_setRadioTypeEnabled.
   */
  public final static native void OnDemandRecorder_setRadioTypeEnabled(long jarg1, OnDemandRecorder jarg1_, int jarg2, boolean jarg3);
  /**
   * A static String getter; each call may return a new String object, so compare results with
   * equals.
   */
  public final static native String IFingerprintPointRecorderListener_kErrorNoRadioData_get();
  public final static native void delete_IFingerprintPointRecorderListener(long jarg1);
  /**
   * finishedMeasurement delivers a MapLocation and a long; onFailure delivers a MapLocation and a
   * String.
   */
  public final static native void IFingerprintPointRecorderListener_finishedMeasurement(long jarg1, IFingerprintPointRecorderListener jarg1_, long jarg2, MapLocation jarg2_, long jarg3);
  public final static native void IFingerprintPointRecorderListener_onFailure(long jarg1, IFingerprintPointRecorderListener jarg1_, long jarg2, MapLocation jarg2_, String jarg3);
  public final static native long new_IFingerprintPointRecorderListener();
  public final static native void IFingerprintPointRecorderListener_director_connect(IFingerprintPointRecorderListener obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void IFingerprintPointRecorderListener_change_ownership(IFingerprintPointRecorderListener obj, long cptr, boolean take_or_release);
  public final static native void delete_FingerprintPointRecorder(long jarg1);
  public final static native void FingerprintPointRecorder_setDeviceName(long jarg1, FingerprintPointRecorder jarg1_, String jarg2);
  public final static native void FingerprintPointRecorder_setListener(long jarg1, FingerprintPointRecorder jarg1_, long jarg2, IFingerprintPointRecorderListener jarg2_);
  /**
   * measure returns a boolean and takes the MapLocation to measure at.
   */
  public final static native boolean FingerprintPointRecorder_measure(long jarg1, FingerprintPointRecorder jarg1_, long jarg2, MapLocation jarg2_);
  public final static native void FingerprintPointRecorder_cancel(long jarg1, FingerprintPointRecorder jarg1_);
  /**
   * The measure duration is a long; setMeasureDuration sets it, resetMeasureDuration takes no
   * value, and getMeasureDuration reads the current one.
   */
  public final static native void FingerprintPointRecorder_setMeasureDuration(long jarg1, FingerprintPointRecorder jarg1_, long jarg2);
  public final static native void FingerprintPointRecorder_resetMeasureDuration(long jarg1, FingerprintPointRecorder jarg1_);
  public final static native long FingerprintPointRecorder_getMeasureDuration(long jarg1, FingerprintPointRecorder jarg1_);
  public final static native void FingerprintPointRecorder_setBuildingID(long jarg1, FingerprintPointRecorder jarg1_, long jarg2);
  /**
   * Returns an address rather than a Java collection, so callers must wrap it to read the
   * locations.
   */
  public final static native long FingerprintPointRecorder_getAllFingerprintPointLocations(long jarg1, FingerprintPointRecorder jarg1_);
  public final static native void FingerprintPointRecorder_setRadioTypeEnabled(long jarg1, FingerprintPointRecorder jarg1_, int jarg2, boolean jarg3);
  public final static native void delete_IBeaconMeasureControllerListener(long jarg1);
  /**
   * The beacon list arrives as a CppVectorOfBeacons address;
   * SwigDirector_IBeaconMeasureControllerListener_updateBeaconList wraps it for Java.
   */
  public final static native void IBeaconMeasureControllerListener_updateBeaconList(long jarg1, IBeaconMeasureControllerListener jarg1_, long jarg2, CppVectorOfBeacons jarg2_);
  public final static native void IBeaconMeasureControllerListener_finishedUploads(long jarg1, IBeaconMeasureControllerListener jarg1_, boolean jarg2);
  public final static native long new_IBeaconMeasureControllerListener();
  public final static native void IBeaconMeasureControllerListener_director_connect(IBeaconMeasureControllerListener obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void IBeaconMeasureControllerListener_change_ownership(IBeaconMeasureControllerListener obj, long cptr, boolean take_or_release);
  public final static native void delete_BeaconMeasureController(long jarg1);
  /**
   * Scanning control and listener registration return int statuses.
   */
  public final static native int BeaconMeasureController_startScanning(long jarg1, BeaconMeasureController jarg1_);
  public final static native int BeaconMeasureController_stopScanning(long jarg1, BeaconMeasureController jarg1_);
  public final static native int BeaconMeasureController_registerListener(long jarg1, BeaconMeasureController jarg1_, long jarg2, IBeaconMeasureControllerListener jarg2_);
  public final static native int BeaconMeasureController_unregisterListener(long jarg1, BeaconMeasureController jarg1_, long jarg2, IBeaconMeasureControllerListener jarg2_);
  /**
   * addStrongestBeaconAt returns a boolean, while addBeaconAt takes an explicit Beacon and returns
   * an int status.
   */
  public final static native boolean BeaconMeasureController_addStrongestBeaconAt(long jarg1, BeaconMeasureController jarg1_, long jarg2, MapLocation jarg2_);
  public final static native int BeaconMeasureController_addBeaconAt(long jarg1, BeaconMeasureController jarg1_, long jarg2, MapLocation jarg2_, long jarg3, Beacon jarg3_);
  public final static native int BeaconMeasureController_removeBeacon(long jarg1, BeaconMeasureController jarg1_, long jarg2, Beacon jarg2_);
  /**
   * The live and raw live vectors and the location list all come back as addresses.
   */
  public final static native long BeaconMeasureController_getLiveBeaconVector(long jarg1, BeaconMeasureController jarg1_);
  public final static native long BeaconMeasureController_getRawLiveBeaconVector(long jarg1, BeaconMeasureController jarg1_);
  public final static native long BeaconMeasureController_getAllBeaconLocations(long jarg1, BeaconMeasureController jarg1_);
  /**
   * upload returns nothing; its outcome reaches Java only through the listener's finishedUploads
   * boolean.
   */
  public final static native void BeaconMeasureController_upload(long jarg1, BeaconMeasureController jarg1_);
  public final static native void BeaconMeasureController_cancel(long jarg1, BeaconMeasureController jarg1_);
  public final static native void delete_LocationRecorder(long jarg1);
  /**
   * LocationRecorder is driven by start and stop, with its upload interval as an int and its
   * building id as a long.
   */
  public final static native void LocationRecorder_start(long jarg1, LocationRecorder jarg1_);
  public final static native void LocationRecorder_stop(long jarg1, LocationRecorder jarg1_);
  public final static native void LocationRecorder_setUploadInterval(long jarg1, LocationRecorder jarg1_, int jarg2);
  public final static native void LocationRecorder_setBuildingID(long jarg1, LocationRecorder jarg1_, long jarg2);
  public final static native void delete_IUploadMonitorListener(long jarg1);
  /**
   * startedUpload carries a long, and finishedUpload adds a boolean.
   */
  public final static native void IUploadMonitorListener_startedUpload(long jarg1, IUploadMonitorListener jarg1_, long jarg2);
  public final static native void IUploadMonitorListener_finishedUpload(long jarg1, IUploadMonitorListener jarg1_, long jarg2, boolean jarg3);
  public final static native long new_IUploadMonitorListener();
  public final static native void IUploadMonitorListener_director_connect(IUploadMonitorListener obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void IUploadMonitorListener_change_ownership(IUploadMonitorListener obj, long cptr, boolean take_or_release);
  /**
   * An UploadMonitor needs an existing NetworkManager address.
   */
  public final static native long new_UploadMonitor(long jarg1, NetworkManager jarg1_);
  public final static native void delete_UploadMonitor(long jarg1);
  /**
   * triggerUpload and getPendingUploads both return longs.
   */
  public final static native long UploadMonitor_triggerUpload(long jarg1, UploadMonitor jarg1_);
  public final static native long UploadMonitor_getPendingUploads(long jarg1, UploadMonitor jarg1_);
  public final static native void UploadMonitor_setListener(long jarg1, UploadMonitor jarg1_, long jarg2, IUploadMonitorListener jarg2_);
  /**
   * IndoorsNativeCore_init is static and takes nothing. There is no new_IndoorsNativeCore, only a
   * delete_ native.
   */
  public final static native void IndoorsNativeCore_init();
  public final static native void delete_IndoorsNativeCore(long jarg1);
  public final static native void delete_IFrontendPositionReceiver(long jarg1);
  public final static native void IFrontendPositionReceiver_onStart(long jarg1, IFrontendPositionReceiver jarg1_);
  /**
   * onUpdate passes a Coordinate2D pair and two ints, which
   * SwigDirector_IFrontendPositionReceiver_onUpdate hands unchanged to a Java override.
   */
  public final static native void IFrontendPositionReceiver_onUpdate(long jarg1, IFrontendPositionReceiver jarg1_, long jarg2, Coordinate2D jarg2_, int jarg3, int jarg4);
  public final static native void IFrontendPositionReceiver_onStop(long jarg1, IFrontendPositionReceiver jarg1_);
  public final static native long new_IFrontendPositionReceiver();
  public final static native void IFrontendPositionReceiver_director_connect(IFrontendPositionReceiver obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void IFrontendPositionReceiver_change_ownership(IFrontendPositionReceiver obj, long cptr, boolean take_or_release);
  /**
   * The receiver address is given only at construction; no setter here replaces it, so the
   * receiver must stay valid while the smoother is in use.
   */
  public final static native long new_FrontendPositionSmoother(long jarg1, IFrontendPositionReceiver jarg1_);
  public final static native void delete_FrontendPositionSmoother(long jarg1);
  public final static native void FrontendPositionSmoother_setJumpThreshold(long jarg1, FrontendPositionSmoother jarg1_, double jarg2);
  public final static native void FrontendPositionSmoother_stop(long jarg1, FrontendPositionSmoother jarg1_);
  /**
   * setTo and animTo share one shape: a Coordinate2D pair, an int and a double. The animTo
   * __SWIG_1 overload takes a CppVectorOfCoordinate2D instead of a single coordinate.
   */
  public final static native void FrontendPositionSmoother_setTo(long jarg1, FrontendPositionSmoother jarg1_, long jarg2, Coordinate2D jarg2_, int jarg3, double jarg4);
  public final static native void FrontendPositionSmoother_animTo__SWIG_0(long jarg1, FrontendPositionSmoother jarg1_, long jarg2, Coordinate2D jarg2_, int jarg3, double jarg4);
  public final static native void FrontendPositionSmoother_animTo__SWIG_1(long jarg1, FrontendPositionSmoother jarg1_, long jarg2, CppVectorOfCoordinate2D jarg2_, int jarg3, double jarg4);
  /**
   * Accuracy comes back as a float, while the current and aim positions come back as addresses.
   */
  public final static native float FrontendPositionSmoother_getCurrentAccuracy(long jarg1, FrontendPositionSmoother jarg1_);
  public final static native long FrontendPositionSmoother_getCurrentPosition(long jarg1, FrontendPositionSmoother jarg1_);
  public final static native long FrontendPositionSmoother_getAimPosition(long jarg1, FrontendPositionSmoother jarg1_);
  /**
   * Log natives are static and bound to no object; the thresholds, minimum level and verbose level
   * are set as longs.
   */
  public final static native void Log_init();
  public final static native void Log_setLogToStdErr(boolean jarg1);
  public final static native void Log_setStdErrThreshold(long jarg1);
  public final static native void Log_setMinLogLevel(long jarg1);
  public final static native void Log_setLogDir(String jarg1);
  public final static native void Log_setVerboseLevel(long jarg1);
  /**
   * All four level natives take the same shape: a String, a String, an int and a String.
   */
  public final static native void Log_debug(String jarg1, String jarg2, int jarg3, String jarg4);
  public final static native void Log_info(String jarg1, String jarg2, int jarg3, String jarg4);
  public final static native void Log_warning(String jarg1, String jarg2, int jarg3, String jarg4);
  public final static native void Log_error(String jarg1, String jarg2, int jarg3, String jarg4);
  public final static native long new_Log();
  public final static native void delete_Log(long jarg1);
  /**
   * size and capacity return longs, but get and set take an int index. For a vector of 3 floats,
   * size gives 3L and the valid indices are 0 to 2. A size above Integer.MAX_VALUE cannot be fully
   * indexed from Java.
   */
  public final static native long new_CppVectorOfFloats__SWIG_0();
  public final static native long new_CppVectorOfFloats__SWIG_1(long jarg1);
  public final static native long CppVectorOfFloats_size(long jarg1, CppVectorOfFloats jarg1_);
  public final static native long CppVectorOfFloats_capacity(long jarg1, CppVectorOfFloats jarg1_);
  public final static native void CppVectorOfFloats_reserve(long jarg1, CppVectorOfFloats jarg1_, long jarg2);
  public final static native boolean CppVectorOfFloats_isEmpty(long jarg1, CppVectorOfFloats jarg1_);
  public final static native void CppVectorOfFloats_clear(long jarg1, CppVectorOfFloats jarg1_);
  public final static native void CppVectorOfFloats_add(long jarg1, CppVectorOfFloats jarg1_, float jarg2);
  public final static native float CppVectorOfFloats_get(long jarg1, CppVectorOfFloats jarg1_, int jarg2);
  public final static native void CppVectorOfFloats_set(long jarg1, CppVectorOfFloats jarg1_, int jarg2, float jarg3);
  public final static native void delete_CppVectorOfFloats(long jarg1);
  public final static native long new_CppVectorOfStrings__SWIG_0();
  public final static native long new_CppVectorOfStrings__SWIG_1(long jarg1);
  public final static native long CppVectorOfStrings_size(long jarg1, CppVectorOfStrings jarg1_);
  public final static native long CppVectorOfStrings_capacity(long jarg1, CppVectorOfStrings jarg1_);
  public final static native void CppVectorOfStrings_reserve(long jarg1, CppVectorOfStrings jarg1_, long jarg2);
  public final static native boolean CppVectorOfStrings_isEmpty(long jarg1, CppVectorOfStrings jarg1_);
  public final static native void CppVectorOfStrings_clear(long jarg1, CppVectorOfStrings jarg1_);
  public final static native void CppVectorOfStrings_add(long jarg1, CppVectorOfStrings jarg1_, String jarg2);
  public final static native String CppVectorOfStrings_get(long jarg1, CppVectorOfStrings jarg1_, int jarg2);
  public final static native void CppVectorOfStrings_set(long jarg1, CppVectorOfStrings jarg1_, int jarg2, String jarg3);
  public final static native void delete_CppVectorOfStrings(long jarg1);
  public final static native long new_CppVectorOfDoubles__SWIG_0();
  public final static native long new_CppVectorOfDoubles__SWIG_1(long jarg1);
  public final static native long CppVectorOfDoubles_size(long jarg1, CppVectorOfDoubles jarg1_);
  public final static native long CppVectorOfDoubles_capacity(long jarg1, CppVectorOfDoubles jarg1_);
  public final static native void CppVectorOfDoubles_reserve(long jarg1, CppVectorOfDoubles jarg1_, long jarg2);
  public final static native boolean CppVectorOfDoubles_isEmpty(long jarg1, CppVectorOfDoubles jarg1_);
  public final static native void CppVectorOfDoubles_clear(long jarg1, CppVectorOfDoubles jarg1_);
  public final static native void CppVectorOfDoubles_add(long jarg1, CppVectorOfDoubles jarg1_, double jarg2);
  public final static native double CppVectorOfDoubles_get(long jarg1, CppVectorOfDoubles jarg1_, int jarg2);
  public final static native void CppVectorOfDoubles_set(long jarg1, CppVectorOfDoubles jarg1_, int jarg2, double jarg3);
  public final static native void delete_CppVectorOfDoubles(long jarg1);
  public final static native long new_CppVectorOfBeacons__SWIG_0();
  public final static native long new_CppVectorOfBeacons__SWIG_1(long jarg1);
  public final static native long CppVectorOfBeacons_size(long jarg1, CppVectorOfBeacons jarg1_);
  public final static native long CppVectorOfBeacons_capacity(long jarg1, CppVectorOfBeacons jarg1_);
  public final static native void CppVectorOfBeacons_reserve(long jarg1, CppVectorOfBeacons jarg1_, long jarg2);
  public final static native boolean CppVectorOfBeacons_isEmpty(long jarg1, CppVectorOfBeacons jarg1_);
  public final static native void CppVectorOfBeacons_clear(long jarg1, CppVectorOfBeacons jarg1_);
  /**
   * Element-typed vectors take and return element addresses, so get returns an address to be
   * wrapped, not a Java object.
   */
  public final static native void CppVectorOfBeacons_add(long jarg1, CppVectorOfBeacons jarg1_, long jarg2, Beacon jarg2_);
  public final static native long CppVectorOfBeacons_get(long jarg1, CppVectorOfBeacons jarg1_, int jarg2);
  public final static native void CppVectorOfBeacons_set(long jarg1, CppVectorOfBeacons jarg1_, int jarg2, long jarg3, Beacon jarg3_);
  public final static native void delete_CppVectorOfBeacons(long jarg1);
  public final static native long new_CppVectorOfMapLocations__SWIG_0();
  public final static native long new_CppVectorOfMapLocations__SWIG_1(long jarg1);
  public final static native long CppVectorOfMapLocations_size(long jarg1, CppVectorOfMapLocations jarg1_);
  public final static native long CppVectorOfMapLocations_capacity(long jarg1, CppVectorOfMapLocations jarg1_);
  public final static native void CppVectorOfMapLocations_reserve(long jarg1, CppVectorOfMapLocations jarg1_, long jarg2);
  public final static native boolean CppVectorOfMapLocations_isEmpty(long jarg1, CppVectorOfMapLocations jarg1_);
  public final static native void CppVectorOfMapLocations_clear(long jarg1, CppVectorOfMapLocations jarg1_);
  public final static native void CppVectorOfMapLocations_add(long jarg1, CppVectorOfMapLocations jarg1_, long jarg2, MapLocation jarg2_);
  public final static native long CppVectorOfMapLocations_get(long jarg1, CppVectorOfMapLocations jarg1_, int jarg2);
  public final static native void CppVectorOfMapLocations_set(long jarg1, CppVectorOfMapLocations jarg1_, int jarg2, long jarg3, MapLocation jarg3_);
  public final static native void delete_CppVectorOfMapLocations(long jarg1);
  public final static native long new_CppVectorOfCoordinate2D__SWIG_0();
  public final static native long new_CppVectorOfCoordinate2D__SWIG_1(long jarg1);
  public final static native long CppVectorOfCoordinate2D_size(long jarg1, CppVectorOfCoordinate2D jarg1_);
  public final static native long CppVectorOfCoordinate2D_capacity(long jarg1, CppVectorOfCoordinate2D jarg1_);
  public final static native void CppVectorOfCoordinate2D_reserve(long jarg1, CppVectorOfCoordinate2D jarg1_, long jarg2);
  public final static native boolean CppVectorOfCoordinate2D_isEmpty(long jarg1, CppVectorOfCoordinate2D jarg1_);
  public final static native void CppVectorOfCoordinate2D_clear(long jarg1, CppVectorOfCoordinate2D jarg1_);
  public final static native void CppVectorOfCoordinate2D_add(long jarg1, CppVectorOfCoordinate2D jarg1_, long jarg2, Coordinate2D jarg2_);
  public final static native long CppVectorOfCoordinate2D_get(long jarg1, CppVectorOfCoordinate2D jarg1_, int jarg2);
  public final static native void CppVectorOfCoordinate2D_set(long jarg1, CppVectorOfCoordinate2D jarg1_, int jarg2, long jarg3, Coordinate2D jarg3_);
  public final static native void delete_CppVectorOfCoordinate2D(long jarg1);
  public final static native long new_CppVectorOfCoordinate3D__SWIG_0();
  public final static native long new_CppVectorOfCoordinate3D__SWIG_1(long jarg1);
  public final static native long CppVectorOfCoordinate3D_size(long jarg1, CppVectorOfCoordinate3D jarg1_);
  public final static native long CppVectorOfCoordinate3D_capacity(long jarg1, CppVectorOfCoordinate3D jarg1_);
  public final static native void CppVectorOfCoordinate3D_reserve(long jarg1, CppVectorOfCoordinate3D jarg1_, long jarg2);
  public final static native boolean CppVectorOfCoordinate3D_isEmpty(long jarg1, CppVectorOfCoordinate3D jarg1_);
  public final static native void CppVectorOfCoordinate3D_clear(long jarg1, CppVectorOfCoordinate3D jarg1_);
  public final static native void CppVectorOfCoordinate3D_add(long jarg1, CppVectorOfCoordinate3D jarg1_, long jarg2, Coordinate3D jarg2_);
  public final static native long CppVectorOfCoordinate3D_get(long jarg1, CppVectorOfCoordinate3D jarg1_, int jarg2);
  public final static native void CppVectorOfCoordinate3D_set(long jarg1, CppVectorOfCoordinate3D jarg1_, int jarg2, long jarg3, Coordinate3D jarg3_);
  public final static native void delete_CppVectorOfCoordinate3D(long jarg1);
  public final static native long new_CppVectorOfBuildingInfo__SWIG_0();
  public final static native long new_CppVectorOfBuildingInfo__SWIG_1(long jarg1);
  public final static native long CppVectorOfBuildingInfo_size(long jarg1, CppVectorOfBuildingInfo jarg1_);
  public final static native long CppVectorOfBuildingInfo_capacity(long jarg1, CppVectorOfBuildingInfo jarg1_);
  public final static native void CppVectorOfBuildingInfo_reserve(long jarg1, CppVectorOfBuildingInfo jarg1_, long jarg2);
  public final static native boolean CppVectorOfBuildingInfo_isEmpty(long jarg1, CppVectorOfBuildingInfo jarg1_);
  public final static native void CppVectorOfBuildingInfo_clear(long jarg1, CppVectorOfBuildingInfo jarg1_);
  public final static native void CppVectorOfBuildingInfo_add(long jarg1, CppVectorOfBuildingInfo jarg1_, long jarg2, CacheManager.BuildingInfo jarg2_);
  public final static native long CppVectorOfBuildingInfo_get(long jarg1, CppVectorOfBuildingInfo jarg1_, int jarg2);
  public final static native void CppVectorOfBuildingInfo_set(long jarg1, CppVectorOfBuildingInfo jarg1_, int jarg2, long jarg3, CacheManager.BuildingInfo jarg3_);
  public final static native void delete_CppVectorOfBuildingInfo(long jarg1);
  /**
   * This vector type is what Locator_setStrategies takes.
   */
  public final static native long new_CppVectorOfILocatorStrategyPtrs__SWIG_0();
  public final static native long new_CppVectorOfILocatorStrategyPtrs__SWIG_1(long jarg1);
  public final static native long CppVectorOfILocatorStrategyPtrs_size(long jarg1, CppVectorOfILocatorStrategyPtrs jarg1_);
  public final static native long CppVectorOfILocatorStrategyPtrs_capacity(long jarg1, CppVectorOfILocatorStrategyPtrs jarg1_);
  public final static native void CppVectorOfILocatorStrategyPtrs_reserve(long jarg1, CppVectorOfILocatorStrategyPtrs jarg1_, long jarg2);
  public final static native boolean CppVectorOfILocatorStrategyPtrs_isEmpty(long jarg1, CppVectorOfILocatorStrategyPtrs jarg1_);
  public final static native void CppVectorOfILocatorStrategyPtrs_clear(long jarg1, CppVectorOfILocatorStrategyPtrs jarg1_);
  public final static native void CppVectorOfILocatorStrategyPtrs_add(long jarg1, CppVectorOfILocatorStrategyPtrs jarg1_, long jarg2, ILocatorStrategy jarg2_);
  public final static native long CppVectorOfILocatorStrategyPtrs_get(long jarg1, CppVectorOfILocatorStrategyPtrs jarg1_, int jarg2);
  public final static native void CppVectorOfILocatorStrategyPtrs_set(long jarg1, CppVectorOfILocatorStrategyPtrs jarg1_, int jarg2, long jarg3, ILocatorStrategy jarg3_);
  public final static native void delete_CppVectorOfILocatorStrategyPtrs(long jarg1);
  /**
   * The Beacon-keyed maps expose size, empty, clear, get, set, del and has_key. has_key lets a
   * caller test for a key without calling get, and get's handling of a missing key is left to the
   * native side.
   */
  public final static native long new_CppMapOfBeaconAndCppCoordinate3D__SWIG_0();
  public final static native long new_CppMapOfBeaconAndCppCoordinate3D__SWIG_1(long jarg1, CppMapOfBeaconAndCppCoordinate3D jarg1_);
  public final static native long CppMapOfBeaconAndCppCoordinate3D_size(long jarg1, CppMapOfBeaconAndCppCoordinate3D jarg1_);
  public final static native boolean CppMapOfBeaconAndCppCoordinate3D_empty(long jarg1, CppMapOfBeaconAndCppCoordinate3D jarg1_);
  public final static native void CppMapOfBeaconAndCppCoordinate3D_clear(long jarg1, CppMapOfBeaconAndCppCoordinate3D jarg1_);
  public final static native long CppMapOfBeaconAndCppCoordinate3D_get(long jarg1, CppMapOfBeaconAndCppCoordinate3D jarg1_, long jarg2, Beacon jarg2_);
  public final static native void CppMapOfBeaconAndCppCoordinate3D_set(long jarg1, CppMapOfBeaconAndCppCoordinate3D jarg1_, long jarg2, Beacon jarg2_, long jarg3, Coordinate3D jarg3_);
  public final static native void CppMapOfBeaconAndCppCoordinate3D_del(long jarg1, CppMapOfBeaconAndCppCoordinate3D jarg1_, long jarg2, Beacon jarg2_);
  public final static native boolean CppMapOfBeaconAndCppCoordinate3D_has_key(long jarg1, CppMapOfBeaconAndCppCoordinate3D jarg1_, long jarg2, Beacon jarg2_);
  public final static native void delete_CppMapOfBeaconAndCppCoordinate3D(long jarg1);
  public final static native long new_CppMapOfBeaconAndMapLocation__SWIG_0();
  public final static native long new_CppMapOfBeaconAndMapLocation__SWIG_1(long jarg1, CppMapOfBeaconAndMapLocation jarg1_);
  public final static native long CppMapOfBeaconAndMapLocation_size(long jarg1, CppMapOfBeaconAndMapLocation jarg1_);
  public final static native boolean CppMapOfBeaconAndMapLocation_empty(long jarg1, CppMapOfBeaconAndMapLocation jarg1_);
  public final static native void CppMapOfBeaconAndMapLocation_clear(long jarg1, CppMapOfBeaconAndMapLocation jarg1_);
  public final static native long CppMapOfBeaconAndMapLocation_get(long jarg1, CppMapOfBeaconAndMapLocation jarg1_, long jarg2, Beacon jarg2_);
  public final static native void CppMapOfBeaconAndMapLocation_set(long jarg1, CppMapOfBeaconAndMapLocation jarg1_, long jarg2, Beacon jarg2_, long jarg3, MapLocation jarg3_);
  public final static native void CppMapOfBeaconAndMapLocation_del(long jarg1, CppMapOfBeaconAndMapLocation jarg1_, long jarg2, Beacon jarg2_);
  public final static native boolean CppMapOfBeaconAndMapLocation_has_key(long jarg1, CppMapOfBeaconAndMapLocation jarg1_, long jarg2, Beacon jarg2_);
  public final static native void delete_CppMapOfBeaconAndMapLocation(long jarg1);
  /**
   * get returns an int status, and wait_for takes a long and also returns an int. valid and
   * wait_complete let a caller check or block without reading the result.
   */
  public final static native long new_CppFutureOfCacheManagerStatus__SWIG_0();
  public final static native long new_CppFutureOfCacheManagerStatus__SWIG_1(long jarg1);
  public final static native int CppFutureOfCacheManagerStatus_get(long jarg1, CppFutureOfCacheManagerStatus jarg1_);
  public final static native boolean CppFutureOfCacheManagerStatus_valid(long jarg1, CppFutureOfCacheManagerStatus jarg1_);
  public final static native void CppFutureOfCacheManagerStatus_wait_complete(long jarg1, CppFutureOfCacheManagerStatus jarg1_);
  public final static native int CppFutureOfCacheManagerStatus_wait_for(long jarg1, CppFutureOfCacheManagerStatus jarg1_, long jarg2);
  public final static native void delete_CppFutureOfCacheManagerStatus(long jarg1);
  public final static native long new_CppFutureOfNetworkStatus__SWIG_0();
  public final static native long new_CppFutureOfNetworkStatus__SWIG_1(long jarg1);
  public final static native int CppFutureOfNetworkStatus_get(long jarg1, CppFutureOfNetworkStatus jarg1_);
  public final static native boolean CppFutureOfNetworkStatus_valid(long jarg1, CppFutureOfNetworkStatus jarg1_);
  public final static native void CppFutureOfNetworkStatus_wait_complete(long jarg1, CppFutureOfNetworkStatus jarg1_);
  public final static native int CppFutureOfNetworkStatus_wait_for(long jarg1, CppFutureOfNetworkStatus jarg1_, long jarg2);
  public final static native void delete_CppFutureOfNetworkStatus(long jarg1);
  /**
   * CppAsyncResultOfNetworkStatus has no new_ native here. Java receives one through the
   * httpRequest director path and can store an int status with set.
   */
  public final static native void delete_CppAsyncResultOfNetworkStatus(long jarg1);
  public final static native void CppAsyncResultOfNetworkStatus_set(long jarg1, CppAsyncResultOfNetworkStatus jarg1_, int jarg2);
  public final static native int CppAsyncResultOfNetworkStatus_get(long jarg1, CppAsyncResultOfNetworkStatus jarg1_);
  public final static native void delete_IClock(long jarg1);
  /**
   * These two are the only natives returning BigInteger, which is the only reason
   * java.math.BigInteger is imported.
   */
  public final static native BigInteger IClock_nowInMilliseconds(long jarg1, IClock jarg1_);
  public final static native String IClock_getClockName(long jarg1, IClock jarg1_);
  public final static native String MockClock_NAME_get();
  /**
   * MockClock can be built with a double or with nothing, and start likewise takes an optional
   * double.
   */
  public final static native long new_MockClock__SWIG_0(double jarg1);
  public final static native long new_MockClock__SWIG_1();
  public final static native BigInteger MockClock_nowInMilliseconds(long jarg1, MockClock jarg1_);
  public final static native String MockClock_getClockName(long jarg1, MockClock jarg1_);
  public final static native void MockClock_start__SWIG_0(long jarg1, MockClock jarg1_, double jarg2);
  public final static native void MockClock_start__SWIG_1(long jarg1, MockClock jarg1_);
  public final static native void MockClock_stop(long jarg1, MockClock jarg1_);
  public final static native void MockClock_tick(long jarg1, MockClock jarg1_);
  /**
   * setNowInMilliseconds takes a long, while nowInMilliseconds returns a BigInteger, so a value
   * written and read back comes out in a different Java type.
   */
  public final static native void MockClock_setNowInMilliseconds(long jarg1, MockClock jarg1_, long jarg2);
  public final static native void MockClock_reset(long jarg1, MockClock jarg1_);
  public final static native void MockClock_setSpeed(long jarg1, MockClock jarg1_, double jarg2);
  public final static native double MockClock_getSpeed(long jarg1, MockClock jarg1_);
  public final static native void delete_MockClock(long jarg1);
  /**
   * The iterator is built from a map pair, or obtained through CppMapOfStringsAndStrings_iterator.
   * Call hasNext before each nextImpl, which yields one String per step.
   */
  public final static native long new_CppMapOfStringsAndStringsIterator(long jarg1, CppMapOfStringsAndStrings jarg1_);
  public final static native boolean CppMapOfStringsAndStringsIterator_hasNext(long jarg1, CppMapOfStringsAndStringsIterator jarg1_);
  public final static native String CppMapOfStringsAndStringsIterator_nextImpl(long jarg1, CppMapOfStringsAndStringsIterator jarg1_);
  public final static native void delete_CppMapOfStringsAndStringsIterator(long jarg1);
  public final static native long new_CppMapOfStringsAndStrings__SWIG_0();
  public final static native long new_CppMapOfStringsAndStrings__SWIG_1(long jarg1, CppMapOfStringsAndStrings jarg1_);
  public final static native long CppMapOfStringsAndStrings_size(long jarg1, CppMapOfStringsAndStrings jarg1_);
  public final static native boolean CppMapOfStringsAndStrings_empty(long jarg1, CppMapOfStringsAndStrings jarg1_);
  public final static native void CppMapOfStringsAndStrings_clear(long jarg1, CppMapOfStringsAndStrings jarg1_);
  /**
   * Keys and values cross as Java Strings, and has_key tests for a key before get is called.
   */
  public final static native String CppMapOfStringsAndStrings_get(long jarg1, CppMapOfStringsAndStrings jarg1_, String jarg2);
  public final static native void CppMapOfStringsAndStrings_set(long jarg1, CppMapOfStringsAndStrings jarg1_, String jarg2, String jarg3);
  public final static native void CppMapOfStringsAndStrings_del(long jarg1, CppMapOfStringsAndStrings jarg1_, String jarg2);
  public final static native boolean CppMapOfStringsAndStrings_has_key(long jarg1, CppMapOfStringsAndStrings jarg1_, String jarg2);
  public final static native long CppMapOfStringsAndStrings_iterator(long jarg1, CppMapOfStringsAndStrings jarg1_);
  public final static native void delete_CppMapOfStringsAndStrings(long jarg1);
  /**
   * Each upcast returns the address of the object viewed as its base class. That address can
   * differ from the input, so any base-class native must receive the returned value, not the
   * original one.
   */
  public final static native long Coordinate2D_SWIGUpcast(long jarg1);
  public final static native long Coordinate3D_SWIGUpcast(long jarg1);
  public final static native long CacheManager_SWIGUpcast(long jarg1);
  public final static native long MockClock_SWIGUpcast(long jarg1);

  /**
   * Native code enters here when a director-backed ICalibrationProvider is initialized: jself is
   * the object bound by director_connect, and the enum result becomes an int through swigValue().
   * If the Java override returns null, swigValue() throws NullPointerException, which the native
   * caller sees as a pending Java exception.
   */
  public final static int SwigDirector_ICalibrationProvider_initialize(ICalibrationProvider jself) {
    return jself.initialize().swigValue();
  }

  /**
   * Address 0 becomes null, and any other address becomes a new wrapper on each call, built with
   * false as the ownership flag. A listener at the same address added and later removed arrives as
   * two distinct Java objects, so a Java provider matching listeners with == will not find it.
   */
  public final static int SwigDirector_ICalibrationProvider_addListener(ICalibrationProvider jself, long jarg1) {
    return jself.addListener((jarg1 == 0) ? null : new ICalibrationProviderListener(jarg1, false)).swigValue();
  }

  /**
   * Gets a fresh wrapper as addListener does, so removal must match on something other than Java
   * identity.
   */
  public final static int SwigDirector_ICalibrationProvider_removeListener(ICalibrationProvider jself, long jarg1) {
    return jself.removeListener((jarg1 == 0) ? null : new ICalibrationProviderListener(jarg1, false)).swigValue();
  }

  /**
   * The two Strings and the boolean pass through unchanged, and the status is flattened with
   * swigValue().
   */
  public final static int SwigDirector_ICalibrationProvider_fetchCalibrationFromServer(ICalibrationProvider jself, String jarg1, String jarg2, boolean jarg3) {
    return jself.fetchCalibrationFromServer(jarg1, jarg2, jarg3).swigValue();
  }

  /**
   * Returns the override's String as it is; a null from Java reaches native code as a null
   * reference.
   */
  public final static String SwigDirector_ICalibrationProvider_getPathToCacheFile(ICalibrationProvider jself) {
    return jself.getPathToCacheFile();
  }

  /**
   * The enum result is converted with swigValue(), so a null return throws NullPointerException in
   * this method.
   */
  public final static int SwigDirector_ILocationProvider_initialize(ILocationProvider jself) {
    return jself.initialize().swigValue();
  }

  /**
   * Decodes the native int with LocationAccuracy.swigToEnum before calling the Java override, then
   * encodes its result with swigValue().
   */
  public final static int SwigDirector_ILocationProvider_enableOSLocalization(ILocationProvider jself, int jarg1) {
    return jself.enableOSLocalization(LocationAccuracy.swigToEnum(jarg1)).swigValue();
  }

  /**
   * Same status flattening as initialize, with no arguments to convert.
   */
  public final static int SwigDirector_ILocationProvider_disableOSLocalization(ILocationProvider jself) {
    return jself.disableOSLocalization().swigValue();
  }

  /**
   * A boolean needs no conversion and passes straight back to native code.
   */
  public final static boolean SwigDirector_ILocationProvider_isOSLocalizationEnabled(ILocationProvider jself) {
    return jself.isOSLocalizationEnabled();
  }

  /**
   * A boolean needs no conversion and passes straight back to native code.
   */
  public final static boolean SwigDirector_ILocationProvider_isOSLocalizationAvailable(ILocationProvider jself) {
    return jself.isOSLocalizationAvailable();
  }

  /**
   * Address 0 becomes null; any other address gets a fresh wrapper, built with false as the
   * ownership flag, for the listener.
   */
  public final static int SwigDirector_ILocationProvider_registerListener(ILocationProvider jself, long jarg1) {
    return jself.registerListener((jarg1 == 0) ? null : new ILocationProviderListener(jarg1, false)).swigValue();
  }

  /**
   * Like registerListener, this builds a new wrapper per call, so the Java provider cannot rely on
   * identity to find the registered listener.
   */
  public final static int SwigDirector_ILocationProvider_deregisterListener(ILocationProvider jself, long jarg1) {
    return jself.deregisterListener((jarg1 == 0) ? null : new ILocationProviderListener(jarg1, false)).swigValue();
  }

  /**
   * The enum result is converted with swigValue(), and a null from the override throws
   * NullPointerException here.
   */
  public final static int SwigDirector_IRadioProvider_initialize(IRadioProvider jself) {
    return jself.initialize().swigValue();
  }

  /**
   * Address 0 becomes null, and other addresses get a new wrapper built with false as the
   * ownership flag.
   */
  public final static int SwigDirector_IRadioProvider_addListener(IRadioProvider jself, long jarg1) {
    return jself.addListener((jarg1 == 0) ? null : new IRadioProviderListener(jarg1, false)).swigValue();
  }

  /**
   * Builds a separate wrapper from the one built at addListener, even for the same address.
   */
  public final static int SwigDirector_IRadioProvider_removeListener(IRadioProvider jself, long jarg1) {
    return jself.removeListener((jarg1 == 0) ? null : new IRadioProviderListener(jarg1, false)).swigValue();
  }

  /**
   * Decodes the first int as RadioType and the second as RadioPriority, in that order, and encodes
   * the result with swigValue().
   */
  public final static int SwigDirector_IRadioProvider_setRadioPriority(IRadioProvider jself, int jarg1, int jarg2) {
    return jself.setRadioPriority(RadioType.swigToEnum(jarg1), RadioPriority.swigToEnum(jarg2)).swigValue();
  }

  /**
   * The sensor listener arrives here, once, inside initialize. Address 0 becomes null; any other
   * address gets a wrapper built with false as the ownership flag.
   */
  public final static int SwigDirector_ISensorProvider_initialize(ISensorProvider jself, long jarg1) {
    return jself.initialize((jarg1 == 0) ? null : new ISensorProviderListener(jarg1, false)).swigValue();
  }

  /**
   * Only the first int is decoded, as SensorType; the other two reach the override as plain ints.
   */
  public final static int SwigDirector_ISensorProvider_enableSensor(ISensorProvider jself, int jarg1, int jarg2, int jarg3) {
    return jself.enableSensor(SensorType.swigToEnum(jarg1), jarg2, jarg3).swigValue();
  }

  /**
   * Gets a wrapper distinct from the one passed to initialize, so identity comparison with it
   * fails.
   */
  public final static int SwigDirector_ISensorProvider_removeListener(ISensorProvider jself, long jarg1) {
    return jself.removeListener((jarg1 == 0) ? null : new ISensorProviderListener(jarg1, false)).swigValue();
  }

  /**
   * Decodes the sensor int with SensorType.swigToEnum before calling the override.
   */
  public final static int SwigDirector_ISensorProvider_disableSensor(ISensorProvider jself, int jarg1) {
    return jself.disableSensor(SensorType.swigToEnum(jarg1)).swigValue();
  }

  /**
   * Only the result needs conversion, through swigValue().
   */
  public final static int SwigDirector_ISensorProvider_disableAllSensors(ISensorProvider jself) {
    return jself.disableAllSensors().swigValue();
  }

  /**
   * Decodes the sensor type, and the boolean result returns unchanged.
   */
  public final static boolean SwigDirector_ISensorProvider_hasSensor(ISensorProvider jself, int jarg1) {
    return jself.hasSensor(SensorType.swigToEnum(jarg1));
  }

  /**
   * The boolean passes straight back to native code.
   */
  public final static boolean SwigDirector_INetworkProvider_checkInternetConnectivity(INetworkProvider jself) {
    return jself.checkInternetConnectivity();
  }

  /**
   * Only the progress listener is null-mapped. The request, response and async result are always
   * wrapped, even for address 0, and all four wrappers pass false as the ownership flag. The
   * override's long return passes back unchanged.
   */
  public final static long SwigDirector_INetworkProvider_httpRequest(INetworkProvider jself, long jarg1, long jarg2, long jarg3, long jarg4) {
    return jself.httpRequest(new HttpRequest(jarg1, false), new HttpResponse(jarg2, false), (jarg3 == 0) ? null : new IProgressListener(jarg3, false), new CppAsyncResultOfNetworkStatus(jarg4, false));
  }

  /**
   * The long passes through unchanged to the Java override.
   */
  public final static void SwigDirector_INetworkProvider_cancelRequest(INetworkProvider jself, long jarg1) {
    jself.cancelRequest(jarg1);
  }

  /**
   * The building id passes through as a plain long.
   */
  public final static void SwigDirector_ICacheManagerListener_handleBuildingAvailableEvent(ICacheManagerListener jself, long jarg1) {
    jself.handleBuildingAvailableEvent(jarg1);
  }

  /**
   * The building id passes through as a plain long.
   */
  public final static void SwigDirector_ICacheManagerListener_handleTilesAvailableEvent(ICacheManagerListener jself, long jarg1) {
    jself.handleTilesAvailableEvent(jarg1);
  }

  /**
   * All four values pass through unchanged, with no wrapping or enum decoding.
   */
  public final static void SwigDirector_ICacheManagerListener_onDownloadProgressUpdate(ICacheManagerListener jself, long jarg1, long jarg2, long jarg3, String jarg4) {
    jself.onDownloadProgressUpdate(jarg1, jarg2, jarg3, jarg4);
  }

  /**
   * The float passes through unchanged.
   */
  public final static void SwigDirector_IOrientationListener_onOrientationChange(IOrientationListener jself, float jarg1) {
    jself.onOrientationChange(jarg1);
  }

  /**
   * Decodes the int with ContextType.swigToEnum; the two booleans pass unchanged.
   */
  public final static void SwigDirector_IContextListener_update(IContextListener jself, int jarg1, boolean jarg2, boolean jarg3) {
    jself.update(ContextType.swigToEnum(jarg1), jarg2, jarg3);
  }

  /**
   * Both Strings pass through unchanged.
   */
  public final static void SwigDirector_IDebugStreamListener_valueAdded(IDebugStreamListener jself, String jarg1, String jarg2) {
    jself.valueAdded(jarg1, jarg2);
  }

  /**
   * Wraps the update address with false as the ownership flag. The native side keeps control of
   * the object, so a listener that retains the wrapper after update returns depends on that object
   * still existing.
   */
  public final static void SwigDirector_ILocationListener_update(ILocationListener jself, long jarg1) {
    jself.update(new LocationUpdate(jarg1, false));
  }

  /**
   * No arguments or result to convert; this forwards the call alone.
   */
  public final static void SwigDirector_LoopFinishedListener_onLoopFinished(LoopFinishedListener jself) {
    jself.onLoopFinished();
  }

  /**
   * The MapLocation wrapper is built with false as the ownership flag, and the long passes through
   * unchanged.
   */
  public final static void SwigDirector_IFingerprintPointRecorderListener_finishedMeasurement(IFingerprintPointRecorderListener jself, long jarg1, long jarg2) {
    jself.finishedMeasurement(new MapLocation(jarg1, false), jarg2);
  }

  /**
   * Same MapLocation wrapping as finishedMeasurement, with the String reason passed through.
   */
  public final static void SwigDirector_IFingerprintPointRecorderListener_onFailure(IFingerprintPointRecorderListener jself, long jarg1, String jarg2) {
    jself.onFailure(new MapLocation(jarg1, false), jarg2);
  }

  /**
   * Wraps the vector address with false as the ownership flag, so the listener reads the native
   * vector in place rather than a Java copy.
   */
  public final static void SwigDirector_IBeaconMeasureControllerListener_updateBeaconList(IBeaconMeasureControllerListener jself, long jarg1) {
    jself.updateBeaconList(new CppVectorOfBeacons(jarg1, false));
  }

  /**
   * The boolean passes through unchanged.
   */
  public final static void SwigDirector_IBeaconMeasureControllerListener_finishedUploads(IBeaconMeasureControllerListener jself, boolean jarg1) {
    jself.finishedUploads(jarg1);
  }

  /**
   * The long passes through unchanged.
   */
  public final static void SwigDirector_IUploadMonitorListener_startedUpload(IUploadMonitorListener jself, long jarg1) {
    jself.startedUpload(jarg1);
  }

  /**
   * The long and the boolean pass through unchanged.
   */
  public final static void SwigDirector_IUploadMonitorListener_finishedUpload(IUploadMonitorListener jself, long jarg1, boolean jarg2) {
    jself.finishedUpload(jarg1, jarg2);
  }

  /**
   * No arguments or result to convert.
   */
  public final static void SwigDirector_IFrontendPositionReceiver_onStart(IFrontendPositionReceiver jself) {
    jself.onStart();
  }

  /**
   * Wraps the coordinate address with false as the ownership flag; the two ints pass unchanged.
   */
  public final static void SwigDirector_IFrontendPositionReceiver_onUpdate(IFrontendPositionReceiver jself, long jarg1, int jarg2, int jarg3) {
    jself.onUpdate(new Coordinate2D(jarg1, false), jarg2, jarg3);
  }

  /**
   * No arguments or result to convert.
   */
  public final static void SwigDirector_IFrontendPositionReceiver_onStop(IFrontendPositionReceiver jself) {
    jself.onStop();
  }

  /**
   * Private, so only this class's static initializer calls it.
   */
  private final static native void swig_module_init();
  static {
    // Runs once when the class initializes, before any other method of this class can run. This
    // class does not load the native library itself, so it must be loaded first. Otherwise this
    // call throws UnsatisfiedLinkError, class initialization fails, and later uses of the class
    // throw NoClassDefFoundError.
    swig_module_init();
  }
}
