/*
 * Plays one course item (a Scorm) in a VideoView and moves through the course directory. The media
 * URL is built from the course number, the item's first path segment and a stored quality choice,
 * or it is the local path of a completed download. A one-second timer starts once the player is
 * prepared; it records session seconds and position through dbHelper and posts message 987 to the
 * UI-thread handler, which redraws the seek bar and time. On completion the position is reset to
 * zero and playNext walks the list that loadDirectories built. The static AudioService.mediaMode
 * picks video (0) or audio (1) items and must be set before loadDirectories. For audio courseware,
 * playback passes to AudioService when the app leaves the foreground and comes back in onResume.
 */
package com.callerix.cloudclassroom_nxwy.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.adapter.CourseDirectoryPopupAdapter;
import com.callerix.cloudclassroom_nxwy.bean.Course;
import com.callerix.cloudclassroom_nxwy.bean.Directory;
import com.callerix.cloudclassroom_nxwy.bean.Download_Course;
import com.callerix.cloudclassroom_nxwy.bean.MediaPlaySerializable;
import com.callerix.cloudclassroom_nxwy.bean.Scorm;
import com.callerix.cloudclassroom_nxwy.download.CourseDownloader;
import com.callerix.cloudclassroom_nxwy.tools.AlertUtils;
import com.callerix.cloudclassroom_nxwy.tools.DateUtil;
import com.callerix.cloudclassroom_nxwy.tools.CustomDialogUtil;
import com.callerix.cloudclassroom_nxwy.view.dialog.AlertDialogBuilder;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <p/>
 * Desc   播放界面
 */
public class SingleVideoActivity extends BaseActivity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener{
	/**
	 * 分辨率和相应的文字信息
	 */
	private LinearLayout ll_resolution;
	private VideoView videoView;
	private SeekBar mSeekBar;
	private RelativeLayout rlController;
	private RelativeLayout rl_full_title;
	private TextView mTvTime, tv_title, mTvResolution;
	/**
	 * Full URL or local file path of the current item; the handler and showPlayWarning pause only
	 * when it contains the remote course prefix.
	 */
	private String mUrl;// 播放地址
	/**
	 * Playback position in whole seconds, taken from getCurrentPosition()/1000 and saved as the
	 * lesson location.
	 */
	private int mPosition = 0;// 播放位置
	private Timer mTimer = null;//进度条和播放记录中播放进度定时器
	/**
	 * Duration in seconds, set only by updateProgress; onStop saves nothing while it is still 0.
	 */
	private int duration = 0;
	private ImageView backButton;// 返回按钮
	private TimerTask mProgressTask;//播放进度任务
	private int progress = 0;
	private ImageView img_allcourse, img_play;// 播放全部课程按钮
	public PopupWindow popupWindow;// 弹出框
	private int coursewareType;// 课件类型
	private RadioButton rb01, rb02, rb03;// 低、标准、高分辨率选项
	private LinearLayout ll_video_cache;// 视屏缓冲显示布局
	private RadioGroup rg;
	/**
	 * While true, showController does not schedule the five-second hide.
	 */
	private boolean popupShowing;// popWindow是否显示
	/**
	 * Position in milliseconds saved by pausePlayback; -1 means there is nothing to restore, and
	 * it is set to -1 after each restore.
	 */
	private int savedPosition;// 暂停时的播放位置（毫秒）
	/**
	 * Saved lesson location in seconds, multiplied by 1000 before seekTo.
	 */
	private int startTime;// 开始播放位置
	private Scorm scorm;
	private Course course;
	private ArrayList<Directory> directories = new ArrayList<Directory>();
	private int userCourseId;
	private int screenWidth, screenHeight;
	private SharedPreferences.Editor editor;
	private String currentScoId;//正在播放的scoId
	/**
	 * Item that resumePlayback compares with currentScoId; when they differ, resuming moves on
	 * through playNext instead of restarting the current item.
	 */
	private String pendingScoId; 
	private Scorm currentScorm;//正在播放的Scorm
	private Intent serviceIntent;
	private CourseDirectoryPopupAdapter adapter;
	/**
	 * Set in onPause; onStop hands audio to AudioService only if playback was running at that
	 * moment.
	 */
	private boolean wasPlaying;
	
