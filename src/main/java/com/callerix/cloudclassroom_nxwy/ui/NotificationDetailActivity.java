/*
 * The title comes from a fixed string resource and the body from the intent, both set once in
 * onCreate. The back icon is bound through xUtils' OnClick annotation and finishes the screen.
 */
package com.callerix.cloudclassroom_nxwy.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * One notice in full. NotificationActivity passes its text as the extra "content".
 */
public class NotificationDetailActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    TextView titleView;

    @ViewInject(R.id.tv_content)
    TextView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_detail);
        // Must follow setContentView, because the views are looked up in that layout; before it,
        // both fields are null.
        ViewUtils.inject(this);
        titleView.setText(R.string.notification);
        // A missing extra leaves the text empty.
        String content = getIntent().getStringExtra("content");
        if (content != null) {
            contentView.setText(content);
        }
    }

    @OnClick({R.id.iv_back})
    public void onClick(View v) {
        // Only iv_back is handled, as it is the one id listed in the OnClick annotation.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
