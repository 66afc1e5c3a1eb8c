package com.callerix.cloudclassroom_nxwy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_nxwy.database.StudySyncHelper;
import com.callerix.cloudclassroom_nxwy.download.CourseDownloader;
import com.callerix.cloudclassroom_nxwy.tools.NetworkClient;
import com.callerix.cloudclassroom_nxwy.ui.ClassDetailActivity;
import com.callerix.cloudclassroom_nxwy.ui.ClassNewDetailActivity;
import com.callerix.cloudclassroom_nxwy.ui.CourseListActivity;
import com.callerix.cloudclassroom_nxwy.ui.LoginActivity;
import com.callerix.cloudclassroom_nxwy.ui.MainActivity;
import com.lidroid.xutils.HttpUtils;

import org.junit.Assert;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.StubServer;

/**
 * Test helper: the server stand-in, started in this JVM with its seeded state, and waiting for replies.
 * A test that makes requests restarts it first: the JVM reads the trust store at its first https request.
 */
public final class Backend {

    private static StubServer server;

    /** Starts a fresh server stand-in (seeded data) and points this JVM's HTTP(S) at it. */
    public static synchronized void restart() throws Exception {
        if (server != null) {
            server.stop();
        }
        server = StubServer.start(0);
        StubServer.pointJvmAtMe();
    }

    /** Runs the main looper, where replies arrive, until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        Assert.fail("no answer in time");
    }

    /**
     * A test's rule: when it ends, the requests and background tasks it started have answered and
     * their replies have run on its main looper. A reply left in flight would run in the next test.
     */
    public static TestRule settled() {
        return new ExternalResource() {
            @Override
            protected void after() {
                settle();
            }
        };
    }

    /** Waits until the requests and background tasks in flight have answered and their replies have run (30 s at most). */
    public static void settle() {
        ThreadPoolExecutor requests = ReflectionHelpers.getStaticField(HttpUtils.class, "EXECUTOR");
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            boolean idle = requests.getActiveCount() == 0 && tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty();
            shadowOf(Looper.getMainLooper()).idle();
            if (idle && requests.getActiveCount() == 0 && tasks.getActiveCount() == 0) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        Assert.fail("a request was still in flight when the test ended");
    }

    /**
     * A fresh stand-in, then the user signs in on LoginActivity and the main screen it starts opens.
     * The app's singletons and static handlers start empty, as in a new process: those of earlier
     * tests' screens would hold their context or receive this test's messages.
     */
    public static ActivityController<MainActivity> signIn(String name, String password) throws Exception {
        ReflectionHelpers.setStaticField(NetworkClient.class, "instance", null);
        ReflectionHelpers.setStaticField(StudySyncHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(MyApplication.class, "handlers", new Handler[2]);
        CourseDownloader.handlers.clear();
        ClassNewDetailActivity.refreshHandler = null;
        ClassDetailActivity.reloadHandler = null;
        CourseListActivity.messageHandler = null;
        // A download confirmed on mobile data lets later plays go without asking, for the process.
        MyApplication.setFlag(false);
        restart();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_name)).setText(name);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.enter).performClick();
        return Robolectric.buildActivity(MainActivity.class, nextStarted(login)).setup();
    }

    /** The next activity the screen starts, waiting for replies until there is one. */
    public static Intent nextStarted(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** The text of the latest toast (the app's toasts carry it in R.id.message), or null. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        TextView message = toast.getView() == null ? null : (TextView) toast.getView().findViewById(R.id.message);
        return message != null ? message.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    private Backend() {
    }
}
