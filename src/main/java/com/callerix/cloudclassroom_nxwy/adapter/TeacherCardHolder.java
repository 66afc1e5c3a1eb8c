/*
 * RecyclerView holder for a teacher card row: bind sizes the avatar from the screen width, loads
 * it from a URL whose file name is percent-encoded, and fills the name and short duty title, or
 * hides the views when the list entry is null.
 */
package com.callerix.cloudclassroom_nxwy.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.Teacher;
import com.callerix.cloudclassroom_nxwy.tools.BitmapHelper;
import com.callerix.cloudclassroom_nxwy.tools.FileUtils;
import com.lidroid.xutils.BitmapUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

class TeacherCardHolder extends TeacherViewHolder {

    private ImageView avatarView;
    private TextView nameView;
    private TextView dutyTitleView;
    private ImageView iconView;
    private BitmapUtils imageLoader;

    public TeacherCardHolder(View rootView) {
        super(rootView);

        avatarView = (ImageView) rootView.findViewById(R.id.iv_avatar);
        nameView = (TextView) rootView.findViewById(R.id.tv_teacher_name);
        dutyTitleView = (TextView) rootView
                .findViewById(R.id.tv_total_course);
        iconView = (ImageView) rootView.findViewById(R.id.iv);
        // context comes from TeacherViewHolder, which takes it from the root view in the super
        // call above.
        imageLoader = BitmapHelper.getBitmapUtils(context);

    }


    @Override
    public void bind(List<Teacher> teachers, int position) {
        Teacher teacher = teachers.get(position);
        int width = MyApplication.getScreenWidth() / 3 - 10;
        // Width is a third of the screen less 10 px, and height is four thirds of width less 24
        // px; on 720 px width is 230 and height 206 * 4 / 3 = 274.
        int height = (width - 24) * 4 / 3;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                width, height);
        avatarView.setLayoutParams(layoutParams);
        if (teacher != null) {
            // Shown again when the holder was bound to a null teacher before.
            avatarView.setVisibility(View.VISIBLE);
            nameView.setVisibility(View.VISIBLE);
            dutyTitleView.setVisibility(View.VISIBLE);
            // 处理头像URI
            String picUri = "https://portal.example/tm"
                    + teacher.getAvatar();

            try {
                // Only the file name is encoded, so the path's slashes stay. URLEncoder turns
                // spaces into plus signs, which the second replace turns into %20, so a b.jpg
                // becomes a%20b.jpg; replace swaps every occurrence of the file name in the URL.
                String fileName = FileUtils.getFileName(picUri);
                String encode = URLEncoder.encode(fileName, "UTF-8");
                String uri = picUri.replace(fileName, encode).replace("+",
                        "%20");
                // 配置加载
                imageLoader.configDefaultLoadFailedImage(R.drawable.bg_subject_image);
                imageLoader.configDefaultLoadingImage(R.drawable.bg_subject_image);
                imageLoader.display(avatarView, uri);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            nameView.setText(teacher.getTeacher_name());
            dutyTitleView.setText(teacher.getDuty_title_short());

        } else {
            // INVISIBLE rather than GONE keeps the cell's space, so neighbouring cards keep their
            // places.
            iconView.setVisibility(View.INVISIBLE);
            avatarView.setVisibility(View.INVISIBLE);
            nameView.setVisibility(View.INVISIBLE);
            dutyTitleView.setVisibility(View.INVISIBLE);
        }
    }
}
