/*
 * Drives the notice flow under Robolectric. A signed-in user's main screen starts with its badge
 * hidden, and a push feedback broadcast makes the app fetch notices into the course database. The
 * badge, the notice list and the detail screen then reflect those stored rows. Backend.waitFor
 * polls the database until the fetched count appears, rather than assuming the fetch is done when
 * the broadcast returns. A second test feeds the share callback screen three response codes and
 * checks each toast and that the screen finishes.
 */
package com.callerix.cloudclassroom_nxwy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.Backend;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.database.CourseDao;
import com.callerix.cloudclassroom_nxwy.wxapi.WXEntryActivityWXGF;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

/** Notices arriving by push and read in the notice list; WeChat's share answer. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    @Rule
    public final TestRule settled = Backend.settled();

    /**
     * The relation id the notices are stored under: the session string begins with it, the unread
     * count is queried by it, and the notice entry must pass it on as relation_id.
     */
    private static final String SYSTEM = "8a2f4c6e1b3d4f5a9c7e0d2b4f6a8c1e";

    @Test
    public void aPushFetchesTheNoticesWhichTheListShowsAndATapReads() throws Exception {
        // The app is prepared and signed in before MainActivity is built, so its first setup
        // already sees the session; the badge starts hidden because nothing has been fetched yet.
        final Application app = AccountTest.fresh();
        AccountTest.signedIn(app, "1001", "zhangsan", "123456", SYSTEM + ":1001:uuid:1:张三:/upload/avatar/1001.png:0");
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        assertEquals(View.GONE, main.findViewById(R.id.badgeView).getVisibility());

        // The push service's broadcast that a notice was shown.
        app.sendBroadcast(new Intent("com.tencent.android.tpush.action.FEEDBACK").putExtra("TPUSH.FEEDBACK", 6));
        final CourseDao dao = CourseDao.getInstance(app);
        // Polls until exactly two unread notices are stored under SYSTEM; every later assertion
        // counts rows from this state.
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dao.countUnreadNotices(SYSTEM) == 2;
            }
        });
        // By the time both notices are stored, the list-refresh action must be the last broadcast
        // sent.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.callerix.training.activity.UPDATE_LISTVIEW", sent.get(sent.size() - 1).getAction());

        // The first tab's unread count, on the main screen's next start.
        mainScreen.pause().stop().restart().resume();
        // The badge holds the unread count as plain text, so the stored count of 2 shows as "2".
        assertEquals("2", ((TextView) main.findViewById(R.id.badgeView)).getText().toString());

        // The notice entry of the first tab opens the list for the user's system.
        main.findViewById(R.id.fl_notice).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SYSTEM, open.getStringExtra("relation_id"));
        // The list is built from the very intent the click started, so it queries notices for
        // SYSTEM.
        NotificationActivity list = Robolectric.buildActivity(NotificationActivity.class, open).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.mListView);
        assertEquals(2, rows.getAdapter().getCount());
        // Position 0 is the newest notice; passing a null convertView inflates a fresh row from
        // the current data.
        View newest = rows.getAdapter().getView(0, null, rows);
        assertEquals("2024年度必修课已发布，请在年底前完成学习。",
                ((TextView) newest.findViewById(R.id.tv_notificationName)).getText().toString());
        assertEquals(View.VISIBLE, newest.findViewById(R.id.iv_notificationDot).getVisibility());

        rows.performItemClick(newest, 0, 0);
        Intent detail = shadowOf(list).getNextStartedActivity();
        NotificationDetailActivity text = Robolectric.buildActivity(NotificationDetailActivity.class, detail).setup().get();
        assertEquals("2024年度必修课已发布，请在年底前完成学习。",
                ((TextView) text.findViewById(R.id.tv_content)).getText().toString());
        // Rows are inflated afresh after the detail opened. Only the read row loses its dot, row 1
        // keeps it, and the stored unread count drops from 2 to 1.
        assertEquals(View.INVISIBLE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.iv_notificationDot).getVisibility());
        assertEquals(View.VISIBLE, rows.getAdapter().getView(1, null, rows).findViewById(R.id.iv_notificationDot).getVisibility());
        assertEquals(1, dao.countUnreadNotices(SYSTEM));
    }

    @Test
    public void weChatsShareAnswerIsShownAndTheScreenCloses() {
        // shown[i] is the toast expected for codes[i]: 0 is success, -2 is cancelled, and -1 is a
        // failure whose text carries both the code and the errstr extra.
        String[] shown = {"分享成功！", "分享已取消！", "分享失败：-1；errMesg：网络错误"};
        int[] codes = {0, -2, -1};
        for (int i = 0; i < codes.length; i++) {
            Intent answer = new Intent().putExtra("_wxapi_baseresp_errcode", codes[i])
                    .putExtra("_wxapi_baseresp_errstr", "网络错误");
            // Each pass builds a new screen, so the latest toast is the one it just showed, and
            // the screen must already be finishing.
            WXEntryActivityWXGF entry = Robolectric.buildActivity(WXEntryActivityWXGF.class, answer).setup().get();
            assertEquals(shown[i], ShadowToast.getTextOfLatestToast());
            assertTrue(entry.isFinishing());
        }
    }
}
