/*
 * Binds the recommended books of the course open in CourseDetailOneActivity into list rows: text
 * fields go through localized format strings, and the cover is loaded by xUtils BitmapUtils from a
 * URL built from the activity's courseNo and the book's logo.
 */
package com.callerix.cloudclassroom_nxwy.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.RecommendBook;
import com.callerix.cloudclassroom_nxwy.tools.BitmapHelper;
import com.callerix.cloudclassroom_nxwy.ui.CourseDetailOneActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class RecommendBookAdapter extends BaseAdapter {

	private CourseDetailOneActivity activity;
	private ArrayList<RecommendBook> books;
	private BitmapUtils bitmapUtils;

	public RecommendBookAdapter(CourseDetailOneActivity activity,
			ArrayList<RecommendBook> recommendBooks) {

		this.activity = activity;
		this.books = recommendBooks;
		bitmapUtils = BitmapHelper.getBitmapUtils(activity);
	}

	@Override
	public int getCount() {
		return books.size();
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		RecommendBookHolder holder;
		RecommendBook book = books.get(position);

		if (convertView == null) {

			convertView = View.inflate(activity, R.layout.item_recommendbook,
					null);
			holder = new RecommendBookHolder();

			// ViewUtils.inject fills each @ViewInject field of the holder by looking up its id in
			// the inflated row.
			ViewUtils.inject(holder, convertView);

			convertView.setTag(holder);

		} else {
			holder = (RecommendBookHolder) convertView.getTag();
		}

		holder.nameView.setText(book.getName());
		holder.authorView.setText(formatString(R.string.tv_recbook_author,
				book.getAuthor()));
		holder.publishingView.setText(formatString(
				R.string.tv_recbook_publishing, book.getPress()));
		// The publication time is written with the tv_recbook_isbn format string into the view of
		// the same id.
		holder.publicationTimeView.setText(formatString(R.string.tv_recbook_isbn,
				book.getPublication_time()));
		holder.priceView.setText(formatString(R.string.tv_recbook_money,
				book.getPrice()));

		// The URL is the fixed base, then courseNo, then /books// with its double slash, then the
		// logo; courseNo C1 and logo a.jpg give base + C1/books//a.jpg.
		bitmapUtils.display(holder.coverView,
				"http://portal.example/tm/course/" + activity.courseNo
						+ "/books//" + book.getLogo());

		return convertView;
	}

	/**
	 * Each pattern needs a placeholder for its one argument; String.format ignores extra arguments
	 * but throws MissingFormatArgumentException when one is missing.
	 */
	private String formatString(int resId, Object... params) {
		return String.format(activity.getResources().getString(resId), params);
	}

	class RecommendBookHolder {
		@ViewInject(R.id.tv_recbook_name)
		public TextView nameView;

		@ViewInject(R.id.tv_recbook_author)
		public TextView authorView;

		@ViewInject(R.id.tv_recbook_publishing)
		public TextView publishingView;

		@ViewInject(R.id.tv_recbook_isbn)
		public TextView publicationTimeView;

		@ViewInject(R.id.tv_recbook_money)
		public TextView priceView;

		@ViewInject(R.id.iv_course)
		public ImageView coverView;

	}
}
