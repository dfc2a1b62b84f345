package com.norlavik.shared.geo;

import com.norlavik.coordinates.GeoCoordinate;
import com.norlavik.coordinates.Coordinate2D2;
import com.norlavik.model.Building;
import com.norlavik.model.Floor;
import com.norlavik.shared.Coordinate;

/**
 * provides {@link GeoCoordinate} related services
 */
public class GeoCoordinateUtil {
	/**
	 * Building coordinates are in millimetres; these convert to and from the metres used by the
	 * geodetic formulas.
	 */
	public static final double METER_TO_MILLIMETER = 1000.0;
	public static final double MILLIMETER_TO_METER = 0.001;

	/*
	 * At the Equator (φ = 0) and due North (θ = 0), a round trip in the
	 * direction of W (west) a distance of one quarter of the perimeter of the
	 * ellipse will trace an arc along the equator with a radius equal to the
	 * major radius. A round trip due North from the Equator along the prime
	 * meridian (λ = 0) of π times the meridian arc length (the total perimeter
	 * having length 4 π times the meridian arc length) will trace an arc with
	 * radius a(1 − e2). From this analysis we derive the following parameters
	 * of the ellipse:
	 */
	public static final double EARTH_MAJOR_RADIUS = 6378137.0;
	/**
	 * f = 1 / 298.257223563; together with the major radius these are the WGS84 ellipsoid values.
	 */
	public static final double EARTH_FLATTENING = 0.0033528106647474805;
	public static final double EARTH_MINOR_RADIUS = 6.356752314245179E06; // b = a (1 – f)
	/**
	 * Arithmetic mean of the two radii: (6378137 + 6356752.314) / 2 = 6367444.657 m, used as the
	 * sphere radius by the spherical formulas.
	 */
	public static final double EARTH_MEAN_RADIUS = 6.36744465712259E06;
	/**
	 * e² = f (2 − f) ≈ 0.0066944.
	 */
	public static final double EARTH_ECCENTRICITY_SQUARED = 0.0066943799901413165;

	/**
	 * rotate source coordinate (startPoint = 0,0) around zero point on an angle
	 * 
	 * @param source
	 *            coordinate
	 * @param angleRad
	 *            in radiant
	 * @return rotated bottom plane coordinate around endpoint
	 */
	public static Coordinate2D2 rotate(Coordinate2D2 source, double angleRad) {
		// Counter-clockwise rotation with y pointing up; e.g. (1, 0) rotated by π/2 gives (0, 1).
		Coordinate2D2 result = new Coordinate2D2();
		double sinus = Math.sin(angleRad);
		double cosinus = Math.cos(angleRad);

		double y = source.getX() * sinus + source.getY() * cosinus;
		double x = source.getX() * cosinus - source.getY() * sinus;
		result.setX(x);
		result.setY(y);
		return result;
	}

	/**
	 * Result x is the radius and y the angle in radians, in (−π, π], measured from +x; (0, 0)
	 * gives (0, 0).
	 */
	public static Coordinate2D2 toPolarCoordinate(Coordinate2D2 source) {
		Coordinate2D2 result = new Coordinate2D2();

		double distance = Math.sqrt(source.getX() * source.getX() + source.getY() * source.getY());

		result.setX(distance);

		// atan2 is like atan but considers also the sign of both arguments
		double rotation = Math.atan2(source.getY(), source.getX());
		result.setY(rotation);

		return result;
	}

	/**
	 * Inverse of toPolarCoordinate: expects x = radius, y = angle in radians.
	 */
	public static Coordinate2D2 toCartesianCoordinate(Coordinate2D2 source) {
		Coordinate2D2 result = new Coordinate2D2();

		result.setX(source.getX() * Math.cos(source.getY()));
		result.setY(source.getX() * Math.sin(source.getY()));

		return result;
	}

