/*
 * Lists study groups for GroupActivity, each row with a join or quit button and a collapsible
 * introduction. A button tap checks connectivity, shows the shared progress dialog and posts to
 * the server. A reply of 1 triggers loadGroups, which downloads the list to group.json under the
 * user's JSON directory, reads it back through ClassListStore and rebinds the adapter. When
 * showAll is false, only entries with status 1 are kept. During a reload the dialog stays up until
 * loadGroups' callbacks dismiss it.
 */
package com.callerix.cloudclassroom_nxwy.adapter;

import android.app.Dialog;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.GroupList;
import com.callerix.cloudclassroom_nxwy.tools.AlertUtils;
import com.callerix.cloudclassroom_nxwy.tools.ClassListStore;
import com.callerix.cloudclassroom_nxwy.tools.NetworkClient;
import com.callerix.cloudclassroom_nxwy.ui.GroupActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;

public class GroupListAdapter extends BaseAdapter {
	/**
	 * Caches the row's widgets, including the expand toggle, so recycled rows skip findViewById.
	 */
	class GroupItemViewHolder {
		TextView nameText;
		TextView countText;
		TextView introText;
		ImageView quitImage;
		View expandView;
	}

	private GroupActivity activity;
	private NetworkClient httpHelper;
	private ArrayList<GroupList> groups;
	/**
	 * Progress dialog owned by the activity. It is shown before each request and dismissed in the
	 * request callbacks.
	 */
	private Dialog dialog;
	private boolean showAll;
	private ClassListStore groupCache;
	/**
	 * Number of introduction lines visible while collapsed. It sets the initial height and decides
	 * whether the expand toggle appears.
	 */
	int collapsedLines = 2;

	public GroupListAdapter(GroupActivity activity,
			ArrayList<GroupList> groups, Dialog dialog, boolean showAll) {
		this.activity = activity;
		this.groups = groups;
		this.dialog = dialog;
		this.showAll = showAll;
		httpHelper = NetworkClient.getInstance(activity);
		groupCache = new ClassListStore(activity);
	}

