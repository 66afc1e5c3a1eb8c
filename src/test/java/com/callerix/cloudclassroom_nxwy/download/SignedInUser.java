package com.callerix.cloudclassroom_nxwy.download;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_nxwy.Backend;
import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.database.CourseDao;
import com.callerix.cloudclassroom_nxwy.database.StudySyncHelper;
import com.callerix.cloudclassroom_nxwy.tools.NetworkClient;
import com.callerix.cloudclassroom_nxwy.ui.LoginActivity;
import com.callerix.cloudclassroom_nxwy.ui.MainActivity;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Test helper for the download and sync tests: the seeded user signed in from the app's start, on Wi-Fi. */
public final class SignedInUser {

    /** zhangsan logs in on LoginActivity; the main screen it opens stores the user's four courses. */
    public static ActivityController<MainActivity> signIn() throws Exception {
        // A new app process: singletons kept from an earlier test would hold its context and files.
        ReflectionHelpers.setStaticField(NetworkClient.class, "instance", null);
        ReflectionHelpers.setStaticField(StudySyncHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(MyApplication.class, "handlers", new Handler[2]);
        CourseDownloader.handlers.clear();
        Backend.restart();
        network(ConnectivityManager.TYPE_WIFI);
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_name)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.enter).performClick();
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(login).getNextStartedActivity();
                return next[0] != null;
            }
        });
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dao().findUserCourses(101).size() == 1 && dao().findUserCourses(104).size() == 1;
            }
        });
        return main;
    }

    public static CourseDao dao() {
        return CourseDao.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The active network: a ConnectivityManager type, or -1 for none. */
    public static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Like Backend.waitFor, but the clock moves on too, so that delayed posts run (20 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        Assert.fail("no answer in time");
    }

    /** The text of the toast shown last (the app's toasts carry it in R.id.message), or null. */
    public static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.message)).getText().toString();
    }

    private SignedInUser() {
    }
}
