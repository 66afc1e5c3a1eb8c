/*
 * Fills an expandable list with a course outline: each Directory is a group headed by its own
 * Scorm, and its Scorm list gives the children. One of two activities owns the adapter, and each
 * constructor sets only its own field. Tapping a child, or a group with an empty child list,
 * dismisses that activity's popupWindow and calls playScorm. playScorm checks download state and
 * network type before selectScorm hands the Scorm back to the activity. The item whose
 * course_sco_id equals selectedScoId is drawn in orange.
 */
package com.callerix.cloudclassroom_nxwy.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.Directory;
import com.callerix.cloudclassroom_nxwy.bean.Scorm;
import com.callerix.cloudclassroom_nxwy.database.CourseDao;
import com.callerix.cloudclassroom_nxwy.tools.AlertUtils;
import com.callerix.cloudclassroom_nxwy.tools.NetworkClient;
import com.callerix.cloudclassroom_nxwy.tools.NumberUtil;
import com.callerix.cloudclassroom_nxwy.ui.CourseDetailOneActivity;
import com.callerix.cloudclassroom_nxwy.ui.SingleVideoActivity;
import com.callerix.cloudclassroom_nxwy.view.dialog.AlertDialogBuilder;

import java.util.List;

public class CourseDirectoryPopupAdapter extends BaseExpandableListAdapter {

	private Activity activity;
	private LayoutInflater inflater;
	private List<Directory> directories;// 大纲
	private CourseDetailOneActivity courseDetailActivity = null;
	private SingleVideoActivity singleVideoActivity = null;
	/**
	 * selectedChild starts at -1, and the constructors set it to 0 only when the first group has
	 * at least one child. selectScorm later overwrites both values.
	 */
	private int selectedGroup = 0, selectedChild = -1;
	private String selectedScoId;
	private CourseDao dbHelper;
	private int courseType;
	private NetworkClient networkHelper;

	/**
	 * Used when the outline belongs to CourseDetailOneActivity; singleVideoActivity stays null,
	 * and the click and play paths branch on that.
	 */
	public CourseDirectoryPopupAdapter(CourseDetailOneActivity courseDetailActivity, Activity activity,
			LayoutInflater inflater, List<Directory> directories, String selectedScoId) {
		super();
		this.activity = activity;
		this.inflater = inflater;
		this.directories = directories;
		this.courseDetailActivity = courseDetailActivity;
		this.selectedScoId = selectedScoId;
		dbHelper = CourseDao.getInstance(activity);
		networkHelper = NetworkClient.getInstance(activity);

		// Calls size() on the first group's child list directly, so that list must not be null
		// here.
		if (directories.size() > 0 && directories.get(0).getmScorms().size() > 0) {
			selectedChild = 0;
		}
	}

