/*
 * Shows one course's details and plays its video lessons (scos), keeping study progress in the
 * local database. onCreate fetches the course record and its imsmanifest.xml from the server when
 * online, or reuses cached copies; initTabsAndPlayer then binds the header, the four-page tab
 * pager and the player listeners. playScorm picks a streamed or downloaded file, seeks to the
 * stored lesson location and starts a one-second timer that posts progress messages to uiHandler
 * and adds study seconds. Switching sco, stopping or auto-advancing writes the last position back.
 * currentScoId and startedScoId are shared by playScorm, startScorm, resumePlayback and the
 * next/previous walkers, which rebuild the group/child directory from the database on each call.
 */
package com.callerix.cloudclassroom_nxwy.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.adapter.CourseDirectoryPopupAdapter;
import com.callerix.cloudclassroom_nxwy.adapter.DirectoryPagerAdapter;
import com.callerix.cloudclassroom_nxwy.bean.Course;
import com.callerix.cloudclassroom_nxwy.bean.CourseBean;
import com.callerix.cloudclassroom_nxwy.bean.Directory;
import com.callerix.cloudclassroom_nxwy.bean.Download_Course;
import com.callerix.cloudclassroom_nxwy.bean.Scorm;
import com.callerix.cloudclassroom_nxwy.bean.User_Course;
import com.callerix.cloudclassroom_nxwy.download.CourseDownloader;
import com.callerix.cloudclassroom_nxwy.tools.AlertUtils;
import com.callerix.cloudclassroom_nxwy.tools.DateUtil;
import com.callerix.cloudclassroom_nxwy.tools.DisplayUtils;
import com.callerix.cloudclassroom_nxwy.tools.FileUtils;
import com.callerix.cloudclassroom_nxwy.tools.CustomDialogUtil;
import com.callerix.cloudclassroom_nxwy.ui.fragment.DirectoryFragment;
import com.callerix.cloudclassroom_nxwy.ui.fragment.EvaluateFragment;
import com.callerix.cloudclassroom_nxwy.ui.fragment.IntroFragment;
import com.callerix.cloudclassroom_nxwy.ui.fragment.NotesFragment;
import com.callerix.cloudclassroom_nxwy.view.MyViewPager;
import com.callerix.cloudclassroom_nxwy.view.dialog.AlertDialogBuilder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own gesture listener for vertical-drag volume control, its own touch
 * listener feeding that gesture detector, and the seek bar listener that turns user drags into
 * seeks in seconds.
 */
