package com.callerix.cloudclassroom_nxwy.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * ArrayList, rather than List, keeps the field type Serializable. The constructor stores the
 * references it is given.
 */
public class MediaPlaySerializable implements Serializable {

	private static final long serialVersionUID = 1L;
	public Course mCourser;
	public ArrayList<Directory> mElist;
	public Scorm mCurrentScorm;

	/**
	 * 放置播放的数据
	 * 
	 * @param mCourser
	 * @param mElist
	 * @param mCurrentScorm
	 */
	public MediaPlaySerializable(Course mCourser, ArrayList<Directory> mElist, Scorm mCurrentScorm) {
		super();
		this.mCourser = mCourser;
		this.mElist = mElist;
		this.mCurrentScorm = mCurrentScorm;
	}

}