	public CourseDirectoryPopupAdapter(SingleVideoActivity singleVideoActivity, Activity activity, LayoutInflater inflater,
			List<Directory> directories, String selectedScoId) {
		super();
		this.activity = activity;
		this.inflater = inflater;
		this.directories = directories;
		this.singleVideoActivity = singleVideoActivity;
		this.selectedScoId = selectedScoId;
		dbHelper = CourseDao.getInstance(activity);
		networkHelper = NetworkClient.getInstance(activity);

		if (directories.size() > 0 && directories.get(0).getmScorms().size() > 0) {
			selectedChild = 0;
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return directories.get(groupPosition).getmScorms().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// A new row is inflated on each call and convertView is not reused, so every row gets a
		// listener bound to its own position and Scorm.
		View v = inflater.inflate(R.layout.popup_child_item, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.ll_view);
		TextView tvName = (TextView) v.findViewById(R.id.tv_name);
		TextView tvNum = (TextView) v.findViewById(R.id.id);
		final Scorm scorm = (Scorm) getChild(groupPosition, childPosition);
		
		courseType = dbHelper.findCourse(scorm.getCourse_id()).getCourseware_type();
		
		if (scorm != null) {
			
				tvName.setText(scorm.getSco_name());
				
				 // The number shown comes from the first path segment of sco_url with its first
				 // three characters removed, parsed as an int. A segment like "abc012" becomes
				 // "012", then 12, so leading zeros are lost. If the rest is not an integer,
				 // NumberFormatException is thrown.
				 tvNum.setText(new Integer(scorm.getSco_url().split("/")[0].substring(3)).toString());
			
		}

		// A row is highlighted only when selectedScoId is non-empty and equals this Scorm's
		// course_sco_id. Every other row is reset to grey, which also undoes any earlier
		// highlight.
		if (!TextUtils.isEmpty(selectedScoId) && scorm.getCourse_sco_id().equals(selectedScoId)) {
			tvName.setTextColor(activity.getResources().getColor(R.color.orage));
			tvNum.setTextColor(activity.getResources().getColor(R.color.orage));
		} else {
			tvNum.setTextColor(activity.getResources().getColor(R.color.darker_gray));
			tvName.setTextColor(activity.getResources().getColor(R.color.darker_gray));
		}
		layout.setOnClickListener(new OnClickListener() {
			
			@Override 
			public void onClick(View v) {
				// Download state is read at tap time, not at bind time, so a download that
				// finished since the row was drawn is seen.
				boolean isDownloadCompleted = dbHelper.isDownloadCompleted(scorm.getCourse_sco_id());
				if (courseDetailActivity != null) {
					// The popup is closed before playback starts, whichever path playScorm then
					// takes.
					courseDetailActivity.popupWindow.dismiss();
				} else {
					singleVideoActivity.popupWindow.dismiss();
				}
				playScorm(isDownloadCompleted, groupPosition, childPosition, scorm);
			}
		});

		return v;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<Scorm> scorms = directories.get(groupPosition).getmScorms();
		if (scorms != null) {
			return scorms.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		return directories.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getGroupCount() {
		return directories.size();
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View v = inflater.inflate(R.layout.popup_group_item, null);
		TextView num = (TextView) v.findViewById(R.id.tv_num);
		TextView name = (TextView) v.findViewById(R.id.tv_name);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.ll_view);

		// The group header text and the highlight check both come from the Directory's own Scorm,
		// not from its children.
		final Scorm scorm = (Scorm) directories.get(groupPosition).getmScorm();// 大纲名称
		name.setText(scorm.getSco_name());
		num.setText(NumberUtil.format(groupPosition + 1));// 大纲编号

		if (!TextUtils.isEmpty(selectedScoId) && scorm.getCourse_sco_id().equals(selectedScoId)) {
			name.setTextColor(activity.getResources().getColor(R.color.orage));
			num.setTextColor(activity.getResources().getColor(R.color.orage));
		} else {
			// Unselected group headers are white; unselected children are grey.
			num.setTextColor(activity.getResources().getColor(R.color.white));
			name.setTextColor(activity.getResources().getColor(R.color.white));
		}

		// 当大纲下的子项为空时
		if (isEmptyList(directories.get(groupPosition).getmScorms())) {
			// Only groups with a non-null, empty child list get a click listener. A group that has
			// children is left to expand, and a null list makes isEmptyList return false.
			layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					boolean isDownloadCompleted = dbHelper.isDownloadCompleted(scorm.getCourse_sco_id());
					if (courseDetailActivity != null) {
						courseDetailActivity.popupWindow.dismiss();
					} else {
						singleVideoActivity.popupWindow.dismiss();
					}
					// A childPosition of -1 marks that the group header itself was played.
					playScorm(isDownloadCompleted, groupPosition, -1, scorm);
				}
			});
		}

		return v;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are bare positions, so they are not stable across data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * A downloaded Scorm plays at once. Otherwise network type 1 plays directly, type 2 first
	 * shows a confirm dialog whose positive button plays, and any other type only shows a toast.
	 */
	public void playScorm(boolean isDownloadCompleted, final int groupPosition, final int childPosition,
			final Scorm scorm) {
		if (isDownloadCompleted) {
			selectScorm(groupPosition, childPosition, scorm);
		} else {
			if (networkHelper.getNetworkType() == 1) {
				selectScorm(groupPosition, childPosition, scorm);
			} else if (networkHelper.getNetworkType() == 2) {
				AlertDialogBuilder builder = new AlertDialogBuilder(activity);
				builder.setTitle(R.string.Customdialog_title);
				builder.setMessage(R.string.Customdialog_play);
				builder.setPositiveButton(R.string.Customdialog_rightPlay, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						selectScorm(groupPosition, childPosition, scorm);
					}
				});
				builder.setNegativeButton(R.string.Customdialog_left, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			} else {
				AlertUtils.showToast(activity, R.string.network_not_available, Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * The owning activity plays the Scorm first; then the positions are recorded and every visible
	 * row is rebound.
	 */
	public void selectScorm(int groupPosition, int childPosition, Scorm scorm) {
		if (null != courseDetailActivity) {
			courseDetailActivity.playScorm(scorm);
		} else {
			singleVideoActivity.playScorm(scorm);
		}
		selectedGroup = groupPosition;
		selectedChild = childPosition;
		notifyDataSetChanged();
	}

	/**
	 * Returns true only for a non-null list with no elements; null counts as not empty.
	 */
	public boolean isEmptyList(List<Scorm> list) {
		if (list != null) {
			if (list.size() == 0) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Changes which item is drawn in orange; notifyDataSetChanged rebinds the rows so the old
	 * highlight is cleared.
	 */
	public void setSelectedScoId(String selectedScoId) {
		this.selectedScoId = selectedScoId;
		notifyDataSetChanged();
	}
}
