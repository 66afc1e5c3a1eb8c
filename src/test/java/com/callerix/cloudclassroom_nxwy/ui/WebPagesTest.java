/*
 * Checks that the in-app web screens load the right address. From the main screen's
 * learning-centre tab, two rows start LocalCelaWebActivity: one loads the study record page with
 * the user's id, the other loads the academy page after a sign-in step. LocalWebActivity, opened
 * with exam extras, loads an exam URL built from those extras. Each check reads the last URL the
 * web view's shadow recorded, so no page is fetched.
 */
package com.callerix.cloudclassroom_nxwy.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.webkit.WebView;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.Backend;
import com.callerix.cloudclassroom_nxwy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The in-app web pages open the addresses their callers pass. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Rule
    public final TestRule settled = Backend.settled();

    /**
     * Returns the URL last passed to the web view with the given id, as Robolectric's shadow
     * records it.
     */
    private static String loaded(android.app.Activity screen, int webView) {
        return shadowOf((WebView) screen.findViewById(webView)).getLastLoadedUrl();
    }

    @Test
    public void theLearningCentreRowsOpenTheRecordAndAcademyPages() throws Exception {
        CourseDetailTest.signIn("zhangsan", "123456", 101);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTabByTag(main.getString(R.string.fm_learn_center));
        // Idling lets the tab's fragment attach, so its rows can be found through the main
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rl_studyfiles).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LocalCelaWebActivity.class.getName(), next.getComponent().getClassName());
        LocalCelaWebActivity page = Robolectric.buildActivity(LocalCelaWebActivity.class, next).setup().get();
        assertEquals(main.getString(R.string.studyfiles), ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        // user_id=1001 comes from the signed-in user.
        assertEquals("https://learning.example/tm/device/user_record.do?user_id=1001", loaded(page, R.id.mWebView));
        // The academy row first asks its sign-in for the page.
        main.findViewById(R.id.rl_cela).performClick();
        // Backend.nextStarted is used because this row starts its page only after the sign-in
        // request answers.
        page = Robolectric.buildActivity(LocalCelaWebActivity.class, Backend.nextStarted(main)).setup().get();
        assertEquals("https://learning.example/tm/app/academy.html", loaded(page, R.id.mWebView));
    }

    @Test
    public void theExamOpensItsPage() throws Exception {
        CourseDetailTest.signIn("zhangsan", "123456", 103);
        // The exam entry of a finished course, as the course screen sends it.
        LocalWebActivity exam = Robolectric.buildActivity(LocalWebActivity.class, new Intent().putExtra("name", "课程考试")
                .putExtra("course_id", "103").putExtra("user_course_id", 5003)).setup().get();
        assertEquals("课程考试", ((TextView) exam.findViewById(R.id.tv_title)).getText().toString());
        // course_id (a string) and user_course_id (an int) are copied into the query, and user_id
        // comes from the session.
        assertEquals("http://edu.example/tm/device/course_exam!start.do?user_id=1001&course_id=103&user_course_id=5003",
                loaded(exam, R.id.web_view));
    }
}
