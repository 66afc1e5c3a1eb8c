package com.callerix.cloudclassroom_nxwy.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_nxwy.Backend;
import com.callerix.cloudclassroom_nxwy.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Test helper for the class and group screens: a seeded user signed in from LoginActivity. */
final class SignedIn {

    /** Restarts the stand-in, signs in through LoginActivity and opens the main screen it starts. */
    static MainActivity main(String name, String password) throws Exception {
        Backend.restart();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_name)).setText(name);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.enter).performClick();
        Intent next = nextStarted(login);
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** The main screen's tab at index, once its fragment is attached. */
    static Fragment tab(MainActivity main, int index, int titleRes) {
        ((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTab(index);
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag(main.getString(titleRes));
    }

    /** The next activity the screen starts, waiting for replies until there is one. */
    static Intent nextStarted(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** The text of the latest toast (the app's toasts have their own view), or null. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        TextView message = toast.getView() == null ? null : (TextView) toast.getView().findViewById(R.id.message);
        return message != null ? message.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the condition holds. */
    static void until(Callable<Boolean> condition) throws Exception {
        Backend.waitFor(condition);
    }

    private SignedIn() {
    }
}
