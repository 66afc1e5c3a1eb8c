/*
 * Robolectric tests of account flows. They cover first login and the name change on
 * EditInfoActivity, the main screen's re-login and course sync, a disabled account being sent back
 * to login, and the version offer, download and check on the about screen. Before each test,
 * fresh() restarts Backend and drops the cached CourseDao, so any DAO fetched later belongs to the
 * user the test stores. signedIn writes the prefs and the session that a real login would leave,
 * so screens can open as a signed-in user. The helpers wait through Backend.waitFor for a started
 * activity or a toast. Assertions read SessionStore, the "config" prefs and the DAO.
 */
package com.callerix.cloudclassroom_nxwy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.callerix.cloudclassroom_nxwy.Backend;
import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.Download_Course;
import com.callerix.cloudclassroom_nxwy.bean.Scorm;
import com.callerix.cloudclassroom_nxwy.database.CourseDao;
import com.callerix.cloudclassroom_nxwy.receiver.NetworkStateService;
import com.callerix.cloudclassroom_nxwy.tools.CryptoUtils;
import com.callerix.cloudclassroom_nxwy.tools.SessionStore;
import com.google.gson.Gson;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

/** First login's new name, the main screen's re-login and course sync, and every screen's account and version checks. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Rule
    public final TestRule settled = Backend.settled();

    /**
     * Both are set before every test; config is the same "config" prefs file that the app and
     * signedIn write.
     */
    private Context app;
    private SharedPreferences config;

    /** A fresh server stand-in, and the next screen opens the database of the user then stored. */
    static Application fresh() throws Exception {
        Backend.restart();
        // Clearing the cached instance after the restart makes the next CourseDao.getInstance call
        // open the database for whichever user is stored at that moment.
        CourseDao.clearInstance();
        return RuntimeEnvironment.getApplication();
    }

    @Before
    public void startServer() throws Exception {
        app = fresh();
        config = app.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    static void fill(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Polls the activity shadow for a started intent and returns it. The one-element array carries
     * the value out of the anonymous Callable, which can only capture final locals.
     */
    static Intent nextScreen(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /**
     * Only the latest toast is compared on each poll, so the wait ends once that toast carries the
     * given text.
     */
    static void waitForToast(final String text) throws Exception {
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** What a login by the app left behind: the prefs and the session. */
    static void signedIn(Context app, String userId, String name, String password, String session) throws Exception {
        // The password is stored encrypted through CryptoUtils.encrypt, and the session string is
        // saved exactly as given.
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("user_id", userId)
                .putString("username", name).putString("password", CryptoUtils.encrypt(password)).commit();
        SessionStore.saveSession(app, session);
    }

    @Test
    public void firstLoginSavesTheNewNameWhichLogsInAfterwards() throws Exception {
        // The controller is kept so that the same login screen can later go through pause, stop,
        // restart and resume.
        ActivityController<LoginActivity> loginScreen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = loginScreen.get();
        fill(login, R.id.et_name, "lisi");
        fill(login, R.id.et_password, "abc123");
        login.findViewById(R.id.enter).performClick();
        Intent next = nextScreen(login);
        assertEquals(EditInfoActivity.class.getName(), next.getComponent().getClassName());
        // The login screen stays open under the edit screen, so the test can return to it
        // afterwards.
        assertFalse(login.isFinishing());

        EditInfoActivity edit = Robolectric.buildActivity(EditInfoActivity.class, next).setup().get();
        // A name made only of spaces is refused without waiting, so this check happens on the
        // device before any request.
        fill(edit, R.id.edInfo, "  ");
        edit.findViewById(R.id.tv_edit).performClick();
        assertEquals("修改信息不能为空！", ShadowToast.getTextOfLatestToast());
        fill(edit, R.id.edInfo, "zhangsan");
        edit.findViewById(R.id.tv_edit).performClick();
        // The taken name is refused only through a wait, so this check goes through the server,
        // and the edit screen stays open.
        waitForToast("用户名已存在！");
        assertFalse(edit.isFinishing());
        // Surrounding spaces are trimmed before saving: " lisi2024 " is stored as "lisi2024", as
        // checked just below.
        fill(edit, R.id.edInfo, " lisi2024 ");
        edit.findViewById(R.id.tv_edit).performClick();
        waitForToast("修改成功！");
        assertTrue(edit.isFinishing());
        assertEquals("lisi2024", SessionStore.readLoginName(app));
        // Opened again and left with back, the screen keeps the saved name.
        ActivityController<EditInfoActivity> again = Robolectric.buildActivity(EditInfoActivity.class, next).setup();
        again.get().findViewById(R.id.iv_back).performClick();
        again.pause().stop().destroy();
        assertEquals("lisi2024", SessionStore.readLoginName(app));

        // Back on the login screen: the new name is filled in and logs in to the main screen.
        loginScreen.pause().stop().restart().resume();
        assertEquals("lisi2024", ((EditText) login.findViewById(R.id.et_name)).getText().toString());
        login.findViewById(R.id.enter).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(login).getComponent().getClassName());
    }

    @Test
    public void theMainScreenLogsInAgainAndReplacesTheCourses() throws Exception {
        // The stored password is the correct one, so the main screen's re-login succeeds and
        // replaces the old session.
        signedIn(app, "1001", "zhangsan", "123456", "old:1001:uuid:1:旧名:/old.png:0");
        final CourseDao dao = CourseDao.getInstance(app);
        // A download of a course the user no longer has.
        Gson gson = new Gson();
        // Course 999, its lesson 999_1 and a finished download row are saved directly into the
        // DAO. The sync must then delete the download row.
        dao.getDbUtils().save(gson.fromJson("{\"id\":999,\"course_id\":999,\"course_no\":\"C999\",\"deleted\":0}",
                com.callerix.cloudclassroom_nxwy.bean.Course.class));
        dao.getDbUtils().save(gson.fromJson("{\"course_id\":999,\"course_sco_id\":\"999_1\",\"sco_id\":\"999_1\"}", Scorm.class));
        Download_Course orphan = new Download_Course();
        orphan.setCourse_sco_id("999_1");
        orphan.setStatus(5);
        dao.saveDownloadCourse(orphan);

        // MainActivity starts NetworkStateService on setup and stops it when back is pressed, as
        // checked at the end.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(NetworkStateService.class.getName(),
                shadowOf(main.get()).getNextStartedService().getComponent().getClassName());
        // Waits for three effects of the sync. The decrypted user info now carries the server's
        // name and avatar. Course 104 is stored. The orphan download row is gone.
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return SessionStore.decrypt("CloudStudy", SessionStore.readUserInfo(app)).contains(":张三:/upload/avatar/1001.png:")
                        && dao.findUserCourses(104).size() == 1 && dao.findDownloadCourse("999_1") == null;
            }
        });
        // The two mode queries together return six rows, the user's six courses after the sync.
        assertEquals(6, dao.queryDownCoursesByMode(2, 0, null).size() + dao.queryDownCoursesByMode(3, 2023, null).size());

        main.get().onBackPressed();
        assertEquals(NetworkStateService.class.getName(),
                shadowOf(main.get()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aRefusedReLoginKeepsTheSessionAndStillSyncsTheCourses() throws Exception {
        // The stored password is wrong, so the re-login is refused; the old session must survive
        // while the course sync still runs.
        signedIn(app, "1001", "zhangsan", "wrong", "old:1001:uuid:1:旧名:/old.png:0");
        Robolectric.buildActivity(MainActivity.class).setup();
        final CourseDao dao = CourseDao.getInstance(app);
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dao.findUserCourses(101).size() == 1;
            }
        });
        assertEquals("old:1001:uuid:1:旧名:/old.png:0", SessionStore.decrypt("CloudStudy", SessionStore.readUserInfo(app)));
    }

    @Test
    public void aDisabledAccountIsLoggedOutOnTheNextScreen() throws Exception {
        signedIn(app, "1003", "wangwu", "888888", "s:1003:uuid:1:王五:/upload/avatar/1003.png:0");
        // Just opening SetActivity is enough: for account 1003 it finishes itself and starts
        // LoginActivity.
        SetActivity screen = Robolectric.buildActivity(SetActivity.class).setup().get();
        Intent next = nextScreen(screen);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // The name and password stay for the login screen; the user id goes.
        assertNull(config.getString("user_id", null));
        assertEquals("wangwu", config.getString("username", null));
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndCheckedBeforeInstall() throws Exception {
        // Lowering the installed versionName to 0.9 puts the app below the server's version, so
        // AboutActivity shows the offer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        signedIn(app, "1001", "zhangsan", "123456", "s:1001:uuid:1:张三:/upload/avatar/1001.png:0");
        Robolectric.buildActivity(AboutActivity.class).setup();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        final AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("首个版本", shadowOf(offer).getMessage().toString());
        // After accepting, the last ProgressDialog among the shown dialogs is taken as the
        // download's progress.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog shown = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            shown = d instanceof ProgressDialog ? (ProgressDialog) d : shown;
        }
        final ProgressDialog progress = shown;
        // Waits until a new alert replaces the offer and the progress dialog is hidden, meaning
        // the download has ended.
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != offer && !progress.isShowing();
            }
        });
        // The download ran to the end: max is positive and progress equals it.
        assertTrue(progress.getMax() > 0);
        assertEquals(progress.getMax(), progress.getProgress());
        // The placeholder package is not this app's: it is deleted, not installed.
        assertEquals(app.getString(R.string.download_err),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The downloaded new.apk is gone from the external cache, and no install screen was
        // started.
        assertFalse(new File(MyApplication.getContext().getExternalCacheDir(), "new.apk").exists());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
