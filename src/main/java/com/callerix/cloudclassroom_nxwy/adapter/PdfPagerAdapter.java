/*
 * Pages a PDF document opened by MuPDFCore inside a ViewPager, one document page per pager item.
 * Each item inflates a layout holding an image and a progress bar, sizes the image to the page
 * size fixed in the constructor, and renders the page to a bitmap in an AsyncTask. When rendering
 * finishes, the bar is hidden and the bitmap is shown. A tap on the image is passed on to the
 * StudyActivity's onPageClick.
 */
package com.callerix.cloudclassroom_nxwy.adapter;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.ui.StudyActivity;
import com.callerix.pdf.MuPDFCore;

public class PdfPagerAdapter extends PagerAdapter {

	private StudyActivity activity;
	private LayoutInflater inflater;
	private MuPDFCore pdfCore;
	private int pageWidth,pageHeight;
	public PdfPagerAdapter(StudyActivity activity, LayoutInflater inflater, MuPDFCore pdfCore) {
		super();
		this.inflater = inflater;
		this.activity = activity;
		this.pdfCore = pdfCore;
        // The height is the screen height and the width follows the x/y ratio of the size of
        // page 0. A height of 1920 with a page of 600×800 gives a width of 1440. Every page uses
        // this size.
        pageHeight= MyApplication.getScreenHeight();
        PointF size=pdfCore.getPageSize(0);
        pageWidth=(int) (pageHeight*size.x/size.y);
	}

	@Override
	public int getCount() {
		return pdfCore.countPages();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the item object, so an identity
		// comparison pairs them.
		return view==object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same view that instantiateItem added and returned.
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final int index=position;
		View view=inflater.inflate(R.layout.item_vp_pdf,null);
		final ImageView imgView=(ImageView) view.findViewById(R.id.iv);
        final ProgressBar pb= (ProgressBar) view.findViewById(R.id.pb);
        imgView.setLayoutParams(new FrameLayout.LayoutParams(pageWidth,pageHeight));

        //异步加载PDF页面
        new AsyncTask<Void,Void,Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                // Runs off the main thread; AsyncTask hands the returned bitmap to onPostExecute
                // on the main thread, where views may be touched.
                return pdfCore.drawPage1(index, pageWidth, pageHeight, 0, 0, pageWidth, pageHeight, 0L);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                showBitmap(bitmap);
            }

            protected void showBitmap(Bitmap bitmap){
                pb.setVisibility(View.GONE);
                imgView.setImageBitmap(bitmap);
            }
        }.execute();

		// The view is added before its bitmap arrives, so the progress bar stays visible until
		// onPostExecute hides it.
		container.addView(view);

		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                activity.onPageClick();
            }
		});

		return view;
	}

}
