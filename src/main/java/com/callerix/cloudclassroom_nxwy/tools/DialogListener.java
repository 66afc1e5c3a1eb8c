/*
 * Callback pair for a dialog's two buttons, each receiving the dialog's type code.
 */
package com.callerix.cloudclassroom_nxwy.tools;

public interface DialogListener {
	public void positive(int type);
	public void negative(int type);
}
