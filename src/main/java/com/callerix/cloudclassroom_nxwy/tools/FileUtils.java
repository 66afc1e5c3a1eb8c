package com.callerix.cloudclassroom_nxwy.tools;

import android.text.TextUtils;

import com.callerix.cloudclassroom_nxwy.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers: the saved JSON replies are read back as text, downloads are measured and deleted.
 */
public class FileUtils {

	/** The whole file as UTF-8 text, or "" when it is missing or unreadable. */
	public static String readFile(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return "";
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static boolean exists(String path) {
		return path != null && new File(path).exists();
	}

	public static boolean isNotEmpty(String text) {
		return !TextUtils.isEmpty(text);
	}

	/** Deletes a file, or a folder with everything in it. */
	public static void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	/** Bytes in a file, or in a folder and everything below it. */
	public static long getFileSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		File[] children = file.listFiles();
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += getFileSize(child);
		}
		return size;
	}

	/** Bytes of the signed-in user's downloaded courses. */
	public static long getCacheSize() {
		return getFileSize(new File(MyApplication.getCourseRoot()));
	}

	/** Bytes of the signed-in user's downloaded class resources. */
	public static long getDownloadedSize() {
		return getFileSize(new File(MyApplication.getResourceDir()));
	}

	/** A size as text, e.g. "1.5K", "28.0M", "0.6G". */
	public static String formatSize(long size) {
		return StorageUtils.formatSize(size, false);
	}

	/** The last segment of a path or URL. */
	public static String getFileName(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
