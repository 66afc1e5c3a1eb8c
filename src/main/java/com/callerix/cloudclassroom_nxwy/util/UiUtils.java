package com.callerix.cloudclassroom_nxwy.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen helpers for the study player.
 */
public class UiUtils {

	/**
	 * The diagonal of the activity's display in inches, from its pixel size and its physical
	 * densities. A 1080x1920 phone at 440 dpi gives about 5.0.
	 */
	public static double getScreenInches(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		double width = metrics.widthPixels / (double) metrics.xdpi;
		double height = metrics.heightPixels / (double) metrics.ydpi;
		return Math.sqrt(width * width + height * height);
	}
}
