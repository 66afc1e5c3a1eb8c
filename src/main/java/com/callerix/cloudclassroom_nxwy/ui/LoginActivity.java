/*
 * Runs the login screen. onStart fills the fields from the "config" preferences, decrypting the
 * stored password. Tapping enter checks both fields and the network, then posts the username and
 * encrypted password to the login endpoint, which writes its reply to login.json.
 * handleLoginResponse reads that file back; on success it stores a colon-joined session string,
 * saves the credentials and user id, and opens either EditInfoActivity or MainActivity. Resizes of
 * the root layout reach LoginHandler as messages, which swap the background and show or hide the
 * logo.
 */
package com.callerix.cloudclassroom_nxwy.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.Login;
import com.callerix.cloudclassroom_nxwy.bean.User;
import com.callerix.cloudclassroom_nxwy.database.CourseDao;
import com.callerix.cloudclassroom_nxwy.tools.AlertUtils;
import com.callerix.cloudclassroom_nxwy.tools.AppManager;
import com.callerix.cloudclassroom_nxwy.tools.CryptoUtils;
import com.callerix.cloudclassroom_nxwy.tools.SessionStore;
import com.callerix.cloudclassroom_nxwy.tools.FileUtils;
import com.callerix.cloudclassroom_nxwy.tools.NetworkClient;
import com.callerix.cloudclassroom_nxwy.view.ResizeLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;

