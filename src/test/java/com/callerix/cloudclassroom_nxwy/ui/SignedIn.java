package com.callerix.cloudclassroom_nxwy.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;

import com.callerix.cloudclassroom_nxwy.Backend;
import com.callerix.cloudclassroom_nxwy.R;


import java.util.concurrent.Callable;

/** Test helper for the class and group screens: a seeded user signed in from LoginActivity. */
final class SignedIn {

    /** Restarts the stand-in, signs in through LoginActivity and opens the main screen it starts. */
    static MainActivity main(String name, String password) throws Exception {
        return Backend.signIn(name, password).get();
    }

    /** The main screen's tab at index, once its fragment is attached. */
    static Fragment tab(MainActivity main, int index, int titleRes) {
        ((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTab(index);
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag(main.getString(titleRes));
    }

    /** The next activity the screen starts, waiting for replies until there is one. */
    static Intent nextStarted(Activity from) throws Exception {
        return Backend.nextStarted(from);
    }

    /** The text of the latest toast (the app's toasts have their own view), or null. */
    static String toast() {
        return Backend.toast();
    }

    /** Waits until the condition holds. */
    static void until(Callable<Boolean> condition) throws Exception {
        Backend.waitFor(condition);
    }

    private SignedIn() {
    }
}
