/*
 * Lists every page of a MuPDFCore document as item_vp_pdf rows. Each image frame is sized to the
 * page's aspect ratio, and the page bitmap is rendered in an AsyncTask. While it renders, the
 * progress bar shows and the image is hidden. When the task finishes, the result is shown only if
 * the image view's tag still holds the same page number. The row count comes from countPages on
 * each call.
 */
package com.callerix.cloudclassroom_nxwy.adapter;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.pdf.MuPDFCore;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class PdfPageAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private MuPDFCore pdfCore;
	/**
	 * Available width in pixels; the frame uses pageWidth - 20 and the rendered bitmap uses
	 * pageWidth - 50.
	 */
	private int pageWidth;

	public PdfPageAdapter(LayoutInflater inflater, MuPDFCore pdfCore,
			int pageWidth) {
		this.inflater = inflater;
		this.pdfCore = pdfCore;
		this.pageWidth = pageWidth;
	}

	@Override
	public int getCount() {
		return pdfCore.countPages();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PdfPageHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_vp_pdf, null);
			holder = new PdfPageHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (PdfPageHolder) convertView.getTag();
		}

		PointF size = pdfCore.getPageSize(position);
		int width = pageWidth - 20;
		// The height keeps the page's aspect ratio: for pageWidth 1080 and a 612 x 792 page, width
		// is 1060 and height is 792*1060/612, truncated to 1371.
		int height = (int) (size.y * width / size.x);

		holder.image.setLayoutParams(new FrameLayout.LayoutParams(width,
				height));
		// The tag records which page this view is bound to now; showPage compares against it to
		// drop results from earlier binds of a recycled view.
		holder.image.setTag(position);
		holder.progressBar.setVisibility(View.VISIBLE);
		holder.image.setVisibility(View.INVISIBLE);
		final PdfPageHolder pageHolder = holder;
		// A new task starts on every bind, including a rebind of the same page, and keeps the
		// holder it was created for.
		new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {

				return loadPage(params);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				showPage(result);
			}

			protected Bitmap loadPage(Void... params) {
				PointF size = pdfCore.getPageSize(position);
				int width = pageWidth - 50;
				// The bitmap is rendered 30 pixels narrower than the frame: with pageWidth 1080
				// and the same page it is 1030 by 1332.
				int height = (int) (size.y * width / size.x);

				Bitmap bitmap = pdfCore.drawPage1(
						position, width, height, 0, 0, width, height, 0L);
				return bitmap;
			}

			// Only show the bitmap if the view has not been recycled for another page
			protected void showPage(Bitmap bitmap) {
				if ((Integer) pageHolder.image.getTag() == position) {
					pageHolder.progressBar.setVisibility(View.GONE);
					pageHolder.image.setVisibility(View.VISIBLE);
					pageHolder.image.setImageBitmap(bitmap);
				}
			}

		}.execute();
		return convertView;
	}

	static class PdfPageHolder {
		@ViewInject(R.id.iv)
		private ImageView image;
		@ViewInject(R.id.pb)
		private ProgressBar progressBar;
	}

}
