package com.callerix.cloudclassroom_nxwy.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.adapter.PhotoAdapter;
import com.callerix.cloudclassroom_nxwy.bean.Photo;
import com.callerix.cloudclassroom_nxwy.tools.AlertUtils;
import com.callerix.cloudclassroom_nxwy.tools.FileUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 班级相册: the photos of one class or group (extra "uuid", title from extra "name") in a
 * three-column grid. Online, the album is downloaded to <uuid>_photo.json and replaces the stored
 * photos of this relation; the grid always shows the stored photos, so it works offline too. A tap
 * opens PhotoDetailActivity on that photo.
 */
public class PhotoActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private String uuid;
	private String jsonPath;
	private PhotoAdapter adapter;
	private List<Photo> photos = new ArrayList<Photo>();
	private PhotoSelectPopup photoPopup;
	private File picFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		uuid = getIntent().getStringExtra("uuid");
		jsonPath = MyApplication.getUserJsonDir() + "/" + uuid + "_photo.json";

		TextView titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(getIntent().getStringExtra("name"));
		ImageView backIcon = (ImageView) findViewById(R.id.iv_back);
		backIcon.setOnClickListener(this);
		GridView gridView = (GridView) findViewById(R.id.gv_photo);
		adapter = new PhotoAdapter(this, photos);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		findViewById(R.id.tv_upload).setOnClickListener(this);
		picFile = new File(MyApplication.getImageDir(), "album_upload.jpg");
	}

	/**
	 * The popup's buttons: request 1 is the camera, which writes picFile; request 2 the gallery.
	 */
	private View.OnClickListener popupClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			photoPopup.dismiss();
			Intent intent;
			if (v.getId() == R.id.btn_take_photo) {
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picFile));
				startActivityForResult(intent, 1);
			} else if (v.getId() == R.id.btn_pick_photo) {
				intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, 2);
			}
		}
	};

	/**
	 * The camera's file, or a copy of the picked image in picFile, is uploaded.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 2) {
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(picFile);
				byte[] buffer = new byte[8192];
				for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
					out.write(buffer, 0, n);
				}
				in.close();
				out.close();
			} catch (IOException e) {
				AlertUtils.showToastText(activity, "选择文件不正确!", Toast.LENGTH_SHORT);
				return;
			}
		}
		if (requestCode == 1 || requestCode == 2) {
			uploadPhoto();
		}
	}

	private void uploadPhoto() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("relation_id", uuid);
		params.addBodyParameter("user_id", userId);
		params.addBodyParameter("file", picFile, "image/jpeg");
		loadingDialog.show();
		httpUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST,
				"https://portal.example/tm/device/photo!upload.do", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						loadingDialog.dismiss();
						if ("1".equals(responseInfo.result)) {
							AlertUtils.showToastText(activity, "上传成功!", Toast.LENGTH_SHORT);
							downloadPhotos();
						} else {
							AlertUtils.showToastText(activity, "上传失败!", Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						loadingDialog.dismiss();
						AlertUtils.showToastText(activity, "上传失败!", Toast.LENGTH_SHORT);
					}
				});
	}

	/**
	 * Runs on every return as well, so likes and deletions made in PhotoDetailActivity show.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (httpUtils.isNetworkAvailable()) {
			loadingDialog.show();
			downloadPhotos();
		} else {
			showStoredPhotos();
		}
	}

	/**
	 * Downloads the album. Both callbacks end by showing the stored photos, so a failed request
	 * shows what an earlier one saved.
	 */
	private void downloadPhotos() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("relation_id", uuid);
		// The user id lets the server report whether this user already liked each photo (zan).
		params.addBodyParameter("user_id", userId);
		httpUtils.getHttpUtils().download(HttpRequest.HttpMethod.POST,
				"https://portal.example/tm/device/photo.do", jsonPath, params,
				new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						loadingDialog.dismiss();
						savePhotos(FileUtils.readFile(jsonPath));
						showStoredPhotos();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						loadingDialog.dismiss();
						showStoredPhotos();
					}
				});
	}

	/**
	 * The reply is a JSON array of photos (id, user_id, realname, url, zan, zan_count). They
	 * replace every stored photo of this relation. An unreadable reply keeps the stored ones.
	 */
	private void savePhotos(String json) {
		if (TextUtils.isEmpty(json)) {
			return;
		}
		Photo[] parsed;
		try {
			parsed = new Gson().fromJson(json, Photo[].class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			return;
		}
		if (parsed == null) {
			return;
		}
		List<Photo> list = new ArrayList<Photo>(Arrays.asList(parsed));
		for (Photo photo : list) {
			photo.setRelation_id(uuid);
		}
		try {
			dbUtils.delete(Photo.class, WhereBuilder.b("relation_id", "=", uuid));
			dbUtils.saveAll(list);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows every stored photo of this relation, newest (highest id) first.
	 */
	private void showStoredPhotos() {
		List<Photo> stored = dbHelper.findPhotos(dbHelper.countPhotos(uuid), uuid);
		photos = stored != null ? stored : new ArrayList<Photo>();
		adapter.setPhotos(photos);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, PhotoDetailActivity.class);
		intent.putExtra("position", position);
		intent.putExtra("relation_id", uuid);
		// PhotoDetailActivity reads the list back as a Serializable List<Photo>.
		intent.putExtra("listPhoto", new ArrayList<Photo>(photos));
		startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.iv_back) {
			finish();
		} else if (view.getId() == R.id.tv_upload) {
			photoPopup = new PhotoSelectPopup(this, popupClickListener);
			photoPopup.showAtLocation((View) findViewById(R.id.ll_photo), Gravity.BOTTOM, 0, 0);
		}
	}
}
