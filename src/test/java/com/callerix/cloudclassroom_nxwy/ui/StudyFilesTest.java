/*
 * Checks the study record screen's year tabs: each tab shows five period figures for its year. A
 * tap triggers a fetch, and periods() reads the five text views until they match the expected
 * string. The current year shows all zeros, while 2023 and 2024 have their own figures. With the
 * active network removed, a newly built screen must still show 2023 from what was saved on the
 * earlier fetch.
 */
package com.callerix.cloudclassroom_nxwy.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.Backend;
import com.callerix.cloudclassroom_nxwy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.concurrent.Callable;

/** The study record screen: the periods of each year, fetched and kept for offline use. */
@RunWith(RobolectricTestRunner.class)
public class StudyFilesTest {

    @Rule
    public final TestRule settled = Backend.settled();

    /**
     * The screen under test; periods() and year() read whichever instance was built last.
     */
    private StudyFilesActivity files;

    /**
     * Joins the five views' texts with single spaces in a fixed order. For example, 2023 gives "50
     * 20 0 12 32".
     */
    private String periods() {
        int[] ids = {R.id.tv_bixiuhours1, R.id.tv_bixiuhours2, R.id.tv_bixiuhours3, R.id.tv_bixiuhours4, R.id.tv_bixiuhours5};
        StringBuilder shown = new StringBuilder();
        for (int id : ids) {
            shown.append(((TextView) files.findViewById(id)).getText()).append(' ');
        }
        return shown.toString().trim();
    }

    /** Taps the tab of the year and waits until the screen shows the expected periods. */
    private void year(int year, final String expected) throws Exception {
        LinearLayout tabs = (LinearLayout) files.findViewById(R.id.hsv_content);
        // Tab 0 is the current year, so a year's tab index is the current year minus that year; in
        // 2025, 2023 maps to child 2. The result depends on the device clock, and the tab must
        // exist.
        tabs.getChildAt(Calendar.getInstance().get(Calendar.YEAR) - year).performClick();
        // StudyTest.await advances the main looper 100 ms per poll, so posted UI updates run
        // between checks.
        StudyTest.await(new Callable<Boolean>() {
            public Boolean call() {
                return periods().equals(expected);
            }
        });
    }

    @Test
    public void eachYearShowsItsPeriodsAndTheLastFetchStaysReadableOffline() throws Exception {
        CourseDetailTest.signIn("zhangsan", "123456", 101);
        files = Robolectric.buildActivity(StudyFilesActivity.class).setup().get();
        LinearLayout tabs = (LinearLayout) files.findViewById(R.id.hsv_content);
        assertEquals("本年度", ((TextView) tabs.getChildAt(0).findViewById(R.id.tv)).getText().toString());
        // plan, required, elective, class, total
        StudyTest.await(new Callable<Boolean>() {
            public Boolean call() {
                // The first tab loads by itself, without a tap.
                return periods().equals("0 0 0 0 0");
            }
        });
        year(2023, "50 20 0 12 32");
        year(2024, "60 0 0 8 8");

        // Offline the year fetched before is read from its saved copy.
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network info means the screen sees itself as offline.
        shadowOf(network).setActiveNetworkInfo(null);
        // A new activity holds nothing in memory, so the 2023 figures must come from the saved
        // copy.
        files = Robolectric.buildActivity(StudyFilesActivity.class).setup().get();
        year(2023, "50 20 0 12 32");
    }
}
