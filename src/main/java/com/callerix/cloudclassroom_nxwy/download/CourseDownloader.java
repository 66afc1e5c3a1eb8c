/*
 * Runs the course download queue, keyed by course sco id, with a status record per course in the
 * CourseDao that decides each next step. dispatchDownload reacts to a request by registering the
 * course if needed and moving it between pause, wait and downloading states. startDownload first
 * fetches and unzips a data.zip when a type 3 course has no data.xml, then downloadByType fetches
 * the media file. Callbacks write status and progress to the store, refresh any registered views
 * through updateStatus, and call startNextDownload so the queue moves on after a completion or
 * failure. The view and handler maps are static, so all instances share them.
 */
package com.callerix.cloudclassroom_nxwy.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_nxwy.DownloadStatus;
import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.Course;
import com.callerix.cloudclassroom_nxwy.bean.Download_Course;
import com.callerix.cloudclassroom_nxwy.bean.Scorm;
import com.callerix.cloudclassroom_nxwy.database.CourseDao;
import com.callerix.cloudclassroom_nxwy.tools.DateUtil;
import com.callerix.cloudclassroom_nxwy.tools.FileUtils;
import com.callerix.cloudclassroom_nxwy.tools.NetworkClient;
import com.callerix.cloudclassroom_nxwy.tools.ZipUtils;
import com.callerix.cloudclassroom_nxwy.view.RoundProgressBar;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseDownloader {

	/**
	 * Views registered per course sco id by other code. updateStatus and onLoading write only to
	 * ids found here, so courses without visible rows are still tracked in the store.
	 */
	public static Map<String, RoundProgressBar> progressBars = new HashMap<String, RoundProgressBar>();
	public static Map<String, ImageView> downloadIcons = new HashMap<String, ImageView>();
	public static Map<String, ImageView> playIcons = new HashMap<String, ImageView>();
	public static Map<String, TextView> percentTexts = new HashMap<String, TextView>();
	public static Map<String, TextView> statusTexts = new HashMap<String, TextView>();
	/**
	 * Live request handles per sco id, kept so dispatchDownload can cancel a running download when
	 * it is paused. A type 5 course stores null here.
	 */
	public static Map<String, com.lidroid.xutils.http.HttpHandler<File>> handlers = new HashMap<String, HttpHandler<File>>();
	private CourseDao store;
	private NetworkClient networkClient;
	private Animation tipAnimation;
	private DownloadViewHelper viewUpdater;
	private Context context;

	/**
	 * Package-private, so instances are created only within this package. Each field starts null,
	 * so every check passes and all collaborators are set up here.
	 */
	CourseDownloader(Context context) {
		this.context = context;
		if (store == null) {
			this.store = CourseDao.getInstance(context);
		}
		if (networkClient == null) {
			this.networkClient = NetworkClient.getInstance(context);
		}
		if (tipAnimation == null) {
			tipAnimation = AnimationUtils.loadAnimation(context, R.anim.tip);
			tipAnimation.setInterpolator(new LinearInterpolator());
		}
		if (viewUpdater == null) {
			viewUpdater = new DownloadViewHelper(context);
		}
	}

	public void startNextDownload() {
		// Only the head of the list is considered on each call.
		List<Download_Course> courses = store.findDownloadingCourses();
		if (courses != null && courses.size() > 0) {

			String courseScoID = courses.get(0).getCourse_sco_id();

			Course course = store.findCourseBySco(courseScoID);
			Scorm scorm = store.findScormBySco(courseScoID);
			if (course != null && scorm != null) {
				int num = store.countDownloadingCourses();
				// A course is started only when the store counts no course as downloading, which
				// keeps to one active transfer.
				if (num < 1) {
					startDownload(course, scorm);
				}
			} else {
				// The record points at a course or scorm that no longer exists. Deleting it and
				// recursing makes the next call see the following record, so the recursion walks
				// past orphans until a valid head or an empty list.
				try {
					store.getDbUtils().delete(Download_Course.class,
							WhereBuilder.b("course_sco_id", "=", courseScoID));
				} catch (DbException e) {
					e.printStackTrace();
				}
				startNextDownload();
			}

		}
	}

	public void startAllDownloads() {
		// Each paused course goes through dispatchDownload, so with one download running the rest
		// become PAUSE_WAIT instead of all starting at once.
		List<Download_Course> courses = store.findPausedCourses();
		if (courses != null && courses.size() > 0) {
			for (int index = 0; index < courses.size(); index++) {
				String courseScoID = courses.get(index).getCourse_sco_id();
				Course course = store.findCourseBySco(courseScoID);
				Scorm scorm = store.findScormBySco(courseScoID);
				if (course != null && scorm != null) {
					dispatchDownload(scorm.getCourse_sco_id());
				} else {
					try {
						store.getDbUtils().delete(
								Download_Course.class,
								WhereBuilder.b("course_sco_id", "=",
										courseScoID));
					} catch (DbException e) {
						e.printStackTrace();
					}
					startNextDownload();
				}
			}

		}

	}

	// Registers the course for download if needed, then moves it to its next state
	// depending on the stored status and the network type.
	public void dispatchDownload(String courseScoID) {
		// -1 is treated as "no record yet", so a NO_DOWNLOAD record with a target path is created
		// before any transition.
		int currentStatus = store.getDownloadCourseStatus(courseScoID);
		int num = store.countDownloadingCourses();

		if (currentStatus == -1) {
			Download_Course download = new Download_Course();
			download.setCourse_sco_id(courseScoID);
			download.setStatus(DownloadStatus.NO_DOWNLOAD);
			download.setCreate_time(DateUtil.getCurrentTime());
			Course course = store.findDistinctCourseBySco(courseScoID);
			Scorm scorm = store.findScormByCourseScoId(courseScoID);
			String courseNo = course.getCourse_no();
			// The first segment of the sco url names the course's sub-directory, e.g.
			// "abc/index.html" gives "abc".
			String scorm_address = scorm.getSco_url().split("/")[0];
			String saveAs = null;
			int type = course.getCourseware_type();
			if (type == 1 || type == 7
					|| type == 3) {
				// Types 1 and 7 get an mp4 path unless the sco id ends in "_mp3". Type 3 always
				// gets 1.mp3. Type 2 gets 1.pdf, and any other type leaves the path null.
				if (!courseScoID.endsWith("_mp3")
						&& !(type == 3)) {
					saveAs = MyApplication.getCourseSubDir(courseNo,
							scorm_address)
							+ "/"
							+ "1" + ".mp4";
					SharedPreferences mySharePreferences = context
							.getSharedPreferences("config", Context.MODE_PRIVATE);
					// Only used when the course's definition is 1. The saved "key" choice picks
					// the file (1 gives 1_L.mp4, 2 gives 1.mp4, 3 gives 1_H.mp4), and it defaults
					// to 2. E.g. definition 1 and key 3 store ".../1_H.mp4", which downloadByType
					// later reads back to pick the remote file.
					int defaultChoose = mySharePreferences.getInt("key", 2);
					if (course.getDefinition() == 1) {
						if (defaultChoose == 1) {
							saveAs = MyApplication.getCourseSubDir(courseNo,
									scorm_address) + "/" + "1" + "_L" + ".mp4";
						} else if (defaultChoose == 2) {
							saveAs = MyApplication.getCourseSubDir(courseNo,
									scorm_address) + "/" + "1" + ".mp4";
						} else if (defaultChoose == 3) {
							saveAs = MyApplication.getCourseSubDir(courseNo,
									scorm_address) + "/" + "1" + "_H" + ".mp4";
						}
					}
				} else {
					saveAs = MyApplication.getCourseSubDir(courseNo,
							scorm_address)
							+ "/" + "1" + ".mp3";
				}
			} else if (type == 2) {
				saveAs = MyApplication.getCourseSubDir(courseNo, scorm_address)
						+ "/" + "1" + ".pdf";
			}

			download.setPath(saveAs);
			store.saveDownloadCourse(download);
		}
		// Re-read so that a record created just above is handled as NO_DOWNLOAD in the branches
		// below.
		currentStatus = store.getDownloadCourseStatus(courseScoID);
		// Pausing a running download cancels its request. Only when network type is 1 does the
		// queue advance right away.
		if (currentStatus == DownloadStatus.DOWNLOADING) {
			com.lidroid.xutils.http.HttpHandler<File> handler = handlers
					.get(courseScoID);
			if (handler != null) {
				handler.cancel();
			}
			store.updateDownloadCourseStatus(courseScoID, DownloadStatus.PAUSE);
			updateStatus(courseScoID, DownloadStatus.PAUSE);
			if (networkClient.getNetworkType() == 1) {
				startNextDownload();
			}

		} else if (currentStatus == DownloadStatus.PAUSE_WAIT) {
			// No view refresh is made for this transition.
			store.updateDownloadCourseStatus(courseScoID, DownloadStatus.PAUSE);

		} else if (currentStatus == DownloadStatus.WAIT) {
			store.updateDownloadCourseStatus(courseScoID, DownloadStatus.WAIT_PAUSE);
			updateStatus(courseScoID, DownloadStatus.WAIT_PAUSE);

		} else if (networkClient.getNetworkType() != 0
				&& (currentStatus == DownloadStatus.WAIT_PAUSE || currentStatus == DownloadStatus.NO_DOWNLOAD)) {
			int downloadingNum = store.countDownloadingCourses();
			Course course = store.findDistinctCourseBySco(courseScoID);
			if (downloadingNum >= 1) {
				if (course.getCourseware_type() == 3) {
					store.updateDownloadCourseStatus(courseScoID, DownloadStatus.WAIT);
					updateStatus(courseScoID, DownloadStatus.WAIT);
				} else {
					store.updateDownloadCourseStatus(courseScoID, DownloadStatus.PAUSE_WAIT);
					updateStatus(courseScoID, DownloadStatus.PAUSE_WAIT);
				}
				// Sends what=100 with the sco id to the course's registered handler, if any. The
				// same message is sent on start, on first progress and on completion.
				if (MyApplication.getHandlerForType(courseScoID) != null) {
					Message msg = new Message();
					msg.what = 100;
					msg.obj = courseScoID;
					MyApplication.getHandlerForType(courseScoID).sendMessage(
							msg);
				}
			} else {
				startDownload(store.findCourseBySco(courseScoID),
						store.findScormBySco(courseScoID));
			}

		} else if (networkClient.getNetworkType() != 0
				&& currentStatus == DownloadStatus.PAUSE) {
			if (store.countDownloadingCourses() >= 1) {
				store.updateDownloadCourseStatus(courseScoID, DownloadStatus.PAUSE_WAIT);
				updateStatus(courseScoID, DownloadStatus.PAUSE_WAIT);

			} else {
				startDownload(store.findCourseBySco(courseScoID),
						store.findScormBySco(courseScoID));
			}
		} else if (currentStatus != DownloadStatus.INIT && currentStatus != DownloadStatus.DOWNLOAD_COMPLETE) {

			startDownload(store.findCourseBySco(courseScoID),
					store.findScormBySco(courseScoID));
		}

	}
	/**
	 * True only if the path exists. A failure while checking counts as missing.
	 */
	public boolean fileExists(String path) {
		boolean flag = false;
		try {
			File f = new File(path);
			if (!f.exists()) {
				return false;
			}
			flag = true;
		} catch (Exception e) {
			return false;
		}
		return flag;
	}
	// Courseware type 3 needs its data package before the media itself is downloaded.
	public void startDownload(Course course, Scorm scorm) {
		// The type-3 check below needs data.xml already unpacked in the course sub-directory.
		// Otherwise the zip route sets the status to INIT, and UnzipTask continues only if it is
		// still INIT.
		if (MyApplication.getHandlerForType(scorm.getCourse_sco_id()) != null) {
			Message msg = new Message();
			msg.what = 100;
			msg.obj = scorm.getCourse_sco_id();
			MyApplication.getHandlerForType(scorm.getCourse_sco_id())
					.sendMessage(msg);
		}

		int type = course.getCourseware_type();
		String courseNo = course.getCourse_no();
		String scorm_address = scorm.getSco_url().split("/")[0];
		boolean hasDataXml = fileExists(MyApplication.getCourseSubDir(courseNo,
				scorm_address) + "/" + "data.xml");
		store.getDownloadResourceStatus(scorm
				.getCourse_sco_id());

		// Reduces to: data.xml exists, or the type is not 3.
		if (hasDataXml || (!hasDataXml && course.getCourseware_type() != 3)) {
			downloadByType(type, scorm, course);
		} else {
			downloadZip(course, scorm);
		}
	}

	private void downloadByType(int type, Scorm scorm, Course course) {
		com.lidroid.xutils.http.HttpHandler<File> handler = null;
		HttpUtils http = new HttpUtils();
		String courseNo = course.getCourse_no();
		String scorm_address = scorm.getSco_url().split("/")[0];
		String remoteUrl = null;
		String saveAs = null;

		// Marked DOWNLOADING before the request, so countDownloadingCourses already counts it
		// while the request starts.
		store.updateDownloadCourseStatus(scorm.getCourse_sco_id(), DownloadStatus.DOWNLOADING);

		if (type == 1) {

			Download_Course downloadCourse = store.findDownloadCourseBySco(scorm
					.getCourse_sco_id());
			String path = downloadCourse.getPath();
			saveAs = MyApplication.getCourseSubDir(courseNo, scorm_address)
					+ "/" + "1" + ".mp4";
			remoteUrl = "http://courses.example/tm/course/" + courseNo + "/"
					+ scorm.getSco_url().split("/")[0] + "/" + "1" + ".mp4";

			// The variant comes from the path stored at registration. "1_L.mp4" and "1_H.mp4" do
			// not contain "1.mp4", so the checks do not overlap, and any other path falls to the
			// _H file. E.g. ".../abc/1_L.mp4" downloads ".../course/<courseNo>/abc/1_L.mp4" into
			// the same local name.
			if (path.contains("1.mp4")) {
				saveAs = MyApplication.getCourseSubDir(courseNo, scorm_address)
						+ "/" + "1" + ".mp4";
				remoteUrl = "http://courses.example/tm/course/" + courseNo + "/"
						+ scorm.getSco_url().split("/")[0] + "/" + "1" + ".mp4";
			} else if (path.contains("1_L.mp4")) {
				saveAs = MyApplication.getCourseSubDir(courseNo, scorm_address)
						+ "/" + "1" + "_L" + ".mp4";
				remoteUrl = "http://courses.example/tm/course/" + courseNo + "/"
						+ scorm.getSco_url().split("/")[0] + "/" + "1" + "_L"
						+ ".mp4";
			} else {
				saveAs = MyApplication.getCourseSubDir(courseNo, scorm_address)
						+ "/" + "1" + "_H" + ".mp4";
				remoteUrl = "http://courses.example/tm/course/" + courseNo + "/"
						+ scorm.getSco_url().split("/")[0] + "/" + "1" + "_H"
						+ ".mp4";
			}

			// The fifth argument asks the library to resume from an existing partial file at
			// saveAs.
			handler = http.download(HttpRequest.HttpMethod.POST, remoteUrl, saveAs, null,
					true, new CourseDownloadCallback(course, scorm));

		} else if (type == 2) {
			saveAs = MyApplication.getCourseSubDir(courseNo, scorm_address)
					+ "/" + "1" + ".pdf";
			remoteUrl = "http://courses.example/tm/course/" + courseNo + "/"
					+ scorm.getSco_url().split("/")[0] + "/" + "1" + ".pdf";
			handler = http.download(HttpRequest.HttpMethod.POST, remoteUrl, saveAs, null,
					true, new CourseDownloadCallback(course, scorm));

		} else if (type == 3) {
			saveAs = MyApplication.getCourseSubDir(courseNo, scorm_address)
					+ "/" + "1" + ".mp3";
			remoteUrl = "http://courses.example/tm/course/" + courseNo + "/"
					+ scorm.getSco_url().split("/")[0] + "/" + "1" + ".mp3";
			handler = http.download(HttpRequest.HttpMethod.POST, remoteUrl, saveAs, null,
					true, new CourseDownloadCallback(course, scorm));

		} else if (type == 7) {
			Download_Course downloadCourse = store.findDownloadCourseBySco(scorm
					.getCourse_sco_id());
			// An "_mp3" sco id of type 7 ignores the stored path and fetches 1.mp3.
			if (scorm.getCourse_sco_id().endsWith("_mp3")) {
				saveAs = MyApplication.getCourseSubDir(courseNo, scorm_address)
						+ "/" + "1" + ".mp3";
				remoteUrl = "http://courses.example/tm/course/" + courseNo + "/"
						+ scorm.getSco_url().split("/")[0] + "/" + "1" + ".mp3";
			} else {
				String path = downloadCourse.getPath();

				saveAs = MyApplication.getCourseSubDir(courseNo, scorm_address)
						+ "/" + "1" + ".mp4";
				remoteUrl = "http://courses.example/tm/course/" + courseNo + "/"
						+ scorm.getSco_url().split("/")[0] + "/" + "1" + ".mp4";
				if (path.contains("1.mp4")) {
					saveAs = MyApplication.getCourseSubDir(courseNo,
							scorm_address) + "/" + "1" + ".mp4";
					remoteUrl = "http://courses.example/tm/course/" + courseNo + "/"
							+ scorm.getSco_url().split("/")[0] + "/" + "1"
							+ ".mp4";
				} else if (path.contains("1_L.mp4")) {
					saveAs = MyApplication.getCourseSubDir(courseNo,
							scorm_address)
							+ "/" + "1" + "_L" + ".mp4";
					remoteUrl = "http://courses.example/tm/course/" + courseNo
							+ "/" + scorm.getSco_url().split("/")[0] + "/"
							+ "1" + "_L" + ".mp4";
				} else {
					saveAs = MyApplication.getCourseSubDir(courseNo,
							scorm_address)
							+ "/" + "1" + "_H" + ".mp4";
					remoteUrl = "http://courses.example/tm/course/" + courseNo
							+ "/" + scorm.getSco_url().split("/")[0] + "/"
							+ "1" + "_H" + ".mp4";
				}
			}

			handler = http.download(HttpRequest.HttpMethod.POST, remoteUrl, saveAs, null,
					true, new CourseDownloadCallback(course, scorm));
		} else if (type == 5) {
			// A web video is played from its page: there is no file, so it is done at once.
			new CourseDownloadCallback(course, scorm).onSuccess(null);
		}

		// Stored even when null, replacing any earlier handle for this course.
		handlers.put(scorm.getCourse_sco_id(), handler);
	}

	public void downloadZip(Course course, Scorm scorm) {

		HttpUtils http = new HttpUtils();
		Download_Course download = new Download_Course();
		download.setCourse_sco_id(scorm.getCourse_sco_id());
		String courseNo = course.getCourse_no();
		String scorm_address = scorm.getSco_url().split("/")[0];

		// Any earlier zip is removed before downloading. Because resume is enabled, a leftover
		// file would otherwise be continued rather than fetched again.
		String saveAs = MyApplication.getCourseZipPath(courseNo, scorm_address);
		File file = new File(saveAs);
		file.delete();

		// INIT marks the "fetching data package" phase. UnzipTask checks for it before moving on
		// to the media file.
		store.updateDownloadCourseStatus(scorm.getCourse_sco_id(), DownloadStatus.INIT);

		String remoteUrl = "http://courses.example/tm/course/" + courseNo + "/"
				+ scorm.getSco_url().split("/")[0] + "/" + "data.zip";

		HttpHandler<File> handler = http.download(HttpRequest.HttpMethod.POST, remoteUrl,
				saveAs, null, true, new ZipDownloadCallback(course, scorm));

		handlers.put(scorm.getCourse_sco_id(), handler);

	}

	/**
	 * Handles the data.zip request. Success hands the file to UnzipTask, and failure drops the
	 * course back to WAIT_PAUSE.
	 */
	private class ZipDownloadCallback extends RequestCallBack<File> {

		private Course course;
		private Scorm scorm;

		public ZipDownloadCallback(Course course, Scorm scorm) {
			super();
			this.course = course;
			this.scorm = scorm;
		}

		@Override
		public void onStart() {
			super.onStart();
			store.updateDownloadCourseStatus(scorm.getCourse_sco_id(), DownloadStatus.INIT);
			updateStatus(scorm.getCourse_sco_id(), DownloadStatus.INIT);
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			File f = responseInfo.result;
			// Only a 200 response with a file continues. Any other result leaves the status at
			// INIT with no further step.
			if (responseInfo.statusCode == 200) {
				if (f != null) {

					new UnzipTask(course, scorm).execute(f.getAbsolutePath());

				}
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// The partial zip is deleted so a later retry starts clean, and the queue moves on to
			// the next course.
			store.updateDownloadCourseStatus(scorm.getCourse_sco_id(), DownloadStatus.WAIT_PAUSE);

			String saveAs = MyApplication.getCourseZipPath(
					course.getCourse_no(), scorm.getSco_url().split("/")[0]);
			FileUtils.deleteFile(new File(saveAs));

			updateStatus(scorm.getCourse_sco_id(), DownloadStatus.WAIT_PAUSE);
			startNextDownload();

		}

	}

	/**
	 * Unpacks the data zip off the main thread and reports 1 for success, 0 for any exception.
	 */
	private class UnzipTask extends AsyncTask<String, Void, Integer> {

		private Course course;
		private Scorm scorm;

		public UnzipTask(Course course, Scorm scorm) {
			this.course = course;
			this.scorm = scorm;
		}

		@Override
		protected Integer doInBackground(String... params) {
			return unzip(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			onUnzipFinished(result);
		}

		protected void onUnzipFinished(Integer result) {
			super.onPostExecute(result);
			if (result == 1) {
				int currentStatus = store.findDownloadStatus(scorm
						.getCourse_sco_id());
				// The media download follows only if the status is still INIT. If it changed while
				// unzipping, nothing more happens.
				if (currentStatus == DownloadStatus.INIT) {
					downloadByType(course.getCourseware_type(), scorm, course);
				}
			} else {
				// Same cleanup as a failed zip download, plus a short toast.
				store.updateDownloadCourseStatus(scorm.getCourse_sco_id(), DownloadStatus.WAIT_PAUSE);
				String saveAs = MyApplication.getCourseZipPath(
						course.getCourse_no(), scorm.getSco_url().split("/")[0]);
				FileUtils.deleteFile(new File(saveAs));
				updateStatus(scorm.getCourse_sco_id(), DownloadStatus.WAIT_PAUSE);
				Toast.makeText(MyApplication.getAppContext(), "下载数据文件出错",
						Toast.LENGTH_SHORT).show();
				startNextDownload();
			}
		}

		protected Integer unzip(String... params) {
			int result = 0;

			try {
				ZipUtils.unzipFile(params[0]);
				result = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

	}

	/**
	 * Handles the media file request for every type. It also serves as the immediate completion
	 * for type 5, where onSuccess ignores its argument.
	 */
	private class CourseDownloadCallback extends RequestCallBack<File> {

		private Course course;
		private Scorm scorm;
		/**
		 * True until the first progress update that finds a registered progress bar and handler,
		 * so the what=100 message goes out once per download.
		 */
		private boolean notified = true;

		public CourseDownloadCallback(Course course, Scorm scorm) {
			super();
			this.course = course;
			this.scorm = scorm;
		}

		@Override
		public void onStart() {
			super.onStart();
			store.updateDownloadCourseStatus(scorm.getCourse_sco_id(), DownloadStatus.DOWNLOADING);
			updateStatus(scorm.getCourse_sco_id(), DownloadStatus.DOWNLOADING);
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			super.onLoading(total, current, isUploading);
			int finishPercent = 0;
			// A missing or zero total reports 0%. Otherwise e.g. current 500000 of total 2000000
			// gives 500000*100/2000000 = 25, computed in long before the cast.
			if (total <= 0) {
				finishPercent = 0;
			} else {
				finishPercent = (int) (current * 100 / total);
			}
			RoundProgressBar progressBar = progressBars.get(scorm
					.getCourse_sco_id());

			if (progressBar != null) {
				if (MyApplication.getHandlerForType(scorm.getCourse_sco_id()) != null) {
					if (notified) {
						notified = false;
						Message msg = new Message();
						msg.what = 100;
						msg.obj = scorm.getCourse_sco_id();
						MyApplication.getHandlerForType(
								scorm.getCourse_sco_id()).sendMessage(msg);
					}
				}
				progressBar.setProgress(finishPercent);
				progressBar.setMax(100);
			}
			// Saved on every callback, even when no progress bar is shown.
			store.updateDownloadCourseProgress(scorm.getCourse_sco_id(),
					finishPercent);

		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {

			store.updateDownloadCourseStatus(scorm.getCourse_sco_id(), DownloadStatus.DOWNLOAD_COMPLETE);
			if (MyApplication.getHandlerForType(scorm.getCourse_sco_id()) != null) {
				Message msg = new Message();
				msg.what = 100;
				msg.obj = scorm.getCourse_sco_id();
				MyApplication.getHandlerForType(scorm.getCourse_sco_id())
						.sendMessage(msg);

			}
			updateStatus(scorm.getCourse_sco_id(), DownloadStatus.DOWNLOAD_COMPLETE);
			startNextDownload();

		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// A failed media download becomes PAUSE, unlike a failed zip, which becomes
			// WAIT_PAUSE.
			store.updateDownloadCourseStatus(scorm.getCourse_sco_id(), DownloadStatus.PAUSE);
			updateStatus(scorm.getCourse_sco_id(), DownloadStatus.PAUSE);
			startNextDownload();
		}
	}

	/**
	 * Pushes one status to each view registered for the course and skips the ones not present.
	 * Several callbacks call it right after writing the same status to the store.
	 */
	public void updateStatus(String courseScoID, int status) {
		ImageView playIcon = playIcons.get(courseScoID);
		if (playIcon != null) {
			viewUpdater.setImageViewState(playIcon, status);
		}
		ImageView downloadIcon = downloadIcons.get(courseScoID);
		if (downloadIcon != null) {
			viewUpdater.setIconState(downloadIcon, status);
		}
		TextView statusText = statusTexts.get(courseScoID);
		if (statusText != null) {
			viewUpdater.setTextState(statusText, status);
		}

		RoundProgressBar progressBar = progressBars.get(courseScoID);
		if (progressBar != null) {
			viewUpdater.setProgressState(courseScoID, progressBar, status);
		}
		TextView progressText = percentTexts.get(courseScoID);
		if (progressText != null) {
			viewUpdater.setPercentState(progressText, status, courseScoID);
		}
	}

}
