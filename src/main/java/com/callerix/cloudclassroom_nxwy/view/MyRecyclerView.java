package com.callerix.cloudclassroom_nxwy.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView that lays out all its items at full height and leaves scrolling to the
 * ScrollView around it.
 */
public class MyRecyclerView extends RecyclerView {

	public MyRecyclerView(Context context) {
		super(context);
		init();
	}

	public MyRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Flings go to the enclosing ScrollView instead of this view.
		setNestedScrollingEnabled(false);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		// AT_MOST with the largest size the spec can carry lets the layout manager measure every
		// item, so the view is as tall as its content.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthSpec, expandSpec);
	}
}
