package com.callerix.cloudclassroom_nxwy.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Confirmation dialog builder taking string resource ids: title, message, a positive and a
 * negative button. create() returns a platform AlertDialog that is not cancelled by touches
 * outside it.
 */
public class AlertDialogBuilder {

	private AlertDialog.Builder builder;

	public AlertDialogBuilder(Context context) {
		builder = new AlertDialog.Builder(context);
	}

	public AlertDialogBuilder setTitle(int titleId) {
		builder.setTitle(titleId);
		return this;
	}

	public AlertDialogBuilder setMessage(int messageId) {
		builder.setMessage(messageId);
		return this;
	}

	public AlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
		builder.setPositiveButton(textId, listener);
		return this;
	}

	public AlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
		builder.setNegativeButton(textId, listener);
		return this;
	}

	public AlertDialog create() {
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
