package com.callerix.cloudclassroom_nxwy.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.ui.StudyActivity;
import com.callerix.pdf.MuPDFCore;

/**
 * Pages of the document chosen in the study screen's navigation list, one row per page, drawn as
 * FullWidthPdfPageAdapter draws them. Tapping a page shows or hides the navigation panel, so a page
 * can be read on the whole width.
 */
public class PdfThumbnailAdapter extends FullWidthPdfPageAdapter {

	private LinearLayout navPanel;

	public PdfThumbnailAdapter(MuPDFCore pdfCore, FrameLayout container, StudyActivity activity,
			LinearLayout navPanel) {
		super(LayoutInflater.from(activity), pdfCore, container);
		this.navPanel = navPanel;
	}

	/**
	 * Called after the container's layout params change (full screen and back): the rows are
	 * drawn again.
	 */
	public void setContainer(FrameLayout container) {
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		row.findViewById(R.id.iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navPanel.setVisibility(navPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		return row;
	}
}
