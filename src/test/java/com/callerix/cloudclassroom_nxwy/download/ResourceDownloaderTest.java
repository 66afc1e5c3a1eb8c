/*
 * Robolectric tests of teaching-resource downloads from a class's resource list in
 * TeachResActivity. The rows come from a stored JSON reply rather than a fetch: store() writes the
 * reply file and hands it to ClassListStore.saveResources. Each test signs in, stores rows, opens
 * the list for a class uuid and clicks views of rows built fresh by the adapter's getView. It
 * checks the per-resource status the DAO records, the files in the resource directory, and the
 * intent that opens a finished file. The network helper toggles between offline and Wi-Fi. waitFor
 * advances the main looper's clock so that delayed posts from the downloader run.
 */
package com.callerix.cloudclassroom_nxwy.download;

import static com.callerix.cloudclassroom_nxwy.download.SignedInUser.dao;
import static com.callerix.cloudclassroom_nxwy.download.SignedInUser.network;
import static com.callerix.cloudclassroom_nxwy.download.SignedInUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.Backend;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.Download_resource;
import com.callerix.cloudclassroom_nxwy.tools.ClassListStore;
import com.callerix.cloudclassroom_nxwy.ui.PDFActivity;
import com.callerix.cloudclassroom_nxwy.ui.TeachResActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.Callable;

/** A class's teaching resources downloaded from its resource list (TeachResActivity, DownloadAdapter). */
@RunWith(RobolectricTestRunner.class)
public class ResourceDownloaderTest {

    @Rule
    public final TestRule settled = Backend.settled();

    /**
     * Assigned in the test once the screen is open; row() reads it.
     */
    private ListView list;

    /**
     * Each call builds a new row view with no view to reuse, so the row always reflects the
     * adapter's current data, such as progress saved later in the test.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Stores a class's resources as its resource.do reply is stored. */
    private static void store(String uuid, String rows) throws Exception {
        // The reply is named after the uuid, for example c611_resource.json in the app's files
        // directory. The given rows are wrapped in a status-1 object under "resource" before
        // saveResources parses it by path.
        File reply = new File(RuntimeEnvironment.getApplication().getFilesDir(), uuid + "_resource.json");
        FileWriter writer = new FileWriter(reply);
        writer.write("{\"status\":1,\"resource\":[" + rows + "]}");
        writer.close();
        new ClassListStore(RuntimeEnvironment.getApplication()).saveResources(reply.getPath(), uuid, dao());
    }

    private static TeachResActivity open(String uuid) {
        Bundle bun = new Bundle();
        bun.putString("uuid", uuid);
        // The uuid travels inside a Bundle under the extra "bun", which is where the list screen
        // receives it.
        return Robolectric.buildActivity(TeachResActivity.class, new Intent().putExtra("bun", bun)).setup().get();
    }

    @Test
    public void aResourceDownloadsAndACancelledOneLetsTheNextStart() throws Exception {
        SignedInUser.signIn();
        // Two resources of a class, stored as its resource.do reply is; the list opens offline from them.
        store("c611", "{\"id\":\"611\",\"url\":\"/upload/resource/r611.pdf\",\"title\":\"操作规程\",\"size\":\"1KB\",\"doc_type\":1,\"file_name\":\"r611.pdf\"},"
                + "{\"id\":\"612\",\"url\":\"/upload/resource/r612.pdf\",\"title\":\"案例汇编\",\"size\":\"1KB\",\"doc_type\":1,\"file_name\":\"r612.pdf\"}");
        // Offline before opening, so the list is built only from the stored reply.
        network(-1);
        TeachResActivity res = open("c611");
        list = (ListView) res.findViewById(R.id.mList);
        assertEquals(2, list.getAdapter().getCount());

        // Offline a tap only says so.
        row(0).findViewById(R.id.rl_pb).performClick();
        // Backend.toast() gives the latest toast text. A status of 0 shows that the offline tap
        // recorded nothing for the resource.
        assertEquals(res.getString(R.string.network_not_available), Backend.toast());
        assertEquals(0, dao().getDownloadResourceStatus("611"));

        // The first starts, the second waits; cancelling the first starts the second.
        network(ConnectivityManager.TYPE_WIFI);
        row(0).findViewById(R.id.rl_pb).performClick();
        row(1).findViewById(R.id.rl_pb).performClick();
        assertEquals(1, dao().getDownloadResourceStatus("611"));
        assertEquals(2, dao().getDownloadResourceStatus("612"));
        // A second tap on the row that is already running cancels it, which frees the slot for the
        // waiting 612.
        row(0).findViewById(R.id.rl_pb).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dao().getDownloadResourceStatus("612") == 3;
            }
        });
        // The cancelled resource is back at 0, the same value as a resource never tapped.
        assertEquals(0, dao().getDownloadResourceStatus("611"));
        assertTrue(new File(MyApplication.getResourceDir(), "r612.pdf").length() > 0);

        // A finished resource opens by its file name.
        row(1).findViewById(R.id.ll_views).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so each call returns
        // the next one.
        Intent pdf = shadowOf(res).getNextStartedActivity();
        assertEquals(PDFActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("r612.pdf", pdf.getStringExtra("name"));

        // A loading row shows its stored progress.
        Download_resource loading = new Download_resource();
        loading.setResource_id("611");
        loading.setStatus(1);
        dao().saveDownloadResource(loading);
        dao().updateResourceProgress("611", 40);
        // A newly built row reads the stored value: the progress bar's private progress field is
        // read by reflection and must be 40.
        assertEquals(40, (int) ReflectionHelpers.getField(row(0).findViewById(R.id.rpb), "progress"));
    }

    @Test
    public void aResourceQueuedOnAnotherClassListDownloadsWhenAListOpens() throws Exception {
        SignedInUser.signIn();
        // Queued on its own class's list in an earlier run of the app; the group's list opened now never shows its row.
        store("c621", "{\"id\":\"621\",\"url\":\"/upload/resource/r611.pdf\",\"title\":\"操作规程\",\"size\":\"1KB\",\"doc_type\":1,\"file_name\":\"r611.pdf\"}");
        // The queued row exists only in the DAO with status 2. It belongs to class c621, whose
        // list is never opened here.
        Download_resource queued = new Download_resource();
        queued.setResource_id("621");
        queued.setStatus(2);
        dao().saveDownloadResource(queued);
        // The opened list is a different group's, so only a check of queued resources made when a
        // list opens can move 621 to 3.
        open("g301e1f2a3b4c5d6e7f8091a2b3c4d5e");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dao().getDownloadResourceStatus("621") == 3;
            }
        });
    }
}
