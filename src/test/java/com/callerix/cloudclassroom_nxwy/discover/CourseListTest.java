/*
 * Runs CourseListActivity through Robolectric from the learning-centre tab and the recommend tab,
 * checking which course ids each list shows, in order, and what the detail intents carry. Each
 * test signs in first and waits for data the lists depend on: course 101 stored in CourseDao, or
 * three channels on the recommend tab. The open helper taps a view, reads the intent the main
 * screen started next through Signed.next and builds that activity. assertRows then waits until
 * the adapter holds exactly the expected count with no loading dialog showing, and only then
 * compares ids row by row.
 */
package com.callerix.cloudclassroom_nxwy.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.Backend;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.DownCourse;
import com.callerix.cloudclassroom_nxwy.database.CourseDao;
import com.callerix.cloudclassroom_nxwy.ui.CourseDetailOneActivity;
import com.callerix.cloudclassroom_nxwy.ui.CourseListActivity;
import com.callerix.cloudclassroom_nxwy.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.concurrent.Callable;

/** CourseListActivity for each type the app starts, from the learning centre and the recommend tab. */
@RunWith(RobolectricTestRunner.class)
public class CourseListTest {

    /**
     * A public final field, so JUnit applies the rule around every test method of this class.
     */
    @Rule
    public final TestRule settled = Backend.settled();

