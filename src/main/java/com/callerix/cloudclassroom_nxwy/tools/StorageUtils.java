/*
 * Reads the primary external storage and, where one is found, a second storage volume, then
 * formats their total and free sizes as short strings such as "1.5G". The secondary path comes
 * from a reflective call to StorageManager.getVolumePaths. Each size method gives StatFs a path
 * and passes the product of block count and block size to formatSize.
 */
package com.callerix.cloudclassroom_nxwy.tools;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.text.DecimalFormat;

public class StorageUtils {
	/*
	 * StorageUtils 类用于帮助取得存储设备的信息
	 * 
	 * 取得sdcard或者外置SD卡的大小和可使用空间
	 * 
	 */
	
	private static DecimalFormat integerFormat = new DecimalFormat("#0");
	/**
	 * The "#0.#" pattern keeps at most one decimal place, so 1.46 prints as "1.5". integerFormat
	 * drops the fraction entirely.
	 */
	private static DecimalFormat decimalFormat = new DecimalFormat("#0.#");
	
	/**
	 * 判断外部存储器（SDCARD）是否可用
	 * 
	 * @return 外部存储器是否可处于读写状态
	 */
	public static boolean isExternalStorageMounted() {
		// Only MEDIA_MOUNTED counts; read-only and every other state return false.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return false;
		}
		return true;
	}
	
	/**
	 * 是否存在类似于外置SDCARD的存储器
	 * 
	 * @return 存在标志
	 */
	public static boolean hasSecondaryStorage(Context context) {
		// findSecondaryStoragePath returns an empty string, not null, when nothing is found, so
		// emptiness is the real test.
		String path = findSecondaryStoragePath(context);
		return path != null && !TextUtils.isEmpty(path);
	}
	
	/**
	 * 获取外部存储器的路径
	 * 
	 * @return
	 */
	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getPath();
	}
	
	/**
	 * 获取类似于外置SDCARD的存储器路径
	 * 
	 * @return 路径
	 */
	public static String findSecondaryStoragePath(Context context) {
		String savePath = "";
		// Below GINGERBREAD no lookup is made and the empty string is returned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			StorageManager sm = (StorageManager) context
					.getSystemService(Context.STORAGE_SERVICE);
			String sdDir = Environment.getExternalStorageDirectory().getAbsolutePath();
			try {
				Class<?> volProClass = sm.getClass();
				// getVolumePaths is found by reflection. Any failure, such as the method not
				// existing, is printed and the empty string is returned.
				Method volPaths = volProClass.getMethod("getVolumePaths");
				String[] paths = (String[]) volPaths.invoke(sm);
				File f = null;
				for (int i = 0; i < paths.length; i++) {
					f = new File(paths[i]);
					File list[] = f.listFiles();
					// Returns the first volume that lists at least one file and is not the primary
					// external storage directory. A volume that cannot be listed or is empty is
					// skipped.
					if (list != null && list.length > 0 && !sdDir.equals(paths[i])) {
						return paths[i];
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}	
		}
		return savePath;
	}
	
	/**
	 * 获取SDCARD存储器总大小
	 * 
	 * @return（如  "145M"）
	 */
	public static String getTotalStorageSize() {
		StatFs sf = new StatFs(getExternalStoragePath());
		long blockSize = sf.getBlockSize(); 
		long blockCount = sf.getBlockCount();
		// Both factors are long, so large volumes do not overflow int range.
		long totalSize = blockCount * blockSize;						
		return formatSize(totalSize, false);
	}
	
	/**
	 * 获取SDCARD存储器可用大小
	 * 
	 * @return（如  "28M"）
	 */
	public static String getAvailableStorageSize() {
		
	
		StatFs sf = new StatFs(getExternalStoragePath());
		long blockSize = sf.getBlockSize(); 
		long availCount = sf.getAvailableBlocks();
		long availSize = availCount * blockSize;
				
		return formatSize(availSize, false);
	}
	
	/**
	 * 获取外置SDCARD存储器总大小
	 * 
	 * @param context 上下文
	 * @return（如  "145M"）
	 */	
	public static String getTotalSecondaryStorageSize(Context context) {

	
		// The path may be empty when no secondary volume exists, so check hasSecondaryStorage
		// before calling this.
		StatFs sf = new StatFs(findSecondaryStoragePath(context));
		long blockSize = sf.getBlockSize(); 
		long blockCount = sf.getBlockCount();
		long totalSize = blockCount * blockSize;
		return formatSize(totalSize, false);
	}
	
	/**
	 * 获取外置SDCARD存储器可用大小
	 * 
	 * @param context 上下文
	 * @return（如  "28M"）
	 */	
	public static String getAvailableSecondaryStorageSize(Context context) {
		
		StatFs sf = new StatFs(findSecondaryStoragePath(context));
		long blockSize = sf.getBlockSize(); 
		long availCount = sf.getAvailableBlocks();
		long availSize = availCount * blockSize;						
		return formatSize(availSize, false);
	}

	/**
	 * 按K,M,G格式化字节数
	 * @param size 字节数
	 * @param isInteger 是否格式为整型
	 * @return （如  "28M"）
	 */
	public static String formatSize(long size, boolean isInteger) {
		
		DecimalFormat df = isInteger ? integerFormat : decimalFormat;

		// Thresholds are powers of 1024: 1500 gives "1.5K". Zero and negative sizes skip the byte
		// branch and land in K, giving for example "0K".
		if (size < 1024 && size > 0) {
			return df.format((double) size) + "B";
		} else if (size < 1024 * 1024) {
			return df.format((double)size/1024) + "K";
		} else if (size < 512 * 1024 * 1024) {
			return df.format((double)size/(1024 * 1024)) + "M";
		} else {
			return df.format((double)size/(1024 * 1024 * 1024)) + "G";
		}
	}

}
