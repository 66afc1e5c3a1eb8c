/*
 * Hosts the five-tab main screen and, when online, refreshes the login in the background. onCreate
 * builds the tabs from three index-matched arrays, starts NetworkStateService, and starts
 * StudySyncHelper's sync if a local database exists. autoLogin posts the saved credentials, and
 * handleLoginResult stores a new session string. It then calls syncUserCourses, whose reply
 * parseUserCourses writes into the local course and user-course tables. On back, the service is
 * stopped and pending course downloads with a live handler are cancelled and removed.
 */
package com.callerix.cloudclassroom_nxwy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.Course;
import com.callerix.cloudclassroom_nxwy.bean.Download_Course;
import com.callerix.cloudclassroom_nxwy.bean.Login;
import com.callerix.cloudclassroom_nxwy.bean.User;
import com.callerix.cloudclassroom_nxwy.bean.UserCourseBean;
import com.callerix.cloudclassroom_nxwy.bean.UserCourseRecordBean;
import com.callerix.cloudclassroom_nxwy.bean.User_Course;
import com.callerix.cloudclassroom_nxwy.database.StudySyncHelper;
import com.callerix.cloudclassroom_nxwy.download.CourseDownloader;
import com.callerix.cloudclassroom_nxwy.receiver.NetworkStateService;
import com.callerix.cloudclassroom_nxwy.tools.SessionStore;
import com.callerix.cloudclassroom_nxwy.tools.FileUtils;
import com.callerix.cloudclassroom_nxwy.ui.fragment.CategoryFragment;
import com.callerix.cloudclassroom_nxwy.ui.fragment.LearnCenterFragment;
import com.callerix.cloudclassroom_nxwy.ui.fragment.MyClassFragment;
import com.callerix.cloudclassroom_nxwy.ui.fragment.MyTestFragment;
import com.callerix.cloudclassroom_nxwy.ui.fragment.RecommendFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.List;

/**
 * This activity constitutes the main screen of the app and
 * acts as the container for the tabs and their fragments.
 */
public class MainActivity extends BaseActivity{

    @ViewInject(R.id.tabhost)
    private FragmentTabHost mTabHost;
    private TabListener mTabListener;
    public void setTabListener(TabListener tabListener) {
        mTabListener = tabListener;
    }
    /**
     * fragments, mTabNames and mTabImages are matched by index. setupTabs loops over
     * fragments.length, so the other two arrays need at least as many entries, in the same tab
     * order.
     */
    private String[] mTabNames;
    private Class[] fragments = {
            RecommendFragment.class,
            CategoryFragment.class,
            LearnCenterFragment.class,
            MyClassFragment.class,
            MyTestFragment.class
    };
    private int[] mTabImages = {
            R.drawable.menu1,
            R.drawable.menu2,
            R.drawable.menu3,
            R.drawable.menu4,
            R.drawable.menu5
    };
    private String loginPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        ViewUtils.inject(this);

        mTabNames = new String[]{
                getResources().getString(R.string.fm_recommend),
                getResources().getString(R.string.fm_category),
                getResources().getString(R.string.fm_learn_center),
                getResources().getString(R.string.fm_class),
                getResources().getString(R.string.fm_test)
        };

