/*
 * Hub screen for one class group. onCreate reads the group's name, numeric id and uuid from the
 * "bun" bundle extra, and each row then opens a sub-screen, passing on the uuid and, for members,
 * the id. onStart recounts unread notices for the uuid through dbHelper every time the screen
 * becomes visible, so the badge is refreshed when the user returns from a sub-screen.
 */
package com.callerix.cloudclassroom_nxwy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.view.BadgeView;

/**
 * 进入班级群主界面
 *
 */
public class GoGroupActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleView;
	private ImageView backIcon;
	private String uuid;
	private RelativeLayout groupMembersLayout, albumLayout, chatLayout, notifyLayout, resLayout;
	private String groupName;
	private int groupId;
	private BadgeView badgeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gogroup);
		// getBundleExtra returns null when there is no "bun" extra, which makes onCreate fail
		// here; a missing group_id reads as 0.
		groupName = getIntent().getBundleExtra("bun").getString("group_name");
		groupId = getIntent().getBundleExtra("bun").getInt("group_id");
		uuid = getIntent().getBundleExtra("bun").getString("uuid");
		// Must run before setText, because it assigns titleView.
		initViews();
		titleView.setText(groupName);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Example: a count of 3 shows the badge reading "3". A count of 0 hides it with GONE, so
		// it takes no layout space.
		int count = dbHelper.countUnreadNotices(uuid);
		if (count > 0) {
			badgeView.setVisibility(View.VISIBLE);
			badgeView.setText("" + count);
		} else {
			badgeView.setVisibility(View.GONE);
		}
	}

	/**
	 * 查找控件的ID，并设置点击OnClickListener监听器
	 */
	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		backIcon = (ImageView) findViewById(R.id.iv_back);
		groupMembersLayout = (RelativeLayout) findViewById(R.id.liner1);
		resLayout = (RelativeLayout) findViewById(R.id.liner4);
		notifyLayout = (RelativeLayout) findViewById(R.id.liner5);
		albumLayout = (RelativeLayout) findViewById(R.id.liner2);
		chatLayout = (RelativeLayout) findViewById(R.id.liner3);
		badgeView = (BadgeView) findViewById(R.id.badgeView);
		backIcon.setOnClickListener(this);
		groupMembersLayout.setOnClickListener(this);
		albumLayout.setOnClickListener(this);
		chatLayout.setOnClickListener(this);
		resLayout.setOnClickListener(this);
		notifyLayout.setOnClickListener(this);
		backIcon.setOnClickListener(this);
	}

	/**
	 * Members and resources wrap their values in a "bun" bundle, the same way this screen receives
	 * its own, while album, chat and notices get plain extras.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		Bundle bundle;
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.liner1:
			// 群成员
			intent = new Intent(this, GroupListActivity.class);
			bundle = new Bundle();
			bundle.putInt("group_id", groupId);
			bundle.putString("uuid", uuid);
			// GroupListActivity uses the class roster request only when this name equals "同学名单",
			// so the value of the grouplist string decides which request it makes.
			bundle.putString("name", getResources().getString(R.string.grouplist));
			intent.putExtra("bun", bundle);
			startActivity(intent);
			break;
		case R.id.liner2:
			// 班级相册
			intent = new Intent();
			intent.setClass(this, PhotoActivity.class);
			intent.putExtra("uuid", uuid);
			intent.putExtra("name", "班级相册");
			startActivity(intent);
			break;
		case R.id.liner3:
			// 班级交流
			intent = new Intent();
			intent.setClass(this, ChatActivity.class);
			intent.putExtra("uuid", uuid);
			intent.putExtra("name", "班级交流");
			startActivity(intent);
			break;
		case R.id.liner4:
			// 班级资源库
			intent = new Intent(this, TeachResActivity.class);
			bundle = new Bundle();
			bundle.putString("uuid", uuid);
			intent.putExtra("bun", bundle);
			startActivity(intent);
			break;
		case R.id.liner5:
			// 通知管理
			intent = new Intent(this, NotificationActivity.class);
			// Notices are keyed by the group uuid under "relation_id", the same value onStart
			// counts unread notices for.
			intent.putExtra("relation_id", uuid);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