	/**
	 * standard for traders, bearings rotated by 90 CCW to match compass
	 * rotations, where rotation is mapped to Distance bearing to meet the
	 * bearings statements on field
	 * 
	 * @param source
	 *            coordinate
	 * @return {@link Coordinate2D2} Coordinate2D2.x = Distance Coordinate2D2.y =
	 *         Bearing 2D size unit in meter angle in degree
	 */
	public static Coordinate2D2 toDistanceBearing(Coordinate2D2 source) {
		Coordinate2D2 result = toPolarCoordinate(source);

		// Turns a counter-clockwise angle from east into a clockwise bearing from north: (0, 1)
		// gives 0°, (1, 0) gives 90°. The range is [−90°, 270°), so due west comes out as −90°.
		result.setY(90 - Math.toDegrees(result.getY()));

		return result;
	}

	/**
	 * Inverse of toDistanceBearing: takes x = distance, y = bearing in degrees and returns x =
	 * east, y = north.
	 */
	public static Coordinate2D2 toDeltaEastNorth(Coordinate2D2 source) {
		Coordinate2D2 beforeRot = new Coordinate2D2(source);
		beforeRot.setY(90 - beforeRot.getY());
		beforeRot.setY(Math.toRadians(beforeRot.getY()));
		Coordinate2D2 distanceVector = toCartesianCoordinate(beforeRot);

		return distanceVector;
	}

	/**
	 * Latitude in radians. Returns x = prime vertical radius N (east-west) and y = meridian radius
	 * M (north-south); at the equator N = 6378137 m and M = a (1 − e²) ≈ 6335439 m.
	 */
	public static Coordinate2D2 getRadiiOfCurvature(double latitude) {
		double sinLatitude = Math.sin(latitude);
		double toSquareRoot = 1 - EARTH_ECCENTRICITY_SQUARED * sinLatitude * sinLatitude;

		double primeVerticalRadiusOfCurvature = EARTH_MAJOR_RADIUS / Math.sqrt(toSquareRoot);
		double meridianRadiusOfCurvature = primeVerticalRadiusOfCurvature
				* (1 - EARTH_ECCENTRICITY_SQUARED) / toSquareRoot;

		return new Coordinate2D2(primeVerticalRadiusOfCurvature, meridianRadiusOfCurvature);
	}

	/**
	 * Tangent-plane step for short offsets: deltaUV x is metres east, y metres north, with
	 * curvature taken at the start latitude. E.g. 1000 m north at the equator adds 1000 / 6335439
	 * rad ≈ 0.00904°. The longitude term grows without bound towards the poles.
	 */
	public static GeoCoordinate transformFlat(GeoCoordinate spaceStartLatLon, Coordinate2D2 deltaUV) {
		double latitude = Math.toRadians(spaceStartLatLon.getLatitude());

		Coordinate2D2 ro = getRadiiOfCurvature(latitude);
		double readjustedLatitude = deltaUV.getY() / ro.getY();
		double readjustedLongitude = deltaUV.getX() / (ro.getX() * Math.cos(latitude));

		GeoCoordinate hit = new GeoCoordinate(spaceStartLatLon.getLatitude()
				+ Math.toDegrees(readjustedLatitude), spaceStartLatLon.getLongitude()
				+ Math.toDegrees(readjustedLongitude));
		return hit;
	}

	/**
	 * Same as transformFlat, but on a sphere of EARTH_MEAN_RADIUS.
	 */
	public static GeoCoordinate transformSphere(GeoCoordinate spaceStartLatLon,
			Coordinate2D2 deltaUV) {
		double latitude = Math.toRadians(spaceStartLatLon.getLatitude());

		double readjustedLatitude = deltaUV.getY() / EARTH_MEAN_RADIUS;
		double readjustedLongitude = deltaUV.getX() / (EARTH_MEAN_RADIUS * Math.cos(latitude));

		GeoCoordinate hit = new GeoCoordinate(spaceStartLatLon.getLatitude()
				+ Math.toDegrees(readjustedLatitude), spaceStartLatLon.getLongitude()
				+ Math.toDegrees(readjustedLongitude));
		return hit;
	}

