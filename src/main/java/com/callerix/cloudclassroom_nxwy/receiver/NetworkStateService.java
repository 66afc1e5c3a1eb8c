package com.callerix.cloudclassroom_nxwy.receiver;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;

import com.callerix.cloudclassroom_nxwy.DownloadStatus;
import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.bean.Download_Course;
import com.callerix.cloudclassroom_nxwy.database.CourseDao;
import com.callerix.cloudclassroom_nxwy.download.CourseDownloader;
import com.callerix.cloudclassroom_nxwy.download.DownloadCourseService;
import com.callerix.cloudclassroom_nxwy.tools.NetworkClient;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.util.List;

/**
 * Watches connectivity while the main screen runs (MainActivity starts and stops it). Moving to
 * mobile data, unless the user has already allowed downloads on it (MyApplication.flag), pauses
 * the course downloads, as the mobile-network dialog's pause choice does. Moving to Wi-Fi starts
 * the next queued download.
 */
public class NetworkStateService extends Service {

	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Registering delivers the current state at once as a sticky broadcast; only changes
			// are acted on.
			if (isInitialStickyBroadcast()) {
				return;
			}
			onConnectivityChanged();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(connectivityReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void onConnectivityChanged() {
		NetworkClient network = NetworkClient.getInstance(this);
		// Nothing to do offline: the running transfers fail by themselves.
		if (!network.isNetworkAvailable()) {
			return;
		}
		// Null while no user is signed in.
		CourseDao dao = CourseDao.getInstance(this);
		if (dao == null) {
			return;
		}
		// 1: Wi-Fi, or mobile data the user has accepted; 2: mobile data not accepted yet.
		int type = network.getNetworkType();
		if (type == 2) {
			pauseDownloads(dao);
		} else if (type == 1 && dao.hasDownloadingCourses()) {
			DownloadCourseService.getInstance(this).startNextDownload();
		}
	}

	/**
	 * Cancels every queued or running transfer and marks it paused (status 4), then tells the open
	 * download screens to reload.
	 */
	private void pauseDownloads(CourseDao dao) {
		List<Download_Course> courses = dao.findWaitingCourses();
		if (courses == null || courses.size() == 0) {
			return;
		}
		for (int i = 0; i < courses.size(); i++) {
			String courseScoId = courses.get(i).getCourse_sco_id();
			HttpHandler<File> handler = CourseDownloader.handlers.get(courseScoId);
			if (handler != null) {
				handler.cancel();
			}
			dao.updateDownloadCourseStatus(courseScoId, DownloadStatus.PAUSE);
		}
		// Slot 0 serves video downloads and slot 1 audio ("_mp3") ones; a screen may hold both.
		Handler videoHandler = MyApplication.getHandlerForType("");
		Handler audioHandler = MyApplication.getHandlerForType("_mp3");
		if (videoHandler != null) {
			videoHandler.sendEmptyMessage(100);
		}
		if (audioHandler != null && audioHandler != videoHandler) {
			audioHandler.sendEmptyMessage(100);
		}
	}
}
