package com.callerix.cloudclassroom_nxwy.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.callerix.cloudclassroom_nxwy.Backend;
import com.callerix.cloudclassroom_nxwy.bean.Course;
import com.callerix.cloudclassroom_nxwy.bean.DownCourse;
import com.callerix.cloudclassroom_nxwy.bean.Download_Course;
import com.callerix.cloudclassroom_nxwy.bean.Scorm;
import com.callerix.cloudclassroom_nxwy.bean.Scorm_Sync;
import com.callerix.cloudclassroom_nxwy.bean.User_Course;
import com.callerix.cloudclassroom_nxwy.bean.UserCourseBean;
import com.callerix.cloudclassroom_nxwy.bean.UserCourseBean1;
import com.callerix.cloudclassroom_nxwy.tools.ClassListStore;
import com.callerix.cloudclassroom_nxwy.tools.DigestUtil;
import com.callerix.cloudclassroom_nxwy.tools.NetworkClient;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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

    @Rule
    public final TestRule settled = Backend.settled();

    private Context context;
    private CourseDao dao;

    @Before
    public void openDatabase() {
        context = RuntimeEnvironment.getApplication();
        CourseDao.clearInstance();
        context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("user_id", "1001").commit();
        dao = CourseDao.getInstance(context);
    }

    /** Stores a user_course.do reply the way MainActivity does after login. */
    private void syncUserCourses(String json) throws Exception {
        Gson gson = new Gson();
        List<Course> courses = gson.fromJson(json, UserCourseBean.class).getUser_course();
        List<User_Course> userCourses = gson.fromJson(json, UserCourseBean1.class).getUser_course();
        for (int i = 0; i < courses.size(); i++) {
            courses.get(i).setId(userCourses.get(i).getCourse_id());
            dao.deleteCourse(courses.get(i).getId());
            userCourses.get(i).setUser_course_id(userCourses.get(i).getId());
        }
        dao.deleteUserCourses();
        dao.getDbUtils().saveAll(courses);
        dao.getDbUtils().saveAll(userCourses);
    }

    private static String userCourse(int id, int courseId, int status, int type, String year) {
        return "{\"id\":" + id + ",\"course_id\":" + courseId + ",\"course_no\":\"C" + courseId
                + "\",\"course_name\":\"课程" + courseId + "\",\"courseware_type\":1,\"deleted\":0,\"status\":" + status
                + ",\"type\":" + type + ",\"complete_year\":\"" + year + "\",\"elective_time\":\"2026-0" + (id % 9 + 1) + "-01\"}";
    }

    @Test
    public void noDatabaseUntilAUserIsStored() {
        CourseDao.clearInstance();
        context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().remove("user_id").commit();
        assertNull(CourseDao.getInstance(context));
        assertTrue(context.getDatabasePath("1001_nx_phone.db").exists());
    }

    @Test
    public void selectedCoursesAreFoundByStatusAndType() throws Exception {
        syncUserCourses("{\"status\":1,\"user_course\":[" + userCourse(501, 101, 0, 0, "") + ","
                + userCourse(502, 102, 0, 1, "") + "," + userCourse(503, 103, 1, 0, "2025") + "]}");

        List<DownCourse> compulsory = dao.queryDownCoursesByMode(1, 0, null);
        assertEquals(1, compulsory.size());
        assertEquals(101, compulsory.get(0).getId());
        assertEquals(501, compulsory.get(0).getUser_course_id());
        assertEquals(2, dao.queryDownCoursesByMode(2, 0, null).size());
        List<DownCourse> done2025 = dao.queryDownCoursesByMode(3, 2025, null);
        assertEquals(1, done2025.size());
        assertEquals("C103", done2025.get(0).getCourse_no());
        assertEquals(0, dao.queryDownCoursesByMode(3, 2024, null).size());

        assertEquals(501, dao.findUserCourseIdOfType0(101));
        assertEquals(502, dao.findUserCourseIdOfType1(102));
        assertTrue(dao.hasUserCourse(101, 501, 0));
        assertFalse(dao.hasUserCourse(101, 502, 0));

        // A class course (type 2) outlives the next sync; the user's own selections are replaced.
        User_Course classCourse = new User_Course();
        classCourse.setCourse_id(104);
        classCourse.setUser_course_id(900);
        classCourse.setType(2);
        dao.getDbUtils().save(classCourse);
        syncUserCourses("{\"status\":1,\"user_course\":[" + userCourse(505, 105, 0, 0, "") + "]}");
        assertEquals(1, dao.findUserCourses(104).size());
        assertEquals(0, dao.findUserCourses(101).size());
        assertEquals(1, dao.findUserCourses(105).size());
    }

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

        List<Download_Course> queued = dao.findDownloadingCourses();
        assertEquals(2, queued.size());
        assertEquals("101_sco1", queued.get(0).getCourse_sco_id());
        assertEquals(2, dao.countDownloadingCourses());
        assertTrue(dao.hasDownloadingCourses());
        assertTrue(dao.isDownloadCompleted("101_sco5"));
        assertFalse(dao.isDownloadCompleted("101_sco3"));
        assertEquals(0, dao.findDownloadStatus("none"));
        assertEquals(-1, dao.getDownloadCourseStatus("none"));

        // Pausing all: queued or zipping rows wait paused (6), running or queued-after-pause rows pause (4).
        dao.resetDownloadStatuses();
        assertEquals(6, dao.findDownloadStatus("101_sco1"));
        assertEquals(6, dao.findDownloadStatus("101_sco2"));
        assertEquals(4, dao.findDownloadStatus("101_sco3"));
        assertEquals(4, dao.findDownloadStatus("101_sco7"));
        assertEquals(5, dao.findDownloadStatus("101_sco5"));
        assertEquals(4, dao.findPausedCourses().size());
        assertEquals(0, dao.countDownloadingCourses());

        dao.updateDownloadCourseStatus("101_sco3", 3);
        dao.pauseDownloadingCourses();
        assertEquals(1, dao.findDownloadStatus("101_sco3"));
        dao.deleteDownloadCourse("101_sco3");
        assertNull(dao.findDownloadCourse("101_sco3"));
    }

    @Test
    public void noticesKeepTheirReadState() throws Exception {
        File json = new File(context.getFilesDir(), "notice.json");
        FileWriter writer = new FileWriter(json);
        writer.write("{\"status\":1,\"notice\":[{\"id\":7,\"uuid\":\"c1\",\"content\":\"开课通知\",\"create_time\":\"2026-01-01\"},"
                + "{\"id\":9,\"uuid\":\"c1\",\"content\":\"考试通知\",\"create_time\":\"2026-01-02\"},"
                + "{\"id\":8,\"uuid\":\"c2\",\"content\":\"其他\",\"create_time\":\"2026-01-03\"}]}");
        writer.close();
        new ClassListStore(context).save(json.getPath(), dao);

        assertEquals(2, dao.countUnreadNotices("c1"));
        assertEquals(9, dao.findNoticesByUuid("c1").get(0).getId());
        dao.markNoticeRead(9);
        assertEquals(1, dao.getNoticeReadStatus(9));
        assertEquals(0, dao.getNoticeReadStatus(7));
        assertEquals(1, dao.countUnreadNotices("c1"));
        // Saving the same reply again keeps what was read.
        new ClassListStore(context).save(json.getPath(), dao);
        assertEquals(1, dao.getNoticeReadStatus(9));
    }

    @Test
    public void studyRecordsAreKeptPerScoAndSentOnce() throws Exception {
        syncUserCourses("{\"status\":1,\"user_course\":[" + userCourse(501, 101, 0, 0, "") + "]}");
        Scorm scorm = new Gson().fromJson("{\"course_id\":101,\"course_sco_id\":\"101_sco1\",\"sco_id\":\"101_sco1\","
                + "\"sco_name\":\"第一节\",\"sco_url\":\"sco1/index.html\",\"user_course_id\":501}", Scorm.class);
        dao.getDbUtils().save(scorm);

        dao.recordLearnTimes(scorm, 501);
        dao.recordLearnTimesBySco("101_sco1", 501);
        dao.updateScormSessionTimeOf(300, "101_sco1", 501, 101);
        dao.updateLessonLocation(120, "2026-01-01 10:00:00", "101_sco1", 501, 101);
        dao.updateScormSessionTimeOf(50, "101_sco2", 777, 101);   // no selection with 777: dropped

        assertEquals(2, dao.getLearnTimes(501, "101_sco1"));
        assertEquals(300, dao.getSessionTime(501, "101_sco1"));
        assertEquals(120, dao.getScoLessonLocation("101_sco1", 501));
        List<Scorm_Sync> active = dao.findActiveScormSyncs();
        assertEquals(1, active.size());

        String json = NetworkClient.buildStudySyncJson(dao, "2026-01-02 08:00:00", "secret", "1001");
        JsonObject sync = new JsonParser().parse(json).getAsJsonObject().getAsJsonObject("study_sync");
        assertEquals(DigestUtil.digest("2026-01-02 08:00:00secretCloudStudy"), sync.get("digest").getAsString());
        JsonObject course = sync.getAsJsonArray("course").get(0).getAsJsonObject();
        assertEquals(501, course.get("user_course_id").getAsInt());
        JsonObject sco = course.getAsJsonArray("scorm_data").get(0).getAsJsonObject();
        assertEquals("sco1", sco.get("sco_id").getAsString());
        assertEquals(300, sco.get("session_time").getAsInt());
        assertEquals(2, sco.get("learn_times").getAsInt());

        // After the server took the records, only the position stays.
        dao.resetScormSyncTimes(101, 501);
        assertEquals(0, dao.findActiveScormSyncs().size());
        assertEquals(120, dao.getScoLessonLocation("101_sco1", 501));
    }

    @Test
    public void anOlderDatabaseKeepsItsRowsWhenUpgraded() throws Exception {
        CourseDao.clearInstance();
        context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("user_id", "2002").commit();
        SQLiteDatabase old = context.openOrCreateDatabase("2002_nx_phone.db", 0, null);
        old.execSQL("create table notice (id integer primary key, uuid text, content text, create_time text, is_read integer)");
        old.execSQL("insert into notice values (5, 'c1', '旧通知', '2025-01-01', 1)");
        old.setVersion(1);
        old.close();

        CourseDao upgraded = CourseDao.getInstance(context);
        assertNotNull(upgraded);
        assertEquals(1, upgraded.getNoticeReadStatus(5));
        assertEquals(2, upgraded.getDbUtils().getDatabase().getVersion());
    }
}
