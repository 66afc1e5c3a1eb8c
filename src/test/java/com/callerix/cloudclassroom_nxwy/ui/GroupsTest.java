/*
 * Drives the group screens under Robolectric against the server that Backend runs. Each test signs
 * in through Backend, builds an activity with the extras it needs, taps views, then polls with
 * Backend.waitFor until the asynchronous reply shows up in an adapter, a toast, the local database
 * or a started intent. rows() is the shared wait on a list's row count, net of any ListView header
 * and footer views. postChat writes messages over HTTP as another member's app would, and upload
 * drives the photo popup and feeds the activity result back. The tests share no fields, only the
 * two id constants.
 */
package com.callerix.cloudclassroom_nxwy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.Backend;
import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.Chat;
import com.callerix.cloudclassroom_nxwy.bean.GroupList;
import com.callerix.cloudclassroom_nxwy.database.CourseDao;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Groups, group home, chat, class album, class resources and publishing a notice, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    /**
     * Backend.settled() supplies a rule that JUnit applies around every test method; JUnit
     * requires the field to be public.
     */
    @Rule
    public final TestRule settled = Backend.settled();

    /**
     * GROUP is passed as the uuid and relation_id of the group in intents and chat posts.
     * CLASS_201 is the relation id that the notice checks are keyed by.
     */
    private static final String GROUP = "g301e1f2a3b4c5d6e7f8091a2b3c4d5e";
    private static final String CLASS_201 = "c201a7e3b5d94f0e8a61c2d4f7b9e012";

    /** Waits until the list shows count rows (besides its header and footer views). */
    private static void rows(final AdapterView<?> list, final int count) throws Exception {
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A ListView's adapter also counts its header and footer views, so those are
                // subtracted. For example, one header, one footer and an adapter count of 5 give 3
                // rows. Other AdapterViews, such as the photo grid, subtract nothing.
                int extra = list instanceof ListView
                        ? ((ListView) list).getHeaderViewsCount() + ((ListView) list).getFooterViewsCount() : 0;
                // Returns false while no adapter is set yet, so the wait keeps polling rather than
                // throwing.
                return list.getAdapter() != null && list.getAdapter().getCount() - extra == count;
            }
        });
    }

    /**
     * Builds the intent this test class opens the group home with: a bundle under the key "bun"
     * holding the group's name, its numeric id 301 and its uuid.
     */
    private static Intent groupHome() {
        Bundle bun = new Bundle();
        bun.putString("group_name", "安全管理交流群");
        bun.putInt("group_id", 301);
        bun.putString("uuid", GROUP);
        return new Intent().putExtra("bun", bun);
    }

    /** A chat message from another member, posted to the stand-in as that member's app would. */
    private static void postChat(String userId, String text) throws Exception {
        // Setting doOutput makes the connection a POST. The form body is built by hand, and the
        // content goes in without URL encoding.
        HttpURLConnection c = (HttpURLConnection) new URL("http://classroom.example/tm/device/chat!submit.do").openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(("relation_id=" + GROUP + "&id=0&user_id=" + userId + "&content=" + text).getBytes(StandardCharsets.UTF_8));
        out.close();
        // Reading the response code completes the exchange. Any status other than 200 fails the
        // test before the app is asked to show the message.
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    @Test
    public void joiningAGroupShowsInTheJoinedTabAndQuittingOfflineIsRefused() throws Exception {
        // get() blocks until the sign-in has finished, so the activity is built with a session
        // already stored.
        Backend.signIn("zhangsan", "123456").get();
        GroupActivity groups = Robolectric.buildActivity(GroupActivity.class).setup().get();
        final ListView list = (ListView) groups.findViewById(R.id.mList);
        // The joined tab shows one group at first. Switching the radio button to all groups
        // reloads the list with three.
        rows(list, 1);
        ((RadioButton) groups.findViewById(R.id.allgroup)).setChecked(true);
        rows(list, 3);
        // getView builds a fresh row for position 1, and clicking its quit_image fires the
        // listener the adapter attached. The wait below then watches that item's status flip to 1.
        list.getAdapter().getView(1, null, list).findViewById(R.id.quit_image).performClick();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((GroupList) list.getAdapter().getItem(1)).getStatus() == 1;
            }
        });
        ((RadioButton) groups.findViewById(R.id.onjoin)).setChecked(true);
        // After joining, the joined tab lists two groups. Clicking position 1 starts the group
        // home, and its bundle carries the joined group's id, 302.
        rows(list, 2);
        list.performItemClick(null, 1, 1);
        Bundle bun = shadowOf(groups).getNextStartedActivity().getBundleExtra("bun");
        assertEquals(302, bun.getInt("group_id"));

        // A null active network makes the app see itself as offline. The second quit click is then
        // refused with a toast and no request.
        ConnectivityManager network = (ConnectivityManager) groups.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        list.getAdapter().getView(1, null, list).findViewById(R.id.quit_image).performClick();
        assertEquals("服务器连接失败", Backend.toast());
    }

    @Test
    public void theGroupHomeOpensMembersAlbumChatResourcesAndNotices() throws Exception {
        Backend.signIn("zhangsan", "123456").get();
        GoGroupActivity home = Robolectric.buildActivity(GoGroupActivity.class, groupHome()).setup().get();
        // The unread badge starts hidden, since this group has nothing unread on the server.
        assertEquals(View.GONE, home.findViewById(R.id.badgeView).getVisibility());
        // rows and screens are parallel arrays: clicking rows[i] must start screens[i]. liner1
        // comes last, so next ends as the member list's intent and is reused below.
        int[] rows = {R.id.liner2, R.id.liner3, R.id.liner4, R.id.liner5, R.id.liner1};
        Class<?>[] screens = {PhotoActivity.class, ChatActivity.class, TeachResActivity.class,
            NotificationActivity.class, GroupListActivity.class};
        Intent next = null;
        for (int i = 0; i < rows.length; i++) {
            home.findViewById(rows[i]).performClick();
            next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
        // The member list is built from the captured intent, so it gets exactly the extras the
        // home screen passed.
        GroupListActivity members = Robolectric.buildActivity(GroupListActivity.class, next).setup().get();
        ListView list = (ListView) members.findViewById(R.id.mList);
        rows(list, 3);
        ((SearchView) members.findViewById(R.id.search)).setQuery("张", false);
        rows(list, 1);
    }

    @Test
    public void chatShowsSendsAndPollsUntilTheScreenLeaves() throws Exception {
        Backend.signIn("zhangsan", "123456").get();
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("uuid", GROUP).putExtra("name", "班级交流")).setup();
        final ChatActivity chat = controller.get();
        ListView list = ((PullToRefreshListView) chat.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Three messages; the withdrawn one is left out.
        rows(list, 3);
        EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
        // Sending empty text must not start a request, which is shown by the progress view pd
        // staying GONE.
        input.setText("");
        chat.findViewById(R.id.iv_send).performClick();
        assertEquals(View.GONE, chat.findViewById(R.id.pd).getVisibility());
        input.setText("明天见");
        chat.findViewById(R.id.iv_send).performClick();
        // A poll that overlaps the send: the send's reply still shows the message.
        chat.requestChat(Integer.MAX_VALUE, 0);
        // Settle alone can look between a request's hand-off and its thread's start.
        rows(list, 4);
        Backend.settle();
        // After settling, the count is still 4: the overlapping poll and the send's reply did not
        // add the message twice.
        assertEquals(4, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // The item index is offset by the header count, so header count + 3 is the fourth message,
        // the one just sent.
        Chat mine = (Chat) list.getAdapter().getItem(list.getHeaderViewsCount() + 3);
        assertEquals("明天见", mine.getContent());
        // The same reply merged again adds nothing.
        chat.mergeMessages(com.callerix.cloudclassroom_nxwy.MyApplication.getUserJsonDir() + "/Mychat.json", 0);
        rows(list, 4);

        // A message from member 1002 reaches the open screen only by polling, giving 5 rows.
        postChat("1002", "好的");
        rows(list, 5);
        // Pausing and stopping the screen should end its polling. A message posted afterwards must
        // not appear.
        controller.pause().stop();
        postChat("1002", "再见");
        // The wait runs on the wall clock for six seconds, giving any background poll thread real
        // time to run before the count is checked.
        final long later = System.currentTimeMillis() + 6000;
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() > later;
            }
        });
        assertEquals(5, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void aFailedSendOrPollKeepsTheTextAndTheLoadedHistory() throws Exception {
        Backend.signIn("zhangsan", "123456").get();
        // Twenty messages are posted on top of the three seeded ones, 23 in all. The first load
        // shows 20, and LoadMoreTask brings the remaining 3, for 23.
        for (int i = 0; i < 20; i++) {
            postChat("1002", "消息" + i);
        }
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("uuid", GROUP).putExtra("name", "班级交流")).setup();
        ChatActivity chat = controller.get();
        ListView list = ((PullToRefreshListView) chat.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        rows(list, 20);
        chat.new LoadMoreTask().execute();
        rows(list, 23);
        // This JVM property is set before the send and the poll, which the assertions below expect
        // to end without a reply.
        System.setProperty("https.proxyPort", "1");
        EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
        input.setText("明天见");
        chat.findViewById(R.id.iv_send).performClick();
        chat.requestChat(0, 0);
        // Settle alone can look between a request's hand-off and its thread's start.
        final View progress = chat.findViewById(R.id.pd);
        // Waiting for pd to hide comes first because settle alone could pass before the request
        // thread starts. Settle then lets the thread finish.
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return progress.getVisibility() == View.GONE;
            }
        });
        Backend.settle();
        assertEquals(View.GONE, chat.findViewById(R.id.pd).getVisibility());
        // The failed send leaves the typed text in the box, and the failed poll leaves all 23
        // loaded rows.
        assertEquals("明天见", input.getText().toString());
        assertEquals(23, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // Destroying the controller ends the activity so that nothing of it runs on into later
        // tests.
        controller.pause().stop().destroy();
    }

    /** The group's album, signed in as zhangsan, once its two photos show. */
    private static PhotoActivity album() throws Exception {
        // Signs in itself, so each album test starts from the same seeded user and the same two
        // photos.
        Backend.signIn("zhangsan", "123456").get();
        PhotoActivity album = Robolectric.buildActivity(PhotoActivity.class,
                new Intent().putExtra("uuid", GROUP).putExtra("name", "班级相册")).setup().get();
        rows((AdapterView<?>) album.findViewById(R.id.gv_photo), 2);
        return album;
    }

    @Test
    public void aPhotoIsLikedOnceAndItsUploaderDeletesIt() throws Exception {
        PhotoActivity photos = album();
        AdapterView<?> grid = (AdapterView<?>) photos.findViewById(R.id.gv_photo);
        // The first grid cell shows its like count as 2 before the test likes it.
        assertEquals("2", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_zan)).getText().toString());
        // The first photo is stored already, a large PNG (no EXIF sizes): it is shown scaled down to the screen.
        ImageIO.write(new BufferedImage(4000, 2000, BufferedImage.TYPE_INT_RGB), "png", new File(MyApplication.getImageDir(), "p402.png"));
        // Clicking cell 0 starts PhotoDetailActivity, which is built from that started intent so
        // it gets the same extras.
        grid.performItemClick(null, 0, 0);
        final PhotoDetailActivity detail = Robolectric.buildActivity(PhotoDetailActivity.class,
                shadowOf(photos).getNextStartedActivity()).setup().get();
        assertEquals("上传者：李四", ((TextView) detail.findViewById(R.id.tv)).getText().toString());
        ImageView shown = (ImageView) ((ViewPager) detail.findViewById(R.id.vp_photo)).getChildAt(0).findViewById(R.id.div);
        // The 4000-pixel-wide PNG must be decoded to at most 4000 / 8 = 500 pixels wide, so the
        // full-size bitmap is never shown.
        assertTrue(((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() <= 4000 / 8);
        // Likes photo 0, whose id 402 is checked in CourseDao below.
        detail.findViewById(R.id.iv_zan).performClick();
        // The reply comes after the user has moved on to the next photo: the tapped one is liked.
        ViewPager pager = (ViewPager) detail.findViewById(R.id.vp_photo);
        pager.setCurrentItem(1);
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "点赞成功!".equals(Backend.toast());
            }
        });
        // The stored like count for photo 402 goes from 2 to 3. The like button then shows the
        // liked drawable, even though the pager has moved on.
        assertEquals(3, CourseDao.getInstance(detail).getPhotoZanCount(402));
        assertEquals(R.drawable.button_bg_dianzan,
                shadowOf(((ImageView) detail.findViewById(R.id.iv_zan)).getDrawable()).getCreatedFromResId());
        // Page 1's photo was uploaded by the signed-in user, so its page shows a delete button.
        assertEquals("上传者：张三", ((TextView) detail.findViewById(R.id.tv)).getText().toString());
        View delete = null;
        // A ViewPager keeps neighbouring pages as children too, so the loop picks the child whose
        // delete button is visible. If none were, delete would stay null and the click would
        // throw.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.iv_delete);
            delete = button.getVisibility() == View.VISIBLE ? button : delete;
        }
        delete.performClick();
        // Deletion goes through a confirmation dialog; only its positive button sends the request.
        // The screen finishes once the delete succeeds.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return detail.isFinishing();
            }
        });
        assertEquals("删除成功!", Backend.toast());
    }

    @Test
    public void theAlbumUploadsFromTheGalleryAndTheCamera() throws Exception {
        PhotoActivity photos = album();
        AdapterView<?> grid = (AdapterView<?>) photos.findViewById(R.id.gv_photo);
        // A cancelled camera result uploads nothing, so the grid stays at two photos.
        upload(photos, R.id.btn_take_photo, Activity.RESULT_CANCELED, null);
        assertEquals(2, grid.getAdapter().getCount());
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // The picked image is copied from the server's seeded photo files, relative to the working
        // directory, into the app cache. Its file Uri is returned as the gallery result.
        Files.copy(Paths.get("stubs/server/data/files/upload/photo/p401.png"), picture.toPath());
        upload(photos, R.id.btn_pick_photo, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        rows(grid, 3);
        // The camera request is checked to be an image capture. upload writes a PNG to its output
        // Uri, and the new photo makes four.
        Intent camera = upload(photos, R.id.btn_take_photo, Activity.RESULT_OK, null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        rows(grid, 4);
    }

    /** Taps 上传 and the popup's button; the camera writes its file; the result comes back. */
    private static Intent upload(PhotoActivity album, int button, int result, Intent data) throws Exception {
        album.findViewById(R.id.tv_upload).performClick();
        // The popup is found through the application shadow as the latest PopupWindow shown, and
        // the requested button is clicked inside its content view.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
        // The request intent recorded by startActivityForResult is what receiveResult matches on
        // to deliver the result to the album.
        Intent request = shadowOf(album).getNextStartedActivityForResult().intent;
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Only a request carrying EXTRA_OUTPUT, which is the camera's, gets a file written, and
        // only for RESULT_OK. Gallery and cancelled requests write nothing.
        if (output != null && result == Activity.RESULT_OK) {
            Files.copy(Paths.get("stubs/server/data/files/upload/photo/p402.png"), new File(output.getPath()).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        shadowOf(album).receiveResult(request, result, data);
        return request;
    }

    @Test
    public void resourcesDownloadAndOpenAndTheDownloadedTabListsThem() throws Exception {
        Backend.signIn("zhangsan", "123456").get();
        Bundle bun = new Bundle();
        bun.putString("uuid", GROUP);
        // Resources are opened with the group uuid inside the "bun" bundle.
        final TeachResActivity res = Robolectric.buildActivity(TeachResActivity.class, new Intent().putExtra("bun", bun)).setup().get();
        final ListView list = (ListView) res.findViewById(R.id.mList);
        rows(list, 2);
        // The two rows can come in either order, so the index of the row titled 安全生产法规汇编 is chosen
        // as 0 or 1.
        int pdf = "安全生产法规汇编".equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_title)).getText().toString()) ? 0 : 1;
        final View row = list.getAdapter().getView(pdf, null, list);
        // Clicking rl_pb starts the download. The wait runs until CourseDao records status 3 for
        // resource 601, and the saved file must then be non-empty.
        row.findViewById(R.id.rl_pb).performClick();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return CourseDao.getInstance(res).getDownloadResourceStatus("601") == 3;
            }
        });
        assertTrue(new File(com.callerix.cloudclassroom_nxwy.MyApplication.getResourceDir(), "r601.pdf").length() > 0);
        // Clicking ll_views on the downloaded row opens PDFActivity, with the local file name
        // passed as "name".
        row.findViewById(R.id.ll_views).performClick();
        Intent open = shadowOf(res).getNextStartedActivity();
        assertEquals(PDFActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("r601.pdf", open.getStringExtra("name"));
        // Registers external storage figures (1000 blocks, 400 free, 400 available) before
        // switching to the downloaded tab, whose bottom bar is then checked as visible.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 400);
        ((RadioButton) res.findViewById(R.id.offline)).setChecked(true);
        // The downloaded tab lists only the one resource fetched above; the adapter count is read
        // without subtracting anything.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, res.findViewById(R.id.download_bottom).getVisibility());
    }

    @Test
    public void publishingANoticeNeedsTextThenSendsIt() throws Exception {
        // Publishing notices uses a different seeded account from the other tests, with class id
        // 201 passed as a string extra.
        Backend.signIn("zhaoliu", "666666").get();
        FabuActivity fabu = Robolectric.buildActivity(FabuActivity.class, new Intent().putExtra("class_id", "201")).setup().get();
        // Publishing with an empty text shows the content_not_null alert and leaves the screen
        // open.
        fabu.findViewById(R.id.tv_fabu).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(fabu.getString(R.string.content_not_null), shadowOf(alert).getMessage().toString());
        assertFalse(fabu.isFinishing());
        ((EditText) fabu.findViewById(R.id.et_advise)).setText("周五下午两点答疑，请准时参加。");
        fabu.findViewById(R.id.tv_fabu).performClick();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "发布成功!".equals(Backend.toast());
            }
        });
        assertTrue(fabu.isFinishing());
        // The next push brings it into the class's notices.
        final Application app = RuntimeEnvironment.getApplication();
        // The broadcast of the push feedback action, with extra 6, makes the app fetch new
        // notices. The wait runs until the class counts one unread notice.
        app.sendBroadcast(new Intent("com.tencent.android.tpush.action.FEEDBACK").putExtra("TPUSH.FEEDBACK", 6));
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return CourseDao.getInstance(app).countUnreadNotices(CLASS_201) == 1;
            }
        });
        // The notice list, opened for the same class, shows the published text in its first row.
        NotificationActivity list = Robolectric.buildActivity(NotificationActivity.class,
                new Intent().putExtra("relation_id", CLASS_201)).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.mListView);
        assertEquals("周五下午两点答疑，请准时参加。", ((TextView) rows.getAdapter().getView(0, null, rows)
                .findViewById(R.id.tv_notificationName)).getText().toString());
    }
}
