/*
 * Builds the learning-center menu and turns each tapped row into a new screen. ViewUtils injects
 * the views and binds the rows to onclick, which picks a branch from the clicked view's id. Three
 * rows open the same course list and differ only in the type and name extras they pass. One row
 * sends a POST that carries the user id. On a JSON reply with status 1 and a non-empty url, that
 * url opens in the web screen. Otherwise the user sees a toast.
 */
package com.callerix.cloudclassroom_nxwy.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.JZwyUrlBean;
import com.callerix.cloudclassroom_nxwy.tools.AlertUtils;
import com.callerix.cloudclassroom_nxwy.tools.JsonValidator;
import com.callerix.cloudclassroom_nxwy.ui.CourseListActivity;
import com.callerix.cloudclassroom_nxwy.ui.DownloadManagerActivity;
import com.callerix.cloudclassroom_nxwy.ui.LocalCelaWebActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class LearnCenterFragment extends BaseFragment {
	/**
	 * Filled by ViewUtils.inject in onCreateView, so it is null until the view has been created.
	 */
	@ViewInject(R.id.cancel_xiazai)
	ImageView cancelDownloadIcon;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null parent, the root view gets no layout params from a container.
		View rootView = inflater.inflate(R.layout.fragment_learncenter, null);
		// Injection has to run after inflation and before onStart, which reads cancelDownloadIcon;
		// it also binds the @OnClick method below.
		ViewUtils.inject(this, rootView);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The cancel-download icon is hidden again every time the fragment starts.
		cancelDownloadIcon.setVisibility(View.GONE);
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * An id listed here but matched by no branch, such as rl_addplan, reaches onclick and does
	 * nothing.
	 */
	@OnClick({ R.id.rl_studyfiles, R.id.rl_bixiu, R.id.rl_xuanxiu, R.id.rl_yiwancheng, R.id.rl_xiazai, R.id.rl_cela, R.id.rl_addplan })
	public void onclick(View view) {
		Intent intent;
		int id = view.getId();
		// The three course-list rows open the same activity; type 1, 2 or 3 and a localized name
		// are the only difference between them.
		if (id == R.id.rl_bixiu) {
			intent = new Intent(activity, CourseListActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("name", getResources().getString(R.string.bixiu));
			startActivity(intent);
		} else if (id == R.id.rl_xuanxiu) {
			intent = new Intent(activity, CourseListActivity.class);
			intent.putExtra("type", 2);
			intent.putExtra("name", getResources().getString(R.string.xuanxiu));
			startActivity(intent);
		} else if (id == R.id.rl_yiwancheng) {
			intent = new Intent(activity, CourseListActivity.class);
			intent.putExtra("type", 3);
			intent.putExtra("name", getResources().getString(R.string.yiwancheng));
			startActivity(intent);
		} else if (id == R.id.rl_xiazai) {
			intent = new Intent(activity, DownloadManagerActivity.class);
			startActivity(intent);
		} else if (id == R.id.rl_studyfiles) {
			intent = new Intent(activity, LocalCelaWebActivity.class);
			intent.putExtra("name", getString(R.string.studyfiles));
			// The page is chosen per user by putting userId into the user_id query parameter.
			intent.putExtra("url", "https://learning.example/tm/device/user_record.do?user_id=" + userId);
			startActivity(intent);
		} else if (id == R.id.rl_cela) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("user_id", userId);
			// The request runs asynchronously, so the callbacks below run after onclick has
			// already returned.
			networkUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST, "https://learning.example/tm/device/zwy_login.do", params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// This fixed title names the web screen opened on success; the server's reply
					// does not change it.
					String title = "中国干部网络学院";

					// Checking the JSON before Gson parses it means a non-JSON body shows the
					// connect-server error toast.
					if (JsonValidator.isValidJson(responseInfo.result)) {
						Gson gson = new Gson();
						JZwyUrlBean jurlBean = gson.fromJson(responseInfo.result, JZwyUrlBean.class);
						// The web screen opens only when status is 1 and url is non-null and
						// non-empty; any other reply shows the server's message as a toast.
						if (jurlBean.status == 1 && jurlBean.url != null && !jurlBean.url.isEmpty()) {
							Intent intent = new Intent(activity, LocalCelaWebActivity.class);
							intent.putExtra("url", jurlBean.url);
							intent.putExtra("name", title);
							activity.startActivity(intent);
						} else {
							AlertUtils.showToastText(activity, jurlBean.message, Toast.LENGTH_SHORT);
						}
					} else {
						AlertUtils.showToast(activity, R.string.dialog_connect_server_err, Toast.LENGTH_SHORT);
					}

				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// A transport failure shows the same toast as a reply that is not valid JSON.
					AlertUtils.showToast(activity, R.string.dialog_connect_server_err, Toast.LENGTH_SHORT);

				}
			});
		}

	}
}
