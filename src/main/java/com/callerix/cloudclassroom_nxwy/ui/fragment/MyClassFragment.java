/*
 * Shows the user's classes in a list under three tabs. Each tab fixes four things: a server
 * endpoint, a JSON cache file, a parse type for dataHelper.readClasses and an adapter mode. Tab 1
 * uses teacher_class.do, ssuser_class.json, type 1 and mode 1. Tab 2 uses user_class.do,
 * user_class.json, type 1 and mode 2. Tab 3 uses clazz.do, class.json, type 2 and mode 3. With a
 * network, loadClasses downloads the list into the cache file and then parses that file; without
 * one, the cache is read directly. The classList field is shared by the loaders, the tab handlers
 * and the item click listener.
 */
package com.callerix.cloudclassroom_nxwy.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.adapter.ManagerClassAdapter;
import com.callerix.cloudclassroom_nxwy.bean.User_Class;
import com.callerix.cloudclassroom_nxwy.ui.ClassNewDetailActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as the click listener for the three tab layouts, which initView registers.
 */
public class MyClassFragment extends BaseFragment implements View.OnClickListener {
	private ListView listView;
	private RelativeLayout tab1Layout;// 导学履历
	private RelativeLayout tab2Layout;// 学习履历
	private RelativeLayout tab3Layout;//// 班级履历
	/**
	 * The underline views mark the selected tab; each tab handler makes its own line visible and
	 * hides the other two.
	 */
	private View tabLine1;
	private View tabLine2;
	private View tabLine3;
	/**
	 * Created once in onCreateView; every list change goes through setData with the new list and a
	 * mode.
	 */
	private ManagerClassAdapter classAdapter;
	private View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// rootView must be set before initView, which finds every view through it; listView is
		// null until then.
		rootView = inflater.inflate(R.layout.fragment_class, null);
		initView();
		// The adapter can only be attached after initView, because listView is found there.
		classAdapter = new ManagerClassAdapter(getActivity());
		listView.setAdapter(classAdapter);

