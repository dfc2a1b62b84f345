package com.norlavik.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norlavik.locator.MapLocation;

/**
 * A place where a fingerprint was measured, copied out of the native MapLocation: x and y in
 * millimetres, z the floor level.
 */
public class FingerprintPoint implements Parcelable {

	public final double x;
	public final double y;
	public final double z;

	public FingerprintPoint(MapLocation location) {
		this(location.getX(), location.getY(), location.getZ());
	}

	private FingerprintPoint(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(x);
		dest.writeDouble(y);
		dest.writeDouble(z);
	}

	public static final Parcelable.Creator<FingerprintPoint> CREATOR = new Parcelable.Creator<FingerprintPoint>() {
		public FingerprintPoint createFromParcel(Parcel in) {
			return new FingerprintPoint(in.readDouble(), in.readDouble(), in.readDouble());
		}

		public FingerprintPoint[] newArray(int size) {
			return new FingerprintPoint[size];
		}
	};
}
