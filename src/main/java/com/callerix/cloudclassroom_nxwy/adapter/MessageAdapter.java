/*
 * Binds a list of Notice objects to message_item rows. Each row shows the notice's content on one
 * line, its creation time, and an unread dot whose visibility is looked up in CourseDao on every
 * bind. Rows reuse a holder filled by xUtils view injection, and refreshList swaps the backing
 * list and rebinds.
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

public class MessageAdapter extends BaseAdapter {

	private Context ctx;
	private List<Notice> list;
	private LayoutInflater mInflater;
	private CourseDao dbUtil;

	public MessageAdapter(Context ctx, List<Notice> list) {
		super();
		this.ctx = ctx;
		this.list = list;
		dbUtil = CourseDao.getInstance(this.ctx);
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageHolder holder;
		if (convertView == null) {
			// Inflated without a parent. The holder is created once per new view and kept in its
			// tag, so recycled rows skip the view lookup.
			convertView = mInflater.inflate(R.layout.message_item, null);
			holder = new MessageHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (MessageHolder) convertView.getTag();
		}
		Notice msg = list.get(position);

		// Carriage returns and line feeds are removed rather than replaced with spaces, so
		// "Exam\r\nmoved " shows as "Exammoved".
		holder.tv_name.setText(msg.getContent().replaceAll("\r", "")
				.replaceAll("\n", "").trim());
		holder.tv_time.setText(msg.getCreate_time());
		// Read status 0 shows the dot. Any other value hides it with INVISIBLE, which keeps its
		// space in the row.
		if (dbUtil.getNoticeReadStatus(msg.getId()) == 0) {
			holder.iv.setVisibility(View.VISIBLE);
		} else {
			holder.iv.setVisibility(View.INVISIBLE);
		}
		// Even positions get white and odd positions gray; for example, position 3 has low bit 1
		// and is gray.
		if ((position & 1) == 0) {
			convertView.setBackgroundResource(R.color.white);
		} else {
			convertView.setBackgroundResource(R.color.gray);
		}
		return convertView;
	}

	public void refreshList(List<Notice> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	private class MessageHolder {
		@ViewInject(R.id.tv_notificationName)
		TextView tv_name;
		@ViewInject(R.id.tv_notificationTime)
		TextView tv_time;
		@ViewInject(R.id.iv_notificationDot)
		ImageView iv;
	}
}
