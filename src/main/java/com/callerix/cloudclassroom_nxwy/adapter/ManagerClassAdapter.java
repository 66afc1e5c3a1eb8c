/*
 * Binds User_Class entries into list rows that show an expandable introduction and an action
 * button whose look depends on the enrollment state, the exam state and the display mode. setData
 * supplies the list, the mode and the context before rows appear. Enrolling posts to the server
 * and then calls reload, which downloads class.json, parses it through ClassListStore and redraws.
 * In mode 3 rows cannot be selected, and the completion and required-time texts are hidden.
 */
package com.callerix.cloudclassroom_nxwy.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.User_Class;
import com.callerix.cloudclassroom_nxwy.tools.ClassListStore;
import com.callerix.cloudclassroom_nxwy.tools.NetworkClient;
import com.callerix.cloudclassroom_nxwy.ui.LocalWebActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;

public class ManagerClassAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<User_Class> classes;
	private NetworkClient networkClient;
	/**
	 * Set by setData; getView checks the values 1, 2 and 3.
	 */
	private int mode;
	/**
	 * Read once at construction from the "config" preferences, falling back to "no"; it is sent as
	 * user_id by both enrolling and reload.
	 */
	private String userId;
	private SharedPreferences prefs;
	/**
	 * Number of introduction lines shown while collapsed; it fixes the collapsed height and
	 * decides whether the expand control appears.
	 */
	int collapsedLines = 2;
	private ClassListStore classListStore;

	public ManagerClassAdapter(Activity activity) {
		context = activity;
		inflater = LayoutInflater.from(activity);
		networkClient = NetworkClient.getInstance(activity);
		classListStore = new ClassListStore(activity);
		prefs = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
		userId = prefs.getString("user_id", "no");
	}

	@Override
	public int getCount() {
		// classes stays null until setData is called, so the list shows no rows before then.
		if (classes != null)
			return classes.size();
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return classes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Replaces the list and the mode, and also the context later used for toasts and for starting
	 * LocalWebActivity, then redraws.
	 */
	public void setData(Activity activity, ArrayList<User_Class> classes,
			int mode) {
		this.classes = classes;
		context = activity;
		this.mode = mode;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ClassHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.managerclass_listitem, null);
			holder = new ClassHolder();
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);

			holder.trainingType = (TextView) convertView
					.findViewById(R.id.tv_trainingtype);
			holder.requireText = (TextView) convertView
					.findViewById(R.id.tv_require);
			holder.completedText = (TextView) convertView
					.findViewById(R.id.tv_completed);
			holder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
			holder.applyButton = (Button) convertView
					.findViewById(R.id.btn_apply);

			holder.descriptionView = (TextView) convertView
					.findViewById(R.id.description_view);
			holder.expandView = convertView
					.findViewById(R.id.expand_view);

			convertView.setTag(holder);
		} else {
			holder = (ClassHolder) convertView.getTag();
		}

		// Even positions get white and odd positions get gray1, giving alternating stripes.
		convertView.setBackgroundResource(position % 2 == 0 ? R.color.white
				: R.color.gray1);
		final User_Class uc = classes.get(position);
		holder.title.setText(uc.getClass_name());
		holder.trainingType.setText(uc.getTraining_type());
		if (mode == 3)
			holder.completedText.setVisibility(View.GONE);
		else
			holder.completedText.setVisibility(View.VISIBLE);
		// Any value other than 0 counts as completed.
		if (uc.getIs_completed() == 0)
			holder.completedText.setText("完成情况：未完成");
		else
			holder.completedText.setText("完成情况： 已完成");
		holder.requireText.setText("要求时长：" + uc.getRequire() + "分钟");
		if (mode == 3)
			holder.requireText.setVisibility(View.GONE);
		else
			holder.requireText.setVisibility(View.VISIBLE);
		holder.dateText.setText(uc.getStart() + " 至 " + uc.getEnd());
		holder.descriptionView.setText(uc.getIntroduction());
		final int singn_verify = uc.getSingn_verify();
		final int class_exam = uc.getClass_exam();
		// Each bind resets the introduction to collapsedLines lines high, so a row recycled while
		// expanded starts collapsed again; with a line height of 40 it becomes 80.
		holder.descriptionView
				.setHeight(holder.descriptionView.getLineHeight()
						* collapsedLines);
		if (!holder.descriptionView.getText().equals(""))
			holder.descriptionView.setVisibility(View.VISIBLE);
		else
			holder.descriptionView.setVisibility(View.GONE);
		final ClassHolder measured = holder;
		// Line count is only known after layout, so check it on the next loop pass
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (measured.descriptionView.getLineCount() > collapsedLines) {
					measured.expandView.setVisibility(View.VISIBLE);
				} else {
					measured.expandView.setVisibility(View.GONE);
				}
			}
		});
		convertView.findViewById(R.id.expand_view).setOnClickListener(
				new OnClickListener() {
					// The flag lives in a new listener created on each bind, so a rebound row
					// always starts from the collapsed state.
					boolean expanded = false;

					@Override
					public void onClick(View v) {
						expanded = !expanded;
						measured.descriptionView.clearAnimation();
						// The animation starts from the current height, so a click during an
						// earlier animation continues from wherever clearAnimation left it.
						final int height = measured.descriptionView
								.getHeight();
						int delta;
						if (expanded) {
							Animation rotate = new RotateAnimation(0, 180,
									Animation.RELATIVE_TO_SELF, 0.5f,
									Animation.RELATIVE_TO_SELF, 0.5f);
							rotate.setDuration(350);
							rotate.setFillAfter(true);
							measured.expandView
									.setBackgroundResource(R.drawable.btn_group_close);
							// Expanding targets the full text. With a line height of 40, 6 lines
							// and a current height of 80, delta is 40*6-80 = 160, so the view
							// grows from 80 to 240.
							delta = measured.descriptionView
									.getLineHeight()
									* measured.descriptionView
											.getLineCount() - height;
						} else {
							Animation rotate = new RotateAnimation(180, 0,
									Animation.RELATIVE_TO_SELF, 0.5f,
									Animation.RELATIVE_TO_SELF, 0.5f);
							rotate.setDuration(350);
							rotate.setFillAfter(true);
							measured.expandView
									.setBackgroundResource(R.drawable.btn_group_open);
							// Collapsing animates back to collapsedLines lines. From 200 that is 40*2
							// - 200 = -120.
							delta = measured.descriptionView
									.getLineHeight() * collapsedLines - height;
						}
						final int delta1 = delta;
						// On each frame the text's height is set to the starting height plus delta
						// scaled by the interpolated time, which runs from 0 at the start to 1 at
						// the end.
						Animation animation = new Animation() {
							@Override
							protected void applyTransformation(
									float interpolatedTime, Transformation t) {
								measured.descriptionView
										.setHeight((int) (height + delta1
												* interpolatedTime));
							}

						};
						animation.setDuration(350);
						measured.descriptionView.startAnimation(animation);
					}
				});

		// Sets the button by enrollment state: 0 is open with an enroll action; 1, 2 and 3 are
		// shown as status only. A recycled row may come disabled from mode 2.
		holder.applyButton.setEnabled(true);
		switch (singn_verify) {
		case 0:
			holder.applyButton.setBackgroundResource(R.drawable.btn_enroll);

			holder.applyButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The request carries the stored user id and this row's class id.
					RequestParams params = new RequestParams();
					params.addBodyParameter("user_id", userId);
					params.addBodyParameter("class_id", uc.getId() + "");

					if (networkClient.isNetworkAvailable()) {
						networkClient
								.getHttpUtils()
								.send(HttpRequest.HttpMethod.POST,
										"https://classroom.example/tm/device/clazz!sign.do",
										params,
										new RequestCallBack<String>() {
											@Override
											public void onFailure(
													HttpException error,
													String msg) {

											}

											@Override
											public void onSuccess(
													ResponseInfo<String> responseInfo) {
												// A body of exactly "-1" is shown as a failed
												// enrollment; any other body reloads the class list
												// so this row picks up its new state.
												if (responseInfo.result.equals("-1")) {
													Toast.makeText(context,
															"报名失败!",
															Toast.LENGTH_SHORT)
															.show();
												} else
													reload();
											}
										});
					} else {
						// Without a network, it calls readClasses on the cached class.json in the
						// user's JSON directory instead of posting.
						String basePath = MyApplication.getUserJsonDir();
						String path = basePath + "/class.json";
						classListStore.readClasses(path, 2);
					}
				}
			});
			break;

		case 1:
			holder.applyButton.setBackgroundResource(R.drawable.btn_pending);
			// Cases 1, 2 and 3 show status only. In Android, setting a click listener later, as
			// modes 1 and 2 do, makes a View clickable again.
			holder.applyButton.setClickable(false);
			break;

		case 2:
			holder.applyButton.setBackgroundResource(R.drawable.btn_pass);
			holder.applyButton.setClickable(false);
			break;

		case 3:
			holder.applyButton.setBackgroundResource(R.drawable.btn_nopass);
			holder.applyButton.setClickable(false);
			break;
		}

		// The mode checks run after the switch, so they can replace its background, visibility and
		// listener; any other mode keeps what the switch set.
		if (mode == 1) {
			holder.applyButton.setVisibility(View.VISIBLE);
			// In mode 1 the button serves only exams. A nonzero class_exam turns it into an exam
			// button that opens LocalWebActivity with this class id, and 0 hides it.
			if (class_exam != 0) {
				holder.applyButton.setBackgroundResource(R.drawable.btn_exam);
				holder.applyButton.setVisibility(View.VISIBLE);
				holder.applyButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								LocalWebActivity.class);
						intent.putExtra("name", "考试中心");
						intent.putExtra("class_id", uc.getId() + "");
						context.startActivity(intent);
					}
				});
			} else {
				holder.applyButton.setVisibility(View.GONE);
			}
		} else if (mode == 3) {
			holder.applyButton.setVisibility(View.VISIBLE);
			// In mode 3 a class not yet applied for hides the button while sign_open is 0; the
			// states 1 to 3 keep their status button.
			if (singn_verify == 0) {
				if (uc.getSign_open() == 0) {
					holder.applyButton.setVisibility(View.GONE);
				} else {
					holder.applyButton.setVisibility(View.VISIBLE);
				}
			}
		} else if (mode == 2) {
			// class_exam 1 is an open exam, 2 is passed and 3 is not passed, and the last two
			// disable the button. Any other nonzero value keeps the background set by the switch,
			// and every nonzero value gets the listener that opens the exam page.
			if (class_exam != 0) {
				if (class_exam == 1) {
					holder.applyButton.setBackgroundResource(R.drawable.btn_exam);
					holder.applyButton.setEnabled(true);
				} else if (class_exam == 2) {
					holder.applyButton.setBackgroundResource(R.drawable.btn_exam_pass);
					holder.applyButton.setEnabled(false);
				} else if (class_exam == 3) {
					holder.applyButton.setBackgroundResource(R.drawable.btn_exam_unpass);
					holder.applyButton.setEnabled(false);
				}
				holder.applyButton.setVisibility(View.VISIBLE);
				holder.applyButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								LocalWebActivity.class);
						intent.putExtra("name", "考试中心");
						intent.putExtra("class_id", uc.getId() + "");
						context.startActivity(intent);
					}
				});
			} else {
				holder.applyButton.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * Downloads the user's class list by POST into class.json. On success it parses the file with
	 * ClassListStore.readClasses, replaces classes and redraws; a failed download leaves the
	 * current list in place.
	 */
	public void reload() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", userId);
		String basePath = MyApplication.getUserJsonDir();
		final String path = basePath + "/class.json";
		networkClient.getHttpUtils().download(HttpRequest.HttpMethod.POST,
				"https://classroom.example/tm/device/clazz.do", path, params,
				true, true,
				new RequestCallBack<File>() {
					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						classes = classListStore.readClasses(path, 2);
						notifyDataSetChanged();
					}

				});
	}

	class ClassHolder {
		TextView title, requireText, trainingType, completedText, dateText;
		Button applyButton;
		TextView descriptionView;
		View expandView;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// In mode 3 no row can be selected or clicked; other modes fall back to BaseAdapter, which
		// enables every row.
		if (mode == 3) {
			return false;
		}
		return super.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		if (mode == 3) {
			return false;
		}
		return super.isEnabled(position);
	}
}
