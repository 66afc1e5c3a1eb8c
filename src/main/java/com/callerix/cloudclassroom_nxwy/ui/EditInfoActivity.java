/*
 * Lets the user change the username shown for their account. The typed text is posted to the
 * server with the inherited userId, and when the reply has status 1 the new name is written both
 * to SessionStore and to the "username" preference. onCreate moves the login name out of
 * SessionStore into loginName before any click can reach submitUsername. The success callback then
 * updates that field, and onDestroy writes it back.
 */
package com.callerix.cloudclassroom_nxwy.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.tools.SessionStore;
import com.callerix.cloudclassroom_nxwy.tools.FileUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONException;
import org.json.JSONObject;

public class EditInfoActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    TextView titleView;

    @ViewInject(R.id.tv_edit)
    TextView editView;

    @ViewInject(R.id.edInfo)
    EditText infoEdit;

    /**
     * Login name held while the screen is open; it stays empty when reading it failed, and then
     * onDestroy writes nothing back.
     */
    private String loginName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The login name is read once and then cleared from storage; onDestroy stores it again. If
        // reading throws, loginName stays empty and the screen still opens.
        if(TextUtils.isEmpty(loginName))
        {
            try
            {
                loginName = SessionStore.readLoginName(this);
                // After this, the stored login name comes back when the screen closes: the new name
                // after a change succeeds, else this one.
                SessionStore.clearLoginName(this);
            }
            catch(Exception e)
            {}
        }
        setContentView(R.layout.activity_editinfo);
        // Injection must follow setContentView because the annotated views are looked up in the
        // inflated layout; until then the fields are null.
        ViewUtils.inject(this);
        // tv_edit is made visible and relabelled so it serves as the save button, which onClick
        // routes to submitUsername.
        editView.setVisibility(View.VISIBLE);
        editView.setText("保存");
        titleView.setText("修改信息");
    }

    /**
     * xUtils binds this method to both views by id when ViewUtils.inject runs in onCreate.
     */
    @OnClick({R.id.iv_back, R.id.tv_edit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_edit:
                submitUsername();
                break;
            default:
                break;
        }
    }


    /**
     * The request is asynchronous, and content is final so that the callback stores exactly the
     * text that was sent.
     */
    void submitUsername() {

        // Example: "  Tom  " is sent as "Tom", while input made only of spaces trims to empty and
        // is refused with a toast.
        final String content = infoEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(this, "修改信息不能为空！");
            return;
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("username", content);
        httpUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST, "https://portal.example/tm/device/login!changeUsername.do", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ToastUtils.show(activity, "修改失败！");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // An empty or missing body counts as failure. Otherwise the server's
                        // message is shown whatever the status, and only status 1 updates local
                        // state and closes the screen.
                        if (FileUtils.isNotEmpty(responseInfo.result)) {
                            try {
                                JSONObject json = new JSONObject(responseInfo.result);
                                // getInt and getString throw JSONException when a key is missing,
                                // so such a reply shows no toast and leaves the screen open.
                                int status = json.getInt("status");
                                String message = json.getString("message");
                                ToastUtils.show(activity, message);
                                if (status == 1) {
                                    try
                                    {
                                        // If saving throws, loginName keeps the old value, so
                                        // onDestroy restores the old name while the preference
                                        // below still gets the new one.
                                        SessionStore.saveLoginName(EditInfoActivity.this, content);
                                        loginName = content;
                                    }
                                    catch(Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                    // The "username" preference is updated separately from
                                    // SessionStore, and commit writes synchronously on the calling
                                    // thread.
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("username", content);
                                    editor.commit();
                                    // finish leads to onDestroy, which saves loginName, by now the
                                    // new name, once more.
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ToastUtils.show(activity, "修改失败！");
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closed by back or after a failed change, too: the name cleared in onCreate is stored again.
        if (!TextUtils.isEmpty(loginName)) {
            try {
                SessionStore.saveLoginName(this, loginName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
