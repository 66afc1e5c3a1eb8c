/*
 * Wraps an activity's runtime permission calls: hasPermission checks grants, requestPermissions
 * shows the system prompt, and requestSettingPermissions opens this app's system details screen.
 * The activity must forward its onRequestPermissionsResult here, so that the stored callback gets
 * onSuccess or onError with the same request code.
 */
package com.callerix.cloudclassroom_nxwy.tools.PermissionUtil;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionRequest {

    public interface ResultCallBack {

        void onSuccess(int requestCode);

        void onError(int requestCode);
    }

    /**
     * May be null, and then results forwarded to onRequestPermissionsResult are dropped.
     */
    ResultCallBack callBack;
    Activity activity;

    public PermissionRequest(Activity activity, ResultCallBack callBack) {
        this.activity = activity;
        this.callBack = callBack;
    }

    /**
     * 判断是否已经对权限授权
     *
     * @param perms 权限数组
     * @return 全部已授权时为true
     */
    public boolean hasPermission(String[] perms) {
        // Stops at the first denied permission. An empty array passes the loop and counts as
        // granted.
        for (int i = 0; i < perms.length; i++) {
            if (ContextCompat.checkSelfPermission(activity, perms[i]) == PackageManager.PERMISSION_DENIED)
                return false;
        }
        return true;
    }

    /**
     * 判断是否需要显示授权说明
     *
     * @param perms 权限数组
     * @return 任一权限不需显示授权说明时为true
     */
    public boolean shouldShowRequestPermissionRationales(String[] perms) {
        for (int i = 0; i < perms.length; i++) {
            // shouldShowRequestPermissionRationale is false both before the first request and
            // after a denial with don't-ask-again, so a true result here covers either case.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, perms[i]))
                return true;
        }
        return false;
    }

    /**
     * 请求授权
     *
     * @param perms       权限数组
     * @param requestCode 请求码
     */
    public void requestPermissions(String[] perms, int requestCode) {
        // Below API 23 nothing is requested and no result arrives, so the callback is never called
        // on this path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            activity.requestPermissions(perms, requestCode);
    }

    /**
     * 打开应用设置界面
     *
     * @param requestCode 请求码
     */
    public void requestSettingPermissions(int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        // The result comes back through the activity's onActivityResult with this request code,
        // not through onRequestPermissionsResult.
        activity.startActivityForResult(intent, requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (callBack != null) {
            // Rechecks the real grant state of the returned permissions rather than reading
            // grantResults. An interrupted request returns no permissions: an error.
            if (permissions.length > 0 && hasPermission(permissions)) {
                callBack.onSuccess(requestCode);
            } else {
                callBack.onError(requestCode);
            }
        }

    }
}
