/*
 * Shows Photo entries as square grid cells, three to a row, each loading a thumbnail through
 * xUtils BitmapUtils and showing a zan count read from CourseDao. Before any cell is bound, the
 * constructor sets placeholder images and an RGB_565 display config capped at the screen size.
 * setPhotos swaps the list and redraws.
 */
package com.callerix.cloudclassroom_nxwy.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.Photo;
import com.callerix.cloudclassroom_nxwy.database.CourseDao;
import com.callerix.cloudclassroom_nxwy.tools.BitmapHelper;
import com.callerix.cloudclassroom_nxwy.tools.ImageLoader;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.List;

public class PhotoAdapter extends BaseAdapter {
	private List<Photo> photos;
	private CourseDao dbHelper;
	private LayoutInflater inflater;
	private Context context;
	private ImageLoader photoCache;
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig displayConfig;

	public PhotoAdapter(Context context, List<Photo> photos) {
		this.context = context;
		this.photos = photos;
		dbHelper = CourseDao.getInstance(this.context);
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		photoCache = new ImageLoader(this.context);

		bitmapUtils = BitmapHelper.getBitmapUtils(this.context);
		// 默认加载显示图片设置
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_subject_image);
		bitmapUtils.configDefaultLoadingImage(R.drawable.bg_subject_image);
		displayConfig = new BitmapDisplayConfig();
		// RGB_565 uses two bytes per pixel instead of the four of ARGB_8888, halving thumbnail
		// memory but dropping alpha.
		displayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		displayConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(context));

	}

	@Override
	public int getCount() {
		return photos.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call because convertView is not reused, so no holder is
		// kept.
		View view = inflater.inflate(R.layout.photo_item, null);
		ImageView image = (ImageView) view.findViewById(R.id.iv_photo);
		TextView zanText = (TextView) view.findViewById(R.id.tv_zan);
		// Each cell is square, a third of the parent's width after subtracting 3: a 723-pixel
		// parent gives 240 by 240.
		view.setLayoutParams(new AbsListView.LayoutParams((parent.getWidth() - 3) / 3,  (parent.getWidth() - 3) / 3));
		Photo photo = photos.get(position);

		// Thumbnail: the file name with an "s_" prefix
		String url = "https://classroom.example/tm/" + photo.getUrl().split("/")[1]
				+ "/" + photo.getUrl().split("/")[2] + "/s_"
				+ photo.getUrl().split("/")[3];
		// The url above splits the photo path on "/" and needs at least four parts.
		// "/img/album/a.jpg" gives "", "img", "album", "a.jpg", so the thumbnail path ends in
		// img/album/s_a.jpg; part 0 is skipped because a leading slash makes it empty.
		bitmapUtils.display(image, url, displayConfig);
		// The count is queried from CourseDao by photo id on each bind, so it reflects the
		// database at draw time.
		zanText.setText(String
				.valueOf(dbHelper.getPhotoZanCount(photo.getId())));

		return view;
	}

	public void setPhotos(List<Photo> photos) {
		this.photos = photos;
		notifyDataSetChanged();
	}

}
