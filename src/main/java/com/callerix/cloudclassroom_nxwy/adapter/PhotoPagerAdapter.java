/*
 * Pages through a list of photos, one inflated view per page. A photo already saved under the
 * image directory is decoded from disk with a sample size fitted to the screen; otherwise
 * ImageLoader fetches it from its URL. Photos whose user id matches the current user get a delete
 * button. It records the page in currentPosition, asks for confirmation, and posts a delete
 * request. On a "1" reply the local record is removed and the activity finishes.
 */
package com.callerix.cloudclassroom_nxwy.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.Photo;
import com.callerix.cloudclassroom_nxwy.database.CourseDao;
import com.callerix.cloudclassroom_nxwy.tools.AlertUtils;
import com.callerix.cloudclassroom_nxwy.tools.FileUtils;
import com.callerix.cloudclassroom_nxwy.tools.ImageLoader;
import com.callerix.cloudclassroom_nxwy.tools.NetworkClient;
import com.callerix.cloudclassroom_nxwy.view.ZoomImageView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {
    private LayoutInflater inflater;
    private List<Photo> photos;
    private Activity activity;
    private ImageLoader imageLoader;
    private CourseDao photoDao;
    private NetworkClient httpHelper;
    /**
     * Starts at the value passed in and is overwritten with a page's position when its delete
     * button is tapped. deletePhoto reads it later, from the dialog and HTTP callbacks.
     */
    private int currentPosition;
    private String relationId;
    private String userId;

    /**
     * Overwritten on each instantiateItem, so it holds the path for the page most recently
     * created, not the one on screen.
     */
    private String imagePath;

    public PhotoPagerAdapter(Activity activity, LayoutInflater inflater, List<Photo> photos,
                             int currentPosition, ImageLoader imageLoader,
                             NetworkClient httpHelper, CourseDao photoDao,
                             String userId, String relationId) {
        this.activity = activity;
        this.inflater = inflater;
        this.photos = photos;
        this.currentPosition = currentPosition;
        this.imageLoader = imageLoader;
        this.httpHelper = httpHelper;
        this.photoDao = photoDao;
        this.userId = userId;
        this.relationId = relationId;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = inflater.inflate(R.layout.photo_detail_item, null);
        final ImageView delete = (ImageView) itemView.findViewById(R.id.iv_delete);
        ProgressBar pbDownloading = (ProgressBar) itemView.findViewById(R.id.pb_downloading);
        ZoomImageView imageView = (ZoomImageView) itemView.findViewById(R.id.div);

        Photo photo = photos.get(position);
        // The absolute URL is a fixed server prefix plus the photo's relative path. The same URL
        // decides the cached file name below.
        String photoUrl = "https://portal.example/tm" + photo.getUrl();

        pbDownloading.setVisibility(View.GONE);

        String imageDir = MyApplication.getImageDir();
        imagePath = imageDir + "/" + FileUtils.getFileName(photoUrl);
        if (fileExists(imagePath)) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first decode reads only the bounds: it returns no bitmap and fills opts.outWidth
            // and opts.outHeight for the fallback below.
            opts.inJustDecodeBounds = true;
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, opts);
            opts.inJustDecodeBounds = false;

            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;

            // When EXIF has no dimensions (both read as 0, as for a PNG or a stripped JPEG), the
            // bounds from the first decode are used. Stays 1 (full size) when the file cannot be
            // read.
            int scale = 1;
            try {
                ExifInterface exifInterface = new ExifInterface(imagePath);
                int imageWidth = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                int imageHeight = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
                if (imageWidth == 0 || imageHeight == 0) {
                    imageWidth = opts.outWidth;
                    imageHeight = opts.outHeight;
                }

                // Each ratio is rounded to the nearest integer. A 4000 by 3000 image on a 1080 by
                // 1920 screen takes this branch: 4000 / 1080 = 3.70, which becomes 4. A 3000 by
                // 4000 image on the same screen takes the next branch: 4000 / 1920 = 2.08, which
                // becomes 2. An image that fits the screen keeps a scale of 1.
                if (imageWidth > imageHeight && imageWidth > screenWidth) {
                    scale = (int) ((imageWidth * 1.0F / screenWidth) + 0.5F);
                } else if (imageHeight > imageWidth && imageHeight > screenHeight) {
                    scale = (int) ((imageHeight * 1.0F / screenHeight) + 0.5F);
                } else if (imageWidth > screenWidth && imageHeight > screenHeight) {
                    // The cast happens before the integer division by 2. A 2400 by 2400 image on
                    // 1080 by 1920 gives 2.22 + 1.25 + 0.5 = 3.97, cast to 3, then 3 / 2 = 1.
                    scale = (int) ((imageWidth * 1.0F / screenWidth + imageHeight * 1.0F / screenHeight) + 0.5F) / 2;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // BitmapFactory rounds the sample size down to a power of two, so 3 decodes like 2.
            opts.inSampleSize = scale;
            opts.inPurgeable = true;
            bitmap = BitmapFactory.decodeFile(imagePath, opts);
            imageView.setImageBitmap(bitmap);
        } else {
            imageLoader.displayImage(photoUrl, imageView, false);
        }

        // Compared as text, so a user id that is not a number ("no") simply owns no photo.
        if (String.valueOf(photo.getUser_id()).equals(userId)) {
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The network is checked before the dialog appears, so offline taps never
                    // reach the confirmation.
                    if (httpHelper.isNetworkAvailable()) {
                        // Records which photo the dialog is about; deletePhoto has no position
                        // parameter.
                        currentPosition = position;
                        deletePhoto();
                    } else {
                        AlertUtils.showToastText(activity, activity.getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT);
                    }
                }
            });
        } else {
            delete.setVisibility(View.GONE);
        }

        container.addView(itemView);
        return itemView;
    }

    /**
     * Deletion happens only after the positive button. The request body carries relation_id,
     * user_id and photo_id as strings, so a null relationId or userId is sent as the text "null".
     */
    public void deletePhoto() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.multimedia_surelogout);
        builder.setPositiveButton(R.string.sure,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        RequestParams requestParams = new RequestParams();
                        requestParams.addBodyParameter("relation_id", relationId + "");
                        requestParams.addBodyParameter("user_id", userId + "");
                        requestParams.addBodyParameter("photo_id", photos.get(currentPosition).getId() + "");

                        httpHelper.getHttpUtils().send(HttpRequest.HttpMethod.POST,
                                "https://portal.example/tm/device/photo!delete.do", requestParams, new RequestCallBack<String>() {
                                    @Override
                                    public void onSuccess(ResponseInfo<String> responseInfo) {
                                        String reply = responseInfo.result;
                                        // Only "0" and "1" are handled; any other reply shows no
                                        // message and changes nothing.
                                        if (reply.equals("0")) {
                                            AlertUtils.showToastText(activity, "删除失败!", Toast.LENGTH_SHORT);
                                        } else if (reply.equals("1")) {
                                            AlertUtils.showToastText(activity, "删除成功!", Toast.LENGTH_SHORT);
                                            // Removes the local record and closes the screen. The
                                            // adapter's own photos list is left as it was.
                                            photoDao.deletePhoto(photos.get(currentPosition).getId());
                                            activity.finish();
                                        }
                                    }

                                    @Override
                                    public void onFailure(HttpException e, String s) {
                                        // Any HTTP failure is reported as the network being
                                        // unavailable.
                                        AlertUtils.showToastText(activity, activity.getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT);
                                    }
                                });
                    }
                }).setNegativeButton(R.string.cancel,

                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Returns false both when the file is missing and when the check itself throws.
     */
    public boolean fileExists(String path) {
        try {
            File f = new File(path);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
