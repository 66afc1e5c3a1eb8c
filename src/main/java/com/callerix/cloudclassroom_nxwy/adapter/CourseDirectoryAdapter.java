/*
 * Backs an expandable list of course directories. Each Directory is a group row built from its own
 * Scorm, and its Scorm list supplies the child rows. Binding a row looks up the stored course,
 * download status and enrollment through CourseDao, and writes the shared fields course and
 * coursewareType, which later click handlers read at click time. A row click picks its action from
 * coursewareType: play in place through selectScorm, open a PDF screen, open a study screen (first
 * fetching and unzipping a data archive when data.xml is absent) or open a web video screen. A
 * click on the progress area moves the download status through handleDownloadAction, and the
 * selection is kept as a group index plus a child index, where -1 means the group row itself.
 */
package com.callerix.cloudclassroom_nxwy.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.Course;
import com.callerix.cloudclassroom_nxwy.bean.Directory;
import com.callerix.cloudclassroom_nxwy.bean.Scorm;
import com.callerix.cloudclassroom_nxwy.database.CourseDao;
import com.callerix.cloudclassroom_nxwy.download.CourseDownloader;
import com.callerix.cloudclassroom_nxwy.download.DownloadCourseService;
import com.callerix.cloudclassroom_nxwy.download.DownloadViewHelper;
import com.callerix.cloudclassroom_nxwy.tools.AlertUtils;
import com.callerix.cloudclassroom_nxwy.tools.FileUtils;
import com.callerix.cloudclassroom_nxwy.tools.NetworkClient;
import com.callerix.cloudclassroom_nxwy.tools.NumberUtil;
import com.callerix.cloudclassroom_nxwy.tools.ZipUtils;
import com.callerix.cloudclassroom_nxwy.ui.CourseDetailOneActivity;
import com.callerix.cloudclassroom_nxwy.ui.PDFActivity;
import com.callerix.cloudclassroom_nxwy.ui.StudyActivity;
import com.callerix.cloudclassroom_nxwy.ui.WebVideoActivity;
import com.callerix.cloudclassroom_nxwy.ui.fragment.DirectoryFragment;
import com.callerix.cloudclassroom_nxwy.view.RoundProgressBar;
import com.callerix.cloudclassroom_nxwy.view.dialog.AlertDialogBuilder;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.List;
import java.util.Map;

public class CourseDirectoryAdapter extends BaseExpandableListAdapter {

    /**
     * 选中的Group
     */
    private int selectedGroup = 0;
    /**
     * 选中的Child
     */
    private int selectedChild = -1;
    /**
     * Used for resources, toasts, the delete dialog and starting every screen this adapter opens.
     */
    private Activity activity;
    /**
     * Supplies loadingDialog, playScorm and updateCourseState, and is the context for the network
     * confirmation dialogs.
     */
    private CourseDetailOneActivity courseDetailActivity;
    /**
     * Told to refreshList after a downloaded item is deleted, so the fragment's own view is
     * redrawn along with this adapter.
     */
    private DirectoryFragment directoryFragment;
    private LayoutInflater inflater;
    /**
     * Group i is directories.get(i); its getmScorm() is the group row's item, and its getmScorms()
     * holds the child rows.
     */
    private List<Directory> directories;
    /**
     * Holds the last Intent built by openStudyCourse, openPdf or openWebVideo. UnzipTask starts
     * whatever this field holds when unzipping ends, so openStudyCourse fills it before it starts
     * the data download.
     */
    private Intent intent;
    /**
     * 课程类型
     */
    private int coursewareType;
    /**
     * The database layer is read on every bind and every click, so rows show the stored status
     * rather than a cached one.
     */
    private CourseDao courseDao;
    private NetworkClient networkUtil;
    private CourseDownloader downloadTaskManager;
    /**
     * 显示下载进度的控件
     */
    public Map<String, TextView> progressTextViews;
    /**
     * Same map object as CourseDownloader.playIcons.
     */
    public Map<String, ImageView> progressImageViews;
    /**
     * Loaded from R.anim.tip with a linear interpolator, so any rotation runs at a constant speed.
     */
    private Animation rotateAnimation;
    /**
     * Set from the course field on each progress-area click; showDeleteDialog reads it to find the
     * folder to remove.
     */
    private String courseNo;
    /**
     * Overwritten by every getGroupView call with the course of that group's Scorm. Child rows,
     * click handlers, openStudyCourse and openWebVideo then read the value the most recent group
     * bind left here.
     */
    private Course course;
    /**
     * Draws the download icon, progress ring, play icon and status for a course_sco_id.
     */
    private DownloadViewHelper downloadViewHelper;
    /**
     * Passed with the course id and assignId to hasUserCourse to decide enrollment, and sent as
     * user_course_id to every opened screen.
     */
    private int userCourseId;
    private int assignId;

