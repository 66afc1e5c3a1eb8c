/*
 * Stand-in for com.callerix.pdf.MuPDFCore1, the second variant of the app's Java wrapper over the
 * native MuPDF renderer (not available here). Same work as MuPDFCore, done by
 * android.graphics.pdf.PdfRenderer through it; this variant's drawPage has no cookie argument.
 */
package com.callerix.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

public class MuPDFCore1 {

	private final MuPDFCore core;

	public MuPDFCore1(Context context, String path) throws Exception {
		core = new MuPDFCore(context, path);
	}

	public int countPages() {
		return core.countPages();
	}

	public PointF getPageSize(int page) {
		return core.getPageSize(page);
	}

	/**
	 * The page scaled to pageW x pageH, cut to the patch (patchX, patchY, patchW, patchH).
	 */
	public Bitmap drawPage(int page, int pageW, int pageH, int patchX, int patchY, int patchW,
			int patchH) {
		return core.drawPage1(page, pageW, pageH, patchX, patchY, patchW, patchH, 0L);
	}
}
