/*
 * Binds a list of Comment beans to rows of the item_evaluate layout. Each row shows the author
 * name, the time, the text, an avatar loaded through a shared xUtils BitmapUtils, and a star
 * rating. Rows are reused through a holder stored as each row's tag. setComments swaps the backing
 * list and asks the list view to redraw.
 */
package com.callerix.cloudclassroom_nxwy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.Comment;
import com.callerix.cloudclassroom_nxwy.tools.BitmapHelper;
import com.callerix.cloudclassroom_nxwy.view.CircularImage;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.math.BigDecimal;
import java.util.List;

public class CommentAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Comment> comments;
	/**
	 * Obtained from BitmapHelper. getView sets its default loading and failure images to nullpic
	 * before each avatar load.
	 */
	private BitmapUtils bitmapUtils;

	public CommentAdapter(Context context, List<Comment> comments) {
		this.context = context;
		this.comments = comments;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.bitmapUtils = BitmapHelper.getBitmapUtils(context);
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they change whenever the list is replaced.
		return position;
	}

	private class CommentViewHolder {
		@ViewInject(R.id.roundImage_two_border)
		CircularImage avatarImage;
		@ViewInject(R.id.tv_name)
		TextView nameText;
		@ViewInject(R.id.tv_time)
		TextView timeText;
		@ViewInject(R.id.tv_detail)
		TextView detailText;
		@ViewInject(R.id.rb)
		RatingBar ratingBar;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CommentViewHolder dataViewHolder = null;
		// Only a freshly inflated row gets a new holder, which ViewUtils.inject fills from the
		// annotated fields. A recycled row reuses the holder saved in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_evaluate, null);
			dataViewHolder = new CommentViewHolder();
			ViewUtils.inject(dataViewHolder, convertView);
			convertView.setTag(dataViewHolder);
		} else {
			dataViewHolder = (CommentViewHolder) convertView.getTag();
		}

		Comment comment = comments.get(position);
		dataViewHolder.nameText.setText(comment.getRealname());
		dataViewHolder.timeText.setText(comment.getCreate_time());
		dataViewHolder.detailText.setText(comment.getComment());
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.nullpic);
		bitmapUtils.configDefaultLoadingImage(R.drawable.nullpic);
		// The avatar value is appended to a fixed server prefix, so it must be a path on that host
		// rather than a full address.
		bitmapUtils.display(dataViewHolder.avatarImage,
				"https://classroom.example/tm" + comment.getAvatar());

		// 得到评分
		double score = comment.getScore();
		// Rounds the score half up to a whole number of stars. For example, 3.5 becomes 4 and 3.49
		// becomes 3.
		BigDecimal decimal = new BigDecimal(score);
		BigDecimal roundedScore = decimal.setScale(0, BigDecimal.ROUND_HALF_UP);
		int rating = roundedScore.intValue();
		dataViewHolder.ratingBar.setRating(rating);
		return convertView;
	}

	public void setComments(List<Comment> comments) {
		this.comments = comments;
		notifyDataSetChanged();
	}

}
