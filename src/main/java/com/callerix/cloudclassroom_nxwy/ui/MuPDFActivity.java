package com.callerix.cloudclassroom_nxwy.ui;

import android.app.Activity;
import android.os.Bundle;

import com.callerix.cloudclassroom_nxwy.R;

/**
 * Only displays the activity_mu_pdf layout.
 */
public class MuPDFActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mu_pdf);
	}
}