	/**
	 * Created on the main thread, so messages posted from Timer threads run their view updates on
	 * the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 500:// 5秒后隐藏控制栏
					// Each 500 message starts its own Timer thread, which posts 789 back after
					// 5000 ms so the hide itself runs on the UI thread.
					new Timer().schedule(new TimerTask() {
						@Override
						public void run() {
							handler.sendEmptyMessage(789);
						}
					}, 5000);
					break;
				case 789:// 隐藏控制栏
					// The bars stay visible while the directory popup is showing.
					if ((popupWindow == null || !popupWindow.isShowing()) && rlController != null) {
						rlController.setVisibility(View.GONE);
						rl_full_title.setVisibility(View.GONE);
					}
					break;
				case 987:// 更新进度条和时间
					// VideoView reports milliseconds; both values are turned into seconds to match
					// the seek bar's units.
					updateProgress(videoView.getCurrentPosition() / 1000, videoView.getDuration() / 1000);
					updatePlayButton();
					break;
				case 998:// 暂停在线播放
					// Downloaded files, whose mUrl is a local path, keep playing; only remote
					// streams pause.
					if (videoView.isPlaying() && mUrl.contains("http://media.example/tm/course/")) {
						pausePlayback();
					}
					break;
				case 999:
					showPlayWarning();
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_video);
		
		//获取屏幕高度和宽度
		DisplayMetrics metric = new DisplayMetrics();
		// The screen size is used later to size the directory popup.
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;  // 获取屏幕分辨率宽度
		screenHeight = metric.heightPixels;  // 获取屏幕分辨率高度
		
		initViews();
		initListeners();
		// The extra keys must match those used by the sender; course is used right away, so a
		// missing "course" extra fails here.
		scorm = (Scorm) getIntent().getSerializableExtra("scrom");
		course = (Course) getIntent().getSerializableExtra("course");
		userCourseId = getIntent().getIntExtra("user_course_id", -1);
		coursewareType = course.getCourseware_type();
		tv_title.setText(scorm.getSco_name());
		setupResolutionListener();
		// Quality choices are stored under "key" as 1, 2 or 3 through this editor and read back
		// from preferences.
		editor = preferences.edit();
		
		// mediaMode must be set before loadDirectories, which keeps only top-level items whose
		// "_mp3" suffix matches this mode.
		if (scorm.getCourse_sco_id().endsWith("_mp3")) {
			AudioService.mediaMode = 1;
		} else {
			AudioService.mediaMode = 0;
		}
		// Fills the field list in place, so playNext always works on the directories of the
		// current media mode.
		loadDirectories(directories);
		playScorm(scorm);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_allcourse:
				View popupView = LayoutInflater.from(this).inflate(
						R.layout.popwindow, null);
				// Width is two-fifths of the screen in integer steps, for example 1080 / 5 * 2 =
				// 432 px. The height fills what the controller and title bars leave.
				popupWindow = new PopupWindow(popupView, screenWidth / 5 * 2,
						screenHeight-rlController.getHeight()-rl_full_title.getHeight(), false);
				ExpandableListView popListView = (ExpandableListView) popupView
						.findViewById(R.id.pop_list);
				popupWindow.setFocusable(true);
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.setAnimationStyle(R.style.PopuAnimation);
				popupWindow.setOnDismissListener(new PopupDismissListener());
				popupWindow.showAsDropDown(img_allcourse);
				// Any touch on the popup content dismisses it, which fires PopupDismissListener.
				popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						popupWindow.setFocusable(false);
						popupWindow.dismiss();
						return false;
					}
				});
				// 加载数据
				List<Directory> directories = loadDirectories(null);
				adapter = new CourseDirectoryPopupAdapter(SingleVideoActivity.this,activity,
						layoutInflater, directories, currentScoId);
				popListView.setAdapter(adapter);
				// Every group is expanded, so all child items are visible at once.
				int groupCount = popListView.getCount();
				for(int i = 0;i<groupCount;i++){
					popListView.expandGroup(i);
				}
				
				/*
				 * 设置用户选择的选项
				 */
				for(int i = 0;i<directories.size();i++){
					// Marks the playing item, whether it is a top-level entry or a child, as
					// selected in the list.
					if(directories.get(i).getmScorm().getCourse_sco_id().equals(currentScoId)){
						popListView.setSelectedGroup(i);;
					}
					List<Scorm> child = directories.get(i).getmScorms();
					for(int j = 0;j<child.size();j++){
						if(child.get(j).getCourse_sco_id().equals(currentScoId)){
							popListView.setSelectedChild(i, j, true);
						}
					}
				}
				//点击分组时不收起
				ExpandableListView.OnGroupClickListener onGroupClickListener= new ExpandableListView.OnGroupClickListener() {
					   public boolean onGroupClick(ExpandableListView arg0, View itemView, int position,
					     long id) {
					    return true;
					   }
					  };
				// Consuming group clicks keeps every group expanded.
				popListView.setOnGroupClickListener(onGroupClickListener);
				// 显示
				if (popupWindow != null && popupWindow.isShowing()) {
					// Set only after showAsDropDown, so showController keeps the bars up and
					// schedules no hide while the popup is open.
					popupShowing = true;
					// 显示popWindow时保持控制栏显示
					showController();
				}
				break;
			case R.id.iv_back:
				finish();
				break;
			case R.id.iv_play:// 开始暂停
				// A playing video is paused. Otherwise network type 1 resumes at once, type 2 asks
				// first in a dialog, and any other type goes to resumePlayback, which itself
				// checks for a download or network.
				if (videoView.isPlaying()) {
					pausePlayback();
				} else {
					// ...播放还是暂停提示
					if (httpUtils.getNetworkType() == 1) {
						// Declining in the type 2 dialog below only resets the play icon and
						// leaves playback paused.
						resumePlayback();
					} else if (httpUtils.getNetworkType() == 2) {
						//弹出dailog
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
						dialogBuilder.setNegativeButton(R.string.Customdialog_left,new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								img_play.setImageResource(R.drawable.btn_play_blue);
							}
						});
						dialogBuilder.create().show();
					}  else {
						resumePlayback();
					}
				}
				break;
			case R.id.ll_resolution:
				ll_resolution.setVisibility(View.GONE);
				break;
			case R.id.tv_resolution:
				ll_resolution.setVisibility(View.VISIBLE);
				break;
		}
	}

	class PopupDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			// The 789 message hides the bars at once rather than after five seconds.
			popupShowing = false;
			handler.sendEmptyMessage(789);
		}
	}
	/**
	 * @description：显示控制栏
	 */
	private void showController() {
		// Any pending hide is removed before a new one is scheduled, so the five seconds count
		// from the latest call.
		rlController.setVisibility(View.VISIBLE);
		rl_full_title.setVisibility(View.VISIBLE);
		if (handler.hasMessages(789)) {
			handler.removeMessages(789);
		}

		if (!popupShowing) {
			handler.sendEmptyMessageDelayed(789, 5000);
		}
	}

	/**
	 * @description：初始化View
	 */
	private void initViews() {
		videoView = (VideoView) findViewById(R.id.mvideo);
		rl_full_title = (RelativeLayout) findViewById(R.id.rl_full_title);
		rlController = (RelativeLayout) findViewById(R.id.rlController);
		ll_video_cache = (LinearLayout) findViewById(R.id.ll_video_cache);
		ll_resolution = (LinearLayout) findViewById(R.id.ll_resolution);
		backButton = (ImageView) findViewById(R.id.iv_back);
		img_allcourse = (ImageView) findViewById(R.id.iv_allcourse);
		img_play = (ImageView) findViewById(R.id.iv_play);
		tv_title = (TextView) findViewById(R.id.tv_title);
		mTvTime = (TextView) findViewById(R.id.tv_current_time);
		mTvResolution = (TextView) findViewById(R.id.tv_resolution);
		mSeekBar = (SeekBar) findViewById(R.id.sb_video_progress);
		rg = (RadioGroup) findViewById(R.id.radioGroup);
		rb01 = (RadioButton) findViewById(R.id.rb01);
		rb02 = (RadioButton) findViewById(R.id.rb02);
		rb03 = (RadioButton) findViewById(R.id.rb03);
		backButton.setOnClickListener(this);
		mTvResolution.setOnClickListener(this);
		ll_resolution.setOnClickListener(this);
		img_allcourse.setOnClickListener(this);
		img_play.setOnClickListener(this);
	}

	/**
	 * @description：当RadioButton改变的时候更改分辨率
	 */
	public void setupResolutionListener() {
		// Also fires when playScorm's setChecked changes the selection. It keeps the current
		// second, stores the quality, builds the matching file name (1_L.mp4, 1.mp4 or 1_H.mp4)
		// under currentScorm's folder, and reloads the video at the same second. currentScorm must
		// already be set.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				mPosition = videoView.getCurrentPosition() / 1000;
				String url = "";
				// 通过checkId获取RadiaoButton的id
				switch (checkedId) {
					case R.id.rb01:
						mTvResolution.setText(rb01.getText().toString());
						ll_resolution.setVisibility(View.GONE);
						//存分辨率
						editor.putInt("key",1);
						editor.commit();
						url = "http://media.example/tm/course/"+course.getCourse_no()+"/" + currentScorm.getSco_url().split("/")[0]+"/1_L.mp4";
						break;
					case R.id.rb02:
						mTvResolution.setText(rb02.getText().toString());
						ll_resolution.setVisibility(View.GONE);
						//存分辨率
						editor.putInt("key",2);
						editor.commit();
						url = "http://media.example/tm/course/"+course.getCourse_no()+"/" +  currentScorm.getSco_url().split("/")[0]+"/1.mp4";
						break;
					case R.id.rb03:
						mTvResolution.setText(rb03.getText().toString());
						ll_resolution.setVisibility(View.GONE);
						//存分辨率
						editor.putInt("key",3);
						editor.commit();
						url = "http://media.example/tm/course/"+course.getCourse_no()+"/" +  currentScorm.getSco_url().split("/")[0]+"/1_H.mp4";
						break;
				}
				
				ll_video_cache.setVisibility(View.VISIBLE);
				videoView.setVideoURI(Uri.parse(url));
				videoView.seekTo(mPosition * 1000);
			}
		});
	}

	/**
	 * @description：根据VideoView是否正在播放 更改播放按钮显示图片
	 */
	public void updatePlayButton() {
		// Shows the pause icon while playing and the play icon otherwise.
		if(videoView.isPlaying()){
			if(!img_play.getDrawable().equals(getResources().getDrawable(R.drawable.btn_pause_blue))){
				img_play.setImageResource(R.drawable.btn_pause_blue);
			}
		}else{
			if(!img_play.getDrawable().equals(getResources().getDrawable(R.drawable.btn_play_blue))){
				img_play.setImageResource(R.drawable.btn_play_blue);
			}
		}

	}

	/**
	 * When a remote stream is playing, it pauses and asks the user. Confirming resumes playback
	 * and restarts any incomplete downloads. Declining cancels the running HttpHandler of each
	 * waiting download and sets that download's status to 4. Both set MyApplication's index to 1.
	 * In every other case the choice goes to CustomDialogUtil.PopDownDialog.
	 */
	public void showPlayWarning() {
		if(videoView.isPlaying()&&mUrl.contains("http://media.example/tm/course/")){
			this.pausePlayback();
			AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activityContext);
			dialogBuilder.setTitle(R.string.Customdialog_title);
			dialogBuilder.setMessage(R.string.Customdialog_play);
			dialogBuilder.setPositiveButton(R.string.Customdialog_rightPlay, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					MyApplication.setIndex(1);
					resumePlayback();
					if (dbHelper.hasIncompleteDownloads()) {
						downloadService.startAllDownloads();
					}
					dialog.dismiss();
				}
			});
			dialogBuilder.setNegativeButton(R.string.Customdialog_left,new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					MyApplication.setIndex(1);
					List<Download_Course> data = dbHelper.findWaitingCourses();
					for (int i = 0; i < data.size(); i++) {
						String sco_id=data.get(i).getCourse_sco_id();
						HttpHandler<File> handler= CourseDownloader.handlers.get(sco_id);
						if (handler != null) {//取消下载
							handler.cancel();
						}
						dbHelper.updateDownloadCourseStatus(sco_id, 4);
					}
					dialog.dismiss();
				}
			});
			dialogBuilder.create().show();
		}else{
			CustomDialogUtil.PopDownDialog(activityContext,dbHelper,downloadService);
		}
	}

	/**
	 * @description：暂停播放
	 */
	public void pausePlayback() {
		// The millisecond position is saved before pausing, so resumePlayback or onRestart can
		// seek back to it.
		savedPosition = videoView.getCurrentPosition();
		videoView.pause();
		updatePlayButton();
	}

	/**
	 * @description：继续播放
	 */
	public void resumePlayback() {
		// The test uses endsWith, so a matching suffix counts. On a match, play starts again if
		// the item is downloaded or the network type is 1 or 2; the saved position is restored
		// once and then cleared. Otherwise currentScoId takes the pending id and playNext plays
		// the item after it.
		if (pendingScoId.endsWith(currentScoId)) {
			if (dbHelper.isDownloadCompleted(currentScoId) || httpUtils.getNetworkType() == 1||httpUtils.getNetworkType() == 2) {
				videoView.start();
				if (savedPosition != -1) {
					videoView.seekTo(savedPosition);
					savedPosition = -1;
				}
				updatePlayButton();
			} else {// 无网络提示
				AlertUtils.showToast(activity,R.string.network_not_available, Toast.LENGTH_SHORT);
			}
		} else {
			currentScoId = pendingScoId;
			playNext();
			updatePlayButton();
		}

	}
	
	/**
	 * @description：播放视频
	 * @param scorm
	 */
	public void playScorm(Scorm scorm) {
		// The buffering view stays until onPrepared or a buffering-end event hides it.
		ll_video_cache.setVisibility(View.VISIBLE);
		//保存播放位置
		if(!TextUtils.isEmpty(currentScoId)&&!scorm.getCourse_sco_id().equals(currentScorm.getCourse_sco_id())){
			// Runs only when switching to a different item; on the first call currentScoId is
			// still empty. It stores the previous item's position and learn time before
			// currentScorm is replaced.
			dbHelper.updateLessonLocation(mPosition, DateUtil.getCurrentTime(), currentScorm.getCourse_sco_id(), userCourseId,currentScorm.getCourse_id());
			dbHelper.recordLearnTimesBySco(currentScorm.getCourse_sco_id(),userCourseId);
		}
		// Must be set before any setChecked below, because the resolution listener reads
		// currentScorm.
		currentScorm = scorm;
		/*
		 * 设置分辨率按钮状态
		 */
		if (dbHelper.isDownloadCompleted(scorm.getCourse_sco_id()) || course.getDefinition() == 0 || (coursewareType==7 && AudioService.mediaMode == 1)) {
			// No quality choice is shown for downloaded items, for courses whose definition is 0,
			// or for audio items of courseware type 7.
			mTvResolution.setVisibility(View.GONE);
		} else {
			mTvResolution.setVisibility(View.VISIBLE);
			if(course.getDefinition() == 1){
				// With no stored value, quality 2 (standard) is used.
				int quality = preferences.getInt("key",2);
				if(quality == 1){
					mTvResolution.setText(rb01.getText().toString());
					rb01.setChecked(true);
				}else if(quality == 2){
					mTvResolution.setText(rb02.getText().toString());
					rb02.setChecked(true);
				}else if(quality == 3){
					mTvResolution.setText(rb03.getText().toString());
					rb03.setChecked(true);
				}
			}
		}
		// Both ids now name this item, so a later resumePlayback restarts it rather than moving
		// on.
		currentScoId = scorm.getCourse_sco_id();
		pendingScoId = currentScoId;
		// Stored location in seconds; it becomes the seek point below.
		startTime = dbHelper.getScoLessonLocation(currentScoId, userCourseId);// 开始播放位置
		dbHelper.recordLearnTimes(scorm, userCourseId);
		// Only the first segment of the item's URL is used as its folder; for example
		// "unit1/index.html" gives ".../unit1". For definition 1 and quality 3 the video file then
		// becomes ".../unit1/1_H.mp4".
		String url = "http://media.example/tm/course/"+course.getCourse_no()+"/" +  scorm.getSco_url().split("/")[0];
		int quality = preferences.getInt("key",2);
		//从scorm去判断播放资源
		if(coursewareType == 7){//类型7只区分音频、视频两种资源
			if(AudioService.mediaMode == 0){
				if(course.getDefinition() == 1){
					if(quality == 1){
						url = url+"/1_L.mp4";
					}else if(quality == 3){
						url = url+"/1_H.mp4";
					}else{
						url = url+"/1.mp4";
					}
				}else{
					url = url+"/1.mp4";
				}
				AudioService.mediaMode =0;
			}else if(AudioService.mediaMode == 1){
				url = url+"/1.mp3";
				AudioService.mediaMode =1;
			}
		}else{
			if(course.getDefinition() == 1){
				if(quality == 1){
					url = url+"/1_L.mp4";
				}else if(quality == 3){
					url = url+"/1_H.mp4";
				}else{
					url = url+"/1.mp4";
				}
			}else{
				url = url+"/1.mp4";
			}
		}
		//处理已下载
		boolean downloaded = dbHelper.isDownloadCompleted(scorm.getCourse_sco_id());
		// A completed download replaces the remote URL with its local path, if its record is
		// found.
		if(downloaded){
			Download_Course  downloadCourse= dbHelper.findDownloadCourse(scorm.getCourse_sco_id());
			if(downloadCourse!=null){
				url = downloadCourse.getPath();
			}
		}
		mUrl = url;
		//视频基本变量初始化
		tv_title.setText(scorm.getSco_name());
		
		//视频相关处理
		videoView.setVideoURI(Uri.parse(url));
		// Seeks to the saved second before start, so playback resumes where it was left.
		videoView.seekTo(startTime * 1000);
		videoView.start();
		
		// 分辨率的切换
		if(downloaded || course.getDefinition() == 0 || (coursewareType==7 && AudioService.mediaMode == 1)){
			mTvResolution.setVisibility(View.GONE);
		}else{
			mTvResolution.setVisibility(View.VISIBLE);
		}

		// Schedules the controls to hide five seconds after playback starts.
		handler.sendEmptyMessage(500);
		img_play.setImageResource(R.drawable.btn_pause_blue);
	}

	/**
	 * 定时任务进行时间更新以及存储
	 * 
	 * @param scorm
	 */
	private void startProgressTimer(Scorm scorm) {
		// One Timer is reused. Cancelling the previous task stops stacked one-second tasks when
		// onPrepared runs again, for example after a quality switch.
		if (mTimer == null) {
			mTimer = new Timer();
		}
		if (mProgressTask != null) {
			mProgressTask.cancel();
		}
		mProgressTask = new TimerTask() {
			@Override
			public void run() {
				// This runs on the Timer thread. Progress and session time advance only while
				// playing, so the stored session time counts played seconds on top of those no sync has sent yet.
				if (videoView != null && videoView.isPlaying()) {
					// 发送消息更显进度条和时间状态
					handler.sendEmptyMessage(987);
					// 存储视频播放时长
					// Session time and position are written every second so an abrupt exit loses
					// at most about one second.
					dbHelper.addScormSessionSecond(currentScorm.getCourse_sco_id(), userCourseId, currentScorm.getCourse_id());
					// 保存播放进度
					mPosition = videoView.getCurrentPosition() / 1000;
					dbHelper.updateLessonLocation(mPosition, DateUtil.getCurrentTime(), currentScorm.getCourse_sco_id() , userCourseId,currentScorm.getCourse_id());
				}

			}
		};

		// Runs at once and then every 1000 ms. Each run does work only while the video is playing.
		mTimer.scheduleAtFixedRate(mProgressTask, 0, 1000);// 每隔一秒进行状态和时间更改
	}

	/**
	 * @description：当SeekBar改变的时候更改视频播放进度
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags seek; updateProgress sets the bar programmatically every second. The
		// bar's units are seconds, so the value is turned into milliseconds.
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
	 * @description：控制器初始化
	 */
	private void initListeners() {
		// Created before the first prepare, so startProgressTimer has a Timer to reuse.
		mTimer = new Timer(); 
		mSeekBar.setOnSeekBarChangeListener(this);
		// 触摸事件监听
		videoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the VideoView handle the touch as well.
				showController();
				return false;
			}
		});

		// 视频资源文件初始化
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){

				@Override
				public void onPrepared(MediaPlayer mp) {
					// Each prepared source, a new item or a new quality, hides the buffering view
					// and restarts the progress task.
					ll_video_cache.setVisibility(View.GONE);
					updatePlayButton();
					startProgressTimer(currentScorm);
				}
			});
		
		//播放完成后保存进度并播放下一节
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Stores position 0 so that reopening a finished item starts from the
					// beginning.
					mPosition = 0;
					dbHelper.updateLessonLocation(mPosition, DateUtil.getCurrentTime(), currentScorm.getCourse_sco_id(), userCourseId,currentScorm.getCourse_id());
					playNext();
				}
			});
		//监听缓冲
		videoView.setOnInfoListener(new MediaPlayer.OnInfoListener()
		{
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				//开始缓冲 MediaPlayer.MEDIA_INFO_BUFFERING_START
				if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
					ll_video_cache.setVisibility(View.VISIBLE);;
				} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {//结束缓冲
					// Buffering end hides the indicator only if the player is actually playing.
					if(mp.isPlaying()){
						ll_video_cache.setVisibility(View.GONE);;
						}
					
				}
				return true;
			}
		});
		
	}
	
	public void playNext(){
		// Dismissing the popup first lets its dismiss listener clear popupShowing before the next
		// item loads.
		if(popupWindow!=null && popupWindow.isShowing()){
			popupWindow.dismiss();
		}
		// For example, with directories [A with children a1, a2; B], finishing a1 plays a2, and
		// finishing a2 plays B.firstScorm().
		if (directories.size()>0) {
			// A top-level match plays the next directory's own item, or its first child when it has
			// children (it is then only a heading). An empty list does nothing. The last item of
			// all only resets the play icon.
			for (int i = 0; i < directories.size(); i++) {
				//找到正在播放的scorm,如果是第一层目录
				if(currentScoId.equals(directories.get(i).getmScorm().getCourse_sco_id())){
					//判断是不是最后一个目录
					if(i == directories.size()-1){
						img_play.setImageResource(R.drawable.btn_play_blue);
						break;
					}else{
						// 取下一个目录
						playScormWithPrompt(directories.get(i + 1).firstScorm());//判断网络
						break;	
					}
				}else{
					//二层目录
					List<Scorm> childScorms =  directories.get(i).getmScorms();
					for(int j = 0; j<childScorms.size();j++){
						if(currentScoId.equals(childScorms.get(j).getCourse_sco_id())){
							// 不是最后一个
							if(j!=(childScorms.size() - 1)){
								//取下一个
								playScormWithPrompt(childScorms.get(j+1));
								// Returning ends both loops as soon as the next item has been
								// chosen.
								return;
							}else if(j == childScorms.size() - 1 && i==directories.size()-1){
								img_play.setImageResource(R.drawable.btn_play_blue);
								return;
							}else if(j == childScorms.size() - 1 && i!=directories.size()-1){
								//取下一课，的第一个; a chapter without child items is played itself
								playScormWithPrompt(directories.get(i+1).firstScorm());//判断网络
								return;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Network type 1 plays the item at once, and type 2 asks first. Otherwise a downloaded item
	 * plays. An item that is not downloaded becomes currentScoId and playNext moves past it, so
	 * such items are skipped in turn until a downloaded one is found or the list ends.
	 */
	private void playScormWithPrompt(Scorm scorm) {
		if(httpUtils.getNetworkType() == 1) {
			this.playScorm(scorm);
			currentScoId = scorm.getCourse_sco_id();
		}else if(httpUtils.getNetworkType() ==2){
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
			dialogBuilder.setNegativeButton(R.string.Customdialog_left,new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					img_play.setImageResource(R.drawable.btn_play_blue);
				}
			});
			dialogBuilder.create().show();
		}else if (dbHelper.isDownloadCompleted(scorm.getCourse_sco_id())) {
			pendingScoId = currentScoId;
			this.playScorm(scorm);
			currentScoId = scorm.getCourse_sco_id();
		}else{
			currentScoId = scorm.getCourse_sco_id();
			playNext();
		}
	}


	@Override
	protected void onStop() {
		super.onStop();
		// Saves position and learn time only for courseware types 1 and 7, and only after
		// updateProgress has set a duration.
		if(course!=null&&(course.getCourseware_type() == 1|| course.getCourseware_type() == 7)&&duration!=0){
			dbHelper.updateLessonLocation(mPosition, DateUtil.getCurrentTime(), currentScorm.getCourse_sco_id() , userCourseId,currentScorm.getCourse_id());
			dbHelper.recordLearnTimesBySco(currentScorm.getCourse_sco_id(),userCourseId);
		}
		//应用进入后台时，音频由服务继续播放
		if(!isAppInForeground(this)&&coursewareType == 7&& AudioService.mediaMode == 1&&wasPlaying){
				 // Any previous service is stopped first. The service then gets the millisecond
				 // position that onPause saved, as a string, together with the course, the
				 // directory list and the current item.
				 stopAudioService();
				 serviceIntent = new Intent(this, AudioService.class);
				 serviceIntent.putExtra("seekbar_video", savedPosition+ "");
				 serviceIntent.putExtra("Serializable",new MediaPlaySerializable(course,directories,currentScorm));
				 startService(serviceIntent);
		}
		 
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The saved position is restored only if playback is running again.
		if (videoView.isPlaying()) {
			// 还原之前的播放进度
			if (savedPosition != -1) {
				videoView.seekTo(savedPosition);
				savedPosition = -1;
			}
		}

		updatePlayButton();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//听说类型的进行处理
		if(isAppInForeground(this)){
			// Takes playback back from AudioService. It loads the service's current item, possibly
			// different from the one handed over, at the service's millisecond position, and
			// starts it only if the service was playing.
			if(coursewareType == 7&& AudioService.mediaMode == 1&&AudioService.mediaPlayer!=null){
				if (AudioService.mediaPlayer.isPlaying()) {
					AudioService.mediaPlayer.pause();
					videoView.setVideoURI(Uri.parse(getPlayUrl(AudioService.playData.mCurrentScorm)));
					savedPosition = AudioService.mediaPlayer.getCurrentPosition();
					videoView.seekTo(savedPosition);
					videoView.start();
				} else {
					// The paused service's item is loaded too, so play resumes it and not the
					// item this screen handed over.
					videoView.setVideoURI(Uri.parse(getPlayUrl(AudioService.playData.mCurrentScorm)));
					savedPosition = AudioService.mediaPlayer.getCurrentPosition();
					videoView.seekTo(savedPosition);
				}
				//设置当前播放course
				currentScoId = AudioService.playData.mCurrentScorm.getCourse_sco_id();
				// resumePlayback resumes only while pendingScoId matches, so it follows the service too.
				pendingScoId = currentScoId;
				tv_title.setText(AudioService.playData.mCurrentScorm.getSco_name());
				if(adapter!=null){
					adapter.setSelectedScoId(currentScoId);
				}
				// AudioService's player gives milliseconds; they are turned into seconds to match
				// the seek bar.
				updateProgress(AudioService.mediaPlayer.getCurrentPosition() / 1000, AudioService.mediaPlayer.getDuration() / 1000);
				updatePlayButton();
			}
			stopAudioService();
		}
	}
	/**
	 * 更新seekBar
	 * @param progress
	 * @param max
	 */
	private void updateProgress(int progress, int max) {
		// For example, progress 125 and max 3725 show "02:05/62:05"; minutes are not folded into
		// hours. mPosition follows the display, so the saved location is always the last shown
		// second.
		duration = max;
		mPosition = this.progress = progress;
		int oldMax = mSeekBar.getMax();
		mSeekBar.setProgress(this.progress);
		if ( oldMax != duration) {
			mSeekBar.setMax(duration);
		}
		int maxM = duration / 60;// 获取视频时长M
		int maxS = duration % 60;// 获取视频时长s
		int progressM = progress / 60;// 获取当前播放时长M
		int progressS = progress % 60;// 获取当前播放时长S
		mTvTime.setText(String.format("%02d:%02d", progressM, progressS) + "/"
				+ String.format("%02d:%02d", maxM, maxS));
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		// Captured before pausing, because pausePlayback makes isPlaying false.
		wasPlaying = videoView.isPlaying();
		if (wasPlaying) {
			wasPlaying = true;
			this.pausePlayback();
		}else{
			wasPlaying = false;
		}
	}
	// 判断应用是否处于前台
	 public static boolean isAppInForeground(Context context) {
		 // Compares the package of the top activity in the first running task with this app's
		 // package.
		 ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		 List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
		 // 应用程序位于堆栈的顶层
		 return !tasksInfo.isEmpty()
				 && tasksInfo.get(0).topActivity.getPackageName().equals(context.getPackageName());
	 }
	 private String getPlayUrl(Scorm scorm) {
			// Also replaces currentScorm, so later position saves go to the item that AudioService
			// was playing.
			currentScorm = scorm;
			 Download_Course downloadCourse =dbHelper.findDownloadCourse(scorm.getCourse_sco_id());
			 // A download record with status 5 gives its local path; otherwise the remote 1.mp3 of
			 // the item's folder is used.
			 if(downloadCourse!=null&&downloadCourse.getStatus()==5){
				 return downloadCourse.getPath();
			 }else{
				 return "http://media.example/tm/course/" + course.getCourse_no()
							+ "/" + scorm.getSco_url().split("/")[0] + "/1.mp3";
			 }
		}
	 
	@Override
	protected void onDestroy() {
		super.onDestroy();
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
			if (mProgressTask != null) {
				mProgressTask.cancel();
			}
			// With mode -1, neither filter in loadDirectories matches until the mode is set again.
			AudioService.mediaMode = -1;
			stopAudioService();
	}
	private void stopAudioService() {
		if (serviceIntent != null) {
			stopService(serviceIntent);
			serviceIntent = null;
		}
	}
	public List<Directory> loadDirectories(List<Directory> directories) {
		// Fills the given list in place, or a new one when null is passed. Only type 1 items
		// become directories, each with its grouped children.
		List<Scorm> scorms = dbHelper.findScormsForCourse(course.getId(), userCourseId);
		if(directories==null){
			directories = new ArrayList<Directory>();
		}else{
			directories.clear();	
		}
		for (int i = 0; i < scorms.size(); i++) {
			Scorm scorm = scorms.get(i);
			Directory directory = new Directory();
			// Each item is kept only when its "_mp3" suffix matches the media mode. For example,
			// in mode 0 "c1" is kept and "c1_mp3" is dropped.
			if (scorm.getType() == 1) {
				if(AudioService.mediaMode == 1&&scorm.getCourse_sco_id().endsWith("_mp3")){
					directory.setmScorm(scorm);
					directory.setmScorms(dbHelper.findScormsByGroup(scorm.getCourse_sco_id(), userCourseId));
					directories.add(directory);
				}else if(AudioService.mediaMode == 0&&!scorm.getCourse_sco_id().endsWith("_mp3")) {
					directory.setmScorm(scorm);
					// 获取子目录
					directory.setmScorms(dbHelper.findScormsByGroup(scorm.getCourse_sco_id(), userCourseId));
					directories.add(directory);
				}
			}

		}
		return directories;
	}
}