	public void setGroups(ArrayList<GroupList> groups, boolean showAll) {
		this.groups = groups;
		this.showAll = showAll;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null group list counts as empty.
		if (groups != null) {
			return groups.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupItemViewHolder holder;
		View newView = convertView;
		if (newView == null) {
			holder = new GroupItemViewHolder();
			newView = LayoutInflater.from(activity).inflate(
					R.layout.grouplist_item, null);
			holder.nameText = (TextView) newView.findViewById(R.id.group_name);
			holder.countText = (TextView) newView
					.findViewById(R.id.group_count);
			holder.introText = (TextView) newView
					.findViewById(R.id.group_intro);
			holder.quitImage = (ImageView) newView
					.findViewById(R.id.quit_image);
			holder.expandView = newView.findViewById(R.id.expand_view);
			newView.setTag(holder);
		} else {
			holder = (GroupItemViewHolder) newView.getTag();
		}

		final GroupList groupItem = groups.get(position);
		holder.nameText.setText(groupItem.getGroup_name());
		holder.countText.setText(groupItem.getUser_count() + "人");
		holder.introText.setText(groupItem.getIntroduction());
		// Every bind resets the intro to the collapsed height, so a recycled row never keeps an
		// expanded size from another item.
		holder.introText.setHeight(holder.introText.getLineHeight()
				* collapsedLines);

		final GroupItemViewHolder capturedHolder = holder;
		// Posted so the line count is read after the TextView has had a chance to lay out its new
		// text. Before layout, getLineCount returns 0 and the toggle would stay hidden.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				capturedHolder.expandView
						.setVisibility(capturedHolder.introText.getLineCount() > collapsedLines ? View.VISIBLE
								: View.GONE);
			}
		});
		// A new listener is attached on each bind, so its expanded flag starts false again,
		// matching the height reset above.
		holder.expandView.setOnClickListener(new View.OnClickListener() {
			boolean expanded;

			@Override
			public void onClick(View v) {
				expanded = !expanded;
				Animation anim;
				capturedHolder.introText.clearAnimation();
				final int height = capturedHolder.introText.getHeight();
				final int h;
				// Animates from the current height by the difference to the full or collapsed
				// height. With a line height of 40, 5 lines and a current height of 80, expanding
				// gives h = 120 and grows to 200; collapsing then gives h = 80 - 200 = -120.
				if (expanded) {
					h = (capturedHolder.introText.getLineHeight() * capturedHolder.introText
							.getLineCount()) - height;
					// 中心点旋转Rotate
					RotateAnimation rotate = new RotateAnimation(0, 180,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					rotate.setDuration(350);
					rotate.setFillAfter(true);
					capturedHolder.expandView
							.setBackgroundResource(R.drawable.btn_group_close);
				} else {
					h = (capturedHolder.introText.getLineHeight() * collapsedLines)
							- height;
					// 中心点旋转Rotate
					RotateAnimation rotate2 = new RotateAnimation(180, 0,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					rotate2.setDuration(350);
					rotate2.setFillAfter(true);
					capturedHolder.expandView
							.setBackgroundResource(R.drawable.btn_group_open);
				}
				anim = new Animation() {
					@Override
					protected void applyTransformation(float interpolatedTime,
							Transformation t) {
						// The height moves from height to height + h in proportion to
						// interpolatedTime, which runs from 0 to 1.
						capturedHolder.introText.setHeight((int) (height + h
								* interpolatedTime));
					}
				};
				anim.setDuration(350);
				capturedHolder.introText.startAnimation(anim);
			}
		});

		// 状态为0时显示加入按钮
		if (groups.get(position).getStatus() == 0) {
			holder.quitImage.setImageResource(R.drawable.btn_group_add);
			holder.quitImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (httpHelper.isNetworkAvailable()) {
						dialog.show();
						joinGroup(activity.userId, groupItem.getId() + "");
					} else {
						AlertUtils.showToastText(activity, "服务器连接失败", Toast.LENGTH_SHORT);
					}
				}
			});
		}
		// 否则显示退出按钮
		else {
			holder.quitImage.setImageResource(R.drawable.btn_group_exit);
			holder.quitImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (httpHelper.isNetworkAvailable()) {
						dialog.show();
						quitGroup(activity.userId, groupItem.getId() + "");
					} else {
						AlertUtils.showToastText(activity, "服务器连接失败", Toast.LENGTH_SHORT);
					}
				}
			});
		}

		// Alternates row shading by position parity: even rows are white and odd rows are gray1.
		if ((position & 1) == 0) {
			newView.setBackgroundResource(R.color.white);
		} else {
			newView.setBackgroundResource(R.color.gray1);
		}

		return newView;
	}

	/**
	 * 加入小组
	 */
	protected void joinGroup(String userId, String groupId) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", userId);
		params.addBodyParameter("group_id", groupId);
		httpHelper.getHttpUtils().send(HttpRequest.HttpMethod.POST,
				"https://classroom.example/tm/device/group!join.do", params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The body is parsed as an integer, and 1 means success. Success leads to
						// a reload that keeps the dialog open until the list arrives; any other
						// value just closes the dialog.
						if (Integer.parseInt(responseInfo.result) == 1) {
							// 重新加载
							loadGroups();
						} else {
							dialog.dismiss();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						AlertUtils.showToastText(activity, "服务器连接失败", Toast.LENGTH_SHORT);
					}
				});
	}

	/**
	 * 退出小组
	 */
	protected void quitGroup(String userId, String groupId) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", userId);
		params.addBodyParameter("group_id", groupId);
		httpHelper.getHttpUtils().send(HttpRequest.HttpMethod.POST,
				"https://classroom.example/tm/device/group!quit.do", params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (Integer.parseInt(responseInfo.result) == 1) {
							// 重新加载
							loadGroups();
							// Quitting also downloads the activity's group list again.
							activity.downloadGroups();
						} else {
							dialog.dismiss();
							AlertUtils.showToastText(activity, "服务器连接失败", Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
					}
				});
	}

	public void loadGroups() {
		// The list is saved to this file and then parsed from it by ClassListStore.
		final String path = MyApplication.getUserJsonDir() + "/group.json";
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", activity.userId);
		httpHelper.getHttpUtils().download(HttpRequest.HttpMethod.POST,
				"https://classroom.example/tm/device/group!list.do", path, params, true,
				new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						dialog.dismiss();
						ArrayList<GroupList> groupList = groupCache
								.readGroupList(path);
						// Builds the status-1 subset up front. showAll then decides whether the
						// adapter gets that subset or the full downloaded list.
						ArrayList<GroupList> listGroups = new ArrayList<GroupList>();
						// 筛选状态为1的小组
						for (int i = 0; i < groupList.size(); i++) {
							if (groupList.get(i).getStatus() == 1) {
								listGroups.add(groupList.get(i));
							}
						}
						// 更新数据
						if (!showAll) {
							// setGroups swaps the list and calls notifyDataSetChanged, so the
							// visible rows rebind with their new buttons.
							setGroups(listGroups, showAll);
						} else {
							setGroups(groupList, showAll);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
					}
				});
	}

}
