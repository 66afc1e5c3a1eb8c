package com.callerix.cloudclassroom_nxwy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.callerix.cloudclassroom_nxwy.Backend;
import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.database.CourseDao;
import com.callerix.cloudclassroom_nxwy.download.SignedInUser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** A SCORM lesson (courseware type 3) opened from the course directory and studied in StudyActivity. */
@RunWith(RobolectricTestRunner.class)
public class StudyTest {

    @Rule
    public final TestRule settled = Backend.settled();

    /** Signs in, opens the course and taps the directory's row (a chapter without lessons); returns what it starts. */
    static Intent tapLesson(String user, String password, int courseId, int assignId, int row) throws Exception {
        CourseDetailTest.signIn(user, password, courseId);
        final CourseDetailOneActivity detail = Robolectric.buildActivity(CourseDetailOneActivity.class,
                new Intent().putExtra("course_id", courseId).putExtra("assign_id", assignId)).setup().get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                View list = detail.findViewById(R.id.elv_list);
                return list != null && ((ExpandableListView) list).getExpandableListAdapter() != null;
            }
        });
        ExpandableListView directory = (ExpandableListView) detail.findViewById(R.id.elv_list);
        ExpandableListAdapter rows = directory.getExpandableListAdapter();
        rows.getGroupView(row, true, null, directory).findViewById(R.id.ll_View).performClick();
        return Backend.nextStarted(detail);
    }

    static void await(final Callable<Boolean> condition) throws Exception {
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return condition.call();
            }
        });
    }

    @Test
    public void aScormLessonShowsItsMenuTabsSlidesAndVideoAndKeepsItsPlace() throws Exception {
        Intent study = tapLesson("zhangsan", "123456", 103, 10, 0);
        assertEquals(StudyActivity.class.getName(), study.getComponent().getClassName());
        ActivityController<StudyActivity> controller = Robolectric.buildActivity(StudyActivity.class, study).setup();
        StudyActivity lesson = controller.get();
        assertEquals("第一单元 职业道德", ((TextView) lesson.findViewById(R.id.tv_course_name_top)).getText().toString());
        // data.xml: two chapters, the first with two sections.
        ExpandableListAdapter menu = ((ExpandableListView) lesson.findViewById(R.id.elv_cource_catalog)).getExpandableListAdapter();
        assertEquals(2, menu.getGroupCount());
        assertEquals(2, menu.getChildrenCount(0));
        // course.xml: the tabs without the exit item.
        LinearLayout tabs = (LinearLayout) lesson.findViewById(R.id.class_item_group);
        assertEquals(2, tabs.getChildCount());
        assertEquals("课程学习", ((TextView) tabs.getChildAt(0).findViewById(R.id.tv_action)).getText().toString());
        // The slides: the play tab's PDF and its page count; the cover from the package's jpg.
        assertEquals("3", ((TextView) lesson.findViewById(R.id.tv_ppt_page_count)).getText().toString());
        assertNotNull(lesson.findViewById(R.id.rl_cover_video).getBackground());
        VideoView video = (VideoView) lesson.findViewById(R.id.vv_play_video);
        assertEquals("https://learning.example/tm/course/C103/sco01/1.mp4", shadowOf(video).getVideoURIString());

        // Studied a while at 0:07: the time is stored under the lesson's id each second, and a sync
        // that sends and clears it while the lesson is open is not sent again; leaving stores the place.
        video.seekTo(7000);
        Thread.sleep(2100);
        CourseDao dao = CourseDao.getInstance(lesson);
        assertEquals(true, dao.getSessionTime(5003, "103_1") >= 1);
        dao.resetScormSyncTimes(103, 5003);
        Thread.sleep(1100);
        controller.pause().stop().destroy();
        assertEquals(7, dao.getScoLessonLocation("103_1", 5003));
        int studied = dao.getSessionTime(5003, "103_1");
        assertEquals(true, studied >= 1 && studied <= 2);
        // Opened again, it starts where it was left; its menu now has one chapter.
        Files.write(Paths.get(MyApplication.getCourseSubDir("C103", "sco01"), "data.xml"),
                "<data><menu title=\"概述\" pos=\"00:00:00\"><child title=\"内涵\" pos=\"00:00:00\"/></menu></data>".getBytes("UTF-8"));
        StudyActivity again = Robolectric.buildActivity(StudyActivity.class, study).setup().get();
        assertEquals(7000, ((VideoView) again.findViewById(R.id.vv_play_video)).getCurrentPosition());
        // On Wi-Fi: a drag on the progress bar, the play button, then the next tick of playback.
        SignedInUser.network(ConnectivityManager.TYPE_WIFI);
        again.onProgressChanged((SeekBar) again.findViewById(R.id.sb_video_seekbar), 3, true);
        again.findViewById(R.id.iv_play_time).performClick();
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
        // The menu button collapses and restores the side panel before any document is opened.
        again.findViewById(R.id.menu_iv).performClick();
        assertEquals(View.GONE, again.findViewById(R.id.class_item_group).getVisibility());
        again.findViewById(R.id.menu_iv).performClick();
        // The other tab lists its documents; a tapped one shows its pages.
        LinearLayout againTabs = (LinearLayout) again.findViewById(R.id.class_item_group);
        againTabs.getChildAt(1).findViewById(R.id.rl_course_content_button).performClick();
        ListView documents = (ListView) again.findViewById(R.id.lv_cource_button);
        assertEquals(View.VISIBLE, documents.getVisibility());
        assertEquals(2, documents.getAdapter().getCount());
        documents.performItemClick(null, 1, 1);
        assertEquals(3, ((ListView) again.findViewById(R.id.ll_ppt_item)).getAdapter().getCount());
    }

    @Test
    public void aLessonDataFileFetchedHalfWayBeforeIsResumedAndOpens() throws Exception {
        // zhangsan's earlier fetch of the lesson's data file stopped half way: the rest comes as a 206 answer.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putString("user_id", "1001").commit();
        byte[] zip = Files.readAllBytes(Paths.get("stubs/server/data/files/course/C103/sco01/data.zip"));
        Files.write(Paths.get(MyApplication.getCourseZipPath("C103", "sco01")), Arrays.copyOf(zip, zip.length / 2));
        Intent study = tapLesson("zhangsan", "123456", 103, 10, 0);
        assertEquals(StudyActivity.class.getName(), study.getComponent().getClassName());
    }
}
