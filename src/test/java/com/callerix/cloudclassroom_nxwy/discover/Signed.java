package com.callerix.cloudclassroom_nxwy.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_nxwy.Backend;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.ui.LoginActivity;
import com.callerix.cloudclassroom_nxwy.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Test helper: the seeded user signs in from the launcher screen; screens follow where the app sends. */
final class Signed {

    /** A fresh server stand-in, zhangsan signed in through LoginActivity, and the main screen it opens. */
    static MainActivity mainScreen() throws Exception {
        Backend.restart();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_name)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.enter).performClick();
        return Robolectric.buildActivity(MainActivity.class, next(login, MainActivity.class)).setup().get();
    }

    /** The screen that from started next (waiting for it), checked to be of the given class. */
    static Intent next(final Activity from, Class<? extends Activity> expected) throws Exception {
        final Intent[] next = new Intent[1];
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Starts the screen of the intent from the app's own classes. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits until the adapter holds count items and no loading dialog is up. */
    static void waitForItems(final ListAdapterSource source, final int count) throws Exception {
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListAdapter a = source.adapter();
                Dialog d = ShadowDialog.getLatestDialog();
                return a != null && a.getCount() == count && (d == null || !d.isShowing());
            }
        });
    }

    interface ListAdapterSource {
        ListAdapter adapter();
    }

    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        assertNotNull("a toast", toast);
        return ((TextView) toast.getView().findViewById(R.id.message)).getText().toString();
    }

    private Signed() {
    }
}
