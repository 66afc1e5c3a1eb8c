package com.callerix.cloudclassroom_nxwy.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.Course;
import com.callerix.cloudclassroom_nxwy.ui.CourseDetailOneActivity;

/**
 * Introduction tab inside the course detail page: the course's introduction, its lecturer with the
 * lecturer's introduction, and the course's credit and length, all from the course the page
 * loaded. Once laid out it reports its height, so the page can make the tab area tall enough.
 */
public class IntroFragment extends BaseFragment {

	private CourseDetailOneActivity courseActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only works when hosted by CourseDetailOneActivity, whose course is loaded before the
		// tabs are created.
		courseActivity = (CourseDetailOneActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_intro, container, false);
		TextView introText = (TextView) view.findViewById(R.id.tv_course_introduction);
		TextView lecturerText = (TextView) view.findViewById(R.id.tv_lecturer);
		TextView lecturerIntroText = (TextView) view.findViewById(R.id.tv_lecturer_introduction);
		TextView creditText = (TextView) view.findViewById(R.id.tv_lecturer_xueshi);
		TextView periodText = (TextView) view.findViewById(R.id.tv_lecturer_period);
		final LinearLayout scrollLayout = (LinearLayout) view.findViewById(R.id.ll_scroll);

		Course course = courseActivity.course;
		if (course != null) {
			String introduction = course.getCourse_introduction();
			introText.setText(TextUtils.isEmpty(introduction) ? "暂无简介" : introduction);
			lecturerText.setText(String.format(getResources().getString(R.string.tv_lecturer), course.getLecturer()));
			lecturerIntroText.setText(course.getLecturer_introduction());
			creditText.setText(String.format(getResources().getString(R.string.tv_lecturer_xueshi),
					Double.valueOf(course.getCredit())));
			periodText.setText(String.format(getResources().getString(R.string.tv_lecturer_period),
					Integer.valueOf(course.getPeriod())));
		}

		// 延迟取得布局高度并通知页面刷新标签区域 (flag 1 is the introduction tab)
		scrollLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				courseActivity.refreshTabLayout(1, scrollLayout.getHeight());
			}
		}, 300);
		return view;
	}
}
