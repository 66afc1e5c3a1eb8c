/*
 * Receives the XG push callbacks. When a notification is shown, it downloads the notice list for
 * the class in MyApplication.stringValue into notice.json under the user JSON directory. It then
 * hands that file and CourseDao to ClassListStore.save and broadcasts the UPDATE_LISTVIEW intent
 * so listening screens can refresh. A failed download does nothing. The register, unregister, tag,
 * text-message and click callbacks only check their arguments and build local values; none of them
 * changes shared state or sends anything.
 */
package com.callerix.cloudclassroom_nxwy.receiver;

import android.content.Context;
import android.content.Intent;

import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.database.CourseDao;
import com.callerix.cloudclassroom_nxwy.tools.ClassListStore;
import com.callerix.cloudclassroom_nxwy.tools.NetworkClient;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 腾讯云推送的消息接收器
 */
public class MessageReceiver extends XGPushBaseReceiver {
	/**
	 * One intent instance is reused for every broadcast, so receivers registered for this action
	 * hear about each notice list that gets stored.
	 */
	private Intent updateListIntent = new Intent("com.callerix.training.activity.UPDATE_LISTVIEW");

	/**
	 *	通知被展示时回调
	 */
	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult showedResult) {
		// Null arguments end the callback before any download starts.
		if (context == null || showedResult == null) {
			return;
		}
		MyApplication mApp = ((MyApplication)context.getApplicationContext());

        //更新课程列表，起到同步的作用
        NetworkClient networkClient = NetworkClient.getInstance(context);
        RequestParams params = new RequestParams();
        // The class id is read from the static field when the notification arrives, so the request
        // follows whichever class is current at that moment.
        params.addBodyParameter("class_id", MyApplication.stringValue);
        // Every notification downloads to this same path, and ClassListStore.save later reads the
        // file from here.
        String noticePath = MyApplication.getUserJsonDir() + "/notice.json";
        // A POST download with resuming turned off, so a partial file from an earlier attempt is
        // not continued.
        networkClient.getHttpUtils().download(
                HttpRequest.HttpMethod.POST, "https://learning.example/tm/device/notice.do",
                noticePath,
                params, false, new RequestCallBack<File>() {
                    private CourseDao courseDao;

                    @Override
                    public void onSuccess(
                            ResponseInfo<File> noticeFileResponseInfo) {

                        courseDao = CourseDao
                                .getInstance(context);
                        ClassListStore classListStore = new ClassListStore(
                                context);

                        // Saving happens before the broadcast, so screens that reload on it see
                        // the new list.
                        classListStore
                                .save(noticePath, courseDao);

                        context.sendBroadcast(updateListIntent);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                    }
                });
	}

	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "反注册成功";
		} else {
			text = "反注册失败" + errorCode;
		}
	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\"设置成功";
		} else {
			text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
		}

	}

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\"删除成功";
		} else {
			text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
		}

	}

	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message) 
	{
		if (context == null || message == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = message + "注册成功";
			
			String deviceToken = message.getToken();
		} else {
			text = message + "注册失败，错误码：" + errorCode;
		}
	}

	

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) 
	{
		String text = "收到消息:" + message.toString();
		
		String customContent = message.getCustomContent();
		// Null or empty custom content is ignored. Content that is not a JSON object has its
		// JSONException printed and is otherwise skipped.
		if (customContent != null && customContent.length() != 0) {
			try {
				JSONObject obj = new JSONObject(customContent);
				// key为前台配置的key
				if (!obj.isNull("key")) {
					String value = obj.getString("key");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}

	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
		
		if (context == null || message == null) {
			return;
		}

	}

}
