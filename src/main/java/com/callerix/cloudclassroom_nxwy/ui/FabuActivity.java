/*
 * Publishes a notice to the class whose id arrives in the "class_id" intent extra. A tap on
 * tv_fabu checks the text and the network, shows the shared loading dialog and posts class_id,
 * content and the inherited userId. The response handler dismisses the dialog on every outcome and
 * closes the screen only when the body is exactly "1".
 */
package com.callerix.cloudclassroom_nxwy.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.tools.AlertUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 发布通知的页面
 *
 */
public class FabuActivity extends BaseActivity {

	@ViewInject(R.id.tv_fabu)
	TextView publishView;

	@ViewInject(R.id.et_advise)
	EditText adviseEdit;
	private String classId;
	/**
	 * Kept so the soft keyboard can be hidden both when leaving by the back icon and after a
	 * successful publish.
	 */
	private InputMethodManager inputMethodManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fabu);
		ViewUtils.inject(this);
		classId = getIntent().getStringExtra("class_id");
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

	}

	@OnClick({ R.id.iv_back, R.id.tv_fabu })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			// Any view's window token in this window works here, so the tapped back icon stands in
			// for the text field.
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			finish();
			break;
		case R.id.tv_fabu: // 发布
			// The text is not trimmed, so input made only of spaces passes the empty check and is
			// sent.
			String content = adviseEdit.getText().toString();
			if (TextUtils.isEmpty(content)) {
				AlertUtils.showAlert(this, R.string.content_not_null);
			} else {
				// Without a network no dialog is shown and nothing is sent, and the text stays in
				// the field.
				if (httpUtils.isNetworkAvailable()) {
					loadingDialog.show();
					sendNotice(content);
				} else {
					AlertUtils.showBottomToastText(activity, getResources().getString(R.string.network_not_available));
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 发布通知
	 * @param content 通知的内容
	 */
	private void sendNotice(String content) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("class_id", classId);
		params.addBodyParameter("content", content);
		params.addBodyParameter("user_id", userId);
		httpUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST, "https://portal.example/tm/device/notice!send.do", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loadingDialog.dismiss();
				// Any reply other than the exact string "1", including one with surrounding
				// whitespace, counts as failure and keeps the screen open for another try.
				if (responseInfo.result.equals("1")) {
					AlertUtils.showBottomToastText(activity, "发布成功!");
					inputMethodManager.hideSoftInputFromWindow(publishView.getWindowToken(), 0);
					finish();
				} else {
					AlertUtils.showBottomToastText(activity, "发布失败!");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				loadingDialog.dismiss();
				AlertUtils.showBottomToastText(activity, "发布失败!");
			}
		});
	}
}
