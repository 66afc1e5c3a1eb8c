/*
 * Shows one class: a two-item grid that opens the classmate list or the class chat, placed above a
 * list of the class's courses. Online, the course list is filled by downloading the class's course
 * JSON into a per-uuid file and parsing it. Offline, the file left by an earlier download is
 * parsed instead. On every start the screen posts 301 to its handler, which refills the list from
 * stored course rows. Tapping a course opens CourseDetailOneActivity with the course and class
 * ids.
 */
package com.callerix.cloudclassroom_nxwy.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.adapter.CourseAdapter;
import com.callerix.cloudclassroom_nxwy.bean.DownCourse;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClassDetailActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * The page size handed to both the course adapter and the 301 database query.
     */
    private int pageSize = 9;
    /**
     * The inflated grid layout, which initViews adds into the course list's parent.
     */
    private View gridContainer;
    private GridView gridView;
    private ImageView backButton;
    private TextView titleView;
    private ListView listView;
    /**
     * Replaced by each load; the course click listener indexes it by position, so it must be the
     * same list the adapter shows.
     */
    private List<DownCourse> courseList = new ArrayList<DownCourse>();
    private CourseAdapter courseAdapter;
    /**
     * courseJsonPath is "<uuid>_class_course.json" in the user JSON folder, written by the
     * download and read by the parse.
     */
    private String classId, className, uuid, courseJsonPath;
    /**
     * This is public and static, so it can be reached outside the instance to post 301. It is set
     * in onCreate and onStart and cleared in onDestroy while it is still that instance's, so it is
     * null when no instance is alive.
     */
    public static Handler reloadHandler;
    /** This screen's own handler, which reloadHandler points at while the screen is shown. */
    private Handler ownHandler;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_detail);
        classId = getIntent().getStringExtra("class_id");
        uuid = getIntent().getStringExtra("uuid");
        className = getIntent().getStringExtra("name");
        // The handler is made and published before initViews and before any load, so a 301 posted
        // from outside finds it.
        reloadHandler = ownHandler = new Handler() {

            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 301:

                        // Reloads up to pageSize stored courses for this class; Integer.parseInt
                        // throws if the class_id extra is not a number.
                        courseList = dbHelper.queryDownCoursesByMode(pageSize, Integer.parseInt(classId), null);
                        courseAdapter.setCourses(courseList);
                        break;

                }

            }

            ;
        };
        initViews();

        // Online, the file is downloaded again; offline, the copy from an earlier download is
        // parsed.
        if(httpUtils.isNetworkAvailable()){
            downloadCourses();
        }else{
            courseJsonPath = MyApplication.getUserJsonDir() + "/" + uuid + "_"
                    + "class_course.json";
            courseList = dataHelper.parseClassCourses(courseJsonPath, dbHelper, className);
            courseAdapter.setCourses(courseList);
        }
        // A colour of 0 is fully transparent, so tapping a grid cell shows no highlight.
        gridView.setSelector(new ColorDrawable(0));

    }


    /**
     * Posts user_id and class_id, writes the reply into courseJsonPath, and on success parses it
     * into the shown list.
     */
    private void downloadCourses() {
        loadingDialog.show();
        courseJsonPath = MyApplication.getUserJsonDir() + "/" + uuid + "_"
                + "class_course.json";
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("class_id", classId);

        httpUtils.getHttpUtils().download(HttpRequest.HttpMethod.POST,
                "https://classroom.example/tm/device/clazz!course.do", courseJsonPath, params,
                new RequestCallBack<File>() {

                    @Override
                    public void onSuccess(
                            ResponseInfo<File> arg0) {
                        loadingDialog.dismiss();
                        courseList = dataHelper.parseClassCourses(courseJsonPath, dbHelper,
                                className);
                        courseAdapter.setCourses(courseList);
                    }

                    @Override
                    public void onFailure(HttpException arg0,
                                          String arg1) {
                        // On failure only the dialog is closed, so the list keeps whatever the 301
                        // reload or an earlier parse put there.
                        loadingDialog.dismiss();

                    }
                });
    }

    public void initViews() {

        // Inflated with no parent; it gets its layout only when added to the list's parent below.
        gridContainer = LayoutInflater.from(this).inflate(R.layout.gridview,
                null);
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getIntent().getStringExtra("name"));
        gridView = (GridView) gridContainer.findViewById(R.id.gridview);
        backButton.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.list);
        // The grid goes above the course list.
        ((ViewGroup) listView.getParent()).addView(gridContainer, 1);

        // Images and labels pair up by index; the grid has these two entries and the click handler
        // switches on the same positions.
        int[] resId = new int[]{R.drawable.btn_class1, R.drawable.btn_class3};
        String[] itemText = new String[]{"同学名单", "班级交流"};
        ArrayList<HashMap<String, Object>> gridList = new ArrayList<HashMap<String, Object>>();

        for (int i = 0; i < resId.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ItemImage", resId[i]);
            map.put("ItemText", itemText[i]);
            gridList.add(map);

        }
        // Only the image is bound to the cell view; ItemText stays in the map because the click
        // handler reads it.
        SimpleAdapter gridAdapter = new SimpleAdapter(this, gridList,
                R.layout.grideview_item, new String[]{"ItemImage"},
                new int[]{R.id.ItemImage});

        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new GridItemClickListener());

        courseAdapter = new CourseAdapter(activity, courseList, pageSize);
        listView.setAdapter(courseAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                Intent intent = new Intent(activity, CourseDetailOneActivity.class);
                // position indexes courseList directly, so it matches the adapter's rows.
                intent.putExtra("course_id", courseList.get(position).getId());
                intent.putExtra("class_id", classId);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Position 0 opens GroupListActivity with a bundle under "bun" (class id as group_id, uuid and
     * a title); position 1 opens ChatActivity with uuid, name and realname extras; any other
     * position does nothing.
     */
    class GridItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position,
                                long id) {
            HashMap<String, Object> item = (HashMap<String, Object>) parent
                    .getItemAtPosition(position);
            String text = (String) item.get("ItemText");
            // The tapped item's label becomes the activity title.
            ClassDetailActivity.this.setTitle(text);
            Intent intent = new Intent();
            switch (position) {
                case 0:
                    Bundle bundle = new Bundle();

                    // parseInt throws if the class id is not numeric.
                    bundle.putInt("group_id",
                            Integer.parseInt(ClassDetailActivity.this.classId));
                    bundle.putString(
                            "uuid",
                            ClassDetailActivity.this.getIntent().getStringExtra(
                                    "uuid"));

                    bundle.putString("name", "同学名单");
                    intent.putExtra("bun", bundle);
                    intent.setClass(ClassDetailActivity.this,
                            GroupListActivity.class);

                    ClassDetailActivity.this.startActivity(intent);
                    break;
                case 1:
                    intent.putExtra("uuid",
                            ClassDetailActivity.this.getIntent().getStringExtra("uuid"));

                    intent.putExtra("name", "班级交流");
                    // realname is passed on from this screen's own intent.
                    intent.putExtra("realname",
                            ClassDetailActivity.this.getIntent()
                                    .getStringExtra("realname"));
                    intent.setClass(ClassDetailActivity.this, ChatActivity.class);

                    ClassDetailActivity.this.startActivity(intent);
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                ClassDetailActivity.this.finish();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This instance takes the shared handler back on each start, so posts made from outside
        // reach the screen now shown.
        reloadHandler = ownHandler;
        // Each start, including the first after onCreate, reloads the course list from stored
        // rows.
        reloadHandler.sendEmptyMessage(301);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This drops queued 301 messages and clears the static reference, so a late post does not
        // reach a destroyed screen. A newer screen's handler stays.
        if (reloadHandler == ownHandler) {
            reloadHandler.removeCallbacksAndMessages(null);
            reloadHandler = null;
        }
    }
}