		// A transparent selector means tapped rows show no highlight.
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		return rootView;
	}

	@Override
	public void onStart() {
		// This runs on every start, so returning to the fragment reloads the default tab's list.
		super.onStart();
		// A class teacher (isClassTeacher "1") gets tab 1 (导学履历) as the default; anyone else has
		// it hidden and gets tab 2.
		if (isClassTeacher.equals("1")) {
			tab1Layout.setVisibility(View.VISIBLE);
			// 设置默认显示选中的控件背景
			tabLine1.setVisibility(View.VISIBLE);
			tabLine2.setVisibility(View.GONE);
			tabLine3.setVisibility(View.GONE);

			// 加载网络成功时下载加载，加载失败时加载本地
			if (networkUtils.isNetworkAvailable()) {
				// 导学履历
				String url = "https://learning.example/tm/device/teacher_class.do";
				// Online, the list is downloaded to the cache file and read back from it; offline,
				// that same cache file is read.
				String userJsonDir = MyApplication.getUserJsonDir();
				String filePath = userJsonDir + "/ssuser_class.json";
				loadClasses(url, filePath, 1, 1);
			} else {
				String userJsonDir = MyApplication.getUserJsonDir();
				String filePath = userJsonDir + "/ssuser_class.json";
				// Offline, the cached file is read with the same parse type that the online path
				// uses.
				classList = dataHelper.readClasses(filePath, 1);

				classAdapter.setData(getActivity(), classList, 1);
			}
		} else {
			// Non-teachers never see tab 1, so their default is tab 2 (user_class.json, mode 2).
			tab1Layout.setVisibility(View.GONE);
			// 设置默认显示选中的控件背景
			tabLine2.setVisibility(View.VISIBLE);
			tabLine3.setVisibility(View.GONE);

			if (networkUtils.isNetworkAvailable()) {
				// 学习履历
				String url = "https://learning.example/tm/device/user_class.do";
				String userJsonDir = MyApplication.getUserJsonDir();
				String filePath = userJsonDir + "/user_class.json";
				loadClasses(url, filePath, 1, 2);
			} else {
				String userJsonDir = MyApplication.getUserJsonDir();
				String filePath = userJsonDir + "/user_class.json";
				classList = dataHelper.readClasses(filePath, 1);

				classAdapter.setData(getActivity(), classList, 2);
			}

		}
	}

	/**
	 * Needs rootView to be set already; it also wires the three tabs to onClick.
	 */
	public void initView() {
		tab1Layout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout01);
		tab2Layout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout02);
		tab3Layout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout03);
		tabLine1 = rootView.findViewById(R.id.line01);
		tabLine2 = rootView.findViewById(R.id.line02);
		tabLine3 = rootView.findViewById(R.id.line03);
		tab1Layout.setOnClickListener(this);
		tab2Layout.setOnClickListener(this);
		tab3Layout.setOnClickListener(this);

		listView = (ListView) rootView.findViewById(R.id.list);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Position indexes classList, the same list last given to the adapter. A
				// class_status of 1 opens the detail screen; any other status shows its status
				// name instead.
				if (classList.get(position).getClass_status() == 1) {
					Intent intent = new Intent();
					// The numeric id is turned into a string before it is passed as the class_id
					// extra.
					intent.putExtra("class_id", classList.get(position).getId() + "");
					intent.putExtra("name", classList.get(position).getClass_name());
					intent.putExtra("uuid", classList.get(position).getUuid());
					intent.putExtra("class_message", classList.get(position).getClass_message());
					intent.setClass(getActivity(), ClassNewDetailActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(activity, classList.get(position).getClass_status_name(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Replaced by every load and tab switch; the item click listener always reads the current one.
	 */
	private ArrayList<User_Class> classList;

	// 下载班级列表并显示，失败时读取本地已有文件
	public void loadClasses(String url, final String filePath, final int type, final int mode) {

		// loadClasses posts user_id and writes the response into filePath. The type argument picks
		// readClasses' parse format and mode picks the adapter's display mode.
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", userId);
		// The dialog opens before the request, and both callbacks close it.
		loadingDialog.show();
		networkUtils.getHttpUtils().download(HttpRequest.HttpMethod.POST, url, filePath, params, true, true, new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				// The list is parsed from the file the download has just written, not from the
				// response in memory.
				classList = dataHelper.readClasses(filePath, type);
				classAdapter.setData(getActivity(), classList, mode);
				loadingDialog.dismiss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// If the download fails and no cache file exists, the list stays as it was; after
				// a tab switch that is the empty list set there.
				loadingDialog.dismiss();
				File f = new File(filePath);
				if (f.exists()) {
					classList = dataHelper.readClasses(filePath, type);
					classAdapter.setData(getActivity(), classList, mode);
				}
			}

		});
	}

	@Override
	public void onClick(View v) {
		// Each tab first marks its underline, then empties the list so the previous tab's rows are
		// not shown during loading, then loads exactly as onStart does.
		switch (v.getId()) {
		case R.id.relativeLayout01:
			tabLine1.setVisibility(View.VISIBLE);
			tabLine2.setVisibility(View.GONE);
			tabLine3.setVisibility(View.GONE);
			// The placeholder is a fresh empty list shown with mode 3, whichever tab was tapped.
			classList = new ArrayList<User_Class>();
			classAdapter.setData(getActivity(), classList, 3);
			if (networkUtils.isNetworkAvailable()) {
				// 导学履历
				String teacherclassUrl = "https://learning.example/tm/device/teacher_class.do";
				String userJsonDir = MyApplication.getUserJsonDir();
				String filePath = userJsonDir + "/ssuser_class.json";
				loadClasses(teacherclassUrl, filePath, 1, 1);
			} else {
				String userJsonDir = MyApplication.getUserJsonDir();
				String filePath = userJsonDir + "/ssuser_class.json";
				classList = dataHelper.readClasses(filePath, 1);

				classAdapter.setData(getActivity(), classList, 1);
			}

			break;
		case R.id.relativeLayout02:
			tabLine2.setVisibility(View.VISIBLE);
			tabLine1.setVisibility(View.GONE);
			tabLine3.setVisibility(View.GONE);
			classList = new ArrayList<User_Class>();
			classAdapter.setData(getActivity(), classList, 3);
			if (networkUtils.isNetworkAvailable()) {
				// 学习履历
				String userclassUrl = "https://learning.example/tm/device/user_class.do";
				String userJsonDir = MyApplication.getUserJsonDir();
				String filePath = userJsonDir + "/user_class.json";
				loadClasses(userclassUrl, filePath, 1, 2);
			} else {
				String userJsonDir = MyApplication.getUserJsonDir();
				String filePath = userJsonDir + "/user_class.json";
				classList = dataHelper.readClasses(filePath, 1);

				classAdapter.setData(getActivity(), classList, 2);
			}
			break;
		case R.id.relativeLayout03:
			tabLine3.setVisibility(View.VISIBLE);
			tabLine2.setVisibility(View.GONE);
			tabLine1.setVisibility(View.GONE);
			classList = new ArrayList<User_Class>();
			classAdapter.setData(getActivity(), classList, 3);
			if (networkUtils.isNetworkAvailable()) {
				// 申报履历
				String clazzUrl = "https://learning.example/tm/device/clazz.do";
				String userJsonDir = MyApplication.getUserJsonDir();
				String filePath = userJsonDir + "/class.json";
				// The 申报履历 tab is the only one that reads class.json with parse type 2 and shows
				// it with mode 3.
				loadClasses(clazzUrl, filePath, 2, 3);
			} else {
				String userJsonDir = MyApplication.getUserJsonDir();
				String filePath = userJsonDir + "/class.json";
				classList = dataHelper.readClasses(filePath, 2);

				classAdapter.setData(getActivity(), classList, 3);
			}

			break;

		}

	}
}
