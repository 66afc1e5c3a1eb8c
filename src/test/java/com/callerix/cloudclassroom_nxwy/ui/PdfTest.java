/*
 * Checks a PDF lesson from the course directory through to both viewers. The test signs in, waits
 * for the directory of course 102 to load, and downloads the first group after confirming the
 * mobile-data prompt. It then taps the same row again to open the lesson. The started intent must
 * target PDFActivity, and its PDFStr extra is also passed as data to MuPDFActivity, so both
 * viewers are checked against the same downloaded file and its three pages.
 */
package com.callerix.cloudclassroom_nxwy.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.Backend;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.database.CourseDao;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/** A PDF lesson (courseware type 2): downloaded from the directory, then shown page by page. */
@RunWith(RobolectricTestRunner.class)
public class PdfTest {

    @Rule
    public final TestRule settled = Backend.settled();

    @Test
    public void aDownloadedPdfLessonOpensWithItsPages() throws Exception {
        CourseDetailTest.signIn("zhangsan", "123456", 102);
        final CourseDetailOneActivity detail = Robolectric.buildActivity(CourseDetailOneActivity.class,
                new Intent().putExtra("course_id", 102)).setup().get();
        // The directory's adapter is set only once the course data arrives, so the view and its
        // adapter are both checked before use.
        StudyTest.await(new Callable<Boolean>() {
            public Boolean call() {
                View list = detail.findViewById(R.id.elv_list);
                return list != null && ((ExpandableListView) list).getExpandableListAdapter() != null;
            }
        });
        final ExpandableListView directory = (ExpandableListView) detail.findViewById(R.id.elv_list);
        // The directory must list four groups; only group 0 is tapped below.
        assertEquals(4, directory.getExpandableListAdapter().getGroupCount());
        // Not downloaded yet: the tap downloads it (on mobile data after asking).
        directory.getExpandableListAdapter().getGroupView(0, true, null, directory).findViewById(R.id.ll_View).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The prompt must be the download question rather than the play one; its positive button
        // starts the download.
        assertEquals(detail.getString(R.string.Customdialog_down), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final CourseDao dao = CourseDao.getInstance(detail);
        // Waits on the stored download record for lesson 102_1, since the download finishes after
        // the click returns.
        StudyTest.await(new Callable<Boolean>() {
            public Boolean call() {
                return dao.isDownloadCompleted("102_1");
            }
        });
        // A fresh group view is inflated so it reflects the completed download; the same tap now
        // opens the lesson instead of downloading it again.
        directory.getExpandableListAdapter().getGroupView(0, true, null, directory).findViewById(R.id.ll_View).performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(PDFActivity.class.getName(), open.getComponent().getClassName());
        PDFActivity pdf = Robolectric.buildActivity(PDFActivity.class, open).setup().get();
        assertEquals("第一讲 文字处理", ((TextView) pdf.findViewById(R.id.tv_title)).getText().toString());
        // One list row per page of the downloaded PDF.
        assertEquals(3, ((ListView) pdf.findViewById(R.id.lv_pdf)).getAdapter().getCount());
        // The other viewer, given the same file as its data.
        MuPDFActivity viewer = Robolectric.buildActivity(MuPDFActivity.class, new Intent().putExtra("name", "第一讲")
                .setData(Uri.parse(open.getStringExtra("PDFStr")))).setup().get();
        // The second viewer must show the same three pages from the file path alone, with a name
        // extra in place of a title.
        assertEquals(3, ((ListView) viewer.findViewById(R.id.lv_pdf)).getAdapter().getCount());
    }
}
