package com.callerix.cloudclassroom_nxwy.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.callerix.cloudclassroom_nxwy.R;

/**
 * Message dialog with one confirm button, as a DialogFragment. The type picks the icon:
 * {@link #TYPE_INFO} shows the information icon, any other type the alert icon.
 */
public class MyDialogFragment extends DialogFragment {

	public static final int TYPE_INFO = 1;

	private static final String KEY_TYPE = "type";
	private static final String KEY_MESSAGE = "message";

	/**
	 * Type and message go into the arguments, so the dialog can be rebuilt after a configuration
	 * change.
	 */
	public static MyDialogFragment newInstance(int type, String message) {
		MyDialogFragment fragment = new MyDialogFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_TYPE, type);
		args.putString(KEY_MESSAGE, message);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		int type = args.getInt(KEY_TYPE);
		int icon = type == TYPE_INFO ? android.R.drawable.ic_dialog_info
				: android.R.drawable.ic_dialog_alert;
		return new AlertDialog.Builder(getActivity())
				.setIcon(icon)
				.setTitle(R.string.dialog_title)
				.setMessage(args.getString(KEY_MESSAGE))
				.setPositiveButton(R.string.confirm, null)
				.create();
	}
}
