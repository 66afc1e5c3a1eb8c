/*
 * Shows a swipeable pager of photos handed over in the launching intent, opened at the given
 * index, with an uploader label and a like icon for the photo on screen. onCreate reads the index,
 * relation id and list, then initViews sets up the views and a page listener. That listener keeps
 * position and currentPhoto in step with the visible page and redraws the label and icon from the
 * local database. A tap on the icon checks the stored like state and, when the photo is not yet
 * liked and the device is online, likePhoto posts the like and records it locally.
 */
package com.callerix.cloudclassroom_nxwy.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.adapter.PhotoPagerAdapter;
import com.callerix.cloudclassroom_nxwy.bean.Photo;
import com.callerix.cloudclassroom_nxwy.tools.AlertUtils;
import com.callerix.cloudclassroom_nxwy.tools.ImageLoader;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public class PhotoDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Index of the visible page, seeded from the intent (0 when absent) and rewritten by
	 * onPageSelected; onClick and the edge-toast checks read it.
	 */
	private int position;
	private List<Photo> photos;
	private ImageLoader imageLoader;
	/**
	 * Photo on screen, kept in step with position by onPageSelected and onClick.
	 */
	private Photo currentPhoto;
	private TextView uploaderText;
	private ImageView zanImage;
	private String relationId;
	/**
	 * Latest ViewPager scroll state; onPageScrolled needs it to tell an active drag from the
	 * settle that also reports offset 0.
	 */
	private int scrollState;
	/**
	 * Last edge toast; the first-page and last-page branches share it, so one showing toast blocks
	 * both.
	 */
	private Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_detail);
		position = getIntent().getIntExtra("position", 0);
		relationId = getIntent().getStringExtra("relation_id");
		// Unchecked cast of the serialized list; it must be non-null and position must index into
		// it, or photos.get in initViews throws.
		photos = (List<Photo>) getIntent().getSerializableExtra("listPhoto");
		imageLoader = new ImageLoader(this);
		initViews();
	}

	private void initViews() {
		TextView titleText = (TextView) this.findViewById(R.id.tv_title);
		uploaderText = (TextView) this.findViewById(R.id.tv);
		ImageView backImage = (ImageView) this.findViewById(R.id.iv_back);
		backImage.setOnClickListener(this);
		titleText.setText(getResources().getString(R.string.person_detail));
		zanImage = (ImageView) this.findViewById(R.id.iv_zan);
		zanImage.setOnClickListener(this);
		currentPhoto = photos.get(position);
		uploaderText.setVisibility(View.VISIBLE);
		zanImage.setVisibility(View.VISIBLE);
		uploaderText.setText("上传者："+photos.get(position).getRealname());
		// The first icon comes from the intent's copy of the photo, while later page changes read
		// the database copy.
		if(currentPhoto.getZan() == 0){
			zanImage.setImageResource(R.drawable.button_bg_dianzan);
		}else{
			zanImage.setImageResource(R.drawable.button_bg_yizan);
		}
		PhotoPagerAdapter viewPagerAdapter = new PhotoPagerAdapter(this,
				getLayoutInflater(), photos, position, imageLoader,httpUtils,dbHelper,userId,relationId);
		ViewPager viewPager = (ViewPager) this.findViewById(R.id.vp_photo);
		viewPager.setAdapter(viewPagerAdapter);
		// The listener is attached after this call, so it gets no onPageSelected for the opening
		// page; that is why the label and icon are set by hand above.
		viewPager.setCurrentItem(position);
		// 某个页面被选中时调用此函数
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				PhotoDetailActivity.this.position = position;
				currentPhoto = photos.get(PhotoDetailActivity.this.position);
				uploaderText.setText("上传者："+currentPhoto.getRealname());
				int photoId = currentPhoto.getId();
				// Reading the database rather than the list lets a like saved by likePhoto show
				// when the user swipes back to that photo.
				if(dbHelper.findPhoto(photoId, relationId).getZan() == 0){
					zanImage.setImageResource(R.drawable.button_bg_dianzan);
				}else{
					zanImage.setImageResource(R.drawable.button_bg_yizan);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// Offset 0 while dragging on the first or last page means the user is pulling past
				// the edge. A new toast is made only when none is showing, so repeated scroll
				// events do not stack them.
				if (PhotoDetailActivity.this.position == 0) {
					// A one-photo list always takes the first branch, so it only ever shows the
					// first-page toast.
					if (positionOffsetPixels == 0 && scrollState == ViewPager.SCROLL_STATE_DRAGGING) {
						if (toast == null || !toast.getView().isShown()) {
							toast = Toast.makeText(PhotoDetailActivity.this,
									getResources().getString(R.string.first_page), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
				} else if (PhotoDetailActivity.this.position == (photos
						.size() - 1)) {
					if (positionOffsetPixels == 0 && scrollState == ViewPager.SCROLL_STATE_DRAGGING) {
						if (toast == null || !toast.getView().isShown()) {
							toast = Toast.makeText(PhotoDetailActivity.this,
									getResources().getString(R.string.last_page), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Stored for onPageScrolled, which runs far more often than this callback.
				scrollState = state;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_zan:
			// Re-reads the photo at position, so the like targets the page shown now.
			currentPhoto = photos.get(position);
			Photo localPhoto = dbHelper.findPhoto(currentPhoto.getId(), relationId);
			// The stored state decides: a tap on an already-liked photo does nothing and shows no
			// message.
			if(localPhoto.getZan() == 0){
				try{
					if(!httpUtils.isNetworkAvailable()){
						AlertUtils.showToastText(activity, getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT);
					}else{
						likePhoto();
					}
				}catch(Exception e){
					// Any exception from the network check or from starting the request shows the
					// same offline message.
					AlertUtils.showToastText(activity, getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT);
				}
			}
			break;
		}
	}

	/**
	 * Posts a like for currentPhoto. A result of "-1" means network trouble and "0" means the like
	 * failed. Any other result is parsed as an integer and stored with zan set to 1 for the photo
	 * that was tapped, whose icon changes only while it is still shown. A result that is not a
	 * number throws NumberFormatException here.
	 */
	public void likePhoto() {
		final Photo photo = currentPhoto;
		RequestParams params = new RequestParams();
		params.addBodyParameter("relation_id","" + relationId);
		params.addBodyParameter("user_id","" + userId);
		params.addBodyParameter("photo_id","" + currentPhoto.getId());
		httpUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST,"https://edu.training.example/tm/device/photo!zan.do",params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				AlertUtils.showToastText(PhotoDetailActivity.this, getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				if (result.equals("-1")) {
					// A literal -1 reply gets the same message as a failed connection in
					// onFailure.
					AlertUtils.showToastText(activity, getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT);
				} else if (result.equals("0")) {
					AlertUtils.showToastText(activity, "点赞失败!", Toast.LENGTH_SHORT);
				} else {
					AlertUtils.showToastText(activity, "点赞成功!", Toast.LENGTH_SHORT);
					// Reference equality: true only if the user has not paged to another photo
					// since the tap.
					if (photo == currentPhoto) {
						zanImage.setImageResource(R.drawable.button_bg_yizan);
					}
					dbHelper.updatePhotoZan(photo.getId(), 1, Integer.parseInt(result));
				}
			}
		});
	}
	
}
