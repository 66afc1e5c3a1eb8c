/*
 * Builds a themed dialog whose title, message and two buttons come from string resource ids; the
 * Builder stores the ids and listeners, and create() inflates the layout and binds each part.
 * ChoiceDialogBuilder wraps this Builder and makes its listeners dismiss first.
 */
package com.callerix.cloudclassroom_nxwy.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.R;

/**
 * Frameless dialog with a title, a message and up to two buttons (layout dialog_choice), built
 * with {@link Builder}.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Collects string resource ids and listeners; create() builds the dialog. A button whose text
	 * was never set is hidden. A button listener decides itself whether to dismiss; a button
	 * without a listener just dismisses.
	 */
	public static class Builder {
		private Context context;
		/**
		 * A resource id of 0 means not set, and create() hides the matching view.
		 */
		private int titleId;
		private int messageId;
		private int positiveTextId;
		private int negativeTextId;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int titleId) {
			this.titleId = titleId;
			return this;
		}

		public Builder setMessage(int messageId) {
			this.messageId = messageId;
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			this.positiveTextId = textId;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			this.negativeTextId = textId;
			this.negativeListener = listener;
			return this;
		}

		public CustomDialog create() {
			// The dialog is created with the mydialog style and the dialog_choice layout.
			final CustomDialog dialog = new CustomDialog(context, R.style.mydialog);
			dialog.setContentView(R.layout.dialog_choice);

			TextView title = (TextView) dialog.findViewById(R.id.tv_choice_title);
			TextView message = (TextView) dialog.findViewById(R.id.tv_choice_message);
			bindText(title, titleId);
			bindText(message, messageId);
			// Each button gets its own which constant, so one listener shared by both buttons can
			// still tell them apart.
			bindButton(dialog, (TextView) dialog.findViewById(R.id.btn_choice_positive), positiveTextId,
					positiveListener, DialogInterface.BUTTON_POSITIVE);
			bindButton(dialog, (TextView) dialog.findViewById(R.id.btn_choice_negative), negativeTextId,
					negativeListener, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		private void bindText(TextView view, int textId) {
			if (textId != 0) {
				view.setText(textId);
			} else {
				view.setVisibility(View.GONE);
			}
		}

		private void bindButton(final CustomDialog dialog, TextView button, int textId,
				final DialogInterface.OnClickListener listener, final int which) {
			if (textId == 0) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(textId);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When a listener is given the dialog stays open unless that listener
					// dismisses it; the dialog and which are passed on to it.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
