package com.callerix.cloudclassroom_nxwy.database;

import static com.callerix.cloudclassroom_nxwy.download.SignedInUser.dao;
import static com.callerix.cloudclassroom_nxwy.download.SignedInUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.widget.Toast;

import com.callerix.cloudclassroom_nxwy.Backend;
import com.callerix.cloudclassroom_nxwy.bean.Scorm;
import com.callerix.cloudclassroom_nxwy.download.SignedInUser;
import com.callerix.cloudclassroom_nxwy.tools.ClassListStore;
import com.callerix.cloudclassroom_nxwy.tools.SessionStore;
import com.callerix.cloudclassroom_nxwy.ui.DownloadManagerActivity;
import com.callerix.cloudclassroom_nxwy.ui.MainActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.Callable;

/** Study records reaching the server: the screens' sync, and the older database's one-time upload. */
@RunWith(RobolectricTestRunner.class)
public class StudySyncTest {

    @Rule
    public final TestRule settled = Backend.settled();

    private final Context app = RuntimeEnvironment.getApplication();

    /** The lessons of courses 101 and 102, as their detail screens store them. */
    private static void storeLessons() {
        ClassListStore store = new ClassListStore(RuntimeEnvironment.getApplication());
        store.parseManifest(dao().findCourse(101), "stubs/server/data/files/course/C101/imsmanifest.xml", 5001);
        store.parseManifest(dao().findCourse(102), "stubs/server/data/files/course/C102/imsmanifest.xml", 5002);
    }

    /**
     * Opens the download manager and leaves it: its onStop syncs the study records. While it is the
     * top task, as on a device, its start runs no sync of its own.
     */
    private static void visitDownloadManager() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 400);
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), DownloadManagerActivity.class);
        shadowOf(manager).setTasks(Collections.singletonList(top));
        ActivityController<DownloadManagerActivity> screen = Robolectric.buildActivity(DownloadManagerActivity.class).setup();
        shadowOf(manager).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
        screen.pause().stop();
    }

    private static Callable<Boolean> progress(final int userCourseId, final double expected) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return Math.abs(dao().getUserCourseProgress(userCourseId) - expected) < 0.001;
            }
        };
    }

    /** Lets replies arrive for 1.5 s. */
    private static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void recordsReachTheServerOnceAndComeBackAsProgress() throws Exception {
        ActivityController<MainActivity> main = SignedInUser.signIn();
        storeLessons();
        // What the players record: 15 minutes in each course.
        dao().updateScormSessionTimeOf(900, "101_2", 5001, 101);
        dao().recordLearnTimesBySco("101_2", 5001);
        dao().updateLessonLocation(120, "2026-12-01 10:00:00", "101_2", 5001, 101);
        dao().updateScormSessionTimeOf(900, "102_1", 5002, 102);
        visitDownloadManager();
        // 900 s of a 30-minute course; 102 had 900 s on the server already, of 45 minutes.
        waitFor(progress(5001, 0.5));
        waitFor(progress(5002, 0.6667));
        assertEquals(0, dao().findActiveScormSyncs().size());
        assertEquals(120, dao().getScoLessonLocation("101_2", 5001));

        // Sent once: a second upload of the same record would have doubled it on the server.
        settle();
        assertEquals(0.5, dao().getUserCourseProgress(5001), 0.0001);
        // Five more minutes; back on the main screen (restart() runs its onStart) only they are sent.
        dao().updateScormSessionTimeOf(300, "101_2", 5001, 101);
        main.pause().stop().restart().resume();
        waitFor(progress(5001, 0.6667));
        assertEquals(0, dao().findActiveScormSyncs().size());
    }

    @Test
    public void aRecordSignedWithAnotherKeyIsRefusedAndKept() throws Exception {
        SignedInUser.signIn();
        storeLessons();
        SessionStore.saveSession(app, "8a2f4c6e1b3d4f5a9c7e0d2b4f6a8c1e:1001:wrong-key:1:张三:/upload/avatar/1001.png:0");
        dao().updateScormSessionTimeOf(900, "101_2", 5001, 101);
        visitDownloadManager();
        settle();
        assertEquals(0.0, dao().getUserCourseProgress(5001), 0.0001);
        assertEquals(1, dao().findActiveScormSyncs().size());
    }

    @Test
    public void anOlderAppsDatabasesAreUploadedOnceAndCarriedOver() throws Exception {
        // The study records of an older version of the app, in its own database.
        DbUtils legacy = DbUtils.create(app, "1001_CloudClassRoom.db");
        legacy.save(lesson(102, "102_2", 600));
        legacy.save(lesson(101, "101_3", 300));
        // The current database, written by an earlier schema version.
        SQLiteDatabase old = app.openOrCreateDatabase("1001_nx_phone.db", 0, null);
        old.execSQL("create table notice (id integer primary key, uuid text, content text, create_time text, is_read integer)");
        old.execSQL("insert into notice values (5, 'c1', '旧通知', '2025-01-01', 1)");
        old.setVersion(1);
        old.close();

        SignedInUser.signIn();
        final File legacyFile = app.getDatabasePath("1001_CloudClassRoom.db");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !legacyFile.exists();
            }
        });
        // The payload is shown as the upload starts, with the second part of each sco id.
        String shown = shownToasts();
        assertTrue(shown, shown.contains("\"sco_id\":\"2\"") && shown.contains("\"sco_id\":\"3\""));
        assertEquals(1, dao().getNoticeReadStatus(5));
        assertEquals(2, dao().getDbUtils().getDatabase().getVersion());
    }

    @Test
    public void anOlderDatabaseWithNothingStudiedIsRemovedWithoutUpload() throws Exception {
        DbUtils.create(app, "1001_CloudClassRoom.db").save(lesson(102, "102_2", 0));
        SignedInUser.signIn();
        assertFalse(app.getDatabasePath("1001_CloudClassRoom.db").exists());
        assertFalse(shownToasts().contains("study_sync"));
    }

    private static String shownToasts() {
        String shown = "";
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            shown += ReflectionHelpers.getField(shadowOf(toast), "text");
        }
        return shown;
    }

    private static Scorm lesson(int courseId, String scoId, int seconds) {
        return new Gson().fromJson("{\"course_id\":" + courseId + ",\"course_sco_id\":\"" + scoId + "\",\"sco_id\":\"" + scoId
                + "\",\"session_time\":" + seconds + ",\"learn_times\":1,\"lesson_location\":30,\"last_learn_time\":\"2020-05-01 09:00:00\"}", Scorm.class);
    }
}
