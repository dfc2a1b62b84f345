package com.norlavik.library.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class UnitConverter {

	/**
	 * This method converts dp unit to equivalent pixels, depending on device density.
	 *
	 * @param dp
	 *            A value in dp (density independent pixels) unit.
	 * @return A float value to represent px equivalent to dp depending on device density
	 */
	public static float convertDpToPixel(float dp) {
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		// 160 dpi is the baseline density, so at 480 dpi, 10 dp gives 30 px. System resources are
		// used, not an activity's configuration.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	/**
	 * This method converts device specific pixels to density independent pixels.
	 *
	 * @param px
	 *            A value in px (pixels) unit. Which we need to convert into dp
	 * @return A float value to represent dp equivalent to px value
	 */
	public static float convertPixelsToDp(float px) {
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		// This is the inverse of convertDpToPixel: at 480 dpi, 30 px gives 10 dp.
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

}
