package com.callerix.cloudclassroom_nxwy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.VideoView;

import com.callerix.cloudclassroom_nxwy.Backend;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.Course;
import com.callerix.cloudclassroom_nxwy.bean.Scorm;
import com.callerix.cloudclassroom_nxwy.database.CourseDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/** The lesson player (SingleVideoActivity) and the background audio, after the course was opened. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /** Signs in, opens the course once (its lessons are stored) and returns the stored course. */
    static Course openCourse(String user, String password, final int courseId, final int userCourseId) throws Exception {
        CourseDetailTest.signIn(user, password, courseId);
        final CourseDao dao = CourseDao.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        final CourseDetailOneActivity detail = Robolectric.buildActivity(CourseDetailOneActivity.class,
                new Intent().putExtra("course_id", courseId).putExtra("user_course_id", userCourseId)
                        .putExtra("courseType", 2)).setup().get();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return dao.findScormsForCourse(courseId, userCourseId).size() > 0;
            }
        });
        return dao.findCourse(courseId);
    }

    /** Starts the player as the download screen does. */
    static ActivityController<SingleVideoActivity> play(Course course, Scorm scorm, int userCourseId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("scrom", scorm);
        bundle.putSerializable("course", course);
        Intent intent = new Intent().putExtras(bundle).putExtra("user_course_id", userCourseId);
        return Robolectric.buildActivity(SingleVideoActivity.class, intent).setup();
    }

    private static ShadowVideoView video(SingleVideoActivity player) {
        return shadowOf((VideoView) player.findViewById(R.id.mvideo));
    }

    @Test
    public void aLessonPlaysRecordsItsTimeAndPositionAndGoesOnToTheNext() throws Exception {
        Course course = openCourse("zhangsan", "123456", 104, 5004);
        final CourseDao dao = CourseDao.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        List<Scorm> lessons = dao.findScormsForCourse(104, 5004);
        assertEquals(2, lessons.size());
        ActivityController<SingleVideoActivity> controller = play(course, lessons.get(0), 5004);
        final SingleVideoActivity player = controller.get();
        assertEquals("http://media.example/tm/course/C104/sco01/1.mp4", video(player).getVideoURIString());
        // Prepared: the one-second tick records the study time and the position under the ids the readers use.
        video(player).getOnPreparedListener().onPrepared(null);
        ((VideoView) player.findViewById(R.id.mvideo)).seekTo(42000);
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dao.getSessionTime(5004, "104_1") >= 2;
            }
        });
        assertEquals(42, dao.getScoLessonLocation("104_1", 5004));
        controller.pause().stop().destroy();
        int studied = dao.getSessionTime(5004, "104_1");

        // Opened again: it seeks to the stored position and counts on from the stored time.
        controller = play(course, lessons.get(0), 5004);
        final SingleVideoActivity again = controller.get();
        assertEquals(42000, ((VideoView) again.findViewById(R.id.mvideo)).getCurrentPosition());
        video(again).getOnPreparedListener().onPrepared(null);
        final int before = studied;
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dao.getSessionTime(5004, "104_1") != before;
            }
        });
        assertEquals(before + 1, dao.getSessionTime(5004, "104_1"));
        // At the end the position goes back to 0 and the next lesson plays.
        video(again).getOnCompletionListener().onCompletion(null);
        // On mobile data (Robolectric's network) it asks first.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(again.getString(R.string.Customdialog_play), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, dao.getScoLessonLocation("104_1", 5004));
        assertEquals("http://media.example/tm/course/C104/sco02/1.mp4", video(again).getVideoURIString());
        controller.pause().stop().destroy();
    }
}
