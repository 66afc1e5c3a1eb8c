package com.callerix.cloudclassroom_nxwy.tools;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * One shared image loader for the whole app, so that its memory and disk caches are shared.
 */
public class BitmapHelper {

	private static BitmapUtils bitmapUtils;

	public static BitmapUtils getBitmapUtils(Context context) {
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(context.getApplicationContext());
		}
		return bitmapUtils;
	}
}
