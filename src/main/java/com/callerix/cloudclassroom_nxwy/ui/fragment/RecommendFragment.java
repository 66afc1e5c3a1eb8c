/*
 * Builds the recommendation home page by downloading a JSON reply into a per-user file, parsing it
 * with Gson, and filling four areas from it: a banner pager with dots, a column of course
 * channels, a column of subject categories and a grouped teacher grid. The network path and the
 * offline path both end in showRecommendData, which reads only the file, so the page is always
 * built from what is on disk. The banner advances through one shared Timer whose tasks post
 * message 500 to a main-thread Handler. onResume and a finger lift schedule a task, while onPause
 * and a touch cancel it. Clicks open course, teacher, notice and settings screens, with extras
 * that choose what those screens list.
 */
package com.callerix.cloudclassroom_nxwy.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.adapter.SubjectAdapter;
import com.callerix.cloudclassroom_nxwy.adapter.TeacherRecyclerAdapter;
import com.callerix.cloudclassroom_nxwy.adapter.RecommendPagerAdapter;
import com.callerix.cloudclassroom_nxwy.adapter.RecommendCourseAdapter;
import com.callerix.cloudclassroom_nxwy.bean.Recommend;
import com.callerix.cloudclassroom_nxwy.bean.RecommendBig;
import com.callerix.cloudclassroom_nxwy.bean.RecommendCourse;
import com.callerix.cloudclassroom_nxwy.bean.RecommendSmall;
import com.callerix.cloudclassroom_nxwy.bean.RecommendTeacher;
import com.callerix.cloudclassroom_nxwy.bean.Recommend_Category;
import com.callerix.cloudclassroom_nxwy.bean.Subject;
import com.callerix.cloudclassroom_nxwy.bean.Teacher;
import com.callerix.cloudclassroom_nxwy.tools.AlertUtils;
import com.callerix.cloudclassroom_nxwy.tools.DisplayUtils;
import com.callerix.cloudclassroom_nxwy.tools.FileUtils;
import com.callerix.cloudclassroom_nxwy.ui.CourseDetailOneActivity;
import com.callerix.cloudclassroom_nxwy.ui.CourseListActivity;
import com.callerix.cloudclassroom_nxwy.ui.MainActivity;
import com.callerix.cloudclassroom_nxwy.ui.MicroActivity;
import com.callerix.cloudclassroom_nxwy.ui.NotificationActivity;
import com.callerix.cloudclassroom_nxwy.ui.RecommendSubjectActivity;
import com.callerix.cloudclassroom_nxwy.ui.SetActivity;
import com.callerix.cloudclassroom_nxwy.ui.TeacherMoreActivity;
import com.callerix.cloudclassroom_nxwy.view.BadgeView;
import com.callerix.cloudclassroom_nxwy.view.MyGridView;
import com.callerix.cloudclassroom_nxwy.view.MyRecyclerView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RecommendFragment extends BaseFragment {
	@ViewInject(R.id.ll_dot)
	LinearLayout dotLayout;
	@ViewInject(R.id.iv_more)
	ImageView moreIcon;
	@ViewInject(R.id.ll_view)
	LinearLayout channelContainer;
	@ViewInject(R.id.tv_channel)
	TextView channelName;
	@ViewInject(R.id.gv_course)
	MyGridView courseGrid;
	@ViewInject(R.id.badgeView)
	BadgeView unreadBadge;
	@ViewInject(R.id.link_list)
	LinearLayout linkList;
	@ViewInject(R.id.myrecview)
	MyRecyclerView teacherRecycler;
	@ViewInject(R.id.tv_teacher)
	TextView teacherTitle;
	@ViewInject(R.id.rl_teacher)
	RelativeLayout teacherHeader;
	@ViewInject(R.id.ll_cate_view)
	LinearLayout categoryContainer;
	@ViewInject(R.id.iv_cate_more)
	ImageView categoryMoreIcon;
	@ViewInject(R.id.tv_category_name)
	TextView categoryName;
	@ViewInject(R.id.gv_cate_subject)
	MyGridView categoryGrid;

	private Activity mActivity;
	/**
	 * Holds one dot per banner, at the same index as its banner; it is rebuilt by setupBanner each
	 * time data is shown.
	 */
	private ImageView[] dotViews;
	/**
	 * Shared by the timer thread (scrollToNextPage), the page listener and the Handler, which
	 * moves the pager to this index.
	 */
	private int currentPage;
	private TimerTask autoScrollTask;
	/**
	 * Scratch value for setupChannels: the display type handed to each channel's course adapter, 1
	 * for new, 2 for hot and 3 for anything else.
	 */
	private int type;
	private List<Teacher> nosocomialTeachers;
	private List<Teacher> lobbyTeachers;
	private List<Teacher> abroadTeachers;
	private List<Teacher> guowaimingshiTeachers;
	/**
	 * Per-user cache file that the download writes and showRecommendData reads; it is set in
	 * onCreateView before any request is made.
	 */
	private String filePath;

	private int dmWidth;
	private int dmHeight;

	@ViewInject(R.id.pull_refresh_scrollview)
	PullToRefreshScrollView pullScroll;
	@ViewInject(R.id.page_view)
	FrameLayout pageView;
	@ViewInject(R.id.vp)
	ViewPager viewPager;

	private List<RecommendBig> list_recommend_big = new ArrayList<RecommendBig>();
	private List<RecommendSmall> list_recommend_small = new ArrayList<RecommendSmall>();
	private List<Recommend_Category> list_category = new ArrayList<Recommend_Category>();

	/**
	 * False while a finger is on the banner, so a timer task that fires during a touch does not
	 * move the page.
	 */
	private boolean isScroll = true;
	/**
	 * One timer serves the whole fragment life. Tasks are cancelled one by one on pause and touch,
	 * and the timer itself is cancelled only in onDestroy.
	 */
	private Timer timer = new Timer();
	/**
	 * Flat list the teacher adapter shows: for each non-empty group, a title placeholder followed
	 * by up to three teachers.
	 */
	private List<Teacher> teacherItems = new ArrayList<Teacher>();
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 500) {
				viewPager.setCurrentItem(currentPage);
			}
		}
	};

	@Override
	public void onAttach(Activity mActivity) {
		super.onAttach(mActivity);
		this.mActivity = mActivity;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((MainActivity) getActivity()).setTabListener(new MainActivity.TabListener() {
		});

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_main, null);
		// Binds the @ViewInject fields and the @OnClick handler to this layout, so no field may be
		// used before this call.
		ViewUtils.inject(this, contentView);
		filePath = MyApplication.getUserJsonDir() + "/recommendJson.json";
		pullScroll.getLoadingLayoutProxy().setLastUpdatedLabel("");
		pullScroll.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// A pull reloads only when online. onRefreshComplete is called straight away, so the pull
		// header closes at once and the loading dialog shows progress instead.
		pullScroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if (networkUtils.isNetworkAvailable()) {
					loadingDialog.show();
					// 如果网络可用则下载
					requestRecommendData();
				} else {
					AlertUtils.showBottomToast(mActivity,
							R.string.network_not_available);
				}
				pullScroll.onRefreshComplete();
			}
		});
        teacherRecycler.setLayoutManager(new LinearLayoutManager(mActivity));

		// Offline start-up falls back to the cached file, which may be missing or old;
		// showRecommendData then shows an error toast if the file does not parse.
		if (networkUtils.isNetworkAvailable()) {
			loadingDialog.show();
			// 如果网络可用则下载
			requestRecommendData();
		} else {
			showRecommendData();
			AlertUtils.showBottomToast(mActivity,
					R.string.network_not_available);
		}
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		dmWidth = dm.widthPixels;
		dmHeight = dm.heightPixels;
		return contentView;
	}

	private void requestRecommendData() {
		// userId is inherited, and device is sent as the fixed value "2" on every request.
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", userId);
		params.addBodyParameter("device", "2");
		// The response is written to filePath, and both callbacks rebuild the page from that file,
		// so a failed request shows whatever copy is already on disk. A reply that comes after the
		// fragment has left its activity builds nothing.
		networkUtils.getHttpUtils().download(HttpRequest.HttpMethod.POST,
				"https://classroom.example/tm/device/recommend.do", filePath, params, true,
				new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						loadingDialog.dismiss();
						if (getActivity() != null) {
							showRecommendData();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						loadingDialog.dismiss();
						if (getActivity() != null) {
							showRecommendData();
						}
					}
				});
	}

	/**
	 * Gson returns null for a null or empty string, so a missing or blank file ends in the error
	 * toast. A reply whose status is not 1 also ends there.
	 */
	public void showRecommendData() {
		resizeLinkItems();
		// 读取文件并解析
		String jsonString = FileUtils.readFile(filePath);
		Gson gson = new Gson();
		Recommend data = gson.fromJson(jsonString, Recommend.class);

		if (data != null) {
			// 成功
			if (data.getStatus() == 1) {
				// 获取数据
				list_recommend_big = new ArrayList<RecommendBig>();
				list_recommend_small = new ArrayList<RecommendSmall>();
				list_category = new ArrayList<Recommend_Category>();
				// These lists are replaced by the parsed ones, so the fresh ArrayLists above only
				// matter when the reply omits a field.
				list_recommend_big = data.getRecommend_big();// 轮播图
				List<RecommendSmall> list_small_temp = data
						.getRecommend_small();// 新课、热播等
				RecommendTeacher reTeacher = data.getRecommend_teacher();// 教授讲座
				list_category = data.getCategory();// 分类课程
				List<Teacher> teacherList = reTeacher.getTeacher();

				// Keeps only channels that carry a course list, so setupChannels always gets a
				// list for its adapter. For example, three channels where the second has no
				// courses leave two items.
				for (int i = 0; i < list_small_temp.size(); i++) {
					if(list_small_temp.get(i).getCourse()!=null){
						list_recommend_small.add(list_small_temp.get(i));
					}
					
				}

				// 装配页面
				setupViews();

				int abroad_size = 0;
				int lobby_size = 0;
				int nosocomial_size = 0;
				int guowaimingshi_size = 0;
				// 老师分组数量
				int groupCount = 1;

				// 老师列表
				if (teacherList != null) {
					nosocomialTeachers = new ArrayList<Teacher>();
					lobbyTeachers = new ArrayList<Teacher>();
					abroadTeachers = new ArrayList<Teacher>();
					 teacherItems = new ArrayList<Teacher>();
					 guowaimingshiTeachers = new ArrayList<Teacher>();

					teacherHeader.setVisibility(View.GONE);
					teacherTitle.setText(reTeacher.getCategory_name());
					// Sorting compares teacher_type with four string resources, and a teacher
					// whose type matches none of them is left out. A null teacher_type would throw
					// here.
					for (int i = 0; i < teacherList.size(); i++) {
						String tea_type=teacherList.get(i).getTeacher_type();
						Teacher t=teacherList.get(i);
						if (tea_type.equals(getResources().getString(R.string.nosocomial))) {
							nosocomialTeachers.add(t);
						} else if (tea_type.equals(getResources().getString(R.string.lobby))) {
							lobbyTeachers.add(t);
						} else if (tea_type.equals(getResources().getString(R.string.abroad))) {
							abroadTeachers.add(t);
						} else if (tea_type.equals(getResources().getString(R.string.guowaimingshi))) {
							guowaimingshiTeachers.add(t);
						}
					}
					// Each group adds a placeholder Teacher named "title" that carries the group's
					// type, then at most three members. For example, abroad 5, lobby 0, nosocomial
					// 2 and guowaimingshi 0 give title+3, title+2, which is 7 items, with
					// groupCount 2.
					if(abroadTeachers.size()!=0){
						Teacher t=new Teacher();
						t.setTeacher_type(abroadTeachers.get(0).getTeacher_type());
						t.setTeacher_name("title");
						teacherItems.add(t);
						abroad_size=abroadTeachers.size()<3?abroadTeachers.size():3;
						teacherItems.addAll(abroadTeachers.subList(0, abroad_size));
					}else{
						groupCount = 0;
					}
					
					if(lobbyTeachers.size()!=0){
						Teacher t=new Teacher();
						t.setTeacher_type(lobbyTeachers.get(0).getTeacher_type());
						t.setTeacher_name("title");
						teacherItems.add(t);
						lobby_size=lobbyTeachers.size()<3?lobbyTeachers.size():3;
						teacherItems.addAll(lobbyTeachers.subList(0, lobby_size));
						groupCount++;
					}
					
					if(nosocomialTeachers.size()!=0){
						Teacher t=new Teacher();
						t.setTeacher_type(nosocomialTeachers.get(0).getTeacher_type());
						t.setTeacher_name("title");
						teacherItems.add(t);
						nosocomial_size=nosocomialTeachers.size()<3?nosocomialTeachers.size():3;
						teacherItems.addAll(nosocomialTeachers.subList(0, nosocomial_size));
						groupCount++;
					}
					if(guowaimingshiTeachers.size()!=0){
						Teacher t=new Teacher();
						t.setTeacher_type(guowaimingshiTeachers.get(0).getTeacher_type());
						t.setTeacher_name("title");
						teacherItems.add(t);
						guowaimingshi_size=guowaimingshiTeachers.size()<3?guowaimingshiTeachers.size():3;
						teacherItems.addAll(guowaimingshiTeachers.subList(0, guowaimingshi_size));
						groupCount++;
					}
				
					
					
					// Three columns lets a full group of three teachers fill exactly one row under
					// its title row.
					showTeacherGrid(3, groupCount);

				}

			} else {
				AlertUtils.showToast(mActivity, R.string.getdata_err, Toast.LENGTH_SHORT);
			}
		} else {
			AlertUtils.showToast(mActivity, R.string.getdata_err, Toast.LENGTH_SHORT);
		}

	}

	/**
	 * Sets heights from screen width: the first child gets width*86/750 and every other child
	 * (width-26dp)*253/680. At 1080 px wide, with 26dp as 78 px, that is 123 px and 372 px after
	 * integer division.
	 */
	public void resizeLinkItems() {
		int count = linkList.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = linkList.getChildAt(i);
			v.measure(0, 0);
			ViewGroup.LayoutParams layParams = v.getLayoutParams();
			int dp26 = DisplayUtils.dip2px(mActivity, 26.0F);
			if (i == 0) {
				layParams.height = MyApplication.getScreenWidth() * 86 / 750;
			} else {
				layParams.height = (MyApplication.getScreenWidth() - dp26) * 253 / 680;
			}
			v.setLayoutParams(layParams);
		}
	}

	/**
	 * 展示老师列表以及点击事件
	 */
	private void showTeacherGrid(int column, int group) {
		final int columnCount = column;
		final TeacherRecyclerAdapter adapter = new TeacherRecyclerAdapter(column, group, teacherItems);
		GridLayoutManager manager = new GridLayoutManager(mActivity, columnCount);
		manager.setSmoothScrollbarEnabled(true);
		teacherRecycler.setLayoutManager(manager);
		teacherRecycler.setHasFixedSize(true);
		manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// 标题项占满一行
				if (adapter.getItemViewType(position) == 0) {
					return columnCount;
				}
				return 1;
			}
		});
		
		adapter.setOnItemClickListener(new TeacherRecyclerAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(View view, int position) {
					// A title row opens TeacherMoreActivity with a teacherType code chosen from
					// the placeholder's type: abroad 1, lobby 2, nosocomial 3, guowaimingshi 4. An
					// unmatched type keeps the default of 1.
					if(adapter.getItemViewType(position) == 0){
						
						Teacher t=teacherItems.get(position);
						Intent i=new Intent(mActivity,TeacherMoreActivity.class);
						int type=1;
						if(t.getTeacher_type().equals(mActivity.getResources().getString(R.string.nosocomial))){
							type=3;
						}else if(t.getTeacher_type().equals(mActivity.getResources().getString(R.string.lobby))){
							type=2;
						}else if(t.getTeacher_type().equals(mActivity.getResources().getString(R.string.abroad))){
							type=1;
						}else if(t.getTeacher_type().equals(mActivity.getResources().getString(R.string.guowaimingshi))){
							type=4;
						}
						i.putExtra("teacherType",type);
						startActivity(i);
					
					} else {
						// A teacher cell opens CourseListActivity in mode 11, filtered by this
						// teacher's id. The name is passed both as teacher_name and as name.
						Teacher teacher = teacherItems.get(position);
						if (teacher != null) {
							Intent intent = new Intent(mActivity,
									CourseListActivity.class);
							intent.putExtra("type", 11);
							intent.putExtra("teacher_id", teacher.getId());
							intent.putExtra("teacher_name",
									teacher.getTeacher_name());
							intent.putExtra("name", teacher.getTeacher_name());
							mActivity.startActivity(intent);
						}
					
					}
												
			}
		});
		
		
		teacherRecycler.setAdapter(adapter);

		

	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on each start, so the badge picks up notices read on other screens.
		updateBadge();
	}

	public void setupViews() {
		// filePath is null only if this runs before onCreateView, in which case nothing is built
		// and an update error is shown.
		if (filePath != null) {
			// 设置顶部轮播图
			setupBanner();
			// 设置栏目课程
			setupChannels();
			// 设置分类课程
			setupCategories();

			// Focus moves to the banner after the sections above have been rebuilt.
			viewPager.setFocusable(true);
			viewPager.setFocusableInTouchMode(true);
			viewPager.requestFocus();
			viewPager.requestFocusFromTouch();

		} else {
			AlertUtils.showToast(mActivity,
					R.string.dialog_updating_err, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 创建定时器
		autoScrollTask = new TimerTask() {
			@Override
			public void run() {
				scrollToNextPage();
			}
		};

		// 设置自动轮播周期
		timer.scheduleAtFixedRate(autoScrollTask, 5000, 5000);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only the task is cancelled; the timer thread stays alive for the next onResume.
		if (autoScrollTask != null) {
			autoScrollTask.cancel();
		}
	}

	/**
	 * The link ids open MicroActivity with a fixed title and category id each. fl_notice passes
	 * the inherited userName as relation_id.
	 */
	@OnClick(value = { R.id.fl_notice, R.id.iv_set, R.id.link1, R.id.link2,
			R.id.link3, R.id.link4, R.id.link5, R.id.iv_more1 })
	public void onclick(View view) {
		Intent intent;
		switch (view.getId()) {

		case R.id.fl_notice:
			intent = new Intent(mActivity, NotificationActivity.class);
			intent.putExtra("relation_id", userName);
			startActivity(intent);
			break;
		case R.id.iv_set:
			startActivity(new Intent(mActivity, SetActivity.class));
			break;
		case R.id.link1:
			intent = new Intent(mActivity, MicroActivity.class);
			intent.putExtra("user_id", userId);
			intent.putExtra("title", "马列主义、毛泽东思想经典论述");
			intent.putExtra("category_id", "2");
			startActivity(intent);
			break;
		case R.id.link2:
			intent = new Intent(mActivity, MicroActivity.class);
			intent.putExtra("user_id", userId);
			intent.putExtra("title", "习近平总书记治国理政重要思想");
			intent.putExtra("category_id", "3");
			startActivity(intent);
			break;
		case R.id.link3:
			intent = new Intent(mActivity, MicroActivity.class);
			intent.putExtra("user_id", userId);
			intent.putExtra("title", "全国干部教育培训教材辅导讲座");
			intent.putExtra("category_id", "284");
			startActivity(intent);
			break;
		case R.id.link4:
			intent = new Intent(mActivity, MicroActivity.class);
			intent.putExtra("user_id", userId);
			intent.putExtra("title", "中央和国家机关司局级干部专题研修");
			intent.putExtra("category_id", "251");
			startActivity(intent);
			break;
		case R.id.link5:
			intent = new Intent(mActivity, MicroActivity.class);
			intent.putExtra("user_id", userId);
			intent.putExtra("title", "中外学者谈国家治理");
			intent.putExtra("category_id", "294");
			startActivity(intent);
			break;
		case R.id.iv_more1:
			startActivity(new Intent(mActivity, TeacherMoreActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 设置顶部轮播图
	 */
	private void setupBanner() {
		// Clears old pages before a new adapter is set, because this runs again on every refresh.
		viewPager.removeAllViews();

		// The banner frame is half as tall as the screen is wide, for example 540 px on a 1080 px
		// wide screen.
		int width = 0;
		width = MyApplication.getScreenWidth();
		LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, width / 2);
		pageView.setLayoutParams(layParams);

		final int bannerCount = list_recommend_big.size();
		// The array must be sized before setupDots fills it by index. With no banners it is empty
		// and no adapter is set.
		dotViews = new ImageView[bannerCount];
		setupDots();

		if (bannerCount > 0) {
			RecommendPagerAdapter vpAdp = new RecommendPagerAdapter(mActivity,
					list_recommend_big);
			viewPager.setAdapter(vpAdp);
			viewPager.setCurrentItem(0);
		}

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int position) {
				currentPage = position;
				for (int i = 0; i < dotViews.length; i++) {
					// Taking position modulo the banner count maps any page index onto a dot. With
					// 3 banners, position 4 lights dot 1 and greys the rest.
					dotViews[position % bannerCount]
							.setImageResource(R.drawable.bg_dot_green);
					if (position % bannerCount != i) {
						dotViews[i].setImageResource(R.drawable.bg_dot_gray);
					}
				}
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			public void onPageScrollStateChanged(int arg0) {

			}
		});

		viewPager.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the event to the ViewPager, so swiping still works while
				// auto-advance is paused.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A touch stops both the scheduled task and, through isScroll, any run that is
					// already under way.
					isScroll = false;
					if (autoScrollTask != null) {
						autoScrollTask.cancel();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					isScroll = false;
					if (autoScrollTask != null) {
						autoScrollTask.cancel();
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// Lifting the finger, or a parent taking the drag over, schedules a new task,
					// so the next auto-advance comes a full 5 s after the touch.
					isScroll = true;
					autoScrollTask = new TimerTask() {
						public void run() {
							scrollToNextPage();
						}
					};
					// 设置自动轮播周期
					timer.scheduleAtFixedRate(autoScrollTask, 5000, 5000);
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	/**
	 * 设置轮播图布局
	 */
	private void setupDots() {
		// Dots are rebuilt from the current banner list, with the first one green to match page 0
		// set in setupBanner. The 10 margins are pixels, not dp.
		dotLayout.removeAllViews();
		for (int i = 0; i < list_recommend_big.size(); i++) {
			ImageView v = new ImageView(mActivity);
			v.setImageResource(R.drawable.bg_dot_gray);
			LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			layParams.setMargins(10, 0, 10, 0);
			v.setLayoutParams(layParams);
			dotViews[i] = v;

			if (i == 0) {
				dotViews[i].setImageResource(R.drawable.bg_dot_green);
			} else {
				dotViews[i].setImageResource(R.drawable.bg_dot_gray);
			}
			dotLayout.addView(dotViews[i]);
		}
	}

	/**
	 * 轮播图页面滚动
	 */
	private void scrollToNextPage() {
		// Runs on the Timer thread, so it only computes the next index and leaves the view change
		// to the Handler. Removing a pending 500 first keeps at most one jump queued.
		if (isScroll) {
			currentPage = viewPager.getCurrentItem();
			currentPage++;
			if (handler.hasMessages(500)) {
				handler.removeMessages(500);
			}
			handler.sendEmptyMessage(500);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the timer thread and drops every task still scheduled on it.
		timer.cancel();
	}

	/**
	 * 设置栏目课程
	 */
	private void setupChannels() {		
		// Rebuilt from scratch on each refresh so channels are not duplicated.
		channelContainer.removeAllViews();
		for (int j = 0; j < list_recommend_small.size(); j++) {
			View v = LayoutInflater.from(mActivity).inflate(
					R.layout.recommend_channel_item, null);
			// Injecting into the new item repoints channelName, courseGrid and moreIcon at this
			// item's views. This must happen before they are set up, and it is why each item gets
			// its own adapter and listeners.
			ViewUtils.inject(this, v);

			channelName
					.setText(list_recommend_small.get(j).getCategory_name());
			if (list_recommend_small.get(j).getCategory_name()
					.equals(getResources().getString(R.string.newCourse))) {
				type = 1;// 新课
			} else if (list_recommend_small.get(j).getCategory_name()
					.equals(getResources().getString(R.string.hotCourse))) {
				type = 2;// 热播
			} else {
				type = 3;
			}
			final List<RecommendCourse> courseList = list_recommend_small
					.get(j).getCourse();
			// Each channel gets its own adapter captured by its click listener, so a tap reads
			// from the grid it happened in.
			final RecommendCourseAdapter adapter = new RecommendCourseAdapter(
					mActivity, courseList, type);
			courseGrid.setAdapter(adapter);
			courseGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					RecommendCourse course = (RecommendCourse) adapter.getItem(position);
					Intent intent = new Intent(mActivity,
							CourseDetailOneActivity.class);
					intent.putExtra("course_id", course.getId());
					mActivity.startActivity(intent);
				}
			});

			moreIcon.setVisibility(View.VISIBLE);
			// Copies the loop index so the listener reads this channel when tapped.
			final int location = j;
			moreIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, CourseListActivity.class);
					// New, hot and best channels map to list modes 5, 6 and 7. Any other channel
					// starts CourseListActivity with only the intent, without type or name.
					if (list_recommend_small.get(location).getCategory_name()
							.equals(getResources().getString(R.string.newCourse))) {
						intent.putExtra("type", 5);
						intent.putExtra("name", list_recommend_small.get(location)
								.getCategory_name());
					} else if (list_recommend_small.get(location).getCategory_name()
							.equals(getResources().getString(R.string.hotCourse))) {
						intent.putExtra("type", 6);
						intent.putExtra("name", list_recommend_small.get(location)
								.getCategory_name());
					} else if (list_recommend_small.get(location).getCategory_name()
							.equals(getResources().getString(R.string.bestCourse))) {
						intent.putExtra("type", 7);
						intent.putExtra("name", list_recommend_small.get(location)
								.getCategory_name());
					}
					startActivity(intent);
				}
			});

			channelContainer.addView(v);
		}
	}

	/**
	 * 设置分类课程
	 */
	private void setupCategories() {
		// Cleared on every refresh. A null category list leaves this section empty.
		categoryContainer.removeAllViews();
		if (list_category != null) {
			for (int j = 0; j < list_category.size(); j++) {
				View v = LayoutInflater.from(mActivity).inflate(
						R.layout.recommend_category_item, null);
				// As in setupChannels, injecting repoints categoryName, categoryGrid and
				// categoryMoreIcon at this item before they are used.
				ViewUtils.inject(this, v);

				String title = list_category.get(j).getCategory_name();
				categoryName.setText(title);

				List<Subject> subjects = list_category.get(j).getSubject();
				final SubjectAdapter adapter = new SubjectAdapter(mActivity,
						subjects);
				categoryGrid.setAdapter(adapter);
				categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Subject subject = (Subject) adapter.getItem(position);
						Intent intent = new Intent(mActivity,
								CourseListActivity.class);
						// A subject tap opens the course list in mode 8 for that subject id, with
						// a fixed title.
						intent.putExtra("type", 8);
						intent.putExtra("subject_id", subject.getId());
						intent.putExtra("name", "课程列表");
						mActivity.startActivity(intent);
					}
				});

				categoryMoreIcon.setVisibility(View.VISIBLE);
				// Copies the loop index so the more icon opens this category's subject screen with
				// its name and id.
				final int i = j;
				categoryMoreIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity,
								RecommendSubjectActivity.class);
						intent.putExtra("name", list_category.get(i)
								.getCategory_name());
						intent.putExtra("category_id", list_category.get(i)
								.getCategory_id());
						startActivity(intent);
					}
				});

				categoryContainer.addView(v);
			}
		}
	}

	private void updateBadge() {
		// courseDb and userName are inherited; any count above zero is shown as the number on the
		// badge.
		int count = courseDb.countUnreadNotices(userName);
		if (count > 0) {
			unreadBadge.setVisibility(View.VISIBLE);
			unreadBadge.setText(count + "");
		} else {
			unreadBadge.setVisibility(View.GONE);
		}
	}

}
