/*
 * Robolectric tests for the system apps tab of the main screen. Host.installApp takes a flag that
 * decides whether the package is listed here; true is the listed case. Host.start then scans, and
 * activity.getSystemApps() is the list the tab shows. tap() clicks a row through its ListView so
 * that the list's item listener runs, and it returns the per-app menu that the Backup and Share
 * tests drive.
 */
package brivefen.systemapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import brivefen.appsbackup.AppListActivity;
import brivefen.appsbackup.Host;
import brivefen.appsbackup.R;
import brivefen.baseutils.AppFileUtils;

/** The System apps tab. */
@RunWith(RobolectricTestRunner.class)
public class SystemAppsTabTest {

    /** Taps the app's row and returns the context menu that opens. */
    private static AlertDialog tap(AppListActivity activity, String name) {
        ListView list = activity.findViewById(R.id.system_app_list);
        View row = Host.row(activity, R.id.system_app_list, name);
        // The adapter position and the id are taken from the row itself, so the listener gets that
        // row's values.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Host.waitFor(() -> true);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void listsOnlySystemPackagesWithTheirVersion() {
        // Clock is installed with the flag true and Notes with false, so only Clock is listed,
        // with its version in textView2.
        Host.installApp("com.example.clock", "Clock", "4.2", true, 100);
        Host.installApp("com.example.notes", "Notes", "2.1", false, 100);
        AppListActivity activity = Host.start();
        assertEquals(List.of("Clock"), Host.names(activity.getSystemApps()));
        assertEquals("4.2", Host.text(Host.row(activity, R.id.system_app_list, "Clock"), R.id.textView2));
        assertNull(Host.row(activity, R.id.system_app_list, "Notes"));
    }

    @Test
    public void tapOffersBackupWhichCopiesTheApk() {
        File apk = Host.installApp("com.example.clock", "Clock", "4.2", true, 2000);
        AppListActivity activity = Host.start();
        AlertDialog menu = tap(activity, "Clock");
        // The menu is titled with the app name, shows its icon and has Backup as item 0.
        assertEquals("Clock", shadowOf(menu).getTitle().toString());
        assertNotNull(((ImageView) menu.findViewById(android.R.id.icon)).getDrawable());
        assertEquals("Backup", menu.getListView().getAdapter().getItem(0).toString());
        menu.getListView().performItemClick(null, 0, 0);
        // Backup copies the APK into AppFileUtils.backupDir under the app name plus .apk; equal
        // lengths show that the whole file was copied.
        File backup = new File(AppFileUtils.backupDir, "Clock.apk");
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(apk.length(), backup.length());
        assertEquals("Clock APK backed up", ShadowToast.getTextOfLatestToast());
        // With the source APK deleted, a second backup must report failure as the second toast.
        apk.delete();
        tap(activity, "Clock").getListView().performItemClick(null, 0, 0);
        Host.waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Backup failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheApk() {
        File apk = Host.installApp("com.example.clock", "Clock", "4.2", true, 2000);
        AppListActivity activity = Host.start();
        AlertDialog menu = tap(activity, "Clock");
        // Share is item 1. It starts one chooser wrapping ACTION_SEND, with the installed APK's
        // file URI as the stream.
        assertEquals("Share", menu.getListView().getAdapter().getItem(1).toString());
        menu.getListView().performItemClick(null, 1, 1);
        List<Intent> started = Host.started(activity);
        assertEquals(1, started.size());
        Intent send = started.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(apk), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void searchNarrowsThisTabAndColoursTheMatch() {
        Host.installApp("com.example.clock", "Clock", "4.2", true, 100);
        Host.installApp("com.example.camera", "Camera", "1", true, 100);
        AppListActivity activity = Host.start();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
        // With tab 2 selected, the query narrows only this list: "lo" matches Clock but not
        // Camera. The match is coloured by a span from 1 to 3, the l and o of Clock with the end
        // exclusive. An empty query brings both apps back.
        Host.search(activity, "lo");
        assertEquals(List.of("Clock"), Host.names(activity.getSystemApps()));
        Spanned name = (Spanned) ((TextView) Host.row(activity, R.id.system_app_list, "Clock").findViewById(R.id.textView)).getText();
        ForegroundColorSpan span = name.getSpans(0, name.length(), ForegroundColorSpan.class)[0];
        assertEquals(1, name.getSpanStart(span));
        assertEquals(3, name.getSpanEnd(span));
        Host.search(activity, "");
        assertEquals(2, activity.getSystemApps().size());
    }
}
