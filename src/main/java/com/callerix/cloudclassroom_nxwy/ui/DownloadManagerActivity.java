/*
 * Lists course downloads from the local database in two tabs, pending (mode 0) and finished (mode
 * 5), and lets the user pause, restart, select and delete them or open a finished item in a
 * viewer. Each tab switch, Handler message or deletion rebuilds the list field from dbHelper and
 * then hands it to the DownloadExpandableAdapter with setData, so the list and the adapter stay in
 * step. An edit flag switches child clicks from opening content to toggling per-scorm selection
 * flags, which the select-all, delete and recount code read back. Opening content goes through
 * handleCourseClick, which picks a user course, by popup when there are several, and routes on the
 * course's courseware type. Storage usage of external storage is shown as text and a percentage
 * bar.
 */
package com.callerix.cloudclassroom_nxwy.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.adapter.DownloadExpandableAdapter;
import com.callerix.cloudclassroom_nxwy.adapter.UserCourseAdapter;
import com.callerix.cloudclassroom_nxwy.bean.Course;
import com.callerix.cloudclassroom_nxwy.bean.DownloadManager;
import com.callerix.cloudclassroom_nxwy.bean.Download_Course;
import com.callerix.cloudclassroom_nxwy.bean.Scorm;
import com.callerix.cloudclassroom_nxwy.bean.User_Course;
import com.callerix.cloudclassroom_nxwy.download.CourseDownloader;
import com.callerix.cloudclassroom_nxwy.tools.AlertUtils;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadManagerActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * View fields are bound once in initViews, which onCreate runs before anything else touches
	 * them.
	 */
	private ImageView iv_back;
	private TextView tv_title;
	private TextView tv_edit;
	private RadioGroup rgTab;
	private RadioButton rbDownload;
	private RadioButton rbCompleted;
	private ExpandableListView courseList;
	private DownloadExpandableAdapter adapter;
	private RelativeLayout downloadBottom;
	private ProgressBar sizeProgress;
	private TextView sizeText;
	private LinearLayout llBottom;
 
	private Button deleteButton;
	private Button start;
	private Button pause;
	private Button selectAll;
	/**
	 * Rows for the current tab; loadDownloadList replaces this object rather than filling it, so
	 * every reload must be followed by adapter.setData(list) before the adapter shows it.
	 */
	private List<DownloadManager> list = new ArrayList<DownloadManager>();
	/**
	 * Mirrors the select-all button label: false shows the select-all text, true the cancel text.
	 */
	private boolean allSelect = false;
	
	/**
	 * True while the edit/finish toggle is in its finish state; it freezes the tabs and makes
	 * child clicks toggle checkboxes.
	 */
	private boolean edit = false;
	private UserCourseAdapter popupAdapter;
	private PopupWindow popupWindow; 
	
	/**
	 * Registered with the application in onStart and released in onDestroy; message code 100
	 * reloads the tab that is checked, redraws the adapter and refreshes the storage figures.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 100){
				if(rbDownload.isChecked()){
					loadDownloadList(0);
				}else{
					loadDownloadList(5);
				}
				adapter.setData(list);
				updateStorageInfo();
			}
		}
	};

	/**
	 * Opens a packaged course only if its data.xml exists in the course's local folder; the folder
	 * name is the first path segment of sco_url, so "pkg/index.html" checks ".../pkg/data.xml". If
	 * the file is absent the download record is removed instead of launching.
	 */
	public void openStudyCourse(Scorm scorm, Course course,int userCourseId){ 
		boolean result = fileExists(MyApplication.getCourseSubDir(course.getCourse_no(), scorm.getSco_url().split("/")[0]) + "/data.xml");
		Intent intent = new Intent(activity, StudyActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("course", course);
		bundle.putSerializable("scrom", scorm);
		// The chosen user course id travels as a plain extra next to the serialized course and
		// scorm.
		intent.putExtra("user_course_id", userCourseId);
		intent.putExtras(bundle);
		if(result){ 
			startActivity(intent);
		}else{
			deleteScorm(scorm);
		}
	}

	/**
	 * Returns true only when the path exists; any exception from building or checking the File is
	 * reported as false.
	 */
	public boolean fileExists(String strFile) {
		boolean bfile;
		try {
			bfile = new File(strFile).exists();
			if(!bfile){
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_manager);
		initViews();
		updateStorageInfo();
	}
 	
	@Override
	protected void onStart() {
		super.onStart();
		// The same handler is placed in slots 0 and 1 of the application so messages sent through
		// either slot reach this screen.
		application.setHandlerAt(handler, 0);
		application.setHandlerAt(handler, 1);   
		if(rbDownload.isChecked()){
			loadDownloadList(0);
		}else{
			loadDownloadList(5);
			updateStorageInfo();
		}
		// A fresh adapter is created on each start from the list just loaded, so the adapter's
		// downloadList and this activity's list begin as the same data.
		adapter = new DownloadExpandableAdapter(this, list, layoutInflater);
		courseList.setAdapter(adapter);
		// 将列表展开   
		int gCount = adapter.getGroupCount();  
		for (int i = 0; i < gCount; i++) {  
			courseList.expandGroup(i);  
		}
		
		courseList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		
 
		// A group click opens the course detail page (childPosition -1 in handleCourseClick);
		// returning true consumes the click so groups stay expanded.
		courseList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() { 
			@Override
			public boolean onGroupClick(ExpandableListView parent, final View v,
					int groupPosition, long id) { 
				Course course = adapter.downloadList.get(groupPosition).getmCourse();
				handleCourseClick(course,groupPosition, -1);
				return true;
			}
		});
		
		courseList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					final int groupPosition, final int childPosition, final long id) {
				
				// Opening a lesson is only done on the finished tab and outside edit mode; on the
				// pending tab a normal child click does nothing.
				if(!edit && rbCompleted.isChecked()){
					Course course = adapter.downloadList.get(groupPosition).getmCourse();
					handleCourseClick(course,groupPosition, childPosition);
				}
				
				if (edit) {
					// The flag is taken from the checkbox after toggling, so the scorm object and
					// the visible checkbox agree.
					CheckBox cb = (CheckBox) v.findViewById(R.id.checkBox);
					cb.toggle();
					adapter.downloadList.get(groupPosition).getmScorms().get(childPosition).setFlag(cb.isChecked());
					
					// Recounts every scorm so the select-all label matches the checkboxes.
					// Example: 3 of 4 checked gives sum 4 > checked 3, so the label offers select
					// all. With no scorms, sum and checked are both 0 and allSelect becomes true.
					List<DownloadManager> dMList = adapter.downloadList;
					int sum = 0, checked = 0;
					for (int i = 0; i < dMList.size(); i++) {
						for (Scorm scorm : dMList.get(i).getmScorms()) {
							sum++;
							if (scorm.getFlag()) {
								checked++;
							}
						}
					}
					if (sum > checked) {
						allSelect = false;
						selectAll.setText(R.string.btn_selete_all);
					} else {
						allSelect = true;
						selectAll.setText(R.string.btn_cancel_selete_all);
					}
				}
				return true;
			}
		});
	}

	/**
	 * Initial state matches the pending tab: the pause/start bar is shown and the delete,
	 * select-all and storage bar are hidden.
	 */
	private void initViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_edit = (TextView) findViewById(R.id.tv_edit);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.xiazai);
		iv_back.setOnClickListener(this);
		tv_edit.setOnClickListener(this);
		tv_edit.setVisibility(View.VISIBLE);
		tv_edit.setText(R.string.tv_edit);
		rgTab = (RadioGroup) findViewById(R.id.rgTabTitle);
		rbDownload = (RadioButton) findViewById(R.id.rbDownload);
		rbCompleted = (RadioButton) findViewById(R.id.rbCompleted);
		rgTab.setOnCheckedChangeListener(new TabCheckedListener());
		downloadBottom = (RelativeLayout) findViewById(R.id.download_bottom);
		sizeProgress = (ProgressBar) findViewById(R.id.pb_size);
		sizeText = (TextView) findViewById(R.id.pb_tv);
		llBottom = (LinearLayout) findViewById(R.id.ll_bottom);
		start = (Button) findViewById(R.id.btn_start_download);
		selectAll = (Button) findViewById(R.id.btn_selete_all);
		pause = (Button) findViewById(R.id.btn_pause_download);
		deleteButton = (Button) findViewById(R.id.btn_detele);
		start.setOnClickListener(this);
		selectAll.setOnClickListener(this);
		pause.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		courseList = (ExpandableListView) findViewById(R.id.elv_list);
		
		llBottom.setVisibility(View.VISIBLE);
		downloadBottom.setVisibility(View.GONE);
 		deleteButton.setVisibility(View.GONE);
		selectAll.setVisibility(View.GONE);
		pause.setVisibility(View.VISIBLE);
		start.setVisibility(View.VISIBLE);
	}

	// mode 0: downloads still pending, mode 5: finished downloads
	public void loadDownloadList(int mode) {
		// A new list object is created on every call; the adapter keeps the old one until setData
		// is called.
		list = new ArrayList<DownloadManager>();
		List<Course> course = dbHelper.findCoursesByDownloadStatus(mode);
		for (int i = 0; i < course.size(); i++) {
			DownloadManager dManager = new DownloadManager();
			List<Scorm> sList = dbHelper.findDownloadedScorms(mode, course.get(i).getId());
			// Selection flags are cleared on load so a reload never carries old selections into
			// the new rows.
			for (Scorm scorm : sList) {
				scorm.setFlag(false);
			}
			dManager.setmCourse(course.get(i));
			dManager.setmScorms(sList);
			list.add(dManager);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		// The edit toggle behaves differently per tab: on the pending tab it swaps pause/start for
		// delete/select-all inside the bottom bar; on the finished tab it shows the bottom bar on
		// entry and hides it on exit. Both paths clear every selection and tell the adapter the
		// mode.
		case R.id.tv_edit:
			if(rbDownload.isChecked()){
				if (!edit) {
					edit = true;
					// Tabs are disabled while editing so selection flags cannot be carried into
					// the other tab's list.
					rbDownload.setEnabled(false);
					rbCompleted.setEnabled(false);
					tv_edit.setText(R.string.tv_finish);
					deleteButton.setVisibility(View.VISIBLE);
					selectAll.setVisibility(View.VISIBLE);
					pause.setVisibility(View.GONE);
					start.setVisibility(View.GONE);
					deselectAll();
					adapter.setSelectMode(edit);
				} else {
					edit = false;
					rbDownload.setEnabled(true);
					rbCompleted.setEnabled(true);
					tv_edit.setText(R.string.tv_edit);
					deleteButton.setVisibility(View.GONE);
					selectAll.setVisibility(View.GONE);
					pause.setVisibility(View.VISIBLE);
					start.setVisibility(View.VISIBLE);
					deselectAll();
					adapter.setSelectMode(edit);
				}
				
			}else{
				if (!edit) {
					edit = true;
					rbDownload.setEnabled(false);
					rbCompleted.setEnabled(false);
					tv_edit.setText(R.string.tv_finish);
					llBottom.setVisibility(View.VISIBLE);
					deleteButton.setVisibility(View.VISIBLE);
					selectAll.setVisibility(View.VISIBLE);
					pause.setVisibility(View.GONE);
					start.setVisibility(View.GONE);
					deselectAll();
					adapter.setSelectMode(edit);
				} else {
					edit = false;
					rbDownload.setEnabled(true);
					rbCompleted.setEnabled(true);
					tv_edit.setText(R.string.tv_edit);
					llBottom.setVisibility(View.GONE);
					deselectAll();
					adapter.setSelectMode(edit);
				}
				
			}
			break;
		case R.id.btn_selete_all:
			// The flags are changed first and setData is called afterwards so the redraw shows the
			// new checkbox states.
			if (!allSelect) {
				selectAll.setText(R.string.btn_cancel_selete_all);
				selectAll();
				adapter.setData(list);
				allSelect = true;
				
			}else{
				selectAll.setText(R.string.btn_selete_all);
				deselectAll();
				allSelect = false;
				adapter.setData(list);
			}
			break;
		case R.id.btn_pause_download:
			// Every waiting course has its in-flight HTTP transfer cancelled by course_sco_id,
			// then the stored statuses are reset and the list is redrawn; when nothing is
			// incomplete the button does nothing.
			if (dbHelper.hasIncompleteDownloads()) {
				List<Download_Course> downloadingCourse = dbHelper.findWaitingCourses();
				for (int i = 0; i < downloadingCourse.size(); i++) {
					String course_sco_id = downloadingCourse.get(i).getCourse_sco_id(); 
					HttpHandler<File> handler = CourseDownloader.handlers.get(course_sco_id);
					if (handler != null) { 
						handler.cancel(); 
					}
				}

				dbHelper.resetDownloadStatuses();
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.btn_start_download:
			// Either a lost network or an empty list shows the network-unavailable toast; the list
			// is redrawn in both cases.
			if (httpUtils.isNetworkAvailable() 
					&& list.size()>0) {
				downloadService.startAllDownloads();
			} else {
				AlertUtils.showToast(this, R.string.network_not_available,
						Toast.LENGTH_SHORT);
			}  
			adapter.notifyDataSetChanged(); 
			break;
		case R.id.btn_detele:
			// Deletion is only confirmed when at least one scorm is flagged; the actual collection
			// is repeated in deleteSelected after the user agrees.
			List<Scorm> selected = new ArrayList<Scorm>();
			for (int i = 0; i < adapter.downloadList.size(); i++) {
				for (Scorm scorm : adapter.downloadList.get(i).getmScorms()) {
					if (scorm.getFlag()) {
						selected.add(scorm);
					}
				}
			}
			if (selected.size() > 0) {				
				confirmDelete();
			} else {
				AlertUtils.showToastText(activity, "请选择删除课程！", Toast.LENGTH_SHORT);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 全不选
	 */
	public void deselectAll() {
		// Clears flags in the activity's list only; callers redraw through setData or
		// setSelectMode themselves.
		for (int i = 0; i < list.size(); i++) {
			for (Scorm scorm : list.get(i).getmScorms()) {
				scorm.setFlag(false);
			}
		}
	}

	/**
	 * 全选
	 */
	public void selectAll() {
		for (int i = 0; i < list.size(); i++) {
			for (Scorm scorm : list.get(i).getmScorms()) {
				scorm.setFlag(true);
			}
		}
	}

	@SuppressLint("UseValueOf")
	public void updateStorageInfo() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		long availableBlocks = stat.getAvailableBlocks();
		// Block count times block size gives bytes; both are longs so the product does not wrap in
		// int range.
		long totalSize = totalBlocks * blockSize;
		long availSize = availableBlocks * blockSize;
		String text = "总空间:"
				+ Formatter.formatFileSize(activityContext, totalSize) + "" + "/"
				+ "剩余:"
				+ Formatter.formatFileSize(activityContext, availSize) + "";
		sizeText.setText(text);
		long size = ((totalSize - availSize) * 100 / totalSize);
		sizeProgress.setMax(100);
		sizeProgress.setProgress(new Long(size).intValue());
	}

	/**
	 * Switching tabs reloads that tab's rows and sets which bottom bar is visible; in edit mode
	 * the newly checked button is unchecked again and no reload happens. Groups are re-expanded in
	 * every case because setData may bring new groups.
	 */
	private class TabCheckedListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) { 
			if(checkedId == rbDownload.getId()){
				if(!edit){
					llBottom.setVisibility(View.VISIBLE);
					downloadBottom.setVisibility(View.GONE);
					deleteButton.setVisibility(View.GONE);
					selectAll.setVisibility(View.GONE);
					pause.setVisibility(View.VISIBLE);
					start.setVisibility(View.VISIBLE);
					rbDownload.setChecked(true);
					loadDownloadList(0);
					adapter.setData(list);
				}else{
					rbDownload.setChecked(false);
				}
				// 将列表展开
				int gCount = adapter.getGroupCount();
				for (int i = 0; i < gCount; i++) {
					courseList.expandGroup(i);
				}
			}else if(checkedId == rbCompleted.getId()){
				// Storage figures are refreshed before the edit check, so they update even when
				// the switch is undone.
				updateStorageInfo();
				if(!edit){
					llBottom.setVisibility(View.GONE);
					downloadBottom.setVisibility(View.VISIBLE);
					rbCompleted.setChecked(true);
					loadDownloadList(5);
					adapter.setData(list);
				}else{
					rbCompleted.setChecked(false);
				}
				// 将列表展开
				int gCount = adapter.getGroupCount();
				for (int i = 0; i < gCount; i++) {
					courseList.expandGroup(i);
				}
			}
		}

	}

	/**
	 * 同步下载库
	 * 
	 */
	private class DownloadSyncTask extends AsyncTask<String, Void, String> {     
		String result = null;
 
		@Override
		protected String doInBackground(String... params) {
			return syncInBackground(params); 
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected String syncInBackground(String... params) {
			httpUtils.syncStudy(dbHelper, sessionKey, userId);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			finishSync(result);
		}

		protected void finishSync(String result) {
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The sync only starts when the network is up and the database reports at least one active
		// scorm sync, so leaving the screen offline does nothing.
		if (httpUtils.isNetworkAvailable() && dbHelper.findActiveScormSyncs().size() > 0) {
			new DownloadSyncTask().execute();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releasing here balances the registration done in onStart.
		application.releaseHandler(handler);
	}

	/**
	 * Not cancelable by back or outside touch, so the user must choose confirm or cancel; only
	 * confirm calls deleteSelected.
	 */
	public void confirmDelete() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("确定删除已选下载！")
				.setCancelable(false)
				.setPositiveButton(
						activity.getResources().getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								deleteSelected();
								
							}
						})
				.setNegativeButton(
						activity.getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).show();
	}

	/**
	 * Collects flagged scorms from the adapter's rows, cancels and deletes each, starts the next
	 * queued download, reloads the current tab and then leaves edit mode with the same view
	 * changes as the edit toggle.
	 */
	public void deleteSelected() {
		List<Scorm> selected = new ArrayList<Scorm>();
		for (int i = 0; i < adapter.downloadList.size(); i++) {
			for (Scorm scorm : adapter.downloadList.get(i).getmScorms()) {
				if (scorm.getFlag()) {
					selected.add(scorm);
				}
			}
		}
		selectAll.setText(R.string.btn_selete_all);
		allSelect = false;
		for (int i = 0; i < selected.size(); i++) {
			deleteScorm(selected.get(i));
		}
		// 开始下一个
		downloadService.startNextDownload();

		if (rbDownload.isChecked()) {
			loadDownloadList(0);
		} else {
			loadDownloadList(5);
		}
		// The reload above created new Scorm objects with cleared flags, so the later deselectAll
		// acts on fresh data.
		adapter.setData(list);
		selected.clear();
		updateStorageInfo(); 

		if(rbDownload.isChecked()){ 
			edit = false;
			rbDownload.setEnabled(true);
			rbCompleted.setEnabled(true);
			tv_edit.setText(R.string.tv_edit);
			deleteButton.setVisibility(View.GONE);
			selectAll.setVisibility(View.GONE);
			pause.setVisibility(View.VISIBLE);
			start.setVisibility(View.VISIBLE);
			deselectAll();
			adapter.setSelectMode(edit);
		}else{
			edit = false;
			rbDownload.setEnabled(true);
			rbCompleted.setEnabled(true);
			tv_edit.setText(R.string.tv_edit);
			llBottom.setVisibility(View.GONE);
			deselectAll();
			adapter.setSelectMode(edit);
		}
	}

	/**
	 * Cancels any running transfer for this scorm before removing its database record, so a
	 * transfer is not left writing for a deleted entry.
	 */
	private void deleteScorm(Scorm scorm) {
		HttpHandler<File> handler = CourseDownloader.handlers.get(scorm.getCourse_sco_id());
		if (handler != null) {
			handler.cancel();
		}
		dbHelper.deleteScormDownload(scorm);
	}

	public void openPdf(Scorm scorm, String courseNo,int userCourseId) {
		// The PDF is expected as 1.pdf inside the folder named by the first segment of sco_url.
		String path = MyApplication.getCourseSubDir(courseNo, scorm.getSco_url().split("/")[0]);
		Intent intent = new Intent(activity, PDFActivity.class);
		// Type 8 is passed both here and for web video; its meaning is decided by the receiving
		// activity.
		intent.putExtra("type", 8);
		intent.putExtra("scoName",scorm.getSco_name());
		intent.putExtra("PDFStr",path + "/1.pdf");
		intent.putExtra("user_course_id", userCourseId);
		startActivity(intent);
	}

	 
	private void openWebVideo(Scorm scorm,Course course,int userCourseId){ 
			Intent intent = new Intent(activity, WebVideoActivity.class); 
			Bundle bundle = new Bundle();	
			bundle.putSerializable("scrom", scorm);
			bundle.putSerializable("course", course); 
			intent.putExtras(bundle);
			intent.putExtra("type", 8);
			intent.putExtra("user_course_id", userCourseId);
			startActivity(intent);
	}
	

	public void openSingleVideo(Scorm scorm, Course course,int userCourseId) { 
		Intent intent = new Intent(activity, SingleVideoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("scrom", scorm);
		bundle.putSerializable("course", course); 
		intent.putExtra("user_course_id", userCourseId);
		intent.putExtras(bundle);
		startActivity(intent); 
	}
	
	/**
	 * Holds the user courses found for the last clicked course; the popup's item listener reads
	 * positions from this field.
	 */
	List<User_Course> uncompleteComplete = new ArrayList<User_Course>();
	List<User_Course> userCourses = new ArrayList<User_Course>();
	/**
	 * Looks up the user's enrolments for the course: more than one shows a picker popup, exactly
	 * one is used directly, and null or empty does nothing. childPosition -1 means a group click
	 * and opens the course detail page; any other value opens that scorm by courseware type.
	 */
	public void handleCourseClick(Course course,final int groupPosition,final int childPosition){
		userCourses = dbHelper.findUserCourses(course.getCourse_id());
		if(userCourses !=null && userCourses.size()>1){
			View contentView = getLayoutInflater().inflate(R.layout.popup_download, null);  
	        // The popup is sized to two thirds of the screen width and height and centred on the
	        // root layout.
	        popupWindow = new PopupWindow(contentView,  
	      		  MyApplication.getScreenWidth() *2/ 3, MyApplication.getScreenHeight() *2/3 , true);  
	        popupWindow.setBackgroundDrawable(new BitmapDrawable());  
	        popupWindow.showAtLocation((View) findViewById(R.id.rl_main), Gravity.CENTER,0,0);  
	        popupWindow.setFocusable(true);  
	        popupWindow.update(); 
			
			ListView mListView = (ListView)contentView.findViewById(R.id.mListview);
			popupAdapter = new UserCourseAdapter(activity, userCourses);
			mListView.setAdapter(popupAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent,
						View view, int position, long id) {
					// The popup is dismissed before routing so it does not stay over the started
					// activity.
					popupWindow.dismiss();
					User_Course userCourse = userCourses.get(position);
					 
							if(childPosition != -1){ 
									int type = course.getCourseware_type();
									Scorm scorm = adapter.downloadList.get(groupPosition).getmScorms().get(childPosition);
									// Courseware types 1 and 7 open the single video player, 2 the
									// PDF viewer, 3 the packaged course, 5 the web video; other
									// types do nothing.
									switch (type) {
									case 1:
									case 7:
										openSingleVideo(scorm, course,userCourse.getUser_course_id());
										break;
									case 2:
										openPdf(scorm, course.getCourse_no(),userCourse.getUser_course_id());
										break;
									case 3:
										openStudyCourse(scorm, course,userCourse.getUser_course_id());
										break;
									case 5:
										openWebVideo(scorm, course,userCourse.getUser_course_id());
										break;
									default:
										break;
									}
								}else{
									Intent intent = new Intent(activity, CourseDetailOneActivity.class);
									intent.putExtra("course_id", course.getCourse_id());
									intent.putExtra("class_id", userCourse.getClass_id());
									intent.putExtra("user_course_id", userCourse.getUser_course_id());
									// A non-zero class_id adds courseType 2; with class_id 0 the
									// extra is left out.
									if(userCourse.getClass_id() != 0){
										intent.putExtra("courseType", 2);
									}
									activity.startActivity(intent);
								} 
				}
			});
		}else if(userCourses !=null && userCourses.size()==1){ 
			// Same routing as the popup branch, without asking the user to pick.
			User_Course userCourse = userCourses.get(0);
			
					if(childPosition != -1){ 
								int type = course.getCourseware_type();
								Scorm scorm = adapter.downloadList.get(groupPosition).getmScorms().get(childPosition);
								switch (type) {
								case 1:
								case 7:
									openSingleVideo(scorm, course,userCourses.get(0).getUser_course_id());
									break;
								case 2:
									openPdf(scorm, course.getCourse_no(),userCourses.get(0).getUser_course_id());
									break;
								case 3:
									openStudyCourse(scorm, course,userCourses.get(0).getUser_course_id());
									break;
								case 5:
									openWebVideo(scorm, course,userCourses.get(0).getUser_course_id());
									break;
								default:
									break;
								} 
								
					}else{
						Intent intent = new Intent(activity, CourseDetailOneActivity.class);
						intent.putExtra("course_id", course.getCourse_id());
						intent.putExtra("class_id", userCourse.getClass_id());
						intent.putExtra("user_course_id", userCourse.getUser_course_id());
						// As in the popup branch, courseType 2 is only sent for a user course that
						// belongs to a class.
						if(userCourse.getClass_id() != 0){
							intent.putExtra("courseType", 2);
						}
						activity.startActivity(intent);
					} 
			
		} 
	}

	 
}
