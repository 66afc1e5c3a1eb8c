package com.callerix.cloudclassroom_nxwy.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * A two-button choice dialog: CustomDialog's, with view click listeners. Each button closes the
 * dialog and then runs its listener; the dialog is not cancelable, so the user has to pick one.
 */
public class ChoiceDialogBuilder {

	private CustomDialog.Builder builder;

	public ChoiceDialogBuilder(Activity activity) {
		builder = new CustomDialog.Builder(activity);
	}

	public ChoiceDialogBuilder setTitle(int titleId) {
		builder.setTitle(titleId);
		return this;
	}

	public ChoiceDialogBuilder setMessage(int messageId) {
		builder.setMessage(messageId);
		return this;
	}

	public ChoiceDialogBuilder setPositiveButton(int textId, View.OnClickListener listener) {
		builder.setPositiveButton(textId, closeThen(listener));
		return this;
	}

	public ChoiceDialogBuilder setNegativeButton(int textId, View.OnClickListener listener) {
		builder.setNegativeButton(textId, closeThen(listener));
		return this;
	}

	public Dialog create() {
		Dialog dialog = builder.create();
		dialog.setCancelable(false);
		return dialog;
	}

	private static DialogInterface.OnClickListener closeThen(final View.OnClickListener listener) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(null);
				}
			}
		};
	}
}
