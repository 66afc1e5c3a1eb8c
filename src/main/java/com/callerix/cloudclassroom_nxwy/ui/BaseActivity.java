/*
 * Base activity that screens such as the password screen extend to share session data and common
 * helpers. onCreate sets the window flags, registers the activity on the shared activity stack,
 * gathers the network, database, download and image singletons, loads the signed-in user and
 * builds a reusable loading dialog. On each onStart it reloads the user and may resume queued
 * downloads. When the network is available it may also upload pending study records, checks the
 * account status with the server and runs an update check. The update path downloads a package,
 * compares its package name and signatures with the installed app, and only then hands it to the
 * system installer.
 */
package com.callerix.cloudclassroom_nxwy.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.UserStatusCheckBean;
import com.callerix.cloudclassroom_nxwy.database.CourseDao;
import com.callerix.cloudclassroom_nxwy.download.CourseDownloader;
import com.callerix.cloudclassroom_nxwy.download.DownloadCourseService;
import com.callerix.cloudclassroom_nxwy.tools.AppManager;
import com.callerix.cloudclassroom_nxwy.tools.BitmapHelper;
import com.callerix.cloudclassroom_nxwy.tools.ClassListStore;
import com.callerix.cloudclassroom_nxwy.tools.ActivityHolder;
import com.callerix.cloudclassroom_nxwy.tools.AlertUtils;
import com.callerix.cloudclassroom_nxwy.tools.AppUtils;
import com.callerix.cloudclassroom_nxwy.tools.NetworkClient;
import com.callerix.cloudclassroom_nxwy.tools.SessionStore;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * 活动父类
 * 初始化: 网络模块、数据模块、认证模块
 */
public class BaseActivity extends FragmentActivity {
    /**
     * Set in onCreate only when CourseDao.getInstance returns a DAO; loadUserInfo writes the chat
     * avatar update through it.
     */
    public DbUtils dbUtils;

    /**
     * Holds the same object as activityContext; both are assigned this in onCreate.
     */
    public Activity activity;
    public Context activityContext;
    public Context appContext;
    public AppManager activityCollector;
    public MyApplication application;
    public BitmapUtils bitmapUtils;
    public ClassListStore dataHelper;
    public CourseDao dbHelper;
    public String deviceInfo;
    public CourseDownloader downloadService;

