/*
 * Course search screen with a keyword field and a drop-down filter popup offering years, required
 * or elective courses, and subject or job channels. Each filter tap and each keyword submit goes
 * through searchCourses, which picks the endpoint and parameter from a type code, downloads the
 * reply into one shared JSON file and puts the parsed courses in the list. Pressing the navigation
 * button calls loadChannels("1"), whose success chains loadChannels("2"), filling the subject list
 * and then the job list inside the popup. The navigation button's text turns gray when the popup
 * opens and white whenever it is dismissed.
 */
package com.callerix.cloudclassroom_nxwy.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.adapter.ChannelAdapter;
import com.callerix.cloudclassroom_nxwy.adapter.CourseAdapter;
import com.callerix.cloudclassroom_nxwy.bean.SearchChannel;
import com.callerix.cloudclassroom_nxwy.bean.DownCourse;
import com.callerix.cloudclassroom_nxwy.view.MyListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

//搜索
public class SerachActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Six year labels showing the current year down to five years back; a tapped label's text is
	 * sent as the year filter.
	 */
	private TextView yearText1, yearText2, yearText3, yearText4, yearText5,
			yearText6, requiredCourseText, electiveCourseText;
	private LinearLayout popupLayout;
	private MyListView jobList, subjectList;
	private InputMethodManager imm;
	private ChannelAdapter jobChannelAdapter, subjectChannelAdapter;
	private String channelJsonPath, courseJsonPath;
	/**
	 * Last parsed channel list; each successful loadChannels overwrites it, so after the full
	 * chain it holds the job channels.
	 */
	private ArrayList<SearchChannel> channels;
	boolean active = true;
	/**
	 * Built in initFilterPopup and null before it; the click handlers rely on onCreate having run
	 * it.
	 */
	PopupWindow filterPopup = null;
	private SimpleDateFormat format;
	private int currentYear;
	private String yearStr;
	private View popupView;
	private TextView cancelButton,navButton;
	private SearchView searchView;
	/**
	 * Null until the first successful search; the adapter is built with that null and gets parsed
	 * lists through setCourses.
	 */
	private List<DownCourse> courses;
	private ListView courseList;
	private CourseAdapter courseAdapter;
	private View titleBar;
	/**
	 * Endpoint chosen by searchCourses for the request it is about to send.
	 */
	private String requestUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_serach);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// initViews must run first, because initFilterPopup uses navButton. Both must run before
		// the year labels are set below, since the labels are created in initFilterPopup.
		initViews();
		initFilterPopup();
		// Formats the current year with four digits in the default time zone; for year N the
		// labels read N down to N-5.
		format = new SimpleDateFormat("yyyy");
		yearStr = format.format(new Date());
		currentYear = Integer.parseInt(yearStr);
		yearText1.setText("" + currentYear);
		yearText2.setText("" + (currentYear - 1));
		yearText3.setText("" + (currentYear - 2));
		yearText4.setText("" + (currentYear - 3));
		yearText5.setText("" + (currentYear - 4));
		yearText6.setText("" + (currentYear - 5));
		subjectChannelAdapter = new ChannelAdapter(this);
		jobChannelAdapter = new ChannelAdapter(this);
		subjectList.setAdapter(subjectChannelAdapter);
		courseAdapter = new CourseAdapter(activityContext,courses,10); 
		courseList.setAdapter(courseAdapter);
		courseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				DownCourse course = (DownCourse) courseAdapter.getItem(arg2);
				Intent intent = new Intent(activity,CourseDetailOneActivity.class);
				intent.putExtra("course_id", course.getId());
				activity.startActivity(intent);
			}
		});

		// Subject and job channel taps both search with type code 3, sending the channel id.
		subjectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				SearchChannel channel = (SearchChannel) subjectChannelAdapter.getItem(arg2);
				searchCourses(userId, "3", channel.getId() + "");
				navButton.setTextColor(Color.WHITE);
				filterPopup.dismiss();
			}
		});

		jobList.setAdapter(jobChannelAdapter);
		jobList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				SearchChannel channel = (SearchChannel) jobChannelAdapter.getItem(arg2);
				searchCourses(userId, "3", channel.getId() + "");
				navButton.setTextColor(Color.WHITE);
				filterPopup.dismiss();
			}
		});

		// The search field stays expanded instead of collapsing to an icon.
		searchView.setIconifiedByDefault(false);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {	
			@Override
			public boolean onQueryTextSubmit(String query) {
				// An empty query only clears the list's text filter, and a non-empty one sends
				// nothing while offline; in every case the list jumps to the top, the keyboard
				// hides and the field is cleared.
				if (TextUtils.isEmpty(query)) {
					courseList.clearTextFilter();
				} else if (httpUtils.isNetworkAvailable()) {
					searchCourses(userId, "4", query);
				}
				courseList.setSelection(0);
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				imm.hideSoftInputFromWindow(navButton.getWindowToken(),0);
				searchView.setQuery("", false);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Returning false leaves typing to the SearchView's default handling; nothing is
				// searched until submit.
				return false;
			}
		});
	}

	public void initViews(){
		titleBar = findViewById(R.id.title);
		cancelButton = (TextView) findViewById(R.id.tv_cancel);
		navButton = (TextView) findViewById(R.id.tv_coursenavigation);
		courseList = (ListView) findViewById(R.id.listView2);
		searchView = (SearchView) findViewById(R.id.search);
		cancelButton.setOnClickListener(this);
	}

	public void initFilterPopup() {
		// 自定义布局文件
		popupView = LayoutInflater.from(this).inflate(R.layout.activity_popup_window, null);
		yearText1 = (TextView) popupView.findViewById(R.id.year01);
		yearText2 = (TextView) popupView.findViewById(R.id.year02);
		yearText3 = (TextView) popupView.findViewById(R.id.year03);
		yearText4 = (TextView) popupView.findViewById(R.id.year04);
		yearText5 = (TextView) popupView.findViewById(R.id.year05);
		yearText6 = (TextView) popupView.findViewById(R.id.year06);
		popupLayout = (LinearLayout) popupView.findViewById(R.id.layout);
		requiredCourseText = (TextView) popupView.findViewById(R.id.requiredCourse);
		electiveCourseText = (TextView) popupView.findViewById(R.id.electiveCourse);
		subjectList = (MyListView) popupView.findViewById(R.id.subjectlist);
		jobList = (MyListView) popupView.findViewById(R.id.joblist);

		yearText1.setOnClickListener(this);
		yearText2.setOnClickListener(this);
		yearText3.setOnClickListener(this);
		yearText4.setOnClickListener(this);
		yearText5.setOnClickListener(this);
		yearText6.setOnClickListener(this);
		requiredCourseText.setOnClickListener(this);
		electiveCourseText.setOnClickListener(this);
		navButton.setOnClickListener(this);

		// 获取焦点
		popupLayout.setFocusable(true);
		popupLayout.setFocusableInTouchMode(true);
		popupLayout.requestFocus();

		// The popup covers the full width and height and starts unfocusable; the next line makes
		// it focusable.
		filterPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, false);
		// 设置popUpWindow能够响应外部区域的事件
		filterPopup.setFocusable(true);
		// A PopupWindow needs a background drawable to be dismissed by an outside touch or the
		// back key.
		filterPopup.setBackgroundDrawable(new BitmapDrawable());
		// 监听
		filterPopup.getContentView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				filterPopup.setFocusable(false);
				filterPopup.dismiss();
				navButton.setTextColor(Color.WHITE);
				return false;
			}
		});

		// 弹出框消失监听器
		filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				navButton.setTextColor(Color.WHITE);
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.serach, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		// Each filter case runs one search, restores the button colour and closes the popup.
		switch(v.getId()){
		//年份1
		case R.id.year01:
			searchCourses(userId, "2", yearText1.getText() + "");
			navButton.setTextColor(Color.WHITE);
			yearText1.setInputType(InputType.TYPE_NULL);
			filterPopup.dismiss();
			break;
		//年份2
		case R.id.year02:
			searchCourses(userId, "2", yearText2.getText() + "");
			navButton.setTextColor(Color.WHITE);
			yearText2.setInputType(InputType.TYPE_NULL);
			filterPopup.dismiss();
			break;
		//年份3
		case R.id.year03:
			searchCourses(userId, "2", yearText3.getText() + "");
			navButton.setTextColor(Color.WHITE);
			yearText3.setInputType(InputType.TYPE_NULL);
			filterPopup.dismiss();
			break;
		//年份4
		case R.id.year04:
			searchCourses(userId, "2", yearText4.getText() + "");
			navButton.setTextColor(Color.WHITE);
			yearText4.setInputType(InputType.TYPE_NULL);
			filterPopup.dismiss();
			break;
		//年份5
		case R.id.year05:
			searchCourses(userId, "2", yearText5.getText() + "");
			navButton.setTextColor(Color.WHITE);
			yearText5.setInputType(InputType.TYPE_NULL);
			filterPopup.dismiss();
			break;
		//年份6
		case R.id.year06:
			searchCourses(userId, "2", yearText6.getText() + "");
			yearText6.setInputType(InputType.TYPE_NULL);
			navButton.setTextColor(Color.WHITE);
			filterPopup.dismiss();
			break;
		//选修课
		case R.id.electiveCourse:
			// Elective courses are searched with type value 1, required ones with 0.
			searchCourses(userId, "1", "1");
			navButton.setTextColor(Color.WHITE);
			electiveCourseText.setInputType(InputType.TYPE_NULL);
			filterPopup.dismiss();
			break;
		//必修课
		case R.id.requiredCourse:
			searchCourses(userId, "1", "0");
			navButton.setTextColor(Color.WHITE);
			requiredCourseText.setInputType(InputType.TYPE_NULL);
			filterPopup.dismiss();
			break;
		case R.id.tv_coursenavigation:
			// The channel lists are fetched again on every press, including the press that closes
			// the popup.
			loadChannels("1");
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			imm.hideSoftInputFromWindow(v.getWindowToken(),0);
			filterPopup.setAnimationStyle(R.style.AnimationFade);
			// Toggles the popup: open it below the title bar and gray the button, or close it.
			if (filterPopup == null || !filterPopup.isShowing()) {
				filterPopup.showAsDropDown(titleBar);
				navButton.setTextColor(Color.GRAY);
			} else {
				filterPopup.dismiss();
				if (navButton.getTextColors().equals(Color.GRAY)) {
					navButton.setTextColor(Color.WHITE);
				}
			}
			break;
		case R.id.tv_cancel:
			// Cancel closes an open popup first; only with the popup closed does it hide the
			// keyboard and leave the screen.
			if(filterPopup.isShowing()){
				navButton.setTextColor(Color.WHITE);
				filterPopup.dismiss();
			}else{
				searchView.setFocusable(false);
				imm.hideSoftInputFromWindow(v.getWindowToken(),0);
				finish();
			}
			break;
		}
		// Runs after every click, clearing any text typed in the search field.
		searchView.setQuery("", false);
	}

	//按照类型搜索课程(type,year,channel,keyword)
	public void searchCourses(String userId, String searchType, String type_value) {
		// Every search writes the same file, so each reply replaces the previous one.
		courseJsonPath = MyApplication.getUserJsonDir() + "/reuire_mcourse.json";
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", userId);
		//type
		if (searchType.equals("1")) {
			params.addBodyParameter("type", type_value);
			requestUrl = "https://edu.training.example/tm/device/course!type.do";
			//year
		} else if (searchType.equals("2")) {
			params.addBodyParameter("year", type_value);
			requestUrl = "https://edu.training.example/tm/device/course!year.do";
			//channel
		} else if(searchType.equals("3")) {
			params.addBodyParameter("channel_id", type_value);
			requestUrl = "https://edu.training.example/tm/device/channel!course.do";
		}else if(searchType.equals("4")){
			params.addBodyParameter("keyword", type_value);
			requestUrl = "https://edu.training.example/tm/device/search.do";
		}
		// With a code outside 1 to 4 only user_id is sent, to whatever requestUrl held before.
		loadingDialog.show();
		httpUtils.getHttpUtils().download(HttpRequest.HttpMethod.POST,requestUrl,courseJsonPath,params,true,true,
				new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						// On success the parsed list replaces courses and the adapter's data; on
						// failure the previous results stay on screen.
						courses = dataHelper.parseCourseList(courseJsonPath);
						courseAdapter.setCourses(courses);
						loadingDialog.dismiss();
					}
					@Override
					public void onFailure(HttpException exception, String msg) {
						loadingDialog.dismiss();
					}
				});
	}

	// 获取频道列表
	public void loadChannels(final String channelType) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("channel_type", channelType);
		// 1是学科，2是职业
		if (channelType.equals("1")) {
			// Each channel type has its own cache file; any type other than 1 uses the type 2
			// file.
			channelJsonPath = MyApplication.getUserJsonDir() + "/1_channel.json";
		} else {
			channelJsonPath = MyApplication.getUserJsonDir() + "/2_channel.json";
		}
		httpUtils.getHttpUtils().download(HttpRequest.HttpMethod.POST,"https://edu.training.example/tm/device/channel.do",
				channelJsonPath, params, true, true,new RequestCallBack<File>() {
					// A failed request does nothing: after a failed type 1 load the type 2 load
					// never runs, and both lists keep their previous contents.
					@Override
					public void onFailure(HttpException exception, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						channels = dataHelper.parseChannelList(channelJsonPath);
						if (channelType.equals("1")) {
							subjectChannelAdapter.setChannels(SerachActivity.this, channels);
							// Loading type 2 only after type 1 succeeds keeps the two downloads
							// sequential; the type 2 call does not chain again.
							loadChannels("2");
						} else {
							jobChannelAdapter.setChannels(SerachActivity.this, channels);
						}
					}
				});
	}
	@Override
	public void onBackPressed() {
		// Unlike the cancel button, this path makes no popup check before finishing.
		searchView.setFocusable(false);
		searchView.setIconified(true);
		finish();
	}
	
}
