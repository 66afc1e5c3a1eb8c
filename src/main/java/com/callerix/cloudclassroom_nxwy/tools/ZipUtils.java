/*
 * Extracts a zip archive into the directory that holds it and then deletes the archive. Before
 * anything is written for an entry, its target path is checked by canonical path against that
 * directory. An entry that would land outside the directory stops extraction with an IOException.
 */
package com.callerix.cloudclassroom_nxwy.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class ZipUtils {
	/*
	 * unzip file
	 */

	public static void unzipFile(String zipFile) throws IOException {
		ZipFile zf = new ZipFile(zipFile);
		InputStream is = null;
		OutputStream os = null;
		ZipEntry entry = null;
		Enumeration<?> entries = null;

		// The zip path must contain a "/", because its directory part becomes the target; for
		// example, "/sdcard/c/a.zip" extracts under "/sdcard/c".
		String baseDir = zipFile.substring(0, zipFile.lastIndexOf("/"));
		File base = new File(baseDir + File.separator);

		for (entries = zf.getEntries(); entries.hasMoreElements();) {
			entry = (ZipEntry) entries.nextElement();
			File file = new File(baseDir
					+ File.separator + entry.getName());

			// An entry such as "../x" resolves outside base. The archive is then closed and
			// extraction stops, so earlier entries stay written and the zip file is not deleted.
			if (!isInsideDirectory(base, file)) {
				zf.close();
				throw new IOException("Zip entry outside target directory: "
						+ entry.getName());
			}

			// if the entry is a directory, create it
			if (entry.isDirectory()) {
				file.mkdirs();
			} else {
				File parent = file.getParentFile();
				if (!parent.exists()) {
					parent.mkdirs();
				}

				is = zf.getInputStream(entry);
				os = new FileOutputStream(file);

				// Copies in 2048-byte chunks until read returns no more data.
				byte[] b = new byte[2048];
				int k = 0;
				while ((k = is.read(b)) > 0) {
					os.write(b, 0, k);
				}
				os.close();
				is.close();
				is = null;
				os = null;
			}
		}
		// The archive is deleted only after every entry has been written.
		zf.close();
		(new File(zipFile)).delete();
	}

	private static boolean isInsideDirectory(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		if (filePath.equals(basePath)) {
			return true;
		}
		// The trailing separator keeps a sibling such as "/data/course2" from matching the base
		// "/data/course".
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return filePath.startsWith(basePath);
	}

}
