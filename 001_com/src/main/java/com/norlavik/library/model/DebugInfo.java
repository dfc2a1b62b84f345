/*
 * Collects debug key/value pairs in two parallel lists and renders or parcels them. addData keeps
 * the lists index-aligned, which both toString and the parcel round trip rely on.
 */
package com.norlavik.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * No informative value for end users !
 * 
 */
public class DebugInfo implements Parcelable {

	List<String> keys = new ArrayList<String>();
	List<String> values = new ArrayList<String>();

	public DebugInfo() {

	}

	/**
	 * Synchronized so that both lists grow together. For the pairs (a,1) and (b,2), toString
	 * yields "DebugInfo [a=1,b=2,]", with a comma after every entry.
	 */
	public synchronized void addData(String key, String value) {
		this.keys.add(key);
		this.values.add(value);
	}

	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("DebugInfo [");

		for (int i = 0; i < keys.size(); i++) {
			builder.append(keys.get(i) + "=");
			builder.append(values.get(i) + ",");
		}

		builder.append("]");

		return builder.toString();
	}

	@Override
	public synchronized void writeToParcel(Parcel dest, int flags) {
		dest.writeStringList(keys);
		dest.writeStringList(values);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<DebugInfo> CREATOR = new Parcelable.Creator<DebugInfo>() {
		public DebugInfo createFromParcel(Parcel in) {
			return new DebugInfo(in);
		}

		public DebugInfo[] newArray(int size) {
			return new DebugInfo[size];
		}
	};

	/**
	 * Reads keys and then values into the lists created by the field initializers, in the same
	 * order that writeToParcel wrote them.
	 */
	private DebugInfo(Parcel in) {
		this();
		in.readStringList(keys);
		in.readStringList(values);
	}
}
