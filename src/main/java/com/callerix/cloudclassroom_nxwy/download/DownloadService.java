package com.callerix.cloudclassroom_nxwy.download;

import android.content.Context;

/**
 * Builds the ResourceDownloader (class resources, one file each) for the signed-in user's database.
 */
public class DownloadService {

	public static ResourceDownloader getDownloader(Context context) {
		return new ResourceDownloader(context.getApplicationContext());
	}
}
