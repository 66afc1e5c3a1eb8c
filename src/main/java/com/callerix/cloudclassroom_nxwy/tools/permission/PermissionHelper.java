/*
 * Wraps runtime permission checks for one Activity. hasAllPermissions reads the current grant
 * state, and requestPermissions or openAppSettings asks the user. handleResult is fed from the
 * Activity's permission result; it rechecks the state and reports to the PermissionCallback given
 * at construction.
 */
package com.callerix.cloudclassroom_nxwy.tools.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionHelper {

    Activity activity;

    PermissionCallback callback;

    public PermissionHelper(Activity activity, PermissionCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * M以上版本第一次检查是否有这些权限
     *
     * @param permissions 需要获取权限的集合
     * @return 是否所有权限授权
     */
    public boolean hasAllPermissions(String[] permissions) {
        // Returns false at the first denied permission; an empty array yields true.
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(activity, permissions[i]) == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }


    /**
     * Returns true as soon as any permission gets false from shouldShowRequestPermissionRationale,
     * and false only when every one gets true; an empty array yields false.
     */
    public boolean shouldShowRationale(String[] permissions) {
        for (int i = 0; i < permissions.length; i++) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                return true;
            }
        }
        return false;
    }


    /**
     * M以上版本request权限
     *
     * @param permissions 需要请求的权限
     * @param requestCode 请求码
     */
    public void requestPermissions(String[] permissions, int requestCode) {
        // Below API 23 nothing is requested, so no result ever reaches handleResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }

    }

    /**
     * 设定里授权
     */
    public void openAppSettings(int requestCode) {
        // Opens this app's system details screen; the Activity gets requestCode back in
        // onActivityResult.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }


    /**
     * grantResults is not read: the verdict comes from rechecking the permissions' current state,
     * so onGranted fires only if all of them are granted now. With a null callback nothing
     * happens.
     */
    public void handleResult(int requestCode, String[] permissions, int[] grantResults) {
        if (callback != null)
            if (hasAllPermissions(permissions)) callback.onGranted(requestCode);
            else callback.onDenied(requestCode);
    }

    public interface PermissionCallback {
        void onGranted(int requestCode);

        void onDenied(int requestCode);
    }

}
