/*
 * Exercises the search screen reached from tab 1 of the main screen: keyword search, an empty
 * submit, and the filter popup. openSearch signs in, switches tabs, taps the search icon and
 * builds SerachActivity from the intent it started, keeping the screen and its result list in
 * fields. assertRows waits through Signed.waitForItems until the list holds exactly the expected
 * number of rows with no loading dialog up, then compares course ids in order.
 */
package com.callerix.cloudclassroom_nxwy.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.support.v4.app.FragmentTabHost;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.Backend;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.DownCourse;
import com.callerix.cloudclassroom_nxwy.ui.CourseDetailOneActivity;
import com.callerix.cloudclassroom_nxwy.ui.MainActivity;
import com.callerix.cloudclassroom_nxwy.ui.SerachActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** The search screen, opened from the category tab's search icon. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * JUnit applies this rule around every test method.
     */
    @Rule
    public final TestRule settled = Backend.settled();

    private SerachActivity search;
    private ListView list;

    private void openSearch() throws Exception {
        MainActivity main = Backend.signIn("zhangsan", "123456").get();
        ((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTab(1);
        // Idling lets tab 1's fragment commit, so iv_search exists before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.iv_search).performClick();
        search = Signed.open(SerachActivity.class, Signed.next(main, SerachActivity.class));
        list = (ListView) search.findViewById(R.id.listView2);
    }

    private void assertRows(int... ids) throws Exception {
        // The adapter is fetched on each poll because results replace it after the reply.
        Signed.waitForItems(new Signed.ListAdapterSource() {
            public ListAdapter adapter() {
                return list.getAdapter();
            }
        }, ids.length);
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], ((DownCourse) list.getAdapter().getItem(i)).getId());
        }
    }

    @Test
    public void aKeywordFindsTheMatchingCourses() throws Exception {
        openSearch();
        ((SearchView) search.findViewById(R.id.search)).setQuery("刘明", true);
        assertRows(101, 103);
        list.performItemClick(null, 1, 0);
        assertEquals(103, Signed.next(search, CourseDetailOneActivity.class).getIntExtra("course_id", 0));
    }

    @Test
    public void anEmptyKeywordSendsNothing() throws Exception {
        openSearch();
        SearchView view = (SearchView) search.findViewById(R.id.search);
        // A non-empty search first fills the list, so the empty submit can be shown to leave it
        // unchanged.
        view.setQuery("安全生产", true);
        assertRows(101);
        // The screen's own listener, as the view calls it on submit.
        Field f = SearchView.class.getDeclaredField("mOnQueryChangeListener");
        f.setAccessible(true);
        ((SearchView.OnQueryTextListener) f.get(view)).onQueryTextSubmit("");
        // The first search's dialog is the latest one, so it is not null. It must not be showing,
        // which means the empty keyword started no new loading.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertRows(101);
    }

    /** The filter panel that tv_coursenavigation opens. */
    @Test
    public void theFilterPanelSearchesByTypeAndChannel() throws Exception {
        openSearch();
        assertTrue(search.findViewById(R.id.tv_coursenavigation).isShown());
        search.findViewById(R.id.tv_coursenavigation).performClick();
        // The panel is the content view of the latest popup window that Robolectric recorded.
        View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        final ListView subjects = (ListView) panel.findViewById(R.id.subjectlist);
        final ListView jobs = (ListView) panel.findViewById(R.id.joblist);
        // The subject and job lists fill asynchronously; clicking before both hold two items would
        // filter against empty lists.
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return subjects.getAdapter().getCount() == 2 && jobs.getAdapter().getCount() == 2;
            }
        });
        panel.findViewById(R.id.requiredCourse).performClick();
        // The required filter gives 101 and 103, and the elective filter gives the other four
        // courses.
        assertRows(101, 103);
        panel.findViewById(R.id.electiveCourse).performClick();
        assertRows(102, 104, 105, 106);
        // Job item 0 narrows the results to 104 and 103.
        jobs.performItemClick(null, 0, 0);
        assertRows(104, 103);
        // The year row counts back from this year; the seeded courses were made in 2023.
        for (int id : new int[] {R.id.year01, R.id.year02, R.id.year03, R.id.year04, R.id.year05, R.id.year06}) {
            if (((TextView) panel.findViewById(id)).getText().toString().equals("2023")) {
                panel.findViewById(id).performClick();
            }
        }
        // Choosing 2023 lists all six seeded courses.
        assertRows(101, 102, 103, 104, 105, 106);
    }
}
