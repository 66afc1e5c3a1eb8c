/*
 * Shows a full-width bottom popup with buttons for taking a photo, picking a photo, or cancelling.
 * All three buttons send their clicks to the one listener the caller supplies, which must tell
 * them apart by view id. A touch that ends above the dialog panel dismisses the popup.
 */
package com.callerix.cloudclassroom_nxwy.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.callerix.cloudclassroom_nxwy.R;

public class PhotoSelectPopup extends PopupWindow {
	private Button takePhotoButton, pickPhotoButton, cancelButton;
	private View contentView;

	public PhotoSelectPopup(Activity context, View.OnClickListener itemsOnClick) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.activity_select_pic, null);
		takePhotoButton = (Button) contentView.findViewById(R.id.btn_take_photo);
		pickPhotoButton = (Button) contentView.findViewById(R.id.btn_pick_photo);
		cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);

		// The popup does not dismiss itself on these clicks; the shared listener decides what
		// happens next.
		cancelButton.setOnClickListener(itemsOnClick);
		pickPhotoButton.setOnClickListener(itemsOnClick);
		takePhotoButton.setOnClickListener(itemsOnClick);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		contentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The top of dialog_layout marks where the visible panel starts inside the content
				// view. With that top at 300, lifting a finger at y 50 dismisses the popup and
				// lifting it at y 400 does not. Returning true consumes every touch on the content
				// view.
				int height = contentView.findViewById(R.id.dialog_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}
}
