/*
 * Runs a retry loop for the storage write permission and then, on Android 8.0 and later, for the
 * install-unknown-apps setting, and reports onSuccess to the caller only when both are in place.
 * requestPermissions starts each round and counts it. The host activity must forward
 * onRequestPermissionsResult and onActivityResult here, because a denial opens a dialog whose
 * buttons prompt again, open settings or retry, and coming back from either settings screen starts
 * another round. The third round finishes the activity instead of asking again.
 */
package com.callerix.cloudclassroom_nxwy.tools.PermissionUtil;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;

public class PermissionUtils {
    /**
     * Shared by the permission request, the app settings screen and the unknown-sources screen.
     * Any of them returning reruns requestPermissions.
     */
    public static final int REQUEST_CODE_PERMS = 1281;
    /**
     * The only permission checked and requested; both the rationale check and the grant check run
     * over this same array.
     */
    String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final PermissionRequest.ResultCallBack callBack;
    /**
     * Counts calls to requestPermissions and is never reset, so grant rounds, Cancel retries and
     * returns from settings all use up the same two allowed attempts.
     */
    private int requestPermsCount;
    private final PermissionRequest permissionRequest;
    private Activity activity;

    public PermissionUtils(Activity activity, final PermissionRequest.ResultCallBack callBack) {
        this.activity = activity;
        this.callBack = callBack;

        permissionRequest = new PermissionRequest(this.activity, new PermissionRequest.ResultCallBack() {
            @Override
            public void onSuccess(int requestCode) {
                // The request code is ignored; success always moves on to the install-sources
                // check in requestOk.
                requestOk();

            }

            @Override
            public void onError(int requestCode) {
                // Errors with any other request code are ignored, so no dialog and no retry follow
                // them.
                if (requestCode == REQUEST_CODE_PERMS) {
                    new AlertDialog.Builder(PermissionUtils.this.activity).setCancelable(false)
                            .setTitle("权限请求")
                            .setMessage("App需要授予特定权限，否则无法正常使用")
                            .setPositiveButton("授权", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // True when some permission needs no rationale, which includes
                                    // the don't-ask-again state where the system prompt would not
                                    // appear, so the user is sent to app settings instead.
                                    // onActivityResult then reruns requestPermissions.
                                    if (permissionRequest.shouldShowRequestPermissionRationales(perms)) {
                                        //用户拒绝过或没有授权
                                        permissionRequest.requestSettingPermissions(REQUEST_CODE_PERMS);
                                    } else {
                                        requestPermissions();

                                    }

                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Cancel also retries. The attempt limit in requestPermissions ends the
                            // activity.
                            requestPermissions();
                        }
                    }).show();
                }
            }
        });

    }


    /**
     * 调用该方法启动权限请求流程
     */
    public void requestPermissions() {
        requestPermsCount++;
        // Example: the first call makes the count 1 and prompts. A denial followed by Cancel makes
        // it 2 and prompts again. A second denial and Cancel make it 3, and the activity finishes
        // without prompting.
        if (requestPermsCount > 2) {
            activity.finish();
            return;
        }
        // Storage that is already granted skips the prompt and goes straight to the install check.
        if (permissionRequest.hasPermission(perms)) {
            requestOk();

        } else {
            permissionRequest.requestPermissions(perms, REQUEST_CODE_PERMS);
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        permissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Other request codes belong to the host activity and are left alone here.
        if (REQUEST_CODE_PERMS == requestCode) {
            requestPermissions();
        }
    }


    /**
     * Returns true when the install-unknown-apps setting is not needed or is already allowed.
     * Otherwise it shows a non-cancelable dialog and returns false, so requestOk holds back
     * onSuccess until a later round finds the setting allowed.
     */
    boolean isOPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean canInstall = activity.getPackageManager().canRequestPackageInstalls();
            if (!canInstall) {
                new android.app.AlertDialog.Builder(activity).setTitle("权限请求").setCancelable(false)
                        .setMessage("App需要允许 \"安装未知应用程序\" 权限 否则无法正常使用")
                        .setPositiveButton("授权", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                //请求安装未知应用来源的权限
                                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName()));
                                // Uses the same request code, so coming back counts as another
                                // attempt in requestPermissions.
                                activity.startActivityForResult(intent, REQUEST_CODE_PERMS);


                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();
                    }
                }).show();
                return false;
            }
        }
        return true;
    }

    /**
     * 已获取权限
     */
    private void requestOk() {
        // Stops here while the dialog is shown: Grant leads to a settings screen whose return
        // reruns requestPermissions, and Cancel finishes the activity.
        if (!isOPermission()) return;
        if (callBack != null)
            callBack.onSuccess(REQUEST_CODE_PERMS);

    }

}
