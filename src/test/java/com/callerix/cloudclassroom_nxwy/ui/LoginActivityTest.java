/*
 * Exercises sign-in from LoginActivity against the server that Backend runs, restarting it before
 * each test. The tests type into the name and password fields and click enter, then
 * waitForNextScreenOrToast polls until either an activity was started or a toast appeared. It
 * returns the started intent, or null when only a toast came. The success path builds MainActivity
 * from that intent and checks its tabs, user id and fetched courses. Another test stores a session
 * by hand and opens MainActivity with no network.
 */
package com.callerix.cloudclassroom_nxwy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentTabHost;
import android.widget.EditText;

import com.callerix.cloudclassroom_nxwy.Backend;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.database.CourseDao;
import com.callerix.cloudclassroom_nxwy.tools.SessionStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/** The login job, from the launcher screen against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public final TestRule settled = Backend.settled();

    /**
     * Rebuilt for every test by openLogin, after the backend restart.
     */
    private LoginActivity login;

    @Before
    public void openLogin() throws Exception {
        // Restarting first means each test's LoginActivity starts against a freshly restarted
        // backend.
        Backend.restart();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void submit(String name, String password) {
        ((EditText) login.findViewById(R.id.et_name)).setText(name);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.enter).performClick();
    }
    private Intent waitForNextScreenOrToast() throws Exception {
        final Intent[] next = new Intent[1];
        // The intent is passed out through a one-element array, since an anonymous class can only
        // capture final locals. getNextStartedActivity is read once per poll and stored.
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(login).getNextStartedActivity();
                return next[0] != null || Backend.toast() != null;
            }
        });
        return next[0];
    }

    @Test
    public void aSeededUserReachesTheMainScreenWithFiveTabs() throws Exception {
        submit("zhangsan", "123456");
        Intent next = waitForNextScreenOrToast();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // A successful login stores the user id 1001 under "user_id" in the "config" preferences.
        assertEquals("1001", login.getSharedPreferences("config", Context.MODE_PRIVATE).getString("user_id", null));

        // MainActivity is built from the intent LoginActivity started, so it gets whatever extras
        // the login passed on.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        FragmentTabHost tabs = (FragmentTabHost) main.get().findViewById(R.id.tabhost);
        // Robolectric keeps a TabHost's tabs in its shadow rather than in the TabWidget.
        int[] names = {R.string.fm_recommend, R.string.fm_category, R.string.fm_learn_center, R.string.fm_class, R.string.fm_test};
        for (int name : names) {
            assertNotNull(shadowOf(tabs).getSpecByTag(main.get().getString(name)));
        }
        // The session LoginActivity saved is the one every screen reads back: still signed in.
        assertEquals("1001", main.get().userId);
        assertFalse(main.get().isFinishing());
        // The main screen fetches the user's courses into the local database.
        final CourseDao dao = CourseDao.getInstance(login);
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dao.findUserCourses(101).size() == 1;
            }
        });
        // The two course queries together must hold the six seeded courses the main screen
        // fetched.
        assertEquals(6, dao.queryDownCoursesByMode(2, 0, null).size() + dao.queryDownCoursesByMode(3, 2023, null).size());
    }

    @Test
    public void aSignedInUserOpensTheMainScreenOffline() throws Exception {
        // Writes the same things a login saves, the config user id and the session string, so
        // MainActivity can start with no login and no network.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("user_id", "1001").commit();
        SessionStore.saveSession(RuntimeEnvironment.getApplication(), "u1:1001:uuid-1001:1:张三:/upload/avatar/1001.png:0");
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(main.isFinishing());
        assertEquals("1001", main.userId);
    }

    @Test
    public void aWrongPasswordShowsTheMessageAndStays() throws Exception {
        submit("zhangsan", "wrong");
        // A null result means a toast came before any screen started, so the wrong password leaves
        // the user on LoginActivity.
        assertNull(waitForNextScreenOrToast());
        assertEquals("用户名密码错误!", Backend.toast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aDisabledAccountIsRefused() throws Exception {
        submit("wangwu", "888888");
        assertNull(waitForNextScreenOrToast());
        assertEquals("该帐号已停用!", Backend.toast());
    }

    @Test
    public void anEmptyFieldIsCaughtBeforeAnyRequest() {
        // The empty field is caught locally with an alert carrying name_not_null, and no activity
        // is started, so nothing waits on the backend here.
        submit("zhangsan", "");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.name_not_null),
                shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
