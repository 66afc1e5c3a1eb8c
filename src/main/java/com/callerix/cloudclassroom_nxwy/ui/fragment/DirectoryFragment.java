/*
 * Shows one tab of a course's table of contents as a list whose groups stay expanded. Each group
 * is a type-1 record with the records findScormsByGroup returns as its children. Tab type 1 keeps
 * ids ending in "_mp3" and type 0 keeps the others. Course, course number, mode and user-course
 * ids come from the hosting CourseDetailOneActivity, which also receives a switch listener; the
 * application receives a handler, so other screens can trigger refreshes. A download bar shows
 * downloaded size against free storage and offers download-all, pause-all and delete, driving the
 * shared download manager through per-section status codes stored in the database.
 */
package com.callerix.cloudclassroom_nxwy.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.adapter.CourseDirectoryAdapter;
import com.callerix.cloudclassroom_nxwy.bean.Course;
import com.callerix.cloudclassroom_nxwy.bean.Directory;
import com.callerix.cloudclassroom_nxwy.bean.Scorm;
import com.callerix.cloudclassroom_nxwy.download.CourseDownloader;
import com.callerix.cloudclassroom_nxwy.tools.AlertUtils;
import com.callerix.cloudclassroom_nxwy.tools.FileUtils;
import com.callerix.cloudclassroom_nxwy.ui.CourseDetailOneActivity;
import com.callerix.cloudclassroom_nxwy.view.CustomExpandableListView;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DirectoryFragment extends BaseFragment {
	private CustomExpandableListView expandableList;

	private CourseDetailOneActivity courseActivity;

	private List<Directory> directories = new ArrayList<Directory>();
	private int directoryType;
	private String courseNo;
	private int courseMode;
	private LayoutInflater inflater;
	private LinearLayout downloadLayout;
	private TextView downloadedText;
	private TextView deleteText;
	private long downloadedBytes;
	private long freeBytes;
	private String freeSpace;
	private CourseDirectoryAdapter adapter;
	private TextView downloadAllText;
	private LinearLayout scrollContent;
	private ScrollView scrollView;
	boolean atTop = true;
	/**
	 * Receives messages sent through the application once onCreateView registers it. A message
	 * with what 100 rebuilds the list and the download bar, but only after the adapter exists,
	 * because loadAdapter builds it asynchronously.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100) {
				if (adapter != null) {
					refreshList();
					refreshDownloadView();
				}
			}
		}
	};

	/** For the system, which recreates the fragment with its arguments after a restart. */
	public DirectoryFragment() {
	}

	/**
	 * The type is also stored in the arguments because onCreate reads it from there, so a fragment
	 * recreated through the empty constructor keeps its tab.
	 */
	public DirectoryFragment(int type) {
		directoryType = type;
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);
	}

	public Course course;
	private static long lastUpdateTime = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		directoryType = getArguments().getInt("type");
		lastUpdateTime = 0;
		activity = getActivity();
		// The cast fails unless the host is CourseDetailOneActivity, and every course identifier
		// below is read from that activity.
		courseActivity = (CourseDetailOneActivity) getActivity();
		course = courseActivity.course;
		courseNo = courseActivity.courseNo;
		courseMode = courseActivity.coursewareType;
		// The listener is registered per directory type so the activity can address each tab.
		// groupPosition -1 rebuilds the download bar and the height, -2 refreshes the rows and the
		// height, and any other value selects that group and child. Unlike onDataChanged, this
		// listener does not reload directories from the database.
		courseActivity.setSwitchListener(directoryType, new CourseDetailOneActivity.SwitchListener() {
			@Override
			public void onSwitch(boolean isGone, int groupPosition, int childPosition) {
				if (adapter != null) {
					if (groupPosition == -1) {
						adapter.notifyDataSetChanged();
						refreshDownloadView();
						// Mode 5 never shows the bar. Otherwise the downloaded text is reset to
						// zero, using the free space last computed.
						if (!isGone && courseMode != 5) {
							downloadLayout.setVisibility(View.VISIBLE);
							downloadedText.setText("本课程已下载0MB,可用空间" + freeSpace);
						} else {

							if (isGone) {
								downloadLayout.setVisibility(View.GONE);

							} else {
								downloadLayout.setVisibility(View.GONE);
							}
						}
						updateCourseHeight();
					} else if (groupPosition == -2) {
						adapter.notifyDataSetChanged();
						updateCourseHeight();
					} else {
						adapter.setSelection(groupPosition, childPosition);
					}
				}
			}

		});
		app = (MyApplication) activity.getApplication();
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_directory, null);
		// Registers the handler under this tab's type so messages reach the right tab;
		// onDestroyView releases it.
		app.setHandlerAt(handler, directoryType);
		// Replaces the course taken from the activity in onCreate with the one MyApplication
		// holds.
		course = MyApplication.getCourse();
		expandableList = (CustomExpandableListView) view.findViewById(R.id.elv_list);

		downloadLayout = (LinearLayout) view.findViewById(R.id.rl_downLoadCourse);
		deleteText = (TextView) view.findViewById(R.id.tv_delete);
		downloadedText = (TextView) view.findViewById(R.id.tv_downloaded);
		scrollView = (ScrollView) view.findViewById(R.id.sco_dir);
		scrollContent = (LinearLayout) view.findViewById(R.id.ll_scroll);

		downloadAllText = (TextView) view.findViewById(R.id.tv_downAll);

		// Runs before loadAdapter, so the adapter is still null here; only the bar's click
		// handlers use it later.
		refreshDownloadView();

		loadAdapter();
		// Consuming every group click keeps groups from collapsing, since loadAdapter expands them
		// all.
		expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(final ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}

		});

		expandableList.setOnTouchListener(new ListTouchListener());
		expandableList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem >= 1) {
					atTop = false;
				} else {
					atTop = true;
				}
			}
		});
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// lastY 每次事件都从 0 开始
				int lastY = 0;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastY = (int) event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					int moveY = (int) event.getY();
					if (v.getScrollY() == 0 && (moveY - lastY) > 10) {
						if (courseMode == 1) {
							boolean top = atTop;
						}
					}
					break;
				}

				// Returning false lets the scroll view keep handling its own touches.
				return false;
			}
		});

		return view;
	}

	/**
	 * Fills directories from the database on a worker thread. After 300 ms, on the handler's
	 * thread, it builds the adapter, expands every group, reports the height and dismisses the
	 * loading dialog. The adapter field stays null until then, and the null checks in the handler
	 * and the switch listener depend on that.
	 */
	private void loadAdapter() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				loadDirectories(directories);
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						adapter = new CourseDirectoryAdapter(courseActivity, activity, DirectoryFragment.this, inflater, directories, courseNo, courseActivity.userCourseId,
								courseActivity.assignId);
						expandableList.setAdapter(adapter);
						int count = expandableList.getCount();
						for (int i = 0; i < count; i++) {
							expandableList.expandGroup(i);
						}
						updateCourseHeight();
						loadingDialog.dismiss();
					}
				}, 300);
			}
		}).start();

	};

	public void loadSpaceInfo() {
		// Free space is available blocks times block size. blockSize is a long, so the product is
		// computed in long: 1000000 blocks of 4096 bytes give 4096000000, which is beyond the int
		// range. Downloaded size is the total size of this course's directory.
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long blockSize = statFs.getBlockSize();
		freeBytes = statFs.getAvailableBlocks() * blockSize;
		freeSpace = Formatter.formatFileSize(context, freeBytes);
		String path = MyApplication.getCourseDir(course.getCourse_no());
		downloadedBytes = FileUtils.getFileSize(new File(path));
	}

	/**
	 * Recomputes the space figures, then shows the bar only when the database holds this user
	 * course and the mode is not 5; otherwise the bar is hidden.
	 */
	public void refreshDownloadView() {
		loadSpaceInfo();
		if (courseDb.hasUserCourse(course.getId(), courseActivity.userCourseId, courseActivity.assignId) && courseMode != 5) {
			updateDownloadAllButton();
			downloadAllText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The button's current label decides the action: the download_all label starts
					// downloads, and any other label, such as the pause text, cancels them.
					if (downloadAllText.getText().equals(getResources().getString(R.string.download_all))) {
						downloadAll();
					} else {
						cancelAll();
					}
				}
			});
			downloadLayout.setVisibility(View.VISIBLE);
			// Delete is enabled only when the database reports a downloaded course; otherwise it
			// is gray and not clickable.
			if (courseDb.hasDownloadedCourse(course.getId())) {
				downloadedText.setText("本课程已下载" + FileUtils.formatSize(downloadedBytes) + ",可用空间" + freeSpace);
				int deleteColor = 0;
				// getResources throws once the fragment is detached, so the color falls back to 0
				// in that case.
				if (isAdded()) {
					deleteColor = getResources().getColor(R.color.blue1);
				}
				deleteText.setTextColor(deleteColor);
				deleteText.setClickable(true);
				deleteText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						new AlertDialog.Builder(activity).setMessage("是否确定删除？").
								setCancelable(false).
								setPositiveButton(activity.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										// Cancels any running transfer for each section, lets the
										// manager start the next queued download, then removes
										// this course's database records and its directory, and
										// shows zero downloaded.
										courseActivity.updateCourseState();

										List<Scorm> scorms = courseDb.findScormsOfCourse(course.getId(), courseActivity.userCourseId);
										for (int i = 0; i < scorms.size(); i++) {
											HttpHandler<File> handler = CourseDownloader.handlers.get(scorms.get(i).getCourse_sco_id());
											if (handler != null) {
												handler.cancel();
											}
										}
										downloadManager.startNextDownload();
										courseDb.cleanupCourseFiles(course.getId(), course.getCourse_no());
										String path = MyApplication.getCourseDir(course.getCourse_no());
										FileUtils.deleteFile(new File(path));
										downloadedText.setText("本课程已下载0MB,可用空间" + freeSpace);
										adapter.notifyDataSetChanged();
									}
								}).setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								}).show();

					}
				});
			} else {
				downloadedText.setText("本课程已下载0MB,可用空间" + freeSpace);
				deleteText.setTextColor(Color.GRAY);
				deleteText.setClickable(false);
			}

		} else {
			downloadLayout.setVisibility(View.GONE);
		}
	}

	public void updateCourseHeight() {
		// Waits 300 ms so the list has been laid out before the container's height is sent to the
		// activity for tab 2.
		scrollContent.postDelayed(new Runnable() {
			@Override
			public void run() {
				courseActivity.refreshTabLayout(2, scrollContent.getHeight());
			}
		}, 300);

	}

	/**
	 * Chooses the download-all button from the section statuses. It is hidden by default and gets
	 * the download label as soon as any section has status -1, 4 or 6; it gets the pause label
	 * when a group's children include status 0, 1, 2, 3 or 7. Each group's children are checked
	 * for the download statuses first, so a downloadable child outranks an active child in the
	 * same group.
	 */
	public void updateDownloadAllButton() {
		List<Directory> dirs = loadDirectories(null);

		downloadAllText.setVisibility(View.GONE);
		if (dirs.size() > 0) {
			dirLoop: for (int i = 0; i < dirs.size(); i++) {
				List<Scorm> scorms = dirs.get(i).getmScorms();
				if (scorms != null && scorms.size() > 0) {
					for (int j = 0; j < scorms.size(); j++) {
						String courseScoId = scorms.get(j).getCourse_sco_id();
						int status = courseDb.getDownloadCourseStatus(courseScoId);
						if (status == -1 || status == 4 || status == 6) {
							downloadAllText.setVisibility(View.VISIBLE);
							downloadAllText.setText(R.string.download_all);
							break dirLoop;
						}
					}
					for (int j = 0; j < scorms.size(); j++) {
						String courseScoId = scorms.get(j).getCourse_sco_id();
						int status = courseDb.getDownloadCourseStatus(courseScoId);
						if (status == 0 || status == 1 || status == 2
								|| status == 3 || status == 7) {
							downloadAllText.setVisibility(View.VISIBLE);
							downloadAllText.setText(R.string.btn_pause_download);
							break dirLoop;
						}
						// Reaching the last child of the last group means no earlier check ended
						// the loop, so the button is hidden again.
						if (i == dirs.size() - 1 && j == scorms.size() - 1) {
							downloadAllText.setVisibility(View.GONE);
						}
					}
				} else {
					// A group without children is judged by its own record. The pause label set
					// here does not stop the loop, so later groups can still change it.
					String courseScoId = dirs.get(i).getmScorm().getCourse_sco_id();
					int status = courseDb.getDownloadCourseStatus(courseScoId);
					if (status == -1 || status == 4 || status == 6) {
						downloadAllText.setVisibility(View.VISIBLE);
						downloadAllText.setText(R.string.download_all);
						// This unlabeled break leaves the outer loop, the only loop around it.
						break;
					}
					if (status == 0 || status == 1 || status == 2
							|| status == 3 || status == 7) {
						downloadAllText.setVisibility(View.VISIBLE);
						downloadAllText.setText(R.string.btn_pause_download);
					}
				}
			}
		}
		// Mode 5 hides the button whatever the statuses are.
		if (courseMode == 5) {
			downloadAllText.setVisibility(View.GONE);
		}
	}

	/**
	 * 下载状态为 -1、4、6 的全部章节
	 */
	public void downloadAll() {
		// Without network only a toast is shown and nothing changes. With network, the label
		// switches to pause at once and each matching section, or each matching record of a
		// childless group, goes to dispatchDownload.
		if (networkUtils.isNetworkAvailable()) {
			downloadAllText.setVisibility(View.VISIBLE);
			downloadAllText.setText(R.string.btn_pause_download);
			List<Directory> dirs = loadDirectories(null);
			if (dirs.size() > 0) {
				for (int i = 0; i < dirs.size(); i++) {
					List<Scorm> scorms = dirs.get(i).getmScorms();
					if (scorms != null && scorms.size() > 0) {
						for (int j = 0; j < scorms.size(); j++) {
							String courseScoId = scorms.get(j).getCourse_sco_id();
							int status = courseDb.getDownloadCourseStatus(courseScoId);

							if (status == -1 || status == 4 || status == 6) {
								downloadManager.dispatchDownload(courseScoId);
							}
						}
					} else {
						String courseScoId = dirs.get(i).getmScorm().getCourse_sco_id();
						int status = courseDb.getDownloadCourseStatus(courseScoId);
						if (status == -1 || status == 4 || status == 6) {
							downloadManager.dispatchDownload(courseScoId);
						}
					}
				}

			}
			adapter.notifyDataSetChanged();
		} else {
			AlertUtils.showToast(activity, R.string.network_not_available, Toast.LENGTH_SHORT);
		}

	}

	/**
	 * Cancels every running transfer for this tab's sections and moves their statuses: 7 and 3
	 * become 4, 1 and 2 become 6, and any other status stays. For example, a section at status 2
	 * ends at 6, which downloadAll picks up again. startNextDownload is called once per section.
	 */
	protected void cancelAll() {
		downloadAllText.setVisibility(View.VISIBLE);
		downloadAllText.setText(R.string.download_all);
		loadDirectories(directories);

		if (directories.size() > 0) {
			for (int i = 0; i < directories.size(); i++) {
				List<Scorm> scorms = directories.get(i).getmScorms();
				if (scorms != null && scorms.size() > 0) {
					for (int j = 0; j < scorms.size(); j++) {
						String courseScoId = scorms.get(j).getCourse_sco_id();
						int status = courseDb.getDownloadCourseStatus(courseScoId);
						HttpHandler<File> handler = CourseDownloader.handlers.get(courseScoId);
						if (handler != null) {
							handler.cancel();
						}

						if (status == 7) {
							courseDb.updateDownloadCourseStatus(courseScoId, 4);
						} else if (status == 1 || status == 2) {
							courseDb.updateDownloadCourseStatus(courseScoId, 6);
						} else if (status == 3) {
							courseDb.updateDownloadCourseStatus(courseScoId, 4);
						}

						downloadManager.startNextDownload();
					}
				} else {
					String courseScoId = directories.get(i).getmScorm().getCourse_sco_id();
					int status = courseDb.getDownloadCourseStatus(courseScoId);
					HttpHandler<File> handler = CourseDownloader.handlers.get(courseScoId);
					if (handler != null) {
						handler.cancel();
					}

					if (status == 7) {
						courseDb.updateDownloadCourseStatus(courseScoId, 4);
					} else if (status == 1 || status == 2) {
						courseDb.updateDownloadCourseStatus(courseScoId, 6);
					} else if (status == 3) {
						courseDb.updateDownloadCourseStatus(courseScoId, 4);
					}
					downloadManager.startNextDownload();
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Reads all records for this course and user course, keeps only the type-1 records that match
	 * the tab, and attaches their grouped children. With ids "a_mp3" and "b", type 1 yields one
	 * group for "a_mp3" and type 0 yields one for "b". A list passed in is cleared and refilled in
	 * place, while null yields a fresh list; the button checks pass null, so directories is left
	 * as it is.
	 */
	public List<Directory> loadDirectories(List<Directory> list) {
		List<Scorm> scorms = courseDb.findScormsForCourse(course.getId(), courseActivity.userCourseId);

		if (list == null) {
			list = new ArrayList<Directory>();
		} else {
			list.clear();
		}

		for (int i = 0; i < scorms.size(); i++) {
			Scorm scorm = scorms.get(i);
			Directory directory = new Directory();
			if (scorm.getType() == 1) {
				if (directoryType == 1 && scorm.getCourse_sco_id().endsWith("_mp3")) {
					directory.setmScorm(scorm);
					directory.setmScorms(courseDb.findScormsByGroup(scorm.getCourse_sco_id(), courseActivity.userCourseId));
					list.add(directory);
				} else if (directoryType == 0 && !scorm.getCourse_sco_id().endsWith("_mp3")) {
					directory.setmScorm(scorm);
					directory.setmScorms(courseDb.findScormsByGroup(scorm.getCourse_sco_id(), courseActivity.userCourseId));
					list.add(directory);
				}
			}
		}

		return list;
	}

	/**
	 * Needs the adapter to exist, so callers check for it first.
	 */
	public void refreshList() {
		loadDirectories(directories);
		adapter.updateData(directories, courseActivity.userCourseId);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregisters the handler so application messages no longer reach this view once it is
		// destroyed.
		app.releaseHandler(handler);
	}

	/**
	 * Uses the same position codes as the switch listener in onCreate, but each case first reloads
	 * directories from the database. Values below -2 do nothing.
	 */
	public void onDataChanged(boolean isGone, int groupPosition, int childPosition) {
		if (adapter != null) {
			if (groupPosition == -1) {
				refreshList();
				adapter.notifyDataSetChanged();
				refreshDownloadView();
				if (!isGone && courseActivity.coursewareType != 5) {
					downloadLayout.setVisibility(View.VISIBLE);
					downloadedText.setText("本课程已下载0MB,可用空间" + freeSpace);
				} else {
					if (isGone) {
						downloadLayout.setVisibility(View.GONE);
					} else {
						downloadLayout.setVisibility(View.GONE);
					}
				}
				updateCourseHeight();
			} else if (groupPosition == -2) {
				refreshList();
				adapter.notifyDataSetChanged();
				updateCourseHeight();
			} else if (groupPosition > -1) {
				refreshList();
				adapter.setSelection(groupPosition, childPosition);
			}
		}
	}

	/**
	 * In mode 1, shows the activity's tabs when the list is scrolled to its top and a move event's
	 * y is more than 10 pixels past lastY. Returning false lets the list still handle the touch.
	 */
	private class ListTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// lastY 每次事件都从 0 开始
			int lastY = 0;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = (int) event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				int moveY = (int) event.getY();
				if (expandableList.getScrollY() == 0 && (moveY - lastY) > 10 && courseMode == 1) {
					courseActivity.showTabs();
				}
				break;
			}
			return false;
		}

	}

}