        // The session refresh runs only when online. The tabs are built either way, with no wait
        // for the request.
        if (httpUtils.isNetworkAvailable()) {
        	autoLogin();
        }
        setupTabs(mTabNames);
        // NetworkStateService runs until onBackPressed stops it.
        startService(new Intent(activityContext, NetworkStateService.class));
        if(StudySyncHelper.hasLocalDb()){
            StudySyncHelper.getInstance(MainActivity.this).startSync();
        }
    }
    
    /**
     * Logs in again with the saved credentials
     */
    private void autoLogin() {
        RequestParams params = new RequestParams();

        // These values are the ones LoginActivity saved. The password is already encrypted and is
        // sent as stored; a missing entry sends "no".
        params.addBodyParameter("username", preferences.getString("username", "no"));
        params.addBodyParameter("password", preferences.getString("password", "no"));
        // This reply goes to the user JSON directory, not the one LoginActivity writes to.
        loginPath = MyApplication.getUserJsonDir() + "/login.json";
        httpUtils.getHttpUtils().download(HttpRequest.HttpMethod.POST, "https://learning.example/tm/device/login.do", loginPath, params, true, new RequestCallBack<File>() {

            @Override
            public void onSuccess(ResponseInfo<File> arg0) {
            	handleLoginResult();

            }

            // On failure nothing happens, so neither the session refresh nor the course sync runs.
            @Override
            public void onFailure(HttpException arg0, String arg1) {
            }
        });

    }

    
    /**
     * Stores the session in the same seven-field order as LoginActivity, and any exception from
     * saving it is dropped. The course sync then runs whenever the device is online, even if the
     * file was empty or the status was not 1.
     */
    private void handleLoginResult() {
    	 String content = FileUtils.readFile(loginPath);
         if (!TextUtils.isEmpty(content)) {
             Gson gson = new Gson();
             Login login = gson.fromJson(content, Login.class);
             if (login.getStatus() == 1) {
                 User user = login.getUser();
                 String session = login.getSystem_uuid()+":"+user.getId() + ":" + user.getUuid() + ":"+user.getStatus()+":"+user.getRealname()+":"+user.getAvatar()+":"+login.getIs_class_teacher();                
                 try {
                     SessionStore.saveSession(activityContext, session);
                 } catch (Exception e) {
                 }
             }
         }
         if (httpUtils.isNetworkAvailable()) {
         	syncUserCourses();
         }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    
    /**
     * Initialize the tabs
     */
    private void setupTabs(String[] titles) {

        // setup must come before any addTab call. Tab content goes into R.id.realtabcontent.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        // 不显示item之间的分割线
        mTabHost.getTabWidget().setDividerDrawable(null);

        int count = fragments.length;

        for (int i = 0; i < count; i++) {
            // The title is used as the tab's tag, and the indicator shows only the matching icon.
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(titles[i]).setIndicator(createTabIndicator(i));
            mTabHost.addTab(tabSpec, fragments[i], null);

        }

    }

    /**
     * Creates the indicator view for the tab at the given position.
     *
     * @param indicator item at position
     */
    private View createTabIndicator(int indicator) {

        // Inflated without a parent, since the view is handed to the tab spec as its indicator.
        View view = layoutInflater.inflate(R.layout.tab_indicator, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_icon);
        imageView.setImageResource(mTabImages[indicator]);
        return view;
    }

    @Override
    public void onBackPressed() {
        // The default handling runs first, then cleanup. Only waiting courses with a handler in
        // CourseDownloader.handlers are cancelled and removed; rows with no handler stay in the
        // database.
        super.onBackPressed();
        stopService(new Intent(this, NetworkStateService.class));
        // When the user exits the app, cancel download all not downloaded courses.
        if (dbHelper.hasIncompleteDownloads()) {
            List<Download_Course> downloadCourses = dbHelper.findWaitingCourses();
            HttpHandler<File> handler;
            for (int d = 0; d < downloadCourses.size(); d++) {
                String courseCodeId = downloadCourses.get(d).getCourse_sco_id();
                handler = CourseDownloader.handlers.get(courseCodeId);
                if (handler != null) {
                    handler.cancel();
                    dbHelper.removeDownloadCourse(courseCodeId);
                }
            }
        }
    }

    /**
     * Syncs the user's course list from the server and stores it locally.
     */
	public void syncUserCourses() {
		RequestParams params = new RequestParams();

        // userId and httpUtils come from BaseActivity.
        params.addBodyParameter("user_id", userId);
        final String path = MyApplication.getUserJsonDir() + "/user_course.json";

        httpUtils.getHttpUtils().download(HttpRequest.HttpMethod.POST, "https://learning.example/tm/device/user_course.do", path, params, true, new RequestCallBack<File>() {


            @Override
            public void onSuccess(ResponseInfo<File> arg0) {
                // The reply written to path is parsed only on success; failures are ignored.
                parseUserCourses(path);
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
            }
        });
		
	}
	
	/**
	 * Parses the same JSON twice into two bean types and pairs their user_course lists by index.
	 * Course i takes its id from user course i's course_id, so the user-course list must be at
	 * least as long as the course list. A courseware_type of 6 is stored as 1. Example: courses
	 * [A(type 6)] and userCourses [{id 40, course_id 9}] save A with id 9 and type 1, and a user
	 * course with user_course_id 40. A status other than 1 changes nothing.
	 */
	private void parseUserCourses(String path) {
        String content = FileUtils.readFile(path);
        if (!TextUtils.isEmpty(content)) {
            Gson gson = new Gson();
            UserCourseBean userCourseBean = gson.fromJson(content, UserCourseBean.class);
            UserCourseRecordBean userCourseBean1 = gson.fromJson(content, UserCourseRecordBean.class);

            if (userCourseBean.getStatus() == 1) {
                List<Course> courses = userCourseBean.getUser_course();
                List<User_Course> userCourses = userCourseBean1.getUser_course();

                for (int i = 0; i < courses.size(); i++) {
                    if (courses.get(i).getCourseware_type() == 6) {
                        courses.get(i).setCourseware_type(1);
                    }
                    courses.get(i).setId(userCourses.get(i).getCourse_id());
                    // Removes any stored row with this id so that saveAll below writes the server
                    // copy.
                    dbHelper.deleteCourse(courses.get(i).getId());
                }
                for (int i = 0; i < userCourses.size(); i++) {
                    // Each entry keeps its server id as user_course_id and the server's type.
                    userCourses.get(i).setUser_course_id(userCourses.get(i).getId());
                }

                // All user-course rows are cleared before the new list is saved, so local entries
                // missing from the reply disappear.
                dbHelper.deleteUserCourses();
                try {
                    // The deletions above run outside this try. If a save throws, the exception is
                    // only logged, and the deleted rows are not restored.
                    dbUtils.configAllowTransaction(true);
                    dbUtils.saveAll(courses);
                    dbUtils.saveAll(userCourses);
                    dbHelper.cleanupOrphanDownloads(userCourses);
                } catch (DbException e) {
                    e.printStackTrace();
                }

            }
        }
	}
	
    /**
     * Listener registered through setTabListener.
     */
    public interface TabListener { }

}
