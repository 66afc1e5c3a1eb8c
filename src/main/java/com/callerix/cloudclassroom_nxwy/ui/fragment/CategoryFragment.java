/*
 * Lists course categories in three tab groups, loads each category's subjects or courses, and
 * filters them by year and type. onCreateView builds a list whose header holds a title view
 * (category grid, year strip, mode radio group), then downloads the category JSON to a cache file
 * or reads the cached copy; loadData parses it and opens group 0 through selectCategory. Each
 * fetch saves the server reply to a JSON file under MyApplication.getJsonDir() and a loader then
 * reads that file back, so offline use and failed downloads fall back to the cache. The shared
 * fields onCourseTab, yearFilter and isShow decide which adapter, URL, cache file and filter
 * apply.
 */
package com.callerix.cloudclassroom_nxwy.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.adapter.CategoryAdapter;
import com.callerix.cloudclassroom_nxwy.adapter.CourseAdapter;
import com.callerix.cloudclassroom_nxwy.adapter.SubjectListAdapter;
import com.callerix.cloudclassroom_nxwy.bean.Category;
import com.callerix.cloudclassroom_nxwy.bean.CategoryGroupBean;
import com.callerix.cloudclassroom_nxwy.bean.DownCourse;
import com.callerix.cloudclassroom_nxwy.bean.DownCourseBean;
import com.callerix.cloudclassroom_nxwy.bean.Subject;
import com.callerix.cloudclassroom_nxwy.bean.SubjectBean;
import com.callerix.cloudclassroom_nxwy.tools.AlertUtils;
import com.callerix.cloudclassroom_nxwy.tools.DateUtil;
import com.callerix.cloudclassroom_nxwy.tools.DisplayUtils;
import com.callerix.cloudclassroom_nxwy.tools.FileUtils;
import com.callerix.cloudclassroom_nxwy.ui.CourseDetailOneActivity;
import com.callerix.cloudclassroom_nxwy.ui.CourseListActivity;
import com.callerix.cloudclassroom_nxwy.ui.SerachActivity;
import com.callerix.cloudclassroom_nxwy.view.MyGridView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The fields activity, userId, networkUtils and loadingDialog are not declared here and come from
 * BaseFragment. The fragment itself handles clicks on the search icon, the floating bar and the
 * three tab headers.
 */
public class CategoryFragment extends BaseFragment implements OnClickListener {

    /**
     * Categories of the selected group. This list backs the grid adapter and is where updateTitle
     * reads the name at position. Selecting a group replaces the reference; the list is never
     * edited in place.
     */
    private List<Category> categories = new ArrayList<Category>();