    /** Signs in and waits until the main screen has stored the user's courses. */
    private static MainActivity signedIn() throws Exception {
        // get() blocks until sign-in yields the MainActivity, whose views and context the rest of
        // the helper needs.
        MainActivity main = Backend.signIn("zhangsan", "123456").get();
        final CourseDao dao = CourseDao.getInstance(main);
        // The lists read the user's courses from the local database, so waiting for course 101's
        // row to be stored keeps the first list from loading before that data exists.
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dao.findUserCourses(101).size() == 1;
            }
        });
        return main;
    }

    /** Taps the view and opens the course list it starts, waiting for its rows (their course ids). */
    private static CourseListActivity open(MainActivity main, View tapped, Integer... ids) throws Exception {
        // The click must come first: Signed.next only sees the activity that main starts after it.
        tapped.performClick();
        // Signed.open builds the activity from the started intent and runs setup, so the list
        // starts loading here.
        CourseListActivity screen = Signed.open(CourseListActivity.class, Signed.next(main, CourseListActivity.class));
        // With no ids given, the helper asserts that the list is empty, because waitForItems then
        // waits for a count of 0.
        assertRows(screen, ids);
        return screen;
    }

    private static void assertRows(CourseListActivity screen, Integer... ids) throws Exception {
        final ListView list = (ListView) screen.findViewById(R.id.delListView);
        // The adapter is looked up again on each poll because the screen may only set it once its
        // reply arrives; waiting for it captured once could see a stale or null adapter.
        Signed.waitForItems(new Signed.ListAdapterSource() {
            public ListAdapter adapter() {
                return list.getAdapter();
            }
        }, ids.length);
        // No trailing rows can go unchecked, because the wait above demanded the exact count.
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i].intValue(), ((DownCourse) list.getAdapter().getItem(i)).getId());
        }
    }

    @Test
    public void requiredElectiveAndCompletedFromTheLearningCentre() throws Exception {
        MainActivity main = signedIn();
        ((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        open(main, main.findViewById(R.id.rl_bixiu), 101);
        // The elective list shows five courses in this order; the required list above has only
        // 101.
        CourseListActivity elective = open(main, main.findViewById(R.id.rl_xuanxiu), 101, 102, 104, 105, 106);
        ((ListView) elective.findViewById(R.id.delListView)).performItemClick(null, 1, 0);
        Intent detail = Signed.next(elective, CourseDetailOneActivity.class);
        assertEquals(102, detail.getIntExtra("course_id", 0));
        // Besides the course id, the detail intent carries the user-course id 5002 and courseType
        // 1 for this elective row.
        assertEquals(5002, detail.getIntExtra("user_course_id", 0));
        assertEquals(1, detail.getIntExtra("courseType", 0));
        // Completed: this year has none; the year strip shows 2023's.
        CourseListActivity completed = open(main, main.findViewById(R.id.rl_yiwancheng));
        // The year strip must be visible even though this year's list came back empty.
        ViewGroup years = (ViewGroup) completed.findViewById(R.id.hsv_content);
        assertTrue(years.isShown());
        // Only the child whose label reads 2023年 is clicked; the other years stay unselected.
        for (int i = 0; i < years.getChildCount(); i++) {
            if (((TextView) years.getChildAt(i).findViewById(R.id.tv)).getText().toString().equals("2023年")) {
                years.getChildAt(i).performClick();
            }
        }
        // Selecting 2023 reloads the list to its single completed course, 103.
        assertRows(completed, 103);
        // Another elective list opened on top and closed: the first one reloads again when shown.
        ActivityController<CourseListActivity> first = Robolectric.buildActivity(CourseListActivity.class,
                elective.getIntent()).setup().pause().stop();
        Robolectric.buildActivity(CourseListActivity.class, elective.getIntent()).setup().pause().stop().destroy();
        first.restart().resume();
        // Restarting must reload the same five rows, not leave the list empty or stale.
        assertRows(first.get(), 101, 102, 104, 105, 106);
    }

    @Test
    public void aSwipeWithdrawsAnElectiveCourse() throws Exception {
        MainActivity main = signedIn();
        ((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        CourseListActivity elective = open(main, main.findViewById(R.id.rl_xuanxiu), 101, 102, 104, 105, 106);
        ListView list = (ListView) elective.findViewById(R.id.delListView);
        // Exact 1080×1920 specs give the list a size so it creates row children; without the
        // layout pass getChildAt(1) would be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(1);
        // The touch height is the vertical middle of row 1 (course 102). Every event shares down
        // time t and steps 20 ms apart.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The finger moves from x 900 to 400, a 500 px leftward swipe, which must leave that row's
        // delete_action visible.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 900, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 700, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 400, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 400, y, 0));
        View delete = list.getChildAt(1).findViewById(R.id.delete_action);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // Clicking the content of the latest dialog confirms the withdrawal.
        ShadowDialog.getLatestDialog().findViewById(R.id.content).performClick();
        // Course 102 drops out and the other four rows keep their order.
        assertRows(elective, 101, 104, 105, 106);
        assertEquals("退选成功！", Signed.toast());
        // The withdrawal also removes 102's user-course row from the local database, not only from
        // the adapter.
        assertEquals(0, CourseDao.getInstance(elective).findUserCourses(102).size());
    }

    @Test
    public void channelSubjectAndTeacherListsFromTheRecommendTab() throws Exception {
        // The channel list is built asynchronously, and its three children are needed before
        // channel 0 can be tapped.
        final MainActivity main = signedIn();
        final ViewGroup channels = (ViewGroup) main.findViewById(R.id.ll_view);
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return channels.getChildCount() == 3;
            }
        });
        // New courses of the last 30 days: the seeded catalogue has none; by year and month it has.
        CourseListActivity fresh = open(main, channels.getChildAt(0).findViewById(R.id.iv_more));
        // btn_select brings up the year and month pickers used below.
        fresh.findViewById(R.id.btn_select).performClick();
        ((AdapterView<?>) fresh.findViewById(R.id.times_year)).performItemClick(null,
                Calendar.getInstance().get(Calendar.YEAR) - 2023, 0);
        // Picking the year alone still shows no rows.
        assertRows(fresh);
        // Months newest first: "06" is the seventh.
        ((AdapterView<?>) fresh.findViewById(R.id.times_month)).performItemClick(null, 6, 0);
        // June 2023 yields course 104.
        assertRows(fresh, 104);
        // Left and entered again, the picker is back on this year: its January, not 2023's, is asked for.
        fresh.findViewById(R.id.btn_select).performClick();
        assertRows(fresh);
        fresh.findViewById(R.id.btn_select).performClick();
        assertRows(fresh);
        AdapterView<?> months = (AdapterView<?>) fresh.findViewById(R.id.times_month);
        // The last month position is January, because the months run newest first.
        months.performItemClick(null, months.getAdapter().getCount() - 1, 0);
        assertRows(fresh);
        // The hot channel's list orders its rows 102, 104, 101, 103.
        open(main, channels.getChildAt(1).findViewById(R.id.iv_more), 102, 104, 101, 103);
        // The quality channel lists 104, 101 and 102, so its row 0 opens course 104.
        CourseListActivity best = open(main, channels.getChildAt(2).findViewById(R.id.iv_more), 104, 101, 102);
        ((ListView) best.findViewById(R.id.delListView)).performItemClick(null, 0, 0);
        assertEquals(104, Signed.next(best, CourseDetailOneActivity.class).getIntExtra("course_id", 0));
        View category = ((ViewGroup) main.findViewById(R.id.ll_cate_view)).getChildAt(0);
        GridView subjects = (GridView) category.findViewById(R.id.gv_cate_subject);
        // Item 1 of the first category's subject grid opens a list of courses 101 and 104.
        subjects.performItemClick(null, 1, 0);
        assertRows(Signed.open(CourseListActivity.class, Signed.next(main, CourseListActivity.class)), 101, 104);
    }

    @Test
    public void offlineWithNoSavedListTheListIsEmpty() throws Exception {
        // The sign-in only prepares the user; the returned screen is not needed.
        signedIn();
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app's connectivity check report offline.
        shadowOf(network).setActiveNetworkInfo(null);
        // These are the same type and teacher extras that the teacher grid sends for teacher 201.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseListActivity.class)
                .putExtra("type", 11).putExtra("teacher_id", 201).putExtra("name", "课程列表");
        // With no saved reply for this teacher, the list must come up empty rather than fail.
        assertRows(Signed.open(CourseListActivity.class, intent));
    }
}
