package com.callerix.cloudclassroom_nxwy.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListAdapter;

import com.callerix.cloudclassroom_nxwy.Backend;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** Test helper: screens follow where the app sends. */
final class Signed {

    /** The screen that from started next (waiting for it), checked to be of the given class. */
    static Intent next(Activity from, Class<? extends Activity> expected) throws Exception {
        Intent next = Backend.nextStarted(from);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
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
        String toast = Backend.toast();
        assertNotNull("a toast", toast);
        return toast;
    }

    private Signed() {
    }
}
