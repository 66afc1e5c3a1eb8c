package com.callerix.cloudclassroom_nxwy.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.Backend;
import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.ui.CourseDetailOneActivity;
import com.callerix.cloudclassroom_nxwy.ui.CourseListActivity;
import com.callerix.cloudclassroom_nxwy.ui.MainActivity;
import com.callerix.cloudclassroom_nxwy.ui.SerachActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** The category tab (the main screen's second tab) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTabTest {

    @Rule
    public final TestRule settled = Backend.settled();

    private MainActivity main;
    private ListView list;

    /**
     * Signs in and shows the tab; when failing, its requests go to port 1, where nothing answers.
     * A copy, when given, is the category file an earlier visit saved.
     */
    private void openTab(boolean failing, String copy) throws Exception {
        main = Backend.signIn("zhangsan", "123456").get();
        if (copy != null) {
            Files.write(new File(MyApplication.getJsonDir(), "category.json").toPath(), copy.getBytes("UTF-8"));
        }
        if (failing) {
            System.setProperty("https.proxyPort", "1");
        }
        ((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTab(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        list = (ListView) main.findViewById(R.id.listView);
    }

    /** Rows below the list header. */
    private void waitForRows(int rows) throws Exception {
        Signed.waitForItems(new Signed.ListAdapterSource() {
            public ListAdapter adapter() {
                return list.getAdapter();
            }
        }, rows + 1);
    }

    private void tapYear(String label) {
        ViewGroup years = (ViewGroup) main.findViewById(R.id.hsv_content);
        for (int i = 0; i < years.getChildCount(); i++) {
            if (((TextView) years.getChildAt(i).findViewById(R.id.tv_item)).getText().toString().equals(label)) {
                years.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void subjectsOfACategoryOpenTheirCourseLists() throws Exception {
        openTab(false, null);
        waitForRows(2);
        assertEquals(2, ((GridView) main.findViewById(R.id.gv_category)).getAdapter().getCount());
        list.performItemClick(null, 1, 0);
        Intent courses = Signed.next(main, CourseListActivity.class);
        assertEquals(8, courses.getIntExtra("type", 0));
        assertEquals(1, courses.getIntExtra("subject_id", 0));
        // The year strip and the micro-course switch filter the subjects on the screen.
        tapYear("2024年");
        waitForRows(1);
        tapYear("全部");
        main.findViewById(R.id.tv_mic_class).performClick();
        waitForRows(1);
        list.performItemClick(null, 1, 0);
        assertEquals(3, Signed.next(main, CourseListActivity.class).getIntExtra("subject_id", 0));
        // The header above the rows is no item: a ListView reports taps only on enabled positions.
        assertFalse(list.getAdapter().isEnabled(0));
        main.findViewById(R.id.iv_search).performClick();
        Signed.next(main, SerachActivity.class);
    }

    @Test
    public void theCourseTabListsTheCategorysCourses() throws Exception {
        openTab(false, null);
        waitForRows(2);
        main.findViewById(R.id.rl_2).performClick();
        waitForRows(2);
        // The micro-course switch filters the shown courses too: both of this category's are type 1.
        main.findViewById(R.id.tv_mic_class).performClick();
        waitForRows(0);
        main.findViewById(R.id.tv_all).performClick();
        waitForRows(2);
        list.performItemClick(null, 2, 0);
        assertEquals(104, Signed.next(main, CourseDetailOneActivity.class).getIntExtra("course_id", 0));
        main.findViewById(R.id.rl_3).performClick();
        waitForRows(1);
    }

    @Test
    public void aFailedDownloadWithNoCopyClosesTheDialogAndSaysSo() throws Exception {
        // The request fails and no earlier copy exists.
        try {
            openTab(true, null);
            waitForClosedDialog();
        } finally {
            Backend.restart();
        }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_updating_err), Signed.toast());
        assertFalse(list.getAdapter().getCount() > 1);
    }

    @Test
    public void anEmptyFirstGroupShowsNoCategory() throws Exception {
        // The request fails, and the earlier copy's first group has no categories.
        try {
            openTab(true, "{\"status\":1,\"category_group\":[{\"category_group_id\":1,\"category\":[]}]}");
            waitForClosedDialog();
        } finally {
            Backend.restart();
        }
        assertEquals(View.GONE, main.findViewById(R.id.frame_content).getVisibility());
    }

    /** Waits until the loading dialog has been shown and closed. */
    private static void waitForClosedDialog() throws Exception {
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && !d.isShowing();
            }
        });
    }
}
