/*
 * Drives an expandable download list in which each group is a course (DownloadManager) and each
 * child is one of its Scorm items. getChildView has DownloadViewHelper draw progress, then reads
 * the item's stored record from CourseDao. Items whose status is 5 show a play icon and their size
 * on disk; every other item gets a click handler that calls toggleDownload. toggleDownload acts on
 * the stored status: it pauses, cancels or resumes through CourseDao and the shared
 * CourseDownloader, or calls startDownload, which checks the network type before dispatching.
 * setData and setSelectMode swap the data or checkbox visibility and refresh the list.
 */
package com.callerix.cloudclassroom_nxwy.adapter;

import android.content.DialogInterface;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.Course;
import com.callerix.cloudclassroom_nxwy.bean.DownloadManager;
import com.callerix.cloudclassroom_nxwy.bean.Download_Course;
import com.callerix.cloudclassroom_nxwy.bean.Scorm;
import com.callerix.cloudclassroom_nxwy.database.CourseDao;
import com.callerix.cloudclassroom_nxwy.download.CourseDownloader;
import com.callerix.cloudclassroom_nxwy.download.DownloadCourseService;
import com.callerix.cloudclassroom_nxwy.download.DownloadViewHelper;
import com.callerix.cloudclassroom_nxwy.tools.AlertUtils;
import com.callerix.cloudclassroom_nxwy.tools.FileUtils;
import com.callerix.cloudclassroom_nxwy.tools.NetworkClient;
import com.callerix.cloudclassroom_nxwy.ui.DownloadManagerActivity;
import com.callerix.cloudclassroom_nxwy.view.RoundProgressBar;
import com.callerix.cloudclassroom_nxwy.view.dialog.AlertDialogBuilder;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * Public and replaced by reference in the constructor and in setData; every group and child
     * lookup indexes into it directly.
     */
    public List<DownloadManager> downloadList = new ArrayList<>();
    private DownloadManagerActivity activity;
    private LayoutInflater inflater;
    /**
     * Decides whether each child row shows its checkbox; change it through setSelectMode so the
     * rows are redrawn.
     */
    private boolean selectMode = false;
    private CourseDao downloadDao;
    private DownloadViewHelper viewUpdater;
    private CourseDownloader taskManager;
    private Animation animation;
    private NetworkClient networkHelper;
    /**
     * Holds the course number of the child whose download area was clicked last.
     */
    private String currentCourseNo;

    /**
     * The DAO, network client and task manager are app-wide instances taken from the activity; the
     * task manager is the DownloadCourseService instance, used through the CourseDownloader type.
     */
    public DownloadExpandableAdapter(DownloadManagerActivity activity, List<DownloadManager> downloadList, LayoutInflater inflater) {
        this.activity = activity;
        this.downloadList = downloadList;
        this.inflater = inflater;
        this.selectMode = false;

        viewUpdater = new DownloadViewHelper(this.activity);
        animation = AnimationUtils.loadAnimation(this.activity, R.anim.tip);
        animation.setInterpolator(new LinearInterpolator());

        downloadDao = CourseDao.getInstance(this.activity);
        networkHelper = NetworkClient.getInstance(this.activity);
        taskManager = DownloadCourseService.getInstance(this.activity);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {


        // Needs the group's Scorm list to be non-null; for a null list getChildrenCount returns 0,
        // so no child is requested.
        return downloadList.get(groupPosition).getmScorms().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is the child's position within its group, so it is unique only inside one group.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so the listener and
        // views set below always belong to this child.
        View v = inflater.inflate(R.layout.item_download_childs, null);
        RelativeLayout downloadTools = (RelativeLayout) v.findViewById(R.id.rl_item);
        final ImageView playIcon;
        final RoundProgressBar progressBar;
        final CheckBox checkBox;
        TextView num;
        final TextView size;
        final TextView statusText;
        TextView name = (TextView) v.findViewById(R.id.tv_name);
        ImageView iconView;

        checkBox = (CheckBox) v.findViewById(R.id.checkBox);
        size = (TextView) v.findViewById(R.id.tv_size);
        LinearLayout ll_view = (LinearLayout)v.findViewById(R.id.ll_View);
        num = (TextView) v.findViewById(R.id.tv_num);
        View rl_right = v.findViewById(R.id.rl_right);
        statusText= (TextView) v.findViewById(R.id.tv_status);
        iconView = (ImageView) v.findViewById(R.id.iv);// 图标
        progressBar = (RoundProgressBar) v.findViewById(R.id.rpb);// 进度条背景
        playIcon = (ImageView) v.findViewById(R.id.pb);// 进度条
        final ImageView downIcon = (ImageView) v.findViewById(R.id.iv_down);// 开始图标
        final Scorm scorm = (Scorm) getChild(groupPosition, childPosition);
        final Course course = downloadList.get(groupPosition).getmCourse();
        final int type = course.getCourseware_type();

        // courseware types 7, 1 and 3 are media, 2 is a pdf
        if (type == 7 || type == 1 || type == 3) {

            // For type 1 the mp4 icon is used unless the sco id ends in "_mp3"; type 3 always gets
            // the mp3 icon, whatever the id. Other types except 2 keep the layout's default icon.
            if (!scorm.getCourse_sco_id().endsWith("_mp3") && type != 3) {
                iconView.setImageResource(R.drawable.icon_mp4);
            } else {
                iconView.setImageResource(R.drawable.icon_mp3);
            }
        } else if (type == 2) {
            iconView.setImageResource(R.drawable.icon_pdf);
        }

        name.setText(scorm.getSco_name());  //显示文件的名称
        // The number is the first path segment of sco_url minus its first three characters; for
        // example "sco12/index.html" gives "sco12", then "12". A segment shorter than three
        // characters makes substring throw.
        num.setText(scorm.getSco_url().split("/")[0].substring(3));  //显示文件的序号

        // init view or update has download view
        viewUpdater.updateView(scorm.getCourse_sco_id(), downIcon, progressBar, playIcon, statusText);

        // Both overloads run before the status check below, which replaces what they set for
        // status-5 items.
        viewUpdater.updateView(scorm.getCourse_sco_id(), progressBar, downIcon, size, playIcon, statusText);
        // The checkbox mirrors the Scorm's own flag; only its visibility depends on select mode.
        checkBox.setChecked(scorm.getFlag());
        checkBox.setVisibility(View.VISIBLE);
        // show the checkbox only in select mode
        if (selectMode) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
        // The record is dereferenced without a null check, so every shown Scorm must have a stored
        // download row.
        Download_Course ds = downloadDao.findDownloadCourseBySco(scorm.getCourse_sco_id());
        if (ds.getStatus() == 5) {
            downIcon.setImageResource(R.drawable.download_play);
            statusText.setVisibility(View.GONE);
            playIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            size.setVisibility(View.VISIBLE);
            long fileSize = 0;
            // Type 7 measures the path stored in the record; other types measure the course
            // subdirectory named by the course number and the first segment of sco_url.
            if(course.getCourseware_type()==7){
                fileSize = FileUtils.getFileSize(new File(ds.getPath()));
            }else{
                String filePath = MyApplication.getCourseSubDir(course.getCourse_no(),scorm.getSco_url().split("/")[0]);
                fileSize = FileUtils.getFileSize(new File(filePath));
            }
            size.setText(FileUtils.formatSize(fileSize));
        } else {
            size.setVisibility(View.GONE);
            // Only rows whose status is not 5 get a listener, so clicking a status-5 row's right
            // area does nothing here.
            rl_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentCourseNo = course.getCourse_no();
                    toggleDownload(scorm, downIcon, playIcon, progressBar, statusText);
                }
            });
        }
        return v;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 for a null Scorm list instead of throwing.
        List <Scorm> scorms = downloadList.get(groupPosition).getmScorms();
        if(scorms != null){
            return scorms.size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return downloadList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return downloadList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // Group rows are also inflated fresh and show only the course name.
        View v = inflater.inflate(R.layout.item_download_group, null);
        RelativeLayout ll = (RelativeLayout) v.findViewById(R.id.rl_item);
        TextView name = (TextView) v.findViewById(R.id.tv_name);

        name.setText(downloadList.get(groupPosition).getmCourse().getCourse_name());

        return v;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Keeps the caller's list itself, not a copy, and redraws.
     */
    public void setData(List<DownloadManager> downloadList) {
        this.downloadList = downloadList;
        notifyDataSetChanged();
    }
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    /**
     * Reads the status from the DAO rather than from the row. Status 5 is a no-op; 2 cancels and
     * notifies; 3 pauses and advances the queue; 7 becomes 4 and 1 becomes 6, both showing the
     * pause icon; any other status starts a download.
     */
    public void toggleDownload(final Scorm scorm, ImageView downIcon, ImageView playIcon, RoundProgressBar progressBar, TextView statusText) {

        int status = downloadDao.findDownloadStatus(scorm.getCourse_sco_id());
        if (status == 5)
            return;
        if (status == 2) {
            HttpHandler<File> handler = CourseDownloader.handlers.get(scorm.getCourse_sco_id());
            if (handler != null) {
                handler.cancel();
                // The record is deleted only when a live handler was found; without one the row
                // stays in the DAO.
                downloadDao.deleteDownloadCourse(scorm.getCourse_sco_id());
            }
            // The handler registered for this sco id, if any, receives what=100 with the sco id as
            // obj.
            if(MyApplication.getHandlerForType(scorm.getCourse_sco_id())!=null){
                Message msg = new Message();
                msg.what = 100;
                msg.obj = scorm.getCourse_sco_id();
                MyApplication.getHandlerForType(scorm.getCourse_sco_id()).sendMessage(msg);
            }
        } else if (status == 3) {

            HttpHandler<File> handler = CourseDownloader.handlers.get(scorm.getCourse_sco_id());
            if (handler != null) {
                handler.cancel();
            }
            downloadDao.updateDownloadCourseStatus(scorm.getCourse_sco_id(), 4);
            // Stored and shown as 4 even when no handler was running (the app was restarted), so
            // the next queued item starts either way.
            taskManager.updateStatus(scorm.getCourse_sco_id(), 4);
            // Called after the status has been written as 4, so the paused item is not picked
            // again.
            taskManager.startNextDownload();

        } else if (status == 7) {
            // Only the database changes here; taskManager's in-memory status is not updated,
            // unlike the status-3 branch.
            downloadDao.updateDownloadCourseStatus(scorm.getCourse_sco_id(), 4);
            downIcon.setImageResource(R.drawable.download_pause);
            statusText.setText(R.string.download_pause);
        } else if (status == 1) {
            // Stored as 6; the row is switched to the pause icon and text directly.
            downloadDao.updateDownloadCourseStatus(scorm.getCourse_sco_id(), 6);
            downIcon.setImageResource(R.drawable.download_pause);
            statusText.setText(R.string.download_pause);
        } else {
            // For example, a status of 4 or 6 falls through to here and restarts the item.
            startDownload(scorm.getCourse_sco_id());
        }
    }

    public void startDownload(final String sco_id) {
        // Type 1 dispatches at once; type 2 asks for confirmation first; any other value only
        // shows a toast.
        if (networkHelper.getNetworkType() == 1) {
            taskManager.dispatchDownload(sco_id);
        } else if (networkHelper.getNetworkType() == 2) {
            AlertDialogBuilder dlg = new AlertDialogBuilder(activity);
            dlg.setTitle(R.string.Customdialog_title);
            dlg.setMessage(R.string.Customdialog_down);
            dlg.setPositiveButton(R.string.Customdialog_rightDown, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The application flag is set before dispatching, and only on confirmation.
                    MyApplication.setFlag(true);
                    taskManager.dispatchDownload(sco_id);
                }
            });
            dlg.setNegativeButton(R.string.Customdialog_left, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining only closes the dialog; nothing is dispatched.
                    dialog.dismiss();
                }
            });
            dlg.create().show();
        } else {
            AlertUtils.showToast(activity, R.string.network_not_available, Toast.LENGTH_SHORT);
        }
    }


}
