/*
 * Callback for position-based deletion, with a per-position deletability check and a back signal.
 */
package com.callerix.cloudclassroom_nxwy.widget;

public interface OnDeleteListioner {
    public void onDelete(int position);

    public boolean isCandelete(int position);

    public void onBack();

}
