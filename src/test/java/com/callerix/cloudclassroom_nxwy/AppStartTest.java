/*
 * Finds the one activity the manifest offers to a launcher, builds it with Robolectric, prints its
 * visible texts and fields, draws it into a PNG, and checks that it is the login screen showing
 * the user-name field. Backend.restart runs first so that any request the screen makes reaches a
 * freshly seeded server. The settled rule then waits for those replies after the test.
 */
package com.callerix.cloudclassroom_nxwy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a launcher would, against the server stand-in: the manifest's MAIN/LAUNCHER
 * activity. Prints what its first screen shows and writes target/screenshots/first-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /**
     * After each test, settle runs so that replies to requests the first screen fired run here and
     * not in the next test.
     */
    @Rule
    public final TestRule settled = Backend.settled();

    @Test
    public void theLauncherOpensTheLoginScreen() throws Exception {
        Backend.restart();
        Context app = RuntimeEnvironment.getApplication();
        // setPackage limits the query to this app, and the size check fails if the manifest has no
        // launcher activity or more than one.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        assertEquals(1, found.size());
        String name = found.get(0).activityInfo.name;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        // setClassName makes the intent explicit, as a launcher's is. setup runs create, start,
        // resume and visible, so the decor view has a size for drawing.
        Activity first = Robolectric.buildActivity(type, launch.setClassName(app, name)).setup().get();

        List<String> shown = new ArrayList<String>();
        collect(first.getWindow().getDecorView(), shown);
        System.out.println("First screen: " + name);
        for (String line : shown) {
            System.out.println("  " + line);
        }
        View root = first.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so this needs the laid-out decor view from
        // setup.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File out = new File("target/screenshots/first-screen.png");
        // The directory is relative to the working directory, and an existing one is fine.
        out.getParentFile().mkdirs();
        FileOutputStream png = new FileOutputStream(out);
        shot.compress(Bitmap.CompressFormat.PNG, 100, png);
        png.close();
        System.out.println("Screenshot: " + out.getAbsolutePath());

        // The checks come after printing and the screenshot, so a failing run still leaves both.
        assertEquals("com.callerix.cloudclassroom_nxwy.ui.LoginActivity", name);
        assertTrue(shown.contains("field: 用户名"));
    }

    /** The texts, field hints and fields of the visible views, top to bottom. */
    private static void collect(View view, List<String> shown) {
        // Returning here skips the whole subtree of a view that is not visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            // EditText is tested before TextView because it is one. An empty field reports its
            // hint, so an empty name box gives "field: 用户名".
            shown.add("field: " + (field.getText().length() > 0 ? field.getText() : field.getHint()));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.add("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first in child order, which follows the screen's order only where layouts
            // stack their children that way.
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), shown);
            }
        }
    }
}
