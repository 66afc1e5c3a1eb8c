/*
 * Shows the user's study-hour totals for a chosen year, below a horizontal row of year tabs whose
 * first tab is labelled as the current year. Selecting a tab points recordPath at that year's JSON
 * file in the user data directory. When the network is up the file is downloaded from the server;
 * offline, the copy saved earlier is read. A parsed record with status 1 fills the five figure
 * views. recordPath is shared between the tab handlers and the download callbacks, so a reply for
 * a tab the user has already left is ignored.
 */
package com.callerix.cloudclassroom_nxwy.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.UserRecord;
import com.callerix.cloudclassroom_nxwy.tools.AlertUtils;
import com.callerix.cloudclassroom_nxwy.tools.DateUtil;
import com.callerix.cloudclassroom_nxwy.tools.FileUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;

public class StudyFilesActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout contentLayout;
    private HorizontalScrollView scrollView;
    private TextView planPeriodView,requiredPeriodView,electivePeriodView,classPeriodView,totalPeriodView;
    private ImageView backButton;
    
    /**
     * Holds every tab so that a tap can reset all of them to the unselected style before marking
     * the tapped one.
     */
    private ArrayList<View> dateViews;

    private String recordUrl = "https://cloudclassroom.example/tm/device/user_record.do";
    /**
     * File of the currently selected year; download callbacks compare their own path against it.
     */
    private String recordPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_files);
        initViews();
        initYearTabs();
    }

    public void initViews(){
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        planPeriodView = (TextView) findViewById(R.id.tv_bixiuhours1);
        requiredPeriodView = (TextView) findViewById(R.id.tv_bixiuhours2);
        electivePeriodView = (TextView) findViewById(R.id.tv_bixiuhours3);
        classPeriodView = (TextView) findViewById(R.id.tv_bixiuhours4);
        totalPeriodView = (TextView) findViewById(R.id.tv_bixiuhours5);
        contentLayout = (LinearLayout) findViewById(R.id.hsv_content);
        scrollView = (HorizontalScrollView) findViewById(R.id.hsv_view);
    }

    /**
     * 初始化年度选择栏并加载本年度学习档案
     */
    private void initYearTabs() {
        dateViews = new ArrayList<>();
        String[] years = DateUtil.getYears();
        // The first entry of DateUtil.getYears is loaded at start and is the tab drawn as
        // selected.
        recordPath = MyApplication.getUserJsonDir() + "/" + years[0] + "_user_record.json";
        if(httpUtils.isNetworkAvailable()){
            downloadRecord(years[0]);
        }else{
            loadRecord(recordPath);
        }
        for (int i = 0; i < years.length ; i++) {
            View dateView = LayoutInflater.from(activity).inflate(R.layout.item_ywcdate, null);
            TextView typeView = (TextView) dateView.findViewById(R.id.tv);
            final View line = dateView.findViewById(R.id.line);
            if(i==0)typeView.setText("本年度");
            else typeView.setText(years[i]+"年");
            typeView.setGravity(Gravity.CENTER);
            dateViews.add(dateView);
            // Each tab is a quarter of the screen width wide and fills the bar's height.
            contentLayout.addView(dateView,MyApplication.getScreenWidth()/4,LinearLayout.LayoutParams.MATCH_PARENT);
            typeView.setTextAppearance(activity,R.style.Variable_date_black);
            line.setVisibility(View.GONE);
            if(i==0){
                typeView.setTextAppearance(activity,R.style.VariableCheck_date);
                line.setVisibility(View.VISIBLE);
            }

            final int index = i;

            dateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The scroll steps by a fifth of the screen width per tab index minus one. For
                    // example, on a 1080px screen tapping index 3 scrolls to 2×216 = 432px. For
                    // index 0 the target is negative, which the scroll view clamps to 0.
                    scrollView.smoothScrollTo((index-1)*(int)(MyApplication.getScreenWidth()/5+0.5f),0);
                    for(View dateView:dateViews){
                        TextView typeView = (TextView) dateView.findViewById(R.id.tv);
                        View vline = dateView.findViewById(R.id.line);
                        typeView.setTextAppearance(activity,R.style.Variable_date_black);
                        vline.setVisibility(View.GONE);
                    }
                    // typeView and line here are the ones captured for this tab when it was built,
                    // so only the tapped tab is marked.
                    typeView.setTextAppearance(activity,R.style.VariableCheck_date);
                    line.setVisibility(View.VISIBLE);

                    recordPath = MyApplication.getUserJsonDir() + "/" + years[index] + "_user_record.json";
                    if(httpUtils.isNetworkAvailable()){
                        downloadRecord(years[index]);
                    }else{
                        loadRecord(recordPath);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Parses only when the file has content; parseRecord then reads the file again itself.
     */
    protected void loadRecord(String path) {
        String jsonString = FileUtils.readFile(path);
        if (!TextUtils.isEmpty(jsonString)) {
            parseRecord(path);
        }
    }

    protected void parseRecord(String resourcePath) {
        String jsonString = FileUtils.readFile(resourcePath);
        Gson gson = new Gson();
        if (!TextUtils.isEmpty(jsonString) && jsonString!=null) {
            UserRecord userRecord = gson.fromJson(jsonString,UserRecord.class);
            // A record whose status is not 1 leaves the previous figures on screen.
            if (userRecord.getStatus() == 1)
                showRecord(userRecord);
        }
    }

    private void showRecord(UserRecord userRecord) {
        planPeriodView.setText(userRecord.getPlan_period());
        requiredPeriodView.setText(userRecord.getRequired_period());
        electivePeriodView.setText(userRecord.getElective_period());
        classPeriodView.setText(userRecord.getClass_course_period());
        totalPeriodView.setText(userRecord.getTotal_period());
    }

    /**
     * Posts user_id and year and writes the reply into the current year's file; the inherited
     * loadingDialog stays up until either callback runs.
     */
    public void downloadRecord(String year){
        loadingDialog.show();

        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id",userId);
        params.addBodyParameter("year",year);
        // The file this request writes. A reply that arrives after another year's tab was tapped
        // is not shown: recordPath then names that year's file, which may still be downloading.
        final String path = recordPath;

        httpUtils.getHttpUtils().download(HttpRequest.HttpMethod.POST,recordUrl,recordPath,params, true,new RequestCallBack<File>(){

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                loadingDialog.dismiss();
                if (path.equals(recordPath))
                    parseRecord(recordPath);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On failure the copy saved earlier for that year is shown if it exists; otherwise
                // a toast reports the update error.
                loadingDialog.dismiss();
                if (!path.equals(recordPath)) {
                    return;
                }
                if(FileUtils.exists(recordPath)){
                    loadRecord(recordPath);
                }else{
                    AlertUtils.showToast(activity, R.string.dialog_updating_err, Toast.LENGTH_SHORT);
                }
            }
        });
    }
}
