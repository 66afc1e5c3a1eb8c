/*
 * Lists the current user's class groups under two tabs, joined groups and all groups, both built
 * from one cached JSON file. When a network is available a download refreshes that file.
 * showGroups then reparses it and hands the shared GroupListAdapter either the whole list or only
 * the entries with status 1, together with the showAll flag. Tapping a joined group opens
 * GoGroupActivity with that group's name, id and uuid.
 */
package com.callerix.cloudclassroom_nxwy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.adapter.GroupListAdapter;
import com.callerix.cloudclassroom_nxwy.bean.GroupList;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;

/**
 * 班级群的页面
 *
 */
public class GroupActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private GroupListAdapter adapter;
	@ViewInject(R.id.rg_group)
	RadioGroup radioGroup;
	@ViewInject(R.id.iv_back)
	ImageView backView;
	@ViewInject(R.id.mList)
	ListView groupList;
	/**
	 * Rebuilt from the file on each refresh; the adapter receives whichever list matches the tab,
	 * so these references are replaced rather than edited.
	 */
	private ArrayList<GroupList> joinedGroups = new ArrayList<GroupList>(); // 已经加入的班级群
	private ArrayList<GroupList> allGroups = new ArrayList<GroupList>(); // 全部
	private String jsonPath;
	/**
	 * Scratch value used only during filtering; it holds the status of the last entry checked.
	 */
	private int status;
	/**
	 * Starts false, so the first load in onCreate shows only joined groups.
	 */
	boolean showAll = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		ViewUtils.inject(this);
		backView.setOnClickListener(this);
		// The cache file that the download writes to. Both tabs read their lists from it, and
		// GroupListAdapter reloads into the same file after a join or quit.
		jsonPath = MyApplication.getUserJsonDir() + "/group.json";
		// The adapter starts on the empty allGroups list, and showGroups replaces its contents
		// once the file is read.
		adapter = new GroupListAdapter(this, allGroups, loadingDialog, showAll);
		groupList.setAdapter(adapter);
		groupList.setOnItemClickListener(this);

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.allgroup: // 所有群
					// Set before loading, because showGroups reads it once the download
					// finishes.
					showAll = true;
					if (httpUtils.isNetworkAvailable()) { // 网络是否连接上了
						loadingDialog.show();
						downloadGroups();
					} else {
						showGroups();
					}
					break;
				case R.id.onjoin: // 已经加入的群
					showAll = false;
					// Switching to joined groups rereads the cached file without downloading, so
					// it shows whatever the last download or join/quit left there.
					allGroups = dataHelper.readGroupList(jsonPath);
					joinedGroups = new ArrayList<GroupList>();
					// Example: entries with statuses 1, 0 and 1 give a joined list of the first
					// and third.
					for (int i = 0; i < allGroups.size(); i++) {
						status = allGroups.get(i).getStatus();
						if (status == 1) {
							joinedGroups.add(allGroups.get(i));
						}
					}
					adapter.setGroups(joinedGroups, showAll);
					break;
				default:
					break;
				}
			}
		});

		// 判断网络是否连接上
		if (httpUtils.isNetworkAvailable()) {
			loadingDialog.show();
			downloadGroups();
		} else {
			showGroups();
		}
	}

	/**
	 * 加载班级群列表
	 */
	public void downloadGroups() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", userId);
		// The response body is written to jsonPath, and the false argument turns off resuming a
		// partial file.
		httpUtils.getHttpUtils().download(HttpRequest.HttpMethod.POST, "https://portal.example/tm/device/group!list.do", jsonPath, params, false, new RequestCallBack<File>() {
			public void onSuccess(ResponseInfo<File> responseInfo) {
				loadingDialog.dismiss();
				showGroups();
			}

			// The cached file from an earlier load, if any, is still shown, so a failed load looks
			// like a stale success.
			public void onFailure(HttpException error, String msg) {
				loadingDialog.dismiss();
				showGroups();
			}
		});
	}

	/**
	 * 列表数据展现
	 */
	private void showGroups() {
		joinedGroups = new ArrayList<GroupList>();
		allGroups = dataHelper.readGroupList(jsonPath);
		for (int i = 0; i < allGroups.size(); i++) {
			status = allGroups.get(i).getStatus();
			if (status == 1) {
				joinedGroups.add(allGroups.get(i));
			}
		}
		if (showAll) {
			adapter.setGroups(allGroups, true);
		} else {
			adapter.setGroups(joinedGroups, false);
		}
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// For a group whose status is not 1 the intent is built but never started, so the tap does
		// nothing.
		Intent intent = new Intent(activity, GoGroupActivity.class);
		Bundle bundle = new Bundle();
		// position indexes the adapter's current list, so the item comes from whichever tab is
		// shown.
		GroupList group = (GroupList) adapter.getItem(position);
		if (group.getStatus() == 1) {
			bundle.putString("group_name", group.getGroup_name());
			bundle.putInt("group_id", group.getId());
			bundle.putString("uuid", group.getUuid());
			intent.putExtra("bun", bundle);
			activity.startActivity(intent);
		}
	}
}