public class CourseDetailOneActivity extends BaseActivity implements GestureDetector.OnGestureListener, View.OnTouchListener,
		SeekBar.OnSeekBarChangeListener {

	@ViewInject(R.id.tv_title) TextView tvTitle;
	@ViewInject(R.id.tv) TextView tvJoin;
	@ViewInject(R.id.iv_exam) ImageView ivExam;
	@ViewInject(R.id.llView) LinearLayout llView;
	@ViewInject(R.id.sc) ScrollView scrollView;
	@ViewInject(R.id.id_page_vp) public MyViewPager viewPager;
	@ViewInject(R.id.ll_detail) LinearLayout llDetail;
	@ViewInject(R.id.ll_tab) LinearLayout llTab;

	// ---------底部栏选项----------
	@ViewInject(R.id.id_intro_tv) TextView tvIntro;
	@ViewInject(R.id.id_directory_tv) TextView tvDirectory;
	@ViewInject(R.id.id_evaluate_tv) TextView tvEvaluate;
	@ViewInject(R.id.id_notes_tv) TextView tvNotes;
	@ViewInject(R.id.id_tab_line_iv) ImageView ivTabLine;

	// -------课程信息部分----------
	@ViewInject(R.id.tv_other_course_name) TextView tvOtherCourseName;
	@ViewInject(R.id.other_rb) RatingBar ratingBar;
	@ViewInject(R.id.tv_other_num) TextView tvOtherNum;
	@ViewInject(R.id.person_other_num) TextView tvPersonOtherNum;
	@ViewInject(R.id.ll_top) LinearLayout llTop;// 视频

	@ViewInject(R.id.ll_video) FrameLayout llVideo;
	@ViewInject(R.id.rl_full_title) RelativeLayout rlFullTitle;
	@ViewInject(R.id.mvideo) VideoView videoView;
	@ViewInject(R.id.tv_full_title) TextView tvFullTitle; // 视频标题
	@ViewInject(R.id.rlController) RelativeLayout rlController;

	@ViewInject(R.id.iv_play) ImageView ivPlay; // 播放
	@ViewInject(R.id.tv_current_time) TextView tvCurrentTime; // 当前播放时间
	@ViewInject(R.id.iv_zoom) ImageView ivZoom; // 全屏
	@ViewInject(R.id.sb_video_progress) SeekBar sbVideoProgress; // 拖动条

	/**
	 * Set from the intent, then replaced in onCreate according to courseType; a successful
	 * withdrawal sets it back to -1.
	 */
	public int userCourseId;
	public int assignId;

	// ----主要适配器-------
	private DirectoryPagerAdapter pagerAdapter;
	private IntroFragment introFragment;
	private DirectoryFragment directoryFragment;
	private EvaluateFragment evaluateFragment;
	private NotesFragment notesFragment;
	private List<Fragment> fragments = new ArrayList<Fragment>();

	/**
	 * Measured from llView 300 ms after binding; every adjust*Height method sizes llDetail
	 * starting from this value.
	 */
	private int contentHeight;// 课程详情页面高度
	private int tabHeight;// 底部选项卡高度

	private CourseDirectoryPopupAdapter popAdapter;
	/**
	 * The page the tab underline last settled on; onPageScrolled offsets from it and
	 * onPageSelected updates it as its last step.
	 */
	private int currentPage;
	private int displayWidth;
	private int tabLineWidth; // 菜单图的动画宽度
	private int displayHeight;
	@ViewInject(R.id.bg_video) ImageView ivBgVideo;
	@ViewInject(R.id.bg_play) ImageView ivBgPlay;
	@ViewInject(R.id.tv_time) TextView tvTime;
	@ViewInject(R.id.tv_full_speech) TextView tvFullSpeech;
	@ViewInject(R.id.rl_title) RelativeLayout rlTitle;
	@ViewInject(R.id.tv_resolution) TextView tvResolution;
	@ViewInject(R.id.ll_resolution) LinearLayout llResolution;
	@ViewInject(R.id.radioGroup) RadioGroup radioGroup;
	@ViewInject(R.id.rb01) RadioButton rb01;
	@ViewInject(R.id.rb02) RadioButton rb02;
	@ViewInject(R.id.rb03) RadioButton rb03;
	@ViewInject(R.id.ll_video_cache) LinearLayout llVideoCache;

	// 变量
	public String courseIdText;
	public Course course; // 课程
	public String courseNo; // 课程编号
	public int coursewareType; // 课件类型--普通课程是1
	public int videoMaxHeight; // 考虑到title和状态栏的高度
	public int courseType; // 课程类型
	public int courseId;
	public Scorm currentScorm;
	public PopupWindow popupWindow;
	private String startedScoId; // the sco_id that playScorm last started
	/**
	 * These four heights start at 0 and change only through refreshTabLayout; while they are 0 the
	 * adjust methods fall back to contentHeight.
	 */
	int introHeight = 0; // 手动控制--介绍页面的高度
	int directoryHeight = 0; // 手动控制--目录页面的高度
	int notesHeight = 0; // 手动控制--笔记页面的高度
	int evaluateHeight = 0; // 手动控制--评价页面的高度
	/**
	 * True until the directory popup is dismissed; showControlsTemporarily schedules its
	 * five-second hide only while this is false.
	 */
	private boolean popupAutoHide = true;

	/**
	 * Created as a field on the main thread, so messages sent from Timer threads (the delayed 789
	 * and the progress ticks) run their view changes on the main thread.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 500 arms a one-shot Timer that sends 789 after five seconds; each 500 creates its
			// own Timer, so earlier ones still fire.
			case 500:
				// 5秒后自动隐藏
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						uiHandler.sendEmptyMessage(789);
					}
				}, 5000);
				break;
			case 789:
				// 789 hides the controller and the full-screen title, but not while the directory
				// popup is showing.
				if (popupWindow == null || !popupWindow.isShowing()) {
					if (rlController != null) {
						rlController.setVisibility(View.GONE);
						rlFullTitle.setVisibility(View.GONE);
					}
				}
				break;
			// 定时更新进度
			case 987:
				// 987 runs once per tick; duration and position are read in whole seconds, the
				// unit of the seek bar and of the stored lesson location.
				durationSeconds = videoView.getDuration() / 1000;
				positionSeconds = videoView.getCurrentPosition() / 1000;
				// lastPositionSeconds is the value updateLessonLocation later stores for this sco.
				lastPositionSeconds = positionSeconds;
				int max = sbVideoProgress.getMax();
				sbVideoProgress.setProgress(positionSeconds);
				// The max follows the duration whenever it changes, for example from a value read
				// before the video was prepared.
				if (max != durationSeconds) {
					sbVideoProgress.setMax(durationSeconds);
				}
				// Minutes wrap at 60 and hours are not shown. Example: position 65 s and duration
				// 3725 s give 01:05/02:05.
				int allTimeMin = durationSeconds / 60 % 60;
				int allTimeSeconds = durationSeconds % 60;
				int timeMin = positionSeconds / 60 % 60;
				int timeSeconds = positionSeconds % 60;
				tvCurrentTime.setText(String.format("%02d:%02d", timeMin, timeSeconds) + "/" + String.format("%02d:%02d", allTimeMin, allTimeSeconds));
				tvTime.setText(String.format("%02d:%02d", timeMin, timeSeconds) + "/" + String.format("%02d:%02d", allTimeMin, allTimeSeconds));
				refreshPlayIcon();
				break;
			case 998:
				// 998 pauses only a stream from the course server; a downloaded sco plays from its
				// stored file path, which does not carry that prefix.
				if (videoView.isPlaying() && currentUrl.contains("http://edu.example/tm/course/")) {
					pausePlayback();
				}
				break;
			// 999 hands over to showPlayConfirm.
			case 999:
				showPlayConfirm();
				break;
			}
		};
	};
	/**
	 * switchListener is called on every switch; switchListener2 only when coursewareType is 7 (see
	 * notifySwitch).
	 */
	private CourseDetailOneActivity.SwitchListener switchListener;
	private CourseDetailOneActivity.SwitchListener switchListener2;

	/**
	 * Last playback position in seconds, refreshed each tick and by a resolution change, and reset
	 * to 0 when a video completes.
	 */
	private int lastPositionSeconds = 0;
	private int durationSeconds = 0;
	private int positionSeconds = 0;
	public int videoMinHeight = 0;

	private Timer progressTimer;
	private TimerTask progressTask;

	/**
	 * Playback position in milliseconds saved on pause; -1 means there is nothing to restore, and
	 * onRestart and resumePlayback set it to -1 after seeking.
	 */
	private int resumePosition;
	private String currentScoId; // 当前播放的sco_id
	private GestureDetector gestureDetector;
	private AudioManager audioManager;

	private SharedPreferences.Editor prefsEditor;
	private Timer hideTimer = new Timer(true);
	private int resumeHolder = 0;

	/**
	 * scrollDownFlag is set by onDown and cleared by the first onScroll after it; that first
	 * scroll raises volumeGestureFlag, which stays 1 until ACTION_UP.
	 */
	private boolean scrollDownFlag = false;
	private int volumeGestureFlag = 0;
	private int maxVolume;
	private int currentVolume;
	private InputMethodManager inputMethodManager;
	private boolean joined;
	/**
	 * Stored lesson location of the current sco in seconds, read when playScorm starts it.
	 */
	private int startPosition;
	private int currentTab;
	private String assignName;
	private boolean fullScreen = false;
	private String currentUrl;
	private String manifestPath;
	/**
	 * Flat list of all scos for the course and enrolment, loaded in bindCourseUi;
	 * initTabsAndPlayer sets up the player only when it is not empty.
	 */
	private List<Scorm> scormList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_detail_one);
		ViewUtils.inject(this);
		// 获取屏幕尺寸
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		displayWidth = dm.widthPixels;
		displayHeight = dm.heightPixels;

		// Missing extras default to course 0, enrolment -1, assignment 0 and courseType 1.
		courseId = getIntent().getIntExtra("course_id", 0);
		userCourseId = getIntent().getIntExtra("user_course_id", -1);
		assignId = getIntent().getIntExtra("assign_id", 0);
		assignName = getIntent().getStringExtra("assign_name");
		courseType = getIntent().getIntExtra("courseType", 1);
		// --------------以下是手势----------------
		prefsEditor = preferences.edit();
		gestureDetector = new GestureDetector(this, this);
		gestureDetector.setIsLongpressEnabled(true);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// ------------以上全是手势--------------
		courseIdText = courseId + "";
		// courseType 1 looks the enrolment id up by course and assignment, -1 clears it, and 2
		// keeps the value from the intent.
		if (courseType == 1) {
			userCourseId = dbHelper.findUserCourseIdByAssign(Integer.parseInt(courseIdText), assignId);
		} else if (courseType == -1) {
			userCourseId = -1;
		} else if (courseType == 2) {
			userCourseId = userCourseId;
		}

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Header, video area and tabs stay invisible until bindCourseUi runs after the course data
		// arrives.
		tvJoin.setVisibility(View.INVISIBLE);
		llTop.setVisibility(View.INVISIBLE);
		llView.setVisibility(View.INVISIBLE);
		int screenWidth = MyApplication.getScreenWidth();
		// The portrait video area is 16:9 at screen width; 1080 px wide gives 1080 * 9 / 16 = 607
		// px high after integer division.
		llVideo.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth * 9 / 16));

		tvTitle.setText("课程信息");
		// courseType 2 counts as joined whatever the database says.
		joined = dbHelper.hasUserCourse(courseId, userCourseId, assignId);
		if (courseType == 2) {
			joined = true;
		}
		if (joined) {
			tvJoin.setText("退选该课程");
		} else {
			tvJoin.setText("参加该课程");
		}
		// Registers uiHandler with MyApplication, so the message codes handled above can reach
		// this activity from outside it.
		MyApplication.setHandler(uiHandler);

		// The cached course row is read first; the online path replaces it in downloadCourseJson,
		// and the offline path depends on it.
		course = dbHelper.findCourse(Integer.parseInt(courseIdText));
		if (httpUtils.isNetworkAvailable()) {
			showLoading();
			// Online chain: downloadCourseJson, then downloadManifestAndPlay, then parseManifest
			// and initTabsAndPlayer; a step that fails without a usable cache hides the loading
			// dialog and shows the network toast.
			downloadCourseJson();
		} else {
			if (course != null) {
				MyApplication.setCourse(course);
				coursewareType = course.getCourseware_type();
				courseNo = course.getCourse_no();
				// Offline, a manifest saved by an earlier online visit under the course directory
				// is parsed instead.
				manifestPath = MyApplication.getCourseDir(courseNo) + "/imsmanifest.xml";
				if (httpUtils.isNetworkAvailable()) {
					showLoading();
					downloadManifestAndPlay();
				} else {
					showLoading();
					if (isFileExists(manifestPath)) {
						dataHelper.parseManifest(course, manifestPath, userCourseId);
						initTabsAndPlayer();
					} else {
						hideLoading();
						AlertUtils.showBottomToast(activity, R.string.network_not_available);
					}
				}
			} else {
				// With neither network nor a cached course, only the toast appears; the loading
				// dialog was never opened.
				AlertUtils.showBottomToast(activity, R.string.network_not_available);
			}
		}
	}

	/**
	 * Checks isShowing first, so the several callers can open the dialog without stacking it.
	 */
	void showLoading() {
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	void hideLoading() {
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * 赋值操作
	 */
	private void bindCourseUi() {
		scormList = dbHelper.findScormsForCourse(course.getId(), userCourseId);
		// When the first entry is a group heading (type 1) and more follow, the default sco is the
		// entry after it, e.g. [heading, lesson1, ...] picks lesson1. An empty list leaves
		// currentScorm unchanged.
		if (scormList.size() > 1 && scormList.get(0).getType() == 1) {
			currentScorm = scormList.get(1);
		} else if (scormList.size() > 0) {
			currentScorm = scormList.get(0);
		}
		if (course.getIs_test() != 0) {
			ivExam.setVisibility(View.VISIBLE);
		}
		// Only coursewareType 1 shows the video area.
		if (coursewareType != 1) {
			llTop.setVisibility(View.GONE);
		} else {
			llTop.setVisibility(View.VISIBLE);
		}
		tvJoin.setVisibility(View.VISIBLE);
		llView.setVisibility(View.VISIBLE);
		// 计算llTab的父控件距离屏幕上方的高度
		llTab.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			boolean firstLayout = true;

			@Override
			public void onGlobalLayout() {
				if (firstLayout) {
					firstLayout = false;
					videoMaxHeight = llTop.getHeight() + rlTitle.getHeight() + tvJoin.getHeight();
					videoMaxHeight = MyApplication.getScreenHeight() - videoMaxHeight - llTab.getHeight();
				}
			}
		});

		tvOtherCourseName.setText(course.getCourse_name());
		// The comment score is rounded half up to whole stars, so 3.5 gives 4 and 3.49 gives 3.
		BigDecimal score = new BigDecimal(course.getComment_score());
		BigDecimal stars = score.setScale(0, BigDecimal.ROUND_HALF_UP);
		ratingBar.setRating(stars.intValue());
		tvOtherNum.setText("(" + course.getComment_count() + ")");
		tvPersonOtherNum.setText(course.getElective_count() + "人选课");

		// Read after 300 ms, once llView has been laid out. llDetail is fixed at that height,
		// which is the contentHeight base for every adjust*Height method.
		llView.postDelayed(new Runnable() {

			@Override
			public void run() {
				contentHeight = llView.getHeight();
				tabHeight = llTab.getHeight();
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, contentHeight);
				llDetail.setLayoutParams(layoutParams);
			}
		}, 300);
		scrollView.setOnTouchListener(new ScrollTouchListener());
	}

	/**
	 * Runs on the hideTimer daemon thread two seconds later; the isShowing check makes it do
	 * nothing if the dialog was already closed.
	 */
	private void hideLoadingLater() {
		hideTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					hideLoading();
				}
			}
		}, 2000);
	}

	@Override
	protected void onStart() {
		super.onStart();
		refreshPlayIcon();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Restores the millisecond position saved in onPause, but only if the video is already
		// playing again.
		if (videoView.isPlaying()) {
			if (resumePosition != -1) {
				videoView.seekTo(resumePosition);
				resumePosition = -1;
			}
		}
		refreshPlayIcon();
	}

	/**
	 * 下载课程详情JSON
	 */
	private void downloadCourseJson() {
		// The response is saved to oneCourse.json in the user JSON directory and read back in
		// onSuccess.
		final String jsonPath = MyApplication.getUserJsonDir() + "/oneCourse.json";
		RequestParams params = new RequestParams();
		params.addBodyParameter("course_id", courseIdText);
		httpUtils.getHttpUtils().download(HttpRequest.HttpMethod.POST, "https://edu.example/tm/device/course.do", jsonPath, params, true, true,
				new RequestCallBack<File>() {

					@Override
					public void onSuccess(final ResponseInfo<File> responseInfo) {
						final String json = FileUtils.readFile(jsonPath);
						if (FileUtils.isNotEmpty(json)) {
							CourseBean courseBean = new Gson().fromJson(json, CourseBean.class);
							// Status 1 is success; any other status, an empty file or an empty
							// course list ends with the network toast.
							if (courseBean.getStatus() == 1) {
								List<Course> courseList = courseBean.getCourse();
								if (courseList.size() > 0) {
									for (int i = 0; i < courseList.size(); i++) {
										// Courseware type 6 is stored and handled as type 1, so it
										// gets the video layout and player.
										if (courseList.get(i).getCourseware_type() == 6) {
											courseList.get(i).setCourseware_type(1);
										}
										// Old rows are deleted by id before saveAll, so the fresh
										// copies replace them.
										dbHelper.deleteCourse(courseList.get(i).getId());
									}
									try {
										dbUtils.configAllowTransaction(true);
										dbUtils.saveAll(courseList);
									} catch (DbException e) {
										e.printStackTrace();
									}
									// The first course in the reply becomes the course shown.
									course = courseList.get(0);
									courseNo = course.getCourse_no();
									coursewareType = course.getCourseware_type();
									downloadManifestAndPlay();
								} else {
									hideLoading();
									AlertUtils.showBottomToast(activity, R.string.network_not_available);
								}
							} else {
								hideLoading();
								AlertUtils.showBottomToast(activity, R.string.network_not_available);
							}
						} else {
							hideLoading();
							AlertUtils.showBottomToast(activity, R.string.network_not_available);
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						hideLoading();
						AlertUtils.showBottomToast(activity, R.string.network_not_available);
					}
				});
	}

	public void downloadManifestAndPlay() {
		// Downloads imsmanifest.xml for courseNo into the course directory. On failure an existing
		// copy there is used, so a cached course still opens when the server cannot be reached.
		String url = "http://edu.example/tm/course/" + courseNo + "/imsmanifest.xml";
		manifestPath = MyApplication.getCourseDir(courseNo) + "/imsmanifest.xml";
		httpUtils.getHttpUtils().download(url, manifestPath, new RequestCallBack<File>() {

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				dataHelper.parseManifest(course, manifestPath, userCourseId);
				initTabsAndPlayer();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (isFileExists(manifestPath)) {
					dataHelper.parseManifest(course, manifestPath, userCourseId);
					initTabsAndPlayer();
				} else {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						hideLoading();
					}
					AlertUtils.showBottomToast(activity, R.string.network_not_available);
				}
			}
		});
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param strFile 文件路径
	 */
	public boolean isFileExists(String strFile) {
		// Any exception while checking, such as one from a null path, counts as not existing.
		try {
			File f = new File(strFile);
			if (!f.exists()) {
				return false;
			}

		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public void initTabsAndPlayer() {
		// Order matters: bindCourseUi fills scormList, which the size check below reads.
		MyApplication.setCourse(course);
		bindCourseUi();
		hideLoadingLater();
		if (scormList.size() > 0) {
			// Saved resolution, default 2; the values 1, 2 and 3 match rb01, rb02 and rb03.
			int quality = preferences.getInt("key", 2);
			if (course.getDefinition() == 1) {
				if (quality == 1) {
					tvResolution.setText(rb01.getText().toString());
					// Checked here, before initResolutionGroup attaches its listener, so restoring
					// the saved choice does not reload the video.
					rb01.setChecked(true);
				} else if (quality == 2) {
					tvResolution.setText(rb02.getText().toString());
					rb02.setChecked(true);
				} else if (quality == 3) {
					tvResolution.setText(rb03.getText().toString());
					rb03.setChecked(true);
				}
			}
			// The listeners, pager and underline are set up only when the course has at least one
			// sco.
			initPlayerListeners();
			initResolutionGroup();
			initViewPager();
			updateTabLine();
		}
	}

	/**
	 * 显示底部选项卡
	 */
	public void showTabs() {
		llTab.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏底部选项卡
	 */
	public void hideTabs() {
		llTab.setVisibility(View.GONE);
		// Shrinks llDetail back to contentHeight, dropping the tabHeight the adjust methods add.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, contentHeight);
		llDetail.setLayoutParams(layoutParams);
	}

	private void initViewPager() {
		// The fragments and adapter are built once; later calls reuse them and only rebind the
		// pager.
		if (pagerAdapter == null) {
			// 创建四个Fragment
			introFragment = new IntroFragment();
			directoryFragment = new DirectoryFragment(0);
			evaluateFragment = new EvaluateFragment();
			notesFragment = new NotesFragment();
			// removeAll(fragments) empties the list before the four pages are added in tab order:
			// intro, directory, evaluate, notes.
			fragments.removeAll(fragments);
			fragments.add(introFragment);
			fragments.add(directoryFragment);
			fragments.add(evaluateFragment);
			fragments.add(notesFragment);

			pagerAdapter = new DirectoryPagerAdapter(getSupportFragmentManager(), fragments);
		}
		// 为viewPager设置数据和改变监听
		viewPager.setAdapter(pagerAdapter);
		resetTabColors();
		tvDirectory.setTextColor(getResources().getColor(R.color.blue1));
		// The pager opens on the directory page, matching the underline that updateTabLine places
		// under the second quarter.
		viewPager.setCurrentItem(1);
		currentTab = 1;
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// The underline's left margin is currentPage quarters plus the scroll offset in
				// quarters. With tabLineWidth 1080, going from page 1 toward page 2 at offset 0.5
				// gives 0.5 * 270 + 1 * 270 = 405; going from page 1 back toward page 0 at offset
				// 0.25 gives -0.75 * 270 + 270 = 67.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivTabLine.getLayoutParams();
				// 根据滑动偏移移动选项卡下划线, offset: 0~1
				if (currentPage == 0 && position == 0) {
					params.leftMargin = (int) (positionOffset * (tabLineWidth * 1.0 / 4) + currentPage * (tabLineWidth / 4));
				} else if (currentPage == 1 && position == 0) {
					// 从第2页滑动到第1页
					params.leftMargin = (int) (-(1 - positionOffset) * (tabLineWidth * 1.0 / 4) + currentPage * (tabLineWidth / 4));
				} else if (currentPage == 1 && position == 1) {
					// 滑动到第3页
					params.leftMargin = (int) (positionOffset * (tabLineWidth * 1.0 / 4) + currentPage * (tabLineWidth / 4));
				} else if (currentPage == 2 && position == 1) {
					// 从第3页滑动到第2页
					params.leftMargin = (int) (-(1 - positionOffset) * (tabLineWidth * 1.0 / 4) + currentPage * (tabLineWidth / 4));
				} else if (currentPage == 2 && position == 2) {
					// 滑动到第4页
					params.leftMargin = (int) (positionOffset * (tabLineWidth * 1.0 / 4) + currentPage * (tabLineWidth / 4));
				} else if (currentPage == 3 && position == 2) {
					// 从第4页滑动到第3页
					params.leftMargin = (int) (-(1 - positionOffset) * (tabLineWidth * 1.0 / 4) + currentPage * (tabLineWidth / 4));
				}
				ivTabLine.setLayoutParams(params);
			}

			@Override
			public void onPageSelected(int position) {
				// After a swipe currentTab still holds the previous tab here; after a tab click it
				// already holds the new one, since onClick sets it first. Arriving on notes with
				// the video area hidden brings it back, showing the cover images only when nothing
				// plays.
				if (position == 3 && llTop.getVisibility() == View.GONE && coursewareType == 1) {
					llTop.setVisibility(View.VISIBLE);
					if (videoView.isPlaying()) {
						ivBgPlay.setVisibility(View.GONE);
						ivBgVideo.setVisibility(View.GONE);
					} else {
						ivBgPlay.setVisibility(View.VISIBLE);
						ivBgVideo.setVisibility(View.VISIBLE);
					}
					// Coming from evaluate, the tab bar is left as it is and the scroll view jumps
					// to the top on the next loop.
					if (currentTab != 2) {
						llTab.setVisibility(View.VISIBLE);
					} else {
						uiHandler.post(new Runnable() {

							@Override
							public void run() {
								if (currentTab == 2) {
									scrollView.fullScroll(ScrollView.FOCUS_UP);
								}
							}
						});

					}
				} else {
					// Every other selection closes the soft keyboard.
					inputMethodManager.hideSoftInputFromWindow(viewPager.getWindowToken(), 0);
				}
				resetTabColors();
				switch (position) {
				case 0:
					tvIntro.setTextColor(getResources().getColor(R.color.blue1));
					currentTab = 0;
					llTab.setVisibility(View.VISIBLE);
					adjustIntroHeight();
					break;
				case 1:
					tvDirectory.setTextColor(getResources().getColor(R.color.blue1));
					currentTab = 1;
					llTab.setVisibility(View.VISIBLE);

					adjustDirectoryHeight();
					break;
				case 2:
					tvEvaluate.setTextColor(getResources().getColor(R.color.blue1));
					currentTab = 2;
					// Evaluate does not force the tab bar visible; ScrollTouchListener may hide it
					// on this tab.
					adjustEvaluateHeight();
					break;
				case 3:
					tvNotes.setTextColor(getResources().getColor(R.color.blue1));
					llTab.setVisibility(View.VISIBLE);
					currentTab = 3;
					adjustNotesHeight();
					break;
				}
				// Stored last, so onPageScrolled measures the next drag from this page.
				currentPage = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	// 重置颜色
	private void resetTabColors() {
		tvIntro.setTextColor(Color.DKGRAY);
		tvDirectory.setTextColor(Color.DKGRAY);
		tvEvaluate.setTextColor(Color.DKGRAY);
		tvNotes.setTextColor(Color.DKGRAY);
	}

	/**
	 * The underline is a quarter of the display width and starts one quarter in, under the
	 * directory tab; 1080 px gives width 270 and left margin 270.
	 */
	private void updateTabLine() {
		tabLineWidth = displayWidth;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivTabLine.getLayoutParams();
		lp.width = tabLineWidth / 4;
		lp.leftMargin = tabLineWidth / 4;
		ivTabLine.setLayoutParams(lp);
	}

	@OnClick({ R.id.id_intro_tv, R.id.id_directory_tv, R.id.id_evaluate_tv, R.id.id_notes_tv, R.id.iv_back, R.id.iv_exam, R.id.tv_resolution,
			R.id.iv_allcourse, R.id.iv_play, R.id.iv_zoom, R.id.tv_full_before_speech, R.id.tv_full_speech, R.id.bg_video, R.id.iv_full_back,
			R.id.ll_resolution, R.id.tv, R.id.bg_play })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		// -------------课程详情页的点击事件-----------------------
		case R.id.iv_play:
			// 播放和暂停操作
			if (videoView.isPlaying()) {
				pausePlayback();
			} else {
				// Network type 1 resumes at once, type 2 asks for confirmation first, and any
				// other type resumes directly, leaving the offline check to resumePlayback.
				if (httpUtils.getNetworkType() == 1) {
					resumePlayback();
				} else if (httpUtils.getNetworkType() == 2) {
					AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activityContext);
					dialogBuilder.setTitle(R.string.Customdialog_title);
					dialogBuilder.setMessage(R.string.Customdialog_play);
					dialogBuilder.setPositiveButton(R.string.Customdialog_rightPlay, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							resumePlayback();
							dialog.dismiss();
						}
					});
					dialogBuilder.setNegativeButton(R.string.Customdialog_left, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialogBuilder.create().show();
				} else {
					resumePlayback();
				}
			}
			break;
		case R.id.tv_full_speech:
			// 播放下一首
			playNextScorm();
			break;
		case R.id.tv_full_before_speech:
			// 播放上一首
			playPreviousScorm();
			break;
		case R.id.iv_zoom:
			// 放大和缩小
			if (!fullScreen) {
				// 放大
				rlTitle.setVisibility(View.GONE);
				tvJoin.setVisibility(View.GONE);
				CourseDetailOneActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				// MyApplication's width and height are swapped for landscape, so the video frame
				// fills the rotated screen.
				int screenWidth = MyApplication.getScreenHeight();
				int screenHeight = MyApplication.getScreenWidth();
				llVideo.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenHeight));
				ivZoom.setImageResource(R.drawable.btn_closesrc_blue);
				rlFullTitle.setVisibility(View.VISIBLE);
				rlController.setVisibility(View.VISIBLE);
				tvCurrentTime.setVisibility(View.VISIBLE);
				tvTime.setVisibility(View.GONE);
				llView.setVisibility(View.GONE);
				// The resolution picker appears only for a sco that is not downloaded, in a course
				// whose definition is not 0.
				if ((dbHelper.isDownloadCompleted(currentScorm.getCourse_sco_id())) || course.getDefinition() == 0) {
					tvResolution.setVisibility(View.GONE);
				} else {
					tvResolution.setVisibility(View.VISIBLE);
				}
				fullScreen = true;
			} else {
				// 缩小
				rlTitle.setVisibility(View.VISIBLE);
				tvJoin.setVisibility(View.VISIBLE);
				int screenWidth = MyApplication.getScreenHeight();
				rlFullTitle.setVisibility(View.GONE);
				llResolution.setVisibility(View.GONE);
				CourseDetailOneActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				llVideo.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth * 9 / 16));
				ivZoom.setImageResource(R.drawable.btn_fullsrc_blue);
				fullScreen = false;
				tvCurrentTime.setVisibility(View.GONE);
				tvTime.setVisibility(View.VISIBLE);
				llView.setVisibility(View.VISIBLE);
				tvResolution.setVisibility(View.GONE);
			}
			break;
		// Tab clicks set currentTab before changing the page, and the adjust call resizes llDetail
		// for the chosen tab right away.
		case R.id.id_intro_tv:
			currentTab = 0;
			viewPager.setCurrentItem(0);
			adjustIntroHeight();
			break;
		case R.id.id_directory_tv:
			currentTab = 1;
			viewPager.setCurrentItem(1);
			adjustDirectoryHeight();
			break;
		case R.id.id_evaluate_tv:
			currentTab = 2;
			viewPager.setCurrentItem(2);
			adjustEvaluateHeight();
			break;
		case R.id.id_notes_tv:
			currentTab = 3;
			viewPager.setCurrentItem(3);
			adjustNotesHeight();
			break;
		case R.id.iv_allcourse:
			View contentView = LayoutInflater.from(CourseDetailOneActivity.this).inflate(R.layout.popwindow, null);
			// The popup is two fifths of the display height wide, e.g. 1920 / 5 * 2 = 768 px, and
			// the display width minus the controller and title heights tall; both display values
			// were read in onCreate.
			popupWindow = new PopupWindow(contentView, displayHeight / 5 * 2, displayWidth - rlController.getHeight() - rlFullTitle.getHeight(),
					false);
			ExpandableListView popList = (ExpandableListView) contentView.findViewById(R.id.pop_list);
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setAnimationStyle(R.style.PopuAnimation);
			popupWindow.setOnDismissListener(new PopupDismissListener());
			popupWindow.showAsDropDown(tvFullSpeech);
			// Any touch on the popup's content closes it; returning false still lets the list
			// receive the touch.
			popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					popupWindow.setFocusable(false);
					popupWindow.dismiss();
					return false;
				}
			});
			// Builds the same group/child tree as playNextScorm: each type-1 entry is a group,
			// with its children from findScormsByGroup.
			List<Directory> directories = new ArrayList<Directory>();
			List<Scorm> totalList = dbHelper.findScormsForCourse(course.getId(), userCourseId);
			for (int i = 0; i < totalList.size(); i++) {
				Scorm scorm = totalList.get(i);
				Directory directory = new Directory();
				if (scorm.getType() == 1) {
					directory.setmScorm(scorm);
					List<Scorm> scormList = dbHelper.findScormsByGroup(scorm.getCourse_sco_id(), userCourseId);
					directory.setmScorms(scormList);
					directories.add(directory);
				}
			}
			popAdapter = new CourseDirectoryPopupAdapter(CourseDetailOneActivity.this, activity, layoutInflater, directories, currentScoId);
			popList.setAdapter(popAdapter);
			// Every group is expanded, then the group or child matching currentScoId is selected,
			// so the list opens on the playing sco.
			int groupCount = popList.getCount();
			for (int i = 0; i < groupCount; i++) {
				popList.expandGroup(i);
			}
			for (int i = 0; i < directories.size(); i++) {
				if (directories.get(i).getmScorm().getCourse_sco_id().equals(currentScoId)) {
					popList.setSelectedGroup(i);
				}
				List<Scorm> scormList = directories.get(i).getmScorms();
				for (int j = 0; j < scormList.size(); j++) {
					if (scormList.get(j).getCourse_sco_id().equals(currentScoId)) {
						popList.setSelectedChild(i, j, true);
					}

				}

			}
			// Consuming group clicks keeps the groups from collapsing.
			popList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
					return true;
				}
			});
			// popupAutoHide is set to true while the popup is open, so showControlsTemporarily
			// does not schedule the five-second hide.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupAutoHide = true;
				showControlsTemporarily();
			}
			break;
		case R.id.tv_resolution:
			llResolution.setVisibility(View.VISIBLE);
			break;
		case R.id.ll_resolution:
			llResolution.setVisibility(View.GONE);
			break;
		case R.id.iv_exam:
			// The exam opens only at a progress of exactly 1.0 and with network; otherwise the
			// toast names the condition that failed.
			if (dbHelper.getUserCourseProgress(userCourseId) == 1.0 && httpUtils.isNetworkAvailable()) {
				Intent examIntent = new Intent(CourseDetailOneActivity.this, LocalWebActivity.class);
				examIntent.putExtra("name", "课程考试");
				examIntent.putExtra("course_id", courseIdText);
				examIntent.putExtra("user_course_id", userCourseId);
				startActivity(examIntent);
			} else {
				if (!httpUtils.isNetworkAvailable()) {
					AlertUtils.showToast(activity, R.string.network_not_available, Toast.LENGTH_SHORT);
				} else {
					AlertUtils.showToastText(activity, "如需考试，请学完本课程！", Toast.LENGTH_SHORT);
				}
			}
			break;
		case R.id.tv:
			// Enrolment is read from the database on each click; courseType 2 counts as joined, so
			// its button only offers withdrawal.
			boolean isJoined = dbHelper.hasUserCourse(Integer.parseInt(courseIdText), userCourseId, assignId);
			if (courseType == 2) {
				isJoined = true;
			}
			if (isJoined) {
				confirmWithdraw();
			} else {
				showLoading();
				electOrWithdraw(false);// 参加
			}
			break;
		case R.id.iv_full_back:
			exitFullScreen();
			break;
		case R.id.bg_play:
			// Starts the first child of the first group, or that group itself when it has no
			// children; nothing happens when there are no groups. startScorm gets 0, so offline an
			// undownloaded sco is refused with a toast.
			boolean hasJoined = dbHelper.hasUserCourse(Integer.parseInt(courseIdText), userCourseId, assignId);
			if (courseType == 2) {
				hasJoined = true;
			}
			if (hasJoined) {
				List<Directory> directories2 = new ArrayList<Directory>();
				List<Scorm> totalList2 = dbHelper.findScormsForCourse(course.getId(), userCourseId);
				for (int i = 0; i < totalList2.size(); i++) {
					Scorm scorm = totalList2.get(i);
					Directory directory = new Directory();
					if (scorm.getType() == 1) {
						directory.setmScorm(scorm);
						List<Scorm> scormList = dbHelper.findScormsByGroup(scorm.getCourse_sco_id(), userCourseId);
						directory.setmScorms(scormList);
						directories2.add(directory);
					}
				}
				if (directories2.size() > 0) {
					List<Scorm> scormList = directories2.get(0).getmScorms();
					if (scormList.size() > 0) {
						startScorm(scormList.get(0), 0);
					} else {
						startScorm(directories2.get(0).getmScorm(), 0);
					}
				}
			} else {
				AlertUtils.showToast(activity, R.string.tv_jion_course, Toast.LENGTH_SHORT);
			}
			break;
		}
	}

	private void confirmWithdraw() {
		// Not cancelable, so only the two buttons close it; confirming calls
		// electOrWithdraw(true).
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("是否退选该课程").setCancelable(false)
				.setPositiveButton(activity.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						showLoading();
						electOrWithdraw(true);
					}
				}).setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.show();
	}

	/**
	 * This ticks every second starting now. While the video plays it posts 987 and adds one second
	 * of study time to the stored time that no sync has sent yet. The timer of the previous call is
	 * cancelled.
	 */
	private void scheduleProgressTimer(final Scorm scorm) {
		progressTask = new TimerTask() {

			@Override
			public void run() {
				if (videoView != null && videoView.isPlaying()) {
					uiHandler.sendEmptyMessage(987);
					dbHelper.addScormSessionSecond(currentScoId, userCourseId, courseId);
				}
			}
		};
		// The old Timer is cancelled before a new one replaces it, so only one tick loop adds
		// study seconds at a time.
		if (progressTimer != null) {
			progressTimer.cancel();
		}
		progressTimer = new Timer();
		// Fixed-rate ticks start at once; ticks while the video is paused do nothing.
		progressTimer.scheduleAtFixedRate(progressTask, 0, 1000);
	}

	/**
	 * 播放课件
	 * 
	 * @param scorm
	 * 
	 */
	public void playScorm(Scorm scorm) {
		currentScorm = scorm;
		// Nothing happens when the same sco is already playing; a new sco, no sco yet, or a
		// stopped video makes it load again.
		if (TextUtils.isEmpty(currentScoId) || !scorm.getCourse_sco_id().equals(currentScoId) || !videoView.isPlaying()) {
			llVideoCache.setVisibility(View.VISIBLE);
			// Before another sco is left, its last position and a learn-time record are written
			// for it.
			if (!TextUtils.isEmpty(currentScoId) && !scorm.getCourse_sco_id().equals(currentScoId)) {
				dbHelper.updateLessonLocation(lastPositionSeconds, DateUtil.getCurrentTime(), currentScoId, userCourseId, courseId);
				dbHelper.recordLearnTimesBySco(currentScoId, userCourseId);
			}
			currentScoId = scorm.getCourse_sco_id();
			startedScoId = currentScoId;
			// The directory page highlights the new sco through the pager adapter.
			updateDirectorySelection(currentScoId);
			startPosition = dbHelper.getScoLessonLocation(currentScoId, userCourseId);
			dbHelper.recordLearnTimes(scorm, userCourseId);
			ivBgPlay.setVisibility(View.GONE);
			ivBgVideo.setVisibility(View.GONE);
			// The stream path joins the course number, the first segment of sco_url and a file
			// chosen by resolution. Example: course C01, sco_url v3/index.html and quality 3 give
			// C01/v3/1_H.mp4 under the course server prefix; a definition other than 1 uses 1.mp4.
			String url = "http://edu.example/tm/course/" + course.getCourse_no() + "/" + scorm.getSco_url().split("/")[0];
			int quality = preferences.getInt("key", 2);
			// 根据清晰度拼接视频地址
			if (course.getDefinition() == 1) {
				if (quality == 1) {
					url += "/" + 1 + "_L.mp4";
				} else if (quality == 2) {
					url += "/" + 1 + ".mp4";
				} else if (quality == 3) {
					url += "/" + 1 + "_H.mp4";
				}
			} else {
				url += "/" + 1 + ".mp4";
			}

			// A completed download replaces the URL with its local path. The local Download_Course
			// named course hides the field only inside this block, so course.getDefinition() below
			// reads the Course field.
			boolean isDownloaded = dbHelper.isDownloadCompleted(scorm.getCourse_sco_id());
			if (isDownloaded) {
				Download_Course course = dbHelper.findDownloadCourse(scorm.getCourse_sco_id());
				if (course != null) {
					url = course.getPath();
				}
			}
			currentUrl = url;
			tvFullTitle.setText(scorm.getSco_name());
			videoView.setVideoURI(Uri.parse(url));
			videoView.requestFocus();
			videoView.start();
			// The seek follows start and converts the stored seconds to milliseconds, e.g. 90
			// becomes 90000.
			videoView.seekTo(startPosition * 1000);
			if (isDownloaded || course.getDefinition() == 0) {
				tvResolution.setVisibility(View.GONE);
			} else {
				if (fullScreen) {
					tvResolution.setVisibility(View.VISIBLE);
				} else {
					tvResolution.setVisibility(View.GONE);
				}
			}
			// Message 500 hides the controls five seconds later; the icon shows pause at once,
			// before the first tick refreshes it.
			uiHandler.sendEmptyMessage(500);
			ivPlay.setImageResource(R.drawable.btn_pause_blue);
			// Replaces any earlier progress timer with one for this sco.
			scheduleProgressTimer(scorm);
		}
	}

	private void initPlayerListeners() {
		progressTimer = new Timer();
		sbVideoProgress.setOnSeekBarChangeListener(CourseDetailOneActivity.this);
		// Touching the video only shows the controls; returning false leaves the event to the
		// view.
		videoView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showControlsTemporarily();
				return false;
			}
		});
		// Hides the buffering indicator that playScorm and resolution changes show, once the video
		// is prepared.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				llVideoCache.setVisibility(View.GONE);
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// The position is zeroed so the finished sco is saved at 0 when the next one
				// starts; the player is reset with its surface detached and reattached before
				// moving on.
				lastPositionSeconds = 0;
				mp.setDisplay(null);
				mp.reset();
				mp.setDisplay(videoView.getHolder());
				playNextScorm();
			}
		});
	}

	private void showControlsTemporarily() {
		rlController.setVisibility(View.VISIBLE);
		if (fullScreen) {
			rlFullTitle.setVisibility(View.VISIBLE);
		}
		// Any pending hide is dropped first, so repeated touches push the hide back rather than
		// stacking several.
		if (uiHandler.hasMessages(789)) {
			uiHandler.removeMessages(789);
		}
		if (!popupAutoHide) {
			uiHandler.sendEmptyMessageDelayed(789, 5000);
		}
	}

	/**
	 * Called after play and pause changes and from each tick, so the icon follows the real player
	 * state rather than the last click.
	 */
	public void refreshPlayIcon() {
		if (videoView.isPlaying()) {
			if (!ivPlay.getDrawable().equals(getResources().getDrawable(R.drawable.btn_pause_blue))) {
				ivPlay.setImageResource(R.drawable.btn_pause_blue);
			}
		} else {
			if (!ivPlay.getDrawable().equals(getResources().getDrawable(R.drawable.btn_play_blue))) {
				ivPlay.setImageResource(R.drawable.btn_play_blue);
			}
		}
	}

	/**
	 * 重写方法
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the task is cancelled here; pausePlayback then saves resumePosition, and
		// StudySyncTask sends the active sync records when the network is available.
		if (progressTimer != null && progressTask != null) {
			progressTask.cancel();
		}
		pausePlayback();
		if (httpUtils.isNetworkAvailable() && dbHelper.findActiveScormSyncs().size() > 0) {
			new StudySyncTask().execute(new String[0]);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves the position and a learn-time record for the current sco of a type-1 course, but
		// only once a tick has read a nonzero duration.
		if (course != null) {
			if (course.getCourseware_type() == 1) {
				if (durationSeconds != 0) {
					dbHelper.updateLessonLocation(lastPositionSeconds, DateUtil.getCurrentTime(), currentScoId, userCourseId, courseId);
					dbHelper.recordLearnTimesBySco(currentScoId, userCourseId);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Read back in onRestart to seek to where playback stopped.
		resumePosition = videoView.getCurrentPosition();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only drags by the user seek; the ticks' setProgress calls arrive with fromUser false.
		// Progress is in seconds, so 90 seeks to 90000 ms.
		if (fromUser) {
			videoView.seekTo(progress * 1000);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * 参加，退选
	 * 
	 * @param withdraw
	 */
	public void electOrWithdraw(boolean withdraw) {
		RequestParams requestParams = new RequestParams();
		String url = "";
		// Electing sends the user and course, plus assign_id only for courseType -1; withdrawing
		// sends the enrolment id, looked up in the database unless courseType is 2.
		if (!withdraw) {
			requestParams.addBodyParameter("user_id", userId);
			requestParams.addBodyParameter("course_id", courseIdText);
			if (courseType == -1) {
				requestParams.addBodyParameter("assign_id", assignId + "");
			}
			url = "https://edu.example/tm/device/course!elective.do";
		} else {
			int user_course_id;
			if (courseType != 2) {
				user_course_id = dbHelper.findUserCourseIdByAssign(Integer.parseInt(courseIdText), assignId);
			} else {
				user_course_id = userCourseId;
			}
			requestParams.addBodyParameter("user_id", userId);
			requestParams.addBodyParameter("user_course_id", user_course_id + "");// 作为unelect的参数
			url = "https://edu.example/tm/device/course!unelective.do";
		}
		httpUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				hideLoading();
				String data = responseInfo.result;
				JSONObject object = null;
				try {
					object = new JSONObject(data);
				} catch (JSONException e) {
					// A body that is not JSON is a failure, as a failed request is.
					e.printStackTrace();
					AlertUtils.showToastText(activity, "请检查网络连接！", Toast.LENGTH_SHORT);
					return;
				}
				// optInt yields 0 for a missing status, which is handled like any other status but
				// 1: only the server message is shown.
				int status = object.optInt("status");
				String message = object.optString("message");
				int electCount = object.optInt("elective_count");
				int id = object.optInt("user_course_id");
				if (status == 1) {
					// Withdrawal cancels any download handler registered for this course's scos,
					// lets the download service move on, deletes the enrolment and its sync rows,
					// and resets userCourseId to -1 before pausing a type-1 course.
					if (withdraw) {
						List<Scorm> scormList = dbHelper.findScormsForCourse(course.getId(), userCourseId);
						for (int i = 0; i < scormList.size(); i++) {
							HttpHandler<File> httpHandler = CourseDownloader.handlers.get(scormList.get(i).getCourse_sco_id());
							if (httpHandler != null) {
								httpHandler.cancel();
							}
						}
						downloadService.startNextDownload();
						dbHelper.deleteUserCourse(Integer.parseInt(courseIdText), course.getCourse_no(), userCourseId);
						dbHelper.deleteScormSyncs(courseIdText, userCourseId);
						userCourseId = -1;
						if (coursewareType == 1) {
							if (llTop.getVisibility() == View.VISIBLE) {
								ivBgPlay.setVisibility(View.VISIBLE);
								ivBgVideo.setVisibility(View.VISIBLE);
							} else {
								ivBgPlay.setVisibility(View.GONE);
								ivBgVideo.setVisibility(View.GONE);
							}
							pausePlayback();
						}
						tvJoin.setText("参加该课程");
						joined = false;
					} else {
						// Electing adopts the new user_course_id and saves a User_Course row: type
						// 1 when assignId is -1 or 0, otherwise type 0 with the assignment name.
						userCourseId = id;
						User_Course userCourse = new User_Course();
						userCourse.setCourse_id(Integer.parseInt(courseIdText));
						userCourse.setUser_course_id(id);
						userCourse.setAssign_id(assignId);
						if ((assignId == -1) || (assignId == 0)) {
							userCourse.setType(1);
						} else {
							userCourse.setType(0);
							userCourse.setAssign_name(assignName);
						}
						userCourse.setElective_time(DateUtil.getCurrentTime());
						try {
							dbHelper.getDbUtils().save(userCourse);
							dbHelper.updateUserCourseId(courseIdText, id);
							dbHelper.updateCourseAssign(courseIdText, assignId);
						} catch (DbException e) {
							e.printStackTrace();
						}
						tvJoin.setText("退选该课程");
					}
					// Both outcomes show the server message, store and display the elective count
					// from the reply, return to the directory page and refresh it with the
					// withdraw flag.
					AlertUtils.showToastText(activity, message, Toast.LENGTH_SHORT);
					dbHelper.updateCourseElectiveCount(Integer.parseInt(courseIdText), electCount);
					tvPersonOtherNum.setText(electCount + "人选课");
					viewPager.setCurrentItem(1);
					joined = true;
					pagerAdapter.refreshItemPosition(directoryFragment, withdraw, -1, -1);
				} else {
					AlertUtils.showToastText(activity, message, Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				hideLoading();
				AlertUtils.showToastText(activity, "请检查网络连接！", Toast.LENGTH_SHORT);
			}
		});
	}

	public void updateCourseState() {
		// Stops playback of a type-1 course once the current sco counts as downloaded, showing the
		// cover images only if the video area is visible.
		boolean isDownloaded = dbHelper.isDownloadCompleted(currentScoId);
		if (coursewareType == 1 && isDownloaded) {
			if (llTop.getVisibility() == View.VISIBLE) {
				ivBgPlay.setVisibility(View.VISIBLE);
				ivBgVideo.setVisibility(View.VISIBLE);
			} else {
				ivBgPlay.setVisibility(View.GONE);
				ivBgVideo.setVisibility(View.GONE);
			}
			pausePlayback();
		}
	}

	/**
	 * The group/child tree is rebuilt from the database on every call. After a child comes the
	 * next child. After a group or its last child comes the next group's first child, or that group
	 * itself when it has no children (a group with children is only a heading). At the very end the
	 * play icon is set and nothing starts.
	 */
	public void playNextScorm() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		List<Directory> directories = new ArrayList<Directory>();
		List<Scorm> totalList = dbHelper.findScormsForCourse(course.getId(), userCourseId);
		for (int i = 0; i < totalList.size(); i++) {
			Scorm scorm = totalList.get(i);
			Directory directory = new Directory();
			if (scorm.getType() == 1) {
				directory.setmScorm(scorm);
				List<Scorm> scormList = dbHelper.findScormsByGroup(scorm.getCourse_sco_id(), userCourseId);
				directory.setmScorms(scormList);
				directories.add(directory);
			}
		}
		if (directories.size() > 0) {
			for (int i = 0; i < directories.size(); i++) {
				if (directories.get(i).getmScorm().getCourse_sco_id().equals(currentScoId)) {
					if (i == directories.size() - 1) {
						ivPlay.setImageResource(R.drawable.btn_play_blue);
						return;
					}
					// The group index moves on by one, with child index 0 if that group has
					// children and -1 if it has none; startScorm gets 1, so offline an
					// undownloaded sco is skipped.
					notifySwitch(true, i + 1, directories.get(i + 1).getmScorms().size() > 0 ? 0 : -1);
					startScorm(directories.get(i + 1).firstScorm(), 1);
					return;
				} else {
					List<Scorm> scormList = directories.get(i).getmScorms();
					for (int j = 0; j < scormList.size(); j++) {
						if (scormList.get(j).getCourse_sco_id().equals(currentScoId)) {
							if (j == scormList.size() - 1) {
								// The last child of the last group ends playback with the play
								// icon; the last child of any other group moves on to the next
								// group.
								if (j == scormList.size() - 1 && i == directories.size() - 1) {
									ivPlay.setImageResource(R.drawable.btn_play_blue);
									return;
								} else if (j == scormList.size() - 1 && i != directories.size() - 1) {
									notifySwitch(true, i + 1, directories.get(i + 1).getmScorms().size() > 0 ? 0 : -1);
									startScorm(directories.get(i + 1).firstScorm(), 1);
									return;
								}
								continue;
							}
							// Inside a group the next child follows, e.g. child 2 of group 0 moves
							// to child 3 of group 0.
							notifySwitch(true, i, j + 1);
							startScorm(scormList.get(j + 1), 1);
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * Flag 0 sets the listener that every switch calls; any other flag sets the one called only
	 * for coursewareType 7.
	 */
	public void setSwitchListener(int flag, SwitchListener switchListener) {
		if (flag == 0) {
			this.switchListener = switchListener;
		} else {
			this.switchListener2 = switchListener;
		}
	}

	private void notifySwitch(boolean smoothScroll, int groupPosition, int childPosition) {
		// switchListener is called unconditionally, so it must be set through setSwitchListener
		// before any switch happens.
		switchListener.onSwitch(smoothScroll, groupPosition, childPosition);
		if (coursewareType == 7) {
			switchListener2.onSwitch(smoothScroll, groupPosition, childPosition);
		}
	}

	/**
	 * Receives the group and child index of the newly selected sco, with child -1 for a group
	 * itself.
	 */
	public interface SwitchListener {
		public void onSwitch(boolean smoothScroll, int groupPosition, int childPosition);
	}

	public void playPreviousScorm() {
		// Rebuilds the tree like playNextScorm and steps back: to the previous child in the group,
		// or from a group or its first child to the previous group's last child, or to that group
		// when it has none. Unlike playNextScorm it calls playScorm directly, without the network
		// checks of startScorm.
		List<Directory> directories = new ArrayList<Directory>();
		List<Scorm> totalList = dbHelper.findScormsForCourse(course.getId(), userCourseId);
		for (int i = 0; i < totalList.size(); i++) {
			Scorm scorm = totalList.get(i);
			Directory directory = new Directory();
			if (scorm.getType() == 1) {
				directory.setmScorm(scorm);
				List<Scorm> scormList = dbHelper.findScormsByGroup(scorm.getCourse_sco_id(), userCourseId);
				directory.setmScorms(scormList);
				directories.add(directory);
			}
		}
		if (directories.size() > 0) {
			for (int i = 0; i < directories.size(); i++) {
				if (directories.get(i).getmScorm().getCourse_sco_id().equals(currentScoId)) {
					// A group at index 0 has nothing before it; the method returns without
					// touching the icon.
					if (i == 0) {
						return;
					}
					Scorm previous = directories.get(i - 1).lastScorm();
					playScorm(previous);
					currentScoId = previous.getCourse_sco_id();
					notifySwitch(true, i - 1, directories.get(i - 1).getmScorms().size() - 1);
					return;
				} else {
					List<Scorm> scormList = directories.get(i).getmScorms();
					for (int j = 0; j < scormList.size(); j++) {
						if (scormList.get(j).getCourse_sco_id().equals(currentScoId)) {
							if (j != 0) {
								playScorm(scormList.get(j - 1));
								currentScoId = scormList.get(j - 1).getCourse_sco_id();
								notifySwitch(true, i, j - 1);
								break;
							} else if (j == 0 && i == 0) {
								// The first child of the first group stops here with the play
								// icon.
								ivPlay.setImageResource(R.drawable.btn_play_blue);
								break;
							} else if (j == 0 && i != 0) {
								// From the first child of a group, this steps to the last child of
								// the previous group, or to that group itself when it has none.
								Scorm previous = directories.get(i - 1).lastScorm();
								playScorm(previous);
								currentScoId = previous.getCourse_sco_id();
								notifySwitch(true, i - 1, directories.get(i - 1).getmScorms().size() - 1);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Records a page's content height by flag (1 or 5 intro, 2 directory, 3 notes, 4 evaluate),
	 * then resizes llDetail for whichever tab is current, only for coursewareType 1.
	 */
	public void refreshTabLayout(int flag, int height) {
		if (flag == 1 || flag == 5) {
			introHeight = height;
		} else if (flag == 2) {
			directoryHeight = height;
		} else if (flag == 3) {
			notesHeight = height;
		} else if (flag == 4) {
			evaluateHeight = height;
		}
		if (currentTab == 2 && coursewareType == 1) {
			adjustEvaluateHeight();
		} else if (currentTab == 1 && coursewareType == 1) {
			adjustDirectoryHeight();
		} else if (currentTab == 0 && coursewareType == 1) {
			if (flag == 1) {
				adjustIntroHeight();
			} else {
				adjustIntroHeight();
			}
		} else if (currentTab == 3 && coursewareType == 1) {
			adjustNotesHeight();
		}
	}

	/**
	 * 课程介绍
	 */
	public void adjustIntroHeight() {
		if (coursewareType == 1) {
			// llDetail gets the taller of contentHeight and the intro height, plus the tab bar.
			// With contentHeight 1200 and tabHeight 120, introHeight 1500 gives 1620 and
			// introHeight 900 gives 1320.
			if (contentHeight < introHeight) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, introHeight + tabHeight);
				llDetail.setLayoutParams(lp);
			} else {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, contentHeight + tabHeight);
				llDetail.setLayoutParams(lp);
			}
		}
	}

	/**
	 * 笔记
	 */
	public void adjustNotesHeight() {
		if (coursewareType == 1) {
			// Notes always use contentHeight plus the tab bar; notesHeight is not consulted.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, contentHeight + tabHeight);
			llDetail.setLayoutParams(lp);
		}
	}

	/**
	 * 目录
	 */
	public void adjustDirectoryHeight() {
		if (coursewareType == 1) {
			// Same rule as adjustIntroHeight, using directoryHeight.
			if (contentHeight < directoryHeight) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, directoryHeight + tabHeight);
				llDetail.setLayoutParams(lp);
			} else {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, contentHeight + tabHeight);
				llDetail.setLayoutParams(lp);
			}
		}
	}

	/**
	 * 评价
	 */
	public void adjustEvaluateHeight() {
		if (coursewareType == 1) {
			// Evaluate adds the tab bar height only while the bar is shown, since
			// ScrollTouchListener may have hidden it.
			if (llTab.getVisibility() == View.GONE) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, contentHeight);
				llDetail.setLayoutParams(lp);
			} else {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, contentHeight + tabHeight);
				llDetail.setLayoutParams(lp);
			}
		}
	}

	/**
	 * 手势
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_UP ends a volume gesture; every event, that one included, still goes to the
		// gesture detector.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			volumeGestureFlag = 0;
		}
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Marks the start of a new drag for onScroll.
		scrollDownFlag = true;
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (scrollDownFlag) {
			volumeGestureFlag = 1;
		}
		if (volumeGestureFlag == 1) {
			currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Only mainly vertical moves count. distanceY is the previous minus the current
			// position, so it is positive when the finger moves up; each move event of at least 2
			// dp changes the volume by one step, kept between 0 and maxVolume.
			if (Math.abs(distanceY) > Math.abs(distanceX)) {
				if (distanceY >= DisplayUtils.dip2px(this, 2)) {// 上滑
					if (currentVolume < maxVolume) {
						currentVolume = currentVolume + 1;
						audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
					}
				} else if (distanceY <= -DisplayUtils.dip2px(this, 2)) {// 下滑
					if (currentVolume > 0) {
						currentVolume = currentVolume - 1;
						audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
					}
				}
				int percent = currentVolume * 100 / maxVolume;
				// The tracked level is then written back directly, without showing the system
				// volume UI.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
			}
		}
		scrollDownFlag = false;
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	public void initResolutionGroup() {
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 记录播放位置
				lastPositionSeconds = videoView.getCurrentPosition() / 1000;
				String definitionUrl = "";
				switch (checkedId) {
				case R.id.rb01:
					tvResolution.setText(rb01.getText().toString());
					llResolution.setVisibility(View.GONE);
					// The choice is committed under "key", the preference that playScorm and
					// initTabsAndPlayer read.
					prefsEditor.putInt("key", 1);
					prefsEditor.commit();
					// The new URL is built from currentScorm with the chosen level's suffix: _L,
					// none, or _H.
					definitionUrl = "http://edu.example/tm/course/" + course.getCourse_no() + "/" + currentScorm.getSco_url().split("/")[0]
							+ "/" + 1 + "_L.mp4";
					break;
				case R.id.rb02:
					tvResolution.setText(rb02.getText().toString());
					llResolution.setVisibility(View.GONE);
					prefsEditor.putInt("key", 2);
					prefsEditor.commit();
					definitionUrl = "http://edu.example/tm/course/" + course.getCourse_no() + "/" + currentScorm.getSco_url().split("/")[0]
							+ "/" + 1 + ".mp4";
					break;
				case R.id.rb03:
					tvResolution.setText(rb03.getText().toString());
					llResolution.setVisibility(View.GONE);
					prefsEditor.putInt("key", 3);
					prefsEditor.commit();
					definitionUrl = "http://edu.example/tm/course/" + course.getCourse_no() + "/" + currentScorm.getSco_url().split("/")[0]
							+ "/" + 1 + "_H.mp4";
					break;
				}
				// The video reloads only in full screen, where the picker is visible; elsewhere
				// the saved level applies from the next playScorm.
				if (fullScreen) {
					llVideoCache.setVisibility(View.VISIBLE);
					videoView.setVideoURI(Uri.parse(definitionUrl));
					videoView.seekTo(lastPositionSeconds * 1000);
				}
			}
		});
	}

	/**
	 * playNext is 1 for automatic moves from playNextScorm and 0 for a direct start.
	 */
	private void startScorm(final Scorm scorm, int playNext) {
		if (httpUtils.getNetworkType() == 1) {
			playScorm(scorm);
			currentScoId = scorm.getCourse_sco_id();
		} else if (httpUtils.getNetworkType() == 2) {
			// Network type 2 plays only after confirmation; declining leaves the play icon.
			AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activityContext);
			dialogBuilder.setTitle(R.string.Customdialog_title);
			dialogBuilder.setMessage(R.string.Customdialog_play);
			dialogBuilder.setPositiveButton(R.string.Customdialog_rightPlay, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					playScorm(scorm);
					currentScoId = scorm.getCourse_sco_id();
					dialog.dismiss();
				}
			});
			dialogBuilder.setNegativeButton(R.string.Customdialog_left, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					ivPlay.setImageResource(R.drawable.btn_play_blue);
				}
			});
			dialogBuilder.create().show();
		} else {
			boolean isDownloaded = dbHelper.isDownloadCompleted(scorm.getCourse_sco_id());
			// 无网络时，除自动播放下一节外，未下载的课件不能播放
			if (playNext != 1 && !isDownloaded) {
				AlertUtils.showToast(activity, R.string.network_not_available, Toast.LENGTH_SHORT);
				ivPlay.setImageResource(R.drawable.btn_play_blue);
			} else {
				if (isDownloaded) {
					startedScoId = currentScoId;
					playScorm(scorm);
					currentScoId = scorm.getCourse_sco_id();
				} else {
					// An undownloaded sco during auto-advance is skipped: the old sco's position
					// is saved, currentScoId moves to the skipped sco and playNextScorm runs
					// again. Example: if A1 is not downloaded and A2 is, A1 is skipped and A2
					// plays; if none is downloaded the walk reaches the end and shows the play
					// icon.
					if (!TextUtils.isEmpty(currentScoId) && !scorm.getCourse_sco_id().equals(currentScoId)) {
						dbHelper.updateLessonLocation(lastPositionSeconds, DateUtil.getCurrentTime(), currentScoId, userCourseId, courseId);
						dbHelper.recordLearnTimesBySco(currentScoId, userCourseId);
					}
					currentScoId = scorm.getCourse_sco_id();
					playNextScorm();
				}
			}
		}
	}

	/**
	 * 监听来网络的切换--切换到移动网络，移动网络防止视频播放
	 */
	public void showPlayConfirm() {
		// Only a playing streamed video triggers the prompt. Otherwise CustomDialogUtil handles the
		// network change.
		if (videoView.isPlaying() && currentUrl.contains("http://edu.example/tm/course/")) {
			pausePlayback();
			AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activityContext);
			dialogBuilder.setTitle(R.string.Customdialog_title);
			dialogBuilder.setMessage(R.string.Customdialog_play);
			dialogBuilder.setPositiveButton(R.string.Customdialog_rightPlay, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Continuing sets MyApplication's index to 1, resumes playback and restarts
					// the download queue if any course is still downloading.
					MyApplication.setIndex(1);
					resumePlayback();
					if (dbHelper.hasDownloadingCourses()) {
						downloadService.startNextDownload();
					}
					dialog.dismiss();
				}
			});
			dialogBuilder.setNegativeButton(R.string.Customdialog_left, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Declining also sets the index to 1, then cancels each waiting download's
					// handler and sets its status to 4.
					MyApplication.setIndex(1);
					List<Download_Course> downloadList = dbHelper.findWaitingCourses();
					for (int i = 0; i < downloadList.size(); i++) {
						String id = downloadList.get(i).getCourse_sco_id();
						HttpHandler<File> handler = CourseDownloader.handlers.get(id);
						if (handler != null) {
							handler.cancel();
						}
						dbHelper.updateDownloadCourseStatus(id, 4);
					}
					dialog.dismiss();
				}
			});
			dialogBuilder.create().show();
		} else {
			CustomDialogUtil.PopDownDialog(activityContext, dbHelper, downloadService);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves full screen first; a second back finishes the activity. The key is consumed
		// either way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (fullScreen) {
				exitFullScreen();
				return true;
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void exitFullScreen() {
		// Same steps as the zoom-out branch of onClick; the full-screen back button and the back
		// key also lead here.
		llResolution.setVisibility(View.GONE);
		rlTitle.setVisibility(View.VISIBLE);
		tvJoin.setVisibility(View.VISIBLE);
		int screenWidth = MyApplication.getScreenHeight();
		rlFullTitle.setVisibility(View.GONE);
		CourseDetailOneActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		llVideo.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth * 9 / 16));
		ivZoom.setImageResource(R.drawable.btn_fullsrc_blue);
		fullScreen = false;
		tvCurrentTime.setVisibility(View.GONE);
		tvTime.setVisibility(View.VISIBLE);
		llView.setVisibility(View.VISIBLE);
		tvResolution.setVisibility(View.GONE);
	}

	private void updateDirectorySelection(String currentScoId) {
		List<Directory> directories = new ArrayList<Directory>();
		List<Scorm> totalList = dbHelper.findScormsForCourse(course.getId(), userCourseId);
		for (int i = 0; i < totalList.size(); i++) {
			Scorm scorm = totalList.get(i);
			Directory directory = new Directory();
			if (scorm.getType() == 1) {
				directory.setmScorm(scorm);
				List<Scorm> scormList = dbHelper.findScormsByGroup(scorm.getCourse_sco_id(), userCourseId);
				directory.setmScorms(scormList);
				directories.add(directory);
			}
		}
		// Tells the pager adapter which row holds the given id: the group index with child -1 for
		// a group, or the group and child indexes for a child; each match refreshes the directory
		// page.
		if (directories.size() > 0) {
			for (int i = 0; i < directories.size(); i++) {
				if (currentScoId.equals(directories.get(i).getmScorm().getCourse_sco_id())) {
					pagerAdapter.refreshItemPosition(directoryFragment, true, i, -1);
				} else {
					List<Scorm> scormList = directories.get(i).getmScorms();
					for (int j = 0; j < scormList.size(); j++) {
						if (currentScoId.equals(scormList.get(j).getCourse_sco_id())) {
							pagerAdapter.refreshItemPosition(directoryFragment, true, i, j);
						}
					}
				}
			}
		}
	}

	class PopupDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			// Dismissal turns on auto-hide again and hides the controls at once through message
			// 789.
			popupAutoHide = false;
			uiHandler.sendEmptyMessage(789);
		}
	}

	public void pausePlayback() {
		// The millisecond position is saved before pausing, so resumePlayback can seek back to it.
		resumePosition = videoView.getCurrentPosition();
		videoView.pause();
		refreshPlayIcon();
	}

	public void resumePlayback() {
		// If the current sco is still the one last started, playback resumes in place from
		// resumePosition. Otherwise currentScoId is reset to startedScoId and playNextScorm starts
		// the sco after it. Before any sco has played here both are null, and nothing starts.
		if (startedScoId != null && startedScoId.equals(currentScoId)) {
			// A downloaded sco resumes on any network; otherwise network type 1 or 2 is required,
			// and with neither a toast is shown.
			if (dbHelper.isDownloadCompleted(currentScoId) || httpUtils.getNetworkType() == 1 || httpUtils.getNetworkType() == 2) {
				videoView.start();
				refreshPlayIcon();
				if (resumePosition != -1) {
					videoView.seekTo(resumePosition);
					resumePosition = -1;
				}
			} else {
				AlertUtils.showToast(activity, R.string.network_not_available, Toast.LENGTH_SHORT);
			}
		} else {
			currentScoId = startedScoId;
			refreshPlayIcon();
			playNextScorm();
		}
	}

	/**
	 * Runs httpUtils.syncStudy with the session key and user id on a background thread; it is
	 * started from onDestroy.
	 */
	private class StudySyncTask extends AsyncTask {
		String result = null;

		@Override
		protected Object doInBackground(Object[] params) {
			return syncInBackground((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			finishSync((String) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected String syncInBackground(String... params) {
			httpUtils.syncStudy(dbHelper, sessionKey, userId);
			return result;
		}

		protected void finishSync(String result) {
			super.onPostExecute(result);
		}
	};

	private class ScrollTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				// The bottom is reached when the scroll offset plus the visible height equals the
				// child's measured height, e.g. 800 + 1200 = 2000. Only then, on the evaluate tab
				// of a type-1 course, is the tab bar hidden.
				if (v.getScrollY() + v.getHeight() ==
						scrollView.getChildAt(0).getMeasuredHeight()) {
					if (currentTab == 2 && coursewareType == 1) {
						hideTabs();
					}
				}
				break;
			}
			// Returning false lets the ScrollView go on scrolling normally.
			return false;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
}
