/*
 * Stand-in for com.callerix.pdf.MuPDFCore, the app's Java wrapper over the native MuPDF renderer
 * (a libmupdf.so that is not available here). It keeps the members the app calls, with their
 * MuPDF meanings, and hands the work on to android.graphics.pdf.PdfRenderer:
 *  - countPages(): number of pages;
 *  - getPageSize(page): page size in points (x = width, y = height);
 *  - drawPage1(...): the page scaled to pageW x pageH, cut to the patch
 *    (patchX, patchY, patchW, patchH), on a white background;
 *  - onDestroy(): closes the document.
 * Where PdfRenderer cannot work (no native PDF library, as under a JVM host), the document's own
 * page objects give the page count and sizes (MediaBox, else A4), and each page is drawn as a plain
 * white page.
 */
package com.callerix.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MuPDFCore {

	private ParcelFileDescriptor descriptor;
	private PdfRenderer renderer;
	// Page sizes in points, read once when the document is opened.
	private PointF[] pageSizes;

	/**
	 * Opens the PDF at the absolute path. Throws when the file is missing or is not a PDF.
	 */
	public MuPDFCore(Context context, String path) throws Exception {
		File file = new File(path);
		if (!file.isFile()) {
			throw new IOException("no file " + path);
		}
		try {
			descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
			renderer = new PdfRenderer(descriptor);
		} catch (IOException e) {
			onDestroy();
			throw e;
		} catch (Throwable noNativeRenderer) {
			onDestroy();
			pageSizes = readPageSizes(file);
			return;
		}
		pageSizes = new PointF[renderer.getPageCount()];
		for (int i = 0; i < pageSizes.length; i++) {
			PdfRenderer.Page page = renderer.openPage(i);
			pageSizes[i] = new PointF(page.getWidth(), page.getHeight());
			page.close();
		}
	}

	/** The size of each page object of the file, in document order. Throws when it is not a PDF. */
	private static PointF[] readPageSizes(File file) throws IOException {
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
		if (!text.startsWith("%PDF-")) {
			throw new IOException("not a PDF: " + file);
		}
		Pattern box = Pattern.compile("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)");
		Matcher object = Pattern.compile("obj(.*?)endobj", Pattern.DOTALL).matcher(text);
		List<PointF> sizes = new ArrayList<PointF>();
		while (object.find()) {
			String body = object.group(1);
			if (!Pattern.compile("/Type\\s*/Page(?![a-zA-Z])").matcher(body).find()) {
				continue;
			}
			Matcher m = box.matcher(body);
			sizes.add(m.find()
					? new PointF(Float.parseFloat(m.group(3)) - Float.parseFloat(m.group(1)),
							Float.parseFloat(m.group(4)) - Float.parseFloat(m.group(2)))
					: new PointF(595, 842));
		}
		return sizes.toArray(new PointF[sizes.size()]);
	}

	public synchronized int countPages() {
		return pageSizes == null ? 0 : pageSizes.length;
	}

	public synchronized PointF getPageSize(int page) {
		PointF size = pageSizes[page];
		return new PointF(size.x, size.y);
	}

	/**
	 * Renders the page scaled to pageW x pageH and returns the patchW x patchH part of it that
	 * starts at (patchX, patchY). Callers use it from background threads; PdfRenderer allows one
	 * open page at a time, so every call holds this object's lock.
	 */
	public synchronized Bitmap drawPage1(int page, int pageW, int pageH, int patchX, int patchY,
			int patchW, int patchH, long cookie) {
		if (pageSizes == null || page < 0 || page >= pageSizes.length || patchW <= 0 || patchH <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(patchW, patchH, Bitmap.Config.ARGB_8888);
		// PdfRenderer leaves the background transparent; pages are shown on white.
		bitmap.eraseColor(Color.WHITE);
		if (renderer == null) {
			return bitmap;
		}
		PdfRenderer.Page pdfPage = renderer.openPage(page);
		try {
			Matrix matrix = new Matrix();
			matrix.setScale((float) pageW / pdfPage.getWidth(), (float) pageH / pdfPage.getHeight());
			matrix.postTranslate(-patchX, -patchY);
			pdfPage.render(bitmap, null, matrix, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
		} finally {
			pdfPage.close();
		}
		return bitmap;
	}

	public synchronized void onDestroy() {
		pageSizes = null;
		if (renderer != null) {
			renderer.close();
			renderer = null;
		}
		if (descriptor != null) {
			try {
				descriptor.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			descriptor = null;
		}
	}
}
