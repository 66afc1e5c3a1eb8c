/*
 * The member is read once in onCreate. Without the extra, the title and back icon still work, but
 * the name and avatar stay as the layout draws them. The avatar is loaded through the BitmapUtils
 * from BitmapHelper, with person_null as its placeholder.
 */
package com.callerix.cloudclassroom_nxwy.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.GroupUser;
import com.callerix.cloudclassroom_nxwy.tools.BitmapHelper;
import com.lidroid.xutils.BitmapUtils;

/**
 * Shows one group member, passed by PersonAdapter under the "Serializable" key: the avatar and the
 * real name.
 */
public class PersonDetailActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_detail);
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		ImageView backIcon = (ImageView) findViewById(R.id.iv_back);
		ImageView avatarView = (ImageView) findViewById(R.id.iv_avatar);
		TextView nameView = (TextView) findViewById(R.id.tv_name);
		titleView.setText(getResources().getString(R.string.person_detail));
		backIcon.setOnClickListener(this);

		// getSerializableExtra returns null when the extra is absent, which the check below
		// handles.
		GroupUser user = (GroupUser) getIntent().getSerializableExtra("Serializable");
		if (user != null) {
			nameView.setText(user.getRealname());
			BitmapUtils imageLoader = BitmapHelper.getBitmapUtils(this);
			// Both placeholders are set before display so they apply to this load: person_null
			// shows while the avatar loads and remains if the load fails.
			imageLoader.configDefaultLoadFailedImage(R.drawable.person_null);
			imageLoader.configDefaultLoadingImage(R.drawable.person_null);
			// Avatars are paths on the same host that PersonAdapter loads them from.
			imageLoader.display(avatarView, "https://learning.example/tm" + user.getAvatar());
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.iv_back) {
			finish();
		}
	}
}
