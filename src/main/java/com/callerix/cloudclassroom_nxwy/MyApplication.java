/*
 * Holds process-wide state as static fields: the application context, a storage root chosen in
 * onCreate, display metrics, string-keyed maps of progress bars, image views and download
 * handlers, the current course, an index, a flag, a tab host and two handler slots. The path
 * helpers build a folder tree under that root, with a per-user branch named from the saved user
 * id, and create each folder on first request. onCreate must have run before any helper that reads
 * appDir, context or displayMetrics, since those stay null until then.
 */
package com.callerix.cloudclassroom_nxwy;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;

import com.callerix.cloudclassroom_nxwy.bean.Course;
import com.callerix.cloudclassroom_nxwy.bean.Title_Manifest;
import com.callerix.cloudclassroom_nxwy.view.RoundProgressBar;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyApplication extends Application {

	public static MyApplication instance;
	public static Context context;
	public static File appDir;
	public static DisplayMetrics displayMetrics;

	/**
	 * Two parallel sets of maps, one general and one for courses, let screens look up the progress
	 * bar, image view and download handler stored under the same string key.
	 */
	public static Map<String, RoundProgressBar> progressBars = new HashMap<String, RoundProgressBar>();
	public static Map<String, ImageView> imageViews = new HashMap<String, ImageView>();
	public static Map<String, HttpHandler<File>> downloadTasks = new HashMap<String, HttpHandler<File>>();

	public static Map<String, RoundProgressBar> courseProgressBars = new HashMap<String, RoundProgressBar>();
	public static Map<String, ImageView> courseImageViews = new HashMap<String, ImageView>();
	public static Map<String, HttpHandler<File>> courseDownloadTasks = new HashMap<String, HttpHandler<File>>();

	public static String stringValue = null;

	private static Handler mainHandler;

	/**
	 * Slot 1 serves types ending in _mp3 and slot 0 every other type; see getHandlerForType.
	 */
	private static Handler[] handlers = new Handler[2];

	public static Handler getHandler() {
		return mainHandler;
	}

	public static void setHandler(Handler handler) {
		mainHandler = handler;
	}

	public static Course course;

	public static Course getCourse() {
		return course;
	}

	public static void setCourse(Course course) {
		MyApplication.course = course;
	}

	private List<Title_Manifest> manifests = new ArrayList<Title_Manifest>();

	public static int index = 0;

	public static boolean flag;

	public static int getIndex() {
		return index;
	}

	public static void setIndex(int index) {
		MyApplication.index = index;
	}

	public static void setFlag(boolean flag) {
		MyApplication.flag = flag;
	}

	/**
	 * MultiDex.install runs here, before onCreate, so classes in secondary dex files can be loaded
	 * during the rest of startup.
	 */
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		context = getApplicationContext();

		// External app storage is used only when the state is MEDIA_MOUNTED and its root directory
		// exists; otherwise the internal files directory is used, and either way the root is a
		// CloudClassRoom folder created if absent.
		String storageState = Environment.getExternalStorageState();
		File storageDir = Environment.getExternalStorageDirectory();
		boolean isSDCardMounted = android.os.Environment.MEDIA_MOUNTED
				.equals(storageState);
		boolean isSDCardExist = storageDir.exists();
		if (isSDCardMounted && isSDCardExist) {
			File filesDir = getExternalFilesDir(null);
			appDir = new File(filesDir, "CloudClassRoom");
			if (!appDir.exists()) {
				appDir.mkdirs();
			}
		} else {
			// instance was set at the top of onCreate, so this returns the running application.
			MyApplication app = getInstance();
			File filesDir = app.getFilesDir();
			appDir = new File(filesDir, "CloudClassRoom");
			if (!appDir.exists()) {
				appDir.mkdirs();
			}
		}

		// getScreenWidth and getScreenHeight read this field and throw NullPointerException if
		// called before onCreate.
		displayMetrics = getResources().getDisplayMetrics();

	}

	private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

	public WindowManager.LayoutParams getWindowLayoutParams() {
		return layoutParams;
	}

	/**
	 * Unlike getAppContext, which returns the field unchecked, this throws a RuntimeException when
	 * onCreate has not yet set the context.
	 */
	public static Context getContext() {
		if (context == null)
			throw new RuntimeException("context is null");
		return context;
	}

	public static MyApplication getInstance() {
		if (instance == null) {
			instance = new MyApplication();
		}
		return instance;
	}

	public static String getJsonDir() {
		File dir = new File(appDir, "Json");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * The folder is named by the user_id string in the private config preferences, or no when none
	 * is saved; user_id 42 gives appDir/42.
	 */
	public static String getUserDir() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"config", Context.MODE_PRIVATE);
		File userDir = new File(appDir, sharedPreferences.getString(
				"user_id", "no"));
		if (!userDir.exists()) {
			userDir.mkdirs();
		}
		return userDir.getAbsolutePath();
	}

	public static String getUserJsonDir() {
		File userJsonDir = new File(getUserDir(), "Json");
		if (!userJsonDir.exists()) {
			userJsonDir.mkdirs();
		}
		return userJsonDir.getAbsolutePath();
	}

	/**
	 * Course files nest as appDir/user/COURSE/courseNo/subId; each level calls the one above, so
	 * every parent folder is created on the way.
	 */
	public static String getCourseRoot() {
		File courseDir = new File(getUserDir(), "COURSE");
		if (!courseDir.exists()) {
			courseDir.mkdirs();
		}
		return courseDir.getAbsolutePath();
	}

	public static String getCourseDir(String courseNo) {
		File courseNoDir = new File(getCourseRoot(), courseNo);
		if (!courseNoDir.exists()) {
			courseNoDir.mkdirs();
		}
		return courseNoDir.getAbsolutePath();
	}

	public static String getCourseSubDir(String courseNo, String subId) {
		File subDir = new File(getCourseDir(courseNo), subId);
		if (!subDir.exists()) {
			subDir.mkdirs();
		}
		return subDir.getAbsolutePath();
	}

	/**
	 * Creates the folders down to subId but not data.zip itself; only its path is returned.
	 */
	public static String getCourseZipPath(String courseNo, String subId) {
		File zipFile = new File(getCourseSubDir(courseNo, subId), "data.zip");
		return zipFile.getAbsolutePath();
	}

	public static String getResourceDir() {
		File resourceDir = new File(getUserDir(), "resource");
		if (!resourceDir.exists()) {
			resourceDir.mkdirs();
		}
		return resourceDir.getAbsolutePath();
	}

	public static String getImageDir() {
		File imageDir = new File(getUserDir(), "img");
		if (!imageDir.exists()) {
			imageDir.mkdirs();
		}
		return imageDir.getAbsolutePath();
	}

	public static Context getAppContext() {
		return context;
	}

	public static int getScreenWidth() {
		return displayMetrics.widthPixels;
	}

	public static int getScreenHeight() {
		return displayMetrics.heightPixels;
	}

	public static TabHost tabHost;

	/**
	 * type must not be null; lesson_mp3 returns handlers[1] and lesson returns handlers[0], and
	 * either slot may hold null.
	 */
	public static Handler getHandlerForType(String type) {
		if (type.endsWith("_mp3")) {
			return handlers[1];
		} else {
			return handlers[0];
		}
	}

	/**
	 * index must be 0 or 1, else ArrayIndexOutOfBoundsException; this instance method writes the
	 * static array.
	 */
	public void setHandlerAt(Handler handler, int index) {
		handlers[index] = handler;
	}

	/** Empties each slot that still holds handler; a slot another screen has taken since keeps its own. */
	public void releaseHandler(Handler handler) {
		for (int i = 0; i < handlers.length; i++) {
			if (handlers[i] == handler) {
				handlers[i] = null;
			}
		}
	}

	private HashMap<String, List<Title_Manifest>> manifestsByKey = new HashMap<String, List<Title_Manifest>>();

}
