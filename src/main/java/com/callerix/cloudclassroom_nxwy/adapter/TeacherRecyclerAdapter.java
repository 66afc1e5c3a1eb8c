/*
 * RecyclerView adapter that mixes two row kinds from one teacher list: an entry whose name is
 * exactly title becomes a banner row in a TeacherImageHolder, and every other entry becomes a
 * teacher card in a TeacherCardHolder. getItemViewType picks the kind, createHolder inflates the
 * matching layout, and bindTeacher wires the click listener before the holder fills its views.
 */
package com.callerix.cloudclassroom_nxwy.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.Teacher;

import java.util.List;

public class TeacherRecyclerAdapter extends RecyclerView.Adapter {


    private List<Teacher> teachers;
    private int columnCount;
    private int groupCount;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        bindTeacher((TeacherViewHolder) holder, position);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        return createHolder(parent,viewType);
    }

    public TeacherRecyclerAdapter (int columnCount,int groupCount, List<Teacher> teachers){
        this.columnCount = columnCount;
        this.teachers = teachers;
        this.groupCount = groupCount;
    }
    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return teachers.size();
    }

    public void bindTeacher(final TeacherViewHolder holder, final int position) {
        // The listener goes on holder.rootView, which TeacherImageHolder narrows to its image; the
        // position is captured at bind time, and each bind replaces the previous listener.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(holder.itemView, position);
            }
        });
        holder.bind(teachers,position);

    }

    public TeacherViewHolder createHolder(ViewGroup parent, int viewType) {
        // viewType 1 builds a card; any other value, which getItemViewType gives as 0, builds the
        // image row.
        if (viewType==1){
            View rootView = View.inflate(parent.getContext(),R.layout.teacher_item,null);
            return new TeacherCardHolder(rootView);
        }else {
            View rootView = View.inflate(parent.getContext(),R.layout.item_teacher_img,null);
            return new TeacherImageHolder(rootView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Teacher teacher = teachers.get(position);

        // Exact, case-sensitive match on the name, so getTeacher_name must not return null.
        if (teacher.getTeacher_name().equals("title")){
            return 0;
        }
        return 1;
    }
}