	/**
	 * Great-circle destination: deltaUV x is the distance in metres and y the compass bearing in
	 * degrees. The result longitude is not wrapped into [−180°, 180°].
	 */
	public static GeoCoordinate transformCosine(GeoCoordinate spaceStartLatLon, Coordinate2D2 deltaUV) {
		double frontSourceLat = Math.toRadians(spaceStartLatLon.getLatitude());
		double frontSourceLng = Math.toRadians(spaceStartLatLon.getLongitude());
		double backWardDeltaV = Math.toRadians(deltaUV.getY());
		double angularDistance = deltaUV.getX() / EARTH_MEAN_RADIUS;

		double sourceTarSin = Math.sin(angularDistance);
		double sourceTarCos = Math.cos(angularDistance);
		double frontSourceLatSin = Math.sin(frontSourceLat);
		double frontSourceLatCos = Math.cos(frontSourceLat);

		double radianLat = Math.asin(frontSourceLatSin * sourceTarCos + frontSourceLatCos
				* sourceTarSin * Math.cos(backWardDeltaV));
		double readjustLng = frontSourceLng
				+ Math.atan2(
						Math.sin(backWardDeltaV) * sourceTarSin * frontSourceLatCos,
						sourceTarCos
								- frontSourceLatSin
								* Math.sin(radianLat)
				);

		double degreeLat = Math.toDegrees(radianLat);
		double degreeLng = Math.toDegrees(readjustLng);

		GeoCoordinate result = new GeoCoordinate(degreeLat, degreeLng);

		return result;
	}

	/**
	 * Returns x = metres east, y = metres north. With midpoint false the curvature is taken at the
	 * reference latitude, as transformFlat does; true uses the mean of both latitudes.
	 */
	public static Coordinate2D2 retransformFlat(GeoCoordinate referenceLatLon,
			GeoCoordinate targetLatLon, boolean midpoint) {
		double referenceLatRad = Math.toRadians(referenceLatLon.getLatitude());
		double referenceLonRad = Math.toRadians(referenceLatLon.getLongitude());
		double targetLatRad = Math.toRadians(targetLatLon.getLatitude());
		double targetLonRad = Math.toRadians(targetLatLon.getLongitude());

		double latUnitVector = targetLatRad - referenceLatRad;
		double lonUnitVector = targetLonRad - referenceLonRad;

		double curvatureAt = referenceLatRad;
		if (midpoint) {
			curvatureAt = 0.5 * (referenceLatRad + targetLatRad);
		}
		Coordinate2D2 ro = getRadiiOfCurvature(curvatureAt);

		double deltaNorth = ro.getY() * latUnitVector;
		double deltaEast = ro.getX() * Math.cos(curvatureAt) * lonUnitVector;

		return new Coordinate2D2(deltaEast, deltaNorth);
	}

	public static Coordinate2D2 distanceFlat(GeoCoordinate reference, GeoCoordinate target) {
		return distanceFlat(reference, target, true);
	}

	/**
	 * Returns x = distance in metres and y = compass bearing in degrees from reference to target.
	 */
	public static Coordinate2D2 distanceFlat(GeoCoordinate reference, GeoCoordinate target,
			boolean midRigh) {
		Coordinate2D2 distanceCoordinates = retransformFlat(reference, target, midRigh);
		Coordinate2D2 distanceBearing = GeoCoordinateUtil.toDistanceBearing(distanceCoordinates);
		return distanceBearing;
	}

	/**
	 * a := sin^2(Δlat / 2) + cos(lat1) * cos(lat2) * sin^2(Δlng / 2) c := 2 *
	 * atan2(√a, √(1−a)) d := R * c where R is earth Radius
	 * 
	 * @return meter distance between references GeoCooridates
	 */
	public static double distanceHaversine(GeoCoordinate reference, GeoCoordinate target) {
		// Keeps its precision for short distances, where acos in distanceCosine loses it.
		double referenceLatRadian = Math.toRadians(reference.getLatitude());
		double referenceLonRadian = Math.toRadians(reference.getLongitude());
		double targetLatRadian = Math.toRadians(target.getLatitude());
		double targetLonRadian = Math.toRadians(target.getLongitude());

		double referenceTargetLat = targetLatRadian - referenceLatRadian;
		double referenceTargetLon = targetLonRadian - referenceLonRadian;

		double a = Math.sin(referenceTargetLat * 0.5) * Math.sin(referenceTargetLat * 0.5)
				+ Math.cos(referenceLatRadian) * Math.cos(targetLatRadian)
				* Math.sin(referenceTargetLon * 0.5) * Math.sin(referenceTargetLon * 0.5);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

		double distance = EARTH_MEAN_RADIUS * c;

		return distance;
	}

