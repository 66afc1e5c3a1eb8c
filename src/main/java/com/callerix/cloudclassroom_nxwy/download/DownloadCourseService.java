package com.callerix.cloudclassroom_nxwy.download;

import android.content.Context;

/**
 * Builds the CourseDownloader a screen drives. The queue itself lives in the database and in
 * CourseDownloader's static maps, so every downloader works on the same queue, always with the
 * signed-in user's database.
 */
public class DownloadCourseService {

	public static CourseDownloader getInstance(Context context) {
		return new CourseDownloader(context.getApplicationContext());
	}
}
