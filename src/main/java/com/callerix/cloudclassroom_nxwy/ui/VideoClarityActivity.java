/*
 * Lets the user pick one of three video quality levels and stores it as an int under "key" in
 * preferences. onCreate reads the stored value (default 2) and ticks its row. Tapping a row moves
 * the tick and updates selectedQuality. Only the confirm button writes the choice, with commit,
 * before closing. Tapping the dialog background, or any touch the views do not consume, closes
 * without saving.
 */
package com.callerix.cloudclassroom_nxwy.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.R;

/**
 * 选择视频画质
 **/
public class VideoClarityActivity extends BaseActivity implements View.OnClickListener {
	
	private LinearLayout dialogLayout; // dialog
	// 画质界面控件
	private TextView undamageQualityText; // 超标清画质
	private TextView superbQualityText; // 高清画质
	private TextView standardQualityText; // 标清画质
	private RelativeLayout undamageLayout; 
	private RelativeLayout superbLayout;
	private RelativeLayout standardLayout;
	private ImageView confirmButton;
	/**
	 * tick1, tick2 and tick3 mark values 1, 2 and 3, which belong to the undamage, standard and
	 * superb rows in that order.
	 */
	private ImageView tick1;
	private ImageView tick2;
	private ImageView tick3;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Confirming without tapping a row saves this value: the stored choice (default 2).
	 */
	private int selectedQuality = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_clarity);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// 初始化控件
		initViews();
		// One editor is kept for the activity's life and is used only on confirm.
		prefsEditor = preferences.edit();
		hideTicks();
		int mark = preferences.getInt("key", 2);
		selectedQuality = mark;
		// A stored value outside 1 to 3 ticks no row, but it stays in selectedQuality and is saved
		// again on confirm.
		if (mark == 1) {
			tick1.setVisibility(View.VISIBLE);
		} else if (mark == 2) {
			tick2.setVisibility(View.VISIBLE);
		} else if (mark == 3) {
			tick3.setVisibility(View.VISIBLE);
		}
	}

	// 初始化控件并设置监听
	public void initViews() {
		dialogLayout = (LinearLayout) findViewById(R.id.dialog_layout);
		// 画质界面
		undamageQualityText = (TextView) findViewById(R.id.tv_undamage_quality);
		superbQualityText = (TextView) findViewById(R.id.tv_superb_quality);
		standardQualityText = (TextView) findViewById(R.id.tv_standard_quality);
		undamageLayout = (RelativeLayout) findViewById(R.id.rl_undamage);
		superbLayout = (RelativeLayout) findViewById(R.id.rl_superb);
		standardLayout = (RelativeLayout) findViewById(R.id.rl_standard);
		confirmButton = (ImageView) findViewById(R.id.iv_confirm);
		tick1 = (ImageView) findViewById(R.id.iv_tick01);
		tick2 = (ImageView) findViewById(R.id.iv_tick02);
		tick3 = (ImageView) findViewById(R.id.iv_tick03);
		
		undamageLayout.setOnClickListener(this);
		superbLayout.setOnClickListener(this);
		standardLayout.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		dialogLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_confirm:
			prefsEditor.putInt("key", selectedQuality);
			// commit writes synchronously, so the value is stored before the activity closes.
			prefsEditor.commit();
			finish();
			break;
		case R.id.dialog_layout:
			finish();
			break;
		case R.id.rl_undamage:
			hideTicks();
			tick1.setVisibility(View.VISIBLE);
			selectedQuality = 1;
			break;
		case R.id.rl_superb:
			hideTicks();
			tick3.setVisibility(View.VISIBLE);
			selectedQuality = 3;
			break;
		case R.id.rl_standard:
			hideTicks();
			tick2.setVisibility(View.VISIBLE);
			selectedQuality = 2;
			break;
		default:
			// Any other clicked view also closes the screen without saving.
			finish();
			break;
		}
		
	}
	public void hideTicks() {
		// INVISIBLE rather than GONE keeps the rows from shifting when a tick is hidden.
		tick1.setVisibility(View.INVISIBLE);
		tick2.setVisibility(View.INVISIBLE);
		tick3.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity closes it without saving the choice.
		finish();
		return super.onTouchEvent(event);
	}
	

}
