/*
 * Base for the app's fragments. When attached, it fills public fields with the host activity,
 * screen size, database, network, image and download helpers, and the signed-in user's details. It
 * also builds a loading dialog that subclasses show and dismiss. The user's details come from a
 * stored colon-separated record; when no record exists, only userId has a value, the default "no"
 * from the config preferences. After setup it resumes pending course downloads when the network is
 * up. Subclasses can rely on these fields only after onAttach has run.
 */
package com.callerix.cloudclassroom_nxwy.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.database.CourseDao;
import com.callerix.cloudclassroom_nxwy.download.CourseDownloader;
import com.callerix.cloudclassroom_nxwy.download.DownloadCourseService;
import com.callerix.cloudclassroom_nxwy.tools.ActivityHolder;
import com.callerix.cloudclassroom_nxwy.tools.BitmapHelper;
import com.callerix.cloudclassroom_nxwy.tools.ClassListStore;
import com.callerix.cloudclassroom_nxwy.tools.SessionStore;
import com.callerix.cloudclassroom_nxwy.tools.NetworkClient;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;

public class BaseFragment extends Fragment {

	public Context context;
	public Activity activity;
	public LayoutInflater layoutInflater;
	public Dialog loadingDialog;

	public MyApplication app;
	public Context appContext;

	public int screenWidth, screenHeight;
	public CourseDao courseDb;
	public DbUtils dbUtils;
	public CourseDownloader downloadManager;
	public SharedPreferences configPrefs;
	public String userName;
	public String userId;
	public String token;
	public String userType;
	public BitmapUtils bitmapUtils;
	public String realName;
	public String avatar;
	public String isClassTeacher;
	public NetworkClient networkUtils;

	public ClassListStore dataHelper;
	public ActivityHolder activityHolder;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		this.activity = activity;
		appContext = activity.getApplicationContext();

		app = (MyApplication) activity.getApplication();
		screenWidth = MyApplication.getScreenWidth();
		screenHeight = MyApplication.getScreenHeight();

		layoutInflater = activity.getLayoutInflater();
		networkUtils = NetworkClient.getInstance(context);
		courseDb = CourseDao.getInstance(context);
		// dbUtils stays null when no CourseDao instance is returned.
		if (courseDb != null) {
			dbUtils = courseDb.getDbUtils();
		}
		bitmapUtils = BitmapHelper.getBitmapUtils(context);

		configPrefs = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
		// This is a preliminary value; loadUserInfo overwrites it whenever a stored record exists.
		userId = configPrefs.getString("user_id", "no");
		dataHelper = new ClassListStore(activity);
		activityHolder = new ActivityHolder(activity);

		// Runs after configPrefs is read, so an empty record leaves userId as it was read from
		// preferences.
		loadUserInfo();

		loadingDialog = new Dialog(context, R.style.mydialog);
		loadingDialog.setContentView(R.layout.dialog_loading);
		// The back key cancels the dialog, but touching outside it does not.
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
		downloadManager = DownloadCourseService.getInstance(activity);
		// Restarts the download queue on every attach, but only when the network is available and
		// the database still marks at least one course as downloading.
		if (networkUtils.isNetworkAvailable() && courseDb.hasDownloadingCourses()) {
			downloadManager.startNextDownload();
		}

	}

	@Override
	public void onAttachFragment(Fragment childFragment) {
	}

	/**
	 * Stored user info is one colon-separated record: name, id, token, type, real name, avatar,
	 * class-teacher flag.
	 * Fewer than seven fields throws ArrayIndexOutOfBoundsException. If decryption throws, the
	 * stored string is split as it is.
	 */
	private void loadUserInfo() {
		String userInfoString = SessionStore.readUserInfo(context);
		// An empty or missing record leaves every user field untouched, so the fields keep their
		// earlier values (null on the first attach).
		if (!TextUtils.isEmpty(userInfoString)) {

			try {
				userInfoString = SessionStore.decrypt("CloudStudy", userInfoString);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Example: "a:1:t:2:r:v:c" gives userName "a", userId "1", token "t", userType "2",
			// realName "r", avatar "v", isClassTeacher "c".
			String[] userInfo = userInfoString.split(":");
			userName = userInfo[0];
			userId = userInfo[1];
			token = userInfo[2];
			userType = userInfo[3];
			realName = userInfo[4];
			avatar = userInfo[5];
			isClassTeacher = userInfo[6];
		}
	}
}
