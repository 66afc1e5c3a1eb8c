package com.callerix.cloudclassroom_nxwy.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * Shows a photo from its URL: the file is downloaded once into the user's image folder, under the
 * URL's last segment (where the photo screens look for it first), then shown.
 */
public class ImageLoader {

	private HttpUtils httpUtils = new HttpUtils();

	public ImageLoader(Context context) {
	}

	/**
	 * @param thumbnail true to show a copy scaled down by four instead of the full picture
	 */
	public void displayImage(String url, final ImageView imageView, final boolean thumbnail) {
		final File file = new File(MyApplication.getImageDir(), FileUtils.getFileName(url));
		imageView.setTag(url);
		final String tag = url;
		if (file.exists()) {
			show(file, imageView, thumbnail);
			return;
		}
		httpUtils.download(url, file.getPath(), new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				if (tag.equals(imageView.getTag())) {
					show(file, imageView, thumbnail);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				file.delete();
			}
		});
	}

	private void show(File file, ImageView imageView, boolean thumbnail) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = thumbnail ? 4 : 1;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
