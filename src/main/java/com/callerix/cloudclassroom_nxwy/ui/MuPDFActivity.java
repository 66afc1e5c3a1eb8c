/*
 * Opens the file at the intent data's path with MuPDFCore and lists its pages in a ListView,
 * passing the screen width to ListViewPdfAdapter. If opening throws, or the document has no pages,
 * it shows a toast and finishes. onDestroy releases the core.
 */
package com.callerix.cloudclassroom_nxwy.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.adapter.ListViewPdfAdapter;
import com.callerix.pdf.MuPDFCore;

/**
 * Displays the activity_mu_pdf layout with the pages of the document whose plain path is the
 * intent's data, one under another.
 */
public class MuPDFActivity extends Activity {

	private MuPDFCore core;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mu_pdf);
		Uri data = getIntent().getData();
		try {
			// A null URI passes a null path; any exception leaves core null, which the check below
			// handles.
			core = new MuPDFCore(this, data == null ? null : data.getPath());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (core == null || core.countPages() == 0) {
			Toast.makeText(this, R.string.pdf_open_err, Toast.LENGTH_SHORT).show();
			finish();
			// The return stops the adapter from being set up on a finishing activity.
			return;
		}
		setTitle(getIntent().getStringExtra("name"));
		ListView pageList = (ListView) findViewById(R.id.lv_pdf);
		pageList.setAdapter(new ListViewPdfAdapter(getLayoutInflater(), core,
				getResources().getDisplayMetrics().widthPixels));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (core != null) {
			core.onDestroy();
			// Set to null after release so the core is not used again.
			core = null;
		}
	}
}
