package com.callerix.cloudclassroom_nxwy.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.R;

/**
 * Builds a two-button choice dialog (layout dialog_choice). Each button closes the dialog and then
 * runs its listener; a button without a listener only closes it.
 */
public class ChoiceDialogBuilder {

	private Activity activity;
	private int titleId;
	private int messageId;
	private int positiveTextId;
	private int negativeTextId;
	private View.OnClickListener positiveListener;
	private View.OnClickListener negativeListener;

	public ChoiceDialogBuilder(Activity activity) {
		this.activity = activity;
	}

	public ChoiceDialogBuilder setTitle(int titleId) {
		this.titleId = titleId;
		return this;
	}

	public ChoiceDialogBuilder setMessage(int messageId) {
		this.messageId = messageId;
		return this;
	}

	public ChoiceDialogBuilder setPositiveButton(int textId, View.OnClickListener listener) {
		this.positiveTextId = textId;
		this.positiveListener = listener;
		return this;
	}

	public ChoiceDialogBuilder setNegativeButton(int textId, View.OnClickListener listener) {
		this.negativeTextId = textId;
		this.negativeListener = listener;
		return this;
	}

	/**
	 * The dialog is not cancelable: the user has to pick one of the two buttons.
	 */
	public Dialog create() {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_choice);
		dialog.setCancelable(false);

		TextView title = (TextView) dialog.findViewById(R.id.tv_choice_title);
		TextView message = (TextView) dialog.findViewById(R.id.tv_choice_message);
		TextView positive = (TextView) dialog.findViewById(R.id.btn_choice_positive);
		TextView negative = (TextView) dialog.findViewById(R.id.btn_choice_negative);
		bindText(title, titleId);
		bindText(message, messageId);
		bindButton(dialog, positive, positiveTextId, positiveListener);
		bindButton(dialog, negative, negativeTextId, negativeListener);
		return dialog;
	}

	private void bindText(TextView view, int textId) {
		if (textId != 0) {
			view.setText(textId);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	private void bindButton(final Dialog dialog, TextView button, int textId,
			final View.OnClickListener listener) {
		if (textId == 0) {
			button.setVisibility(View.GONE);
			return;
		}
		button.setText(textId);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
	}
}
