/*
 * Shows recommended courses in a grid, at most six cells. Each cell's logo is sized to half the
 * screen width at a fixed aspect ratio and loaded through a shared BitmapUtils. The bottom line
 * depends on displayType: 1 shows the creation time, and 2 shows the elective count with the
 * number in blue. Any other value leaves that field untouched, so a recycled cell keeps whatever
 * text it had.
 */
package com.callerix.cloudclassroom_nxwy.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.RecommendCourse;
import com.callerix.cloudclassroom_nxwy.tools.BitmapHelper;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class RecommendCourseAdapter extends BaseAdapter {

	private Context context;
	private List<RecommendCourse> courses;// 推荐课程
	private int displayType;
	private LayoutInflater inflater;
	private BitmapUtils bitmapUtils;

	public RecommendCourseAdapter(Context context, List<RecommendCourse> courses, int displayType) {
		super();
		this.context = context;
		this.courses = courses;
		this.displayType = displayType;
		inflater = (LayoutInflater) this.context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		bitmapUtils = BitmapHelper.getBitmapUtils(context);
	}

	@Override
	public int getCount() {
		// Caps the grid at six cells: 10 courses show 6, 4 show 4. Positions beyond 5 are never
		// requested.
		if (courses.size() > 6) {
			return 6;
		} else {
			return courses.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return courses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.grid_course_item, null);
			// Fills the holder's @ViewInject fields from the new row, replacing manual
			// findViewById calls.
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		RecommendCourse course = courses.get(position);
		// 设置 gridview子项图片的固定宽高
		int logoW = MyApplication.getScreenWidth() / 2 - 20;// 去掉间隔
		// On a 1080-pixel screen the width is 540 - 20 = 520, and the height is 520 * 252 / 326 =
		// 401 in integer arithmetic.
		int logoH = logoW * 252 / 326;
		holder.logoImage.setLayoutParams(new LinearLayout.LayoutParams(logoW, logoH));
		String logoUrl = "https://portal.example/tm" + course.getLogo2();
		// The placeholder and failure image is set again on each bind, on the BitmapUtils that
		// BitmapHelper returns.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_course_image);
		bitmapUtils.configDefaultLoadingImage(R.drawable.bg_course_image);
		bitmapUtils.display(holder.logoImage, logoUrl);

		holder.courseName.setText(course.getCourse_name());
		holder.lecturerName.setText(course.getLecturer());

		if (displayType == 1) {
			holder.createTime.setText(course.getCreate_time());
		} else if (displayType == 2) {
			String content = course.getElective_count() + "人在学";
			// The number always starts the string, so index is 0. A count of 37 gives "37人在学", and
			// the span colors characters 0 to 2. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at
			// either edge of the number uncolored.
			int index = content.indexOf(String.valueOf(course.getElective_count()));
			int end = index + String.valueOf(course.getElective_count()).length();
			SpannableStringBuilder ssb = new SpannableStringBuilder(content);
			ForegroundColorSpan sp_blue = new ForegroundColorSpan(
					context.getResources().getColor(R.color.blue));
			ssb.setSpan(sp_blue, index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.createTime.setText(ssb);
		}

		return convertView;
	}

	/**
	 * Static, so it holds no reference to the adapter; ViewUtils writes the private fields through
	 * their annotations.
	 */
	static class ViewHolder {
		@ViewInject(R.id.tv_coursename)
		private TextView courseName;
		@ViewInject(R.id.tv_courselecturer)
		private TextView lecturerName;
		@ViewInject(R.id.iv_course)
		private ImageView logoImage;
		@ViewInject(R.id.tv_create_time)
		private TextView createTime;
	}
}
