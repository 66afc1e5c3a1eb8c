/*
 * Declares one callback, ScrollChanged, which receives two int values from its caller.
 */
package com.callerix.cloudclassroom_nxwy.view;

public interface ScrollListener {
    public void ScrollChanged(int l, int t);
}
