/*
 * Plays a course's audio items one after another in a Service and mirrors the state in an ongoing
 * notification with previous, play/pause and next buttons. onStartCommand builds the session once
 * from intent extras and starts the first item. playNext and playPrevious walk the chapter list in
 * playData, and buildAudioUrl records the chosen item and builds its URL. playAudio then picks a
 * downloaded file or the network URL, or skips on in the current direction. Button taps return as
 * "com.mp3.play" broadcasts to ButtonBroadcastReceiver, and onDestroy clears the static player so
 * the next start rebuilds the session.
 */
package com.callerix.cloudclassroom_nxwy.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.Directory;
import com.callerix.cloudclassroom_nxwy.bean.Download_Course;
import com.callerix.cloudclassroom_nxwy.bean.MediaPlaySerializable;
import com.callerix.cloudclassroom_nxwy.bean.Scorm;
import com.callerix.cloudclassroom_nxwy.database.CourseDao;
import com.callerix.cloudclassroom_nxwy.tools.NetworkClient;

import java.util.List;

public class AudioService extends Service {
	/*** 音频播放组件 */
	public static MediaPlayer mediaPlayer = null;
	/*** 1: the player plays the audio (_mp3) items, 0: the video items, -1: no player screen */
	public static int mediaMode = -1;
	/**
	 * Session taken from the start intent: mCurrentScorm is the item actually loaded into the
	 * player, and mDirectories is the chapter list walked by next and previous.
	 */
	public static MediaPlaySerializable playData = null;
	/**
	 * Id of the item last chosen by buildAudioUrl; it can run ahead of playData.mCurrentScorm
	 * while items are skipped offline, and markStopped pulls it back.
	 */
	public static String currentScoId = null;
	// 自定义广播接收器
	private ButtonBroadcastReceiver buttonReceiver;
	// 通知栏管理器
	public NotificationManager notificationManager;
	/**
	 * Item last chosen by buildAudioUrl; startPlayback copies it into playData once playback
	 * starts.
	 */
	private Scorm currentScorm;
	// 是否播放
	private boolean isPlaying;
	/**
	 * Start offset read from the intent as a string and parsed in onStartCommand, so the extra
	 * must hold an integer.
	 */
	private String seekPosition;
	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	private CourseDao dbHelper;
	/**
	 * Also sets the direction in which playAudio skips an item it cannot play offline.
	 */
	private int playMode; // 0:前一条；1：后一条；-1：已停止


