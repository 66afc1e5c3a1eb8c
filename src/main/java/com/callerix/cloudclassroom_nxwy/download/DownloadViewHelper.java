package com.callerix.cloudclassroom_nxwy.download;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.DownloadStatus;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.Download_Course;
import com.callerix.cloudclassroom_nxwy.database.CourseDao;
import com.callerix.cloudclassroom_nxwy.tools.FileUtils;
import com.callerix.cloudclassroom_nxwy.view.RoundProgressBar;

import java.io.File;

/**
 * Shows a sco's download state (the download_course status, 0 to 7) on the views of a list row,
 * and registers the views with CourseDownloader so that a running download keeps them current.
 */
public class DownloadViewHelper {

	private Context context;

	public DownloadViewHelper(Context context) {
		this.context = context;
	}

	/** Binds the state views of a row: start icon, progress ring, state icon and state text. */
	public void updateView(String courseScoID, ImageView downloadIcon, RoundProgressBar progressBar,
			ImageView playIcon, TextView statusText) {
		CourseDownloader.downloadIcons.put(courseScoID, downloadIcon);
		CourseDownloader.progressBars.put(courseScoID, progressBar);
		CourseDownloader.playIcons.put(courseScoID, playIcon);
		CourseDownloader.statusTexts.put(courseScoID, statusText);
		int status = getStatus(courseScoID);
		setIconState(downloadIcon, status);
		setImageViewState(playIcon, status);
		setTextState(statusText, status);
		setProgressState(courseScoID, progressBar, status);
	}

	/** Binds the progress views of a row: progress ring and percent text, besides the state views. */
	public void updateView(String courseScoID, RoundProgressBar progressBar, ImageView downloadIcon,
			TextView percentText, ImageView playIcon, TextView statusText) {
		updateView(courseScoID, downloadIcon, progressBar, playIcon, statusText);
		CourseDownloader.percentTexts.put(courseScoID, percentText);
		setPercentState(percentText, getStatus(courseScoID), courseScoID);
	}

	/** The start icon: play once downloaded, otherwise download. */
	public void setIconState(ImageView downloadIcon, int status) {
		downloadIcon.setImageResource(status == DownloadStatus.DOWNLOAD_COMPLETE ? R.drawable.download_play : R.drawable.download_normal);
	}

	/** The state icon: waiting, downloading or paused; hidden before the first start and when done. */
	public void setImageViewState(ImageView playIcon, int status) {
		switch (status) {
		case DownloadStatus.WAIT:
		case DownloadStatus.INIT:
		case DownloadStatus.DOWNLOADING:
		case DownloadStatus.PAUSE_WAIT:
			playIcon.setImageResource(R.drawable.download_wait);
			playIcon.setVisibility(View.VISIBLE);
			break;
		case DownloadStatus.PAUSE:
		case DownloadStatus.WAIT_PAUSE:
			playIcon.setImageResource(R.drawable.download_pause);
			playIcon.setVisibility(View.VISIBLE);
			break;
		default:
			playIcon.setVisibility(View.GONE);
			break;
		}
	}

	public void setTextState(TextView statusText, int status) {
		switch (status) {
		case DownloadStatus.WAIT:
		case DownloadStatus.PAUSE_WAIT:
			statusText.setText(R.string.download_waiting);
			break;
		case DownloadStatus.INIT:
			statusText.setText(R.string.download_preparing);
			break;
		case DownloadStatus.DOWNLOADING:
			statusText.setText(R.string.download_running);
			break;
		case DownloadStatus.PAUSE:
		case DownloadStatus.WAIT_PAUSE:
			statusText.setText(R.string.download_pause);
			break;
		case DownloadStatus.DOWNLOAD_COMPLETE:
			statusText.setText(R.string.download_done);
			break;
		default:
			statusText.setText("");
			break;
		}
	}

	/** The ring shows the stored progress while the sco is in the queue, and hides once it is done. */
	public void setProgressState(String courseScoID, RoundProgressBar progressBar, int status) {
		progressBar.setMax(100);
		progressBar.setProgress(status == DownloadStatus.NO_DOWNLOAD ? 0 : getProgress(courseScoID));
		progressBar.setVisibility(status == DownloadStatus.DOWNLOAD_COMPLETE ? View.GONE : View.VISIBLE);
	}

	/** The percent text while the file is coming in, the size of the lesson's folder once it is done. */
	public void setPercentState(TextView percentText, int status, String courseScoID) {
		if (status == DownloadStatus.DOWNLOADING) {
			percentText.setText(getProgress(courseScoID) + "%");
			percentText.setVisibility(View.VISIBLE);
		} else if (status == DownloadStatus.DOWNLOAD_COMPLETE) {
			// A web video (type 5) has no file.
			String path = CourseDao.getInstance(context).findDownloadCourse(courseScoID).getPath();
			percentText.setText(FileUtils.formatSize(FileUtils.getFileSize(path == null ? null : new File(path).getParentFile())));
		} else {
			percentText.setText("");
		}
	}

	private int getStatus(String courseScoID) {
		CourseDao store = CourseDao.getInstance(context);
		return store == null ? 0 : store.findDownloadStatus(courseScoID);
	}

	private int getProgress(String courseScoID) {
		CourseDao store = CourseDao.getInstance(context);
		Download_Course row = store == null ? null : store.findDownloadCourse(courseScoID);
		return row == null ? 0 : (int) row.getProgress();
	}
}
