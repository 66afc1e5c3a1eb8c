package com.callerix.cloudclassroom_nxwy.download;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.callerix.cloudclassroom_nxwy.Backend;
import com.callerix.cloudclassroom_nxwy.database.CourseDao;
import com.callerix.cloudclassroom_nxwy.ui.MainActivity;

import org.junit.Assert;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Test helper for the download and sync tests: the seeded user signed in from the app's start, on Wi-Fi. */
public final class SignedInUser {

    /** zhangsan logs in on LoginActivity; the main screen it opens stores the user's six courses. */
    public static ActivityController<MainActivity> signIn() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        ActivityController<MainActivity> main = Backend.signIn("zhangsan", "123456");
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
    private SignedInUser() {
    }
}
