/*
 * Grid adapter that shows at most six subjects, each as a cover image sized from the screen width
 * plus its name, with the cover loaded by xUtils BitmapUtils from a fixed base URL plus the
 * subject's logo2.
 */
package com.callerix.cloudclassroom_nxwy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.Subject;
import com.callerix.cloudclassroom_nxwy.tools.BitmapHelper;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class SubjectAdapter extends BaseAdapter {

	private Context context;
	private List<Subject> subjects;

	private LayoutInflater inflater;

	private BitmapUtils bitmapUtils;

	public SubjectAdapter(Context context, List<Subject> subjects) {

		this.context = context;
		this.subjects = subjects;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bitmapUtils = BitmapHelper.getBitmapUtils(this.context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty and longer lists are cut to the first six, so 10 subjects
		// give 6 cells.
		int size = 0;
		if (subjects != null) {
			if (subjects.size() > 6) {
				size = 6;
			} else
				size = subjects.size();
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		return subjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SubjectHolder holder;
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.item_main_subject, null);

			holder = new SubjectHolder();
			holder.coverView = (ImageView) convertView
					.findViewById(R.id.iv_subject);

			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);

			convertView.setTag(holder);

		} else {
			holder = (SubjectHolder) convertView.getTag();
		}

		Subject subject = subjects.get(position);

		// Width is a third of the screen less 10 px, and height keeps a 123:90 ratio of width less
		// 24 px; on a 1080 px screen width is 350 and height (326 * 123) / 90 = 445 after integer
		// division.
		int width = MyApplication.getScreenWidth() / 3 - 10;
		int height = (width - 24) * 123 / 90;

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				width, height);
		holder.coverView.setLayoutParams(layoutParams);

		holder.nameView.setText(subject.getName());

		// The loading and failure placeholders are set on the BitmapUtils on every bind, just
		// before display.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_subject_image);
		bitmapUtils.configDefaultLoadingImage(R.drawable.bg_subject_image);
		String logo2 = subject.getLogo2();
		// logo2 is appended unchanged, and a null logo2 becomes the text null in the URL.
		final String url = "https://portal.example/tm" + logo2;
		bitmapUtils.display(holder.coverView, url);
		return convertView;
	}

	class SubjectHolder {
		ImageView coverView;
		TextView nameView;

	}

}
