/*
 * The version line is filled once in onCreate, and the back icon finishes the screen. Nothing else
 * changes the view.
 */
package com.callerix.cloudclassroom_nxwy.ui;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 关于: the app's name and its installed version, opened from the settings screen.
 */
public class AboutActivity extends BaseActivity {

    @ViewInject(R.id.tv_version)
    TextView versionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // inject must follow setContentView because it finds the annotated views in that layout;
        // before it runs, versionView is null.
        ViewUtils.inject(this);
        versionView.setText("版本：" + loadVersionName());
    }

    /**
     * versionName from the package manager, or "版本号未知" when it cannot be read.
     */
    private String loadVersionName() {
        try {
            // Flag 0 asks for no optional package data, since only versionName is read.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "版本号未知";
        }
    }

    @OnClick({R.id.iv_back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
