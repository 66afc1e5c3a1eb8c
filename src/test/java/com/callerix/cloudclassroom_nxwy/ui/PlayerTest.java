package com.callerix.cloudclassroom_nxwy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.VideoView;

import com.callerix.cloudclassroom_nxwy.Backend;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.Course;
import com.callerix.cloudclassroom_nxwy.bean.Scorm;
import com.callerix.cloudclassroom_nxwy.database.CourseDao;
import com.callerix.cloudclassroom_nxwy.tools.ClassListStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** The lesson player (SingleVideoActivity) and the background audio, after the course was opened. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Rule
    public final TestRule settled = Backend.settled();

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
        dao.updateScormSessionTimeOf(100, "104_1", 5004, 104);

        // Opened again: it seeks to the stored position, its start sends the 100 s, and it counts only what plays after.
        controller = play(course, lessons.get(0), 5004);
        final SingleVideoActivity again = controller.get();
        assertEquals(42000, ((VideoView) again.findViewById(R.id.mvideo)).getCurrentPosition());
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dao.getSessionTime(5004, "104_1") == 0;
            }
        });
        video(again).getOnPreparedListener().onPrepared(null);
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dao.getSessionTime(5004, "104_1") > 0;
            }
        });
        assertTrue(dao.getSessionTime(5004, "104_1") < 100);
        // At the end (the video no longer plays) the position goes back to 0 and the next lesson plays.
        ((VideoView) again.findViewById(R.id.mvideo)).pause();
        // A tick seen above may still be storing the position it read while playing.
        Thread.sleep(200);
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

    @Test
    public void anAudioLessonGoesOnInTheBackgroundService() throws Exception {
        // zhangsan's video-and-audio course (type 7): its audio lesson, which no directory lists (the course
        // screen shows the video one only), started as the download screen starts a lesson.
        Course course = openCourse("zhangsan", "123456", 105, 5007);
        Context app = RuntimeEnvironment.getApplication();
        Scorm audio = CourseDao.getInstance(app).findScormByCourseScoId("105_1_mp3");
        String stream = "http://media.classroom.example/tm/course/C105/sco01/1.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ActivityController<SingleVideoActivity> controller = play(course, audio, 5007);
        assertEquals("http://media.example/tm/course/C105/sco01/1.mp3", video(controller.get()).getVideoURIString());
        ((VideoView) controller.get().findViewById(R.id.mvideo)).seekTo(5000);
        // Leaving the app while it plays hands the lesson to the audio service at the same position.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        controller.pause().stop();
        Intent handOver = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AudioService.class.getName(), handOver.getComponent().getClassName());
        assertEquals("5000", handOver.getStringExtra("seekbar_video"));
        AudioService service = Robolectric.buildService(AudioService.class, handOver).create().startCommand(0, 1).get();
        assertTrue(AudioService.mediaPlayer.isPlaying());
        // Its lesson comes from the intent, so the system is not to start it again without one.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(handOver, 0, 2));
        assertEquals(DataSource.toDataSource(stream), shadowOf(AudioService.mediaPlayer).getDataSource());
        // It plays on from there (the clock may have moved on a little).
        int position = AudioService.mediaPlayer.getCurrentPosition();
        assertTrue(position >= 5000 && position < 6000);
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notices).size());
        // A tap on it (a launcher intent with no extras) returns to the running player, which its launch mode reuses.
        Intent tap = shadowOf(shadowOf(notices).getAllNotifications().get(0).contentIntent).getSavedIntent();
        ActivityInfo player = app.getPackageManager().getActivityInfo(tap.getComponent(), 0);
        assertEquals(SingleVideoActivity.class.getName(), player.name);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, player.launchMode);
        // The notification's play button pauses it.
        press(2);
        assertTrue(!AudioService.mediaPlayer.isPlaying());
        // Its next button plays the second lesson; back in the app the player takes it over, and after a pause
        // its play button resumes that lesson there.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream.replace("sco01", "sco02")), new ShadowMediaPlayer.MediaInfo(60000, 0));
        press(3);
        SingleVideoActivity screen = backInTheApp(controller);
        assertEquals("http://media.example/tm/course/C105/sco02/1.mp3", video(screen).getVideoURIString());
        screen.findViewById(R.id.iv_play).performClick();
        resumes(screen, "http://media.example/tm/course/C105/sco02/1.mp3");
        service.onDestroy();
        controller.destroy();
    }

    @Test
    public void aChapterWithNoItemsNextToOneWithItemsPlaysItself() throws Exception {
        Course course = openCourse("zhangsan", "123456", 105, 5007);
        Context app = RuntimeEnvironment.getApplication();
        // Its directory as stored from a manifest whose chapters with items and without alternate.
        File manifest = File.createTempFile("imsmanifest", ".xml");
        manifest.deleteOnExit();
        Files.write(manifest.toPath(), ("<manifest><organizations><organization>"
                + "<item identifier=\"1\"><title>第一讲</title><item identifier=\"1_1\" identifierref=\"r1\"><title>第一节</title></item></item>"
                + "<item identifier=\"2\" identifierref=\"r2\"><title>第二讲</title></item>"
                + "<item identifier=\"3\"><title>第三讲</title><item identifier=\"3_1\" identifierref=\"r1\"><title>第一节</title></item></item>"
                + "<item identifier=\"1_mp3\" identifierref=\"r1\"><title>第一讲</title></item>"
                + "<item identifier=\"2_mp3\"><title>第二讲</title><item identifier=\"2_1_mp3\" identifierref=\"r2\"><title>第一节</title></item></item>"
                + "<item identifier=\"3_mp3\" identifierref=\"r1\"><title>第三讲</title></item></organization></organizations><resources>"
                + "<resource identifier=\"r1\" href=\"sco01/index.html\"/><resource identifier=\"r2\" href=\"sco02/index.html\"/></resources></manifest>")
                .getBytes("UTF-8"));
        new ClassListStore(app).parseManifest(course, manifest.getPath(), 5007);
        CourseDao dao = CourseDao.getInstance(app);
        // The video of the first chapter's only item ends: the second chapter, which has none, plays next.
        ActivityController<SingleVideoActivity> player = play(course, dao.findScormByCourseScoId("105_1_1"), 5007);
        video(player.get()).getOnCompletionListener().onCompletion(null);
        confirm();
        assertEquals("http://media.example/tm/course/C105/sco02/1.mp4", video(player.get()).getVideoURIString());
        // That one ends: the third chapter's item plays, not the chapter's heading.
        video(player.get()).getOnCompletionListener().onCompletion(null);
        confirm();
        assertEquals("http://media.example/tm/course/C105/sco01/1.mp4", video(player.get()).getVideoURIString());
        player.pause().stop().destroy();
        // In the background, previous from the audio's second chapter's only item plays the first chapter,
        String first = "http://media.classroom.example/tm/course/C105/sco01/1.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first.replace("sco01", "sco02")), new ShadowMediaPlayer.MediaInfo(60000, 0));
        player = play(course, dao.findScormByCourseScoId("105_2_1_mp3"), 5007);
        AudioService service = handOver(player);
        press(1);
        assertEquals("105_1_mp3", AudioService.currentScoId);
        assertEquals(DataSource.toDataSource(first), shadowOf(AudioService.mediaPlayer).getDataSource());
        // Next from there, and previous from the third, play the second chapter's item, not its heading.
        press(3);
        assertEquals("105_2_1_mp3", AudioService.currentScoId);
        press(3);
        press(1);
        assertEquals("105_2_1_mp3", AudioService.currentScoId);
        service.onDestroy();
        player.destroy();
        // and next from it the third.
        player = play(course, dao.findScormByCourseScoId("105_2_1_mp3"), 5007);
        service = handOver(player);
        press(3);
        assertEquals("105_3_mp3", AudioService.currentScoId);
        assertEquals(DataSource.toDataSource(first), shadowOf(AudioService.mediaPlayer).getDataSource());
        // Paused there, it is the lesson that the player the user comes back to loads and resumes.
        press(2);
        SingleVideoActivity screen = backInTheApp(player);
        resumes(screen, "http://media.example/tm/course/C105/sco01/1.mp3");
        service.onDestroy();
        player.destroy();
    }

    /** The user leaves the player while it plays audio: it hands the lesson to the service, which starts. */
    private static AudioService handOver(ActivityController<SingleVideoActivity> controller) {
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        controller.pause().stop();
        Intent handOver = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return Robolectric.buildService(AudioService.class, handOver).create().startCommand(0, 1).get();
    }

    /** Yes to the latest question (play on mobile data). */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The paused player's play button (yes on mobile data) plays url on. */
    private static void resumes(SingleVideoActivity screen, String url) {
        screen.findViewById(R.id.iv_play).performClick();
        confirm();
        assertTrue(((VideoView) screen.findViewById(R.id.mvideo)).isPlaying());
        assertEquals(url, video(screen).getVideoURIString());
    }

    /** A tap on one of the notification's buttons. */
    private static void press(int button) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.mp3.play").putExtra("ButtonId", button));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user comes back to the stopped player: it is the app's top task again. */
    private static SingleVideoActivity backInTheApp(ActivityController<SingleVideoActivity> controller) {
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = controller.get().getComponentName();
        shadowOf((ActivityManager) controller.get().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        return controller.restart().resume().get();
    }

    @Test
    public void aDownloadedLessonPlaysItsFileAndAStreamedOneFollowsTheClarityKey() throws Exception {
        Course course = openCourse("zhangsan", "123456", 101, 5001);
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putInt("key", 3).commit();
        final CourseDao dao = CourseDao.getInstance(app);
        // The first lesson is downloaded from its directory row (on mobile data after asking).
        final CourseDetailOneActivity detail = Robolectric.buildActivity(CourseDetailOneActivity.class,
                new Intent().putExtra("course_id", 101).putExtra("assign_id", 11)).setup().get();
        StudyTest.await(new Callable<Boolean>() {
            public Boolean call() {
                ExpandableListView list = (ExpandableListView) detail.findViewById(R.id.elv_list);
                return dao.findScormsForCourse(101, 5001).size() == 5 && list != null && list.getExpandableListAdapter() != null;
            }
        });
        final ExpandableListView directory = (ExpandableListView) detail.findViewById(R.id.elv_list);
        directory.getExpandableListAdapter().getChildView(0, 0, false, null, directory).findViewById(R.id.rl_pb).performClick();
        confirm();
        StudyTest.await(new Callable<Boolean>() {
            public Boolean call() {
                return dao.isDownloadCompleted("101_2");
            }
        });
        Scorm first = dao.findScormByCourseScoId("101_2");
        Scorm second = dao.findScormByCourseScoId("101_3");
        SingleVideoActivity player = play(course, first, 5001).get();
        assertEquals(dao.findDownloadCourse("101_2").getPath(), video(player).getVideoURIString());
        assertTrue(video(player).getVideoURIString().endsWith("/C101/sco01/1_H.mp4"));
        assertEquals(android.view.View.GONE, player.findViewById(R.id.tv_resolution).getVisibility());
        // Not downloaded: streamed at the stored clarity; another clarity reloads this lesson.
        player = play(course, second, 5001).get();
        assertEquals("http://media.example/tm/course/C101/sco02/1_H.mp4", video(player).getVideoURIString());
        ((android.widget.RadioButton) player.findViewById(R.id.rb01)).setChecked(true);
        assertEquals("http://media.example/tm/course/C101/sco02/1_L.mp4", video(player).getVideoURIString());
        assertEquals(1, app.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("key", 0));
    }
}
