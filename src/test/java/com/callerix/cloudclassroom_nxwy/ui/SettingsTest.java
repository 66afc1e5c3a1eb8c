/*
 * Exercises the settings screen and the screens it starts, using a Robolectric activity built for
 * each test and a user that the @Before method signs in. Each test clicks views by id and then
 * checks one of three things: the intent that was started, the toast, or what was stored. Stored
 * state means the "config" preferences or the encrypted session record. Work that finishes off the
 * click thread is awaited by polling through Backend.waitFor, and this happens only after the
 * click that starts it. The app context and preferences are rebuilt before every test, so no test
 * depends on another's state.
 */
package com.callerix.cloudclassroom_nxwy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.Backend;
import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.tools.CryptoUtils;
import com.callerix.cloudclassroom_nxwy.tools.SessionStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** The settings screen and the screens it opens, for a signed-in user against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public final TestRule settled = Backend.settled();

    /**
     * Application context returned by AccountTest.fresh(); reassigned before each test.
     */
    private Context app;
    /**
     * The "config" preferences that the tests read back to see what a screen stored: user_id,
     * client_id, password, key and isStorage.
     */
    private SharedPreferences config;

    /**
     * The order matters: fresh() must supply the context before the preferences are opened and the
     * user is recorded. The session record's sixth ':'-separated field, /upload/avatar/1001.png,
     * is the avatar path that sessionAvatar() later compares against.
     */
    @Before
    public void signIn() throws Exception {
        app = AccountTest.fresh();
        config = app.getSharedPreferences("config", Context.MODE_PRIVATE);
        AccountTest.signedIn(app, "1001", "zhangsan", "123456", "s:1001:uuid:1:张三:/upload/avatar/1001.png:0");
    }
    /**
     * Used where the toast follows an asynchronous answer, so an immediate assert could run before
     * it is shown.
     */
    private static void waitForToast(final String text) throws Exception {
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(Backend.toast());
            }
        });
    }

    /**
     * getNextStartedActivity consumes the recorded intent, so back-to-back calls each see only
     * what their own click started. The click must start an activity, or the null intent throws
     * here.
     */
    private static String started(Activity from, int button) {
        from.findViewById(button).performClick();
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Writes a 40x40 JPEG at quality 90 to the file behind a file: Uri, standing in for what the
     * picker, camera or crop would leave at EXTRA_OUTPUT. The stream is closed so the bytes are
     * complete before the result is delivered.
     */
    private static void writeImage(Uri target) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(target.getPath()));
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /**
     * Decrypts the stored session with the key "CloudStudy", splits it on ':' and returns index 5.
     * Right after signIn that is /upload/avatar/1001.png, and each successful upload replaces it.
     */
    private String sessionAvatar() throws Exception {
        return SessionStore.decrypt("CloudStudy", SessionStore.readUserInfo(app)).split(":")[5];
    }

    @Test
    public void everyButtonDoesItsJob() throws Exception {
        // Reached from the first tab's settings icon.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The settings screen is built from the intent that MainActivity actually sent, not from a
        // bare one.
        main.findViewById(R.id.iv_set).performClick();
        SetActivity set = Robolectric.buildActivity(SetActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The name matches the one in the session record set up in signIn.
        assertEquals("张三", ((TextView) set.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals(ChangePasswordActivity.class.getName(), started(set, R.id.btn1));
        assertEquals(AboutActivity.class.getName(), started(set, R.id.btn3));
        assertEquals(VideoClarityActivity.class.getName(), started(set, R.id.btn6));
        assertEquals(DownloadLocationActivity.class.getName(), started(set, R.id.btn7));
        // btn0 is the avatar button; the next test drives the popup it opens.
        set.findViewById(R.id.btn0).performClick();
        assertEquals(View.VISIBLE, set.findViewById(R.id.top_view).getVisibility());

        // Check for update: the installed version is the newest.
        set.findViewById(R.id.btn2).performClick();
        // The update check answers asynchronously, hence the wait instead of a direct toast
        // assert.
        waitForToast(app.getString(R.string.version_is_lastest));

        // Clear cache: another user's files and database go, this user's stay.
        File other = new File(MyApplication.appDir, "1002");
        other.mkdirs();
        File mine = new File(MyApplication.getUserJsonDir());
        // The second is a stray folder, C999, inside this user's own directory.
        File stray = new File(mine, "C999");
        stray.mkdirs();
        // The third is another user's database file.
        File otherDb = app.getDatabasePath("1002_CloudClassRoom.db");
        otherDb.createNewFile();
        set.findViewById(R.id.btn4).performClick();
        // Checked without waiting, so clearing must finish within the click.
        assertEquals("缓存清除完毕!", Backend.toast());
        assertFalse(other.exists());
        assertFalse(stray.exists());
        assertFalse(otherDb.exists());
        // The user's own directory survives even though its stray contents were removed.
        assertTrue(mine.exists());

        set.findViewById(R.id.iv_back).performClick();
        assertTrue(set.isFinishing());
    }

    @Test
    public void anAvatarFromTheGalleryOrTheCameraIsUploadedAndShown() throws Exception {
        // Built without an intent, since the signed-in state comes from @Before.
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        set.findViewById(R.id.btn0).performClick();
        // The popup is found through the application shadow's latest popup window, not through the
        // activity.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.btn_pick_photo).performClick();
        Intent pick = shadowOf(set).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The result intent below is empty, so the image the app uploads must come from this
        // EXTRA_OUTPUT file.
        writeImage((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(set).receiveResult(pick, Activity.RESULT_OK, new Intent());
        waitForToast("上传成功");
        final String fromGallery = sessionAvatar();
        // After the upload, the avatar path in the session takes the 1001_ prefix instead of the
        // original 1001.png.
        assertTrue(fromGallery.startsWith("/upload/avatar/1001_"));

        set.findViewById(R.id.btn0).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_take_photo).performClick();
        Intent camera = shadowOf(set).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        writeImage((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(set).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // A camera result does not upload directly; it starts a crop request first.
        Intent crop = shadowOf(set).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // A crop that returns no picture is refused; the next one is uploaded.
        shadowOf(set).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("other", 1));
        assertEquals("选择文件不正确!", ShadowToast.getTextOfLatestToast());
        writeImage((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // Clears the recorded toasts so the refusal does not linger in ShadowToast's record.
        ShadowToast.reset();
        shadowOf(set).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
        waitForToast("上传成功");
        // The camera upload must yield a path different from the gallery one.
        assertFalse(fromGallery.equals(sessionAvatar()));
        // The camera photo was decoded at half size before the upload; that file is what shows.
        final ImageView avatar = (ImageView) set.findViewById(R.id.roundImage_two_border);
        // The 40-pixel-wide photo, decoded at half size, gives a width of 40 / 2 = 20. The image
        // view is updated asynchronously, so this polls.
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return avatar.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 20;
            }
        });
    }

    @Test
    public void logOutEndsTheSessionOnServerAndDevice() throws Exception {
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        // Waits until client_id is non-empty, so that its removal below proves logout cleared a
        // real value rather than passing trivially.
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return config.getString("client_id", "").length() > 0;
            }
        });
        set.findViewById(R.id.iv_exit).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        assertTrue(set.isFinishing());
        assertNull(config.getString("user_id", null));
        assertNull(config.getString("client_id", null));
    }

    @Test
    public void theNewPasswordIsSentByAutoLoginAndMismatchesAreCaught() throws Exception {
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // Clicked with every field empty, which shows the change_password dialog message.
        change.findViewById(R.id.Change_password).performClick();
        assertEquals(app.getString(R.string.change_password),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        AccountTest.fill(change, R.id.old_password, "123456");
        AccountTest.fill(change, R.id.new_password, "654321");
        // 654322 differs from the new password 654321 in its last digit, which triggers the
        // mismatch dialog.
        AccountTest.fill(change, R.id.again_password, "654322");
        change.findViewById(R.id.Change_password).performClick();
        assertEquals(app.getString(R.string.new_again_disaffinity),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        AccountTest.fill(change, R.id.again_password, "654321");
        change.findViewById(R.id.Change_password).performClick();
        AccountTest.waitForToast(app.getString(R.string.change_password_ok));
        // The password is stored encrypted; decrypting it must give the new value.
        assertEquals("654321", CryptoUtils.decrypt(config.getString("password", "")));

        // The main screen's auto-login succeeds with it and refreshes the session.
        Robolectric.buildActivity(MainActivity.class).setup();
        // The record written in signIn starts with "s:1001"; a different prefix shows the
        // auto-login rewrote it.
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return SessionStore.decrypt("CloudStudy", SessionStore.readUserInfo(app)).startsWith("8a2f4c6e");
            }
        });
    }

    @Test
    public void clarityAndLocationShowAndKeepTheStoredChoice() {
        // Stores clarity choice 3 and internal (not card) storage before either screen opens.
        config.edit().putInt("key", 3).putBoolean("isStorage", false).commit();
        VideoClarityActivity clarity = Robolectric.buildActivity(VideoClarityActivity.class).setup().get();
        // Only the tick matching the stored key 3 shows.
        assertEquals(View.VISIBLE, clarity.findViewById(R.id.iv_tick03).getVisibility());
        assertEquals(View.INVISIBLE, clarity.findViewById(R.id.iv_tick02).getVisibility());
        clarity.findViewById(R.id.iv_confirm).performClick();
        assertEquals(3, config.getInt("key", 0));
        clarity = Robolectric.buildActivity(VideoClarityActivity.class).setup().get();
        // Choosing another option and then tapping dialog_layout closes the screen without saving,
        // so key stays 3.
        clarity.findViewById(R.id.rl_undamage).performClick();
        clarity.findViewById(R.id.dialog_layout).performClick();
        assertTrue(clarity.isFinishing());
        assertEquals(3, config.getInt("key", 0));
        clarity = Robolectric.buildActivity(VideoClarityActivity.class).setup().get();
        // The same option followed by confirm does save, storing 1.
        clarity.findViewById(R.id.rl_undamage).performClick();
        clarity.findViewById(R.id.iv_confirm).performClick();
        assertEquals(1, config.getInt("key", 0));

        // Gives both the external storage directory and a fake card directory disk statistics
        // (1000 blocks, 400 free), so the size rows have numbers to show.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 400);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File card = new File(app.getCacheDir(), "card");
        new File(card, "DCIM").mkdirs();
        ShadowStatFs.registerStats(card, 1000, 400, 400);
        // Registers the card directory as a mounted storage volume so the location screen offers
        // it.
        StorageManager storage = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("card", card, "card",
                android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
        DownloadLocationActivity location = Robolectric.buildActivity(DownloadLocationActivity.class).setup().get();
        // With isStorage false, cb2 starts checked and cb unchecked.
        assertTrue(((CheckBox) location.findViewById(R.id.cb2)).isChecked());
        assertFalse(((CheckBox) location.findViewById(R.id.cb)).isChecked());
        // Clicking cb stores true and unchecks cb2; the two boxes are exclusive.
        location.findViewById(R.id.cb).performClick();
        assertTrue(config.getBoolean("isStorage", false));
        assertFalse(((CheckBox) location.findViewById(R.id.cb2)).isChecked());
        assertNotNull(((TextView) location.findViewById(R.id.tv_size1)).getText());
        // With the card removed, its hidden row is not left selected: internal storage is.
        config.edit().putBoolean("isStorage", false).commit();
        // Empties the volume list so no card is present when the screen is rebuilt.
        shadowOf(storage).resetStorageVolumeList();
        location = Robolectric.buildActivity(DownloadLocationActivity.class).setup().get();
        assertTrue(((CheckBox) location.findViewById(R.id.cb)).isChecked());
        // The screen rewrites the preference as well, not only the checkbox state.
        assertTrue(config.getBoolean("isStorage", false));
    }
}
