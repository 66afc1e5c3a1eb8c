/*
 * Shows dialogs and toasts from string resources or plain text. showAlert and showAlertAndFocus
 * both go through showAlertDialog, which builds a one-button alert with a fixed title. The toast
 * methods inflate R.layout.toast, place the text in its message view, and show it either centred
 * or near the bottom.
 */
package com.callerix.cloudclassroom_nxwy.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_nxwy.R;

public class AlertUtils {
	

	public static void showAlertDialog(Context context, int resId, DialogInterface.OnClickListener listener){
		
		// A null context shows nothing, and so does a resource string that is empty.
		if(context==null)
			return;		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		String message = context.getResources().getString(resId);		
		
		if(!"".equals(message)){
			builder.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.dialog_title)
			.setMessage(message)
			.setPositiveButton(R.string.confirm, listener)
			.create()
			.show();
		}
	}
	
	public static void showToast(Activity context,int resId,int duration){

		// Any duration other than LENGTH_SHORT becomes LENGTH_LONG, so a value such as 5000 still
		// shows a long toast.
		if(duration == Toast.LENGTH_SHORT)		
			duration = Toast.LENGTH_SHORT;
		else
			duration = Toast.LENGTH_LONG;
		
		// An Activity is needed for its layout inflater. The inflated custom view replaces the
		// default toast view.
		View view = context.getLayoutInflater().inflate(R.layout.toast, null);
		TextView tv = (TextView)view.findViewById(R.id.message);
		String message = context.getResources().getString(resId);
		tv.setText(message);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(duration);
		toast.setView(view);
		toast.show();

	}
	
	public static void showAlertAndFocus(Context context, int resId,
			final EditText editText) {

		showAlertDialog(context, resId, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Tapping the confirm button moves focus to the given field, for example the input
				// that failed a check.
				editText.requestFocus();
			}
		});
	}
	
	public static void showAlert(Context context, int resId){
		
		// With a null listener the confirm button only closes the dialog.
		showAlertDialog(context, resId, null);
	}

	/**
	 * Here the text itself is given and is shown as it is.
	 */
	public static void showToastText(Activity context,String text,int duration){

		// Follows the same duration rule as showToast, but takes the text directly instead of a
		// resource id.
		if(duration == Toast.LENGTH_SHORT)
			duration = Toast.LENGTH_SHORT;
		else
			duration = Toast.LENGTH_LONG;

		View view = context.getLayoutInflater().inflate(R.layout.toast, null);
		TextView tv = (TextView)view.findViewById(R.id.message);
		tv.setText(text);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(duration);
		toast.setView(view);
		toast.show();

	}

	public static void showBottomToast(Activity context, int resId) {
		int duration; 

		duration = Toast.LENGTH_SHORT;
		
		View view = context.getLayoutInflater().inflate(R.layout.toast, null);
		TextView tv = (TextView)view.findViewById(R.id.message);
		String message = context.getResources().getString(resId);
		tv.setText(message);
		Toast toast = new Toast(context);
		// Always LENGTH_SHORT, placed at the bottom with a 50-pixel vertical offset.
		toast.setGravity(Gravity.BOTTOM, 0, 50);
		toast.setDuration(duration);
		toast.setView(view);
		toast.show();
		
	}
	
	
	/**
	 * Same as showBottomToast, but given the text itself.
	 */
	public static void showBottomToastText(Activity context, String text) {
		int duration; 

		duration = Toast.LENGTH_SHORT;
		
		View view = context.getLayoutInflater().inflate(R.layout.toast, null);
		TextView tv = (TextView)view.findViewById(R.id.message);
		tv.setText(text);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.BOTTOM, 0, 50);
		toast.setDuration(duration);
		toast.setView(view);
		toast.show();
		
	}
	

}
