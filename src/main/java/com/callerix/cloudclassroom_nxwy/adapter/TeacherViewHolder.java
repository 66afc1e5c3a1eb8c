/*
 * Base for teacher rows: keeps the root view, which subclasses may replace to change the click
 * target, keeps its context, and requires bind to fill the views from the list and position.
 */
package com.callerix.cloudclassroom_nxwy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.callerix.cloudclassroom_nxwy.bean.Teacher;

import java.util.List;

abstract class TeacherViewHolder extends RecyclerView.ViewHolder {

    public View rootView;
    protected Context context;

    public TeacherViewHolder(View rootView) {
        super(rootView);
        this.context =rootView.getContext();
        this.rootView = rootView;
    }

    public abstract void bind(List<Teacher> teachers, int position) ;
}
