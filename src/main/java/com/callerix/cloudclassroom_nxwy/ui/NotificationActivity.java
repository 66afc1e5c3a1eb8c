/*
 * Lists the notices stored for the intent's relation_id and opens one in
 * NotificationDetailActivity when tapped, marking it read. The publish button is shown only when
 * the intent's fabu flag is true and deviceInfo is non-null and not "0". Tapping it opens
 * FabuActivity with the intent's class_id.
 */
package com.callerix.cloudclassroom_nxwy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.adapter.NoticeAdapter;
import com.callerix.cloudclassroom_nxwy.bean.Notice;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * Notice list page
 *
 */
public class NotificationActivity extends BaseActivity {

    @ViewInject(R.id.tv_title) TextView titleView;
    @ViewInject(R.id.iv_fabu) ImageView publishButton;
    @ViewInject(R.id.mListView) ListView listView;
    private List<Notice> notices = new ArrayList<Notice>();
    private NoticeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        ViewUtils.inject(this);
        titleView.setText(getResources().getString(R.string.notification));

        String relationId = getIntent().getStringExtra("relation_id");

        // deviceInfo comes from BaseActivity; both conditions must hold, otherwise the button is
        // hidden.
        if (getIntent().getBooleanExtra("fabu", false) && deviceInfo != null && !deviceInfo.equals("0")) {
            publishButton.setVisibility(View.VISIBLE);
        } else {
            publishButton.setVisibility(View.GONE);
        }

        // The adapter starts with an empty list. Below, notices is reassigned to the database
        // result and passed to the adapter, so row positions and the notices field stay matched.
        adapter = new NoticeAdapter(this, notices);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new NoticeClickListener());

        notices = dbHelper.findNoticesByUuid(relationId);
        // When the query returns null or nothing, the adapter keeps its empty list, so no row can
        // be tapped.
        if (notices != null && notices.size() > 0) {
            adapter.setNotices(notices);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @OnClick({R.id.iv_back, R.id.iv_fabu})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
     
                finish();
                break;

            case R.id.iv_fabu:
                // class_id is read from this activity's intent and passed unchanged to
                // FabuActivity.
                String classId = getIntent().getStringExtra("class_id");
                Intent intent = new Intent(this, FabuActivity.class);
                intent.putExtra("class_id", classId);
                startActivity(intent);
                break;

        }
    }

    private class NoticeClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The notice is marked read in the database by its id, then the list is redrawn so the
            // row shows its new state.
            dbHelper.markNoticeRead(notices.get(position).getId());
            adapter.notifyDataSetChanged();
            Intent intent = new Intent(NotificationActivity.this, NotificationDetailActivity.class);
            intent.putExtra("content", notices.get(position).getContent());
            startActivity(intent);
        }

    }

}
