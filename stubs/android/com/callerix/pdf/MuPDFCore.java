/*
 * Stand-in for com.callerix.pdf.MuPDFCore, the app's Java wrapper over the native MuPDF renderer
 * (a libmupdf.so that is not available here). It keeps the members the app calls, with their
 * MuPDF meanings, and hands the work on to android.graphics.pdf.PdfRenderer:
 *  - countPages() / a(): number of pages;
 *  - getPageSize(page) / a(page): page size in points (x = width, y = height);
 *  - drawPage1(...) / a(...): the page scaled to pageW x pageH, cut to the patch
 *    (patchX, patchY, patchW, patchH), on a white background;
 *  - onDestroy(): closes the document.
 * The one-letter names are the obfuscated aliases some adapters call.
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

public class MuPDFCore {

	private ParcelFileDescriptor descriptor;
	private PdfRenderer renderer;
	// Page sizes in points, read once when the document is opened.
	private PointF[] pageSizes;

	/**
	 * Opens the PDF at the absolute path. Throws when the file is missing or is not a PDF.
	 */
	public MuPDFCore(Context context, String path) throws Exception {
		descriptor = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
		try {
			renderer = new PdfRenderer(descriptor);
		} catch (IOException e) {
			descriptor.close();
			throw e;
		}
		pageSizes = new PointF[renderer.getPageCount()];
		for (int i = 0; i < pageSizes.length; i++) {
			PdfRenderer.Page page = renderer.openPage(i);
			pageSizes[i] = new PointF(page.getWidth(), page.getHeight());
			page.close();
		}
	}

	public synchronized int countPages() {
		return renderer == null ? 0 : pageSizes.length;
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
		if (renderer == null || page < 0 || page >= pageSizes.length || patchW <= 0 || patchH <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(patchW, patchH, Bitmap.Config.ARGB_8888);
		// PdfRenderer leaves the background transparent; pages are shown on white.
		bitmap.eraseColor(Color.WHITE);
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

	/** Alias of countPages(). */
	public int a() {
		return countPages();
	}

	/** Alias of getPageSize(int). */
	public PointF a(int page) {
		return getPageSize(page);
	}

	/** Alias of drawPage1(...). */
	public Bitmap a(int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH,
			long cookie) {
		return drawPage1(page, pageW, pageH, patchX, patchY, patchW, patchH, cookie);
	}
}
