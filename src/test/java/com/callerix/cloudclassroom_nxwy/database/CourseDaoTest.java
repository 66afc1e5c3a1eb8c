/*
 * Tests CourseDao on a real SQLite database, reopening the singleton before each test for the user
 * id stored in the "config" preferences. Download_Course rows are written with a sco id, a status
 * code and a create time. The tests then check how the queries, counts and bulk status changes
 * treat each status, and how cleanups for one course pick rows by sco id. They also check that
 * notices saved through ClassListStore keep their read flag when the same reply is saved again.
 */
package com.callerix.cloudclassroom_nxwy.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.callerix.cloudclassroom_nxwy.Backend;
import com.callerix.cloudclassroom_nxwy.bean.Download_Course;
import com.callerix.cloudclassroom_nxwy.bean.User_Course;
import com.callerix.cloudclassroom_nxwy.tools.ClassListStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/** CourseDao's rules on SQLite, through the DbUtils replacement, with rows written as the app writes them. */
@RunWith(RobolectricTestRunner.class)
public class CourseDaoTest {

    /**
     * Waits after each test for any requests and background tasks it started.
     */
    @Rule
    public final TestRule settled = Backend.settled();

    private Context context;
    private CourseDao dao;

    @Before
    public void openDatabase() {
        context = RuntimeEnvironment.getApplication();
        // Dropping the singleton makes getInstance reopen for the id written next. commit, unlike
        // apply, stores it before getInstance reads it.
        CourseDao.clearInstance();
        context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("user_id", "1001").commit();
        dao = CourseDao.getInstance(context);
    }

    @Test
    public void noDatabaseUntilAUserIsStored() {
        CourseDao.clearInstance();
        context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().remove("user_id").commit();
        // Without a user_id no DAO is made. The file opened in openDatabase stays, named after the
        // user id as 1001_nx_phone.db.
        assertNull(CourseDao.getInstance(context));
        assertTrue(context.getDatabasePath("1001_nx_phone.db").exists());
    }

    /**
     * Each row is saved as the app saves one. The create time lets the tests see which queued row
     * is listed first.
     */
    private void download(String scoId, int status, String time) {
        Download_Course row = new Download_Course();
        row.setCourse_sco_id(scoId);
        row.setStatus(status);
        row.setCreate_time(time);
        dao.saveDownloadCourse(row);
    }

    @Test
    public void downloadRowsMoveBetweenQueueStates() {
        download("101_sco7", 7, "2026-01-02 10:00:00");
        download("101_sco1", 1, "2026-01-01 10:00:00");
        download("101_sco2", 2, "2026-01-03 10:00:00");
        download("101_sco3", 3, "2026-01-04 10:00:00");
        download("101_sco5", 5, "2026-01-05 10:00:00");

        // Two of the five rows count as downloading, and sco1, with the earliest create time, is
        // listed first.
        List<Download_Course> queued = dao.findDownloadingCourses();
        assertEquals(2, queued.size());
        assertEquals("101_sco1", queued.get(0).getCourse_sco_id());
        assertEquals(2, dao.countDownloadingCourses());
        assertTrue(dao.hasDownloadingCourses());
        assertTrue(dao.isDownloadCompleted("101_sco5"));
        assertFalse(dao.isDownloadCompleted("101_sco3"));
        // For a sco id with no row, findDownloadStatus gives 0 but getDownloadCourseStatus gives
        // -1, so a caller must know which lookup it uses.
        assertEquals(0, dao.findDownloadStatus("none"));
        assertEquals(-1, dao.getDownloadCourseStatus("none"));

        // Pausing all: queued or zipping rows wait paused (6), running or queued-after-pause rows pause (4).
        dao.resetDownloadStatuses();
        assertEquals(6, dao.findDownloadStatus("101_sco1"));
        assertEquals(6, dao.findDownloadStatus("101_sco2"));
        assertEquals(4, dao.findDownloadStatus("101_sco3"));
        assertEquals(4, dao.findDownloadStatus("101_sco7"));
        assertEquals(5, dao.findDownloadStatus("101_sco5"));
        // The four rows now at 6 or 4 count as paused, but the finished row at 5 does not.
        assertEquals(4, dao.findPausedCourses().size());
        assertEquals(0, dao.countDownloadingCourses());

        dao.updateDownloadCourseStatus("101_sco3", 3);
        // Here the running row at 3 goes back to 1, whereas resetDownloadStatuses sent it to 4.
        dao.pauseDownloadingCourses();
        assertEquals(1, dao.findDownloadStatus("101_sco3"));
        dao.deleteDownloadCourse("101_sco3");
        assertNull(dao.findDownloadCourse("101_sco3"));
    }

    @Test
    public void aCourseCleanupLeavesOtherCoursesDownloads() {
        // Sco ids begin with the course id and an underscore. Course 12's cleanup must match
        // "12_1" but not "123_1", which also starts with "12".
        download("12_1", 5, "2026-01-01 10:00:00");
        download("123_1", 5, "2026-01-02 10:00:00");
        dao.cleanupCourseFiles(12, "C12");
        // 0 is also what a missing row gives, so this shows only that course 12's row no longer
        // reads as finished.
        assertEquals(0, dao.findDownloadStatus("12_1"));
        assertEquals(5, dao.findDownloadStatus("123_1"));
        download("12_1", 5, "2026-01-03 10:00:00");
        // deleteDownload follows the same prefix rule, re-checked on a freshly written row.
        dao.deleteDownload(12, "C12");
        assertEquals(0, dao.findDownloadStatus("12_1"));
        assertEquals(5, dao.findDownloadStatus("123_1"));
        // Course 123 is stored nowhere: the cleanup of unselected courses passes over its download.
        dao.cleanupOrphanDownloads(new ArrayList<User_Course>());
        assertEquals(5, dao.findDownloadStatus("123_1"));
    }

    @Test
    public void noticesKeepTheirReadState() throws Exception {
        File json = new File(context.getFilesDir(), "notice.json");
        FileWriter writer = new FileWriter(json);
        // Two notices belong to uuid c1 and one to c2, and all start unread.
        writer.write("{\"status\":1,\"notice\":[{\"id\":7,\"uuid\":\"c1\",\"content\":\"开课通知\",\"create_time\":\"2026-01-01\"},"
                + "{\"id\":9,\"uuid\":\"c1\",\"content\":\"考试通知\",\"create_time\":\"2026-01-02\"},"
                + "{\"id\":8,\"uuid\":\"c2\",\"content\":\"其他\",\"create_time\":\"2026-01-03\"}]}");
        writer.close();
        // ClassListStore reads the file at this path and stores its notices through the DAO.
        new ClassListStore(context).save(json.getPath(), dao);

        // Only c1's two unread notices count, not c2's.
        assertEquals(2, dao.countUnreadNotices("c1"));
        // Id 9, written second, comes first; it has the later create time and the higher id.
        assertEquals(9, dao.findNoticesByUuid("c1").get(0).getId());
        dao.markNoticeRead(9);
        assertEquals(1, dao.getNoticeReadStatus(9));
        // Marking notice 9 read leaves notice 7 unread.
        assertEquals(0, dao.getNoticeReadStatus(7));
        assertEquals(1, dao.countUnreadNotices("c1"));
        // Saving the same reply again keeps what was read.
        new ClassListStore(context).save(json.getPath(), dao);
        assertEquals(1, dao.getNoticeReadStatus(9));
    }
}