	public class ButtonBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// ButtonId 1 steps back, 2 toggles pause and 3 steps forward; the notification is
			// rebuilt after any ButtonId, unknown ones included.
			if (intent.getAction().equals("com.mp3.play")) {
				switch (intent.getIntExtra("ButtonId", 0)) {
					case 1:
						playPrevious();
						break;
					case 2:
						if (mediaPlayer != null) {
							if (!mediaPlayer.isPlaying()) {
								isPlaying = true;
								mediaPlayer.start();
							} else {
								isPlaying = false;
								mediaPlayer.pause();
							}
						}
						break;
					case 3:
						playNext();
						break;
					default:
						break;
				}
				updateNotification();
			}
		}
	}

	/**
	 * 更新通知栏
	 */
	public void updateNotification() {
		NotificationCompat.Builder builder;
		// 自定义Notification布局
		RemoteViews contentView;
		// On API level 9 and below the same layout is used, with the button row hidden.
		if (getSdkVersion() <= 9) {

			builder = new NotificationCompat.Builder(this);
			contentView = new RemoteViews(getPackageName(),
					R.layout.activity_notifi);
			contentView.setViewVisibility(R.id.ll_custom_button, View.GONE);

		} else {
			builder = new NotificationCompat.Builder(this);
			contentView = new RemoteViews(getPackageName(),
					R.layout.activity_notifi);
			contentView.setViewVisibility(R.id.ll_custom_button, View.VISIBLE);

		}

		// 设置歌曲图片
		contentView.setImageViewResource(R.id.custom_song_icon, R.drawable.ic_launcher);
		// 赋值歌手名
		contentView.setTextViewText(R.id.tv_custom_song_singer,
				getString(R.string.app1_name));
		// playData must already be set, so this can only run after onStartCommand has read the
		// extras.
		contentView.setTextViewText(R.id.tv_custom_song_name, playData.mCurrentScorm.getSco_name());

		// 播放/暂停按钮图标
		if (isPlaying) {
			contentView.setImageViewResource(R.id.btn_custom_play,
					R.drawable.btn_pause);
		} else {
			contentView.setImageViewResource(R.id.btn_custom_play,
					R.drawable.btn_play);
		}

		// 设置上一首、播放/暂停、下一首按钮的广播
		Intent intent = new Intent("com.mp3.play");

		// 设置按钮监听事件
		intent.putExtra("ButtonId", 1);
		// Each button gets its own request code (1, 2, 3). PendingIntents whose intents differ
		// only in extras would otherwise be one and the same, and FLAG_UPDATE_CURRENT would leave
		// all three buttons sending ButtonId 3.
		PendingIntent prev = PendingIntent.getBroadcast(this, 1, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		contentView.setOnClickPendingIntent(R.id.btn_custom_prev, prev);
		intent.putExtra("ButtonId", 2);
		PendingIntent play = PendingIntent.getBroadcast(this, 2, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		contentView.setOnClickPendingIntent(R.id.btn_custom_play, play);
		intent.putExtra("ButtonId", 3);
		PendingIntent next = PendingIntent.getBroadcast(this, 3, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		contentView.setOnClickPendingIntent(R.id.btn_custom_next, next);




		builder.setContent(contentView) // 设置通知栏的RemoteViews
				.setContentIntent(createContentIntent(2)) // 设置点击时跳转
				.setWhen(System.currentTimeMillis()).setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setOngoing(true).setSmallIcon(R.drawable.ic_launcher); // 该notification无法取消
		Notification notification = builder.build();
		// 使该notification无法被手动取消
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		// The fixed id makes each call replace the previous notification instead of adding a new
		// one.
		notificationManager.notify(200, notification);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	/**
	 * 记录当前课件并刷新通知栏，构造该课件的音频播放地址
	 *
	 * @param scorm
	 */
	private String buildAudioUrl(Scorm scorm) {
		currentScoId = scorm.getCourse_sco_id();
		currentScorm = scorm;
		updateNotification();
		// The URL is built from the course number, the part of the item's sco_url before the first
		// "/", and the fixed file name 1.mp3; for example, sco_url "abc/index.html" gives the
		// middle segment "abc".
		return "http://media.classroom.example/tm/course/"
				+ playData.mCourse.getCourse_no()
				+ "/"
                + scorm.getSco_url().split("/")[0]
				+ "/" + 1 + ".mp3";
	}

	/**
	 * The argument is passed straight through as the PendingIntent flags; the request code is
	 * fixed at 1.
	 */
	public PendingIntent createContentIntent(int flags) {
		// No extras: the player's singleTask launch mode (manifest) brings back the running one.
		Intent openApp = new Intent(Intent.ACTION_MAIN);
		openApp.addCategory(Intent.CATEGORY_LAUNCHER);
		ComponentName comp = new ComponentName(this, SingleVideoActivity.class);
		openApp.setComponent(comp);
		openApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		return PendingIntent
				.getActivity(this, 1, openApp, flags);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Nulling the static player is what lets the next onStartCommand set up a fresh session.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		notificationManager.cancelAll();
		notificationManager = null;

		unregisterReceiver(buttonReceiver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 服务被多次调用
		if (mediaPlayer == null) {
			// While a player exists, repeated starts are ignored and the running session keeps its
			// data. playMode starts at 1, so a first item that cannot be played is skipped
			// forward.
			playMode = 1;
			dbHelper = CourseDao.getInstance(this);
			seekPosition = intent.getStringExtra("seekbar_video");
			playData = (MediaPlaySerializable) intent
					.getSerializableExtra("Serializable");
			currentScoId = playData.mCurrentScorm.getCourse_sco_id();
			mediaPlayer = new MediaPlayer();
			registerButtonReceiver();
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							playNext();
						}
					});
			// The parsed offset goes to seekTo in milliseconds.
			playAudio(buildAudioUrl(playData.mCurrentScorm),
					Integer.parseInt(seekPosition));

		}
		// Not sticky: the session comes only from the intent's extras, so the system must not
		// restart the service with a null intent after it kills the process.
		return START_NOT_STICKY;
	}

	/**
	 * 播放url地址的音频文件
	 *
	 * @param audioUrl
	 */
	public void playAudio(String audioUrl, int mediaFilePosition) {
		// A local file wins when a download record with status 5 exists for currentScoId;
		// otherwise the URL is used if the network is up. Without a network the item is skipped in
		// the playMode direction, which recurses through playNext or playPrevious until an item
		// can be played or the list ends. Exceptions are printed and dropped.
		try {
			// 已下载完成的优先播放本地文件
			Download_Course downloadCourse = dbHelper
					.findDownloadCourseBySco(currentScoId);
			if (downloadCourse != null
					&& downloadCourse.getStatus() == 5) {
				startPlayback(downloadCourse.getPath(), mediaFilePosition);
			} else {
				if (NetworkClient.getInstance(this).isNetworkAvailable()) {
					startPlayback(audioUrl, mediaFilePosition);
				} else {
					if (playMode == 0) {
						playPrevious();
					} else if (playMode == 1) {
						playNext();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startPlayback(String audioUrl, int mediaFilePosition) {
		try {
			// Syncs the session's current item with the one buildAudioUrl chose, so the
			// notification title and markStopped refer to what is actually loaded.
			if (playData.mCurrentScorm != currentScorm) {
				playData.mCurrentScorm = currentScorm;
			}
			// reset() runs only for a zero offset; every next and previous call passes 0, so the
			// player is cleared before a new data source is set.
			if (mediaFilePosition == 0) {
				mediaPlayer.reset();
			}

			mediaPlayer.setDataSource(audioUrl);
			// prepare() is synchronous and blocks until the source is ready, network URLs
			// included.
			mediaPlayer.prepare();
			mediaPlayer.seekTo(mediaFilePosition);
			// 正在播放
			isPlaying = true;
			mediaPlayer.start();
			updateNotification();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注册Button广播接收器
	 */
	public void registerButtonReceiver() {
		buttonReceiver = new ButtonBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.mp3.play");
		// Registered once per session from onStartCommand and unregistered in onDestroy.
		registerReceiver(buttonReceiver, filter);
	}

	/**
	 * 播放上一首
	 */
	public void playPrevious() {
		playMode = 0;
		// Each Directory is a chapter with its own item plus child items. The chapter item is
		// matched before its children. From a first child, playback steps back to the previous
		// chapter's last child, or to that chapter's own item when it has no child items. From a
		// chapter's own item, it steps back the same way.
		if (playData.mDirectories.size() > 0) {
			// The scan stops at the first match; if currentScoId matches no item, nothing happens.
			// For example, in chapter i=1 with children [a1, a2], a2 (k=1) steps back to a1, and
			// a1 (k=0) steps back to chapter 0's lastScorm().
			for (int i = 0; i < playData.mDirectories.size(); i++) {
				Directory directory = playData.mDirectories.get(i);
				// 判断点击课程是否就在本节点下
				if (directory.getmScorm().getCourse_sco_id()
						.equals(currentScoId)) {
					// 如果是没有子节点的章，一级
					if (i == 0) {
						// 停止播放
						markStopped();
						return;
					} else {
						// 播放上一章
						playAudio(
								buildAudioUrl(playData.mDirectories.get(i - 1)
										.lastScorm()), 0);
						return;
					}
				}
				List<Scorm> scorms = directory.getmScorms();
				for (int k = 0; k < scorms.size(); k++) {
					if (scorms.get(k).getCourse_sco_id().equals(currentScoId)) {
						// 节下第一个视频
						if (k == 0) {
							if (i == 0) {
								// 停止播放
								markStopped();
								return;
							} else {
								// 播放上一章的最后一个视频
								playAudio(
										buildAudioUrl(playData.mDirectories.get(i - 1)
												.lastScorm()), 0);
								return;
							}
						}
						// The same chapter's list is read again, and the child before k is played.
						scorms = directory.getmScorms();
						playAudio(buildAudioUrl(scorms.get(k - 1)), 0);
						return;
					}
				}
			}
		}
	}

	/**
	 * 播放下一首
	 */
	public void playNext() {
		playMode = 1;
		// Mirrors playPrevious. From a last child, playback moves to the next chapter's first
		// child, or to that chapter's own item when it has no child items.
		if (playData.mDirectories.size() > 0) {
			// For example, with chapter A holding children a1 and a2 and a last chapter B with
			// none, a1 moves to a2, a2 moves to B.firstScorm(), and B's own item, being in the
			// last chapter, stops playback.
			for (int i = 0; i < playData.mDirectories.size(); i++) {
				Directory directory = playData.mDirectories.get(i);
				String chapterScoId = directory.getmScorm()
						.getCourse_sco_id();
				// 判断点击课程是否就在本节点下
				if (currentScoId.equals(chapterScoId)) {
					// 如果是没有子节点的章，一级
					if (i == playData.mDirectories.size() - 1) {
						// 停止播放
						markStopped();
						// After markStopped, isPlaying is forced false and the notification is
						// redrawn, so the button shows play even if the player still reports
						// playing.
						isPlaying = false;
						updateNotification();
						return;
					} else {
						playAudio(
								buildAudioUrl(playData.mDirectories.get(i + 1)
										.firstScorm()), 0);
						return;
					}
				}
				List<Scorm> scorms = playData.mDirectories.get(i).getmScorms();
				for (int k = 0; k < scorms.size(); k++) {
					Scorm scorm = scorms.get(k);
					String scoId = scorm.getCourse_sco_id();
					if (currentScoId.equals(scoId)) {
						// 不是本章最后一个视频，播放本章的下一个视频
						if (k != scorms.size() - 1) {
							playAudio(buildAudioUrl(scorms.get(k + 1)), 0);
							return;
						}
						// 当前视频是最后一章的最后一个视频
						else if (k == scorms.size() - 1
								&& i == playData.mDirectories.size() - 1) {
							// 停止播放
							markStopped();
							return;
						}
						// 播放下一章的第一个视频
						else if (k == scorms.size() - 1
								&& i != playData.mDirectories.size() - 1) {
							playAudio(
									buildAudioUrl(playData.mDirectories.get(i + 1)
											.firstScorm()), 0);
							return;

						}
					}
				}
			}
		}
	}

	/**
	 * 不是人为停止，自然停止播放，要保留当前数据
	 */
	private void markStopped() {
		if (playMode != -1) {
			playMode = -1;
			// currentScoId goes back to the item last loaded into the player, undoing ids set by
			// buildAudioUrl for items skipped offline. The player is not stopped here, so
			// isPlaying follows its real state.
			currentScoId = playData.mCurrentScorm.getCourse_sco_id();
			isPlaying = mediaPlayer.isPlaying();
			updateNotification();
		}
	}

}
