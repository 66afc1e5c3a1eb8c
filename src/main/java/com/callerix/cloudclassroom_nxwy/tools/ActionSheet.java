/*
 * Builds and shows a dialog from R.layout.actionsheet, anchored to the bottom of the screen, with
 * a content row and a cancel row. The tapped row is reported to an ActionSheetListener, and the
 * shown dialog is handed back to the caller.
 */
package com.callerix.cloudclassroom_nxwy.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.R;

public class ActionSheet {
	/**
	 * Shows a bottom-anchored sheet. Tapping content reports index 0 and tapping cancel reports
	 * index 1; both then dismiss. For other list types the layout's own title stays.
	 */
	public static Dialog showActionSheet(Context context, final ActionSheetListener actionListener, DialogInterface.OnCancelListener cancelListener, final int listType) 
	{		
		final Dialog dialog = new Dialog(context, R.style.ActionSheet);
		
	
		
		LayoutInflater inflater = (LayoutInflater) context
						          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.actionsheet, null);
		// A minimum width far beyond any screen makes the sheet stretch across the full window
		// width.
		final int cFullFillWidth = 10000;
		layout.setMinimumWidth(cFullFillWidth);
		
		TextView content = (TextView) layout.findViewById(R.id.content);
		TextView cancel = (TextView) layout.findViewById(R.id.cancel);
		
		// The layout must contain title, content and cancel views, because each one is
		// dereferenced.
		TextView titleView = (TextView)layout.findViewById(R.id.title);
		// 4 表示删除课程
		if(listType == 4){
			titleView.setText("是否删除该课程！");
		}
		
		
		content.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				actionListener.onOptionSelected(0);
				dialog.dismiss();
			}
		});

		
		cancel.setOnClickListener(new View.OnClickListener() 
		{		
			@Override
			public void onClick(View v) 
			{
				actionListener.onOptionSelected(1);
				dialog.dismiss();
			}
		});
		
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = -1000;
		// Bottom gravity places the window on the screen's lower edge, and the attributes only
		// take effect through the next call.
		lp.gravity = Gravity.BOTTOM;
		dialog.onWindowAttributesChanged(lp);
	    // Touches outside the sheet do not close it. A back press still cancels it, which reaches
	    // cancelListener when one is given.
	    dialog.setCanceledOnTouchOutside(false);
		if (cancelListener != null) 
		{
			dialog.setOnCancelListener(cancelListener);
		}
		dialog.setContentView(layout);
		dialog.show();
		
		// The dialog is returned already showing, so the caller can dismiss it later.
		return dialog;
	}



	/** 
	 * ActionSheet监听器 
	 */  
	public interface ActionSheetListener { 
		/**
		 * The listener must be non-null, because both rows call it before dismissing.
		 */
		void onOptionSelected(int index);
	}
}
