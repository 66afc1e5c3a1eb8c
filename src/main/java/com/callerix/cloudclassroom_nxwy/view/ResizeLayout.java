package com.callerix.cloudclassroom_nxwy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A vertical LinearLayout that reports its size changes, e.g. when the soft keyboard shrinks the
 * window.
 */
public class ResizeLayout extends LinearLayout {

	private OnResizeListener listener;

	public ResizeLayout(Context context) {
		super(context);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener listener) {
		this.listener = listener;
	}

	/**
	 * Passes the new width and height first, then the old ones.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (listener != null) {
			listener.onResize(w, h, oldw, oldh);
		}
	}

	public interface OnResizeListener {
		/**
		 * @param width new width
		 * @param height new height
		 * @param oldWidth old width
		 * @param oldHeight old height
		 */
		void onResize(int width, int height, int oldWidth, int oldHeight);
	}
}
