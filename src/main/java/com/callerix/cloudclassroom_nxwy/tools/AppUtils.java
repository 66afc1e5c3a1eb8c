/*
 * Logs the user out by deleting every SharedPreferences file, then saving the stored username and
 * password back. It also stops pending course downloads and the network-state service, and returns
 * to the login screen, finishing the calling activity.
 */
package com.callerix.cloudclassroom_nxwy.tools;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.callerix.cloudclassroom_nxwy.bean.Download_Course;
import com.callerix.cloudclassroom_nxwy.database.CourseDao;
import com.callerix.cloudclassroom_nxwy.download.CourseDownloader;
import com.callerix.cloudclassroom_nxwy.receiver.NetworkStateService;
import com.callerix.cloudclassroom_nxwy.ui.LoginActivity;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.util.List;

public class AppUtils {

	public static void outLogin(Activity context, SharedPreferences sp,
			CourseDao dbHelper) {

		// Credentials are read before the prefs files are deleted. A missing key falls back to
		// "no", and "no" is then written back as the value.
		String username = sp.getString("username", "no");
		String password = sp.getString("password", "no");

		// Every file in the app's shared_prefs folder is removed, not only the one backing sp.
		File prefsDir = new File(context.getApplicationInfo().dataDir
				+ "/shared_prefs");//删除SharedPreferences文件夹
		deleteFilesByDirectory(prefsDir);

		SharedPreferences.Editor editor = sp.edit();
		editor.clear();// the deleted files' keys stay in memory otherwise
		editor.putString("username", username);
		editor.putString("password", password);
		editor.commit();

		// Each waiting course's live HTTP handler is looked up by SCO id in the static
		// CourseDownloader map and cancelled, before the DAO marks downloading courses paused.
		if (dbHelper.hasIncompleteDownloads() == true) {//有正在下载的课件
			List<Download_Course> waitingCourses = dbHelper.findWaitingCourses();
			for (int i = 0; i < waitingCourses.size(); i++) {
				String scoId = waitingCourses.get(i).getCourse_sco_id();
				HttpHandler<File> handler = CourseDownloader.handlers
						.get(scoId);
				if (handler != null) {
					handler.cancel();
				}
			}
			dbHelper.pauseDownloadingCourses();
		}
		Intent service = new Intent(context, NetworkStateService.class);
		context.stopService(service);
		Intent intent = new Intent(context, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
		context.finish();

	}

	/**
	 * Deletes only the direct children of the folder; a non-empty subdirectory stays, because
	 * File.delete fails on it.
	 */
	private static void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				item.delete();
			}
		}
	}

}
