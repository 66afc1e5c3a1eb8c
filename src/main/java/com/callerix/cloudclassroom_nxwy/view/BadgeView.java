package com.callerix.cloudclassroom_nxwy.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Small red rounded badge with a white count, placed over an icon. Callers set the count with
 * setText and hide the badge with setVisibility when there is nothing to show.
 */
public class BadgeView extends TextView {

	public BadgeView(Context context) {
		super(context);
		init();
	}

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BadgeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		int minSize = (int) (16 * density);
		int padding = (int) (4 * density);

		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		// A radius of half the minimum height gives a circle for one digit and a pill for more.
		background.setCornerRadius(minSize / 2f);
		setBackgroundDrawable(background);

		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		setSingleLine(true);
		setMinWidth(minSize);
		setMinHeight(minSize);
		setPadding(padding, 0, padding, 0);
	}
}
