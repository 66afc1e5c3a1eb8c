/*
 * Shows one class's modules and their courses in an expandable list, and mirrors those courses
 * into the local database. onCreate reads the class id, uuid, name and message from the Intent,
 * builds the views, then calls loadCourses. That either downloads the course JSON into a per-uuid
 * file or, offline, goes straight to that file. readCourseFile and parseCourseJson then turn the
 * file into a NewClassCourseDetailBean that feeds both the adapter and saveCoursesToDb. The parsed
 * bean stays in courseDetail so child clicks can look up the tapped course, and sending what 301
 * to the static refreshHandler reruns the whole load.
 */
package com.callerix.cloudclassroom_nxwy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.adapter.CourseListAdapter;
import com.callerix.cloudclassroom_nxwy.bean.Class_Course;
import com.callerix.cloudclassroom_nxwy.bean.Course;
import com.callerix.cloudclassroom_nxwy.bean.CourseAllBean;
import com.callerix.cloudclassroom_nxwy.bean.DownCourse;
import com.callerix.cloudclassroom_nxwy.bean.NewClassCourseDetailBean;
import com.callerix.cloudclassroom_nxwy.bean.User_Course;
import com.callerix.cloudclassroom_nxwy.tools.FileUtils;
import com.callerix.cloudclassroom_nxwy.view.MarqueeText;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ClassNewDetailActivity extends BaseActivity implements
        View.OnClickListener {
    private ImageView backButton;
    private TextView titleView;

    private String className;
    private String classId;
    private String classMessage;
    /**
     * Path shared by downloadCourses and readCourseFile, set just before each read. It depends
     * only on uuid, so one cached copy is kept per uuid and each load overwrites it.
     */
    private String jsonPath;

    private CourseListAdapter adapter;
    private ExpandableListView expandList;

    /**
     * Last parsed response. The child-click listener indexes into it, and its positions match the
     * list on screen because parseCourseJson replaces it and the adapter together.
     */
    NewClassCourseDetailBean courseDetail;
    private String uuid;
    private LinearLayout classMessageLayout;
    private MarqueeText marqueeText;
    private int requestCode = 9;

    /**
     * Static and reassigned by every onCreate, so it points at the most recently created instance,
     * until that instance is destroyed. Other screens can post to it to trigger a reload.
     */
    public static Handler refreshHandler;
    /**
     * Kept so onDestroy can tell whether the static handler still belongs to this instance.
     */
    private Handler ownHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_new_detail);
        classId = getIntent().getStringExtra("class_id");
        uuid = getIntent().getStringExtra("uuid");
        className = getIntent().getStringExtra("name");
        classMessage = getIntent().getStringExtra("class_message");
        initViews();
        // initViews must run first, because the offline path fills the views synchronously inside
        // this call.
        loadCourses();
        refreshHandler = ownHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 301 asks for the course list to be reloaded
                if (msg.what == 301) {
                    loadCourses();
                }
            }
        };
    }

    /**
     * Both branches set jsonPath to the same file before readCourseFile reads it. Offline, the
     * screen shows whatever an earlier download wrote there.
     */
    void loadCourses() {
        if (httpUtils.isNetworkAvailable()) {
            downloadCourses();
        } else {
            jsonPath = MyApplication.getUserJsonDir() + "/" + uuid + "_new_class_course1.json";
            readCourseFile();
        }
    }

    private void downloadCourses() {
        // Shown here and dismissed in both callbacks below.
        loadingDialog.show();
        jsonPath = MyApplication.getUserJsonDir() + "/" + uuid + "_new_class_course1.json";
        final RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("class_id", classId);
        // The POST response is written straight into jsonPath rather than held in memory. Both
        // callbacks read that file, so after a failed request the list is built from whatever the
        // file holds.
        httpUtils.getHttpUtils().download(HttpRequest.HttpMethod.POST,
                "https://learning.example/tm/device/clazz!moduleCourse.do",
                jsonPath, params, new RequestCallBack<File>() {
                    @Override
                    public void onSuccess(ResponseInfo<File> arg0) {
                        loadingDialog.dismiss();
                        readCourseFile();
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        loadingDialog.dismiss();
                        readCourseFile();
                    }
                });
    }

    /**
     * Reads the cached file and hands its text to parseCourseJson.
     */
    void readCourseFile() {
        String json = FileUtils.readFile(jsonPath);
        parseCourseJson(json);
    }

    void parseCourseJson(String json) {
        // An empty result leaves the current list, message bar and database rows untouched.
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            // Gson throws on malformed JSON, and nothing in this method catches it.
            courseDetail = gson.fromJson(json, NewClassCourseDetailBean.class);
            // The message bar appears only when the Intent carried non-empty text, and only once a
            // response has been parsed.
            if (classMessage != null && !TextUtils.isEmpty(classMessage)) {
                classMessageLayout.setVisibility(View.VISIBLE);
                marqueeText.setText(classMessage);
            } else {
                classMessageLayout.setVisibility(View.GONE);
            }
            saveCoursesToDb(courseDetail);
            // A new adapter is built on every load, over the same module list just saved, so its
            // group and child positions line up with courseDetail.
            adapter = new CourseListAdapter(ClassNewDetailActivity.this, courseDetail.getModule_course());
            expandList.setAdapter(adapter);
            // Opens the first module by default, when there is one.
            if (adapter.getGroupCount() > 0) {
                expandList.expandGroup(0);
            }
        }
    }

    /**
     * Replaces this class's course links in the database with those from the response.
     * Class_Course and User_Course rows for the class are deleted first. Then one Course and one
     * Class_Course row are collected per course, plus a User_Course row carrying this screen's
     * class id, name and type 2. All the lists are saved together at the end.
     */
    void saveCoursesToDb(NewClassCourseDetailBean courseDetail) {
        List<Course> listCourse = new ArrayList<>();
        List<DownCourse> listDowncourse = new ArrayList<>();
        List<User_Course> listUserCourse = new ArrayList<>();
        List<Class_Course> listClassCourses = new ArrayList<>();
        try {
            // classId must be an integer string, since both deletes parse it, and parseInt's
            // NumberFormatException is outside this DbException catch.
            dbHelper.getDbUtils().delete(Class_Course.class, WhereBuilder.b("class_id", "=", Integer.parseInt(classId)));
            dbHelper.getDbUtils().delete(User_Course.class, WhereBuilder.b("class_id", "=", Integer.parseInt(classId)));
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Walks the modules, then each module's courses, in response order, so a course listed in
        // two modules yields two sets of rows.
        for (NewClassCourseDetailBean.ModuleCourseBean module_course : courseDetail.getModule_course()) {
            for (CourseAllBean course : module_course.getCourse()) {
                Course c = new Course();
                DownCourse dc = new DownCourse();
                User_Course uc = new User_Course();
                Class_Course cc = new Class_Course();
                c.setId(course.getCourse_id());
                c.setCourse_id(course.getCourse_id());
                dc.setId(course.getCourse_id());
                dc.setCourse_id(course.getCourse_id());
                c.setCourse_no(course.getCourse_no());
                dc.setCourse_no(course.getCourse_no());
                c.setCategory(course.getCategory());
                dc.setCategory(course.getCategory());
                c.setCourse_name(course.getCourse_name());
                dc.setCourse_name(course.getCourse_name());
                c.setCourse_introduction(course.getCourse_introduction());
                dc.setCourse_introduction(course.getCourse_introduction());
                c.setLogo1(course.getLogo1());
                dc.setLogo1(course.getLogo1());
                c.setLogo2(course.getLogo2());
                dc.setLogo2(course.getLogo2());
                c.setCourse_type(course.getCourse_type());
                dc.setCourse_type(course.getCourse_type());
                // courseware type 6 is stored as type 1
                int courseware_type = course.getCourseware_type();
                if (courseware_type == 6){
                    courseware_type = 1;
                }
                c.setCourseware_type(courseware_type);
                dc.setCourseware_type(courseware_type);
                c.setLecturer(course.getLecturer());
                dc.setLecturer(course.getLecturer());
                c.setLecturer_avatar(course.getLecturer_avatar());
                dc.setLecturer_avatar(course.getLecturer_avatar());
                c.setLecturer_introduction(course.getLecturer_introduction());
                dc.setLecturer_introduction(course.getLecturer_introduction());
                c.setElective_count(course.getElective_count());
                dc.setElective_count(course.getElective_count());
                c.setComment_score(course.getComment_score());
                dc.setComment_score(course.getComment_score());
                c.setComment_count(course.getComment_count());
                dc.setComment_count(course.getComment_count());
                c.setPeriod(course.getPeriod());
                dc.setPeriod(course.getPeriod());
                c.setCredit(course.getCredit());
                dc.setCredit(course.getCredit());
                c.setIs_test(course.getIs_test());
                dc.setIs_test(course.getIs_test());
                c.setCreate_time(course.getCreate_time());
                dc.setCreate_time(course.getCreate_time());
                c.setDeleted(course.getDeleted());
                dc.setDeleted(course.getDeleted());
                c.setSn(course.getSn());
                dc.setSn(course.getSn());
                c.setDefinition(course.getDefinition());
                dc.setDefinition(course.getDefinition());
                listCourse.add(c);
                listDowncourse.add(dc);

                // Class_Course takes its class_id from the course entry, while User_Course below
                // uses the class_id parsed from the Intent.
                cc.setClass_id(course.getClass_id());
                cc.setCourse_id(course.getCourse_id());
                cc.setUser_course_id(course.getUser_course_id());
                listClassCourses.add(cc);
                if (!TextUtils.isEmpty(course.getUser_course_id() + "")) {
                    uc.setCourse_id(course.getCourse_id());
                    uc.setStatus(course.getStatus());
                    uc.setComplete_year(course.getComplete_year());
                    uc.setElective_time(course.getElective_time());
                    uc.setUser_course_id(course.getUser_course_id());
                    uc.setClass_id(Integer.parseInt(classId));
                    uc.setClass_name(className);
                    uc.setType(2);
                    if (TextUtils.isEmpty(course.getProgress() + "")) {
                        uc.setProgress(0f);
                    } else {
                        // A progress string that Float.parseFloat cannot read throws
                        // NumberFormatException here.
                        uc.setProgress(Float.parseFloat(course.getProgress() + ""));
                    }
                    listUserCourse.add(uc);
                }
                // Runs inside the loop, so it happens for every course before any of the saveAll
                // calls below.
                dbHelper.deleteCourse(c.getId());
            }
        }
        try {
            // Transactions are enabled before the three batch saves. Because they share one try, a
            // DbException from one save skips the saves after it and is only logged.
            dbUtils.configAllowTransaction(true);
            dbUtils.saveAll(listCourse);
            dbUtils.saveAll(listClassCourses);
            dbUtils.saveAll(listUserCourse);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化视图
     */
    void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);

        titleView = (TextView) findViewById(R.id.tv_title);

        classMessageLayout = (LinearLayout) findViewById(R.id.ll_jy);
        marqueeText = (MarqueeText) findViewById(R.id.tv_jy);

        titleView.setText(className);
        backButton.setOnClickListener(this);

        expandList = (ExpandableListView) findViewById(R.id.expand_list);
        // Returning false lets the list expand and collapse the group itself when it is tapped.
        expandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView arg0, View v,
                                        int arg2, long arg3) {
                return false;
            }

        });
        // arg2 is the group (module) position and arg3 the child (course) position, used to read
        // the tapped course from courseDetail. Returning true marks the click as handled.
        expandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView arg0, View arg1,
                                        int arg2, int arg3, long arg4) {
                Intent intent;
                intent = new Intent(activity, CourseDetailOneActivity.class);
                intent.putExtra(
                        "course_id",
                        courseDetail.getModule_course().get(arg2).getCourse()
                                .get(arg3).getCourse_id());
                intent.putExtra("class_id", classId);
                intent.putExtra(
                        "user_course_id",
                        courseDetail.getModule_course().get(arg2).getCourse()
                                .get(arg3).getUser_course_id());
                // The same value saveCoursesToDb stores as the User_Course type.
                intent.putExtra("courseType", 2);
                activity.startActivity(intent);
                return true;
            }
        });
        expandList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int arg0) {
            }
        });
        expandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int arg0) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance's handler stays.
        if (refreshHandler == ownHandler) {
            // Clearing the static reference lets the destroyed activity be collected, so anything
            // posting to refreshHandler must check it for null.
            refreshHandler = null;
        }
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

}
