/*
 * Binds a list of DownCourse records to list rows showing a cover image, title, lecturer,
 * introduction, elective count, credit, period, upload time, a "new" badge and a progress area.
 * getView reuses inflated rows through a CourseItemHolder kept in the view tag. It queries
 * CourseDao for each row's elective count and progress, and colours the number inside each
 * formatted label blue. The status given to the constructor and each course's courseware type
 * decide whether progress is shown, and editMode decides checkbox visibility. setCourses and
 * setEditMode change that state and call notifyDataSetChanged so visible rows are bound again.
 */
package com.callerix.cloudclassroom_nxwy.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.DownCourse;
import com.callerix.cloudclassroom_nxwy.database.CourseDao;
import com.callerix.cloudclassroom_nxwy.tools.BitmapHelper;
import com.callerix.cloudclassroom_nxwy.tools.DateUtil;
import com.callerix.cloudclassroom_nxwy.tools.NetworkClient;
import com.callerix.cloudclassroom_nxwy.widget.OnItemCheckListener;
import com.lidroid.xutils.BitmapUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 课程adpater
 */
public class CourseAdapter extends BaseAdapter {

    public Boolean checkAll;
    private boolean editMode = false;//默认不是编辑模式

    private LayoutInflater inflater;
    private Context context;
    public List<DownCourse> courses;
    private BitmapUtils bitmapUtils;
    private int itemWidth;
    private int itemHeight;
    private CourseDao database;
    private NetworkClient networkHelper;
    private int status;
    private OnItemCheckListener listener;

    public CourseAdapter(Context context, List<DownCourse> courses, int status) {
        this.checkAll = false;
        this.context = context;
        this.courses = courses;
        this.status = status;
        // Cover size is two fifths of the screen width with a 326:252 aspect ratio, all in integer
        // arithmetic: a 1080-pixel screen gives 1080 / 5 * 2 = 432 wide and 432 * 252 / 326 = 333
        // high. These bounds cap the decoded bitmap size below.
        itemWidth = MyApplication.getScreenWidth() / 5 * 2;
        itemHeight = itemWidth * 252 / 326;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bitmapUtils = BitmapHelper.getBitmapUtils(this.context);
        // Images load on a single worker thread and are decoded at most itemWidth by itemHeight
        // instead of at their original size.
        bitmapUtils.configThreadPoolSize(1);
        bitmapUtils.configDefaultShowOriginal(false);
        bitmapUtils.configDefaultBitmapMaxSize(itemWidth, itemHeight);
        this.database = CourseDao.getInstance(this.context);
        networkHelper = NetworkClient.getInstance(this.context);
    }

    public void setOnCheckListener(OnItemCheckListener listener){
        this.listener = listener;
    }
    @Override
    public int getCount() {
        // A null list is reported as zero rows.
        if (this.courses != null) {
            return this.courses.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        CourseItemHolder holder = null;
        // Rows are inflated and their child views looked up only when no recycled view is offered.
        // A recycled view brings its holder back from the tag, so every field below must be reset
        // on each bind.
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_course, null);
            holder = new CourseItemHolder();
            holder.title = (TextView) view.findViewById(R.id.course_name);
            holder.lecturer = (TextView) view.findViewById(R.id.tv_lecturer);
            holder.lecturerIntroduction = (TextView) view.findViewById(R.id.tv_lecturer_introduction);
            holder.period = (TextView) view.findViewById(R.id.tv_lecturer_period);
            holder.credit = (TextView) view.findViewById(R.id.tv_lecturer_xueshi);
            holder.cover = (ImageView) view.findViewById(R.id.iv_coursebg);
            holder.electiveCount = (TextView) view.findViewById(R.id.tv_elective_count);

            holder.progressArea = (RelativeLayout) view.findViewById(R.id.ll_bottom);
            holder.deleteAction = (TextView) view.findViewById(R.id.delete_action);
            holder.icon = (ImageView) view.findViewById(R.id.iv_type);
            holder.progressText = (TextView) view.findViewById(R.id.tv_progress);
            holder.progress = (ProgressBar) view.findViewById(R.id.progressBar1);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
            holder.uploadTime = (TextView) view.findViewById(R.id.course_time);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (CourseItemHolder) view.getTag();
        }

