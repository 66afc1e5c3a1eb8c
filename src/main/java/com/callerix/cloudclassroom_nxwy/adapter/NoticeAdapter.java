/*
 * Shows Notice entries as message_item rows with the content flattened to one line, the creation
 * time and a dot marking unread notices. Read status is looked up in CourseDao on every bind
 * rather than stored in the Notice. A notice marked read in the database therefore shows as read
 * once the list redraws, for example after setNotices.
 */
package com.callerix.cloudclassroom_nxwy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.Notice;
import com.callerix.cloudclassroom_nxwy.database.CourseDao;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class NoticeAdapter extends BaseAdapter {
	private List<Notice> notices;
	/**
	 * CourseDao singleton used only for the per-row read-status query.
	 */
	private CourseDao dbHelper;
	private LayoutInflater inflater;
	private Context context;

	public NoticeAdapter(Context context, List<Notice> notices) {
		this.context = context;
		this.notices = notices;
		dbHelper = CourseDao.getInstance(this.context);
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return notices.size();
	}

	@Override
	public Object getItem(int position) {
		return notices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NoticeHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.message_item, null);
			holder = new NoticeHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (NoticeHolder) convertView.getTag();
		}
		Notice notice = notices.get(position);
		// Carriage returns and line feeds are removed rather than replaced by spaces, so
		// "Hi\r\nthere " becomes "Hithere".
		holder.title.setText(notice.getContent().replaceAll("\r", "")
				.replaceAll("\n", "").trim());
		holder.time.setText(notice.getCreate_time());

		if (dbHelper.getNoticeReadStatus(notice.getId()) == 0) {// 是否已读
			holder.dot.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the dot's space, so read and unread titles line up.
			holder.dot.setVisibility(View.INVISIBLE);
		}
		// Even rows are white and odd rows gray, giving alternating stripes.
		convertView.setBackgroundResource(position % 2 == 0 ? R.color.white
				: R.color.gray);
		return convertView;
	}

	public void setNotices(List<Notice> notices) {
		this.notices = notices;
		notifyDataSetChanged();
	}

	private class NoticeHolder {
		@ViewInject(R.id.tv_notificationName)
		TextView title;
		@ViewInject(R.id.tv_notificationTime)
		TextView time;
		@ViewInject(R.id.iv_notificationDot)
		ImageView dot;
	}
}
