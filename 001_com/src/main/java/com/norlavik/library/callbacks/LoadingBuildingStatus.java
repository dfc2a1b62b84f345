package com.norlavik.library.callbacks;

import android.os.Parcel;
import android.os.Parcelable;

import com.norlavik.locator.CacheManager;

/**
 * Parcelable snapshot of building-loading progress. The four fields are written and read as
 * progress, phase, step, totalSteps, so both sides must change together.
 */
public class LoadingBuildingStatus implements Parcelable {

	private int progress;
	private String phase;
	private int step;

	public int describeContents() {
		return 0;
	}

	public LoadingBuildingStatus() {

	}

	/**
	 * Constructor used by {@link #CREATOR}
	 * 
	 * @param parcel
	 */
	private LoadingBuildingStatus(Parcel parcel) {
		// Read order must match writeToParcel exactly, since the parcel holds bare values with no
		// field names.
		this.progress = parcel.readInt();
		this.phase = parcel.readString();
		this.step = parcel.readInt();
		this.totalSteps = parcel.readInt();
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(progress);
		dest.writeString(phase);
		dest.writeInt(step);
		dest.writeInt(totalSteps);
	}

	public void setProgress(int p) {
		progress = p;
	}

	public void setPhase(String p) {
		phase = p;
	}

	public void setStep(int s) {
		step = s;
	}

	/**
	 * Overall progress of building loading.
	 * 
	 * @return progress
	 */
	public int getProgress() {
		return progress;
	}

	/**
	 * Current phase of building loading.
	 * 
	 * @return the result can be for instance: Database or Tiles
	 * @see LoadingBuildingStatus#getPhaseText()
	 */
	public String getPhase() {

		// Returns the display text, not the stored phase. The raw value cannot be read back.
		return getPhaseText();
	}

	public String getPhaseText() {

		// The two download phases map to "Database" and "Tiles". Any other phase passes through
		// unchanged, and a null phase gives "".
		if (phase != null) {
			if (phase.equals(CacheManager.getKPhaseDownloadingDb())) {
				return "Database";
			} else if (phase.equals(CacheManager.getKPhaseDownloadingTiles())) {
				return "Tiles";
			} else {
				return phase;
			}
		}
		return "";
	}

	/**
	 * Returns the current step of the current phase of building loading.
	 * 
	 * @return the current step of the current phase of building loading
	 */
	public int getStep() {
		return step;
	}

	/**
	 * Returns the total steps of the current phase of building loading.
	 * 
	 * @return the total steps of the current phase of building loading.
	 */
	public int getTotalsteps() {
		return totalSteps;
	}

	private int totalSteps;

	public void setTotalsteps(int tS) {
		totalSteps = tS;
	}

	public static final Parcelable.Creator<LoadingBuildingStatus> CREATOR = new Parcelable.Creator<LoadingBuildingStatus>() {

		public LoadingBuildingStatus createFromParcel(Parcel source) {
			return new LoadingBuildingStatus(source);
		}

		public LoadingBuildingStatus[] newArray(int size) {
			return new LoadingBuildingStatus[size];
		}
	};
}
