/*
 * Three-dimensional coordinate with latitude at index 0, longitude at index 1 and altitude at
 * index 2, plus conversions to and from integer microdegrees (E6).
 */
package com.norlavik.coordinates;

/**
 * {@link GeoCoordinate} holds latitude, longitude and altitude.
 */
public class GeoCoordinate extends CoordinateND {

	private static final long serialVersionUID = -652892848368761913L;

	public GeoCoordinate() {
		super(3);
	}

	public GeoCoordinate(double...args) {
		super(3, args);
	}

	/**
	 * Integer arguments select this constructor, so new GeoCoordinate(48, 11, 500.0) means
	 * 0.000048 and 0.000011 degrees, while 48137154 becomes about 48.137154.
	 */
	public GeoCoordinate(int latitudeE6, int longitudeE6, double altitude) {
		super(3, new double[] { latitudeE6 * 0.000001, longitudeE6 * 0.000001, altitude });
	}

	public GeoCoordinate(CoordinateND coordNd) {
		// Uses the first three components of the source; a longer source is truncated.
		this(coordNd.coordinateData);
	}

	public double getLatitude() {
		return this.coordinateData[0];
	}

	public int getLatitudeE6() {
		// The int cast truncates toward zero, dropping any fraction of a microdegree.
		return (int) (this.coordinateData[0] * 1000000);
	}

	public void setLatitude(double latitude) {
		this.coordinateData[0] = latitude;
	}

	public void setLatitudeE6(int latitudeE6) {
		this.coordinateData[0] = latitudeE6 * 0.000001;
	}

	public double getLongitude() {
		return this.coordinateData[1];
	}

	public int getLongitudeE6() {
		return (int) (this.coordinateData[1] * 1000000);
	}

	public void setLongitude(double longitude) {
		this.coordinateData[1] = longitude;
	}

	public void setLongitudeE6(int longitudeE6) {
		this.coordinateData[1] = longitudeE6 * 0.000001;
	}

	public double getAltitude() {
		return this.coordinateData[2];
	}

	public void setAltitude(double altitude) {
		this.coordinateData[2] = altitude;
	}

	@Override
	public String toString() {
		return "GeoCoordinate [latitude, longitude, altitude = (" + getLatitude() + ", " + getLongitude() + ", "
				+ getAltitude() + ")]";
	}

}
