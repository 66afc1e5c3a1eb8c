/*
 * Shows courses grouped by module in an expandable list. Each group is a ModuleCourseBean titled
 * by its module name, and its children are that module's CourseAllBean list. A child row shows the
 * cover, lecturer, introduction, credit and period, with their numbers colored blue. It also shows
 * an elective count and a course progress, both read from CourseDao, and a new-course icon when
 * the upload is at most 30 days from today. Group and child ids are positions. daysBetween is a
 * static helper that getChildView uses for the age check.
 */
package com.callerix.cloudclassroom_nxwy.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.CourseAllBean;
import com.callerix.cloudclassroom_nxwy.bean.NewClassCourseDetailBean;
import com.callerix.cloudclassroom_nxwy.database.CourseDao;
import com.callerix.cloudclassroom_nxwy.tools.BitmapHelper;
import com.callerix.cloudclassroom_nxwy.tools.DateUtil;
import com.callerix.cloudclassroom_nxwy.tools.NetworkClient;
import com.lidroid.xutils.BitmapUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CourseListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<NewClassCourseDetailBean.ModuleCourseBean> moduleList;
	private LayoutInflater inflater;
	private BitmapUtils bitmapUtils;
	/**
	 * Singleton DAO that supplies the elective count and the progress for each child row; both are
	 * queried on every bind.
	 */
	private CourseDao courseDb;
	private NetworkClient httpHelper;

	public CourseListAdapter(Context context,
			List<NewClassCourseDetailBean.ModuleCourseBean> moduleList) {
		this.context = context;
		this.moduleList = moduleList;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bitmapUtils = BitmapHelper.getBitmapUtils(context);
		courseDb = CourseDao.getInstance(context);
		httpHelper = NetworkClient.getInstance(context);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return moduleList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return moduleList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Holds the title and expand arrow of a group row so recycled rows skip findViewById.
	 */
	static class CourseGroupViewHolder {
		TextView titleText;
		ImageView iconImage;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		CourseGroupViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_class_course_group, parent, false);
			holder = new CourseGroupViewHolder();
			holder.titleText = (TextView) convertView
					.findViewById(R.id.parent_textview_id);
			holder.iconImage = (ImageView) convertView
					.findViewById(R.id.parent_image);
			convertView.setTag(holder);
		} else {
			holder = (CourseGroupViewHolder) convertView.getTag();
		}

		// 取上groupPSition组名称
		String str = moduleList.get(groupPosition).getCourse_module();
		// Title and arrow are both set on every bind because a recycled group view may have shown
		// another group in the other expanded state.
		holder.titleText.setText(str);
		// 子菜单展开的时候
		if (isExpanded) {
			holder.iconImage.setImageDrawable(ContextCompat.getDrawable(
					context, R.drawable.img_arrow_down));
		} else {
			holder.iconImage.setImageDrawable(ContextCompat.getDrawable(
					context, R.drawable.btn_morelist));
		}
		return convertView;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return moduleList.get(groupPosition).getCourse().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return moduleList.get(groupPosition).getCourse().size();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		CourseItemHolder holder = null;
		// Looks up every child widget once per inflated row and stores them in the tag, so later
		// binds reuse them.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_course, parent, false);
			holder = new CourseItemHolder();
			holder.title = (TextView) convertView.findViewById(R.id.course_name);
			holder.lecturer = (TextView) convertView
					.findViewById(R.id.tv_lecturer);
			holder.lecturerIntroduction = (TextView) convertView
					.findViewById(R.id.tv_lecturer_introduction);
			holder.period = (TextView) convertView
					.findViewById(R.id.tv_lecturer_period);
			holder.credit = (TextView) convertView
					.findViewById(R.id.tv_lecturer_xueshi);
			holder.cover = (ImageView) convertView
					.findViewById(R.id.iv_coursebg);
			holder.electiveCount = (TextView) convertView
					.findViewById(R.id.tv_elective_count);
			holder.progressArea = (RelativeLayout) convertView
					.findViewById(R.id.ll_bottom);
			holder.deleteAction = (TextView) convertView
					.findViewById(R.id.delete_action);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_type);
			holder.progressText = (TextView) convertView.findViewById(R.id.tv_progress);
			holder.progress = (ProgressBar) convertView
					.findViewById(R.id.progressBar1);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkBox);
			holder.uploadTime = (TextView) convertView.findViewById(R.id.course_time);
			convertView.setTag(holder);
		} else {
			holder = (CourseItemHolder) convertView.getTag();
		}

		CourseAllBean course = moduleList.get(groupPosition).getCourse()
				.get(childPosition);
		// Alternates shading within a group: even child positions are white and odd ones are
		// gray1.
		convertView
				.setBackgroundResource((childPosition & 1) == 0 ? R.color.white
						: R.color.gray1);

		// The cover is two fifths of the screen width with a 326:252 aspect ratio. On a 1080-pixel
		// screen, 1080/5*2 gives 432, and 432*252/326 truncates to 333.
		int coverWidth = MyApplication.getScreenWidth() / 5 * 2;
		int coverHeight = coverWidth * 252 / 326;
		holder.uploadTime.setText("上传："+course.getCreate_time());
		holder.cover.setLayoutParams(new LinearLayout.LayoutParams(coverWidth,coverHeight));
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_course_image);
		bitmapUtils.configDefaultLoadingImage(R.drawable.bg_course_image);
		String logo2 = course.getLogo2();
		bitmapUtils.display(holder.cover, "https://classroom.example/tm" + logo2);
		// The count is read first because it is formatted into tv_elective_count and then located
		// again in that text for coloring.
		int count = courseDb.getElectiveCount(course.getCourse_id());
		holder.title.setText(course.getCourse_name());
		holder.lecturer.setText(String.format(context.getResources()
				.getString(R.string.tv_lecturer), course.getLecturer()));
		// 选修人数颜色
		String electiveText = String.format(context.getResources().getString(
				R.string.tv_elective_count), "" + count);
		// indexOf finds the first occurrence of the number's text in the formatted string, so the
		// blue span covers that first match. Credit and period below are colored the same way.
		int electiveStart = electiveText.indexOf(String
				.valueOf(count));
		int electiveEnd = electiveStart
				+ String.valueOf(count).length();
		SpannableStringBuilder electiveSpan = new SpannableStringBuilder(
				electiveText);
		electiveSpan.setSpan(new ForegroundColorSpan(context
				.getResources().getColor(R.color.blue)), electiveStart,
				electiveEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.electiveCount.setText(electiveSpan);
		// 简介
		holder.lecturerIntroduction.setText(course.getLecturer_introduction());
		// 学时
		String creditText = String.format(context.getResources().getString(
				R.string.tv_lecturer_xueshi), course.getCredit());
		int creditStart = creditText.indexOf(String
				.valueOf(course.getCredit()));
		int creditEnd = creditStart
				+ String.valueOf(course.getCredit()).length();
		SpannableStringBuilder creditSpan = new SpannableStringBuilder(
				creditText);
		creditSpan.setSpan(new ForegroundColorSpan(context
				.getResources().getColor(R.color.blue)), creditStart,
				creditEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.credit.setText(creditSpan);

		String periodText = String.format(context.getResources().getString(
				R.string.tv_lecturer_period), course.getPeriod());
		int periodStart = periodText.indexOf(String
				.valueOf(course.getPeriod()));
		int periodEnd = periodStart
				+ String.valueOf(course.getPeriod()).length();
		SpannableStringBuilder periodSpan = new SpannableStringBuilder(
				periodText);
		periodSpan.setSpan(new ForegroundColorSpan(context
				.getResources().getColor(R.color.blue)), periodStart,
				periodEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.period.setText(periodSpan);

		// A course counts as new when its creation date is within 30 days of today in either
		// direction. A date that fails to parse makes daysBetween return 0, which also shows the
		// icon.
		if (daysBetween(course.getCreate_time(), DateUtil.getToday()) <= 30) {
			holder.icon.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(R.drawable.ico_new);
		} else {
			holder.icon.setVisibility(View.GONE);
		}
		holder.progressArea.setVisibility(View.VISIBLE);
		// 得到课程进度
		double progress = courseDb.computeCourseProgress(course.getCourse_id(),
				course.getUser_course_id());
		// Progress arrives as a percentage. The bar takes the value truncated to an int while the
		// label shows the raw double, so 66.7 sets the bar to 66 and the text to 66.7%.
		holder.progress.setMax(100);
		holder.progress.setProgress((int) progress);
		holder.progressText.setText(progress + "%");
		return convertView;
	}

	/**
	 * 日期1与日期2之间的天数
	 */
	public static int daysBetween(String date1, String date2) {
		// Only the yyyy-MM-dd part is read; parse ignores any text that follows the date.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date d1, d2;
		try {
			d1 = sdf.parse(date1);
			d2 = sdf.parse(date2);
			// Gives whole days as an absolute value, truncated by integer division by 86,400,000
			// milliseconds. A difference of 2,678,400,000 ms gives 31, which hides the new icon.
			long time = Math.abs((d2.getTime() - d1.getTime()) / (1000 * 3600 * 24));
			return (int) time;
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
