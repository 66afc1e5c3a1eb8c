package com.callerix.cloudclassroom_nxwy.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;

import com.callerix.cloudclassroom_nxwy.R;

/** Test helper for the class and group screens: the main screen's tabs. */
final class SignedIn {

    /** The main screen's tab at index, once its fragment is attached. */
    static Fragment tab(MainActivity main, int index, int titleRes) {
        ((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTab(index);
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag(main.getString(titleRes));
    }

    private SignedIn() {
    }
}
