/*
 * Shows one list of courses whose source is picked by the integer "type" extra. Most types POST a
 * request, save the reply as a per-type JSON file, then either copy it into the local database or
 * read it straight back from that file. Type 4 lists downloaded courses from the database together
 * with a storage bar. requestUrl and cachePath are set before each download and read again by its
 * callbacks and by showCourses. Every load ends by giving a new list to the adapter through
 * setCourses, and edit mode, slide-to-delete and the type 5 date pickers change or re-request that
 * list.
 */
package com.callerix.cloudclassroom_nxwy.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.adapter.CourseItemHolder;
import com.callerix.cloudclassroom_nxwy.adapter.CourseAdapter;
import com.callerix.cloudclassroom_nxwy.adapter.YearAdapter;
import com.callerix.cloudclassroom_nxwy.adapter.MonthAdapter;
import com.callerix.cloudclassroom_nxwy.bean.Channel;
import com.callerix.cloudclassroom_nxwy.bean.Course;
import com.callerix.cloudclassroom_nxwy.bean.CourseBean;
import com.callerix.cloudclassroom_nxwy.bean.DownCourse;
import com.callerix.cloudclassroom_nxwy.bean.DownCourseBean;
import com.callerix.cloudclassroom_nxwy.bean.Scorm;
import com.callerix.cloudclassroom_nxwy.bean.UserCourseBean;
import com.callerix.cloudclassroom_nxwy.bean.UserCourseRecordBean;
import com.callerix.cloudclassroom_nxwy.bean.User_Course;
import com.callerix.cloudclassroom_nxwy.download.CourseDownloader;
import com.callerix.cloudclassroom_nxwy.tools.ActionSheet;
import com.callerix.cloudclassroom_nxwy.tools.AlertUtils;
import com.callerix.cloudclassroom_nxwy.tools.DateUtil;
import com.callerix.cloudclassroom_nxwy.tools.FileUtils;
import com.callerix.cloudclassroom_nxwy.view.HorizontalListViewdate;
import com.callerix.cloudclassroom_nxwy.widget.DelSlideListView;
import com.callerix.cloudclassroom_nxwy.widget.OnItemCheckListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself in onCreate as both the slide list's delete listener and the adapter's check
 * listener. A row deletion therefore flows through isDeletable, onDeleteRequested, the action
 * sheet, onOptionSelected and finally unelectCourse.
 */
public class CourseListActivity extends BaseActivity implements DialogInterface.OnCancelListener, ActionSheet.ActionSheetListener, OnItemCheckListener {

    @ViewInject(R.id.iv_back)
    ImageView backImage;
    @ViewInject(R.id.tv_title)
    TextView titleView;
    @ViewInject(R.id.tv_edit)
    TextView editView;
    @ViewInject(R.id.include_new)
    View newBadgeView;
    /**
     * A list with slide-to-delete rows; after a delete, resetSlide is called on it so that a row
     * left open by the gesture closes again.
     */
    @ViewInject(R.id.delListView)
    DelSlideListView courseListView;
    @ViewInject(R.id.hsv_content)
    LinearLayout dateTabContainer;
    @ViewInject(R.id.hsv_view)
    HorizontalScrollView dateScrollView;
    @ViewInject(R.id.btn_select)
    ImageView selectButton;
    /**
     * Horizontal picker of day ranges, used only by type 5. It is hidden while the year and month
     * pickers in datePickerLayout are shown instead.
     */
    @ViewInject(R.id.times_riqi)
    HorizontalListViewdate dayPicker;
    @ViewInject(R.id.times_year)
    HorizontalListViewdate yearPicker;
    @ViewInject(R.id.times_month)
    HorizontalListViewdate monthPicker;
    @ViewInject(R.id.times_date)
    RelativeLayout datePickerLayout;
    /**
     * storageText and storageProgress are filled only by updateStorageInfo, which runs for type 4,
     * on message 302 and on each edit toggle.
     */
    @ViewInject(R.id.pb_tv)
    TextView storageText;
    @ViewInject(R.id.pb_size)
    ProgressBar storageProgress;
    /**
     * bottomBar and editBar swap visibility each time edit mode is toggled; type 4 starts with
     * bottomBar shown and editBar gone.
     */
    @ViewInject(R.id.download_bottom)
    RelativeLayout bottomBar;
    @ViewInject(R.id.tv_qx)
    TextView selectAllText;
    @ViewInject(R.id.ll)
    LinearLayout editBar;

    /**
     * The adapter keeps its own courses list, which the edit-mode row click reads by position;
     * setCourses hands it each new list.
     */
    private CourseAdapter listAdapter;
    /**
     * The list currently on screen. Each load replaces it with a new object rather than clearing
     * it, so every load must pass the new list to the adapter through setCourses. The select-all
     * and batch-delete buttons read and change flags on this list.
     */
    private List<DownCourse> courses = new ArrayList<DownCourse>();
    /**
     * Written just before a download and read again in that download's callback. A later request
     * that changes it before an earlier reply arrives makes that earlier callback read the later
     * request's values.
     */
    private String requestUrl;
    /**
     * Per-request JSON file under the user's JSON directory; the download writes it, and the parse
     * and render paths read it back from the same path.
     */
    private String cachePath;
    /**
     * Tab views of the year strip. Each tab click restyles every view held here before marking the
     * clicked one.
     */
    private ArrayList<View> dateViews;
    /**
     * listType holds the type extra, default 0. It selects the request in loadCourses, the parsing
     * in parseAndSaveCourses and the rendering in showCourses.
     */
    private int listType, subjectId, teacherId, userCourseId;
    private String pageName, teacherName;

    /**
     * The row chosen for slide-delete. It is kept here because the action sheet answers later,
     * through onOptionSelected.
     */
    private int pendingPosition;

    /**
     * Labels shown by dayPicker. Its click handler maps positions 0 to 4 onto the day counts 30,
     * 60, 90, 182 and 365.
     */
    String[] dayLabels = {"30\u5929", "60\u5929", "90\u5929", "\u534a\u5e74", "\u4e00\u5e74"};
    String[] dayIds = {"30", "60", "90", "\u534a\u5e74", "\u4e00\u5e74"};
    /**
     * Position in the year picker. The month picker's listener reads it to choose the year part of
     * the date string.
     */
    protected int selectedYearIndex;
    /**
     * Months currently shown in the month picker. The month listener indexes it by click position,
     * so it must always match the adapter's contents.
     */
    private String[] monthLabels;
    private YearAdapter dayAdapter;

