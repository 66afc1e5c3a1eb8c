/*
 * Shows and hides DialogFragments through one FragmentManager. It uses fixed tags so the loading
 * dialog can be found again to dismiss it.
 */
package com.callerix.cloudclassroom_nxwy.tools;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.callerix.cloudclassroom_nxwy.FragmentTag;
import com.callerix.cloudclassroom_nxwy.dialog.LoadingDialogFragment;
import com.callerix.cloudclassroom_nxwy.dialog.MyDialogFragment;

public class DialogUtils {
    Context context;
    private FragmentManager mFragmentManager;
    public DialogUtils(Context context,FragmentManager fragmentManager){
        this.context=context;
        mFragmentManager=fragmentManager;
    }
    /**
     * A new MyDialogFragment is shown on every call; earlier dialogs under the same tag are not
     * looked up.
     */
    public void showAlertDialog(int type,String message){
        MyDialogFragment myDialogFragment = MyDialogFragment.newInstance(type,message);
        myDialogFragment.show(mFragmentManager, FragmentTag.ERRTAG);
    }
    public void showLoadingDialog(){
        // The tag lookup prevents adding a second loading dialog while one is already attached.
        LoadingDialogFragment loadingDialogFragment=(LoadingDialogFragment) mFragmentManager.findFragmentByTag(FragmentTag.LOADINGTAG);
        if(loadingDialogFragment==null){
            loadingDialogFragment=new LoadingDialogFragment();
            loadingDialogFragment.show(mFragmentManager, FragmentTag.LOADINGTAG);
        }
    }
    public void dismissLoadingDialog(){
        // Does nothing when no fragment carries the loading tag, so it can be called without a
        // prior show.
        LoadingDialogFragment loadingDialogFragment=(LoadingDialogFragment) mFragmentManager.findFragmentByTag(FragmentTag.LOADINGTAG);
        if (loadingDialogFragment != null) {
            loadingDialogFragment.dismiss();
        }
    }
}
