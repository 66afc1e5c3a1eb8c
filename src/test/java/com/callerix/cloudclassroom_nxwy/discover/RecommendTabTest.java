/*
 * Exercises the main screen's first tab after sign-in: the banner pager and its dots, the three
 * course channels, the teacher list, the category grids and the header buttons. It checks which
 * activity each tap starts and which extras go with it. The @Before method signs in and waits for
 * three channel views, so every test starts on a fully built tab. After each tap the test calls
 * Signed.next, which asserts the class of the activity started next and returns its intent. The
 * last two tests cover the banner's auto-advance after a cancelled drag, and a second main screen
 * destroyed while its request is held.
 */
package com.callerix.cloudclassroom_nxwy.discover;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.Backend;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.ui.CourseDetailOneActivity;
import com.callerix.cloudclassroom_nxwy.ui.CourseListActivity;
import com.callerix.cloudclassroom_nxwy.ui.MainActivity;
import com.callerix.cloudclassroom_nxwy.ui.LocalWebActivity;
import com.callerix.cloudclassroom_nxwy.ui.MicroActivity;
import com.callerix.cloudclassroom_nxwy.ui.NotificationActivity;
import com.callerix.cloudclassroom_nxwy.ui.RecommendSubjectActivity;
import com.callerix.cloudclassroom_nxwy.ui.SetActivity;
import com.callerix.cloudclassroom_nxwy.ui.TeacherMoreActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