    /**
     * True while the year and month pickers replace the day picker.
     */
    private boolean datePickerMode = false;
    private boolean editMode = false;
    /**
     * Tracks which select-all label is shown. It is set by the select-all button, by each
     * edit-mode row click and by the batch delete.
     */
    private boolean allSelected = false;
    /**
     * The last course list parsed with status 1 from a new-course reply. A later reply without
     * status 1 leaves it unchanged, so the previous list is shown again.
     */
    private List<DownCourse> cachedCourses = new ArrayList<DownCourse>();
    public static Handler messageHandler;
    /** This screen's own handler; onStart points messageHandler at it again. */
    private Handler ownHandler;

    @SuppressWarnings("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_course);
        // ViewUtils.inject fills the @ViewInject fields and binds the @OnClick method. Every view
        // access below must therefore come after it.
        ViewUtils.inject(this);
        // Public and static, so code outside this activity can post to it. 301 re-renders the list
        // through showCourses and 302 recomputes the storage bar. onDestroy sets it to null while
        // it is still this screen's, so any sender must check for null first.
        messageHandler = ownHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 301:
                        showCourses();
                        break;
                    case 302:
                        updateStorageInfo();
                        break;
                }
            }
        };
        backImage.setVisibility(View.VISIBLE);
        // The extras default to 0 or null when absent, so a missing type takes the type 0 path in
        // loadCourses.
        listType = getIntent().getIntExtra("type", 0);
        subjectId = getIntent().getIntExtra("subject_id", 0);
        pageName = getIntent().getStringExtra("name");
        teacherId = getIntent().getIntExtra("teacher_id", 0);
        teacherName = getIntent().getStringExtra("teacher_name");
        titleView.setText(pageName);
        // Unspecified measure specs give the back icon and the edit label their natural widths
        // before layout, so the title can take the rest. With a 1080-pixel screen, a 96-pixel icon
        // and a 120-pixel label, the minimum width is 864.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        backImage.measure(w, h);
        int leftW = backImage.getMeasuredWidth();
        editView.measure(w, h);
        int rightW = editView.getMeasuredWidth();
        titleView.setMinWidth(MyApplication.getScreenWidth() - leftW - rightW);
        // The adapter is built on this empty list before loadCourses runs, so the list view has an
        // adapter even if no load finishes.
        courses = new ArrayList<DownCourse>();
        listAdapter = new CourseAdapter(activity, courses, listType);
        courseListView.setAdapter(listAdapter);
        courseListView.setDeleteListener(this);
        listAdapter.setOnCheckListener(this);
        // Starts the load for this type; for type 4 the list is drawn at once, without a request.
        loadCourses();
        courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (editMode) {
                    CourseItemHolder holder = (CourseItemHolder) view.getTag();
                    holder.checkBox.toggle();
                    // Stores the toggled state on the course at this position, so the count below
                    // and the batch delete can read it.
                    listAdapter.courses.get(position).setFlag(holder.checkBox.isChecked());
                    // Counts the rows still unchecked after this toggle.
                    int count = 0;
                    for (int i = 0; i < listAdapter.courses.size(); i++) {
                        if (!listAdapter.courses.get(i).getFlag()) {
                            count++;
                        }
                    }
                    // Any unchecked row clears the select-all state. With 5 rows and 2 unchecked,
                    // 2 > 0, so allSelected becomes false.
                    if (count > 0) {
                        allSelected = false;
                        selectAllText.setText("\u5168\u9009");
                    } else {
                        allSelected = true;
                        selectAllText.setText("\u53d6\u6d88");
                    }

                } else {
                    DownCourse course = (DownCourse) listAdapter.getItem(position);
                    int courseId = course.getId();

                    // Stays -1 for type 0 and for types above 3. Type 1 uses the type 0 lookup,
                    // and types 2 and 3 use the type 1 lookup.
                    int user_course_id = -1;
                    if (listType != 0) {
                        if (listType == 1) {
                            user_course_id = dbHelper.findUserCourseIdOfType0(courseId);
                        } else if (listType == 2 || listType == 3) {
                            user_course_id = dbHelper.findUserCourseIdOfType1(courseId);
                        }
                    }
                    // Opens the detail screen with the course and assignment ids, and with the
                    // screen title as assign_name.
                    Intent intent = new Intent();
                    intent.setClass(activity, CourseDetailOneActivity.class);
                    intent.putExtra("course_id", course.getId());
                    intent.putExtra("user_course_id", user_course_id);
                    intent.putExtra("assign_id", course.getAssign_id());
                    intent.putExtra("assign_name", titleView.getText().toString());
                    intent.putExtra("user_course_id", course.getUser_course_id());
                    // courseType follows listType: type 0 sends -1, type 1 sends 0 and type 2
                    // sends 1. Other types send no courseType extra.
                    if (listType == 0) {
                        intent.putExtra("courseType", -1);
                    } else if (listType == 1) {
                        intent.putExtra("courseType", 0);
                    } else if (listType == 2) {
                        intent.putExtra("courseType", 1);
                    }
                    activity.startActivity(intent);
                }
            }
        });

    }



    /**
     * Picks the request parameters, cache file and URL from listType, then starts the matching
     * load. Types 8, 10 and 12 all write the same file named after subjectId, although type 12
     * sends subject_id and the other two send category_id.
     */
    public void loadCourses() {
        RequestParams params = new RequestParams();
        switch (listType) {
            case 0:
                params.addBodyParameter("user_id", userId);
                cachePath = MyApplication.getUserJsonDir() + "/user_course.json";
                requestUrl = "https://edu.example/tm/device/user_course.do";
                // falls through to the user course request below
            case 1:
            case 2:
            case 3:
                params.addBodyParameter("user_id", userId);
                // After the fall-through from case 0, this cachePath replaces the one set above.
                // Types 0 to 3 therefore share one cache file and one download call.
                cachePath = MyApplication.getUserJsonDir() + "/1user_course.json";
                requestUrl = "https://edu.example/tm/device/user_course.do";
                downloadCourses(params);
                break;
            case 4:
                // Type 4 lists local downloads: the edit button and the storage bar appear, and
                // nothing is requested.
                editView.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
                editBar.setVisibility(View.GONE);
                updateStorageInfo();
                showCourses();
                break;
            case 5:
                // Type 5 opens on the 30-day range. setupDayPicker must run here so that
                // dayAdapter exists before the date button can reset it.
                newBadgeView.setVisibility(View.VISIBLE);
                params = new RequestParams();
                params.addBodyParameter("user_id", userId);
                params.addBodyParameter("type", "1");
                params.addBodyParameter("date", "30");
                cachePath = MyApplication.getUserJsonDir() + "/30_newcourse.json";
                requestUrl = "https://edu.example/tm/device/channel!newCourse.do";
                setupDayPicker();
                downloadCourses(params);
                break;
            case 6:
                params = new RequestParams();
                params.addBodyParameter("user_id", userId);
                // Types 6 and 7 differ only in channel_id and cache file. parseAndSaveCourses
                // stores their rows under channel listType - 4.
                params.addBodyParameter("channel_id", "8");
                cachePath = MyApplication.getUserJsonDir() + "/hostcourse.json";
                requestUrl = "https://edu.example/tm/device/channel!course.do";
                downloadCourses(params);
                break;
            case 7:
                params = new RequestParams();
                params.addBodyParameter("user_id", userId);
                params.addBodyParameter("channel_id", "2");
                cachePath = MyApplication.getUserJsonDir() + "/testcourse.json";
                requestUrl = "https://edu.example/tm/device/channel!course.do";
                downloadCourses(params);
                break;
            case 8:
            case 10:
                params = new RequestParams();
                params.addBodyParameter("user_id", userId);
                // The subject id is sent as a string and also names the cache file, so each
                // subject keeps its own file.
                params.addBodyParameter("category_id", "" + subjectId);
                cachePath = MyApplication.getUserJsonDir() + "/" + subjectId + "course.json";
                requestUrl = "https://edu.example/tm/device/course!list.do";
                downloadCourses(params);
                break;
            case 11:
                params = new RequestParams();
                // Each teacher's course list is cached in its own file, named after teacherId.
                params.addBodyParameter("teacher_id", "" + teacherId);
                params.addBodyParameter("user_id", userId);
                cachePath = MyApplication.getUserJsonDir() + "/" + teacherId + "teacher.json";
                requestUrl = "https://edu.example/tm/device/teacher!course.do";
                downloadCourses(params);
                break;
            case 12:
                params = new RequestParams();
                params.addBodyParameter("user_id", userId);
                params.addBodyParameter("subject_id", "" + subjectId);
                cachePath = MyApplication.getUserJsonDir() + "/" + subjectId + "course.json";
                requestUrl = "https://edu.example/tm/device/course!list.do";
                downloadCourses(params);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the type 3 strip with one tab per entry of DateUtil.getYears and shows the first
     * year's completed courses at once. Clicking a tab restyles all tabs, scrolls the strip and
     * reloads that year's completed courses from the database.
     */
    private void buildYearTabs() {
        dateViews = new ArrayList<View>();
        String[] years = DateUtil.getYears();
        for (int i = 0; i < years.length; i++) {
            View v = LayoutInflater.from(activity).inflate(R.layout.item_ywcdate, null);
            final TextView tv = (TextView) v.findViewById(R.id.tv);
            final View line = v.findViewById(R.id.line);
            // The first tab gets a fixed label instead of its year, but its data still comes from
            // years[0].
            if (i == 0) {
                tv.setText("\u672c\u5e74\u5ea6");
            } else {
                tv.setText(years[i] + "\u5e74");
            }
            tv.setGravity(Gravity.CENTER);
            dateViews.add(v);
            // Each tab is a quarter of the screen wide, so four tabs fit across.
            dateTabContainer.addView(v, MyApplication.getScreenWidth() / 4, LayoutParams.MATCH_PARENT);
            // Copied into a final so that the click listener can use this tab's index.
            final int position = i;
            tv.setTextAppearance(activity, R.style.Variable_date_black);
            line.setVisibility(View.GONE);

            if (i == 0) {
                tv.setTextAppearance(activity, R.style.VariableCheck_date);
                line.setVisibility(View.VISIBLE);
                // Only the first tab loads data while the strip is built; the other tabs load when
                // clicked.
                courses = dbHelper.findCompletedCourses(years[0]);
                listAdapter.setCourses(courses);
                if (courses.size() > 0) {
                    courseListView.setSelection(0);
                }
            }

            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Scrolls so the tab before the clicked one is at the left edge. With a
                    // 1080-pixel screen, position 3 scrolls to 2 × 216 = 432.
                    dateScrollView
                            .smoothScrollTo((position - 1) * (int) (MyApplication.getScreenWidth() / 5 + 0.5f), 0);
                    // Every tab is reset to the plain style first, so only the clicked tab keeps
                    // the selected style and underline.
                    for (View tView : dateViews) {
                        TextView text = (TextView) tView.findViewById(R.id.tv);
                        View line = tView.findViewById(R.id.line);
                        text.setTextAppearance(activity, R.style.Variable_date_black);
                        line.setVisibility(View.GONE);
                    }
                    tv.setTextAppearance(activity, R.style.VariableCheck_date);
                    line.setVisibility(View.VISIBLE);
                    // Queries the database again on each click, using the year string at this
                    // tab's index.
                    courses = dbHelper.findCompletedCourses(years[position]);
                    listAdapter.setCourses(courses);
                    if (courses.size() > 0) {
                        courseListView.setSelection(0);
                    }
                }
            });
        }
    }

    /**
     * Downloads the reply into cachePath. On success parseAndSaveCourses runs and ends in
     * showCourses. A failure or no network goes straight to showCourses, which renders what the
     * database or an earlier file holds. The false argument is xUtils' autoResume flag, so a
     * partial file is not resumed.
     */
    private void downloadCourses(RequestParams params) {
        if (httpUtils.isNetworkAvailable()) {
            // Shown here and dismissed in showCourses, which every path from this method reaches.
            loadingDialog.show();
            httpUtils.getHttpUtils().download(HttpRequest.HttpMethod.POST, requestUrl, cachePath, params,
                    false, new RequestCallBack<File>() {

                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            parseAndSaveCourses();
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            showCourses();
                        }
                    });
        } else {
            showCourses();
        }
    }

    /**
     * Used by the date pickers. The reply is not stored in the database; it is parsed from
     * cachePath as DownCourse items and shown directly. A failure or no network falls back to
     * loadCachedCourses, so an earlier reply saved for the same range or month still appears.
     */
    private void downloadDownCourses(RequestParams params) {
        if (httpUtils.isNetworkAvailable()) {
            loadingDialog.show();
            httpUtils.getHttpUtils().download(HttpRequest.HttpMethod.POST, requestUrl, cachePath, params,
                    false, new RequestCallBack<File>() {

                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            loadingDialog.dismiss();
                            String json = FileUtils.readFile(cachePath);
                            DownCourseBean responseObject = new Gson().fromJson(json,
                                    DownCourseBean.class);
                            // The null check covers a file that Gson turns into no object.
                            if (responseObject != null && responseObject.getStatus() == 1) {
                                cachedCourses = responseObject.getCourse();
                            }
                            // Builds a new list each time and passes it to setCourses. The
                            // selection moves to the top only when the list has rows.
                            courses = new ArrayList<DownCourse>();
                            if (cachedCourses != null && cachedCourses.size() > 0) {
                                courses.addAll(cachedCourses);
                            }
                            listAdapter.setCourses(courses);
                            if (courses.size() > 0) {
                                courseListView.setSelection(0);
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            loadingDialog.dismiss();
                            loadCachedCourses();
                        }
                    });
        } else {
            loadCachedCourses();
        }
    }

    /**
     * Offline path for the date pickers. It reads cachePath when the file exists and shows an
     * empty list otherwise.
     */
    private void loadCachedCourses() {
        if (fileExists(cachePath)) {
            String json = FileUtils.readFile(cachePath);
            DownCourseBean responseObject = new Gson().fromJson(json, DownCourseBean.class);
            if (responseObject != null && responseObject.getStatus() == 1) {
                cachedCourses = responseObject.getCourse();
            }
            courses = new ArrayList<DownCourse>();
            if (cachedCourses != null && cachedCourses.size() > 0) {
                courses.addAll(cachedCourses);
            }
            listAdapter.setCourses(courses);
            if (courses.size() > 0) {
                courseListView.setSelection(0);
            }
        } else {
            courses = new ArrayList<DownCourse>();
            listAdapter.setCourses(courses);
            if (courses.size() > 0) {
                courseListView.setSelection(0);
            }
        }
    }

    /**
     * Turns the cached response into database rows, with the layout chosen by listType. In every
     * branch, courseware_type 6 is rewritten to 1 before saving. It always ends in showCourses,
     * so the loading dialog is dismissed and the list drawn even when the file is empty or the
     * status is not 1.
     */
    private void parseAndSaveCourses() {
        String json = FileUtils.readFile(cachePath);
        // An empty file skips every branch but still reaches showCourses.
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            List<Course> bcourses;
            // Types 0 and 4 have no branch here. Type 0's reply is rendered straight from the file
            // by showCourses.
            switch (listType) {
                case 1:
                case 2:
                case 3:
                    UserCourseBean responseObject = gson.fromJson(json, UserCourseBean.class);
                    // The same JSON is parsed twice, once as courses and once as user-course
                    // records, both read through getUser_course. Entry i of each list is taken to
                    // describe the same record.
                    UserCourseRecordBean ucResponseObject = gson.fromJson(json, UserCourseRecordBean.class);
                    if (responseObject.getStatus() == 1) {
                        bcourses = responseObject.getUser_course();
                        List<User_Course> uCourses = ucResponseObject.getUser_course();
                        for (int i = 0; i < bcourses.size(); i++) {
                            if (bcourses.get(i).getCourseware_type() == 6) {
                                bcourses.get(i).setCourseware_type(1);
                            }
                            // Each course takes its id from the record at the same index, which
                            // needs uCourses to have at least as many entries as bcourses. Any
                            // stored course with that id is deleted, so saveAll stores the reply's
                            // version.
                            bcourses.get(i).setId(uCourses.get(i).getCourse_id());
                            dbHelper.deleteCourse(bcourses.get(i).getId());
                        }
                        for (int i = 0; i < uCourses.size(); i++) {
                            // Copies each record's own id into user_course_id before saving.
                            uCourses.get(i).setUser_course_id(uCourses.get(i).getId());
                        }
                        // All user-course rows are removed before the new set is saved, so the
                        // table ends up holding only this reply's records.
                        dbHelper.deleteUserCourses();
                        try {
                            // Turns on xUtils transactions for the batch calls below. A
                            // DbException is only printed, and showCourses still runs afterwards.
                            dbUtils.configAllowTransaction(true);
                            dbUtils.saveAll(bcourses);
                            dbUtils.saveAll(uCourses);
                            // Runs only after the new records have been saved, and is given the
                            // new record list.
                            dbHelper.cleanupOrphanDownloads(uCourses);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 5:
                    CourseBean scoBean = gson.fromJson(json, CourseBean.class);
                    if (scoBean.getStatus() == 1) {
                        List<Course> newCourses = scoBean.getCourse();
                        dbUtils.configAllowTransaction(true);
                        try {
                            for (int i = 0; i < newCourses.size(); i++) {
                                if (newCourses.get(i).getCourseware_type() == 6) {
                                    newCourses.get(i).setCourseware_type(1);
                                }
                                // Stored rows with the same id are deleted first, so that the
                                // reply's version replaces them.
                                dbUtils.delete(Course.class,
                                        WhereBuilder.b("id", "=", newCourses.get(i).getId()));
                            }
                            dbUtils.saveAll(newCourses);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                case 6:
                case 7:
                    CourseBean responseObject1 = gson.fromJson(json, CourseBean.class);
                    if (responseObject1.getStatus() == 1) {
                        List<Course> courses = responseObject1.getCourse();
                        List<Channel> channels = new ArrayList<Channel>();
                        for (int i = 0; i < courses.size(); i++) {
                            Channel channel = new Channel();
                            // Type 6 is stored under channel 2 and type 7 under channel 3. The
                            // delete below uses the same number, so a refresh replaces only this
                            // channel's rows.
                            channel.setChannel_id(listType - 4);
                            channel.setCourse_id(courses.get(i).getId());
                            channel.setSn(courses.get(i).getSn());
                            channels.add(channel);
                            if (courses.get(i).getCourseware_type() == 6) {
                                courses.get(i).setCourseware_type(1);
                            }
                            // Removes any stored copy of this course before saveOrUpdateAll writes
                            // the reply's version.
                            dbHelper.deleteCourse(courses.get(i).getId());
                        }
                        try {
                            dbUtils.configAllowTransaction(true);
                            // Only this channel's rows are removed before the new ones are saved,
                            // so the other channel's list is left untouched.
                            dbUtils.delete(Channel.class,
                                    WhereBuilder.b("channel_id", "=", listType - 4));
                            dbUtils.saveAll(channels);
                            dbUtils.saveOrUpdateAll(courses);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 8:
                case 10:
                case 12:
                    CourseBean responseObject2 = gson.fromJson(json, CourseBean.class);
                    if (responseObject2.getStatus() == 1) {
                        List<Course> bcourses1 = responseObject2.getCourse();
                        for (int i = 0; i < bcourses1.size(); i++) {
                            if (bcourses1.get(i).getCourseware_type() == 6) {
                                bcourses1.get(i).setCourseware_type(1);
                            }
                        }
                        // The category key is subjectId, which came from the subject_id extra and
                        // was also sent with the request.
                        dbHelper.replaceCoursesInCategory(subjectId, bcourses1);
                    }
                    break;
                case 11:
                    CourseBean tbean = gson.fromJson(json, CourseBean.class);
                    if (tbean.getStatus() == 1) {
                        List<Course> courses1 = tbean.getCourse();
                        try {
                            dbUtils.configAllowTransaction(true);
                            for (int i = 0; i < courses1.size(); i++) {
                                if (courses1.get(i).getCourseware_type() == 6) {
                                    courses1.get(i).setCourseware_type(1);
                                }
                                // As in the type 5 branch, stored rows with a matching id are
                                // deleted so that saveAll stores the reply's version.
                                dbUtils.delete(Course.class,
                                        WhereBuilder.b("id", "=", courses1.get(i).getId()));
                            }
                            dbUtils.saveAll(courses1);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
        showCourses();
    }

    /**
     * Redraws the list from the source that each type uses and closes the loading dialog, which
     * every download path relies on. Types 1, 2 and 4 read the database and types 3 and 12 build
     * tab strips. Types 5 and 6 use cachedCourses, and the other types read cachePath as
     * DownCourse items.
     */
    public void showCourses() {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        dbHelper.updateCoursewareType();
        if (listType == 3) {
            dateScrollView.setVisibility(View.VISIBLE);
            buildYearTabs();
            // subjectId is overwritten with the current year after the tabs are built.
            // buildYearTabs itself filters by its own years list.
            subjectId = Calendar.getInstance().get(Calendar.YEAR);

        } else if (listType == 10) {
            // The course to scroll to, with 1 as the default when the extra is missing.
            int courseid = getIntent().getIntExtra("courseid", 1);
            String json = FileUtils.readFile(cachePath);
            if (fileExists(cachePath) && !TextUtils.isEmpty(json)) {
                DownCourseBean responseObject = new Gson().fromJson(json, DownCourseBean.class);
                if (responseObject != null && responseObject.getStatus() == 1) {
                    // If status is not 1, courses keeps the earlier list and that list is searched
                    // instead.
                    courses = responseObject.getCourse();
                }
                int index = 0;
                // Keeps the last match. For ids 5, 9 and 12 with courseid 9 the index is 1, and
                // with no match it stays 0.
                for (int i = 0; i < courses.size(); i++) {
                    if (courses.get(i).getId() == courseid) {
                        index = i;
                    }
                }
                listAdapter.setCourses(courses);
                courseListView.setSelection(index);
            } else {
                courses = new ArrayList<DownCourse>();
                listAdapter.setCourses(courses);
            }

        } else if (listType == 5 || listType == 6) {
            // Types 5 and 6 render from the file through cachedCourses, so a reply without status
            // 1 shows the last good list. Type 6 is also saved to the database, but it is not read
            // from there.
            Gson gson = new Gson();
            if (fileExists(cachePath)) {
                String json = FileUtils.readFile(cachePath);
                DownCourseBean responseObject = gson.fromJson(json, DownCourseBean.class);
                if (responseObject != null && responseObject.getStatus() == 1) {
                    cachedCourses = responseObject.getCourse();
                }
                courses = new ArrayList<DownCourse>();
                if (cachedCourses != null && cachedCourses.size() > 0) {
                    courses.addAll(cachedCourses);
                }
                listAdapter.setCourses(courses);
                if (courses.size() > 0) {
                    courseListView.setSelection(0);
                }
            } else {
                courses = new ArrayList<DownCourse>();
                listAdapter.setCourses(courses);
            }

        } else if (listType == 11) {

            // Type 11 keeps its earlier list when the reply's status is not 1.
            String json = FileUtils.readFile(cachePath);
            if (fileExists(cachePath) && !TextUtils.isEmpty(json)) {
                DownCourseBean responseObject = new Gson().fromJson(json, DownCourseBean.class);
                if (responseObject != null && responseObject.getStatus() == 1) {
                    courses = responseObject.getCourse();
                }
                listAdapter.setCourses(courses);
                courseListView.setSelection(0);
            } else {
                courses = new ArrayList<DownCourse>();
                listAdapter.setCourses(courses);
            }

        } else if (listType == 12) {
            dateScrollView.setVisibility(View.VISIBLE);
            buildMonthTabs();

        } else if (listType == 1 || listType == 2 || listType == 4) {
            // Types 1, 2 and 4 read the database, so they show rows saved by parseAndSaveCourses
            // or by downloads rather than the raw file.
            courses = dbHelper.queryDownCoursesByMode(listType, subjectId, null);
            listAdapter.setCourses(courses);
        } else {
            // Covers the remaining types, such as 0, 7 and 8, which each read their reply file as
            // DownCourse items.
            String json = FileUtils.readFile(cachePath);
            if (fileExists(cachePath) && !TextUtils.isEmpty(json)) {
                DownCourseBean responseObject = new Gson().fromJson(json, DownCourseBean.class);
                if (responseObject != null && responseObject.getStatus() == 1) {
                    courses = responseObject.getCourse();
                }
                listAdapter.setCourses(courses);
                courseListView.setSelection(0);
            } else {
                courses = new ArrayList<DownCourse>();
                listAdapter.setCourses(courses);
            }

        }
    }

    /**
     * Tab 0 shows every cached course. Any other tab keeps the courses whose create_time contains
     * that tab's year string; this is a substring test, not a date parse. Tab defaultTab starts
     * selected and shows the full list.
     */
    private void buildMonthTabs() {
        dateViews = new ArrayList<View>();
        int defaultTab = 0;
        String[] years = DateUtil.getYearsAfterBlank();
        for (int i = 0; i < years.length; i++) {
            View v = LayoutInflater.from(activity).inflate(R.layout.item_ywcdate, null);
            final TextView tv = (TextView) v.findViewById(R.id.tv);
            final View line = v.findViewById(R.id.line);
            if (i == 0) {
                tv.setText("\u5168\u90e8");
            } else {
                tv.setText(years[i] + "\u5e74");
            }
            tv.setGravity(Gravity.CENTER);
            dateViews.add(v);
            // Same quarter-screen width as the year strip, so four tabs fit across.
            dateTabContainer.addView(v, MyApplication.getScreenWidth() / 4, LayoutParams.MATCH_PARENT);
            final int position = i;
            tv.setTextAppearance(activity, R.style.Variable_date_black);
            line.setVisibility(View.GONE);
            if (i == defaultTab) {
                tv.setTextAppearance(activity, R.style.VariableCheck_date);
                line.setVisibility(View.VISIBLE);
                // The first render reads the whole file without filtering, matching the
                // all-courses tab.
                String json = FileUtils.readFile(cachePath);
                if (fileExists(cachePath) && !TextUtils.isEmpty(json)) {
                    DownCourseBean responseObject = new Gson().fromJson(json, DownCourseBean.class);
                    List<DownCourse> sourceCourses = new ArrayList<DownCourse>();
                    courses = new ArrayList<DownCourse>();
                    if (responseObject != null && responseObject.getStatus() == 1) {
                        sourceCourses = responseObject.getCourse();
                    }
                    if (sourceCourses != null && sourceCourses.size() > 0) {
                        courses.addAll(sourceCourses);
                    }
                } else {
                    courses = new ArrayList<DownCourse>();
                }
                listAdapter.setCourses(courses);
                if (courses.size() > 0) {
                    courseListView.setSelection(0);
                }
            }

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Same scroll rule as the year strip: the tab before the clicked one moves to
                    // the left edge.
                    dateScrollView
                            .smoothScrollTo((position - 1) * (int) (MyApplication.getScreenWidth() / 5 + 0.5f), 0);
                    for (View tView : dateViews) {
                        TextView text = (TextView) tView.findViewById(R.id.tv);
                        View line = tView.findViewById(R.id.line);
                        text.setTextAppearance(activity, R.style.Variable_date_black);
                        line.setVisibility(View.GONE);
                    }
                    tv.setTextAppearance(activity, R.style.VariableCheck_date);
                    line.setVisibility(View.VISIBLE);
                    String json = FileUtils.readFile(cachePath);
                    if (fileExists(cachePath) && !TextUtils.isEmpty(json)) {
                        DownCourseBean responseObject = new Gson().fromJson(json, DownCourseBean.class);
                        List<DownCourse> sourceCourses = new ArrayList<DownCourse>();
                        courses = new ArrayList<DownCourse>();
                        if (responseObject != null && responseObject.getStatus() == 1) {
                            sourceCourses = responseObject.getCourse();
                        }
                        // The file is read again on each click, and tab 0 bypasses the year
                        // filter.
                        if (position != 0) {
                            for (int i = 0; i < sourceCourses.size(); i++) {
                                // A course whose create_time lacks the tab's year string is
                                // dropped. With three cached courses of which one contains the
                                // string, the list shows one row.
                                if (sourceCourses.get(i).getCreate_time().contains(years[position])) {
                                    courses.add(sourceCourses.get(i));
                                }
                            }
                        } else {
                            if (sourceCourses != null && sourceCourses.size() > 0) {
                                courses.addAll(sourceCourses);
                            }
                        }

                    } else {
                        courses = new ArrayList<DownCourse>();
                    }
                    listAdapter.setCourses(courses);
                    if (courses.size() > 0) {
                        courseListView.setSelection(0);
                    }
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Types 1 and 2 re-render from the database each time the screen becomes visible, and type
        // 4 refreshes its storage bar. Other types are not reloaded here. The shared handler is this
        // screen's again, also after another course list opened meanwhile has closed.
        messageHandler = ownHandler;
        if (listType == 4) {
            messageHandler.sendEmptyMessage(302);
        } else if (listType == 1 || listType == 2) {
            messageHandler.sendEmptyMessage(301);
        }
    }

    @Override
    protected void onDestroy() {
        // Pending messages are dropped and the shared handler cleared, so nothing is delivered to
        // this activity after it is destroyed. Another screen's handler stays.
        super.onDestroy();
        if (messageHandler == ownHandler) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
    }

    /**
     * Cancelling the dialog needs no action on this screen.
     */
    @Override
    public void onCancel(DialogInterface arg0) {

    }

    @Override
    public boolean isDeletable(int position) {
        // Only types 1 and 2 allow slide-delete; every other type returns false.
        if (listType == 2 || listType == 1) {
            return true;
        }
        return false;
    }

    @Override
    public void onDeleteRequested(int position) {
        pendingPosition = position;
        // Opens the action sheet with this activity as both host and listener; the choice comes
        // back through onOptionSelected.
        ActionSheet.showActionSheet(this, this, this, listType);
    }

    /**
     * For type 4, the first argument is passed unchanged to findScormsForCourse and deleteDownload, and each
     * matching running download is cancelled before its records are removed. The edit-mode delete
     * passes the course id here. For types 1 and 2, it asks the server to unelect the course, and
     * the database and list change only when the reply has status 1.
     */
    private void unelectCourse(final int position, DownCourse mCourse) {
        if (listType == 4) {
            List<Scorm> scorms = dbHelper.findScormsForCourse(position, -1);
            for (int j = 0; j < scorms.size(); j++) {
                // Running downloads are looked up in CourseDownloader.handlers by course_sco_id,
                // and only the ones found there are cancelled.
                HttpHandler<File> handler = CourseDownloader.handlers.get(scorms.get(j).getCourse_sco_id());
                if (handler != null) {
                    handler.cancel();
                }
            }
            // After the cancels, the download service is asked to start its next download, and
            // only then are the records deleted.
            downloadService.startNextDownload();
            dbHelper.deleteDownload(position, mCourse.getCourse_no());
            // resetSlide closes any row left open by the slide gesture before the list is redrawn.
            courseListView.resetSlide();
            listAdapter.notifyDataSetChanged();
        } else if (listType == 2 || listType == 1) {
            // The course and its id are captured as finals so that the reply callback can use
            // them.
            final DownCourse courseItem = courses.get(position);
            final int courseId = courseItem.getId();
            // userCourseId is a field. It is reset to -1 before each lookup and read again by the
            // callback when the reply arrives.
            userCourseId = -1;
            if (listType == 1) {
                // Type 1 first finds the assignment id from the course id and the screen title,
                // then looks up the user course under that assignment.
                int assignId = dbHelper.getAssignIdByName(courseId, titleView.getText().toString());
                userCourseId = dbHelper.findUserCourseIdByAssign(courseId, assignId);
            } else if (listType == 2) {
                userCourseId = dbHelper.findUserCourseIdOfType1(courseId);
            }
            if (httpUtils.isNetworkAvailable()) {
                loadingDialog.show();
                RequestParams params = new RequestParams();
                params.addBodyParameter("user_id", userId);
                params.addBodyParameter("course_id", "" + courseId);
                params.addBodyParameter("user_course_id", "" + userCourseId);
                // The reply is written to this fixed file and read back in onSuccess.
                final String unelectivePath = (MyApplication.getUserJsonDir() + "/unelective.json");
                httpUtils.getHttpUtils().download(HttpRequest.HttpMethod.POST,
                        "https://edu.example/tm/device/course!unelective.do", unelectivePath, params,
                        new RequestCallBack<File>() {

                            @Override
                            public void onSuccess(ResponseInfo<File> responseInfo) {
                                loadingDialog.dismiss();
                                String json = FileUtils.readFile(unelectivePath);
                                if (!TextUtils.isEmpty(json)) {
                                    JSONObject jsonObject = null;
                                    try {
                                        jsonObject = new JSONObject(json);
                                    } catch (JSONException e) {
                                        // A body that is not JSON is a failure, as an empty one.
                                        e.printStackTrace();
                                        AlertUtils.showToastText(activity, "\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5\uff01", Toast.LENGTH_SHORT);
                                        return;
                                    }
                                    // optInt and optString return 0 and an empty string for
                                    // missing keys, so a reply without a status counts as a
                                    // failure and its toast may be blank.
                                    int status = jsonObject.optInt("status");
                                    String message = jsonObject.optString("message");
                                    int count = jsonObject.optInt("elective_count");
                                    if (status == 1) {
                                        // On status 1, the local user course is deleted, the
                                        // elective count is updated from the reply, and the row is
                                        // removed at the position the delete started from.
                                        dbHelper.deleteUserCourse(courseId, courseItem.getCourse_no(), userCourseId);
                                        dbHelper.updateCourseElectiveCount(courseId, count);
                                        courses.remove(position);
                                        courseListView.resetSlide();
                                        listAdapter.notifyDataSetChanged();
                                        AlertUtils.showToastText(activity, message, Toast.LENGTH_SHORT);
                                    } else {
                                        AlertUtils.showToastText(activity, message, Toast.LENGTH_SHORT);
                                    }
                                } else {
                                    AlertUtils.showToastText(activity, "\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5\uff01", Toast.LENGTH_SHORT);
                                }

                            }

                            @Override
                            public void onFailure(HttpException e, String s) {
                                loadingDialog.dismiss();
                                AlertUtils.showBottomToastText(activity, "\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5\uff01");
                            }
                        });
            } else {
                // Without a network nothing is sent; the list is only redrawn.
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onOptionSelected(int option) {
        // Only option 0 acts, and any other choice leaves the list unchanged. No course object is
        // passed, because the type 1 and 2 branch reads the course from courses by position.
        switch (option) {
            case 0:
                unelectCourse(pendingPosition, null);
                break;
        }
    }

    /**
     * Sets up the picker for the new-course date range.
     */
    private void setupDayPicker() {
        dayAdapter = new YearAdapter(this, dayLabels);
        dayPicker.setAdapter(dayAdapter);
        dayPicker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the clicked range in the adapter before the request starts.
                dayAdapter.setSelectedIndex(position);
                dayAdapter.notifyDataSetChanged();
                String date = "";
                // Position 3 gives 182, so the request sends date 182 and caches the reply in
                // 182_newcourse.json. Each range keeps its own file, which lets loadCachedCourses
                // show it offline.
                int[] days = {30, 60, 90, 182, 365};
                for (int i = 0; i < 5; i++) {
                    if (i == position) {
                        date = "" + days[position];
                    }
                }
                RequestParams params = new RequestParams();
                params.addBodyParameter("user_id", userId);
                params.addBodyParameter("type", "1");
                params.addBodyParameter("date", date);
                cachePath = MyApplication.getUserJsonDir() + "/" + date + "_newcourse.json";
                requestUrl = "https://edu.example/tm/device/channel!newCourse.do";
                downloadDownCourses(params);
            }
        });
    }

    /**
     * Switches type 5 to year and month mode. It fills the year picker from DateUtil.getYears and
     * the month picker with this year's months, selects the first entry of each and requests that
     * month at once. Both listeners share selectedYearIndex and monthLabels, so a month click
     * combines the last chosen year with the month list shown for it.
     */
    public void setupDatePickers() {
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        String[] dateYears = DateUtil.getYears();
        String[] thisYearMonths = DateUtil.getMonthsThisYear();
        monthLabels = new String[currentMonth + 1];
        monthLabels = thisYearMonths;
        final MonthAdapter monthAdapter = new MonthAdapter(this, thisYearMonths);
        monthPicker.setAdapter(monthAdapter);
        monthPicker.setSelection(0);
        monthAdapter.setSelected(0);
        final YearAdapter yearAdapter = new YearAdapter(this, dateYears);
        yearPicker.setAdapter(yearAdapter);
        yearAdapter.setSelectedIndex(0);
        yearAdapter.notifyDataSetChanged();
        // The month listener reads the year from here; it starts again at the first year.
        selectedYearIndex = 0;
        String month = "";
        // The first request uses Calendar's current year rather than dateYears[0]. The date string
        // is the year, a dash and the month label, and each month gets its own cache file.
        month = currentYear + "-" + monthLabels[0];
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("type", "2");
        params.addBodyParameter("date", month);
        cachePath = MyApplication.getUserJsonDir() + "/" + month + "_newcourse.json";
        requestUrl = "https://edu.example/tm/device/channel!newCourse.do";
        downloadDownCourses(params);
        yearPicker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The month listener reads the selected year position to pick the year.
                selectedYearIndex = position;
                yearAdapter.setSelectedIndex(position);
                yearAdapter.notifyDataSetChanged();
                String date = "";
                // Year 0 uses the month list from DateUtil.getMonthsThisYear. Every other year uses all
                // twelve months, newest first. Either way, the first month is selected and
                // requested.
                if (position == 0) {
                    monthLabels = thisYearMonths;
                    monthAdapter.setMonths(monthLabels, 0);
                    monthAdapter.setSelected(0);
                    // Invalidating makes the picker rebuild its rows for the new month list.
                    monthAdapter.notifyDataSetInvalidated();
                    date = dateYears[0] + "-" + monthLabels[0];
                } else {
                    monthLabels = new String[]{
                            "12", "11", "10", "09", "08", "07", "06", "05", "04", "03", "02", "01"
                    };
                    monthAdapter.setMonths(monthLabels, 0);
                    monthAdapter.setSelected(0);
                    monthAdapter.notifyDataSetInvalidated();
                    // The first entry of the twelve-month list is "12", so picking an earlier year
                    // requests that year's last month first.
                    date = dateYears[position] + "-" + monthLabels[0];
                }
                RequestParams params = new RequestParams();
                params.addBodyParameter("user_id", userId);
                params.addBodyParameter("type", "2");
                params.addBodyParameter("date", date);
                cachePath = MyApplication.getUserJsonDir() + "/" + date + "_newcourse.json";
                requestUrl = "https://edu.example/tm/device/channel!newCourse.do";
                downloadDownCourses(params);
            }
        });


        monthPicker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                monthAdapter.setSelected(position);
                monthAdapter.notifyDataSetChanged();
                String date = "";
                // Uses the year chosen last and the month list currently shown, so the year
                // listener must have swapped monthLabels before a month can be clicked.
                date = dateYears[selectedYearIndex] + "-" + monthLabels[position];
                RequestParams params = new RequestParams();
                params.addBodyParameter("user_id", userId);
                params.addBodyParameter("type", "2");
                params.addBodyParameter("date", date);
                cachePath = MyApplication.getUserJsonDir() + "/" + date + "_newcourse.json";
                requestUrl = "https://edu.example/tm/device/channel!newCourse.do";
                downloadDownCourses(params);
            }
        });
    }

    @OnClick({R.id.iv_back, R.id.btn_select, R.id.tv_edit, R.id.tv_qx, R.id.tv_sc})
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_select:
                // Leaving year and month mode restores the day picker at its first entry and
                // requests the 30-day list again, the same request type 5 starts with.
                if (datePickerMode) {
                    datePickerMode = false;
                    selectButton.setImageResource(R.drawable.botton_qijian);
                    datePickerLayout.setVisibility(View.GONE);
                    dayPicker.setVisibility(View.VISIBLE);
                    dayPicker.setSelection(0);
                    dayAdapter.setSelectedIndex(0);
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("user_id", userId);
                    params.addBodyParameter("type", "1");
                    params.addBodyParameter("date", "30");
                    cachePath = MyApplication.getUserJsonDir() + "/30_newcourse.json";
                    requestUrl = "https://edu.example/tm/device/channel!newCourse.do";
                    downloadDownCourses(params);

                } else {
                    datePickerMode = true;
                    selectButton.setImageResource(R.drawable.botton_nianyue);
                    datePickerLayout.setVisibility(View.VISIBLE);
                    dayPicker.setVisibility(View.GONE);
                    // Entering year and month mode rebuilds both pickers and fires a request every
                    // time, since setupDatePickers creates new adapters.
                    setupDatePickers();
                }

                break;
            case R.id.tv_edit:
                // Turning edit mode on swaps the bars, refreshes the storage figures and shows
                // checkboxes through the adapter.
                if (!editMode) {
                    bottomBar.setVisibility(View.GONE);
                    editBar.setVisibility(View.VISIBLE);
                    updateStorageInfo();
                    listAdapter.setEditMode(true);
                    editMode = true;
                    editView.setText("\u5b8c\u6210");
                } else {
                    bottomBar.setVisibility(View.VISIBLE);
                    editBar.setVisibility(View.GONE);
                    updateStorageInfo();
                    listAdapter.setEditMode(false);
                    editMode = false;
                    editView.setText("\u7f16\u8f91");
                    // Leaving edit mode clears every flag, so the next edit session starts with no
                    // rows checked.
                    for (int i = 0; i < courses.size(); i++) {
                        courses.get(i).setFlag(false);
                    }

                }
                break;
            case R.id.tv_qx:
                // Sets or clears the flag on every row and redraws, after which allSelected
                // matches the label shown.
                if (!allSelected) {
                    selectAllText.setText("\u53d6\u6d88");
                    for (int i = 0; i < courses.size(); i++) {
                        courses.get(i).setFlag(true);
                    }
                    listAdapter.notifyDataSetChanged();
                    allSelected = true;
                } else {
                    selectAllText.setText("\u5168\u9009");
                    for (int i = 0; i < courses.size(); i++) {
                        courses.get(i).setFlag(false);
                    }
                    allSelected = false;
                    listAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.tv_sc:
                // Collects the flagged rows, takes them off the shown list and redraws before
                // unelectCourse runs for each one. Nothing happens when no row is flagged.
                List<DownCourse> selectedCourses = new ArrayList<DownCourse>();
                for (int i = 0; i < courses.size(); i++) {
                    if (courses.get(i).getFlag()) {
                        selectedCourses.add(courses.get(i));
                    }
                }
                if (selectedCourses.size() > 0) {
                    selectAllText.setText("\u5168\u9009");
                    allSelected = false;
                    courses.removeAll(selectedCourses);
                    listAdapter.notifyDataSetChanged();
                    for (int i = 0; i < selectedCourses.size(); i++) {
                        unelectCourse(selectedCourses.get(i).getId(), selectedCourses.get(i));
                    }
                    // Emptied once every selected row has been handed to unelectCourse.
                    selectedCourses.clear();
                }

                break;
        }
    }


    /**
     * Reads the external storage totals with StatFs. Total and free space are shown as text, and
     * the used share as a bar from 0 to 100.
     */
    public void updateStorageInfo() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        long availableBlocks = stat.getAvailableBlocks();
        // Both factors are longs, so the product does not overflow: 4096-byte blocks × 1,000,000
        // blocks give 4,096,000,000 bytes.
        long totalSize = totalBlocks * blockSize;
        long availSize = availableBlocks * blockSize;
        long fileSize = FileUtils.getCacheSize();
        String stotalSize = Formatter.formatFileSize(activityContext, totalSize);
        String savailableSize = Formatter.formatFileSize(activityContext, availSize);
        String sfileSize = Formatter.formatFileSize(activityContext, fileSize);
        String susedSize = Formatter.formatFileSize(activityContext, totalSize - fileSize - availSize);
        String ssize = "\u603b\u7a7a\u95f4:" + stotalSize + "/\u5269\u4f59:" + savailableSize;
        storageText.setText(ssize);
        // Multiplies by 100 before dividing so integer division keeps the percentage. With 64 GB
        // in total and 16 GB free, 48 × 100 / 64 = 75.
        long usedPercent = ((totalSize - availSize) * 100) / totalSize;
        storageProgress.setMax(100);
        storageProgress.setProgress(new Long(usedPercent).intValue());

    }
    /**
     * Checks only that something exists at the path. Any exception, such as the
     * NullPointerException that new File throws for a null path, gives false.
     */
    public boolean fileExists(String path) {
        try {
            File file = new File(path);
            boolean isHave = file.exists();
            if (!isHave) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            return false;
        }

    }
}
