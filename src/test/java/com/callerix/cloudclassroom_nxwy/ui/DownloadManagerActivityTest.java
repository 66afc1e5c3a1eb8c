/*
 * Exercises DownloadManagerActivity as a signed-in user. Lessons are queued through
 * DownloadCourseService, then the manager's downloading and completed tabs, its edit mode, and the
 * players it opens are checked. Directories are stored first with ClassListStore.parseManifest
 * from each course's manifest, giving the DAO the lesson rows that dispatchDownload names. The
 * helpers share the list field that openManager sets, so openManager must run before child,
 * openChild or group. Waiting goes through SignedInUser.waitFor, and state is read from
 * SignedInUser.dao().
 */
package com.callerix.cloudclassroom_nxwy.ui;

import static com.callerix.cloudclassroom_nxwy.download.SignedInUser.dao;
import static com.callerix.cloudclassroom_nxwy.download.SignedInUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.Backend;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.DownloadManager;
import com.callerix.cloudclassroom_nxwy.bean.Scorm;
import com.callerix.cloudclassroom_nxwy.download.CourseDownloader;
import com.callerix.cloudclassroom_nxwy.download.DownloadCourseService;
import com.callerix.cloudclassroom_nxwy.download.SignedInUser;
import com.callerix.cloudclassroom_nxwy.tools.ClassListStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.concurrent.Callable;

