/*
 * Shows a user's classes as rows with title, training type, required minutes, completion, date
 * range and an expandable introduction. Each row also has one action button whose look and
 * behavior depend on the class's sign state, its exam state and the adapter-wide key. Enrolling
 * posts the user and class to the server; on any reply other than "-1" it downloads the full class
 * list into class.json, reparses it with ClassListStore and rebinds. The list comes from the
 * three-argument constructor or setList, and the one-argument constructor leaves it null until
 * setList runs. When key is 3 the rows themselves are disabled for item clicks.
 */
package com.callerix.cloudclassroom_nxwy.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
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
import com.callerix.cloudclassroom_nxwy.tools.NetworkClient;
import com.callerix.cloudclassroom_nxwy.tools.ClassListStore;
import com.callerix.cloudclassroom_nxwy.ui.LocalWebActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;

public class MyManagerClassFragmentAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<User_Class> list;
    SharedPreferences sp;
    private NetworkClient netWorkUtil;
    private ClassListStore classListStore;
    /**
     * Logged-in account read from the "config" preferences, with "no" used when none is stored. It
     * is sent as user_id in both the enrollment and the download request.
     */
    private String user_id;
    /**
     * Selects the row mode used throughout getView and the enabled overrides; only the values 1, 2
     * and 3 change behavior.
     */
    private int key;
    private boolean flag;

    public MyManagerClassFragmentAdapter(Activity context) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        // 获取网络工具类对象
        netWorkUtil = NetworkClient.getInstance(this.context);
        // 获取文件解析工具类对象
        classListStore = new ClassListStore(this.context);
        // 获取SharedPreferences对象
        sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        // 获取登录账号
        user_id = sp.getString("user_id", "no");
    }

    public MyManagerClassFragmentAdapter(Activity context,
                                         ArrayList<User_Class> list, int key) {
        super();
        this.context = context;
        this.list = list;
        this.key = key;
        inflater = LayoutInflater.from(context);
        // 获取网络工具类对象
        netWorkUtil = NetworkClient.getInstance(this.context);
        // 获取文件解析工具类对象
        classListStore = new ClassListStore(this.context);
        // 获取SharedPreferences对象
        sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        // 获取登录账号
        user_id = sp.getString("user_id", "no");
    }

    /**
     * Returns 0 while no list has been set, so the list view never asks getItem or getView for
     * rows of a null list.
     */
    @Override
    public int getCount() {
        if (list != null) {
            return list.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the list, context and key together and rebinds, so a mode change and its data take
     * effect in one pass.
     */
    public void setList(Activity context, ArrayList<User_Class> list, int key) {
        this.list = list;
        this.context = context;
        this.key = key;
        notifyDataSetChanged();
    }

    /**
     * 描述说明部分最大行数
     */
    int maxDescripLine = 2;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Views are looked up once per inflated row and kept in the tag. Every field below is
            // set again on each bind, because recycled rows carry the previous row's state.
            convertView = inflater.inflate(R.layout.managerclass_listitem, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.trainingtype = (TextView) convertView
                    .findViewById(R.id.tv_trainingtype);
            holder.tv_require = (TextView) convertView
                    .findViewById(R.id.tv_require);
            holder.tv_completed = (TextView) convertView
                    .findViewById(R.id.tv_completed);
            holder.date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.apply = (Button) convertView.findViewById(R.id.btn_apply);
            holder.descriptionView = (TextView) convertView.findViewById(R.id.description_view);
            holder.expandView = convertView.findViewById(R.id.expand_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Alternates the background by the position's low bit: even positions are white, odd ones
        // gray1.
        if ((position & 1) == 0) {
            convertView.setBackgroundResource(R.color.white);
        } else {
            convertView.setBackgroundResource(R.color.gray1);
        }
        final User_Class userClass = list.get(position);
        holder.title.setText(userClass.getClass_name());
        holder.trainingtype.setText(userClass.getTraining_type());
        // Key 3 hides the completion line. For other keys, is_completed 0 reads as not completed
        // and any other value as completed.
        if (key == 3) {
            holder.tv_completed.setVisibility(View.GONE);
        } else {
            holder.tv_completed.setVisibility(View.VISIBLE);
        }
        if (userClass.getIs_completed() == 0) {
            holder.tv_completed.setText("完成情况：未完成");
        } else {
            holder.tv_completed.setText("完成情况： 已完成");
        }
        // Required time is shown in minutes and is hidden only for key 3.
        holder.tv_require.setText("要求时长：" + userClass.getRequire() + "分钟");
        if (key == 3) {
            holder.tv_require.setVisibility(View.GONE);
        }
        holder.date.setText("" + userClass.getStart() + " 至 "
                + userClass.getEnd());
        final int signVerify = userClass.getSingn_verify();
        final int classExam = userClass.getClass_exam();
        holder.descriptionView.setText(userClass.getIntroduction());
        // Each bind collapses the introduction to maxDescripLine lines, so a row expanded before
        // recycling shows collapsed again; a line height of 40 px gives 80 px.
        holder.descriptionView.setHeight(holder.descriptionView.getLineHeight()
                * maxDescripLine);
        // An empty introduction hides the text view entirely.
        if (!(holder.descriptionView.getText().equals(""))) {
            holder.descriptionView.setVisibility(View.VISIBLE);
        } else {
            holder.descriptionView.setVisibility(View.GONE);
        }

        final ViewHolder finalViewHolder = holder;
        // The line count depends on the TextView laying out its new text, so the check is posted
        // to run after the current bind. The expand arrow then appears only when the text needs
        // more than two lines.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (finalViewHolder.descriptionView.getLineCount() > maxDescripLine) {
                    finalViewHolder.expandView.setVisibility(View.VISIBLE);
                } else {
                    finalViewHolder.expandView.setVisibility(View.GONE);
                }
            }
        });
        // A new listener is attached on each bind, so its isExpand flag starts collapsed, in step
        // with the height reset above.
        convertView.findViewById(R.id.expand_view).setOnClickListener(new View.OnClickListener() {
            boolean isExpand = false;

            @Override
            public void onClick(View v) {
                isExpand = !isExpand;
                int deltaValue;
                final int startValue = finalViewHolder.descriptionView.getHeight();
                int durationMillis = 350;
                if (isExpand) {
                    // Expanding targets the full text height: with a line height of 40, five lines
                    // and a start of 80, the delta is 40 * 5 - 80 = 120.
                    deltaValue = finalViewHolder.descriptionView.getLineHeight() *
                            finalViewHolder.descriptionView.getLineCount()
                            - startValue;

                    RotateAnimation animation = new RotateAnimation(0, 180,
                            RotateAnimation.RELATIVE_TO_SELF,
                            0.5f,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(durationMillis);
                    animation.setFillAfter(true);
                    // While expanded the arrow shows the close drawable, and after collapsing it
                    // shows the open drawable.
                    finalViewHolder.expandView.setBackgroundResource((R.drawable.btn_group_close));
                } else {
                    // Collapsing targets two lines from the current height, so from 200 the delta
                    // is 40 * 2 - 200 = -120.
                    deltaValue = finalViewHolder.descriptionView.getLineHeight() *
                            maxDescripLine - startValue;
                    RotateAnimation animation = new RotateAnimation(180, 0,
                            RotateAnimation.RELATIVE_TO_SELF,
                            0.5f,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(durationMillis);
                    animation.setFillAfter(true);
                    finalViewHolder.expandView.setBackgroundResource((R.drawable.btn_group_open));
                }

                // Changes the height linearly with the animation's progress: halfway through the
                // expand example it is 80 + 120 * 0.5 = 140.
                Animation animation2 = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        finalViewHolder.descriptionView.setHeight((int) (startValue + deltaValue * interpolatedTime));
                    }
                };
                animation2.setDuration(durationMillis);
                finalViewHolder.descriptionView.startAnimation(animation2);
            }
        });

        // Only sign state 0 gets an enrollment click listener. States 1 to 3 show their own
        // drawable and are made non-clickable.
        switch (signVerify) {
            // 可按钮可以点击
            case 0:
                holder.apply.setBackgroundResource(R.drawable.btn_enroll);
                holder.apply.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Enrollment sends the stored account and this row's class id as POST body
                        // fields.
                        RequestParams params = new RequestParams();
                        params.addBodyParameter("user_id", user_id);
                        params.addBodyParameter("class_id", "" + userClass.getId());
                        if (netWorkUtil.isNetworkAvailable()) {
                            netWorkUtil
                                    .getHttpUtils()
                                    .send(HttpRequest.HttpMethod.POST,
                                            "http://classroom.example/tm/device/clazz!sign.do",
                                            params, new RequestCallBack<String>() {

                                                @Override
                                                public void onSuccess(
                                                        ResponseInfo<String> info) {
                                                    // A reply of exactly "-1" counts as failure and is
                                                    // shown as a toast. Any other reply reloads the
                                                    // class list so this row's new sign state appears.
                                                    if (info.result.equals("-1")) {
                                                        Toast.makeText(context, "报名失败!",
                                                                Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        downloadAllStudyClass();

                                                    }
                                                }

                                                @Override
                                                public void onFailure(HttpException error,
                                                                      String msg) {
                                                    // Request failures are ignored, leaving the row
                                                    // unchanged.
                                                    return;
                                                }
                                            });
                        } else {
                            // Without a network, the cached class.json in the user's JSON folder
                            // is parsed instead, with the same mode 2 used after a download.
                            String path = MyApplication.getUserJsonDir()
                                    + "/class.json";
                            classListStore.readClasses(path, 2);
                        }
                    }
                });
                break;
            // 0可报名，1待审批，2是已报名（可按钮不可以点击），3是不能报名请联系客服
            case 1:
                holder.apply.setBackgroundResource(R.drawable.btn_pending);
                holder.apply.setClickable(false);
                break;
            case 2:
                holder.apply.setBackgroundResource(R.drawable.btn_pass);
                holder.apply.setClickable(false);
                break;
            case 3:
                holder.apply.setBackgroundResource(R.drawable.btn_nopass);
                holder.apply.setClickable(false);
                break;
        }
        // Key 1 turns the sign button into an exam button. It is shown only when class_exam is
        // nonzero, and clicking opens LocalWebActivity with the exam-center title and this class
        // id.
        if (key == 1) {
            holder.apply.setVisibility(View.VISIBLE);
            if (classExam != 0) {
                holder.apply.setBackgroundResource(R.drawable.btn_exam);
                holder.apply.setVisibility(View.VISIBLE);
                holder.apply.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(
                                context,
                                LocalWebActivity.class);
                        intent.putExtra("name", "考试中心");
                        intent.putExtra("class_id", "" + userClass.getId());
                        context.startActivity(intent);
                    }
                });
            } else {
                holder.apply.setVisibility(View.GONE);
            }
        } else if (key == 3) {
            // Key 3 keeps the sign-state button, except that a class in state 0 whose sign_open is
            // 0 hides it.
            holder.apply.setVisibility(View.VISIBLE);
            if (signVerify == 0) {
                if (userClass.getSign_open() == 0) {
                    holder.apply.setVisibility(View.GONE);
                } else {
                    holder.apply.setVisibility(View.VISIBLE);
                }
            }
        } else if (key == 2) {
            // 不为0，就可以置考试
            if (classExam != 0) {
                // For key 2 and a nonzero class_exam, exam state 1 is enabled, while states 2 and
                // 3 show their result drawables and are disabled. Other nonzero values keep the
                // background set by the sign switch, and a click opens the same exam page as key
                // 1.
                if (classExam == 1) {
                    holder.apply.setBackgroundResource(R.drawable.btn_exam);
                    holder.apply.setEnabled(true);
                } else if (classExam == 2) {
                    holder.apply
                            .setBackgroundResource(R.drawable.btn_exam_pass);
                    holder.apply.setEnabled(false);
                } else if (classExam == 3) {
                    holder.apply
                            .setBackgroundResource(R.drawable.btn_exam_unpass);
                    holder.apply.setEnabled(false);
                }
                holder.apply.setVisibility(View.VISIBLE);
                holder.apply.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(
                                context,
                                LocalWebActivity.class);
                        intent.putExtra("name", "考试中心");
                        intent.putExtra("class_id", "" + userClass.getId());
                        context.startActivity(intent);

                    }
                });
            } else {
                // A zero class_exam under key 2 hides the button.
                holder.apply.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Downloads the user's full class list into class.json in the user JSON folder. On success it
     * replaces the adapter's list with ClassListStore's parse of that file and rebinds; on failure
     * the current list stays.
     */
    public void downloadAllStudyClass() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", user_id);
        final String path = MyApplication.getUserJsonDir() + "/class.json";
        netWorkUtil
                .getHttpUtils()
                .download(
                        HttpRequest.HttpMethod.POST,
                        "http://classroom.example/tm/device/clazz.do",
                        path, params, true, true,
                        new RequestCallBack<File>() {

                            @Override
                            public void onSuccess(ResponseInfo<File> info) {
                                list = classListStore.readClasses(path, 2);
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure(HttpException error,
                                                  String msg) {
                                return;
                            }

                        });
    }

    /**
     * Holds a row's views so binds skip repeated lookups. expandView is the arrow that toggles the
     * introduction's height.
     */
    class ViewHolder {
        TextView title;
        TextView trainingtype;
        TextView tv_require;
        TextView tv_completed;
        TextView date;
        Button apply;
        TextView descriptionView;
        View expandView;
    }

    /**
     * With key 3 not all rows are enabled, so the ListView treats rows as non-clickable while each
     * row's button still handles its own clicks.
     */
    @Override
    public boolean areAllItemsEnabled() {
        if (key == 3) {
            return false;
        }
        return super.areAllItemsEnabled();
    }

    /**
     * Disables every row for key 3. Other keys defer to BaseAdapter, which enables every row.
     */
    @Override
    public boolean isEnabled(int position) {
        if (key == 3) {
            return false;
        }
        return super.isEnabled(position);
    }

}