/**
 * Login screen.
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends Activity {

    /**
     * These views are null until ViewUtils.inject runs in onCreate, after setContentView.
     */
    @ViewInject(R.id.main) ResizeLayout resizeLayout;
    @ViewInject(R.id.et_name) EditText etName;
    @ViewInject(R.id.et_password) EditText etPassword;
    @ViewInject(R.id.enter) ImageView enterButton;

    /**
     * username and password hold the values read at the last tap, so requestLogin and
     * handleLoginResponse use the same pair. loginResultPath is set in requestLogin and read when
     * the reply arrives.
     */
    private String username, password, encryptedPassword = "", loginResultPath, decodedPassword = "";
    private InputMethodManager inputMethodManager;
    private NetworkClient httpClientManager;
    /**
     * Built when the activity is constructed, so its messages are handled on that thread's looper,
     * the main thread.
     */
    private LoginHandler handler = new LoginHandler();
    private SharedPreferences preferences;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_login);
        CourseDao.clearInstance();
        // Must follow setContentView so the @ViewInject fields and the @OnClick method find their
        // views.
        ViewUtils.inject(this);
        preferences = getSharedPreferences("config", MODE_PRIVATE);
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        httpClientManager = NetworkClient.getInstance(this);
        resizeLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {

            @Override
            public void onResize(int x, int y, int w, int h) {
                // Example: y 1200 on a 1920-pixel screen gives 0.625, below 0.7, so arg1 is 2
                // (compact look, logo hidden). y 1500 gives about 0.78, so arg1 is 1.
                double bodyHeight = (y * 1.0 / MyApplication.getScreenHeight());
                Message msg = new Message();
                msg.what = 3;
                msg.arg1 = bodyHeight < 0.7 ? 2 : 1;
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fill in the saved credentials
        String savedName = preferences.getString("username", "no");
        String savedPassword = preferences.getString("password", "no");
        if (!savedName.equals("no")) {
            etName.setText(savedName);
        }
        if (!savedPassword.equals("no")) {
            try {
                // The stored password is the encrypted value saved by handleLoginResponse. If
                // decryption throws, decodedPassword keeps its earlier value ("" at first), and
                // that is what the field shows.
                decodedPassword = CryptoUtils.decrypt(savedPassword);
            } catch (Exception e) {
                e.printStackTrace();
            }
            etPassword.setText(decodedPassword);
        }
    }

    @OnClick({R.id.enter})
    public void onClick(View v) {
        if (v.getId() == R.id.enter) {
            // Hides the soft keyboard before the progress dialog or an alert appears.
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            attemptLogin();

        }
    }

    /**
     * Checks network and send login request
     */
    private void attemptLogin() {
        username = etName.getText().toString();
        password = etPassword.getText().toString();

        if (validateInput()) {// Checks network and send login request
            if (httpClientManager.isNetworkAvailable()) {
                // The button is disabled so a second tap cannot send a parallel request. The
                // failure callback and every branch of handleLoginResponse that handles the reply
                // turn it back on.
                enterButton.setClickable(false);
                // Indeterminate and cancelable. Cancelling it does not re-enable the button; only
                // the request's outcome does.
                progressDialog = ProgressDialog.show(this, "请等待...", "正在登录...", true, true);
                requestLogin();
            } else {
                AlertUtils.showToast(this, R.string.network_not_available, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Request Login
     */
    private void requestLogin() {

        RequestParams params = new RequestParams();
        try {
            // The same encrypted value is sent here and later saved to preferences. If encryption
            // throws, the previous value of encryptedPassword is used.
            encryptedPassword = CryptoUtils.encrypt(password);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        params.addBodyParameter("username", username);
        params.addBodyParameter("password", encryptedPassword);
        // The reply goes to a file rather than memory; handleLoginResponse reads it back from this
        // path.
        loginResultPath = MyApplication.getJsonDir() + "/login.json";
        httpClientManager.getHttpUtils().download(HttpRequest.HttpMethod.POST, "https://learning.example/tm/device/login.do", loginResultPath, params, true, new RequestCallBack<File>() {

            @Override
            public void onSuccess(ResponseInfo<File> arg0) {
                handleLoginResponse();

            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // Every transport failure shows the same wrong-credentials toast as a rejected
                // login.
                progressDialog.dismiss();
                enterButton.setClickable(true);
                AlertUtils.showToastText(LoginActivity.this, "用户名密码错误!", Toast.LENGTH_SHORT);


            }
        });

    }

    /**
     * Parsing the login response
     */
    private void handleLoginResponse() {

        // An empty or unreadable file falls to the final else branch, with the same toast as bad
        // credentials.
        String json = FileUtils.readFile(loginResultPath);
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            //Convert the file content to a Login object
            Login login = gson.fromJson(json, Login.class);
            // A status of 1 is taken as a successful login; any other value shows the credentials
            // error.
            if (login.getStatus() == 1) {
                User user = login.getUser();
                //Build the colon-separated session string
                String session = login.getSystem_uuid()+":"+user.getId() + ":" +user.getUuid()+":"+ user.getStatus() +":"+user.getRealname()+":"+user.getAvatar()+":"+login.getIs_class_teacher();

                try {
                    // If saving fails, only a toast is shown; the credentials are still saved and
                    // navigation still happens.
                    SessionStore.saveSession(LoginActivity.this, session);
                } catch (Exception e) {
                    AlertUtils.showToast(LoginActivity.this, R.string.activite_err, Toast.LENGTH_SHORT);
                }
                //Save the username and password and user id
                SharedPreferences.Editor editor = preferences.edit();
                // Read back by onStart and by MainActivity.autoLogin, which sends the stored
                // encrypted password unchanged.
                editor.putString("username", username);
                editor.putString("password", encryptedPassword);
                editor.putString("user_id", user.getId() + "");
                editor.commit();
                progressDialog.dismiss();
                enterButton.setClickable(true);
                // With an active account, is_idcard 0 opens EditInfoActivity and leaves this
                // screen on the back stack. Any other value opens MainActivity and finishes this
                // one.
                if (login.getUser().getStatus() == 1) {
                    if(login.is_idcard==0){

                        startActivity(new Intent(this, EditInfoActivity.class));
                    }else{

                    	startActivity(new Intent(this, MainActivity.class));
                    	LoginActivity.this.finish();
                    }
          
                }else{
                    // A disabled account only gets a toast. The session and credentials were
                    // already saved above.
                    enterButton.setClickable(true);

                    AlertUtils.showToastText(LoginActivity.this, "该帐号已停用!", Toast.LENGTH_SHORT);
                }

            } else {
                	progressDialog.dismiss();
                    enterButton.setClickable(true);
                    AlertUtils.showToastText(this, "用户名密码错误!", Toast.LENGTH_SHORT);

            }
        } else {
            	progressDialog.dismiss();
                enterButton.setClickable(true);

                AlertUtils.showToastText(this, "用户名密码错误!", Toast.LENGTH_SHORT);
        }

    }

    /**
     * Checks that user name and password were entered.
     */
    private boolean validateInput() {

        // Returns true only when both fields are non-empty. Both cases show the same
        // R.string.name_not_null message, and confirming it moves focus to the empty field.
        if (TextUtils.isEmpty(username)) {
            // show a error message
            AlertUtils.showAlertDialog(LoginActivity.this, R.string.name_not_null, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    etName.requestFocus();
                }
            });

        } else if (TextUtils.isEmpty(password)) {

            AlertUtils.showAlertDialog(LoginActivity.this, R.string.name_not_null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    etPassword.requestFocus();
                }
            });
        } else {
            return true;
        }

        return false;
    }

    /**
     * Only handles what 3 from onResize. arg1 1 sets the activate_bg_xy background and shows the
     * logo; any other value sets activate_bg_xys and hides it.
     */
    class LoginHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 3) {// onResize执行的回调处理

                if (msg.arg1 == 1) {
					findViewById(R.id.main).setBackgroundResource(
							R.drawable.activate_bg_xy);
                	findViewById(R.id.logo).setVisibility(View.VISIBLE);

                } else {
					findViewById(R.id.main).setBackgroundResource(
							R.drawable.activate_bg_xys);
                	findViewById(R.id.logo).setVisibility(View.GONE);

                }
            }
            super.handleMessage(msg);
        }
    }

    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling, then calls AppManager's exit with this activity.
        AppManager.getInstance().exit(this);
    }
}
