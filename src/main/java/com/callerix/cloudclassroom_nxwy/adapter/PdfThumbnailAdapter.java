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
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.ui.StudyActivity;
import com.callerix.pdf.MuPDFCore;

/**
 * Pages of the document chosen in the study screen's navigation list, one row per page, as wide as
 * the PDF container. Tapping a page shows or hides the navigation panel, so a page can be read on
 * the whole width.
 */
public class PdfThumbnailAdapter extends BaseAdapter {

	private MuPDFCore pdfCore;
	private FrameLayout container;
	private LinearLayout navPanel;
	private LayoutInflater inflater;

	public PdfThumbnailAdapter(MuPDFCore pdfCore, FrameLayout container, StudyActivity activity,
			LinearLayout navPanel) {
		this.pdfCore = pdfCore;
		this.container = container;
		this.navPanel = navPanel;
		this.inflater = LayoutInflater.from(activity);
	}

	/**
	 * Called after the container's layout params change (full screen and back): the rows are
	 * drawn again at the new width.
	 */
	public void setContainer(FrameLayout container) {
		this.container = container;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return pdfCore == null ? 0 : pdfCore.countPages();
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
		final ImageView pageView;
		final ProgressBar progress;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_vp_pdf, null);
		}
		pageView = (ImageView) convertView.findViewById(R.id.iv);
		progress = (ProgressBar) convertView.findViewById(R.id.pb);

		PointF size = pdfCore.getPageSize(position);
		final int width = containerWidth();
		final int height = (int) (width * size.y / size.x);
		pageView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
		// The tag lets a late result tell whether the row now shows another page.
		pageView.setTag(position);
		pageView.setImageBitmap(null);
		progress.setVisibility(View.VISIBLE);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return pdfCore.drawPage1(position, width, height, 0, 0, width, height, 0);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if ((Integer) pageView.getTag() == position) {
					progress.setVisibility(View.GONE);
					pageView.setImageBitmap(bitmap);
				}
			}
		}.execute();

		pageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navPanel.setVisibility(navPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		return convertView;
	}

	/**
	 * The width the container was given (its layout params are set in pixels before it is laid
	 * out again), else its measured width, else the screen width.
	 */
	private int containerWidth() {
		ViewGroup.LayoutParams params = container.getLayoutParams();
		if (params != null && params.width > 0) {
			return params.width;
		}
		if (container.getWidth() > 0) {
			return container.getWidth();
		}
		return MyApplication.getScreenWidth();
	}
}
