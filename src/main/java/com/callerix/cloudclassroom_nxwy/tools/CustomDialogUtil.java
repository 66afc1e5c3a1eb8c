/*
 * Builds system-level download prompts with CustomDialog. PopDownDialog changes nothing until the
 * user picks: continue resumes the next download if the DAO reports one downloading, and cancel
 * cancels each waiting course's HTTP handler and marks it PAUSE. PopVideoDialog pauses all waiting
 * courses first, then offers to resume. Every button in both dialogs sets MyApplication's index to
 * 1 before dismissing.
 */
package com.callerix.cloudclassroom_nxwy.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

import com.callerix.cloudclassroom_nxwy.DownloadStatus;
import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.Download_Course;
import com.callerix.cloudclassroom_nxwy.database.CourseDao;
import com.callerix.cloudclassroom_nxwy.download.CourseDownloader;
import com.callerix.cloudclassroom_nxwy.view.CustomDialog;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.util.List;

public class CustomDialogUtil {

	/***
	 * 弹出对话框
	 */
	public static void PopDownDialog(Context context, final CourseDao dbHelper,
			final CourseDownloader downloadCourseManager) {
		// 利用自定义类
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle(R.string.Customdialog_title);
		builder.setMessage(R.string.Customdialog_down);
		builder.setPositiveButton(R.string.Customdialog_rightDown,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// startNextDownload is called only when the DAO still reports a course in
						// the downloading state; otherwise the button just closes the dialog.
						if (dbHelper.hasDownloadingCourses() == true) {
							downloadCourseManager.startNextDownload();
						}
						MyApplication.setIndex(1);
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(R.string.Customdialog_left,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						MyApplication.setIndex(1);
						// Handlers come from the static CourseDownloader map keyed by SCO id. A
						// course with no live handler is still marked PAUSE.
						List<Download_Course> waitingCourses = dbHelper
								.findWaitingCourses();
						for (int i = 0; i < waitingCourses.size(); i++) {
							String scoId = waitingCourses.get(i).getCourse_sco_id();
							HttpHandler<File> handler = CourseDownloader.handlers
									.get(scoId);
							if (handler != null) {
								handler.cancel();
							}

							dbHelper.updateDownloadCourseStatus(scoId,
									DownloadStatus.PAUSE);
						}

						dialog.dismiss();

					}
				});
		CustomDialog downloadDialog = builder.create();

		// TYPE_SYSTEM_ALERT needs the system alert window permission, and it lets the dialog show
		// from a Context that is not an activity.
		downloadDialog.getWindow().setType(
				(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT));// 设置优先级，使其在其他应用上层显示
		downloadDialog.show();
	}

	/***
	 * 弹出对话框
	 */
	public static void PopVideoDialog(Context context,
			final CourseDao dbHelper,
			final CourseDownloader downloadCourseManager) {

		// Unlike PopDownDialog, every waiting course is paused and its handler cancelled before
		// the dialog appears, so the prompt is a choice to resume rather than to stop.
		List<Download_Course> waitingCourses = dbHelper
				.findWaitingCourses();

		for (int i = 0; i < waitingCourses.size(); i++) {
			String scoId = waitingCourses.get(i).getCourse_sco_id();
			HttpHandler<File> handler = CourseDownloader.handlers
					.get(scoId);
			if (handler != null) {
				handler.cancel();
			}

			dbHelper.updateDownloadCourseStatus(scoId,
					DownloadStatus.PAUSE);
		}

		// 利用自定义类
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle(R.string.Customdialog_title);
		builder.setMessage(R.string.Customdialog_down);
		builder.setPositiveButton(R.string.Customdialog_rightDown,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Runs after the pause loop above, so the result depends on whether the
						// DAO still counts any course as downloading.
						if (dbHelper.hasDownloadingCourses() == true) {
							downloadCourseManager.startNextDownload();
						}
						MyApplication.setIndex(1);
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(R.string.Customdialog_left,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel leaves the courses paused as set above.
						MyApplication.setIndex(1);
						dialog.dismiss();

					}
				});
		CustomDialog downloadDialog = builder.create();

		downloadDialog.getWindow().setType(
				(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT));// 设置优先级，使其在其他应用上层显示
		downloadDialog.show();
	}

}
