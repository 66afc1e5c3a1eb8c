/*
 * Lists subjects with a logo, name, course count and total period, on rows that alternate between
 * gray and white. The count and the period are placed into format strings from resources, and the
 * number inside each is colored blue with a span found by searching the formatted text. Images
 * load through xUtils BitmapUtils limited to one thread, and a tag on the image view stops a
 * recycled row from reloading the same address.
 */
package com.callerix.cloudclassroom_nxwy.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.Subject;
import com.callerix.cloudclassroom_nxwy.tools.BitmapHelper;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class SubjectListAdapter extends BaseAdapter {
    private List<Subject> subjects;
    private Context context;
    private LayoutInflater inflater;
    private BitmapUtils imageLoader;

    public SubjectListAdapter(Context context, List<Subject> subjects) {
        this.context = context;
        this.subjects = subjects;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = BitmapHelper.getBitmapUtils(context);
        // With a single loading thread, logos are fetched one at a time.
        imageLoader.configThreadPoolSize(1);
    }

    @Override
    public int getCount() {
        return subjects.size();
    }

    @Override
    public Object getItem(int i) {
        return subjects.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private int defaultPadding=10;
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SubjectViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_subject,null);
            holder = new SubjectViewHolder();
            ViewUtils.inject(holder, view);
            view.setTag(holder);
        }else{
            holder = (SubjectViewHolder) view.getTag();
        }

        // Even positions get gray and odd ones white.
        view.setBackgroundResource(i % 2 == 0 ? R.color.gray1 : R.color.white);

        String imgUrl="https://learning.example/tm"+subjects.get(i).getLogo1();
        // The last requested address is kept as the image view's tag; a row rebound to the same
        // subject skips display, while a different address starts a new load.
        if(!imgUrl.equals(holder.courseImage.getTag())){
            imageLoader.display(holder.courseImage,imgUrl);
            holder.courseImage.setTag(imgUrl);
        }
        // These placeholders are set after the first display call in getView, so they take effect
        // from the next display onward.
        imageLoader.configDefaultLoadFailedImage(R.drawable.bg_subject_image);
        imageLoader.configDefaultLoadingImage(R.drawable.bg_subject_image);
        holder.subjectName.setText(subjects.get(i).getName());
        int course_count=subjects.get(i).getCourse_count();
        String text_course_count=String.format(context.getResources().getString(R.string.tv_course_count),course_count);
        // The span covers the first occurrence of the number's text; for a formatted text
        // "Courses: 12", the start is 9 and the end is 9 + 2 = 11.
        int start_course_count= text_course_count.indexOf(String.valueOf(course_count));
        int end_course_count= String.valueOf(course_count).length()+start_course_count;
        SpannableStringBuilder courseCount_color = new SpannableStringBuilder(text_course_count);
        courseCount_color.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue)), start_course_count, end_course_count, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.courseCount.setText(courseCount_color);


        // Divides by 60, multiplies by 10, rounds, then divides by 10 to keep one decimal: 95
        // gives 95 / 60 = 1.583, and 15.83 rounds to 16, which gives 1.6.
        float total_period = (float)Math.round(subjects.get(i).getTotal_period()/60f*10)/10;
        String text_total_period=String.format(context.getResources().getString(R.string.tv_total_period),total_period);
        int start_total_period= text_total_period.indexOf(String.valueOf(total_period));
        int end_total_period= String.valueOf(total_period).length()+start_total_period;
        SpannableStringBuilder totalPeriod_color = new SpannableStringBuilder(text_total_period);
        totalPeriod_color.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue)), start_total_period, end_total_period, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.totalPeriod.setText(totalPeriod_color);



        return view;
    }

    /**
     * Replaces the whole list and redraws.
     */
    public void setSubjects(List<Subject> subjects) {
        this.subjects = subjects;
        notifyDataSetChanged();
    }

    private class SubjectViewHolder{
        @ViewInject(R.id.iv_course) ImageView courseImage;
        @ViewInject(R.id.tv_subject_name) TextView subjectName;
        @ViewInject(R.id.tv_course_count) TextView courseCount;
        @ViewInject(R.id.tv_total_period) TextView totalPeriod;
    }
}
