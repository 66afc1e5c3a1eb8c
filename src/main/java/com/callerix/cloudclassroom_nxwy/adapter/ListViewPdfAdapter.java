/*
 * Supplies one list row per page of an open MuPDFCore document, so the row count is the page
 * count. Each row's image view is sized at once from the page's aspect ratio and hidden behind a
 * progress bar. An AsyncTask then renders the page off the UI thread and fills the view. The
 * view's tag holds the position it was last bound to, so a render that finishes after the row has
 * been recycled for another page is dropped.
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

//PDF详情界面ListView 适配器
public class ListViewPdfAdapter extends BaseAdapter {
      private LayoutInflater mLayoutInflater;//布局填充
      private MuPDFCore core;
      /**
       * Width available to the list; both the row size and the rendered bitmap size are derived
       * from it.
       */
      private int widthPopup;

      public ListViewPdfAdapter(LayoutInflater mLayoutInflater, MuPDFCore core, int widthPopup) {
            this.mLayoutInflater = mLayoutInflater;
            this.core = core;
            this.widthPopup = widthPopup;
      }

      @Override
      public int getCount() {
            return core.countPages();
      }

      @Override
      public Object getItem(int position) {
            // Items are identified by page index only.
            return position;
      }

      @Override
      public long getItemId(int position) {
            return position;
      }

      @Override
      public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder finalHolder;
            if (convertView == null) {
                  convertView = mLayoutInflater.inflate(R.layout.item_vp_pdf, null);
                  finalHolder = new ViewHolder();
                  ViewUtils.inject(finalHolder, convertView);
                  convertView.setTag(finalHolder);
            } else {
                  finalHolder = (ViewHolder) convertView.getTag();
            }
            // The row is widthPopup - 20 wide, and its height follows the page's height-to-width
            // ratio; with widthPopup 500 and a 612 x 792 page, the view is 480 x 621.
            PointF size = core.getPageSize(position);
            int width = widthPopup - 20;
            int height = (int) (width * size.y / size.x);

            finalHolder.iv.setLayoutParams(new FrameLayout.LayoutParams(width, height));
            // Tagging the view with the position before the task starts lets onPostExecute tell
            // whether this view still shows the same page.
            finalHolder.iv.setTag(position);
            finalHolder.pb.setVisibility(View.VISIBLE);
            finalHolder.iv.setVisibility(View.INVISIBLE);
            new AsyncTask<Void, Void, Bitmap>() {
                  @Override
                  protected Bitmap doInBackground(Void... params) {
                        // The bitmap is rendered narrower than the view, at widthPopup - 50 with
                        // the same ratio; the same example gives 450 x 582.
                        PointF size = core.getPageSize(position);
                        int width = widthPopup - 50;
                        int height = (int) (width * size.y / size.x);
                        Bitmap bm = core.drawPage1(position, width, height, 0, 0, width, height, 0);
                        return bm;
                  }

                  @Override
                  protected void onPostExecute(Bitmap result) {
                        // Only a task whose position matches the view's current tag swaps the
                        // progress bar for the image; tasks from earlier bindings of a recycled
                        // view finish without any effect.
                        if ((Integer) finalHolder.iv.getTag() == position) {
                              finalHolder.pb.setVisibility(View.GONE);
                              finalHolder.iv.setVisibility(View.VISIBLE);
                              finalHolder.iv.setImageBitmap(result);
                        }
                  }
            }.execute();
            return convertView;
      }

      static class ViewHolder {
            @ViewInject(R.id.item) private FrameLayout item;
            @ViewInject(R.id.iv) private ImageView iv;
            @ViewInject(R.id.pb) private ProgressBar pb;
      }
}
