package com.callerix.cloudclassroom_nxwy.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.callerix.cloudclassroom_nxwy.R;

/**
 * The loading dialog (layout dialog_loading) as a DialogFragment, so that it survives
 * configuration changes. Back cancels it; touches outside do not.
 */
public class LoadingDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.mydialog);
		dialog.setContentView(R.layout.dialog_loading);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
