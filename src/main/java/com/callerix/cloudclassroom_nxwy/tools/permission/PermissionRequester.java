/*
 * Drives the storage-permission flow for one Activity on top of PermissionHelper. checkAndRequest
 * either reports success or asks the system. The Activity must forward its
 * onRequestPermissionsResult and onActivityResult here; these lead back into the helper or into
 * checkAndRequest. A denial with request code 1281 shows a non-cancelable dialog whose buttons
 * re-request or open app settings, and retryCount caps the cycle before the Activity is closed.
 */
package com.callerix.cloudclassroom_nxwy.tools.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;

public class PermissionRequester {


    String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    private Activity activity;

    private final PermissionHelper helper;

    private final PermissionHelper.PermissionCallback callback;

    private int retryCount;

    public PermissionRequester(Activity activity, PermissionHelper.PermissionCallback callback) {

        this.activity = activity;

        this.callback = callback;

        // Only a denial is intercepted here; a grant goes straight to the outer callback through
        // notifyGranted.
        this.helper = new PermissionHelper(this.activity, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(int requestCode) {
                notifyGranted();
            }

            @Override
            public void onDenied(int requestCode) {
                if (requestCode == 1281) {
                    new AlertDialog.Builder(PermissionRequester.this.activity)
                            .setCancelable(false)
                            .setTitle("\u6743\u9650\u8bf7\u6c42")
                            .setMessage("App\u9700\u8981\u6388\u4e88\u7279\u5b9a\u6743\u9650\uff0c\u5426\u5219\u65e0\u6cd5\u6b63\u5e38\u4f7f\u7528")
                            .setPositiveButton("\u6388\u6743", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // True when at least one permission gets false from
                                    // shouldShowRequestPermissionRationale; the settings screen
                                    // then opens, and its return comes back through
                                    // onActivityResult with 1281.
                                    if (helper.shouldShowRationale(permissions)) {
                                        helper.openAppSettings(1281);
                                    } else {
                                        checkAndRequest();
                                    }
                                }
                            })
                            .setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    checkAndRequest();
                                }
                            })
                            .show();
                }
            }
        });
    }

    public void checkAndRequest() {


        // Every call counts, whatever the outcome: the first and second run normally, and the
        // third finishes the Activity. For example, the first request counts 1, a denial followed
        // by a dialog button counts 2, and a second denial followed by a button counts 3 and
        // closes it.
        retryCount++;

        if (retryCount > 2) {
            activity.finish();
            return;
        }


        if (helper.hasAllPermissions(permissions)) {
            notifyGranted();
        } else {
            helper.requestPermissions(permissions, 1281);
        }

    }


    //把请求结果告诉helper
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        helper.handleResult(requestCode, permissions, grantResults);
    }

    //回调用户授权操作完成，检查是否授权成功
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a return from the settings screen opened with 1281 triggers a new check, and that
        // check also counts toward retryCount.
        if (1281 == requestCode) checkAndRequest();
    }

    /**
     * Always reports 1281, whatever code the helper passed in.
     */
    private void notifyGranted() {
        if (callback != null) {
            callback.onGranted(1281);
        }
    }
}
