/*
 * Shows one class's schedule as a row of scrollable date tabs above a list of that day's courses.
 * onCreate reads the class id and screen width. loadSchedule then either downloads the schedule
 * JSON to the class's file or, when offline, goes straight to loadCourses. Both download callbacks
 * also end in loadCourses, which parses the file, sorts the days and creates the adapter. It then
 * calls buildDateTabs, which needs that adapter and today's date string to pick a tab and scroll
 * to it. Each tab click swaps the adapter's course list for that day's list.
 */
package com.callerix.cloudclassroom_nxwy.ui;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.adapter.CourseScheduleAdapter;
import com.callerix.cloudclassroom_nxwy.bean.ScheduleDayComparator;
import com.callerix.cloudclassroom_nxwy.bean.ScheduleDay;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TeachSchdeulActivity extends BaseActivity implements View.OnClickListener {

	private HorizontalScrollView tabScrollView; // 日期标签的ScrollView
	private LinearLayout tabsContent; // 日期标签的LinearLayout
	private ArrayList<TextView> dateTabs; // 日期标签列表
	/**
	 * Index of the highlighted day; when no rule in buildDateTabs matches, it stays 0 and the
	 * first day is shown.
	 */
	private int currentSelectedPosition=0;	// 赋一个初值
	private int displayWidth; // 屏幕宽度
	private int displayHeight;
	private List<ScheduleDay> courses; //课表列表
	private CourseScheduleAdapter courseAdapter; //课表适配器
	private ListView mList;	//课表列表控件
	/**
	 * A third of the screen width, rounded: 1080 px gives (int)(360 + 0.5) = 360, so three tabs
	 * fill the visible row.
	 */
	private int itemWidth; //每个标签的宽度
	private String classid;
	private String courseFileName;//课表文件路径
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_teach_schdeul);
	        
	        // Each class keeps its own schedule file, so a failed download or an offline open shows
	        // only what this class's last download left.
	        classid = getIntent().getStringExtra("class_id");
	        // e.g. class id 42 gives <user json dir>/42_course.json; downloads write this file and
	        // loadCourses reads it.
	        courseFileName = MyApplication.getUserJsonDir()+"/"+classid+"_course.json";
	        DisplayMetrics dm = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(dm);
	        displayWidth = dm.widthPixels;
	        displayHeight = dm.heightPixels;
	        //横向滚动条切换标签
        	itemWidth = (int) (displayWidth/3.0 + 0.5);
        	//加载课表
        	loadSchedule();
	 }
	 
	 
	 //加载课表
	 private void loadSchedule(){
		// 获取控件
		TextView titleView = (TextView) findViewById(R.id.tv_title);

		// 图标监听
		findViewById(R.id.iv_back).setOnClickListener(this);

		titleView.setText("教学日程");

		tabScrollView = (HorizontalScrollView) findViewById(R.id.hsv_view);

		tabsContent = (LinearLayout) findViewById(R.id.hsv_content);

		mList = (ListView) findViewById(R.id.mList);
		
		// When offline, the schedule comes only from the file a previous download left.
		if (httpUtils.isNetworkAvailable()) {
			loadingDialog.show();
			downloadSchedule();
		} else {
			loadCourses();
		}

	 }

	/**
	 * 生成日期标签，并选中与当前日期最接近的一天
	 */
	private void buildDateTabs(String time){

		// tabsContent is not cleared first, so calling this again would append a second set of
		// tabs.
		dateTabs = new ArrayList<TextView>();
		String previousDate = null;

			for (int j = 0; j < courses.size(); j++) {
				final TextView dateTab = new TextView(this);
				dateTabs.add(dateTab);
				final String courseDate = courses.get(j).getCourse_date();

				// The label drops the first five characters of the stored date.
				dateTab.setText(courseDate.substring(5));
				dateTab.setGravity(Gravity.CENTER);
				// Tab width is displayWidth / 3 with integer division, e.g. 1000 px gives 333.
				tabsContent.addView(dateTab,
						(int) (displayWidth / 3 + 0.5F),
								LinearLayout.LayoutParams.MATCH_PARENT);
				dateTab.setTextAppearance(TeachSchdeulActivity.this, R.style.Variable);
				
				//当前时间和最接近的时间
				if(j==0){
					// First day: selected when it falls on or after today, i.e. when the whole
					// schedule lies today or later.
					if(courseDate.compareTo(time)>=0){
					dateTab.setTextAppearance(TeachSchdeulActivity.this, R.style.VariableCheck);
					currentSelectedPosition = j;
					}
				}else if(j==(courses.size()-1)){
					// Last day: selected when it falls on or before today, so a schedule that lies
					// wholly in the past opens on its final day.
					if(courseDate.compareTo(time)<=0){
					dateTab.setTextAppearance(TeachSchdeulActivity.this, R.style.VariableCheck);
					currentSelectedPosition = courses.size()-1;
					}
				}else{
					 // Middle days: a tab is selected when it is on or after today and its
					 // predecessor is before today, i.e. the first upcoming day.
					 previousDate = courses.get(j-1).getCourse_date();
					
				// The comparison is lexicographic on strings, so it follows calendar order only
				// when course dates are written in the same pattern as time.
				if((courseDate.compareTo(time)>=0)&&(previousDate.compareTo(time)<0)){
					dateTab.setTextAppearance(TeachSchdeulActivity.this, R.style.VariableCheck);
					currentSelectedPosition = j;
				}
			}
				// 每个标签的监听
				final int position = j;
				// position is captured per tab, so each listener loads its own day's courses.
				dateTab.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Scrolling to one tab width before the clicked tab puts it in the middle
						// of three visible tabs, e.g. position 4 with width 360 scrolls to 1080.
						// For position 0, the scroll view clamps the negative offset.
						tabScrollView.smoothScrollTo((position - 1) * itemWidth, 0);

						// 点击后标签效果
						for (TextView tab : dateTabs) {
							tab.setTextAppearance(TeachSchdeulActivity.this, R.style.Variable);
						}

						dateTab.setTextAppearance(TeachSchdeulActivity.this, R.style.VariableCheck);

						// 列表加载动画
						Animation animation = AnimationUtils.loadAnimation(TeachSchdeulActivity.this, R.anim.alpha_up);
						mList.startAnimation(animation);

						// 列表刷新
						courseAdapter.setCourses(courses.get(position).getmCoursesList());
					}
				});

		} 
			// Posted so the scroll runs after the tabs are laid out; before layout the scroll
			// range is empty.
			tabScrollView.post(new Runnable() {
				
				@Override
				public void run() {
					// An animated scroll and an immediate scroll go to the same offset, leaving
					// the selected tab in the middle slot.
					tabScrollView.smoothScrollTo((currentSelectedPosition - 1) * itemWidth, 0);
					tabScrollView.scrollTo((currentSelectedPosition - 1) * itemWidth, 0);
				}
			});
			// Replaces the first day's list, set in loadCourses, with the selected day's list.
			courseAdapter.setCourses(courses.get(currentSelectedPosition).getmCoursesList());
	}
	
	// 下载课表数据
	private void downloadSchedule() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("class_id", classid);

		httpUtils.getHttpUtils().download(
				HttpRequest.HttpMethod.POST, "https://portal.example/tm/device/clazz!schedule.do", courseFileName, params, false,
				new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> arg0) {
						loadingDialog.dismiss();
						// A failed download also goes to loadCourses, which shows the file's
						// earlier contents if there are any.
						loadCourses();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						loadingDialog.dismiss();
						loadCourses();
					}
				});

	}
	
	
	// 读取课表并显示
	private void loadCourses() {
		// A null result leaves the screen with neither tabs nor a list.
		courses = dataHelper.loadCourses(courseFileName);
		if (courses != null) {
			// 用Collections工具类排序
			ScheduleDayComparator comparator = new ScheduleDayComparator();
			// buildDateTabs compares each day with the one before it, so its selection rules rely
			// on this order.
			Collections.sort(courses, comparator);

			// 获取当前时间
			Date date = new Date(System.currentTimeMillis());
			// Today as text, compared against the course_date strings in buildDateTabs.
			SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
			String time = format.format(date);

			// 实例化adapte
			courseAdapter = new CourseScheduleAdapter(this, courses
					.get(0).getmCoursesList());
			// The adapter must exist before buildDateTabs runs, because that method calls
			// setCourses on it.
			mList.setAdapter(courseAdapter);

			// 初始化课表控件
			buildDateTabs(time);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back: // 返回
			finish();
			break;
		}
		
	}

}
