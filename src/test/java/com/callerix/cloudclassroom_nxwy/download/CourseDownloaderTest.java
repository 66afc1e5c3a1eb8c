/*
 * Robolectric tests that drive CourseDownloader two ways and check that lessons download one at a
 * time and end in status 5. The first way is the course detail screen's download-all button,
 * reached through downloadAllFromDetail. The second is calling dispatchDownload directly for
 * lesson ids. Each test signs in through SignedInUser, queues lessons, then polls the course DAO
 * with SignedInUser.waitFor, which also advances the main looper's clock. It then checks the DAO
 * rows, the files under each course's sco sub-directories, and the static per-lesson maps that
 * CourseDownloader keeps for its status views, percent views and handlers.
 */
package com.callerix.cloudclassroom_nxwy.download;

import static com.callerix.cloudclassroom_nxwy.download.SignedInUser.dao;
import static com.callerix.cloudclassroom_nxwy.download.SignedInUser.network;
import static com.callerix.cloudclassroom_nxwy.download.SignedInUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.Backend;
import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.Download_Course;
import com.callerix.cloudclassroom_nxwy.bean.Scorm;
import com.callerix.cloudclassroom_nxwy.tools.ClassListStore;
import com.callerix.cloudclassroom_nxwy.tools.FileUtils;
import com.callerix.cloudclassroom_nxwy.ui.CourseDetailOneActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

/** Course downloads started from the course detail screens, through CourseDownloader's queue. */
@RunWith(RobolectricTestRunner.class)
public class CourseDownloaderTest {

    @Rule
    public final TestRule settled = Backend.settled();

