/*
 * Covers three screens opened from the recommend tab: MicroActivity through link1 and link3,
 * RecommendSubjectActivity through a category's more button, and TeacherMoreActivity through
 * iv_more1. Each test also follows one row into CourseListActivity. recommendTab signs in and
 * waits for two category blocks. waitForRows waits through Signed.waitForItems for an exact row
 * count. rowText inflates a row straight from the adapter, so texts can be read without layout.
 * The offline cases use SignedInUser.network(-1), a truncated saved JSON file, or a null active
 * network, then reopen the screen and check what it shows.
 */
package com.callerix.cloudclassroom_nxwy.discover;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.Backend;
import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.download.SignedInUser;
import com.callerix.cloudclassroom_nxwy.ui.CourseListActivity;
import com.callerix.cloudclassroom_nxwy.ui.MainActivity;
import com.callerix.cloudclassroom_nxwy.ui.MicroActivity;
import com.callerix.cloudclassroom_nxwy.ui.RecommendSubjectActivity;
import com.callerix.cloudclassroom_nxwy.ui.TeacherMoreActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

/** Micro-courses, a recommended category's subjects and the teachers, reached from the recommend tab. */
@RunWith(RobolectricTestRunner.class)
public class SubjectsAndTeachersTest {

    /**
     * JUnit applies this rule around each test.
     */
    @Rule
    public final TestRule settled = Backend.settled();

