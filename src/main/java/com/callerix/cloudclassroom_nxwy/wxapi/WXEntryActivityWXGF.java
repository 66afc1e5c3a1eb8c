/*
 * Receives WeChat SDK callbacks after a share. onCreate builds an IWXAPI from the app id and hands
 * the launching intent to handleIntent, with this activity as handler. The SDK then calls onReq or
 * onResp. onResp turns the response's error code into a Chinese toast and then closes the
 * activity.
 */
package com.callerix.cloudclassroom_nxwy.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivityWXGF extends Activity implements IWXAPIEventHandler {

	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI mWxApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 通过WXAPIFactory工厂,获得IWXAPI的实例
		this.mWxApi = WXAPIFactory.createWXAPI(this, Constants.WECHAT_APP_ID, false);
		// 将cmd和getIntent() 传给 第三方appHandleIntent处理。
		this.mWxApi.handleIntent(this.getIntent(), this);
	}

	@Override
	public void onReq(final BaseReq req) {
		// 微信想第三方App程序发送的请求,此处不做处理。
	}

	@Override
	public void onResp(final BaseResp baseResp) {
		switch (baseResp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			Toast.makeText(this, "分享成功！", Toast.LENGTH_SHORT).show();
			break;

		case BaseResp.ErrCode.ERR_USER_CANCEL://用户取消
			Toast.makeText(this, "分享已取消！", Toast.LENGTH_SHORT).show();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED://用户拒绝授权
			Toast.makeText(this, "分享拒绝！", Toast.LENGTH_SHORT).show();
			break;
		default:
			// Any code not matched above shows the raw code and errStr; a null errStr prints as
			// "null".
			Toast.makeText(this, "分享失败：" + baseResp.errCode + "；errMesg：" + baseResp.errStr, Toast.LENGTH_SHORT).show();
			break;
		}
		// Runs after every branch, so the activity closes once any response has been shown.
		finish();
	}

	public static class Constants {
		public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
		public static final String WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET";
	}
}