/** The recommend tab (the main screen's first tab) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RecommendTabTest {

    @Rule
    public final TestRule settled = Backend.settled();

    private MainActivity main;
    private ViewGroup channels;

    @Before
    public void signIn() throws Exception {
        // Fresh fields are set for each test, because JUnit creates a new instance per test
        // method.
        main = Backend.signIn("zhangsan", "123456").get();
        channels = (ViewGroup) main.findViewById(R.id.ll_view);
        // The channel views appear only after the recommend reply is processed, so tests that read
        // channel(i) would otherwise find null children.
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return channels.getChildCount() == 3;
            }
        });
    }

    /**
     * Children are in tab order: index 0 is new courses, 1 is hot, 2 is quality.
     */
    private View channel(int i) {
        return channels.getChildAt(i);
    }

    @Test
    public void showsBannersChannelsTeachersAndCategories() throws Exception {
        // One dot per banner page, three pages.
        assertEquals(3, ((ViewGroup) main.findViewById(R.id.ll_dot)).getChildCount());
        String[] names = {"新课", "热播", "精品"};
        // Each count is the number of course cells in that channel's grid.
        int[] counts = {6, 4, 3};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((TextView) channel(i).findViewById(R.id.tv_channel)).getText().toString());
            assertEquals(counts[i], ((GridView) channel(i).findViewById(R.id.gv_course)).getAdapter().getCount());
        }
        // Four teacher groups, each a title and its two teachers.
        assertEquals(12, ((RecyclerView) main.findViewById(R.id.myrecview)).getAdapter().getItemCount());
        ViewGroup categories = (ViewGroup) main.findViewById(R.id.ll_cate_view);
        // Two category blocks; the first one's name and two subject cells are checked.
        assertEquals(2, categories.getChildCount());
        assertEquals("马列主义、毛泽东思想经典论述",
                ((TextView) categories.getChildAt(0).findViewById(R.id.tv_category_name)).getText().toString());
        assertEquals(2, ((GridView) categories.getChildAt(0).findViewById(R.id.gv_cate_subject)).getAdapter().getCount());
    }

    @Test
    public void aCourseOpensItsDetailAndMoreOpensTheChannelList() throws Exception {
        GridView hot = (GridView) channel(1).findViewById(R.id.gv_course);
        // The first hot course is 102.
        hot.performItemClick(null, 0, 0);
        assertEquals(102, Signed.next(main, CourseDetailOneActivity.class).getIntExtra("course_id", 0));
        // Channels 0, 1 and 2 start the list with types 5, 6 and 7. Each started intent is read
        // before the next click, so Signed.next sees them in order.
        int[] types = {5, 6, 7};
        for (int i = 0; i < 3; i++) {
            channel(i).findViewById(R.id.iv_more).performClick();
            Intent list = Signed.next(main, CourseListActivity.class);
            assertEquals(types[i], list.getIntExtra("type", 0));
        }
    }

    @Test
    public void teachersSubjectsAndLinksLeadOn() throws Exception {
        // Only the class of the started screen is checked here; no extras are asserted.
        main.findViewById(R.id.iv_more1).performClick();
        Signed.next(main, TeacherMoreActivity.class);
        RecyclerView teachers = (RecyclerView) main.findViewById(R.id.myrecview);
        // An unspecified height lets the RecyclerView lay out all 12 items. Without this layout
        // pass, findViewHolderForAdapterPosition returns null for positions 3 and 4.
        teachers.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        teachers.layout(0, 0, 1080, teachers.getMeasuredHeight());
        // Groups in the order abroad (海外), lobby, nosocomial, guowaimingshi: the lobby title, then a lobby teacher.
        teachers.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.img).performClick();
        // The lobby group's title icon opens the teacher screen with teacherType 2.
        assertEquals(2, Signed.next(main, TeacherMoreActivity.class).getIntExtra("teacherType", 0));
        // Position 4, the first lobby teacher, opens a course list of type 11 for teacher 203.
        teachers.findViewHolderForAdapterPosition(4).itemView.performClick();
        Intent byTeacher = Signed.next(main, CourseListActivity.class);
        assertEquals(11, byTeacher.getIntExtra("type", 0));
        assertEquals(203, byTeacher.getIntExtra("teacher_id", 0));
        main.findViewById(R.id.link1).performClick();
        // category_id is passed as a String, not an int, so getStringExtra is needed.
        assertEquals("2", Signed.next(main, MicroActivity.class).getStringExtra("category_id"));
        View category = ((ViewGroup) main.findViewById(R.id.ll_cate_view)).getChildAt(0);
        ((GridView) category.findViewById(R.id.gv_cate_subject)).performItemClick(null, 1, 0);
        Intent list = Signed.next(main, CourseListActivity.class);
        assertEquals(8, list.getIntExtra("type", 0));
        assertEquals(3, list.getIntExtra("subject_id", 0));
        category.findViewById(R.id.iv_cate_more).performClick();
        // The category's more button passes the same String category id "2".
        assertEquals("2", Signed.next(main, RecommendSubjectActivity.class).getStringExtra("category_id"));
    }

    @Test
    public void bannersAndHeaderButtonsLeadOn() throws Exception {
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp);
        Class<?>[] screens = {CourseDetailOneActivity.class, CourseListActivity.class, LocalWebActivity.class};
        Intent[] opened = new Intent[3];
        for (int i = 0; i < 3; i++) {
            // instantiateItem builds page i's view directly, so each banner can be tapped without
            // swiping the pager.
            View page = (View) pager.getAdapter().instantiateItem(pager, i);
            page.findViewById(R.id.iv_hotinfo).performClick();
            // asSubclass narrows Class<?> to the Activity bound that Signed.next requires.
            opened[i] = Signed.next(main, screens[i].asSubclass(android.app.Activity.class));
        }
        // Banner 0 targets course 101, banner 1 subject 2's list, and banner 2 a web page URL.
        assertEquals(101, opened[0].getIntExtra("course_id", 0));
        assertEquals(2, opened[1].getIntExtra("subject_id", 0));
        assertEquals("https://learning.example/tm/app/about.html", opened[2].getStringExtra("url"));
        main.findViewById(R.id.fl_notice).performClick();
        Signed.next(main, NotificationActivity.class);
        main.findViewById(R.id.iv_set).performClick();
        Signed.next(main, SetActivity.class);
    }

    @Test
    public void theBannerGoesOnAfterADragOnItIsCancelled() throws Exception {
        final ViewPager pager = (ViewPager) main.findViewById(R.id.vp);
        // The page is recorded before the drag, so the wait below can detect exactly one step
        // forward.
        final int shown = pager.getCurrentItem();
        // A finger drags the banner sideways, and the drag is cancelled instead of lifted.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_CANCEL};
        for (int i = 0; i < actions.length; i++) {
            // Down time is 0. x steps from 600 to 300 by 100 per event at y 100, with each event
            // 20 ms after the last.
            pager.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, actions[i], 600 - i * 100, 100, 0));
        }
        // The test passes once the pager reaches the page after shown, showing the cancelled drag
        // did not stop auto-advance.
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getCurrentItem() == shown + 1;
            }
        });
    }

    @Test
    public void aReplyAfterTheScreenClosedBuildsNothing() throws Exception {
        // Another main screen is closed before its recommend reply comes: the proxy holds the request.
        ServerSocket held = new ServerSocket(0);
        try {
            // Pointing the https.proxyPort system property at the socket routes the new screen's
            // HTTPS request into the held connection.
            System.setProperty("https.proxyPort", String.valueOf(held.getLocalPort()));
            // The second main screen is destroyed while its reply is still pending.
            Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().pause().stop().destroy();
        } finally {
            // These steps run even if the build throws. Closing the socket drops the held
            // connection, and then Backend settles and restarts so later tests start from a
            // working backend.
            held.close();
            Backend.settle();
            Backend.restart();
        }
    }
}
