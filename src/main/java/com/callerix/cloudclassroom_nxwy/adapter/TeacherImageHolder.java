/*
 * RecyclerView holder for a row that shows only a banner image, chosen in bind from the teacher's
 * type and hidden when the type matches none of the four known ones.
 */
package com.callerix.cloudclassroom_nxwy.adapter;

import android.view.View;
import android.widget.ImageView;

import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.Teacher;

import java.util.List;

class TeacherImageHolder extends TeacherViewHolder {

    public TeacherImageHolder(View rootView) {
        super(rootView);
        // imageView is assigned here in the constructor, so bind can use it even though the field
        // is declared further down.
        imageView = (ImageView) rootView.findViewById(R.id.img);

        // TeacherRecyclerAdapter attaches its click listener to rootView, so replacing it with the
        // image makes taps on the image the ones reported for this row.
        this.rootView = imageView;


    }

    private ImageView imageView;

    @Override
    public void bind(List<Teacher> teachers, int position) {
        Teacher teacher = teachers.get(position);

        // teacher_type is matched against four string resources to pick a banner drawable. Any
        // other type hides the image; a holder recycled from such a row shows it again.
        imageView.setVisibility(View.VISIBLE);
        if (teacher.getTeacher_type().equals(
                context.getResources().getString(R.string.nosocomial))) {
            imageView.setImageResource(R.drawable.btn_teacher3);
        } else if (teacher.getTeacher_type().equals(
                context.getResources().getString(R.string.lobby))) {
            imageView.setImageResource(R.drawable.btn_teacher2);
        } else if (teacher.getTeacher_type().equals(
                context.getResources().getString(R.string.abroad))) {
            imageView.setImageResource(R.drawable.btn_teacher1);
        } else if (teacher.getTeacher_type().equals(
                context.getResources().getString(R.string.guowaimingshi))) {
            imageView.setImageResource(R.drawable.btn_teacher4);
        } else {
            imageView.setVisibility(View.INVISIBLE);
        }
    }
}
