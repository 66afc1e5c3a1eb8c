/*
 * Robolectric test that changes zhangsan's password through ChangePasswordActivity after a Backend
 * restart. It then uses logsIn to check that the new password reaches the main screen while the
 * old one is refused with a login toast. The user id and session are written directly, so the
 * change screen opens as a signed-in user without a login first. Each login attempt builds a fresh
 * LoginActivity.
 */
package com.callerix.cloudclassroom_nxwy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_nxwy.Backend;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.tools.SessionStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Changing the password on the server stand-in, then logging in with each password. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    @Rule
    public final TestRule settled = Backend.settled();

    private static void fill(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Logs in from the login screen; true when the main screen opens. */
    private static boolean logsIn(String name, String password) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(login, R.id.et_name, name);
        fill(login, R.id.et_password, password);
        // Clears toasts from earlier attempts, so the poll below stops only on this attempt's own
        // result.
        ShadowToast.reset();
        login.findViewById(R.id.enter).performClick();
        // The one-element array carries the intent out of the anonymous Callable.
        final Intent[] next = new Intent[1];
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(login).getNextStartedActivity();
                // Either outcome ends the wait: a started screen on success, or a toast on
                // refusal.
                return next[0] != null || ShadowToast.getLatestToast() != null;
            }
        });
        // True only for MainActivity; a refusal leaves next[0] null and returns false.
        return next[0] != null && next[0].getComponent().getClassName().equals(MainActivity.class.getName());
    }

    @Test
    public void theNewPasswordIsTheOneThatWorksAfterwards() throws Exception {
        Backend.restart();
        Context app = RuntimeEnvironment.getApplication();
        // Only the user id is stored in prefs, which is enough for the change screen to know whose
        // password it changes.
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("user_id", "1001").commit();
        SessionStore.saveSession(app, "u1:1001:uuid-1001:1:张三:/upload/avatar/1001.png:0");

        final ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        fill(screen, R.id.old_password, "123456");
        fill(screen, R.id.new_password, "654321");
        fill(screen, R.id.again_password, "654321");
        screen.findViewById(R.id.Change_password).performClick();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        // The wait ends on any toast, so its text is checked here to be the success message.
        assertEquals(app.getString(R.string.change_password_ok), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        assertTrue(logsIn("zhangsan", "654321"));
        assertEquals(false, logsIn("zhangsan", "123456"));
        Toast refused = ShadowToast.getLatestToast();
        // The refusal text is read from the TextView with id message inside the toast's view.
        assertEquals("用户名密码错误!", ((TextView) refused.getView().findViewById(R.id.message)).getText().toString());
    }
}