/** The download manager: its two lists, pause, resume, start all, opening a download and deleting. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerActivityTest {

    /**
     * Applied by JUnit around each test; its setup and checks are defined in Backend.
     */
    @Rule
    public final TestRule settled = Backend.settled();

    /**
     * Seven lessons: three of course 101 and four of course 102, matching the seven children
     * counted after pausing.
     */
    private static final String[] SCOS = {"101_2", "101_3", "101_5", "102_1", "102_2", "102_3", "102_4"};

    private ExpandableListView list;

    /**
     * Status 5 is what these tests read as finished. 101_2 is skipped because it is deleted before
     * "start all" and then has no row, so its status never reaches 5.
     */
    private static Callable<Boolean> allDone() {
        return new Callable<Boolean>() {
            public Boolean call() {
                for (String sco : SCOS) {
                    if (!sco.equals("101_2") && dao().findDownloadStatus(sco) != 5) {
                        return false;
                    }
                }
                return true;
            }
        };
    }

    private View child(int group, int child) {
        // A new child view from the adapter with no convertView, so it reflects current data;
        // clicks on its inner views reach the listeners the adapter attached.
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    private void openChild(int group, int child) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // performItemClick takes a flat position, so the group/child pair is packed and converted;
        // flat positions count only visible rows, so the group must be expanded.
        list.performItemClick(child(group, child),
                list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), adapter.getChildId(group, child));
    }

    /**
     * The index of the group whose DownloadManager entry holds courseId, or -1 when no group has
     * it.
     */
    private int group(int courseId) {
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            if (((DownloadManager) list.getExpandableListAdapter().getGroup(g)).getmCourse().getId() == courseId) {
                return g;
            }
        }
        return -1;
    }

    /** OK on the dialog shown last; its click arrives through the main looper. */
    private static void confirm() {
        // getLatestAlertDialog returns null when no dialog was shown, and this line then throws.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The learning centre tab's "下载" row opens the manager. */
    private DownloadManagerActivity openManager(MainActivity main) {
        // Registers StatFs figures (1000 blocks, 400 free, 400 available) so any StatFs query on
        // external storage returns these counts once the manager is built.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 400);
        ((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTab(2);
        // Lets the tab switch finish so the learning centre's rl_xiazai row is in the layout
        // before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rl_xiazai).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(DownloadManagerActivity.class.getName(), opened.getComponent().getClassName());
        DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class, opened).setup().get();
        list = (ExpandableListView) manager.findViewById(R.id.elv_list);
        return manager;
    }

    @Test
    public void aVideoAndAudioLessonFromTheElectiveListOpensInThePlayer() throws Exception {
        MainActivity main = SignedInUser.signIn().get();
        // The elective list (his fourth row) opens the type-7 course; its first lesson downloads from the directory.
        ((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rl_xuanxiu).performClick();
        CourseListActivity electives = Robolectric.buildActivity(CourseListActivity.class, Backend.nextStarted(main)).setup().get();
        final ListView rows = (ListView) electives.findViewById(R.id.delListView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter() != null && rows.getAdapter().getCount() == 5;
            }
        });
        // Position 3 is the fourth row; the view argument is null because the listener gets only
        // the position and id.
        rows.performItemClick(null, 3, 0);
        final CourseDetailOneActivity detail = Robolectric.buildActivity(CourseDetailOneActivity.class,
                Backend.nextStarted(electives)).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ExpandableListView directory = (ExpandableListView) detail.findViewById(R.id.elv_list);
                return directory != null && directory.getExpandableListAdapter() != null;
            }
        });
        ExpandableListView directory = (ExpandableListView) detail.findViewById(R.id.elv_list);
        // The rl_pb in the first lesson's row starts downloading 105_1.
        directory.getExpandableListAdapter().getGroupView(0, false, null, directory).findViewById(R.id.rl_pb).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dao().isDownloadCompleted("105_1");
            }
        });
        // The manager's completed tab plays it on the downloaded video.
        DownloadManagerActivity manager = openManager(main);
        // The completed tab is selected first, since 105's finished lesson is searched for in that
        // list.
        manager.findViewById(R.id.rbCompleted).performClick();
        openChild(group(105), 0);
        Intent video = shadowOf(manager).getNextStartedActivity();
        assertEquals(SingleVideoActivity.class.getName(), video.getComponent().getClassName());
        SingleVideoActivity player = Robolectric.buildActivity(SingleVideoActivity.class, video).setup().get();
        // The player is given the downloaded file's path from the DAO, which ends in the course
        // and lesson folders C105/sco01.
        assertEquals(dao().findDownloadCourse("105_1").getPath(),
                shadowOf((VideoView) player.findViewById(R.id.mvideo)).getVideoURIString());
        assertTrue(dao().findDownloadCourse("105_1").getPath().endsWith("/C105/sco01/1.mp4"));
        // A downloaded lesson of his web-video course (type 5) opens its page.
        new ClassListStore(manager).parseManifest(dao().findCourse(106), "stubs/server/data/files/course/C106/imsmanifest.xml", 5008);
        DownloadCourseService.getInstance(manager).dispatchDownload("106_1");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dao().isDownloadCompleted("106_1");
            }
        });
        // Switching away and back reloads the completed list so course 106's new group appears.
        manager.findViewById(R.id.rbDownload).performClick();
        manager.findViewById(R.id.rbCompleted).performClick();
        openChild(group(106), 0);
        assertEquals(WebVideoActivity.class.getName(), shadowOf(manager).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void downloadsArePausedResumedOpenedAndDeleted() throws Exception {
        MainActivity main = SignedInUser.signIn().get();
        // The directories of two courses, as their detail screens store them.
        ClassListStore store = new ClassListStore(RuntimeEnvironment.getApplication());
        store.parseManifest(dao().findCourse(101), "stubs/server/data/files/course/C101/imsmanifest.xml", 5001);
        store.parseManifest(dao().findCourse(102), "stubs/server/data/files/course/C102/imsmanifest.xml", 5002);
        DownloadManagerActivity manager = openManager(main);

        // Both courses queued as "download all" does (101_2 runs, the rest wait); pausing all stops them all.
        CourseDownloader downloader = DownloadCourseService.getInstance(manager);
        for (String sco : SCOS) {
            // Dispatch order decides which lesson runs: the first one, 101_2, starts and the other
            // six wait.
            downloader.dispatchDownload(sco);
        }
        manager.findViewById(R.id.btn_pause_download).performClick();
        for (String sco : SCOS) {
            // After pause all, every lesson, running or waiting, reports status 4.
            assertEquals(4, dao().findDownloadStatus(sco));
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getExpandableListAdapter().getGroupCount() == 2;
            }
        });
        // Three lessons of 101 plus four of 102 gives 7.
        assertEquals(7, list.getExpandableListAdapter().getChildrenCount(0) + list.getExpandableListAdapter().getChildrenCount(1));
        assertEquals(manager.getString(R.string.download_pause),
                ((TextView) child(1, 1).findViewById(R.id.tv_status)).getText().toString());

        // Resuming a lesson downloads only that one.
        child(group(102), 0).findViewById(R.id.rl_right).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dao().findDownloadStatus("102_1") == 5;
            }
        });
        assertEquals(4, dao().findDownloadStatus("102_2"));

        // The lesson that was running when paused is deleted here; "start all" fetches the rest.
        // (Switching tabs reloads the list with its groups expanded.)
        manager.findViewById(R.id.rbCompleted).performClick();
        manager.findViewById(R.id.rbDownload).performClick();
        manager.findViewById(R.id.tv_edit).performClick();
        // In edit mode this click selects the first lesson of 101, 101_2, for deletion.
        openChild(group(101), 0);
        manager.findViewById(R.id.btn_detele).performClick();
        confirm();
        // The row is gone, so the status lookup returns -1, and the lesson's sco01/1.mp4 file is
        // removed.
        assertEquals(-1, dao().getDownloadCourseStatus("101_2"));
        assertFalse(new File(MyApplication.getCourseSubDir("C101", "sco01"), "1.mp4").exists());
        // "Start all" fetches the six remaining lessons; the downloading list then empties.
        manager.findViewById(R.id.btn_start_download).performClick();
        waitFor(allDone());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getExpandableListAdapter().getGroupCount() == 0;
            }
        });

        // The completed tab lists both courses; a lesson opens in its player on the downloaded file.
        manager.findViewById(R.id.rbCompleted).performClick();
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        // Seven lessons minus the deleted 101_2 leaves 6.
        assertEquals(6, list.getExpandableListAdapter().getChildrenCount(0) + list.getExpandableListAdapter().getChildrenCount(1));
        openChild(group(101), 0);
        Intent video = shadowOf(manager).getNextStartedActivity();
        assertEquals(SingleVideoActivity.class.getName(), video.getComponent().getClassName());
        Scorm lesson = (Scorm) video.getSerializableExtra("scrom");
        // The first lesson of 101 is now 101_3, passed to the player in the "scrom" extra.
        assertEquals("101_3", lesson.getCourse_sco_id());
        assertTrue(new File(dao().findDownloadCourse("101_3").getPath()).length() > 0);
        // The fourth lesson of 102 is a PDF; PDFActivity gets the downloaded file's path in
        // PDFStr.
        openChild(group(102), 3);
        Intent pdf = shadowOf(manager).getNextStartedActivity();
        assertEquals(PDFActivity.class.getName(), pdf.getComponent().getClassName());
        assertTrue(new File(pdf.getStringExtra("PDFStr")).length() > 0);

        // Deleting: nothing selected is refused; all selected goes, files and rows.
        manager.findViewById(R.id.tv_edit).performClick();
        manager.findViewById(R.id.btn_detele).performClick();
        // With nothing selected, delete is refused with a toast before any dialog.
        assertEquals("请选择删除课程！", Backend.toast());
        manager.findViewById(R.id.btn_selete_all).performClick();
        manager.findViewById(R.id.btn_detele).performClick();
        confirm();
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
        assertEquals(0, dao().findAllDownloadCourses().size());
        assertFalse(new File(MyApplication.getCourseSubDir("C101", "sco02"), "1.mp4").exists());
        // Deleting everything also removes the PDF file, not only the download rows.
        assertFalse(new File(pdf.getStringExtra("PDFStr")).exists());

        // Closed, the manager no longer takes the downloads' messages.
        Robolectric.buildActivity(DownloadManagerActivity.class).setup().destroy();
        assertEquals(null, MyApplication.getHandlerForType(""));
    }
}
