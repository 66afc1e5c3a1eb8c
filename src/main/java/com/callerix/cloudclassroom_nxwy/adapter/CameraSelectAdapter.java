/*
 * Feeds a grid of image candidates: each cell shows a thumbnail loaded through BitmapCache, a
 * toggle whose checked state mirrors whether the item is in selectedItems, and a choose button
 * visible only for selected items. A toggle click reports the position, new checked state and that
 * cell's choose button to the OnItemCheckedListener; the adapter never edits selectedItems itself,
 * so the listener has to update the list and the views.
 */
package com.callerix.cloudclassroom_nxwy.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.tools.BitmapCache;
import com.callerix.cloudclassroom_nxwy.tools.ImageItem;

import java.util.ArrayList;

public class CameraSelectAdapter extends BaseAdapter {

	final String className = this.getClass().getSimpleName();
	private Context context;

	private DisplayMetrics displayMetrics;

	private ArrayList<com.callerix.cloudclassroom_nxwy.tools.ImageItem> items;
	private ArrayList<com.callerix.cloudclassroom_nxwy.tools.ImageItem> selectedItems;
	BitmapCache bitmapCache;
	/**
	 * Bitmaps load asynchronously, so a cell may be recycled before its load ends; the result is
	 * drawn only if params[0] still equals the path getView stored as the view's tag.
	 */
	BitmapCache.ImageLoadCallback imageLoadCallback = new BitmapCache.ImageLoadCallback() {
		public void onLoadComplete(ImageView imageView, Bitmap bitmap,
				Object... params) {
			if (imageView == null || bitmap == null)
				return;
			String url = (String) params[0];
			if (url == null || !url.equals((String) imageView.getTag()))
				return;
			imageView.setImageBitmap(bitmap);
		}
	};

	public interface OnItemCheckedListener {
		void onItemChecked(ToggleButton toggleButton, int position,
				boolean isChecked, Button choosedbt);
	}

	/**
	 * context must be an Activity, since it is cast to reach the window manager; any other Context
	 * throws ClassCastException.
	 */
	public CameraSelectAdapter(
			Context context,
			ArrayList<com.callerix.cloudclassroom_nxwy.tools.ImageItem> items,
			ArrayList<com.callerix.cloudclassroom_nxwy.tools.ImageItem> selectedItems) {
		this.context = context;
		bitmapCache = new BitmapCache();
		this.items = items;
		this.selectedItems = selectedItems;

		displayMetrics = new DisplayMetrics();
		((Activity) this.context).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);

	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		CameraItemHolder holder;

		View view = convertView;

		if (convertView == null) {
			holder = new CameraItemHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.plugin_camera_select_imageview, parent, false);

			holder.imageView = (ImageView) view.findViewById(R.id.image_view);
			holder.toggleButton = (ToggleButton) view
					.findViewById(R.id.toggle_button);

			holder.chooseButton = (Button) view.findViewById(R.id.choosedbt);

			view.setTag(holder);

		} else {
			holder = (CameraItemHolder) convertView.getTag();
		}

		String path;
		// An out-of-range position falls back to a camera_default path, and any path containing
		// that text shows the no-pictures drawable instead of loading an image.
		if (items != null && items.size() > position)
			path = items.get(position).imagePath;
		else
			path = "camera_default";

		if (path.contains("camera_default")) {

			holder.imageView
					.setImageResource(R.drawable.plugin_camera_no_pictures);

		} else {
			com.callerix.cloudclassroom_nxwy.tools.ImageItem item = items
					.get(position);

			// The tag is set before loadImage so the callback can match the finished load to this
			// cell.
			holder.imageView.setTag(item.imagePath);

			bitmapCache.loadImage(holder.imageView, item.thumbnailPath, item.imagePath, imageLoadCallback);

		}

		// One holder serves many positions over time, so the click listener reads the position
		// from the toggle's tag at click time.
		holder.toggleButton.setTag(position);

		holder.chooseButton.setTag(position);

		holder.toggleButton.setOnClickListener(new ItemClickListener(
				holder.chooseButton));

		if (selectedItems.contains(items.get(position))) {
			holder.toggleButton.setChecked(true);
			holder.chooseButton.setVisibility(View.VISIBLE);
		} else {
			holder.toggleButton.setChecked(false);
			holder.chooseButton.setVisibility(View.GONE);
		}

		return view;
	}

	private OnItemCheckedListener checkedListener;

	public void setOnItemCheckedListener(OnItemCheckedListener listener) {
		this.checkedListener = listener;
	}

	private class CameraItemHolder {
		public ToggleButton toggleButton;
		public Button chooseButton;
		public ImageView imageView;

	}

	private class ItemClickListener implements View.OnClickListener {

		Button chooseButton;

		public ItemClickListener(Button button) {

			this.chooseButton = button;

		}

		@Override
		public void onClick(View view) {

			// CompoundButton flips its checked state before calling the click listener, so
			// isChecked here is the new state.
			if (view instanceof ToggleButton) {

				ToggleButton toggleButton = (ToggleButton) view;

				int position = (Integer) toggleButton.getTag();

				if (items != null && checkedListener != null
						&& position < items.size())
					checkedListener.onItemChecked(toggleButton, position,
							toggleButton.isChecked(), chooseButton);

			}
		}
	}
}
