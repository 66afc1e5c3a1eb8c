/*
 * Settings screen that lets the user change the avatar, check for and install an app update, clear
 * cached data, log out and open other settings screens. Changing the avatar runs as a chain of
 * activity results keyed by request code. A camera shot (1) goes to a crop (3), whose file
 * saveCroppedAvatar re-encodes. An album pick (2) asks the picker to crop by itself. Both paths
 * end in uploadAvatar and then handleUploadResult, which rewrites the stored session and
 * redisplays the image. initAvatarPicker must run in onCreate before the popup can fire, since it
 * sets the shared picFile and tmpPicFile targets; CheckUpdateTask drives the version check, the
 * download and installApk.
 */
package com.callerix.cloudclassroom_nxwy.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.DownCourse;
import com.callerix.cloudclassroom_nxwy.tools.AlertUtils;
import com.callerix.cloudclassroom_nxwy.tools.AppUtils;
import com.callerix.cloudclassroom_nxwy.tools.PhotoRotation;
import com.callerix.cloudclassroom_nxwy.tools.SessionStore;
import com.callerix.cloudclassroom_nxwy.tools.FileUtils;
import com.callerix.cloudclassroom_nxwy.view.CircularImage;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置
 */
public class SetActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.roundImage_two_border)
    CircularImage avatarImage;
    @ViewInject(R.id.tv_user_name)
    TextView userNameView;
    @ViewInject(R.id.top_view)
    View topView;
    /**
     * Built in initAvatarPicker with popupClickListener as its button handler; the path and file
     * fields below are also set once there, picFile for the camera output and tmpPicFile as the
     * shared crop or pick output that gets uploaded.
     */
    private PhotoSelectPopup photoPopup;// 头像选择器
    // 照片路径(拍照)
    private String picPath;
    // 照片路径(从相册选择或裁剪后)
    private String tmpPicPath;
    // 照片文件对象(拍照)
    private File picFile;
    // 照片文件对象(从相册选择或裁剪后)
    private File tmpPicFile;
    // 图片尺寸
    private int outputSize = 300;


    /**
     * The popup is dismissed before anything else, so every action, cancel included, starts with
     * it closed; the request codes chosen here (1 camera, 2 album) are the ones onActivityResult
     * dispatches on.
     */
    private View.OnClickListener popupClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            photoPopup.dismiss();
            Intent clickIntent;
            switch (v.getId()) {
                // 取消
                case R.id.btn_cancel:

                    // Cancel needs nothing beyond the dismiss done above.
                    break;

                // 拍照
                case R.id.btn_take_photo:

                    // The camera is told to write the full photo into picFile; onActivityResult
                    // then hands that same file to cropImage.
                    clickIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    clickIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picFile));
                    startActivityForResult(clickIntent, 1);

                    break;

                // 相册选择
                case R.id.btn_pick_photo:

                    // The picker itself is asked to crop to an outputSize square and write into
                    // tmpPicFile, so result code 2 uploads that file directly, without the rotate
                    // and re-encode step used after the camera.
                    clickIntent = new Intent(Intent.ACTION_PICK, null);
                    // 如果朋友们要限制上传到服务器的图片类型时可以直接写如："image/jpeg 、 image/png等的类型"
                    clickIntent.setDataAndType(
                            MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                            "image/*");
                    clickIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpPicFile));

                    // crop为true是设置在开启的intent中设置显示的view可以剪裁
                    clickIntent.putExtra("crop", "true");

                    // aspectX,aspectY 是宽高的比例
                    clickIntent.putExtra("aspectX", 1);
                    clickIntent.putExtra("aspectY", 1);

                    // outputX,outputY 是剪裁图片的宽高
                    clickIntent.putExtra("outputX", outputSize);
                    clickIntent.putExtra("outputY", outputSize);
                    startActivityForResult(clickIntent, 2);

                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Views must be injected before the avatar and name are set; avatar and realName are inherited
     * fields, and nullpic is shown while the image loads and if loading fails.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);

        ViewUtils.inject(this);

        bitmapUtils.configDefaultLoadFailedImage(R.drawable.nullpic);
        bitmapUtils.configDefaultLoadingImage(R.drawable.nullpic);
        bitmapUtils.display(avatarImage, "https://cloudclassroom.example/tm" + avatar);
        userNameView.setText(realName);

        initAvatarPicker();
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only RESULT_OK is handled, so a cancelled camera, crop or pick leads to no upload; any other
     * request code, such as the 0 used for the clarity screen, is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {//拍照完成回调
                cropImage(Uri.fromFile(picFile));
            } else if (requestCode == 3) {//裁剪完成回调
                // When the crop returns no extras nothing happens at all, with no message to the
                // user.
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // The returned "data" bitmap serves only as proof that a crop was made; the
                    // image that is processed next is the one the crop wrote to tmpPicFile.
                    Bitmap photo = extras.getParcelable("data");

                    if (photo == null) {
                        // An empty crop deletes the temporary output file and tells the user the
                        // chosen file was wrong.
                        tmpPicFile.delete();
                        Toast.makeText(this, "选择文件不正确!", Toast.LENGTH_LONG).show();
                    } else {
                        saveCroppedAvatar();
                    }
                }


            } else if (requestCode == 2) {//相册选择回调
                // The picker has already cropped and written tmpPicFile, so its path is uploaded
                // as is.
                uploadAvatar(tmpPicPath);

            }
        }
    }

    @Override
    @OnClick({R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.set_unbound, R.id.iv_back, R.id.btn6,
            R.id.btn7, R.id.iv_exit})
    public void onClick(View v) {
        switch (v.getId()) {


            case R.id.iv_back:
                finish();
                break;

            case R.id.iv_exit:
                // sendSync makes this click wait until the logout request returns or fails; an
                // HttpException is only logged, so AppUtils.outLogin runs whether or not the
                // server call succeeded.
                RequestParams params = new RequestParams();
                params.addBodyParameter("user_id", userId);
                params.addBodyParameter("client_id",preferences.getString("client_id",""));
                try {
                    httpUtils.getHttpUtils().sendSync(HttpRequest.HttpMethod.POST, "https://cloudclassroom.example/tm/device/login!logout.do", params);
                } catch (HttpException e) {
                    e.printStackTrace();
                }
                AppUtils.outLogin(activity, preferences,dbHelper);
                break;

            case R.id.btn0:
                // topView is shown behind the popup while it is open; PopupDismissListener hides
                // it again however the popup closes.
                topView.setVisibility(View.VISIBLE);
                photoPopup.showAtLocation((View) findViewById(R.id.main),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.btn1:
                startActivity(new Intent(SetActivity.this, ChangePasswordActivity.class));
                break;
            case R.id.btn2:
                // The empty String[] matters: doInBackground casts its Object[] parameters to
                // String[].
                new CheckUpdateTask().execute(new String[0]);
                break;
            case R.id.btn3:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.btn4:
                //清除图片缓存
                bitmapUtils.clearMemoryCache();
                bitmapUtils.clearCache();
                bitmapUtils.clearDiskCache();
                //清除非当前用户的数据库文件
                File dbFiles = new File(activityContext.getApplicationInfo().dataDir + "/databases");
                File[] files = dbFiles.listFiles();
                for (int i = 0; i < files.length; i++) {
                    String fileName = files[i].getAbsolutePath();
                    // Splitting the absolute path on "/" and taking the last part yields the bare
                    // file name.
                    String[] parts = fileName.split("/");
                    String name = parts[parts.length - 1];
                    if (name.indexOf("CloudClassRoom") != -1 && !name.equals(userId + "_CloudClassRoom.db") && !name.equals(userId + "_CloudClassRoom.db-journal")) {
                        files[i].delete();
                    }
                }
                //仅保留数据库中记录的课程目录
                File dataFile = new File(MyApplication.getUserJsonDir());
                File[] dataFiles = dataFile.listFiles();
                // A course directory under the user JSON directory survives only if its name
                // equals a course_no from these database records; any other subdirectory is
                // removed with FileUtils.deleteFile, while plain files there are left alone.
                List<DownCourse> downloadedCourses = dbHelper.queryDownCoursesByMode(4, 0, null);
                List<String> downloadedCourseNos = new ArrayList<>();
                for (int i = 0; i < downloadedCourses.size(); i++) {
                    downloadedCourseNos.add(downloadedCourses.get(i).getCourse_no());
                }
                for (int i = 0; i < dataFiles.length; i++) {
                    if (dataFiles[i].isDirectory()) {
                        String fileName = dataFiles[i].getAbsolutePath();
                        String[] parts = fileName.split("/");
                        String name = parts[parts.length - 1];
                        if (!downloadedCourseNos.contains(name)) {
                            FileUtils.deleteFile(dataFiles[i]);
                        }
                    }
                }
                //删除非当前登录用户其它信息文件
                File appFile = MyApplication.appDir;
                // In the app directory only the subdirectory named exactly after userId is kept;
                // every other subdirectory is removed and top-level files stay.
                File[] appFiles = appFile.listFiles();
                for (int i = 0; i < appFiles.length; i++) {
                    if (appFiles[i].isDirectory()) {
                        String fileName = appFiles[i].getAbsolutePath();
                        String[] parts = fileName.split("/");
                        String name = parts[parts.length - 1];
                        if (!name.equals(userId)) {
                            FileUtils.deleteFile(appFiles[i]);
                        }
                    }
                }
                // The toast appears once all three passes have run.
                AlertUtils.showToastText(SetActivity.this, "缓存清除完毕!", Toast.LENGTH_SHORT);
                break;
            case R.id.btn6:
                // Request code 0 is not one that onActivityResult acts on, so whatever this screen
                // returns is ignored here.
                startActivityForResult(new Intent(activity, VideoClarityActivity.class), 0);
                break;
            case R.id.btn7:
                startActivity(new Intent(this, DownloadLocationActivity.class));
            default:
                break;

        }
    }

    /**
     * 获取当前应用版本名称
     *
     * @return version, if exception, return "版本号未知"
     */
    private String loadVersionName() {
        // The name returned here is what CheckUpdateTask sends to the server for the version
        // comparison.
        String version = "";
        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            version = "版本号未知";
        }
        return version;
    }

    /**
     * 安装已下载的安装包
     *
     * @param file
     */
    private void installApk(File file) {
        // A package whose name or signatures differ from the installed app is deleted and reported
        // as a download error before any installer is started.
        if (!hasSameSignature(file)) {
            file.delete();
            AlertUtils.showAlertDialog(SetActivity.this, R.string.download_err, null);
            return;
        }
        Intent intent = new Intent();
        // 启动一个新的activity
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判断版本大于等于7.0
            // 生成文件的Uri
            Uri fileUri = FileProvider.getUriForFile(
                    activityContext,
                    activityContext.getApplicationContext().getPackageName() + ".fileprovider",
                    new File(MyApplication.getContext().getExternalCacheDir() + "/new.apk"));

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 给目标应用一个临时授权
            intent.setDataAndType(fileUri, activityContext.getContentResolver().getType(fileUri));

        } else { //版本小于7.0如常
            // 跳转到的目标界面, intent意图
            intent.setDataAndType(Uri.fromFile(new File(MyApplication.getContext().getExternalCacheDir() + "/new.apk")), "application/vnd.android.package-archive");
        }

        // 启动一个activitys
        activity.startActivity(intent);
        // The app's own process is ended straight after the installer starts, so nothing after
        // this call in the caller runs.
        android.os.Process.killProcess(android.os.Process.myPid());//释放资源退出当前进程
    }

    /**
     * 判断安装包与当前应用的包名和签名是否一致
     */
    private boolean hasSameSignature(File apk) {
        // Signatures are read both from the archive file and from the installed package. A missing
        // archive result, an empty signature list or a different package name counts as a
        // mismatch. Arrays.equals then requires both signature arrays to match element by element
        // in order, and any exception also yields false.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 初始化头像选择器和头像图片文件
     */
    private void initAvatarPicker() {
        // picPath gets a name stamped with the current time when this screen is created, while
        // tmpPicPath is one fixed name that every crop or pick overwrites. Parent directories are
        // created so that the camera and crop activities have somewhere to write.
        photoPopup = new PhotoSelectPopup(this,
                popupClickListener);
        photoPopup.setOnDismissListener(new PopupDismissListener());
        //头像文件
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyyMMddhhmmss");
        String curTime = dateFormat.format(new Date());
        picPath = MyApplication.getImageDir() + "/pic_" + curTime + ".jpg";
        tmpPicPath = MyApplication.getImageDir() + "/tmp_pic_icon" + ".jpg";

        picFile = new File(picPath);
        if (!picFile.getParentFile().exists()) {
            picFile.getParentFile().mkdirs();

        }
        tmpPicFile = new File(tmpPicPath);
        if (!tmpPicFile.getParentFile().exists()) {
            tmpPicFile.getParentFile().mkdirs();

        }
    }

    /**
     * 保存裁剪的图片
     */
    private void saveCroppedAvatar() {
        // The cropped file is decoded at half width and height (inSampleSize 2, so a 300×300 crop
        // decodes to 150×150). It is turned by the angle PhotoRotation reads from the file, then
        // written back over tmpPicFile as JPEG at quality 100 before being uploaded.
        Bitmap photo = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            photo = BitmapFactory.decodeFile(tmpPicFile.getPath(), options);
            int degree = PhotoRotation.readPictureDegree(tmpPicFile.getPath());
            photo = PhotoRotation.rotateBitmap(degree, photo);
            // A null bitmap means decoding or rotation produced nothing, and the user is asked to
            // pick again.
            if (photo != null) {
                FileOutputStream fos = new FileOutputStream(tmpPicFile);
                photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                uploadAvatar(tmpPicFile.getAbsolutePath());
            } else {
                Toast.makeText(this,
                        "选择图片文件出错,请重新拍照选择。", Toast.LENGTH_LONG).show();

            }

        } catch (Exception e) {
            Toast.makeText(this,
                    "选择图片文件出错,请重新拍照选择。", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Hides the topView that btn0 made visible; it runs on every dismissal, whether from a button
     * or a touch outside.
     */
    class PopupDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            topView.setVisibility(View.GONE);
        }

    }

    /**
     * checkingDialog is shown as soon as the task object is built on the UI thread, before
     * execute. The background step returns a status code: -2 no network, -1 no server answer, 0 or
     * 3 up to date, 1 update with the default message, 2 update with a message from the server.
     */
    class CheckUpdateTask extends AsyncTask {
        private ProgressDialog checkingDialog = ProgressDialog.show(SetActivity.this, "",
                "检测中,请稍后....", true, true);
        private ProgressDialog progressDialog;

        private AlertDialog.Builder updateDialogBuilder;

        private boolean connected;
        private String versionResult;

        @Override
        protected Object doInBackground(Object[] objects) {
            return checkVersion((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object integer) {
            showResult((Integer) integer);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The download progress dialog and the confirm dialog are built here, before
            // checkVersion runs, because checkVersion writes the server message into
            // updateDialogBuilder for result 2.
            progressDialog = new ProgressDialog(SetActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage("正在下载...");
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);

            updateDialogBuilder = new AlertDialog.Builder(SetActivity.this);
            updateDialogBuilder.setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // On confirm the package is downloaded to new.apk in the external
                            // cache, the same path installApk later reads.
                            CheckUpdateTask.this.progressDialog.show();
                            httpUtils.getHttpUtils().download("https://cloudclassroom.example/tm/app/CloudClassRoom.apk",
                                    MyApplication.getContext().getExternalCacheDir() + "/new.apk", new RequestCallBack<File>() {

                                        @Override
                                        public void onLoading(long total, long curr, boolean isUploading) {
                                            super.onLoading(total, curr, isUploading);

                                            // The bar's maximum follows the total size reported
                                            // during loading; both byte counts are cast to int for
                                            // the dialog.
                                            if (CheckUpdateTask.this.progressDialog.getMax() != total) {
                                                CheckUpdateTask.this.progressDialog.setMax((int) total);
                                            }

                                            CheckUpdateTask.this.progressDialog.setProgress((int) curr);
                                        }

                                        @Override
                                        public void onSuccess(ResponseInfo<File> responseInfo) {
                                            if (CheckUpdateTask.this.progressDialog != null && CheckUpdateTask.this.progressDialog.isShowing()) {
                                                CheckUpdateTask.this.progressDialog.dismiss();
                                            }

                                            // A completed download goes straight to installApk,
                                            // which still checks the package signature first.
                                            installApk(new File(MyApplication.getContext().getExternalCacheDir() + "/new.apk"));
                                        }

                                        @Override
                                        public void onFailure(HttpException e, String s) {
                                            AlertUtils.showAlertDialog(SetActivity.this, R.string.download_err, null);

                                            if (CheckUpdateTask.this.progressDialog != null && CheckUpdateTask.this.progressDialog.isShowing()) {
                                                CheckUpdateTask.this.progressDialog.dismiss();
                                            }
                                        }
                                    });
                        }
                    });
        }

        /**
         * connected stays false if isNetworkAvailable throws, so that case reports -2. Answers map
         * as follows: "1" to 1, "1:" followed by text to 2 with that text as the message, "0" to
         * 3, any other string to 0 and null to -1. For example, "1:Fixes" splits into
         * ["1","Fixes"] and shows "Fixes"; only the part up to a further colon is shown, and "1:"
         * alone (length 2) gives 1.
         */
        protected Integer checkVersion(String... objects) {
            checkingDialog.show();

            try {
                connected = httpUtils.isNetworkAvailable();
            }catch (Exception ex){
                ex.printStackTrace();
            }

            if (connected) {
                try {
                    versionResult = httpUtils.checkVersion(loadVersionName());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (versionResult != null) {
                    if (versionResult.equals("1") || versionResult.startsWith("1:")) {
                        if (versionResult.length() > 2) {
                            String[] msg = versionResult.split(":");
                            updateDialogBuilder.setMessage(msg[1]);
                            return 2;
                        } else {
                            return 1;
                        }
                    } else if (versionResult.equals("0")) {
                        return 3;
                    } else {
                        return 0;
                    }
                } else {
                    return -1;//服务器连接失败
                }
            } else {
                return -2;//网络异常
            }
        }

        /**
         * -2 and -1 show the same server error dialog, and 0 and 3 show the same up-to-date toast;
         * 1 replaces the builder's message with the standard update prompt before showing it.
         */
        protected void showResult(Integer integer) {
            super.onPostExecute(integer);

            checkingDialog.dismiss();
            switch (integer) {
                case -2:
                    AlertUtils.showAlertDialog(SetActivity.this, R.string.dialog_connect_server_err, null);
                    break;
                case -1:
                    AlertUtils.showAlertDialog(SetActivity.this, R.string.dialog_connect_server_err, null);
                    break;
                case 0:
                    AlertUtils.showToast(activity, R.string.version_is_lastest, Toast.LENGTH_SHORT);
                    break;
                case 1:
                    AlertDialog dialog = updateDialogBuilder.setMessage(getResources().getString(R.string.is_update)).create();
                    dialog.show();
                    break;
                case 2:
                    dialog = updateDialogBuilder.create();
                    dialog.show();
                    break;
                case 3:
                    AlertUtils.showToast(activity, R.string.version_is_lastest, Toast.LENGTH_SHORT);
                    break;
            }
        }
    }

    /**
     * Posts user_id and the image as a multipart part named "image" with type image/pjpeg; the
     * reply body is parsed as JSON and passed to handleUploadResult once the dialog is dismissed,
     * while a network failure only shows a toast.
     */
    private void uploadAvatar(String imagePath) {
        final ProgressDialog dialog = ProgressDialog.show(SetActivity.this, "请等待...", "正在上传中...", true, true);
        dialog.show();

        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("image", new File(imagePath), "image/pjpeg");

        httpUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST, "https://cloudclassroom.example/tm/device/upload_avatar.do", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String resultJson = responseInfo.result;
                JSONObject json = null;
                try {
                    json = new JSONObject(resultJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                dialog.dismiss();
                handleUploadResult(json);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                AlertUtils.showToastText(SetActivity.this, "上传失败", Toast.LENGTH_SHORT);
            }
        });
    }

    private void handleUploadResult(JSONObject resultJson) {
        // A status of 1 means success; any other value, including a missing field for which optInt
        // gives 0, shows the failure toast and leaves the stored session unchanged.
        int status = resultJson.optInt("status");
        String avatarUrl = resultJson.optString("avatar");

        if (status == 1) {
            AlertUtils.showToastText(this, "上传成功", Toast.LENGTH_SHORT);
        } else {
            AlertUtils.showToastText(this, "上传失败", Toast.LENGTH_SHORT);
            return;
        }

        String tmpUserInfo = SessionStore.readUserInfo(activityContext);
        try {
            tmpUserInfo = SessionStore.decrypt("CloudStudy", tmpUserInfo);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // 替换用户信息中的头像字段
        String[] data = tmpUserInfo.split(":");
        String savedUserInfo = data[0] + ":" + data[1] + ":" + data[2] + ":" + data[3] + ":" + data[4]
                + ":" + avatarUrl + ":" + data[6];
        try {
            // A failed save is ignored; the new avatar is still shown below for this screen.
            SessionStore.saveSession(activityContext, savedUserInfo);
        } catch (Exception e) {}
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.nullpic);
        bitmapUtils.configDefaultLoadingImage(R.drawable.nullpic);
        // The new avatar is shown with the same placeholder images set in onCreate.
        bitmapUtils.display(avatarImage, "https://cloudclassroom.example/tm" + avatarUrl);
    }

    /**
     * 裁剪图片方法实现
     *
     * @param uri
     */
    private void cropImage(Uri uri) {
        // Sends the system crop action for the camera photo, asking for a 1:1 square outputSize
        // pixels wide. The result is written to tmpPicFile and also returned as a "data" bitmap.
        // With code 3, onActivityResult checks that bitmap, and saveCroppedAvatar then reads the
        // file.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", outputSize);
        intent.putExtra("outputY", outputSize);
        intent.putExtra("return-data", true);

        // 在Intent中设置裁剪后的图片数据，并且指定输出格式，设定为"png"或"jpg"格式

        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection",
                true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpPicFile));
        intent.putExtra("outputFormat", "jpg");

        startActivityForResult(intent, 3);

    }
}