        // Even positions get white and odd positions gray1, read from the low bit of the position.
        view.setBackgroundResource((position & 1) == 0 ? R.color.white : R.color.gray1);
        // The listener captures this bind's final position, so a recycled row reports the position
        // it was last bound to.
        final View.OnClickListener checkBoxOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.onItemCheck(position);
                }
            }
        };
        holder.checkBox.setChecked(courses.get(position).getFlag());
        holder.checkBox.setVisibility(View.VISIBLE);
        // The checked state comes from the course's flag, while visibility follows editMode alone:
        // shown while editing, GONE otherwise.
        if (editMode){
            holder.checkBox.setVisibility(View.VISIBLE);
        }else {
            holder.checkBox.setVisibility(View.GONE);
        }
        // A tap on the delete action reports the position to the check listener, which may be unset.
        holder.deleteAction.setOnClickListener(checkBoxOnClickListener);
        final DownCourse course = courses.get(position);
        // The progress area starts hidden on each bind and is decided again by the status checks
        // at the end.
        holder.progressArea.setVisibility(View.GONE);
        int width = MyApplication.getScreenWidth() / 5 * 2;
        int height = width * 252 / 326;
        holder.uploadTime.setText("上传："+course.getCreate_time());
        holder.cover.setLayoutParams(new LinearLayout.LayoutParams(width, height));

        // The same placeholder image is used while loading and when loading fails; the cover
        // address is the course's logo2 path appended to a fixed prefix.
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_course_image);
        bitmapUtils.configDefaultLoadingImage(R.drawable.bg_course_image);
        String logo=this.courses.get(position).getLogo2();
        bitmapUtils.display(holder.cover, "https://learning.example/tm"+logo);

        // Each bind runs a database query for the elective count of this course's id.
        int count = database.getElectiveCount(course.getId());
        holder.title.setText(course.getCourse_name());
        holder.lecturer.setText(String.format(context.getResources().getString(R.string.tv_lecturer), course.getLecturer()));
        String electiveText = String.format(context.getResources().getString(R.string.tv_elective_count), count+"");
        // The blue span covers the first place the count's digits appear in the formatted label:
        // if the label starts with four characters before the count and the count is 12, the span
        // runs from index 4 to 6.
        int electiveStart = electiveText.indexOf(String.valueOf(count));
        int electiveLength = String.valueOf(count).length();
        SpannableStringBuilder electiveSpan = new SpannableStringBuilder(electiveText);
        electiveSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue)),
                electiveStart, electiveStart + electiveLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.electiveCount.setText(electiveSpan);
        holder.lecturerIntroduction.setText(course.getLecturer_introduction());
        // Credit is passed to the format as a Double, and its own string form is then searched for
        // in the result to place the span.
        String creditText = String.format(context.getResources().getString(R.string.tv_lecturer_xueshi), Double.valueOf(course.getCredit()));
        int creditStart = creditText.indexOf(String.valueOf(course.getCredit()));
        int creditLength = String.valueOf(course.getCredit()).length();
        SpannableStringBuilder creditSpan = new SpannableStringBuilder(creditText);
        creditSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue)),
                creditStart, creditStart + creditLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.credit.setText(creditSpan);
        // Period is passed to the format as an Integer before its string form is searched for.
        String periodText = String.format(context.getResources().getString(R.string.tv_lecturer_period), Integer.valueOf(course.getPeriod()));
        int periodStart = periodText.indexOf(String.valueOf(course.getPeriod()));
        int periodLength = String.valueOf(course.getPeriod()).length();
        SpannableStringBuilder periodSpan = new SpannableStringBuilder(periodText);
        periodSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue)),
                periodStart, periodStart + periodLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.period.setText(periodSpan);

        // The badge shows when the upload date lies within 30 days of today in either direction,
        // since daysBetween returns an absolute value. An upload time that fails to parse yields 0
        // days and also shows the badge.
        if(daysBetween(course.getCreate_time(), DateUtil.getToday())<=30){
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.ico_new);
        }else{
            holder.icon.setVisibility(View.GONE);
        }

        // Because && binds tighter than ||, the middle branch reads (status >= 5 and status != 9)
        // or courseware type 2. So status 3 always shows a full bar, status 9 with type 1 reaches
        // the computed-progress branch, and status 6 hides the area.
        if (status==3){
            holder.progressArea.setVisibility(View.VISIBLE);
            holder.progress.setProgress(100);
            holder.progressText.setText("100%");
        }else if (status >= 5&&status!=9||course.getCourseware_type()==2){
            holder.progressArea.setVisibility(View.GONE);
        }else {
            holder.progressArea.setVisibility(View.VISIBLE);
            // The stored progress is a double: 37.5 sets the bar to 37 after the cast while the
            // label reads "37.5%".
            double progress =  database.computeCourseProgress(course.getCourse_id(), course.getUser_course_id());
            holder.progress.setMax(100);
            holder.progress.setProgress((int)progress);
            holder.progressText.setText(progress+"%");
        }
        return view;
    }

    /**
     * Replaces the backing list reference and binds visible rows again.
     */
    public void setCourses(List<DownCourse> courses) {
        this.courses = courses;
        notifyDataSetChanged();
    }

    /**
     * Edit mode only changes checkbox visibility in getView; the refresh applies it to rows
     * already on screen.
     */
    public void setEditMode(Boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * 2个日期之间的天数
     *
     * @param startDate 开始日期
     * @param endDate   结束日期
     * @return 所差天数
     */
    public static int daysBetween(String startDate, String endDate) {
        // Only the yyyy-MM-dd part is read, in the default time zone, and parse ignores any text
        // after the date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        long day = 0;
        try {
            Date startdate = sdf.parse(startDate);
            Date enddate = sdf.parse(endDate);
            // The millisecond difference is divided by 86,400,000 with integer division, so two
            // times 36 hours apart count as 1 day.
            day = (enddate.getTime() - startdate.getTime()) / (24 * 60 * 60 * 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // If either string fails to parse, the exception is printed and day stays 0; the absolute
        // value makes the argument order irrelevant.
        return (int) Math.abs(day);
    }

}
