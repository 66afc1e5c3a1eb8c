/*
 * Shows the members of a group, or the roster of a class, as chosen by the name in the "bun"
 * extra, and filters them as the user types. When a network is available the list is downloaded to
 * a per-group JSON cache. showUsers reads it back from that file, which is also the offline path.
 * users keeps the full parsed list so that an empty query can restore it after filtering.
 */
package com.callerix.cloudclassroom_nxwy.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.adapter.PersonAdapter;
import com.callerix.cloudclassroom_nxwy.bean.GroupUser;
import com.callerix.cloudclassroom_nxwy.tools.AlertUtils;
import com.callerix.cloudclassroom_nxwy.tools.NetworkClient;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;

/**
 * 同学名单界面
 *
 */
public class GroupListActivity extends BaseActivity implements View.OnClickListener, SearchView.OnQueryTextListener {

	private SearchView searchView;
	private TextView titleView;
	private ListView listView;
	private String groupUuid;
	private PersonAdapter adapter;
	private String jsonPath;
	private String groupName;
	private ArrayList<GroupUser> users = new ArrayList<GroupUser> ();
	private int groupId;
	boolean initialLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_list);
		groupId = getIntent().getBundleExtra("bun").getInt("group_id");
		groupUuid = getIntent().getBundleExtra("bun").getString("uuid");
		groupName = getIntent().getBundleExtra("bun").getString("name");

		// Must run before setText and showUsers, because it assigns titleView and adapter.
		initViews();
		titleView.setText(groupName);

		// Example: uuid "abc" gives <json dir>/abc_user.json, one cache file per group, used by
		// both kinds of request.
		jsonPath = MyApplication.getJsonDir() + "/" + groupUuid + "_user.json";

		// 判断网络是否连接上
		httpUtils = NetworkClient.getInstance(this);
		if (httpUtils.isNetworkAvailable()) {
			loadingDialog.show();
			// The numeric id is sent as a string; the same value goes out as class_id or group_id
			// depending on the title.
			downloadUsers(groupId + "");
		} else {
			showUsers();
		}
	}

	/**
	 * 查询同学名单
	 */
	private void downloadUsers(String id) {
		String url = "https://portal.example/tm/device/group!user.do";
		RequestParams params = new RequestParams();
		// Only the exact title "同学名单" selects the class roster request; any other title asks for
		// group members.
		if (groupName.equals("同学名单")) {
			url = "https://portal.example/tm/device/clazz!user.do";
			params.addBodyParameter("class_id", id);
		} else {
			params.addBodyParameter("group_id", id);
		}
		httpUtils.getHttpUtils().download(HttpRequest.HttpMethod.POST, url, jsonPath, params, false, new RequestCallBack<File>() {
			public void onSuccess(ResponseInfo<File> responseInfo) {
				loadingDialog.dismiss();
				showUsers();
			}

			// The cached file from an earlier load is still shown, followed by a
			// network-unavailable toast whatever the cause of the failure.
			public void onFailure(HttpException error, String msg) {
				loadingDialog.dismiss();
				showUsers();
				AlertUtils.showToastText(GroupListActivity.this, getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * 从本地获取的数据展现同学列表
	 */
	private void showUsers() {
		// users is replaced with the newly parsed list, and onQueryTextChange hands this same list
		// back when the query is cleared.
		users = dataHelper.readGroupUsers(jsonPath);
		adapter.setUsers(users);
	}

	// 初始化控件方法
	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		ImageView backIcon = (ImageView) findViewById(R.id.iv_back);
		searchView = (SearchView) findViewById(R.id.search);
		listView = (ListView) findViewById(R.id.mList);
		adapter = new PersonAdapter(this, users);
		listView.setAdapter(adapter);
		// The search field stays expanded with no submit button, so filtering happens only through
		// onQueryTextChange.
		searchView.setIconifiedByDefault(false);
		searchView.setOnQueryTextListener(this);
		searchView.setSubmitButtonEnabled(false);
		backIcon.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onQueryTextChange(String newText) {

		// Example: typing "li" runs the adapter's filter, and deleting back to "" skips the filter
		// and restores every user.
		if (TextUtils.isEmpty(newText)) {
			adapter.setUsers(users);
		} else {
			adapter.getFilter().filter(newText);
		}
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submit handling to the SearchView's default behaviour.
		return false;
	}
}
