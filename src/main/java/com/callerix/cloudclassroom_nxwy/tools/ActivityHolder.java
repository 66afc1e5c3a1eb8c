package com.callerix.cloudclassroom_nxwy.tools;

import android.app.Activity;

/**
 * 
 * Utility class to hold a reference to an activity
 *
 */
public class ActivityHolder {

    private Activity activity;

    public ActivityHolder(Activity activity) {
        super();
        // Holds a strong reference to the activity for as long as the holder lives.
        this.activity = activity;
    }


}
