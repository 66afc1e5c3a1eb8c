/*
 * Supplies the directory string that FileCache prefixes to its file names; cache paths are built
 * by plain concatenation with it.
 */
package com.callerix.cloudclassroom_nxwy.tools;

import com.callerix.cloudclassroom_nxwy.MyApplication;

public class FileManager {
	/**
	 * 获取储存图片的目录
	 */
	public static String getSaveFilePath() {
		if (StorageUtils.isExternalStorageMounted()) { // 有SD卡时目录末尾加上分隔符
			return MyApplication.getImageDir() + "/";
		} else
			return MyApplication.getImageDir();

	}
}