    /**
     * The six session fields from account to userRole are filled by loadUserInfo from one
     * decrypted, colon-separated record.
     */
    public String account;
    /**
     * First read from the "user_id" preference with the default "no", then replaced by the session
     * record when one exists.
     */
    public String userId;
    public String sessionKey;
    public String realName;
    public String avatar;
    public String userRole;
    public LayoutInflater layoutInflater;
    public ActivityHolder loadingHelper;
    public int screenHeight;
    public int screenWidth;
    public NetworkClient httpUtils;
    public FragmentManager fragmentManager;
    public SharedPreferences preferences;
    /**
     * Shared with subclasses, which change its tv_content text before showing it.
     */
    public Dialog loadingDialog;// 加载等待dialog

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // 半透明导航栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // 去掉Activity截屏截图
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        // Both window flags are added before super.onCreate, so they are already set when the
        // activity's window is created.
        super.onCreate(savedInstanceState);
        activityContext = this;
        activity = this;
        appContext = getApplicationContext();
        // If any of the three references is null, the package's launch activity is started again
        // with CLEAR_TOP.
        if (activityContext == null || activity == null || appContext == null) {
            Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(
                    getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }

        // 活动堆栈
        activityCollector = AppManager.getInstance();
        // Added here and removed in onDestroy, so the stack holds this activity between those two
        // callbacks.
        activityCollector.addActivity(this);

        // 应用程序类, 用于获得全局数据(屏幕数据)
        application = (MyApplication) getApplication();
        screenWidth = MyApplication.getScreenWidth();
        screenHeight = MyApplication.getScreenHeight();

        layoutInflater = getLayoutInflater();

        // 碎片管理器
        fragmentManager = getSupportFragmentManager();

        // 共享偏好(配置数据取得)
        preferences = getSharedPreferences("config", MODE_PRIVATE);
        userId = preferences.getString("user_id", "no");

        // 网络连接支持对象
        httpUtils = NetworkClient.getInstance(activityContext);

        // 数据协助者
        dataHelper = new ClassListStore(activity);

        // 数据库支持得到版
        dbHelper = CourseDao.getInstance(activityContext);
        if (dbHelper != null) {
            dbUtils = dbHelper.getDbUtils();
        }

        // 下载处理
        downloadService = DownloadCourseService.getInstance(activity);

        // 图片加载支持
        bitmapUtils = BitmapHelper.getBitmapUtils(activityContext);

        // Runs after dbUtils is assigned, because loadUserInfo writes the avatar through it.
        loadUserInfo();

        loadingHelper = new ActivityHolder(activity);

        // Built once per activity with the custom style; the back key can cancel it but a touch
        // outside cannot.
        loadingDialog = new Dialog(activityContext, R.style.mydialog);
        loadingDialog.setContentView(R.layout.dialog_loading);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dia) {

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloading on each start picks up a session record written while this activity was
        // stopped.
        loadUserInfo();
        // 开启后台自动下载
        if (httpUtils.getNetworkType() == 1) {
            downloadService = DownloadCourseService.getInstance(activity);
            if (dbHelper.hasDownloadingCourses()) {
                downloadService.startNextDownload();// 开启自动下载
            }
        }

        // Each name is compared with the class of the first running task's top activity; any match
        // blocks the sync below.
        boolean is_course_detail = isTopActivity(this, "com.callerix.cloudclassroom_nxwy.ui.CourseDetailOneActivity");
        boolean is_study_course = isTopActivity(this, "com.callerix.cloudclassroom_nxwy.ui.StudyActivity");
        boolean is_web_video = isTopActivity(this, "com.callerix.cloudclassroom_nxwy.ui.WebVideoActivity");
        boolean is_download_manager = isTopActivity(this, "com.callerix.cloudclassroom_nxwy.ui.DownloadManagerActivity");

        // 应用不在后台且顶部不是课程/视频/下载页面时, 同步未上传的数据
        boolean appInBackground = isAppInBackground(this);
        if (!appInBackground && !is_course_detail && !is_study_course && !is_web_video && !is_download_manager) {
            if (httpUtils.isNetworkAvailable()) {
                if (dbHelper.findActiveScormSyncs().size() > 0) {
                    // The upload runs on a background thread through SyncTask, and only while sync
                    // records are pending.
                    new SyncTask().execute(new String[0]);
                }
            }
        }

        if (httpUtils.isNetworkAvailable()) {
            // The body carries the user id, the stored client_id (empty when none is saved yet),
            // the version name and device "2".
            RequestParams param = new RequestParams();
            param.addBodyParameter("user_id", userId);
            param.addBodyParameter("client_id", preferences.getString("client_id", ""));
            param.addBodyParameter("version", getVersionName());
            param.addBodyParameter("device", "2");

            httpUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST, "https://portal.example/tm/device/user_status!check.do", param, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    UserStatusCheckBean result = ((new Gson()).fromJson(responseInfo.result, UserStatusCheckBean.class));
                    // An empty body parses to null and, like a failed check, changes nothing.
                    if (result == null) {
                        return;
                    }
                    // Any status other than 1 logs the user out; status 1 saves the returned
                    // client_id, which the next onStart sends back.
                    if (result.status != 1) {
                        AppUtils.outLogin(activity, preferences, dbHelper);
                    } else {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("client_id", result.client_id);
                        editor.commit();
                    }
                }

                // A failed request leaves the session and the stored client_id as they are.
                @Override
                public void onFailure(HttpException e, String s) {
                }
            });

            // Starts right after the status request is queued and does not wait for its reply.
            checkUpdate();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityCollector.removeActivity(this);
    }

    /**
     * Reads the stored session string, decrypts it and splits it on ':' into account, id, session
     * key, role, real name and avatar, in that order. For example "a:7:k:r:n:p" gives userId "7"
     * and avatar "p", and any fields after the sixth are ignored. If decryption throws, the stored
     * string is split as it is. Fewer than six fields log the user out, and an empty store changes
     * nothing. The avatar is also written to every chat row of that user, and the id is copied to
     * MyApplication.stringValue.
     */
    private void loadUserInfo() {
        String user = SessionStore.readUserInfo(activityContext);
        if (!TextUtils.isEmpty(user)) {

            try {
                user = SessionStore.decrypt("CloudStudy", user);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String[] arr = user.split(":");
            if (arr.length >= 6) {
                account = arr[0];
                userId = arr[1];
                sessionKey = arr[2];
                userRole = arr[3];
                realName = arr[4];
                avatar = arr[5];
                SqlInfo update = new SqlInfo("update chat set avatar=? where user_id = ?", avatar, userId);
                try {
                    dbUtils.execNonQuery(update);
                } catch (DbException e) {
                    e.printStackTrace();
                }

                MyApplication.stringValue = userId;
            } else {
                AppUtils.outLogin(activity, preferences, dbHelper);
            }
        }
    }

    /**
     * 后台同步用户数据
     */
    private class SyncTask extends AsyncTask {
        /**
         * Passed to onSyncDone as the task's result.
         */
        String result = null;

        @Override
        protected Object doInBackground(Object[] params) {
            return syncData((String[]) params);
        }

        @Override
        protected void onPostExecute(Object obj) {
            onSyncDone((String) obj);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on the background thread and uploads through httpUtils.syncStudy with the current
         * session key and user id.
         */
        protected String syncData(String... params) {
            httpUtils.syncStudy(dbHelper, sessionKey, userId);
            return result;
        }

        protected void onSyncDone(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Finds this package's process among the running processes and returns true only when its
     * importance is IMPORTANCE_BACKGROUND; foreground or visible levels return false, and so does
     * not finding the process.
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
            }
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes getIntent return the newest intent when an existing
        // instance is brought back.
        setIntent(intent);
    }

    /**
     * 查询class是否是最上端activity
     */
    private boolean isTopActivity(Context context, String activityName) {
        // Checks only the top activity of the first running task; a null context or an empty name
        // returns false.
        if (context != null && !TextUtils.isEmpty(activityName)) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1);
            if (runningTaskInfo != null && runningTaskInfo.size() > 0) {
                if (activityName.equals(runningTaskInfo.get(0).topActivity.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 运行检查更新
     */
    public void checkUpdate() {
        // Each call creates a new task, since an AsyncTask instance can be executed only once.
        new UpdateCheckTask().execute(new String[0]);
    }

    /**
     * 取得版本号(通过包信息)
     */
    private String getVersionName() {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是当前应用的包名
        PackageInfo packInfo;
        // Fallback used when the package lookup fails; this value is sent in both the status check
        // and the version check.
        String version = "版本号未知";
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 检查更新，新版本下载.
     */
    public void bindDownloadButton(AlertDialog.Builder downloadDialog, final ProgressDialog progressDialog) {
        // Only a confirm button is bound; pressing it shows the progress dialog and starts the
        // package download.
        downloadDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressDialog.show();
                downloadApk(progressDialog);
            }
        });
    }

    /**
     * 下载新版本安装包
     */
    public void downloadApk(final ProgressDialog progressDialog) {
        // The file is saved as new.apk in the external cache directory, and onSuccess rebuilds the
        // same path to read it back.
        httpUtils.getHttpUtils().download("https://portal.example/tm/app/CloudClassRoom.apk",
                MyApplication.getContext().getExternalCacheDir() + "/new.apk",
                new RequestCallBack<File>() {
                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                        // The maximum is updated whenever the reported total changes, so the bar
                        // counts downloaded bytes against total bytes.
                        if (progressDialog.getMax() != total) {
                            progressDialog.setMax((int) total);
                        }
                        progressDialog.setProgress((int) current);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        File newApk = new File(MyApplication.getContext().getExternalCacheDir() + "/new.apk");
                        // A package with a matching signature is installed; otherwise the file is
                        // deleted and the download error dialog is shown.
                        if (hasSameSignature(newApk)) {
                            installApk(newApk);
                        } else {
                            newApk.delete();
                            AlertUtils.showAlertDialog(BaseActivity.this.activity, R.string.download_err, null);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Shows the error dialog and closes the progress dialog if it is still
                        // showing.
                        AlertUtils.showAlertDialog(BaseActivity.this.activity, R.string.download_err, null);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }
        );

    }

    /**
     * 检查更新，新版本下载.
     */
    class UpdateCheckTask extends AsyncTask {
        /**
         * Both dialogs are created in onPreExecute on the UI thread, before checkVersion can set
         * the builder's message.
         */
        private ProgressDialog progressDialog;
        private AlertDialog.Builder dialog;
        /**
         * Raw reply of the version check for the current version name.
         */
        private String versionInfo;

        @Override
        protected Object doInBackground(Object[] params) {
            return checkVersion((String[]) params);
        }

        @Override
        protected void onPostExecute(Object obj) {
            showCheckResult((Integer) obj);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage("正在下载...");
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);

            dialog = new AlertDialog.Builder(activity);
            // The progress dialog is bound to the builder's confirm button before the check runs.
            bindDownloadButton(dialog, progressDialog);

        }

        /**
         * Returns 0 on an exception, a null reply or any reply that does not start with "1". "1"
         * or "1:" returns 1. "1:Fixes" is longer than 2 characters, so its second part "Fixes"
         * becomes the dialog message and the result is 2.
         */
        protected Integer checkVersion(String... params) {
            try {
                versionInfo = httpUtils.checkVersion(getVersionName());
            } catch (Exception e) {
                return 0;
            }
            if (versionInfo != null) {
                if (versionInfo.equals("1") || versionInfo.startsWith("1:")) {
                    if (versionInfo.length() > 2) {
                        dialog.setMessage(versionInfo.split(":")[1]);
                        // 向用户显示发布更新的日志
                        return 2;
                    } else {
                        return 1;
                    }
                }
            }
            return 0;
        }

        /**
         * Case 1 shows the stock is_update text; case 2 shows the release notes set in
         * checkVersion; case 0 shows nothing.
         */
        protected void showCheckResult(Integer result) {
            super.onPostExecute(result);
            switch (result.intValue()) {
                case 1:
                    dialog.setMessage(getResources().getString(R.string.is_update)).create().show();
                    break;
                case 2:
                    dialog.create().show();
                    break;
                case 0:
                    break;
            }
        }
    }

    /**
     * 安装包与当前应用是否同包名且签名一致
     */
    private boolean hasSameSignature(File apk) {
        // The archive is rejected if it cannot be read, carries no signatures or has a different
        // package name.
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // The two signature arrays are compared as sets, so order does not matter but they
            // must match exactly; installed {A} against archive {A, B} returns false.
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 安装
     */
    private void installApk(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(activityContext,
                    activityContext.getApplicationContext().getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, activityContext.getContentResolver().getType(apkUri));
        } else {
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        }
        activity.startActivity(intent);
        // The app's own process is killed right after the installer is launched.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
