package com.callerix.cloudclassroom_nxwy.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 课程目录对象
 *
 */
public class Directory implements Serializable {
	/**
	 * Passed inside MediaPlaySerializable, so Java serialization reaches every field, including
	 * the Scorm and MiniRead values.
	 */
	private static final long serialVersionUID = 1L;
	private MiniRead mMiniRead;
	private List<MiniRead> mMiniReads;
	private Scorm mScorm;
	private List<Scorm> mScorms;

	public MiniRead getmMiniRead() {
		return mMiniRead;
	}

	public void setmMiniRead(MiniRead mMiniRead) {
		this.mMiniRead = mMiniRead;
	}

	public List<MiniRead> getmMiniReads() {
		return mMiniReads;
	}

	public void setmMiniReads(List<MiniRead> mMiniReads) {
		this.mMiniReads = mMiniReads;
	}

	public Scorm getmScorm() {
		return mScorm;
	}

	public void setmScorm(Scorm mScorm) {
		this.mScorm = mScorm;
	}

	public List<Scorm> getmScorms() {
		return mScorms;
	}

	public void setmScorms(List<Scorm> mScorms) {
		this.mScorms = mScorms;
	}

	/**
	 * The chapter's first lesson: its first child, or the chapter itself when it has no children
	 * (a chapter with children is only a heading).
	 */
	public Scorm firstScorm() {
		return mScorms.isEmpty() ? mScorm : mScorms.get(0);
	}

	/** The chapter's last lesson: its last child, or the chapter itself when it has no children. */
	public Scorm lastScorm() {
		return mScorms.isEmpty() ? mScorm : mScorms.get(mScorms.size() - 1);
	}

}