    /**
     * subjects is the filtered list that subjectAdapter shows. all_subjects keeps the full parse,
     * so a change of year or mode can refilter without reading the file again.
     */
    private List<Subject> subjects = new ArrayList<Subject>();
    private List<Subject> all_subjects = new ArrayList<Subject>();
    private SubjectListAdapter subjectAdapter;
    /**
     * Index into categories of the selected category. updateTitle calls categories.get(position),
     * so it must stay below categories.size(); selectCategory resets it to 0 whenever the list is
     * replaced.
     */
    private int position = 0;
    private CategoryAdapter adapter;
    private LayoutInflater inflater;
    /**
     * The same pair as subjects and all_subjects, for the course tab: downCourses is shown and
     * down_courses is the unfiltered parse.
     */
    private List<DownCourse> downCourses = new ArrayList<DownCourse>();
    private List<DownCourse> down_courses = new ArrayList<DownCourse>();
    private CourseAdapter downCourseAdapter;
    /**
     * Cache file of the category groups, under the JSON directory.
     */
    private String file_path;
    private PopupWindow popupWindow;
    /**
     * Per-category cache files for subjects and courses. They must be set before a fetch starts,
     * because the download callbacks and loadCacheData read these fields rather than the path that
     * was passed in.
     */
    private String subjectPath;
    private String courseListPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for createEmptyView and createTitleView, which onCreateView calls later in the
        // lifecycle.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private View frameContent;
    private TextView tv_suspension;
    private RelativeLayout rl_1, rl_2, rl_3;
    private TextView tv1, tv2, tv3;
    private View line01, line02, line03;
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_category, null);

        frameContent = v.findViewById(R.id.frame_content);
        tv_suspension = v.findViewById(R.id.tv_suspension);
        ll_suspension = v.findViewById(R.id.ll_suspension);
        ll_view = v.findViewById(R.id.ll_view);
        rl_1 = v.findViewById(R.id.rl_1);
        rl_2 = v.findViewById(R.id.rl_2);
        rl_3 = v.findViewById(R.id.rl_3);
        tv1 = v.findViewById(R.id.tv1);
        tv2 = v.findViewById(R.id.tv2);
        tv3 = v.findViewById(R.id.tv3);
        line01 = v.findViewById(R.id.line01);
        line02 = v.findViewById(R.id.line02);
        line03 = v.findViewById(R.id.line03);
        iv_search = v.findViewById(R.id.iv_search);

        listView = v.findViewById(R.id.listView);
        iv_search.setOnClickListener(this);
        ll_suspension.setOnClickListener(this);
        rl_1.setOnClickListener(this);
        rl_2.setOnClickListener(this);
        rl_3.setOnClickListener(this);
        // headerView must exist before the title view is placed inside it. createTitleView also
        // builds the grid adapter that loadData relies on, and its showTitleBtn call sets
        // yearFilter before filterCourses can run.
        headerView = createEmptyView();
        title_view = createTitleView();

        LinearLayout addLayout = headerView.findViewById(R.id.add_ll);
        // The title view starts inside the header's add_ll container and moves into the popup
        // while the floating bar's popup is open.
        addLayout.addView(title_view, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The popup wraps the same title_view instance as the header. An Android view can have
        // only one parent, so onClick empties add_ll before showing the popup and
        // PopupDismissListener adds the view back.
        popupWindow = new PopupWindow(title_view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, false);

        // Both adapters are created once, and the two lists are swapped on listView with
        // setAdapter according to the tab. Until data arrives they show the empty initial lists.
        subjectAdapter = new SubjectListAdapter(activity, subjects);
        downCourseAdapter = new CourseAdapter(activity, downCourses, 8);

        // The header takes list position 0. That is why item clicks subtract 1 and the scroll
        // listener tests firstVisibleItem >= 1. It is not selectable, so a tap on it is no item click.
        listView.addHeaderView(headerView, null, false);
        // The subject adapter is the default, which matches the first tab.
        listView.setAdapter(subjectAdapter);
        listView.setOnItemClickListener(new CourseItemClickListener());
        listView.setOnScrollListener(new ListScrollListener());
        /**
         * 本地系年分类数据
         */

        file_path = MyApplication.getJsonDir() + "/category.json";

        // 判断网络是否可用
        if (networkUtils.isNetworkAvailable()) {
            // The dialog is shown only on the download path. loadData closes it through
            // dismissLoading.
            loadingDialog.show();
            download(file_path);
        } else {
            // Offline, only the cached file is used. With no cache loadData shows nothing and
            // gives no toast.
            loadData(file_path);
        }
        return v;
    }

    /**
     * Posts user_id and saves the reply to filePath. Both callbacks read the file_path field,
     * which holds the same path here. When the download fails, an earlier cache file still gets
     * loaded; only with no file at all does the dialog close with the dialog_updating_err toast.
     */
    private void download(String filePath) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", userId);
        networkUtils.getHttpUtils()
                .download(HttpRequest.HttpMethod.POST,
                        "https://service.example/tm/device/category.do",
                        filePath,
                        params, true, new RequestCallBack<File>() {
                            @Override
                            public void onSuccess(ResponseInfo<File> responseInfo) {
                                loadData(file_path);

                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                if (FileUtils.exists(file_path)) {
                                    loadData(file_path);
                                } else {
                                    dismissLoading();
                                    AlertUtils.showToast(activity,
                                            R.string.dialog_updating_err, Toast.LENGTH_SHORT);
                                }
                            }
                        });
    }

    /**
     * Parsed category groups. It stays null until a file is parsed, and the tab clicks in onClick
     * do nothing while it is null.
     */
    private CategoryGroupBean categoryBean;

    /**
     * 分类数据
     */
    private void loadData(String filePath) {
        // Every branch of the loaders calls dismissLoading so that a dialog shown before a download
        // gets closed.
        dismissLoading();
        // An empty or missing file leaves the screen unchanged.
        String json = FileUtils.readFile(filePath);
        if (!TextUtils.isEmpty(json)) {
            categoryBean = new Gson().fromJson(json, CategoryGroupBean.class);
            if (categoryBean != null) {
                int status = categoryBean.getStatus();
                if (status == 1) {
                    // The first tab's underline is shown and course mode is cleared before
                    // selectCategory, because selectCategory picks its loader from isCourseTab and
                    // onClick later reads line visibility as the selected tab.
                    hideLine();
                    line01.setVisibility(View.VISIBLE);
                    onCourseTab = false;
                    // Status 1 marks usable data. The first group and its first category open by
                    // default: selectCategory fetches (or reads) that category's list, once. The
                    // group must exist; selectCategory shows it when it is empty.
                    categories = categoryBean.getCategory_group().get(0).getCategory();
                    adapter.setCategories(categories);

                    // While the popup holds title_view the header is empty. Checking the child
                    // count keeps title_view from being added to add_ll twice.
                    LinearLayout add_ll_data = headerView.findViewById(R.id.add_ll);
                    int chil_size = add_ll_data.getChildCount();
                    if (chil_size <= 0)
                        add_ll_data.addView(title_view, LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);

                    selectCategory(line01, tv1, 0);
                }
            }
        }
    }

    /**
     * Reads the course cache. It keeps the full list in down_courses, shows the filtered list and
     * closes the dialog. An empty file or a status other than 1 closes the dialog with a
     * getdata_err toast.
     */
    private void loadDownCourseData(String filePath) {
        String courseinfo_json = FileUtils.readFile(filePath);
        if (!TextUtils.isEmpty(courseinfo_json)) {
            DownCourseBean downCourseBean = new Gson().fromJson(courseinfo_json, DownCourseBean.class);
            if (downCourseBean.getStatus() == 1) {
                down_courses = downCourseBean.getCourse();
                downCourses = filterCourses(down_courses);
                downCourseAdapter.setCourses(downCourses);
                LinearLayout add_ll_data = headerView.findViewById(R.id.add_ll);
                // Fixes add_ll at its current pixel height, replacing the MATCH_PARENT params that
                // onClick sets just before switching tabs.
                add_ll_data.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, add_ll_data.getHeight()));
                dismissLoading();
            } else {
                dismissLoading();
                AlertUtils.showToast(activity, R.string.getdata_err, Toast.LENGTH_SHORT);
            }
        } else {
            dismissLoading();
            AlertUtils.showToast(activity, R.string.getdata_err, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Works like loadDownCourseData but for subjects: it fills all_subjects and subjects and shows
     * a getdata_err toast when the file is empty or its status is not 1.
     */
    private void loadSubData(String filePath) {
        String subjectJson = FileUtils.readFile(filePath);
        if (!TextUtils.isEmpty(subjectJson)) {
            SubjectBean subjectBean = new Gson().fromJson(subjectJson, SubjectBean.class);
            if (subjectBean.getStatus() == 1) {
                all_subjects = subjectBean.getSubject();
                subjects = filterCourses(all_subjects);
                subjectAdapter.setSubjects(subjects);
                LinearLayout add_ll_data = headerView.findViewById(R.id.add_ll);
                add_ll_data.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, add_ll_data.getHeight()));
                dismissLoading();

            } else {
                dismissLoading();
                AlertUtils.showToast(activity, R.string.getdata_err, Toast.LENGTH_SHORT);
            }
        } else {
            dismissLoading();
            AlertUtils.showToast(activity, R.string.getdata_err, Toast.LENGTH_SHORT);
        }
    }

    // 关闭加载对话框
    public void dismissLoading() {
        // The null and isShowing checks let this be called several times in a row. loadData calls
        // it and the loaders it reaches call it again.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

    }

    /**
     * Posts user_id and category_id and saves the reply at filePath. The dialog is shown only if
     * selectCategory has not already shown it. The adapter is switched first, so the list shows
     * subjects while the request runs. On failure an existing cache is loaded; otherwise the
     * dialog closes with a toast.
     */
    private void downloadSubjects(int categoryId, String filePath) {
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        listView.setAdapter(subjectAdapter);

        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("category_id", categoryId + "");
        networkUtils.getHttpUtils()
                .download(HttpRequest.HttpMethod.POST,
                        "https://service.example/tm/device/category!categoryChild.do",
                        filePath,
                        params, true, new RequestCallBack<File>() {
                            @Override
                            public void onSuccess(ResponseInfo<File> responseInfo) {
                                loadSubData(subjectPath);
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                if (FileUtils.exists(subjectPath)) {
                                    loadSubData(subjectPath);
                                } else {
                                    dismissLoading();
                                    AlertUtils.showToast(activity,
                                            R.string.dialog_updating_err, Toast.LENGTH_SHORT);
                                }
                            }
                        });
    }

    /**
     * The course-tab version of downloadSubjects. It switches to downCourseAdapter and reads
     * courseListPath when the request succeeds, or when it fails but a cached file exists.
     */
    private void downloadCourses(int categoryId, String filePath) {
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        listView.setAdapter(downCourseAdapter);
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("category_id", categoryId + "");
        networkUtils.getHttpUtils().download(HttpRequest.HttpMethod.POST,
                "https://service.example/tm/device/course!list.do",
                filePath, params, true, new RequestCallBack<File>() {
                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        loadDownCourseData(courseListPath);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (FileUtils.exists(courseListPath)) {
                            loadDownCourseData(courseListPath);
                        } else {
                            dismissLoading();
                            AlertUtils.showToast(activity, R.string.dialog_updating_err, Toast.LENGTH_SHORT);
                        }

                    }
                });
    }

    /**
     * The header's layout. It contains the add_ll container that holds the title view.
     */
    public View createEmptyView() {
        return inflater.inflate(R.layout.empty_view, null);
    }

    /**
     * True only while the second tab (group 1) is selected. The field is set in onClick and
     * loadData before selectCategory reads it through isCourseTab.
     */
    private boolean onCourseTab = false;

    public boolean isCourseTab() {
        return onCourseTab;
    }

    /**
     * Year values from DateUtil.getYears. The strip shows years.length + 1 cells, the extra first
     * one being the "全部" cell.
     */
    private String[] years;

    private MyGridView gv_category;
    private RelativeLayout rl_cate;
    private HorizontalScrollView hsv_view;
    private LinearLayout hsv_content;
    private RadioGroup rg_group;
    private RadioButton rb_mic_class, rb_all;

    private View title_view;

    private View headerView;
    private LinearLayout ll_suspension;
    private ImageView iv_search;

    /**
     * Inflates the title layout and wires the category grid, the year strip and the mode radio
     * group. The grid adapter wraps the categories list of the moment, and later lists reach it
     * through setCategories.
     */
    private View createTitleView() {
        View v = inflater.inflate(R.layout.title_course, null);
        gv_category = v.findViewById(R.id.gv_category);
        rl_cate = v.findViewById(R.id.rl_cate);
        hsv_view = v.findViewById(R.id.hsv_view);
        hsv_content = v.findViewById(R.id.hsv_content);
        rg_group = v.findViewById(R.id.ll_tv);
        // This background and the drawables set in ModeCheckListener mark which mode is active.
        rg_group.setBackgroundResource(R.drawable.border1);
        rb_mic_class = v.findViewById(R.id.tv_mic_class);
        rb_all = v.findViewById(R.id.tv_all);
        showTitleBtn();
        adapter = new CategoryAdapter(getActivity(), categories);
        gv_category.setAdapter(adapter);
        rg_group.setOnCheckedChangeListener(new ModeCheckListener());
        gv_category.setOnItemClickListener(new CategoryItemClickListener());
        return v;
    }

    /**
     * tv_all sets isShow true, so every type is kept; tv_mic_class sets it false, so only
     * course_type 2 is kept. RadioGroup calls this only when the checked button changes, so
     * rb_all.setChecked(true) on an already checked rb_all does not fire it.
     */
    class ModeCheckListener implements OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.tv_all:
                    isShow = true;
                    refreshForMode(rb_mic_class, rb_all, isShow);
                    rb_mic_class
                            .setBackgroundResource(R.drawable.background_right);
                    rb_all.setBackgroundResource(R.drawable.background_all);
                    break;
                case R.id.tv_mic_class:
                    isShow = false;
                    refreshForMode(rb_mic_class, rb_all, isShow);
                    rb_mic_class
                            .setBackgroundResource(R.drawable.background_mic);
                    rb_all.setBackgroundResource(R.drawable.background_left);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Updates the floating title and reapplies the year and mode filters from the isShow and
     * yearFilter fields to the lists already in memory. No file or network access happens here.
     */
    public void refreshForMode(RadioButton rb_mic_class, RadioButton rb_all,
                               boolean isShow) {
        updateTitle();
        showFiltered();
    }

    /** Filters the shown list, the courses on the course tab and the subjects elsewhere. */
    private void showFiltered() {
        if (isCourseTab()) {
            downCourses = filterCourses(down_courses);
            downCourseAdapter.setCourses(downCourses);
        } else {
            subjects = filterCourses(all_subjects);
            subjectAdapter.setSubjects(subjects);
        }
    }

    // 载入分类数据
    private void loadSubjectsData(int currentCategoryId, String url) {
        listView.setAdapter(subjectAdapter);
        loadingDialog.show();
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("category_id", currentCategoryId + "");
        networkUtils.getHttpUtils().download(HttpRequest.HttpMethod.POST,
                url, subjectPath,
                params, true, new RequestCallBack<File>() {
                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        loadCacheData();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        loadCacheData();
                    }
                });
    }

    /**
     * The strip's cells, in display order. A click handler walks them all to clear the old
     * highlight.
     */
    private ArrayList<View> dateView;
    private String yearFilter;

    // 年分类
    private void showTitleBtn() {

        hsv_content.removeAllViews();
        dateView = new ArrayList<View>();
        years = DateUtil.getYears();

        // Each cell is (screen width − 25dp in px) / 4 wide, so four cells fill the visible width.
        // For example, a 1080px screen with dip2px giving 75px yields 1005 / 4 = 251px per cell.
        for (int i = 0; i < years.length + 1; i++) {
            View linearLayout = LayoutInflater.from(activity).inflate(
                    R.layout.item_linearlayout, null);
            final TextView date_tv = linearLayout.findViewById(R.id.tv_item);
            final View bottom_view = linearLayout.findViewById(R.id.tv_bottom);
            date_tv.setGravity(Gravity.CENTER);
            dateView.add(linearLayout);
            hsv_content.addView(linearLayout,
                    (MyApplication.getScreenWidth() - DisplayUtils
                            .dip2px(activity, 25.0F)) / 4,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            bottom_view.setVisibility(View.GONE);
            date_tv.setTextAppearance(activity, R.style.Variable_date);
            bottom_view.setVisibility(View.GONE);
            // index is one less than the cell position: −1 for the "全部" cell and k for years[k].
            final int index = i - 1;
            if (i == 0) {
                year = "全部";
                yearFilter = year;
                date_tv.setTextAppearance(activity, R.style.VariableCheck_date);
                bottom_view.setVisibility(View.VISIBLE);
                date_tv.setText(year);
            } else {
                date_tv.setText(years[index] + "年");
            }
            linearLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View clicked) {

                    // Scrolls to index × cell width. Clicking cell 3 (index 2, 251px cells)
                    // scrolls to 502px, which leaves cell 2 at the left edge. For the "−1" cell
                    // the negative x is clamped to the start.
                    hsv_view.smoothScrollTo(
                            index
                                    * ((MyApplication.getScreenWidth() - DisplayUtils
                                    .dip2px(activity, 25.0F)) / 4), 0);
                    // This date_tv lives only inside the loop. After the loop, date_tv and
                    // bottom_view are again the clicked cell's captured finals, so only that cell
                    // is highlighted.
                    for (View view : dateView) {
                        final TextView date_tv = view
                                .findViewById(R.id.tv_item);
                        View bottom_view = view.findViewById(R.id.tv_bottom);
                        date_tv.setTextAppearance(activity,
                                R.style.Variable_date);
                        bottom_view.setVisibility(View.GONE);
                    }
                    // year holds the shown label with "年". yearFilter holds the bare year that
                    // filterCourses uses as a prefix, or "全部" for no year filter.
                    if (index == -1) {
                        year = "全部";
                        yearFilter = year;
                    } else {
                        year = years[index] + "年";
                        yearFilter = years[index];
                    }
                    // Refreshes the floating title, then refilters the list already held in memory
                    // with the new yearFilter.
                    updateTitle();
                    date_tv.setTextAppearance(activity,
                            R.style.VariableCheck_date);
                    bottom_view.setVisibility(View.VISIBLE);

                    showFiltered();
                }
            });
        }

    }

    // 根据年分类过滤数据
    public <T> List<T> filterCourses(List<T> courses) {
        List<T> newCourses = new ArrayList<T>();
        if (courses == null)
            return newCourses;
        for (T course : courses) {
            String cdate = "";
            int course_type = 0;
            if (course.getClass().equals(DownCourse.class)) {
                DownCourse downCourse = (DownCourse) course;
                course_type = downCourse.getCourse_type();
                cdate = downCourse.getCreate_time();
            } else if (course.getClass().equals(Subject.class)) {
                Subject subject = (Subject) course;
                course_type = subject.getType();
                cdate = subject.getCreate_time();
            } else {
                return newCourses;
            }

            // yearFilter must be set before the first call; showTitleBtn sets it while the title
            // view is built in onCreateView. isShow true keeps every type, and false keeps only
            // course_type 2. With a year chosen, create_time must start with it: yearFilter
            // "2019" keeps "2019..." and drops a null create_time.
            if (yearFilter.startsWith("全部")) {
                if (isShow || course_type == 2) {
                    newCourses.add(course);
                }
            } else {
                if ((isShow || course_type == 2) && cdate != null
                        && cdate.startsWith(yearFilter)) {
                    newCourses.add(course);
                }
            }
        }
        return newCourses;
    }

    /**
     * Starts true, so until tv_mic_class is checked every type is kept.
     */
    private boolean isShow = true;
    private LinearLayout ll_view;
    private String year;

    @Override
    public void onClick(View view) {
        // The tab cases below change add_ll's params, and the ll_suspension case empties it.
        LinearLayout add_ll = headerView.findViewById(R.id.add_ll);
        switch (view.getId()) {
            case R.id.iv_search:
                // 跳转搜索界面
                Intent intent = new Intent(getActivity(), SerachActivity.class);
                startActivity(intent);
                break;

            // Each tab header maps to a group index: rl_1 to 0, rl_2 to 1, rl_3 to 2. A tab acts
            // only when the category data has status 1 and its underline is hidden, so tapping the
            // selected tab reloads nothing.
            case R.id.rl_1:
                if (categoryBean != null) {
                    int status = categoryBean.getStatus();
                    if (status == 1) {
                        onCourseTab = false;
                        // 当前分类未选中时才重置高度并切换分类
                        if (line01.getVisibility() != View.VISIBLE) {
                            add_ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                            selectCategory(line01, tv1, 0);
                        }
                    }
                }
                break;

            case R.id.rl_2:
                if (categoryBean != null) {
                    int status = categoryBean.getStatus();
                    if (status == 1) {
                        // Only the second tab shows the course list. onCourseTab routes loads
                        // to the course URL, the course cache file and downCourseAdapter.
                        onCourseTab = true;
                        if (line02.getVisibility() != View.VISIBLE) {
                            add_ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                            selectCategory(line02, tv2, 1);
                        }
                    }
                }
                break;

            case R.id.rl_3:
                if (categoryBean != null) {
                    int status = categoryBean.getStatus();
                    if (status == 1) {
                        onCourseTab = false;
                        if (line03.getVisibility() != View.VISIBLE) {
                            add_ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                            selectCategory(line03, tv3, 2);
                        }
                    }
                }
                break;
            // Frees title_view from the header so the popup, which wraps the same view, can show
            // it.
            case R.id.ll_suspension:
                add_ll.removeAllViews();
                showPopup();
                break;
        }
    }

    /**
     * checkTag indexes category_group, so that group must exist or get throws. The call shows the
     * dialog, underlines btn_line and loads the group's categories. If the group is empty it hides
     * frameContent and closes the dialog. Otherwise it selects category 0, resets the filters and
     * builds cache paths from its id; id 12 gives "12_subject.json" and "12_coursejson.json". It
     * then downloads or reads the cache, by network state and tab.
     */
    public void selectCategory(View btn_line, TextView btn_view, int checkTag) {
        loadingDialog.show();
        hideLine();
        btn_line.setVisibility(View.VISIBLE);
        categories = new ArrayList<Category>();
        categories = categoryBean.getCategory_group().get(checkTag).getCategory();
        adapter.setCategories(categories);
        if (categories.size() > 0) {
            frameContent.setVisibility(View.VISIBLE);
            category_name = categories.get(0).getName();
            int category_id = categories.get(0).getId();
            adapter.setSelected(0);
            position = 0;

            // Rebuilding the year strip resets yearFilter to "全部", and rb_all with isShow true
            // resets the type filter. A newly selected group therefore starts unfiltered.
            showTitleBtn();
            rb_all.setChecked(true);
            isShow = true;
            updateTitle();
            // Scrolls the list back to the header.
            listView.setSelection(0);
            subjectPath = MyApplication.getJsonDir() + "/"
                    + category_id + "_subject.json";

            courseListPath = MyApplication.getJsonDir()
                    + "/" + category_id + "_coursejson.json";
            // 判断网络是否可用
            if (networkUtils.isNetworkAvailable()) {

                if (isCourseTab()) {
                    downloadCourses(category_id, courseListPath);
                } else {
                    downloadSubjects(category_id, subjectPath);
                }
            } else {
                // 判断是否为下载页面
                if (isCourseTab()) {
                    loadDownCourseData(courseListPath);
                } else {
                    loadSubData(subjectPath);
                }
            }
        } else {
            loadingDialog.dismiss();
            frameContent.setVisibility(View.GONE);
        }

    }

    private String category_name;

    /**
     * itemIndex comes from the grid, which has no header, so it indexes categories directly.
     * Unlike selectCategory this keeps the current year and mode filters. On the subject tab it
     * goes through loadSubjectsData and loadCacheData, so a missing cache ends in an empty list,
     * not a toast.
     */
    class CategoryItemClickListener implements OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int itemIndex,
                                long itemId) {

            // position changes before updateTitle, so the floating title shows the new category.
            position = itemIndex;
            adapter.setSelected(itemIndex);
            if (popupWindow.isShowing()) {
                // Dismissing fires PopupDismissListener, which puts title_view back into the
                // header.
                popupWindow.dismiss(); // 去掉弹框
            }
            updateTitle();
            int category_id = categories.get(itemIndex).getId();
            category_name = categories.get(itemIndex).getName();
            subjectPath = MyApplication.getJsonDir() + "/"
                    + category_id + "_subject.json";

            courseListPath = MyApplication.getJsonDir()
                    + "/" + category_id + "_coursejson.json";
            // 判断网络是否可用
            if (networkUtils.isNetworkAvailable()) {
                if (isCourseTab()) {
                    downloadCourses(category_id, courseListPath);
                } else {
                    loadSubjectsData(category_id,
                            "https://service.example/tm/device/category!categoryChild.do");
                }
            } else {
                if (isCourseTab()) {
                    loadDownCourseData(courseListPath);
                } else {
                    loadCacheData();
                }
            }
        }
    }

    /**
     * 获取本地缓存数据并设置数据
     */
    public void loadCacheData() {
        String subjectJson = FileUtils.readFile(subjectPath);
        Gson gson = new Gson();
        if (TextUtils.isEmpty(subjectJson)) {
            subjects = new ArrayList<Subject>();
            subjectAdapter.setSubjects(subjects);
        } else {
            SubjectBean subjectBean = gson.fromJson(subjectJson, SubjectBean.class);
            if (subjectBean.getStatus() == 1) {
                all_subjects = subjectBean.getSubject();
                subjects = filterCourses(all_subjects);
                subjectAdapter.setSubjects(subjects);
                listView.setSelection(0);
            } else {
                subjects = new ArrayList<Subject>();
                subjectAdapter.setSubjects(subjects);
            }
        }
        dismissLoading();
    }

    // 监听listview滚动, 滚动时显示悬停图标, 以及确定悬停图标上的文字
    class ListScrollListener implements OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            if (firstVisibleItem >= 1) {
                ll_suspension.setVisibility(View.VISIBLE);
                // Runs on every scroll callback while the bar shows, keeping its text on the
                // selected category.
                updateTitle();
            } else {
                ll_suspension.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing when categories is empty. Otherwise it needs position < categories.size().
     */
    public void updateTitle() {
        if (categories.size() < 1) {
            return;
        }
        tv_suspension.setText(categories.get(position).getName());
    }

    // 监听点击事件, 并进入相应界面
    class CourseItemClickListener implements OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int itemIndex,
                                long itemId) {
            if (isCourseTab()) {
                // Position 0 is headerView, so the adapter index is itemIndex - 1. The subject
                // branch below uses the same offset.
                DownCourse course = (DownCourse) downCourseAdapter.getItem(itemIndex - 1);
                Intent intent = new Intent(activity, CourseDetailOneActivity.class);
                intent.putExtra("course_id", course.getId());
                activity.startActivity(intent);
            } else {
                Subject subject = (Subject) subjectAdapter.getItem(itemIndex - 1);
                if (isCourseTab()) {
                    Intent intent = new Intent(activity, CourseDetailOneActivity.class);
                    intent.putExtra("course_id", subject.getId());
                    activity.startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, CourseListActivity.class);
                    intent.putExtra("type", 8);
                    intent.putExtra("name", "课程列表");
                    intent.putExtra("subject_id", subject.getId());
                    activity.startActivity(intent);
                }
            }
        }
    }

    /**
     * The underlines also record the selected tab: callers show exactly one afterwards, and
     * onClick checks its visibility to skip reselecting the same tab.
     */
    public void hideLine() {
        line01.setVisibility(View.GONE);
        line02.setVisibility(View.GONE);
        line03.setVisibility(View.GONE);
    }

    /**
     * Shows the title view below ll_view. Focusable with a background drawable set lets outside
     * touches and Back close the popup. A touch that reaches the content view closes it, and
     * returning false leaves that event unconsumed.
     */
    public void showPopup() {

        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupDismissListener());
        popupWindow.setAnimationStyle(R.style.AnimationFade);
        popupWindow.showAsDropDown(ll_view);
        popupWindow.getContentView().setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.setFocusable(false);
                popupWindow.dismiss();
                return false;
            }
        });

    }

    /**
     * Runs on every dismissal and adds title_view back to add_ll, undoing the removeAllViews done
     * in onClick before the popup opened.
     */
    class PopupDismissListener implements OnDismissListener {

        @Override
        public void onDismiss() {
            LinearLayout add_ll = headerView
                    .findViewById(R.id.add_ll);
            add_ll.addView(title_view,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }

    }

}
