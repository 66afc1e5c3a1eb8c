/*
 * Opens every activity the app's package declares and checks that each one either finishes itself
 * or puts a view into its content frame. A static map supplies extras to the screens that read
 * them, built from JSON-parsed beans shaped as their callers send them. The single test restarts
 * the backend, stores a session and a user id, and registers storage stats. It then builds,
 * settles and destroys each screen in turn, collecting failures as text so that one broken screen
 * does not hide the rest. The final assertion lists all of them.
 */
package com.callerix.cloudclassroom_nxwy.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.ViewGroup;

import com.callerix.cloudclassroom_nxwy.Backend;
import com.callerix.cloudclassroom_nxwy.bean.Course;
import com.callerix.cloudclassroom_nxwy.bean.Photo;
import com.callerix.cloudclassroom_nxwy.bean.Scorm;
import com.callerix.cloudclassroom_nxwy.tools.SessionStore;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Every screen of the manifest opens and shows its layout, for a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Rule
    public final TestRule settled = Backend.settled();

    /** The extras each screen's callers send. */
    private static final Map<String, Bundle> EXTRAS = new HashMap<String, Bundle>();

    static {
        // Gson fills only the fields named in each JSON string; every other bean field keeps its
        // default.
        Gson gson = new Gson();
        Course course = gson.fromJson("{\"id\":101,\"course_id\":101,\"course_no\":\"C101\",\"course_name\":\"课程\",\"courseware_type\":1}", Course.class);
        Scorm scorm = gson.fromJson("{\"course_id\":101,\"course_sco_id\":\"101_sco1\",\"sco_id\":\"101_sco1\",\"sco_name\":\"第一节\",\"sco_url\":\"sco1/index.html\"}", Scorm.class);
        // The three player screens share one bundle under the keys they read: course, scrom and
        // user_course_id.
        Bundle play = new Bundle();
        play.putSerializable("course", course);
        play.putSerializable("scrom", scorm);
        play.putInt("user_course_id", 501);
        // Map keys must equal the full class names the package manager reports in
        // ActivityInfo.name, so this prefix has to match the ui package.
        String ui = "com.callerix.cloudclassroom_nxwy.ui.";
        EXTRAS.put(ui + "SingleVideoActivity", play);
        EXTRAS.put(ui + "StudyActivity", play);
        EXTRAS.put(ui + "WebVideoActivity", play);
        Bundle group = new Bundle();
        group.putString("uuid", "g1");
        group.putInt("group_id", 1);
        group.putString("name", "一组");
        group.putString("group_name", "一组");
        // The group screens read their fields from a nested bundle under bun, not from the
        // top-level extras.
        Bundle withGroup = new Bundle();
        withGroup.putBundle("bun", group);
        EXTRAS.put(ui + "TeachResActivity", withGroup);
        EXTRAS.put(ui + "GroupListActivity", withGroup);
        EXTRAS.put(ui + "GoGroupActivity", withGroup);
        Bundle clazz = new Bundle();
        clazz.putString("class_id", "1");
        clazz.putString("uuid", "c1");
        clazz.putString("name", "一班");
        EXTRAS.put(ui + "ClassDetailActivity", clazz);
        // PhotoDetailActivity gets a one-photo list and a relation id.
        ArrayList<Photo> photos = new ArrayList<Photo>();
        photos.add(gson.fromJson("{\"id\":1,\"user_id\":1001,\"url\":\"/upload/photo/1.png\"}", Photo.class));
        Bundle album = new Bundle();
        album.putSerializable("listPhoto", photos);
        album.putString("relation_id", "c1");
        EXTRAS.put(ui + "PhotoDetailActivity", album);
    }

    @Test
    public void everyScreenInflatesItsLayout() throws Exception {
        Backend.restart();
        Context app = RuntimeEnvironment.getApplication();
        // The user id preference and the stored session are both written before any screen is
        // built, so each screen's setup can read them.
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("user_id", "1001").commit();
        SessionStore.saveSession(app, "u1:1001:uuid-1001:1:张三:/upload/avatar/1001.png:0");
        // Robolectric's storage reports no space unless told; the download screens divide by it.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 400);
        // GET_ACTIVITIES makes the package info fill its activities array; without that flag the
        // array is null.
        ActivityInfo[] screens = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        List<String> broken = new ArrayList<String>();
        for (ActivityInfo screen : screens) {
            // A screen with no entry in EXTRAS gets an intent that only names its class.
            Intent intent = new Intent().setClassName(app, screen.name);
            if (EXTRAS.containsKey(screen.name)) {
                intent.putExtras(EXTRAS.get(screen.name));
            }
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(screen.name);
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
                Activity activity = controller.get();
                ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
                // A screen still open with an empty content frame counts as broken; the share
                // callback screen is exempt from this check.
                if (!activity.isFinishing() && content.getChildCount() == 0 && !screen.name.endsWith("WXEntryActivityWXGF")) {
                    broken.add(screen.name + ": nothing shown");
                }
                // Its replies run while it is open; then it is closed, so that no screen's timer (the chat's poll) runs on.
                Backend.settle();
                controller.pause().stop().destroy();
            } catch (Throwable e) {
                StringBuilder where = new StringBuilder();
                // Only the first stack frame inside the app's own package is appended, pointing at
                // where in the app the failure arose.
                for (StackTraceElement line : e.getStackTrace()) {
                    if (line.getClassName().startsWith("com.callerix")) {
                        where.append(" at ").append(line);
                        break;
                    }
                }
                broken.add(screen.name + ": " + e + where);
            }
        }
        // The message joins every failure one per line, so a failing run names all broken screens
        // at once.
        assertEquals(String.join("\n", broken), 0, broken.size());
    }
}
