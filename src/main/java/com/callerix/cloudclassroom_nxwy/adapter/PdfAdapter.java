/*
 * Presents each page of a MuPDFCore1 document as a list item. The ImageView is sized to the parent
 * view's width and the page's aspect ratio, and the page bitmap is rendered on an AsyncTask while
 * a progress bar shows. The item count comes from the core's page count, and each item is its own
 * page index.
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
import com.callerix.pdf.MuPDFCore1;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class PdfAdapter extends BaseAdapter {

	private MuPDFCore1 core;
	private LayoutInflater mLayoutInflater;
	private View parentView;

	public PdfAdapter(LayoutInflater mLayoutInflater, MuPDFCore1 core,
					  View parentView) {
		super();
		this.mLayoutInflater = mLayoutInflater;
		this.core = core;
		this.parentView = parentView;
	}

	@Override
	public int getCount() {
		return core.countPages();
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_vp_pdf, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PointF ps = core.getPageSize(position);

		int w = parentView.getWidth();
		// Height keeps the page's proportions: a 600 by 800 page in a parent 1080 wide gives 1080
		// * 800 / 600 = 1440.
		int h = (int) (w * ps.y / ps.x);
		holder.iv.setLayoutParams(new FrameLayout.LayoutParams(w, h));
		// Tagging the image with its page lets the background result check that a recycled view
		// still shows this page.
		holder.iv.setTag(position);

		// The spinner shows and the old image hides until this page's bitmap arrives, so a
		// recycled view never shows another page's bitmap in the meantime.
		holder.pb.setVisibility(View.VISIBLE);
		holder.iv.setVisibility(View.INVISIBLE);

		final ViewHolder holder2 = holder;
		new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {
				PointF ps = core.getPageSize(position);

				int w = parentView.getWidth();
				int h = (int) (w * ps.y / ps.x);
				// Renders the whole page at w by h, recomputed here from the same parent width.
				return core.drawPage(position, w, h, 0, 0, w, h);
			}

			protected void onPostExecute(Bitmap result) {
				// If the view has been rebound to another position meanwhile, the bitmap is
				// dropped and the spinner stays for the newer task.
				if ((Integer) holder2.iv.getTag() == position) {
					holder2.pb.setVisibility(View.GONE);
					holder2.iv.setVisibility(View.VISIBLE);
					holder2.iv.setImageBitmap(result);
				}
			}
		}.execute();

		return convertView;
	}

	static class ViewHolder {
		@ViewInject(R.id.item)
		private FrameLayout item;
		@ViewInject(R.id.iv)
		private ImageView iv;
		@ViewInject(R.id.pb)
		private ProgressBar pb;
	}
}
