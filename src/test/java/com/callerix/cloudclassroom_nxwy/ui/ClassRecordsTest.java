/*
 * Robolectric tests of the class-related screens reached after Backend.signIn. They cover the
 * learning-centre rows, the class tab's study records, enrolment and exam lists, the exam tab, the
 * two class detail screens, classmates and chat, and the daily schedule. Tabs are fetched with
 * SignedIn.tab by position and title. listOf waits until a tab's list adapter holds the expected
 * number of rows, because the lists fill only after their data arrives. Clicks go through
 * performClick or performItemClick. The resulting intents are taken from the activity shadow and
 * sometimes used to build the next screen.
 */
package com.callerix.cloudclassroom_nxwy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.Backend;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.DownCourse;
import com.callerix.cloudclassroom_nxwy.bean.User_Class;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** Learning centre, class records, enrolment, class exams and the class screens, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ClassRecordsTest {

    @Rule
    public final TestRule settled = Backend.settled();

    private static ListView listOf(Fragment tab, final int count) throws Exception {
        // A negative count selects the exam list lv_exam instead of list, and its absolute value
        // is the row count awaited. For example, -2 waits for two exams.
        final ListView list = (ListView) tab.getView().findViewById(count < 0 ? R.id.lv_exam : R.id.list);
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == Math.abs(count);
            }
        });
        return list;
    }

    /** The class records tab after signing in; the guidance tab shows for a class teacher only. */
    private static Fragment classTab(String name, String password, int guidanceTab) throws Exception {
        // Tab 3 is the class tab. relativeLayout01 is the guidance entry whose visibility is
        // compared with the expected View constant.
        Fragment tab = SignedIn.tab(Backend.signIn(name, password).get(), 3, R.string.fm_class);
        assertEquals(guidanceTab, tab.getView().findViewById(R.id.relativeLayout01).getVisibility());
        return tab;
    }

    private static String className(ListView list, int i) {
        // The adapter item is cast to User_Class, so this helper suits only the class lists.
        return ((User_Class) list.getAdapter().getItem(i)).getClass_name();
    }

    @Test
    public void learningCentreRowsOpenTheCourseListsDownloadsAndStudyFiles() throws Exception {
        MainActivity main = Backend.signIn("zhangsan", "123456").get();
        View tab = SignedIn.tab(main, 2, R.string.fm_learn_center).getView();
        int[] rows = {R.id.rl_bixiu, R.id.rl_xuanxiu, R.id.rl_yiwancheng};
        // The three course-list rows open CourseListActivity with type 1, 2 and 3 in order; for
        // example, the second row sends type 2.
        for (int i = 0; i < rows.length; i++) {
            tab.findViewById(rows[i]).performClick();
            Intent list = shadowOf(main).getNextStartedActivity();
            assertEquals(CourseListActivity.class.getName(), list.getComponent().getClassName());
            assertEquals(i + 1, list.getIntExtra("type", 0));
        }
        tab.findViewById(R.id.rl_xiazai).performClick();
        assertEquals(DownloadManagerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tab.findViewById(R.id.rl_studyfiles).performClick();
        Intent files = shadowOf(main).getNextStartedActivity();
        assertEquals(LocalCelaWebActivity.class.getName(), files.getComponent().getClassName());
        // The study-files page URL carries the signed-in user's id 1001 as a query parameter.
        assertEquals("https://learning.example/tm/device/user_record.do?user_id=1001", files.getStringExtra("url"));
    }

    @Test
    public void studyRecordsOpenAnOpenClassWithItsModulesAndCourses() throws Exception {
        Fragment tab = classTab("zhangsan", "123456", View.GONE);
        MainActivity main = (MainActivity) tab.getActivity();
        ListView list = listOf(tab, 2);
        assertEquals("2023年职业素养培训班", className(list, 1));
        // The second record is a finished class: tapping it only toasts and starts nothing, which
        // the null intent shows.
        list.performItemClick(null, 1, 1);
        assertEquals("已结束", Backend.toast());
        assertNull(shadowOf(main).getNextStartedActivity());

        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("201", open.getStringExtra("class_id"));
        // The detail screen is built from the very intent the tap produced, so it receives
        // class_id 201.
        final ClassNewDetailActivity detail = Robolectric.buildActivity(ClassNewDetailActivity.class, open).setup().get();
        final ExpandableListView modules = (ExpandableListView) detail.findViewById(R.id.expand_list);
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return modules.getExpandableListAdapter() != null;
            }
        });
        // Class 201 has two modules; the first has two courses and is already expanded when the
        // screen opens.
        assertEquals(2, modules.getExpandableListAdapter().getGroupCount());
        assertEquals(2, modules.getExpandableListAdapter().getChildrenCount(0));
        assertTrue(modules.isGroupExpanded(0));
        assertEquals("本周五下午两点集中答疑，请按时参加。", ((TextView) detail.findViewById(R.id.tv_jy)).getText().toString());
        // Flat position 2 is the second child of the expanded first group (header at 0, children
        // at 1 and 2). It opens course 103 with user course id 5003 and courseType 2.
        modules.performItemClick(null, 2, 0);
        Intent course = shadowOf(detail).getNextStartedActivity();
        assertEquals(CourseDetailOneActivity.class.getName(), course.getComponent().getClassName());
        assertEquals(103, course.getIntExtra("course_id", 0));
        assertEquals(5003, course.getIntExtra("user_course_id", 0));
        assertEquals(2, course.getIntExtra("courseType", 0));
        // A class with no courses yet shows no module.
        final ClassNewDetailActivity empty = Robolectric.buildActivity(ClassNewDetailActivity.class,
                new Intent(open).putExtra("class_id", "202")).setup().get();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ExpandableListView) empty.findViewById(R.id.expand_list)).getExpandableListAdapter() != null;
            }
        });
        assertEquals(0, ((ExpandableListView) empty.findViewById(R.id.expand_list)).getExpandableListAdapter().getGroupCount());
        // The elective list then reads the class's row of 104 (no period, one of its two lessons studied): the same 50%.
        SignedIn.tab(main, 2, R.string.fm_learn_center).getView().findViewById(R.id.rl_xuanxiu).performClick();
        // Backend.nextStarted(main) takes the intent that the elective row just started.
        CourseListActivity elective = Robolectric.buildActivity(CourseListActivity.class, Backend.nextStarted(main)).setup().get();
        final ListView courses = (ListView) elective.findViewById(R.id.delListView);
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Also waits until the latest dialog is no longer showing, so that the rows are
                // read after the load has finished.
                return courses.getAdapter() != null && courses.getAdapter().getCount() > 0 && !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        String progress = null;
        // Rows are searched by course id 104 rather than by position, and the progress text is
        // read from a newly built row view.
        for (int i = 0; i < courses.getAdapter().getCount(); i++) {
            if (((DownCourse) courses.getAdapter().getItem(i)).getId() == 104) {
                progress = ((TextView) courses.getAdapter().getView(i, null, courses).findViewById(R.id.tv_progress)).getText().toString();
            }
        }
        assertEquals("50.0%", progress);
    }

    @Test
    public void classExamsOpenTheExamCentreAndAPassedOneIsDisabled() throws Exception {
        MainActivity main = Backend.signIn("zhangsan", "123456").get();
        ListView list = listOf(SignedIn.tab(main, 3, R.string.fm_class), 2);
        // Row 1 is the passed exam, so its button is disabled; row 0's enabled button opens the
        // exam centre.
        View passed = list.getAdapter().getView(1, null, list).findViewById(R.id.btn_apply);
        assertFalse(passed.isEnabled());
        View exam = list.getAdapter().getView(0, null, list).findViewById(R.id.btn_apply);
        assertTrue(exam.isEnabled());
        exam.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(LocalWebActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("考试中心", open.getStringExtra("name"));
        LocalWebActivity page = Robolectric.buildActivity(LocalWebActivity.class, open).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The URL doubles as the assertion message, so a failure shows what was loaded.
        assertTrue(url, url.contains("exam_user!classExam.do?user_id=1001&class_id=201"));
    }

    @Test
    public void enrolmentMarksTheClassPendingAndASecondTapIsRefused() throws Exception {
        Fragment tab = classTab("zhangsan", "123456", View.GONE);
        ListView records = listOf(tab, 2);
        // The passed exam's row, its button disabled, is reused for the class open for sign-up.
        View row = records.getAdapter().getView(1, null, records);
        // relativeLayout03 switches the tab to the enrolment list, which holds four classes.
        tab.getView().findViewById(R.id.relativeLayout03).performClick();
        final ListView list = listOf(tab, 4);
        // Sign-up closed and not enrolled: no button.
        assertEquals(View.GONE, list.getAdapter().getView(3, null, list).findViewById(R.id.btn_apply).getVisibility());
        // Rebinding the kept row to class 1, which is open for sign-up, must enable its button
        // again.
        row = list.getAdapter().getView(1, row, list);
        View enrol = row.findViewById(R.id.btn_apply);
        assertTrue(enrol.isEnabled());
        enrol.performClick();
        // Enrolling changes the adapter's own item: its sign-up value becomes 1.
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((User_Class) list.getAdapter().getItem(1)).getSingn_verify() == 1;
            }
        });
        // The same button is tapped a second time; the wait ends only on the failure toast.
        enrol.performClick();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "报名失败!".equals(Backend.toast());
            }
        });
        // Back on the study records, the reused row shows the required time again.
        tab.getView().findViewById(R.id.relativeLayout02).performClick();
        ListView again = listOf(tab, 2);
        assertEquals(View.VISIBLE, again.getAdapter().getView(0, row, again).findViewById(R.id.tv_require).getVisibility());
    }

    @Test
    public void aClassTeacherGetsTheGuidanceTabFirst() throws Exception {
        // zhaoliu sees the guidance tab, and the list still holds two records.
        ListView list = listOf(classTab("zhaoliu", "666666", View.VISIBLE), 2);
        assertEquals("办公技能提升班", className(list, 1));
    }

    @Test
    public void theExamTabListsTheUsersExamsAndOpensOne() throws Exception {
        MainActivity main = Backend.signIn("zhangsan", "123456").get();
        // Tab 4 is the exam tab; -2 makes listOf read lv_exam and wait for two rows.
        ListView list = listOf(SignedIn.tab(main, 4, R.string.fm_test), -2);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("职业素养测评", ((TextView) row.findViewById(R.id.tv_exam_name)).getText().toString());
        list.performItemClick(row, 1, 1);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(LocalWebActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("203", open.getStringExtra("class_id"));
    }

    @Test
    public void theOlderClassScreenListsCoursesAndOpensClassmatesAndChat() throws Exception {
        Backend.signIn("zhangsan", "123456").get();
        // ClassDetailActivity is given class_id, uuid and name as plain extras.
        Intent intent = new Intent().putExtra("class_id", "201").putExtra("uuid", "c201a7e3b5d94f0e8a61c2d4f7b9e012")
                .putExtra("name", "2024年安全管理干部培训班");
        ActivityController<ClassDetailActivity> older = Robolectric.buildActivity(ClassDetailActivity.class, intent).setup();
        ClassDetailActivity detail = older.get();
        final ListView courses = (ListView) detail.findViewById(R.id.list);
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return courses.getAdapter().getCount() == 4;
            }
        });
        courses.performItemClick(null, 0, 0);
        assertEquals(CourseDetailOneActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        GridView grid = (GridView) detail.findViewById(R.id.gridview);
        // Grid item 1 opens ChatActivity, and the detail screen's title is checked after that tap.
        grid.performItemClick(null, 1, 1);
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("班级交流", detail.getTitle().toString());
        // Grid item 0 opens the classmates list, passing its arguments in a Bundle under "bun",
        // which is reused to build GroupListActivity.
        grid.performItemClick(null, 0, 0);
        Bundle bun = shadowOf(detail).getNextStartedActivity().getBundleExtra("bun");
        assertEquals("同学名单", bun.getString("name"));
        GroupListActivity classmates = Robolectric.buildActivity(GroupListActivity.class,
                new Intent().putExtra("bun", bun)).setup().get();
        final ListView people = (ListView) classmates.findViewById(R.id.mList);
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return people.getAdapter().getCount() == 3;
            }
        });
        // The screen opened again and the older one closed: the newer one still reloads on its return.
        ActivityController<ClassDetailActivity> newer = Robolectric.buildActivity(ClassDetailActivity.class, intent).setup();
        older.pause().stop().destroy();
        newer.pause().stop().restart().resume();
    }

    @Test
    public void theScheduleShowsOneTabPerDayWithItsLessons() throws Exception {
        Backend.signIn("zhangsan", "123456").get();
        TeachSchdeulActivity schedule = Robolectric.buildActivity(TeachSchdeulActivity.class,
                new Intent().putExtra("class_id", "201")).setup().get();
        // The day tabs are TextViews added to hsv_content; class 201 has three days.
        final LinearLayout days = (LinearLayout) schedule.findViewById(R.id.hsv_content);
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return days.getChildCount() == 3;
            }
        });
        assertEquals("03月04日", ((TextView) days.getChildAt(0)).getText().toString());
        ListView lessons = (ListView) schedule.findViewById(R.id.mList);
        // Every day is past: the last one is selected.
        assertEquals(1, lessons.getAdapter().getCount());
        // Clicking the first day switches the lesson list to that day's two lessons.
        days.getChildAt(0).performClick();
        assertEquals(2, lessons.getAdapter().getCount());
        // Another class's schedule that fails to download shows none of this one's days.
        System.setProperty("https.proxyPort", "1");
        TeachSchdeulActivity other = Robolectric.buildActivity(TeachSchdeulActivity.class,
                new Intent().putExtra("class_id", "202")).setup().get();
        // Backend.settle() is used instead of a poll, since the expected result is an empty day
        // row with nothing to wait for.
        Backend.settle();
        assertEquals(0, ((LinearLayout) other.findViewById(R.id.hsv_content)).getChildCount());
    }
}
