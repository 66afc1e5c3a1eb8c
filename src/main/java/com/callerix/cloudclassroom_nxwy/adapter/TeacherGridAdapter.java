/*
 * Grid adapter of teachers with a view holder per cell: each cell gets an avatar sized from the
 * screen width and loaded from a percent-encoded URL, plus the teacher's name and short duty
 * title. In mode 1 the grid shows at most twelve teachers and a type badge on positions 0, 3, 6
 * and 9; any other mode shows the whole list and leaves the badge icon untouched for non-null
 * entries. setTeachers swaps the list and redraws.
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
import com.callerix.cloudclassroom_nxwy.bean.Teacher;
import com.callerix.cloudclassroom_nxwy.tools.BitmapHelper;
import com.callerix.cloudclassroom_nxwy.tools.FileUtils;
import com.lidroid.xutils.BitmapUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class TeacherGridAdapter extends BaseAdapter {

	private Context context;

	private List<Teacher> teachers;

	private LayoutInflater inflater;
	private BitmapUtils bitmapUtils;

	/**
	 * 指定adapter的加载模式
	 */
	private int mode;

	public TeacherGridAdapter(Context context, List<Teacher> teachers, int mode) {
		this.mode = mode;
		this.context = context;
		this.teachers = teachers;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bitmapUtils = BitmapHelper.getBitmapUtils(this.context);
	}

	@Override
	public int getCount() {
		int size = 0;
		if (teachers != null) {
			// The cap applies only in mode 1; a null list gives 0, and 20 teachers give 12 cells
			// in mode 1 and 20 otherwise.
			if (mode == 1 && teachers.size() > 12) {
				size = 12;
			} else
				size = teachers.size();
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		return teachers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TeacherGridHolder holder;
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.teacher_item, null);

			holder = new TeacherGridHolder();
			holder.avatarView = (ImageView) convertView
					.findViewById(R.id.iv_avatar);

			holder.nameView = (TextView) convertView
					.findViewById(R.id.tv_teacher_name);

			holder.dutyTitleView = (TextView) convertView
					.findViewById(R.id.tv_total_course);
			holder.iconView = (ImageView) convertView.findViewById(R.id.iv);

			convertView.setTag(holder);

		} else {
			holder = (TeacherGridHolder) convertView.getTag();
		}

		Teacher teacher = teachers.get(position);

		// Same sizing as the teacher card: on a 1080 px screen width is 350 and height (326 * 4) /
		// 3 = 434.
		int width = MyApplication.getScreenWidth() / 3 - 10;
		int height = (width - 24) * 4 / 3;

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				width, height);
		holder.avatarView.setLayoutParams(layoutParams);

		if (teacher != null) {
			// Shown again in a cell recycled from a null entry.
			holder.avatarView.setVisibility(View.VISIBLE);
			holder.nameView.setVisibility(View.VISIBLE);
			holder.dutyTitleView.setVisibility(View.VISIBLE);

			// 处理头像URI
			String picUri = "https://portal.example/tm"
					+ teacher.getAvatar();

			try {
				// Only the file name part is encoded, so slashes survive; URLEncoder writes spaces
				// as plus signs, which then become %20. UTF-8 is a charset every Java platform
				// must support, so the catch is not expected to run.
				String fileName = FileUtils.getFileName(picUri);
				String encode = URLEncoder.encode(fileName, "UTF-8");
				String uri = picUri.replace(fileName, encode).replace("+",
						"%20");
				// 配置加载
				bitmapUtils
						.configDefaultLoadFailedImage(R.drawable.bg_subject_image);
				bitmapUtils
						.configDefaultLoadingImage(R.drawable.bg_subject_image);
				bitmapUtils.display(holder.avatarView, uri);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// Badges go only on positions 0, 3, 6 and 9, and other positions hide the icon;
			// outside mode 1 the icon's visibility is left as it is.
			if (mode == 1) {

				if (position == 0 || position == 3 || position == 6
						|| position == 9) {
					holder.iconView.setVisibility(View.VISIBLE);

					// teacher_type is compared with four string resources to pick a badge
					// drawable; a type matching none leaves the icon's current image in place.
					if (teacher.getTeacher_type().equals(
							context.getResources().getString(
									R.string.nosocomial))) {
						holder.iconView.setImageResource(R.drawable.btn_teacher3);
					} else if (teacher.getTeacher_type().equals(
							context.getResources().getString(R.string.lobby))) {
						holder.iconView.setImageResource(R.drawable.btn_teacher2);
					} else if (teacher.getTeacher_type().equals(
							context.getResources().getString(R.string.abroad))) {
						holder.iconView.setImageResource(R.drawable.btn_teacher1);
					} else if (teacher.getTeacher_type().equals(
							context.getResources().getString(
									R.string.guowaimingshi))) {
						holder.iconView.setImageResource(R.drawable.btn_teacher4);
					}

				} else {
					holder.iconView.setVisibility(View.INVISIBLE);
				}

			}

			holder.nameView.setText(teacher.getTeacher_name());
			holder.dutyTitleView.setText(teacher.getDuty_title_short());

		} else {
			// A null entry hides all four views with INVISIBLE, which keeps the cell's space in
			// the grid.
			holder.iconView.setVisibility(View.INVISIBLE);
			holder.avatarView.setVisibility(View.INVISIBLE);
			holder.nameView.setVisibility(View.INVISIBLE);
			holder.dutyTitleView.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	class TeacherGridHolder {
		ImageView avatarView;
		TextView nameView;
		TextView dutyTitleView;
		ImageView iconView;
	}

	/**
	 * Replaces the list reference and notifies the grid, which rebinds with getCount recomputed
	 * against the new list and the mode.
	 */
	public void setTeachers(List<Teacher> teachers) {

		this.teachers = teachers;
		notifyDataSetChanged();
	}

}
