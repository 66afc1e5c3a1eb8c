package com.callerix.cloudclassroom_nxwy.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.adapter.ListViewPdfAdapter;
import com.callerix.cloudclassroom_nxwy.tools.AlertUtils;
import com.callerix.pdf.MuPDFCore;

/**
 * PDF详情界面: shows a downloaded PDF, one page per row.
 * Type 8 (a course's PDF lesson) gives the file as the absolute path "PDFStr" and the title as
 * "scoName"; otherwise "name" is a file in the user's resource folder and is also the title.
 */
public class PDFActivity extends BaseActivity implements View.OnClickListener {

	private MuPDFCore pdfCore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdf);

		String path;
		String title;
		if (getIntent().getIntExtra("type", 0) == 8) {
			path = getIntent().getStringExtra("PDFStr");
			title = getIntent().getStringExtra("scoName");
		} else {
			title = getIntent().getStringExtra("name");
			path = MyApplication.getResourceDir() + "/" + title;
		}

		ImageView backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(title);

		try {
			pdfCore = new MuPDFCore(this, path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A missing, unreadable or empty file closes the screen with a toast.
		if (pdfCore == null || pdfCore.countPages() == 0) {
			AlertUtils.showToast(activity, R.string.pdf_open_err, Toast.LENGTH_SHORT);
			finish();
			return;
		}

		ListView pageList = (ListView) findViewById(R.id.lv_pdf);
		pageList.setAdapter(new ListViewPdfAdapter(layoutInflater, pdfCore, screenWidth));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (pdfCore != null) {
			pdfCore.onDestroy();
			pdfCore = null;
		}
	}
}