    /**
     * Opens a course's detail screen on the manifest an earlier visit left (offline, so that no other
     * reply is needed), then back on Wi-Fi taps "download all" in its directory.
     */
    static void downloadAllFromDetail(int courseId, int assignId) throws Exception {
        // Course numbers are the id with a "C" prefix. For example, 101 gives "C101", which names
        // both the stub server's course folder and the app's course directory.
        String courseNo = "C" + courseId;
        File manifest = new File(MyApplication.getCourseDir(courseNo), "imsmanifest.xml");
        // mkdirs comes first because Files.copy does not create missing parent directories.
        manifest.getParentFile().mkdirs();
        // Files.copy without a replace option throws if the manifest is already there, so each
        // course id can go through this helper only once per test.
        Files.copy(new File("stubs/server/data/files/course/" + courseNo + "/imsmanifest.xml").toPath(), manifest.toPath());
        // -1 clears the active network, so the detail screen builds its directory from the copied
        // manifest alone.
        network(-1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseDetailOneActivity.class)
                .putExtra("course_id", courseId).putExtra("assign_id", assignId);
        // setup() takes the activity through create, start and resume, so its views exist when the
        // poll below looks them up.
        final CourseDetailOneActivity detail = Robolectric.buildActivity(CourseDetailOneActivity.class, intent).setup().get();
        // Polls until the directory list has its adapter, meaning the lessons from the local
        // manifest are in place before the tap.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ExpandableListView list = (ExpandableListView) detail.findViewById(R.id.elv_list);
                return list != null && list.getExpandableListAdapter() != null;
            }
        });
        // Wi-Fi is set only after the list is built: the directory came from the local copy, but
        // the tap runs online.
        network(ConnectivityManager.TYPE_WIFI);
        detail.findViewById(R.id.tv_downAll).performClick();
    }

    /**
     * Resolves a lesson file inside a course's sub-directory. For example, sco("C104", "sco02",
     * "1.mp4") is the file for the second folder of course C104.
     */
    private static File sco(String courseNo, String dir, String name) {
        return new File(MyApplication.getCourseSubDir(courseNo, dir), name);
    }

    @Test
    public void everyCourseTypeDownloadsOneAtATimeAndEndsDone() throws Exception {
        SignedInUser.signIn();
        // Low clarity chosen in the settings: video courses with clarities fetch 1_L.mp4.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putInt("key", 1).commit();
        // The four courses are queued back to back without waiting in between, so the
        // one-at-a-time rule is exercised across courses, not just within one.
        downloadAllFromDetail(101, 11);   // video with clarities, 3 lessons
        downloadAllFromDetail(102, 0);    // PDF, 4 lessons
        downloadAllFromDetail(103, 10);   // SCORM with audio: data.zip, then 1.mp3
        downloadAllFromDetail(104, 0);    // video (type 6, stored as 1)
        // The assertion inside the poll fails the test as soon as two lessons are ever downloading
        // together. The loop itself keeps returning false while any row is not yet 5.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                assertTrue(dao().countDownloadingCourses() <= 1);
                List<Download_Course> rows = dao().findAllDownloadCourses();
                for (Download_Course row : rows) {
                    if (row.getStatus() != 5) {
                        return false;
                    }
                }
                // Requiring exactly 11 rows means every lesson of the four courses has a row, not
                // just those that happen to be finished already.
                return rows.size() == 11;
            }
        });
        // Every C101 folder got the low-clarity file and none got the plain 1.mp4, matching the
        // preference value 1 stored above.
        for (String dir : new String[] {"sco01", "sco02", "sco03"}) {
            assertTrue(sco("C101", dir, "1_L.mp4").length() > 0);
            assertFalse(sco("C101", dir, "1.mp4").exists());
        }
        // The DAO row for lesson 101_2 records the path of the file in sco01. Lesson ids and
        // folder names therefore do not share their numbering.
        assertEquals(sco("C101", "sco01", "1_L.mp4").getPath(), dao().findDownloadCourse("101_2").getPath());
        assertTrue(sco("C102", "sco04", "1.pdf").length() > 0);
        // For the SCORM course the archive is unpacked: data.xml exists afterwards while data.zip
        // is gone.
        assertTrue(sco("C103", "sco02", "data.xml").length() > 0);
        assertTrue(sco("C103", "sco02", "1.mp3").length() > 0);
        assertFalse(sco("C103", "sco02", "data.zip").exists());
        assertTrue(sco("C104", "sco02", "1.mp4").length() > 0);
        // The directory rows registered their views: they show the end state.
        TextView status = CourseDownloader.statusTexts.get("104_2");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.download_done), status.getText().toString());
        assertEquals(FileUtils.formatSize(sco("C104", "sco02", "1.mp4").length()), CourseDownloader.percentTexts.get("104_2").getText().toString());
    }

    @Test
    public void aWebVideoIsDoneAtOnceAndAVideoWithAudioFetchesBoth() throws Exception {
        SignedInUser.signIn();
        // The user's video-and-audio and web-video courses, their directories as the detail screens store them.
        ClassListStore store = new ClassListStore(RuntimeEnvironment.getApplication());
        // parseManifest stores a course's lessons under the given user course id (5007 and 5008
        // here) the way a detail screen would, without opening one.
        store.parseManifest(dao().findCourse(105), "stubs/server/data/files/course/C105/imsmanifest.xml", 5007);
        store.parseManifest(dao().findCourse(106), "stubs/server/data/files/course/C106/imsmanifest.xml", 5008);
        // 105_1_mp3 is its own queue entry for the audio of lesson 105_1, so video and audio are
        // dispatched separately and each must reach status 5.
        final String[] scos = {"106_1", "106_2", "105_1", "105_1_mp3"};
        CourseDownloader downloader = DownloadCourseService.getInstance(RuntimeEnvironment.getApplication());
        for (String sco : scos) {
            downloader.dispatchDownload(sco);
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (String sco : scos) {
                    if (dao().findDownloadStatus(sco) != 5) {
                        return false;
                    }
                }
                return true;
            }
        });
        // Video and audio both end up in the same sco01 folder of C105.
        assertTrue(sco("C105", "sco01", "1.mp4").length() > 0);
        assertTrue(sco("C105", "sco01", "1.mp3").length() > 0);
    }

    @Test
    public void aLessonTheServerLacksPausesAndTheNextOneStillDownloads() throws Exception {
        SignedInUser.signIn();
        // Lesson 102_9 is built by hand with an index page in sco09, which the stub server has no
        // files for, so its download fails.
        Scorm missing = new Scorm();
        missing.setCourse_id(102);
        missing.setCourse_sco_id("102_9");
        missing.setSco_id("102_9");
        missing.setSco_url("sco09/index.html");
        missing.setType(1);
        missing.setUser_course_id(5002);
        new ClassListStore(RuntimeEnvironment.getApplication()).parseManifest(dao().findCourse(102),
                "stubs/server/data/files/course/C102/imsmanifest.xml", 5002);
        dao().getDbUtils().save(missing);
        CourseDownloader downloader = DownloadCourseService.getInstance(RuntimeEnvironment.getApplication());
        // 102_9 is dispatched first so that it is the running download when 102_1 arrives.
        downloader.dispatchDownload("102_9");
        downloader.dispatchDownload("102_1");
        // The status is read right after dispatch, before the looper idles, so 102_9 is still
        // occupying the single download slot.
        assertEquals(7, dao().findDownloadStatus("102_1"));   // queued behind the running one
        // Completion of 102_1 shows that a failing lesson does not block the queue behind it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dao().findDownloadStatus("102_1") == 5;
            }
        });
        assertEquals(4, dao().findDownloadStatus("102_9"));   // failed: paused, can be resumed
        downloader.dispatchDownload("102_1");
        assertEquals(5, dao().findDownloadStatus("102_1"));   // a done lesson is not fetched again
        // Left downloading by an app that was stopped: no handler runs it, so a tap pauses it.
        Download_Course left = new Download_Course();
        left.setCourse_sco_id("102_2");
        left.setStatus(3);
        dao().saveDownloadCourse(left);
        // handlers is a static map keyed by lesson id. Removing the entry for 102_2 leaves a
        // status-3 row with nothing running it, which dispatchDownload then turns into a pause.
        CourseDownloader.handlers.remove("102_2");
        downloader.dispatchDownload("102_2");
        assertEquals(4, dao().findDownloadStatus("102_2"));
        // On mobile data (the user asked on each tap) the lessons still go one at a time.
        network(ConnectivityManager.TYPE_MOBILE);
        downloader.dispatchDownload("102_3");
        downloader.dispatchDownload("102_4");
        // Read immediately after both dispatches, so 102_3 still holds the slot and 102_4 has to
        // wait with status 7.
        assertEquals(7, dao().findDownloadStatus("102_4"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dao().findDownloadStatus("102_4") == 5;
            }
        });
    }
}
