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
import com.callerix.cloudclassroom_nxwy.bean.MyCourseComparator;
import com.callerix.cloudclassroom_nxwy.bean.TCourse;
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

/**
 * Shows the teaching schedule as horizontally scrolling date tabs, one per day, each listing that
 * day's courses.
 */
public class TeachSchdeulActivity extends BaseActivity implements View.OnClickListener {

	private HorizontalScrollView mTabHost; // 日期标签的ScrollView
	private LinearLayout tabsContent; // 日期标签的LinearLayout
	private ArrayList<TextView> mStrTxtOp; // 日期标签列表
	private int currentSelectedPosition=0;	// 赋一个初值
	private int mScreen3; // 屏幕宽度
	private int mScreenHeight3;
	private List<TCourse> courses; //课表列表
	private CourseScheduleAdapter courseAdapte; //课表适配器
	private ListView mList;	//课表列表控件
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
	        courseFileName = MyApplication.getUserJsonDir()+"/"+classid+"_course.json";
	        DisplayMetrics dm = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(dm);
	        mScreen3 = dm.widthPixels;
	        mScreenHeight3 = dm.heightPixels;
	        //横向滚动条切换标签
        	itemWidth = (int) (mScreen3/3.0 + 0.5);
        	//加载课表
        	loadSchedule();
	 }
	 
	 
	 //加载课表
	 private void loadSchedule(){
		// 获取控件
		TextView mTopTtileTxt = (TextView) findViewById(R.id.tv_title);

		// 图标监听
		findViewById(R.id.iv_back).setOnClickListener(this);

		mTopTtileTxt.setText("教学日程");

		mTabHost = (HorizontalScrollView) findViewById(R.id.hsv_view);

		tabsContent = (LinearLayout) findViewById(R.id.hsv_content);

		mList = (ListView) findViewById(R.id.mList);
		
		if (httpUtils.isNetworkAvailable()) {
			loadingDialog.show();
			getVersionName();
		} else {
			loadCourses();
		}

	 }

	/**
	 * 生成日期标签，并选中与当前日期最接近的一天
	 */
	private void buildDateTabs(String time){

		mStrTxtOp = new ArrayList<TextView>();
		String month_before = null;

			for (int j = 0; j < courses.size(); j++) {
				final TextView view_month = new TextView(this);
				mStrTxtOp.add(view_month);
				final String month = courses.get(j).getCourse_date();

				// Drops the first five characters, the length of the "yyyy年" prefix in the format
				// used for time.
				view_month.setText(month.substring(5));
				view_month.setGravity(Gravity.CENTER);
				tabsContent.addView(view_month,
						(int) (mScreen3 / 3 + 0.5F),
								LinearLayout.LayoutParams.MATCH_PARENT);
				view_month.setTextAppearance(TeachSchdeulActivity.this, R.style.Variable);
				
				//当前时间和最接近的时间
				if(j==0){
					if(month.compareTo(time)>=0){
					view_month.setTextAppearance(TeachSchdeulActivity.this, R.style.VariableCheck);
					currentSelectedPosition = j;
					}
				}else if(j==(courses.size()-1)){
					if(month.compareTo(time)<=0){
					view_month.setTextAppearance(TeachSchdeulActivity.this, R.style.VariableCheck);
					currentSelectedPosition = courses.size()-1;
					}
				}else{
					 month_before = courses.get(j-1).getCourse_date();
					
				if((month.compareTo(time)>=0)&&(month_before.compareTo(time)<0)){
					view_month.setTextAppearance(TeachSchdeulActivity.this, R.style.VariableCheck);
					currentSelectedPosition = j;
				}
			}
				// 每个标签的监听
				final int position = j;
				view_month.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Scrolling to one tab width before the tapped tab places it second of the
						// three visible ones. For tab 0 the negative offset is clamped to the
						// start.
						mTabHost.smoothScrollTo((position - 1) * itemWidth, 0);

						// 点击后标签效果
						for (TextView txtOp : mStrTxtOp) {
							txtOp.setTextAppearance(TeachSchdeulActivity.this, R.style.Variable);
						}

						view_month.setTextAppearance(TeachSchdeulActivity.this, R.style.VariableCheck);

						// 列表加载动画
						Animation animation = AnimationUtils.loadAnimation(TeachSchdeulActivity.this, R.anim.alpha_up);
						mList.startAnimation(animation);

						// 列表刷新
						courseAdapte.setCourses(courses.get(position).getmCoursesList());
					}
				});

		} 
			// Posted so the scroll runs after layout, when the tab widths exist.
			mTabHost.post(new Runnable() {
				
				@Override
				public void run() {
					mTabHost.smoothScrollTo((currentSelectedPosition - 1) * itemWidth, 0);
					mTabHost.scrollTo((currentSelectedPosition - 1) * itemWidth, 0);
				}
			});
			// Replaces the day-0 list that loadCourses set with the selected day's courses.
			courseAdapte.setCourses(courses.get(currentSelectedPosition).getmCoursesList());
	}
	
	// 下载课表数据
	private void getVersionName() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("class_id", classid);

		httpUtils.getHttpUtils().download(
				HttpRequest.HttpMethod.POST, "https://portal.example/tm/device/clazz!schedule.do", courseFileName, params, false,
				new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> arg0) {
						loadingDialog.dismiss();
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
		// A null result leaves the screen without tabs or a list.
		courses = dataHelper.loadCourses(courseFileName);
		if (courses != null) {
			// 用Collections工具类排序
			MyCourseComparator comparator = new MyCourseComparator();
			// The tab selection compares each date with the one before it, so it relies on this
			// order.
			Collections.sort(courses, comparator);

			// 获取当前时间
			Date date = new Date(System.currentTimeMillis());
			// Zero-padded, fixed-width fields make string comparison follow date order.
			SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
			String time = format.format(date);

			// 实例化adapte
			courseAdapte = new CourseScheduleAdapter(this, courses
					.get(0).getmCoursesList());
			mList.setAdapter(courseAdapte);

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
