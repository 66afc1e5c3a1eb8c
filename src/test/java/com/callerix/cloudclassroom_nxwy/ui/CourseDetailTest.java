/*
 * Drives CourseDetailOneActivity under Robolectric for a signed-in user, checking the header,
 * directory, notes, evaluation, exam gate, joining and withdrawing, and the video player. Each
 * test first calls signIn, which waits until the CourseDao holds the expected course. Then open
 * builds the activity from an intent carrying the extras a course list would send, and polls until
 * the directory adapter exists. The helpers share the controller and detail fields, so open (or
 * awaitDirectory) must run before text, directory or playing are used. Waits go through
 * Backend.waitFor while the paused main looper is advanced in small steps, because results posted
 * to that looper are only delivered when it runs.
 */
package com.callerix.cloudclassroom_nxwy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.callerix.cloudclassroom_nxwy.Backend;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.database.CourseDao;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The course detail screen against the server stand-in, for a user signed in from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class CourseDetailTest {

    /**
     * JUnit applies this rule around each test method in the class; what it sets up and checks is
     * defined in Backend.
     */
    @Rule
    public final TestRule settled = Backend.settled();

    /**
     * Replaced by each call to open; recreate keeps this controller but gives it a new activity
     * instance.
     */
    private ActivityController<CourseDetailOneActivity> controller;
    /**
     * Must be re-read from the controller after recreate, which awaitDirectory does; until then it
     * points at the old activity.
     */
    private CourseDetailOneActivity detail;

    /** Signs in from the launcher screen and lets the main screen fetch the user's courses. */
    static void signIn(String name, String password, final int courseId) throws Exception {
        // get() on the sign-in result gives what CourseDao.getInstance needs, so the DAO is only
        // obtained once sign-in has produced it.
        final CourseDao dao = CourseDao.getInstance(Backend.signIn(name, password).get());
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Exactly one stored row for courseId means the main screen's fetch has finished;
                // with none (or more than one) the condition stays false.
                return dao.findUserCourses(courseId).size() == 1;
            }
        });
    }

    /** Opens the course as the course list sends it, and waits for its directory. */
    private void open(Intent intent) throws Exception {
        // setup() already runs create, start and resume, so the screen has requested its data;
        // only the asynchronous reply remains to be awaited.
        controller = Robolectric.buildActivity(CourseDetailOneActivity.class, intent).setup();
        awaitDirectory();
    }

    private void awaitDirectory() throws Exception {
        // Taken from the controller on every call so the same wait also serves the recreated
        // activity.
        detail = controller.get();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Without advancing the paused main looper, callbacks posted to it would never run
                // and the directory would never get its adapter.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // The view is checked before its adapter so the cast and adapter lookup are not
                // reached while the layout is not yet in place.
                return detail.findViewById(R.id.elv_list) != null
                        && ((ExpandableListView) detail.findViewById(R.id.elv_list)).getExpandableListAdapter() != null;
            }
        });
    }

    private ExpandableListView directory() {
        return (ExpandableListView) detail.findViewById(R.id.elv_list);
    }

    private String text(int id) {
        // Casts to TextView, so only ids of TextViews (EditText included) work; an id missing from
        // the layout throws NullPointerException.
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void aJoinedCourseShowsItsDetailsAndDirectory() throws Exception {
        signIn("zhangsan", "123456", 101);
        // Extras as a joined row sends them: user course 5001, assignment 11, course type 1.
        open(new Intent().putExtra("course_id", 101).putExtra("user_course_id", 5001).putExtra("assign_id", 11)
                .putExtra("assign_name", "2024年度必修课").putExtra("courseType", 1));
        assertEquals("安全生产基础知识", text(R.id.tv_other_course_name));
        assertEquals("(12)", text(R.id.tv_other_num));
        assertEquals("36人选课", text(R.id.person_other_num));
        assertEquals(5, (int) ((RatingBar) detail.findViewById(R.id.other_rb)).getRating());
        assertEquals("退选该课程", text(R.id.tv));
        // Two chapters in the directory and two lessons under the first.
        assertEquals(2, directory().getExpandableListAdapter().getGroupCount());
        assertEquals(2, directory().getExpandableListAdapter().getChildrenCount(0));
        // The system recreates the screen (a rotation): its directory comes back.
        controller.recreate();
        // The recreated activity loads again, so its directory has to be awaited before the count
        // is checked.
        awaitDirectory();
        assertEquals(2, directory().getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void aWebVideoLessonOpensItsPageFromTheDirectory() throws Exception {
        signIn("zhangsan", "123456", 106);
        // His web-video course (type 5), as his elective list opens it: a lesson row opens the lesson's page.
        open(new Intent().putExtra("course_id", 106).putExtra("user_course_id", 5008).putExtra("courseType", 1));
        // Builds group 0's row straight from the adapter and clicks its ll_View, as a tap on the
        // first lesson would; here the lesson row is a group view.
        directory().getExpandableListAdapter().getGroupView(0, false, null, directory()).findViewById(R.id.ll_View).performClick();
        // getNextStartedActivity returns the intent the detail screen started and removes it from
        // the shadow's queue.
        Intent lesson = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebVideoActivity.class.getName(), lesson.getComponent().getClassName());
        WebVideoActivity video = Robolectric.buildActivity(WebVideoActivity.class, lesson).setup().get();
        assertEquals("http://edu.example/tm/course/C106/sco01/index.html",
                shadowOf((WebView) video.findViewById(R.id.mWebView)).getLastLoadedUrl());
        // A sync sends and clears the stored seconds while the page is open: counting goes on from 0.
        CourseDao dao = CourseDao.getInstance(video);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds are counted before this reset clears them; only the two seconds idled
        // afterwards remain.
        dao.resetScormSyncTimes(106, 5008);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // 3 s before the reset plus 2 s after gives 2, not 5, because the reset restarts the count
        // at 0.
        assertEquals(2, dao.getSessionTime(5008, "106_1"));
    }

    /**
     * Each poll advances the main looper 100 ms and then evaluates the caller's condition, so
     * waits on posted UI work can make progress.
     */
    private void await(final Callable<Boolean> condition) throws Exception {
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return condition.call();
            }
        });
    }
    /**
     * Matches the latest toast exactly with equals on the expected text, so a null from
     * Backend.toast() only means not yet.
     */
    private void awaitToast(final String text) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(Backend.toast());
            }
        });
    }

    @Test
    public void joiningAndWithdrawingChangeTheCount() throws Exception {
        signIn("lisi", "abc123", 101);
        // Lisi waited for course 101 but opens 104, which he has not joined, so the button offers
        // joining and the count is 44.
        open(new Intent().putExtra("course_id", 104));
        assertEquals("参加该课程", text(R.id.tv));
        assertEquals("44人选课", text(R.id.person_other_num));
        // Notes need the course joined first.
        detail.findViewById(R.id.id_notes_tv).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return detail.findViewById(R.id.tv_save) != null;
            }
        });
        // Saving on an unjoined course is refused at once with the tv_jion_course message, which
        // is why no wait precedes the check.
        detail.findViewById(R.id.tv_save).performClick();
        assertEquals(detail.getString(R.string.tv_jion_course), Backend.toast());

        // Joining raises the count from 44 to 45 and flips the label; the DAO then holds a
        // user-course row for 104 under the id the screen keeps in userCourseId.
        detail.findViewById(R.id.tv).performClick();
        awaitToast("选课成功！");
        assertEquals("45人选课", text(R.id.person_other_num));
        assertEquals("退选该课程", text(R.id.tv));
        assertTrue(CourseDao.getInstance(detail).hasUserCourse(104, detail.userCourseId, 0));

        detail.findViewById(R.id.tv).performClick();
        // Withdrawing asks for confirmation first; only the positive button sends it, after which
        // the count returns to 44.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退选该课程", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitToast("退选成功！");
        assertEquals("44人选课", text(R.id.person_other_num));
        assertEquals("参加该课程", text(R.id.tv));
    }

    @Test
    public void theNotesTabLoadsAndSavesTheNote() throws Exception {
        signIn("zhangsan", "123456", 101);
        open(new Intent().putExtra("course_id", 101).putExtra("user_course_id", 5001).putExtra("assign_id", 11)
                .putExtra("courseType", 1));
        detail.findViewById(R.id.id_notes_tv).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return detail.findViewById(R.id.et_advise) != null && text(R.id.et_advise).length() > 0;
            }
        });
        // The existing note for this course is loaded into et_advise when the tab opens; the wait
        // above holds until it is non-empty.
        assertEquals("第一章要点：安全第一，预防为主。", text(R.id.et_advise));
        ((EditText) detail.findViewById(R.id.et_advise)).setText("重点复习第二章。");
        detail.findViewById(R.id.tv_save).performClick();
        awaitToast(detail.getString(R.string.note_save_ok));
        // A fresh screen reads the saved note back.
        open(new Intent().putExtra("course_id", 101).putExtra("assign_id", 11));
        detail.findViewById(R.id.id_notes_tv).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return detail.findViewById(R.id.et_advise) != null && text(R.id.et_advise).length() > 0;
            }
        });
        assertEquals("重点复习第二章。", text(R.id.et_advise));
    }

    @Test
    public void theExamOpensOnlyOnceTheCourseIsComplete() throws Exception {
        signIn("zhangsan", "123456", 103);
        // Course 101 is not complete for this user, so the exam button only shows a toast, which
        // is checked without waiting.
        open(new Intent().putExtra("course_id", 101).putExtra("assign_id", 11));
        detail.findViewById(R.id.iv_exam).performClick();
        assertEquals("如需考试，请学完本课程！", Backend.toast());
        // Course 103 with assignment 10 is complete: the exam button is visible and starts
        // LocalWebActivity with course_id as a String and user_course_id 5003 as an int.
        open(new Intent().putExtra("course_id", 103).putExtra("assign_id", 10));
        assertEquals(android.view.View.VISIBLE, detail.findViewById(R.id.iv_exam).getVisibility());
        detail.findViewById(R.id.iv_exam).performClick();
        Intent exam = shadowOf(detail).getNextStartedActivity();
        assertEquals(LocalWebActivity.class.getName(), exam.getComponent().getClassName());
        assertEquals("103", exam.getStringExtra("course_id"));
        assertEquals(5003, exam.getIntExtra("user_course_id", 0));
    }

    private String playing() {
        // The URI last given to the VideoView, or null before any lesson has been set.
        return shadowOf((VideoView) detail.findViewById(R.id.mvideo)).getVideoURIString();
    }

    @Test
    public void theCoverPlaysTheFirstLessonAndTheResolutionSwitchReloadsIt() throws Exception {
        signIn("zhangsan", "123456", 101);
        open(new Intent().putExtra("course_id", 101).putExtra("assign_id", 11));
        // Before any lesson has played, play and (in full screen) next and previous start nothing.
        detail.findViewById(R.id.iv_play).performClick();
        playOnMobile();
        detail.findViewById(R.id.iv_zoom).performClick();
        detail.findViewById(R.id.tv_full_speech).performClick();
        detail.findViewById(R.id.tv_full_before_speech).performClick();
        detail.findViewById(R.id.iv_zoom).performClick();
        // None of the clicks above chose a lesson, so the player still has no URI.
        assertEquals(null, playing());
        // The cover starts the first lesson, sco01, at the default resolution (1.mp4).
        detail.findViewById(R.id.bg_play).performClick();
        playOnMobile();
        assertEquals("http://edu.example/tm/course/C101/sco01/1.mp4", playing());
        assertEquals("第一节 基本概念", text(R.id.tv_full_title));
        detail.findViewById(R.id.iv_zoom).performClick();
        assertEquals(android.view.View.VISIBLE, detail.findViewById(R.id.tv_resolution).getVisibility());
        ((RadioButton) detail.findViewById(R.id.rb03)).setChecked(true);
        // Checking rb03 reloads the same lesson as 1_H.mp4 and stores 3 under "key" in the config
        // preferences; next then keeps that resolution for sco02 and sco03.
        assertEquals("http://edu.example/tm/course/C101/sco01/1_H.mp4", playing());
        assertEquals(3, detail.getSharedPreferences("config", 0).getInt("key", 0));
        // Next goes on to the second lesson at the chosen resolution.
        detail.findViewById(R.id.tv_full_speech).performClick();
        playOnMobile();
        assertEquals("http://edu.example/tm/course/C101/sco02/1_H.mp4", playing());
        detail.findViewById(R.id.tv_full_speech).performClick();
        playOnMobile();
        assertEquals("http://edu.example/tm/course/C101/sco03/1_H.mp4", playing());
        // Previous goes back from sco03 to sco02 with no dialog, so no playOnMobile follows.
        detail.findViewById(R.id.tv_full_before_speech).performClick();
        assertEquals("http://edu.example/tm/course/C101/sco02/1_H.mp4", playing());
        // Four lessons were started; one timer counts the seconds that play.
        CourseDao dao = CourseDao.getInstance(detail);
        // Read by reflection: the lesson now playing, sco02 after the steps above.
        String sco = ReflectionHelpers.getField(detail, "currentScoId");
        int before = dao.getSessionTime(5001, sco);
        Thread.sleep(3000);
        // Over 3 s of real sleep at most 4 s may be added; a timer left running by each of the
        // four starts would add well over that.
        assertTrue(dao.getSessionTime(5001, sco) - before <= 4);

        // A class course (type 2 counts as joined) with a lesson between two chapters: the cover
        // plays it, and next and previous step into that lesson and out again.
        open(new Intent().putExtra("course_id", 107).putExtra("user_course_id", 0).putExtra("courseType", 2));
        detail.findViewById(R.id.bg_play).performClick();
        playOnMobile();
        assertEquals("http://edu.example/tm/course/C107/sco01/1.mp4", playing());
        // Next from sco01 gives sco02 then sco03, crossing from one chapter past the lesson
        // between them.
        for (String lesson : new String[] {"sco02", "sco03"}) {
            detail.findViewById(R.id.tv_full_speech).performClick();
            playOnMobile();
            assertEquals("http://edu.example/tm/course/C107/" + lesson + "/1.mp4", playing());
        }
        // Previous walks back sco02 then sco01, each without a dialog.
        for (String lesson : new String[] {"sco02", "sco01"}) {
            detail.findViewById(R.id.tv_full_before_speech).performClick();
            assertEquals("http://edu.example/tm/course/C107/" + lesson + "/1.mp4", playing());
        }
    }

    /** On mobile data the player asks first (Robolectric's network is a mobile one): play. */
    private void playOnMobile() {
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Fails unless the latest dialog is the play-on-mobile prompt.
        assertEquals(detail.getString(R.string.Customdialog_play), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the positive click posted to the main looper, so playing() sees the new URI
        // straight after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theEvaluateTabListsCommentsAndPostsOne() throws Exception {
        signIn("zhangsan", "123456", 101);
        open(new Intent().putExtra("course_id", 101).putExtra("assign_id", 11));
        detail.findViewById(R.id.id_evaluate_tv).performClick();
        final ListView comments = (ListView) detail.findViewById(R.id.lv_comment);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Two existing comments for course 101.
                return comments.getAdapter().getCount() == 2;
            }
        });
        // An empty comment is caught before sending.
        ((RatingBar) detail.findViewById(R.id.rb_score)).setRating(4);
        // A score is set but the text is empty; the refusal toast is checked at once, before any
        // request.
        detail.findViewById(R.id.tv_send).performClick();
        assertEquals("请输入评价内容", Backend.toast());
        ((EditText) detail.findViewById(R.id.et_comment)).setText("条理清楚。");
        detail.findViewById(R.id.tv_send).performClick();
        awaitToast("评价成功");
        await(new Callable<Boolean>() {
            public Boolean call() {
                // After posting, the list reloads to three entries.
                return comments.getAdapter().getCount() == 3;
            }
        });
    }
}
