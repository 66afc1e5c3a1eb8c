package com.callerix.cloudclassroom_nxwy.tools;

import com.callerix.cloudclassroom_nxwy.MyApplication;

public class FileManager {
	/**
	 * 获取储存图片的目录
	 */
	public static String getSaveFilePath() {
		if (CommonUtil.hasSDCard()) { // 有SD卡时目录末尾加上分隔符
			return MyApplication.getImgDir() + "/";
		} else
			return MyApplication.getImgDir();

	}
}