    public CourseDirectoryAdapter(CourseDetailOneActivity courseDetailActivity,
                                  Activity activity, DirectoryFragment directoryFragment,
                                  LayoutInflater inflater, List<Directory> directories, String courseNo,
                                  int userCourseId, int assignId) {
        this.activity = activity;
        this.courseDetailActivity = courseDetailActivity;
        this.inflater = inflater;
        this.directories = directories;
        this.directoryFragment = directoryFragment;
        this.courseNo = courseNo;
        this.userCourseId = userCourseId;
        this.assignId = assignId;
        // The helpers below come from singletons or static state, so each adapter instance shares
        // them with the rest of the app.
        downloadViewHelper = new DownloadViewHelper(activity);
        rotateAnimation = AnimationUtils.loadAnimation(activity, R.anim.tip);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        courseDao = CourseDao.getInstance(activity);
        networkUtil = NetworkClient.getInstance(activity);
        downloadTaskManager = DownloadCourseService.getInstance(activity);
        progressTextViews = CourseDownloader.percentTexts;
        progressImageViews = CourseDownloader.playIcons;
        // If the first directory has children, its first child starts out selected. Otherwise
        // (an empty or null child list, as getChildrenCount allows) selectedChild stays -1, which
        // means the group row itself is selected.
        if (this.directories.size() > 0) {
            if (this.directories.get(0).getmScorms() != null && this.directories.get(0).getmScorms().size() > 0) {
                selectedChild = 0;
            }

        }

    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Fails if the group's Scorm list is null. The list view only asks for positions below
        // getChildrenCount, which is 0 for a null list, so such groups are never asked.
        return directories.get(groupPosition).getmScorms().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        // Ids are plain positions, and hasStableIds returns true, so an id only stays stable while
        // the directory order is unchanged.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        List<Scorm> scormList = directories.get(groupPosition).getmScorms();
        if (scormList != null) {
            return scormList.size();
        } else {
            return 0;
        }
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        // A fresh view is inflated on every call and convertView is ignored, so each bind gets new
        // listeners bound to the current group and child positions.
        View view = inflater.inflate(R.layout.item_child, null);
        final TextView name = (TextView) view.findViewById(R.id.tv_name);
        final TextView id = (TextView) view.findViewById(R.id.id);
        final FrameLayout pbLayout = (FrameLayout) view.findViewById(R.id.rl_pb);

        final RoundProgressBar progressBar = (RoundProgressBar) view.findViewById(R.id.rpb);
        final ImageView playIcon = (ImageView) view.findViewById(R.id.pb);
        final ImageView downIcon = (ImageView) view.findViewById(R.id.iv_down);
        final TextView progressPercent = (TextView) view.findViewById(R.id.tv_size);
        final TextView status = (TextView) view.findViewById(R.id.tv_status);
        status.setVisibility(View.GONE);
        final Scorm scorm = (Scorm) getChild(groupPosition, childPosition);
        if (scorm != null) {
            name.setText(scorm.getSco_name());
            // The id text is the first path segment of sco_url without its first three characters;
            // for example, "abc12/index.html" gives "abc12", which becomes "12".
            id.setText((scorm.getSco_url().split("/"))[0].substring(3));
        }
        // With status 5 (stored once a download completes, per handleDownloadAction), the size of
        // the unpacked folder is shown; the folder is the course sub-dir for the course field's
        // number and the first sco_url segment.
        int downloadStatus = courseDao.findDownloadStatus(scorm.getCourse_sco_id());
        if (downloadStatus == 5) {
            progressPercent.setText(FileUtils.formatSize(FileUtils.getFileSize(new File(MyApplication.getCourseSubDir(course.getCourse_no(),
                    scorm.getSco_url().split("/")[0])))));
        } else {
            progressPercent.setText("");
        }
        // At this point coursewareType still holds the value written by the previously bound row,
        // because this row's own type is only set further down.
        if (selectedGroup == groupPosition && selectedChild == childPosition && coursewareType == 1) {
            name.setTextColor(activity.getResources().getColor(R.color.single_check));
            id.setTextColor(activity.getResources().getColor(R.color.single_check));
        } else {
            id.setTextColor(activity.getResources().getColor(R.color.darker_gray));
            name.setTextColor(activity.getResources().getColor(R.color.darker_gray));
        }
        Course childCourse = courseDao.findCourse(scorm.getCourse_id());
        // From here on, coursewareType holds this child's own type, or 2 (pdf) when its course is
        // not stored, as for a group. The row click handler reads the field when it is clicked,
        // not this value.
        coursewareType = 2;
        if (childCourse != null) {
            coursewareType = childCourse.getCourseware_type();
        }
        // Download controls are shown only when the user holds this course; otherwise the click
        // handler below also refuses with a toast.
        boolean hasUserCourse = courseDao.hasUserCourse(scorm.getCourse_id(), userCourseId, assignId);
        if (hasUserCourse) {
            pbLayout.setVisibility(View.VISIBLE);
            progressPercent.setVisibility(View.VISIBLE);
            status.setVisibility(View.VISIBLE);
            pbLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // courseNo is refreshed before the action, so a delete confirmed from this row
                    // removes the folder under the current course number.
                    courseNo = course.getCourse_no();
                    handleDownloadAction(scorm, downIcon, playIcon, progressBar, status);
                }
            });
        } else {
            pbLayout.setVisibility(View.GONE);
            progressPercent.setVisibility(View.GONE);
            status.setVisibility(View.GONE);
        }

        // Both updateView overloads are called; the second one also receives the size text, so
        // together they set every download widget of the row from the stored status.
        downloadViewHelper.updateView(scorm.getCourse_sco_id(), downIcon, progressBar, playIcon, status);
        downloadViewHelper.updateView(scorm.getCourse_sco_id(), progressBar, downIcon, progressPercent, playIcon, status);

        View ll_View = view.findViewById(R.id.ll_View);
        ll_View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enrollment and status are re-read at click time, so a download that finished
                // after the row was drawn is taken into account.
                boolean hasUserCourse = courseDao.hasUserCourse(scorm.getCourse_id(), userCourseId, assignId);
                boolean isDownloadCompleted = courseDao.isDownloadCompleted(scorm.getCourse_sco_id());
                int downLoadStatus = courseDao.findDownloadStatus(scorm.getCourse_sco_id());
                if (hasUserCourse) {
                    // Any type other than 1, 2, 3 or 5 falls through the switch, and the click
                    // does nothing.
                    switch (coursewareType) {
                        case 1:
                            playWithNetworkCheck(isDownloadCompleted, groupPosition, childPosition, scorm);
                            break;
                        case 2: // pdf
                            // A finished PDF opens from local storage; otherwise the click starts
                            // its download instead of opening anything.
                            if (downLoadStatus == 5) {
                                openPdf(scorm, course.getCourse_no());
                            } else {
                                downloadCourse(scorm.getCourse_sco_id());
                            }
                            break;
                        case 3: // sco
                            openStudyCourse(isDownloadCompleted, downLoadStatus, scorm);
                            break;
                        case 5:// video
                            openWebVideo(scorm);
                            break;
                    }
                } else {
                    AlertUtils.showToast(activity, R.string.tv_jion_course, Toast.LENGTH_SHORT);
                }

            }
        });

        return view;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return directories.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return directories.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // As in getChildView, a new view is inflated on every call and convertView is not reused.
        View view = inflater.inflate(R.layout.item_pather, null);
        final TextView name = (TextView) view.findViewById(R.id.tv_name);
        final TextView id = (TextView) view.findViewById(R.id.id);
        final FrameLayout pbLayout = (FrameLayout) view.findViewById(R.id.rl_pb);

        final RoundProgressBar progressBar = (RoundProgressBar) view.findViewById(R.id.rpb);
        final ImageView playIcon = (ImageView) view.findViewById(R.id.pb);
        final ImageView downIcon = (ImageView) view.findViewById(R.id.iv_down);
        final TextView progressPercent = (TextView) view.findViewById(R.id.tv_size);
        final TextView status = (TextView) view.findViewById(R.id.tv_status);
        status.setVisibility(View.GONE);
        final TextView moduleNum = (TextView) view.findViewById(R.id.tv_num);
        final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.Fl);

        // The group row is highlighted only when it is selected with no child (selectedChild -1),
        // as selectScorm records for a group play.
        if (selectedGroup == groupPosition && selectedChild == -1 && coursewareType == 1) {
            name.setTextColor(activity.getResources().getColor(R.color.single_check));
            id.setTextColor(activity.getResources().getColor(R.color.single_check));
        } else {
            name.setTextColor(activity.getResources().getColor(R.color.black));
            id.setTextColor(activity.getResources().getColor(R.color.black));
        }
        // The group's own Scorm decides the course field and coursewareType for this row and for
        // the binds that follow it.
        final Scorm scorm = this.directories.get(groupPosition).getmScorm();
        course = courseDao.findCourse(scorm.getCourse_id());
        coursewareType = 2;
        if (course != null) {
            coursewareType = course.getCourseware_type();
        }

        int downloadStatus = courseDao.findDownloadStatus(scorm.getCourse_sco_id());
        boolean hasUserCourse = courseDao.hasUserCourse(scorm.getCourse_id(), userCourseId, assignId);
        List<Scorm> scormList = this.directories.get(groupPosition).getmScorms();
        name.setText(scorm.getSco_name());
        // Groups are numbered from 1: position 0 shows "1" as its id, and NumberUtil.format(1) in
        // the module number.
        int number = groupPosition + 1;
        id.setText(number + "");
        moduleNum.setText(NumberUtil.format(number));

        // A group with children gets the gray1 background and its module number, and its download
        // frame is hidden.
        if (scormList != null && scormList.size() > 0) { // 但是不允许被选中点击
            view.setBackgroundColor(activity.getResources().getColor(R.color.gray1));
            frameLayout.setVisibility(View.GONE);
            moduleNum.setVisibility(View.VISIBLE);
        } else {
            frameLayout.setVisibility(View.VISIBLE);
            moduleNum.setVisibility(View.GONE);
        }

        // Download controls appear only for enrolled groups that have an empty, non-null child
        // list, and stay hidden for PDFs even then.
        if (isEmptyAndSelectable(scormList, hasUserCourse)) {
            if (coursewareType != 2) {
                pbLayout.setVisibility(View.VISIBLE);
                progressPercent.setVisibility(View.VISIBLE);
                status.setVisibility(View.VISIBLE);
            } else {
                pbLayout.setVisibility(View.GONE);
                progressPercent.setVisibility(View.GONE);
                status.setVisibility(View.GONE);
            }
            // Same rule as in getChildView: the folder size shows only for status 5.
            if (downloadStatus == 5) {
                progressPercent.setText(FileUtils.formatSize(FileUtils.getFileSize(new File(MyApplication.getCourseSubDir(course.getCourse_no(),
                        scorm.getSco_url().split("/")[0])))));
            } else {
                progressPercent.setText("");
            }


            downloadViewHelper.updateView(scorm.getCourse_sco_id(), downIcon, progressBar, playIcon, status);
            downloadViewHelper.updateView(scorm.getCourse_sco_id(), progressBar, downIcon, progressPercent, playIcon, status);

            pbLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    courseNo = course.getCourse_no();
                    // The Scorm is fetched again from directories at click time, so a list swapped
                    // in by updateData is used.
                    final Scorm scorm = directories.get(groupPosition).getmScorm();
                    handleDownloadAction(scorm, downIcon, playIcon, progressBar, status);
                }
            });
        } else {
            pbLayout.setVisibility(View.GONE);
            progressPercent.setVisibility(View.GONE);
            status.setVisibility(View.GONE);
        }

        View ll_View = view.findViewById(R.id.ll_View);
        ll_View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 如果有子，无法跳转和下载
                 */
                List<Scorm> scormList = directories.get(groupPosition).getmScorms();
                // Only a non-null, empty child list lets a group click act; a group with a null
                // list does nothing here, although getChildrenCount counts it as having no
                // children.
                if (scormList != null && scormList.size() == 0) {
                    Scorm scorm = directories.get(groupPosition).getmScorm();
                    boolean hasUserCourse = courseDao.hasUserCourse(scorm.getCourse_id(), userCourseId, assignId);
                    boolean isDownloadCompleted = courseDao.isDownloadCompleted(scorm.getCourse_sco_id());
                    int downLoadStatus = courseDao.findDownloadStatus(scorm.getCourse_sco_id());
                    if (hasUserCourse) {
                        switch (coursewareType) {
                            case 1:
                                // Passing -1 as the child makes selectScorm record the group row
                                // itself as selected.
                                playWithNetworkCheck(isDownloadCompleted, groupPosition, -1, scorm);
                                break;
                            case 2: // PDF
                                if (downLoadStatus == 5) {
                                    openPdf(scorm, course.getCourse_no());
                                } else {
                                    downloadCourse(scorm.getCourse_sco_id());
                                }

                                break;
                            case 3: // SCO
                                openStudyCourse(isDownloadCompleted, downLoadStatus, scorm);
                                break;

                            case 5:// video
                                openWebVideo(scorm);
                                break;
                        }
                    } else {
                        AlertUtils.showToast(activity, R.string.tv_jion_course, Toast.LENGTH_SHORT);
                    }
                }
            }

        });
        return view;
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
     * Returns false for a null list, so only groups with an explicitly empty list and an enrolled
     * user qualify.
     */
    public boolean isEmptyAndSelectable(List<Scorm> scormList, boolean hasUserCourse) {
        if (scormList != null && scormList.size() == 0 && hasUserCourse)
            return true;
        return false;
    }

    /**
     * Goes ahead if the content is downloaded or any network is available. Status 2 (a running
     * download, per handleDownloadAction) only shows a loading toast; otherwise the study screen
     * opens at once if data.xml exists, or after data.zip is fetched and unpacked.
     */
    public void openStudyCourse(boolean isDownloadCompleted, int downloadStatus, Scorm scorm) {
        if (isDownloadCompleted || networkUtil.isNetworkAvailable()) {
            if (downloadStatus == 2) {
                AlertUtils.showToast(activity, R.string.data_loading, Toast.LENGTH_SHORT);
            } else {
                final boolean fileExists = fileExists(MyApplication.getCourseSubDir(course.getCourse_no(),
                        scorm.getSco_url().split("/")[0]) + "/data.xml");
                // The Intent is built and stored before the branch, because the unzip path starts
                // this same field later.
                intent = new Intent(activity, StudyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("course", course);
                bundle.putInt("user_course_id", userCourseId);
                bundle.putSerializable("scrom", scorm);
                intent.putExtras(bundle);
                if (fileExists) {
                    activity.startActivity(intent);
                } else {
                    // The loading dialog stays up until DownloadCallback or UnzipTask dismisses
                    // it.
                    courseDetailActivity.loadingDialog.show();
                    final String zipPath = MyApplication.getCourseZipPath(course.getCourse_no(), scorm.getSco_url().split("/")[0]);
                    final String from = "http://courses.example/tm/course/" + course.getCourse_no() + "/"
                            + scorm.getSco_url().split("/")[0] + "/data.zip";
                    // The archive is written to the course's zip path, and DownloadCallback hands
                    // it to UnzipTask, which starts the intent when unpacking succeeds.
                    networkUtil.getHttpUtils().download(HttpRequest.HttpMethod.GET, from, zipPath, null, true, new
                            DownloadCallback());
                }
            }
        } else {
            AlertUtils.showToast(activity, R.string.network_not_available, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Plays at once when the content is downloaded or the network type is 1. Type 2 asks for
     * confirmation first, and any other type shows the no-network toast.
     */
    public void playWithNetworkCheck(boolean isDownloadCompleted, final int position, final int childPosition,
                                     final Scorm
                                             scorm) {
        if (isDownloadCompleted) {
            selectScorm(position, childPosition, scorm);
        } else if (networkUtil.getNetworkType() == 1) {
            selectScorm(position, childPosition, scorm);
        } else if (networkUtil.getNetworkType() == 2) {
            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(courseDetailActivity);
            alertDialogBuilder.setTitle(R.string.Customdialog_title);
            alertDialogBuilder.setMessage(R.string.Customdialog_play);
            alertDialogBuilder.setPositiveButton(R.string.Customdialog_rightPlay, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    selectScorm(position, childPosition, scorm);
                }
            });
            alertDialogBuilder.setNegativeButton(R.string.Customdialog_left, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialogBuilder.create().show();
        } else {
            AlertUtils.showToast(activity, R.string.network_not_available, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Playback is started before the selection changes, and notifyDataSetChanged then redraws the
     * rows so the highlight moves to the chosen row.
     */
    public void selectScorm(int position, int childPosition, Scorm scorm) {
        courseDetailActivity.playScorm(scorm);
        selectedGroup = position;
        selectedChild = childPosition;
        notifyDataSetChanged();
    }

    /**
     * The PDF is expected at 1.pdf inside the unpacked folder of the given course number and first
     * sco_url segment; the screen receives type 8 and the user course id.
     */
    public void openPdf(Scorm scorm, String courseNo) {
        String path = MyApplication.getCourseSubDir(courseNo, scorm.getSco_url().split("/")[0]);
        intent = new Intent(activity, PDFActivity.class);
        intent.putExtra("type", 8);
        intent.putExtra("scoName", scorm.getSco_name());
        intent.putExtra("PDFStr", path + "/1.pdf");
        intent.putExtra("user_course_id", userCourseId);
        activity.startActivity(intent);
    }

    /**
     * Sends the Scorm under the key "scrom" along with the course field, so the video screen gets
     * the course of the most recently bound group.
     */
    private void openWebVideo(Scorm scorm) {
        intent = new Intent(activity, WebVideoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("scrom", scorm);
        bundle.putSerializable("course", course);
        intent.putExtras(bundle);
        intent.putExtra("type", 8);
        intent.putExtra("user_course_id", userCourseId);
        activity.startActivity(intent);
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap, so only its two buttons close it.
     */
    public void showDeleteDialog(final Scorm scorm) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("删除该下载内容").setCancelable(false)
                .setPositiveButton(activity.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // On confirm, the course state is updated, then the status row is removed,
                        // the folder under the courseNo field is deleted, and both the fragment
                        // and this list are redrawn.
                        courseDetailActivity.updateCourseState();
                        courseDao.deleteDownloadCourse(scorm.getCourse_sco_id());
                        File dir = new File(MyApplication.getCourseSubDir(courseNo, scorm.getSco_url().split("/")[0]));
                        FileUtils.deleteFile(dir);
                        directoryFragment.refreshList();
                        notifyDataSetChanged();
                    }
                }).setNegativeButton(activity.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    /**
     * Any exception while checking is reported as false, the same as a missing file.
     */
    public boolean fileExists(String path) {
        try {
            File file = new File(path);
            if (file.exists()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Lets callers move the highlight without starting playback; a child of -1 selects the group
     * row.
     */
    public void setSelection(int group, int child) {
        selectedGroup = group;
        selectedChild = child;
        notifyDataSetChanged();
    }

    /**
     * assignId is kept as is, and the selection indexes are not reset to match the new list.
     */
    public void updateData(List<Directory> directories, int userCourseId) {
        this.directories = directories;
        this.userCourseId = userCourseId;
        notifyDataSetChanged();
    }

    /**
     * handleDownloadAction passes the status text view as the last argument, so that view is the
     * one hidden here, and the ring is set back to 0 of 100.
     */
    public void resetDownloadView(ImageView downIcon, ImageView playIcon, RoundProgressBar progressBar,
                                  TextView
                                          progressPercent) {
        downIcon.setImageResource(R.drawable.download_normal);
        playIcon.setVisibility(View.GONE);
        playIcon.clearAnimation();
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressPercent.setVisibility(View.GONE);
    }

    /**
     * Network type 1 dispatches at once, type 2 asks first, and any other type only shows a toast;
     * no flag is set, unlike downloadCourseOnMobile.
     */
    public void downloadCourse(final String courseScoId) {
        if (networkUtil.getNetworkType() == 1) {
            downloadTaskManager.dispatchDownload(courseScoId);
        } else if (networkUtil.getNetworkType() == 2) {
            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(courseDetailActivity);
            alertDialogBuilder.setTitle(R.string.Customdialog_title);
            alertDialogBuilder.setMessage(R.string.Customdialog_down);
            alertDialogBuilder.setPositiveButton(R.string.Customdialog_rightDown,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            downloadTaskManager.dispatchDownload(courseScoId);
                        }
                    });
            alertDialogBuilder.setNegativeButton(R.string.Customdialog_left,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });
            alertDialogBuilder.create().show();
        } else {
            AlertUtils.showToast(activity, R.string.network_not_available, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 下载前按网络类型提示，确认后设置标记再下载
     */
    public void downloadCourseOnMobile(final String courseScoId) {
        if (networkUtil.getNetworkType() == 1) {
            downloadTaskManager.dispatchDownload(courseScoId);
        } else if (networkUtil.getNetworkType() == 2) {
            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(courseDetailActivity);
            alertDialogBuilder.setTitle(R.string.Customdialog_title);
            alertDialogBuilder.setMessage(R.string.Customdialog_down);
            alertDialogBuilder.setPositiveButton(R.string.Customdialog_rightDown,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            MyApplication.setFlag(true);
                            downloadTaskManager.dispatchDownload(courseScoId);
                        }
                    });
            alertDialogBuilder.setNegativeButton(R.string.Customdialog_left,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });
            alertDialogBuilder.create().show();
        } else {
            AlertUtils.showToast(activity, R.string.network_not_available, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 点击下载管理
     */
    public void handleDownloadAction(Scorm scorm, ImageView downIcon, ImageView playIcon, RoundProgressBar
            progressBar, TextView status) {
        // The stored status picks the action. 5 asks to delete the files; 2 cancels a running
        // handler; 3 and 7 are set to 4; 1 is set to 6; any other value starts a download.
        int downloadStatus = courseDao.findDownloadStatus(scorm.getCourse_sco_id());

        if (downloadStatus == 5) {
            showDeleteDialog(scorm); // 已下载完成删除文件
        } else if (downloadStatus == 2) { // 下载中,单击取消
            // The row is deleted and the view reset only when a handler is registered for this id,
            // but the next queued download is started either way.
            HttpHandler<File> handler = CourseDownloader.handlers.get(scorm.getCourse_sco_id());
            if (handler != null) {
                handler.cancel();
                courseDao.deleteDownloadCourse(scorm.getCourse_sco_id());
                resetDownloadView(downIcon, playIcon, progressBar, status);
                notifyDataSetChanged();
            }
            downloadTaskManager.startNextDownload(); // 开始下载下一个
        } else if (downloadStatus == 3) { // 等待
            // The row is stored and shown as 4 even when no handler runs it (the app was restarted).
            HttpHandler<File> handler = CourseDownloader.handlers.get(scorm.getCourse_sco_id());
            if (handler != null) {
                handler.cancel();
            }
            // The new status is written both to the database and to the download service, so the
            // two stay in agreement.
            courseDao.updateDownloadCourseStatus(scorm.getCourse_sco_id(), 4);
            downloadTaskManager.updateStatus(scorm.getCourse_sco_id(), 4);
            downloadTaskManager.startNextDownload(); // 开始下载下一个
        } else if (downloadStatus == 7) {// 更新课程状态
            // Unlike status 3, no other download is started here.
            courseDao.updateDownloadCourseStatus(scorm.getCourse_sco_id(), 4);
            downloadTaskManager.updateStatus(scorm.getCourse_sco_id(), 4);
        } else if (downloadStatus == 1) {
            courseDao.updateDownloadCourseStatus(scorm.getCourse_sco_id(), 6);
            downloadTaskManager.updateStatus(scorm.getCourse_sco_id(), 6);
        } else {
            downloadCourseOnMobile(scorm.getCourse_sco_id());
        }
    }

    /**
     * Receives the result of the data.zip request started by openStudyCourse.
     */
    private class DownloadCallback extends RequestCallBack<File> {
        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            File file = responseInfo.result;
            // The zip is unpacked for HTTP 200, or 206 when an earlier part was resumed, with a
            // result file; otherwise the dialog goes and the error shows, as on failure.
            if ((responseInfo.statusCode == 200 || responseInfo.statusCode == 206) && file != null) {
                (new UnzipTask()).execute(file.getAbsolutePath());
            } else {
                if (courseDetailActivity.loadingDialog.isShowing()) {
                    courseDetailActivity.loadingDialog.dismiss();
                }
                Toast.makeText(activity, "下载数据文件出错", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // Any transport error ends the same way as a bad response: the dialog closes and an
            // error toast shows.
            if (courseDetailActivity.loadingDialog.isShowing()) {
                courseDetailActivity.loadingDialog.dismiss();
            }
            Toast.makeText(activity, "下载数据文件出错", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unpacks the archive off the main thread and then opens the study screen on the main thread.
     */
    private class UnzipTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            // The result stays 0 if unzipping throws, and becomes 2 only when unzipFile returns
            // normally.
            int result = 0;
            try {
                ZipUtils.unzipFile(params[0]);
                result = 2;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            onUnzipFinished(result);
        }

        protected void onUnzipFinished(Integer result) {
            super.onPostExecute(result);
            if (result == 2) {
                // On success, the dialog is dismissed only while the detail activity is not
                // finishing.
                if (courseDetailActivity.loadingDialog.isShowing() && !courseDetailActivity.isFinishing()) {
                    courseDetailActivity.loadingDialog.dismiss();
                }
                // Starts whatever Intent the shared intent field holds now, normally the study
                // Intent built in openStudyCourse.
                activity.startActivity(intent);
            } else {
                if (courseDetailActivity.loadingDialog.isShowing()) {
                    courseDetailActivity.loadingDialog.dismiss();
                }
                Toast.makeText(activity, "下载数据文件出错", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
