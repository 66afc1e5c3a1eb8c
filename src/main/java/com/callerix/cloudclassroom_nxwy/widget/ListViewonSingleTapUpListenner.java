/*
 * Declares a no-argument, no-result callback for single-tap-up notifications.
 */
package com.callerix.cloudclassroom_nxwy.widget;

public interface ListViewonSingleTapUpListenner {
    public void onSingleTapUp();
}
