/*
 * Gives one list row per page of a MuPDFCore document. Each row's image is sized to the screen
 * width, with a height that keeps the page's aspect ratio. The page is rendered on a background
 * AsyncTask, and a progress bar is shown until it is ready. The position stored as the image
 * view's tag lets a finished task find out whether its recycled row now shows another page, in
 * which case the result is dropped.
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

import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.pdf.MuPDFCore;

public class FullWidthPdfPageAdapter extends BaseAdapter {
    private MuPDFCore pdfCore;
    private LayoutInflater inflater;
    private Bitmap pageBitmap;
    private View parentView;

    public FullWidthPdfPageAdapter(LayoutInflater inflater, MuPDFCore pdfCore, View parentView) {
        this.inflater = inflater;
        this.pdfCore = pdfCore;
        this.parentView = parentView;
    }

    @Override
    public int getCount() {
        // Row count is the page count reported by the core.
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
        ViewHolder holder = null;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_vp_pdf, null);
            holder.pageImage = (ImageView) convertView.findViewById(R.id.iv);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb);
            if (null == pageBitmap || pageBitmap.getWidth() != MyApplication.getScreenWidth() || pageBitmap.getHeight() != MyApplication.getScreenHeight()) {
                pageBitmap = Bitmap.createBitmap((int) MyApplication.getScreenWidth(), (int) MyApplication.getScreenHeight(),
                        Bitmap.Config.ARGB_8888);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 设置图片的宽度和高度
        PointF pSize = pdfCore.getPageSize(position);
        int screenWidth = MyApplication.getScreenWidth();
        int pageWidth = (int) (screenWidth);
        // Height is the page's height-to-width ratio times the screen width. A 595 by 842 page on
        // a 1080-wide screen gives 842 * 1080 / 595 = 1528.3, truncated to 1528.
        int pageHeight = (int) (pSize.y * pageWidth / pSize.x);

        holder.pageImage.setLayoutParams(new FrameLayout.LayoutParams(pageWidth, pageHeight));
        // Tags the row with the page it should show; showPageBitmap compares against this tag when
        // the render finishes.
        holder.pageImage.setTag(position);

        holder.progressBar.setVisibility(View.VISIBLE);
        // Hides the image so a recycled row does not briefly show the previous page's bitmap while
        // the new one renders.
        holder.pageImage.setVisibility(View.INVISIBLE);

        //异步加载页面图片
        final ViewHolder taskHolder = holder;
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return loadPageBitmap(params);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                showPageBitmap(bitmap);
            }

            protected Bitmap loadPageBitmap(Void... params) {
                // 页面具体大小
                PointF pSize = pdfCore.getPageSize(position);
                int screenWidth = MyApplication.getScreenWidth();
                int pageWidth = (int) (screenWidth);
                int pageHeight = (int) (pSize.y * pageWidth / pSize.x);
                // 返回Bitmap
                return pdfCore.drawPage1(position, pageWidth, pageHeight, 0, 0, pageWidth, pageHeight, 0L);
            }

            protected void showPageBitmap(Bitmap bitmap) {
                // If the row has since been recycled for another page, the tag differs and this
                // result is thrown away; the newer task for that row updates it instead.
                if ((int) taskHolder.pageImage.getTag() == position) {
                    taskHolder.progressBar.setVisibility(View.GONE);
                    taskHolder.pageImage.setVisibility(View.VISIBLE);
                    taskHolder.pageImage.setImageBitmap(bitmap);
                }
            }
        }.execute();

        return convertView;
    }

    class ViewHolder {
        private ImageView pageImage;
        private ProgressBar progressBar;
    }
}