	/**
	 * cosine formula
	 * 
	 * D = acos(sin2 * sin1 + cos2 * cos1 * cos(lng1 - lng2)) * R
	 * 
	 * @return meter distance between references GeoCooridates
	 */
	public static double distanceCosine(GeoCoordinate reference, GeoCoordinate target) {
		double referenceLatRadian = Math.toRadians(reference.getLatitude());
		double referenceLonRadian = Math.toRadians(reference.getLongitude());
		double targetLatRadian = Math.toRadians(target.getLatitude());
		double targetLonRadian = Math.toRadians(target.getLongitude());
		double distance = Math.acos(Math.sin(referenceLatRadian) * Math.sin(targetLatRadian)
				+ Math.cos(referenceLatRadian) * Math.cos(targetLatRadian)
				* Math.cos(targetLonRadian - referenceLonRadian))
				* EARTH_MEAN_RADIUS;

		return distance;
	}

	/**
	 * Floor y grows down from the top origin, so it is negated to point north; the floor is taken
	 * from coordinate.z.
	 */
	public static GeoCoordinate toGeoCoordinate(Coordinate coordinate, Building building) {
		GeoCoordinate latLon00 = new GeoCoordinate(building.getLatOrigin().intValue(), building
				.getLonOrigin().intValue(), 0.0);
		Floor floor = building.getFloors().get(coordinate.z);

		double deltaVMeter = (floor.getMmLeftOrigin() + coordinate.x) * MILLIMETER_TO_METER;
		double deltaUMeter = -(floor.getMmTopOrigin() + coordinate.y) * MILLIMETER_TO_METER;

		Coordinate2D2 vu = new Coordinate2D2(deltaVMeter, deltaUMeter);
		// Aligns the floor axes with east and north, using the building rotation in degrees.
		Coordinate2D2 vu2 = rotate(vu, Math.toRadians(90 - building.getRotation()));

		GeoCoordinate latLon = transformFlat(latLon00, vu2);
		// Altitude carries the floor level, not metres; toBuildingCoordinate reads it back as the
		// floor index.
		latLon.setAltitude(floor.getLevel());
		return latLon;
	}

	public static Coordinate toBuildingCoordinate(GeoCoordinate referenceLatLon, Building building) {
		// The origin must be built exactly as in toGeoCoordinate, or the two positions drift
		// apart.
		GeoCoordinate latLon00 = new GeoCoordinate(building.getLatOrigin().intValue(), building
				.getLonOrigin().intValue(), 0.0);
		Floor level = building.getFloors().get((int) referenceLatLon.getAltitude());
		Coordinate2D2 deltaVU = retransformFlat(latLon00, referenceLatLon, false);
		Coordinate2D2 rotatedDeltaVU = GeoCoordinateUtil.rotate(deltaVU,
				Math.toRadians(building.getRotation() - 90));
		// The int casts truncate towards zero, so sub-millimetre parts are dropped.
		int floorPoseX = (int) (rotatedDeltaVU.getX() * METER_TO_MILLIMETER)
				- level.getMmLeftOrigin();
		int floorPoseY = -((int) (rotatedDeltaVU.getY() * METER_TO_MILLIMETER) + level
				.getMmTopOrigin());
		Coordinate coordinate = new Coordinate(floorPoseX, floorPoseY, level.getLevel());
		return coordinate;
	}

	private GeoCoordinateUtil() {
	}

}
