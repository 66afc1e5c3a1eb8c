/*
 * Fling listener that dismisses a showing popup on a fast enough horizontal swipe: leftward when
 * from is 1, rightward when from is 0.
 */
package com.callerix.cloudclassroom_nxwy.view;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.PopupWindow;

public class MyGesture extends GestureDetector.SimpleOnGestureListener  {
    private int minDistance;
    private int minVelocity;
    private int from;
    private PopupWindow popup;

    public MyGesture(PopupWindow popup,int width, int from) {
        this.popup = popup;
        this.from = from;
        // Both thresholds scale with the width passed in: a width of 800 gives a 400-pixel
        // distance and a 200 pixels-per-second velocity.
        minDistance = width / 2;
        minVelocity = width / 4;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if(popup!=null && popup.isShowing() && Math.abs(velocityX) > minVelocity){
            if (from == 1) {
                if (e1.getX() - e2.getX() > minDistance) {
                    popup.dismiss();
                }
            } else if (from == 0) {
                if (e2.getX() - e1.getX() > minDistance) {
                    popup.dismiss();
                }
            }
        }
        // Every fling is reported as consumed, whether or not the popup closed. Any from value
        // other than 0 or 1 never dismisses the popup.
        return true;
    }

}