    /** Signs in and waits for the recommend tab's categories. */
    private static MainActivity recommendTab() throws Exception {
        final MainActivity main = Backend.signIn("zhangsan", "123456").get();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Two category blocks mean the recommend reply has been processed and the link and
                // more buttons lead somewhere.
                return ((ViewGroup) main.findViewById(R.id.ll_cate_view)).getChildCount() == 2;
            }
        });
        return main;
    }

    /**
     * A rows value of 0 is allowed and asserts that the list came up empty.
     */
    private static ListView waitForRows(final Activity screen, int id, int rows) throws Exception {
        final ListView list = (ListView) screen.findViewById(id);
        Signed.waitForItems(new Signed.ListAdapterSource() {
            public ListAdapter adapter() {
                return list.getAdapter();
            }
        }, rows);
        return list;
    }

    private static String rowText(ListView list, int row, int id) {
        // A null convertView makes the adapter inflate a new row, so the text does not depend on
        // which rows are laid out.
        View v = list.getAdapter().getView(row, null, list);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void microCoursesShowTheirPeriodsAndOpenTheirCourses() throws Exception {
        MainActivity main = recommendTab();
        main.findViewById(R.id.link1).performClick();
        MicroActivity micro = Signed.open(MicroActivity.class, Signed.next(main, MicroActivity.class));
        assertEquals("马列主义、毛泽东思想经典论述", ((TextView) micro.findViewById(R.id.tv_title)).getText().toString());
        ListView list = waitForRows(micro, R.id.listView, 2);
        // Subject 1 has courses of 30 and 20 minutes.
        assertEquals("安全生产专题", rowText(list, 0, R.id.tv_subject_name));
        // 30 + 20 = 50 minutes, which is 0.83 hours, shown with one decimal as 0.8.
        assertEquals("总学时：0.8小时", rowText(list, 0, R.id.tv_total_period));
        assertEquals("共2门课程", rowText(list, 0, R.id.tv_course_count));
        // Row 1 is subject 3; its list is type 8.
        list.performItemClick(null, 1, 0);
        Intent courses = Signed.next(micro, CourseListActivity.class);
        assertEquals(8, courses.getIntExtra("type", 0));
        assertEquals(3, courses.getIntExtra("subject_id", 0));
        // Offline, each link shows the list it fetched last, though another link was fetched after it.
        main.findViewById(R.id.link3).performClick();
        // link3 is fetched after link1, so its single-row reply is the most recent fetch.
        waitForRows(Signed.open(MicroActivity.class, Signed.next(main, MicroActivity.class)), R.id.listView, 1);
        // After this call the screens are reopened with the app treating the network as
        // unavailable.
        SignedInUser.network(-1);
        main.findViewById(R.id.link1).performClick();
        // link1 still shows its own two subjects, not link3's single row.
        list = waitForRows(Signed.open(MicroActivity.class, Signed.next(main, MicroActivity.class)), R.id.listView, 2);
        assertEquals("安全生产专题", rowText(list, 0, R.id.tv_subject_name));
    }

    @Test
    public void aRecommendedCategoryListsAllItsSubjects() throws Exception {
        MainActivity main = recommendTab();
        ((ViewGroup) main.findViewById(R.id.ll_cate_view)).getChildAt(1).findViewById(R.id.iv_cate_more).performClick();
        Intent open = Signed.next(main, RecommendSubjectActivity.class);
        RecommendSubjectActivity screen = Signed.open(RecommendSubjectActivity.class, open);
        assertEquals("习近平总书记治国理政重要思想", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        ListView list = waitForRows(screen, R.id.listView, 2);
        list.performItemClick(null, 1, 0);
        // Row 1 of the two subjects is subject 5.
        assertEquals(5, Signed.next(screen, CourseListActivity.class).getIntExtra("subject_id", 0));
        // Offline, a saved reply cut off by a broken download shows no subjects.
        String saved = open.getStringExtra("category_id") + "_recommend_subject_more.json";
        Files.write(Paths.get(MyApplication.getUserJsonDir(), saved), "{\"status\":1,\"category\":{\"subject\":[".getBytes(StandardCharsets.UTF_8));
        SignedInUser.network(-1);
        // The half-written JSON must yield an empty list, not a crash.
        waitForRows(Signed.open(RecommendSubjectActivity.class, open), R.id.listView, 0);
    }

    @Test
    public void teachersByTypeOpenTheirCourses() throws Exception {
        MainActivity main = recommendTab();
        main.findViewById(R.id.iv_more1).performClick();
        TeacherMoreActivity teachers = Signed.open(TeacherMoreActivity.class, Signed.next(main, TeacherMoreActivity.class));
        final GridView grid = (GridView) teachers.findViewById(R.id.gview);
        // The grid fills asynchronously with two teachers.
        Signed.waitForItems(new Signed.ListAdapterSource() {
            public ListAdapter adapter() {
                return grid.getAdapter();
            }
        }, 2);
        // linearLayout03 is clicked first; after it, grid item 0 is teacher 201.
        teachers.findViewById(R.id.linearLayout03).performClick();
        grid.performItemClick(null, 0, 0);
        Intent courses = Signed.next(teachers, CourseListActivity.class);
        // The intent carries type 11 with the teacher's id and name.
        assertEquals(11, courses.getIntExtra("type", 0));
        assertEquals(201, courses.getIntExtra("teacher_id", 0));
        assertEquals("刘明", courses.getStringExtra("teacher_name"));
        // The teacher's courses: those he lectures.
        ListView list = waitForRows(Signed.open(CourseListActivity.class, courses), R.id.delListView, 2);
        assertEquals("安全生产基础知识", rowText(list, 0, R.id.course_name));
        assertEquals("职业道德与素养", rowText(list, 1, R.id.course_name));
    }

    @Test
    public void teachersOfflineWithNoSavedListSaySo() throws Exception {
        // The user is signed in, but the returned main screen is not used.
        Backend.signIn("zhangsan", "123456").get();
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        // The screen is opened with an empty intent, so it is tested with no extras at all.
        TeacherMoreActivity teachers = Signed.open(TeacherMoreActivity.class, new Intent());
        // With no network and no saved list, the screen shows both the data-error toast and the
        // network-unavailable alert.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.getdata_err), Signed.toast());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_not_available),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The grid's adapter exists but holds no teachers.
        assertEquals(0, ((GridView) teachers.findViewById(R.id.gview)).getAdapter().getCount());
    }
}
