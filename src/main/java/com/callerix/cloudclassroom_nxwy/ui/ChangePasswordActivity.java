/*
 * Screen for changing the signed-in user's password, using BaseActivity's session fields, network
 * client, preferences and loading dialog. A tap on the submit button reads the three fields and
 * validates them locally. If the network is available, it shows the loading dialog and posts the
 * user id with the encrypted old and new passwords. A reply of exactly "1" saves the encrypted new
 * password in preferences and closes the screen. Any other reply, or a network failure, dismisses
 * the dialog and shows a toast.
 */
package com.callerix.cloudclassroom_nxwy.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.tools.AlertUtils;
import com.callerix.cloudclassroom_nxwy.tools.CryptoUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 修改密码界面.
 */
public class ChangePasswordActivity extends BaseActivity {

    @ViewInject(R.id.old_password)
    EditText oldPasswordInput;//原密码

    @ViewInject(R.id.new_password)
    EditText newPasswordInput;//新密码

    @ViewInject(R.id.again_password)
    EditText confirmPasswordInput;//确认密码

    @ViewInject(R.id.tv_title)
    TextView titleView;

    /**
     * These three fields are read again from the inputs on every submit, before validation runs.
     */
    private String oldPassword;
    private String newPassword;
    private String confirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        // Injection must follow setContentView so that the annotated fields find their views in
        // the loaded layout.
        ViewUtils.inject(this);
        initView();
    }

    /**
     * 页面必要数据的加载
     */
    private void initView() {
        // The loading dialog inherited from BaseActivity is given the submit text once here, and
        // again on each submit.
        titleView.setText(getResources().getString(R.string.change_password_title));
        ((TextView) loadingDialog.findViewById(R.id.tv_content)).setText(getResources().getString(R.string.submit_loading));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 单击事件的总入口.
     */
    @OnClick({R.id.Change_password, R.id.iv_back})
    public void onClick(View v) {
        // Both ids reach this method through the OnClick annotation bound in onCreate by
        // ViewUtils.inject.
        switch (v.getId()) {
            case R.id.Change_password://修改密码
                submitChangePassword();
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    private void submitChangePassword() {
        oldPassword = oldPasswordInput.getText().toString();
        newPassword = newPasswordInput.getText().toString();
        confirmPassword = confirmPasswordInput.getText().toString();
        // Without a network the request is not sent and a toast is shown instead.
        if (validateInput()) {// 验证了密码
            if (httpUtils.isNetworkAvailable()) {// 网络OK
                ((TextView) loadingDialog.findViewById(R.id.tv_content)).setText(R.string.submit_loading);
                loadingDialog.show(); // 运行等待
                // Exceptions thrown while encrypting the passwords are caught here and only
                // printed.
                try {
                    requestChangePassword();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {// 网络不OK
                ToastUtils.show(activityContext, (getResources().getString(R.string.network_not_available)));
            }
        }
    }

    private void requestChangePassword() throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        RequestParams params = new RequestParams();// 参数的取得
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("old_password", CryptoUtils.encrypt(oldPassword));
        // Held in a final local so the callback can save exactly the ciphertext that was sent as
        // new_password.
        final String encryptedNewPassword = CryptoUtils.encrypt(newPassword);
        params.addBodyParameter("new_password", encryptedNewPassword);
        // 连接服务器
        httpUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST, "https://portal.example/tm/device/change_password.do", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        loadingDialog.dismiss();//对话框消失
                        // Only the exact body "1" counts as success; any other body shows the
                        // change_password_err toast.
                        if (responseInfo.result.equals("1")) {// 修改成功
                            ToastUtils.show(activityContext, getResources().getString(R.string.change_password_ok));
                            // The stored password is the one login pre-fills and auto-login sends.
                            preferences.edit().putString("password", encryptedNewPassword).commit();
                            //修改成功后执行
                            finish();
                        } else {//修改失败
                            ToastUtils.show(activityContext, getResources().getString(R.string.change_password_err));
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {//连接失败
                        loadingDialog.dismiss();//对话框消失
                        ToastUtils.show(activityContext, getResources().getString(R.string.network_not_available));
                    }
                });
    }

    /**
     * 本地校验.
     */
    private boolean validateInput() {
        // Checks stop at the first failure and that field gets the focus. For example, new "abc"
        // with confirm "abd" passes the empty checks and then shows new_again_disaffinity on the
        // confirm field.
        if (TextUtils.isEmpty(oldPassword)) {
            AlertUtils.showAlertAndFocus(ChangePasswordActivity.this, R.string.change_password, oldPasswordInput);
        } else if (TextUtils.isEmpty(newPassword)) {
            AlertUtils.showAlertAndFocus(ChangePasswordActivity.this, R.string.change_password, newPasswordInput);
        } else if (TextUtils.isEmpty(confirmPassword)) {
            AlertUtils.showAlertAndFocus(ChangePasswordActivity.this, R.string.change_password, confirmPasswordInput);
        } else if (!newPassword.equals(confirmPassword)) {
            AlertUtils.showAlertAndFocus(ChangePasswordActivity.this, R.string.new_again_disaffinity, confirmPasswordInput);
        } else {
            return true;
        }
        return false;
    }
}
