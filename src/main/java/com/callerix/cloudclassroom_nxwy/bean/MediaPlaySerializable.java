/*
 * Bundles what playback needs into one Serializable object: the course, its chapters as Directory
 * entries, and the lesson to play.
 */
package com.callerix.cloudclassroom_nxwy.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MediaPlaySerializable implements Serializable {

	private static final long serialVersionUID = 1L;
	public Course mCourse;
	public ArrayList<Directory> mDirectories;
	public Scorm mCurrentScorm;

	/**
	 * 放置播放的数据
	 * 
	 * @param mCourse
	 * @param mDirectories
	 * @param mCurrentScorm
	 */
	public MediaPlaySerializable(Course mCourse, ArrayList<Directory> mDirectories, Scorm mCurrentScorm) {
		// The constructor only stores the three references it is given.
		super();
		this.mCourse = mCourse;
		this.mDirectories = mDirectories;
		this.mCurrentScorm = mCurrentScorm;
	}

}
