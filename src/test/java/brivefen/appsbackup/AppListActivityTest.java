/*
 * Robolectric tests that drive the main screen through Host. Each test installs fake packages
 * backed by real APK files of chosen sizes, starts the activity as the launcher does and waits for
 * its background loading. It then clicks rows, the bottom bar, the menu or the search view, and
 * checks lists, toasts and started intents. The app's own package is always installed too and
 * lists as Apps Backup, so counts include it.
 */
package brivefen.appsbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import brivefen.appinfo.AppInfo;
import brivefen.baseutils.AppFileUtils;
import brivefen.baseutils.PrefsHelper;

/** Main screen and its Installed tab. */
@RunWith(RobolectricTestRunner.class)
public class AppListActivityTest {

    @Test
    public void startsWithThreeTabs() {
        AppListActivity activity = Host.start();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Installed", tabs.getTabAt(0).getText());
        assertEquals("Backups", tabs.getTabAt(1).getText());
        assertEquals("System apps", tabs.getTabAt(2).getText());
    }

    @Test
    public void listsInstalledAppsWithVersionPackageAndSize() {
        Host.installApp("com.example.notes", "Notes", "2.1", false, 3000);
        // Clock carries the system flag, so the Installed tab must leave it out, which the null
        // row check below confirms.
        Host.installApp("com.example.clock", "Clock", "1.0", true, 3000);
        AppListActivity activity = Host.start();
        View row = Host.row(activity, R.id.package_list, "Notes");
        assertEquals("Version: 2.1", Host.text(row, R.id.txt_version));
        assertEquals("com.example.notes", Host.text(row, R.id.txt_packagename));
        // 3000 bytes divided by 1024 is 2.93, which is shown truncated as 2 KB.
        assertEquals("Size: 2 KB", Host.text(row, R.id.txt_size));
        assertEquals(null, Host.row(activity, R.id.package_list, "Clock"));
    }

    @Test
    public void sizeIsKilobytesUpTo1024ThenWholeMegabytes() {
        // 1048576 bytes is exactly 1024 KB, so it still shows in kilobytes. 5000000 bytes is 4882
        // KB, which is over 1024, so it becomes 4.77 MB and is truncated to 4 MB.
        Host.installApp("com.example.a", "A", "1", false, 1024 * 1024);
        Host.installApp("com.example.b", "B", "1", false, 5000000);
        AppListActivity activity = Host.start();
        assertEquals("Size: 1024 KB", Host.text(Host.row(activity, R.id.package_list, "A"), R.id.txt_size));
        assertEquals("Size: 4 MB", Host.text(Host.row(activity, R.id.package_list, "B"), R.id.txt_size));
    }

    @Test
    public void tappingRowsSelectsAndShowsTheBottomBar() {
        // Notes starts out selected. Both the checkbox and a plain tap on the row toggle
        // selection, and the bar stays up while at least one app is selected; tapping the last
        // selected row empties the selection.
        AppListActivity activity = startSelecting("Notes");
        View bar = activity.fragments.get(0).getView().findViewById(R.id.bottom);
        Host.row(activity, R.id.package_list, "Maps").findViewById(R.id.chbox_contact).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(2, activity.getSelectedApps().size());
        Host.row(activity, R.id.package_list, "Notes").findViewById(R.id.chbox_contact).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        Host.row(activity, R.id.package_list, "Maps").performClick();
        assertEquals(View.GONE, bar.getVisibility());
        assertTrue(activity.getSelectedApps().isEmpty());
    }

    @Test
    public void backupCopiesTheSelectedApksAndListsThemFirst() throws Exception {
        File apk = Host.installApp("com.example.notes", "Notes", "2.1", false, 3000);
        AppListActivity activity = Host.start();
        Host.row(activity, R.id.package_list, "Notes").performClick();
        activity.fragments.get(0).getView().findViewById(R.id.txt_backup).performClick();
        // The copy is named from the label and version as label v-version.apk.
        File backup = new File(AppFileUtils.backupDir, "Notes v-2.1.apk");
        // The copy runs off the main thread. Waiting for both the full length and the toast avoids
        // checking a half-written file or asserting before the result is reported.
        Host.waitFor(() -> backup.length() == apk.length() && ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Backup saved in " + AppFileUtils.backupDir, ShadowToast.getTextOfLatestToast());
        // The new backup goes to the head of the backup list, and a matching row appears in the
        // Backups tab.
        assertEquals(backup, activity.getBackupFiles().get(0).getFile());
        View row = Host.row(activity, R.id.sdcard_package_list, "Notes");
        assertEquals("Version: 2.1", Host.text(row, R.id.txt_version));
    }

    @Test
    public void backupOfAnApkThatCannotBeCopiedSaysItFailedAndListsNothing() {
        File apk = Host.installApp("com.example.notes", "Notes", "2.1", false, 3000);
        AppListActivity activity = Host.start();
        // Removing the APK after the list has loaded makes the copy fail while the row is still
        // shown.
        apk.delete();
        Host.row(activity, R.id.package_list, "Notes").performClick();
        activity.fragments.get(0).getView().findViewById(R.id.txt_backup).performClick();
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Backup failed", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getBackupFiles().isEmpty());
    }

    @Test
    public void closingTheScreenWhileAppsLoadTakesTheDialogAway() {
        // create() alone shows the loading dialog without letting the load finish.
        ActivityController<AppListActivity> controller = Robolectric.buildActivity(AppListActivity.class).create();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Destroying the activity while it is loading must dismiss the dialog.
        controller.destroy();
        assertFalse(loading.isShowing());
        // The load keeps running after destroy and still fills the installed list; waiting for it
        // lets the background work end inside this test.
        Host.waitFor(() -> !controller.get().getInstalledApps().isEmpty());
    }

    /**
     * APK files of the two packages, kept so the share test can compare the stream URIs.
     */
    private File notes;
    private File maps;

    /** Starts with Notes and Maps installed and taps their rows in the given order. */
    private AppListActivity startSelecting(String... names) {
        notes = Host.installApp("com.example.notes", "Notes", "2.1", false, 3000);
        maps = Host.installApp("com.example.maps", "Maps", "5", false, 3000);
        AppListActivity activity = Host.start();
        for (String name : names) Host.row(activity, R.id.package_list, name).performClick();
        return activity;
    }

    @Test
    public void shareSendsTheSelectedApksInOneChooser() {
        // The selection order is Notes then Maps, and the streams must come back in that order as
        // file URIs of the installed APKs.
        AppListActivity activity = startSelecting("Notes", "Maps");
        activity.fragments.get(0).getView().findViewById(R.id.txt_share).performClick();
        List<Intent> started = Host.started(activity);
        assertEquals(1, started.size());
        Intent send = started.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(List.of(Uri.fromFile(notes), Uri.fromFile(maps)), streams);
    }

    @Test
    public void uninstallAsksOncePerSelectedApp() {
        // Maps is selected before Notes, so the delete intents must follow that order, one per
        // app, each with a package URI.
        AppListActivity activity = startSelecting("Maps", "Notes");
        activity.fragments.get(0).getView().findViewById(R.id.txt_delete).performClick();
        List<Intent> started = Host.started(activity);
        assertEquals(2, started.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(Intent.ACTION_DELETE, started.get(i).getAction());
            assertEquals(Uri.parse("package:com.example." + (i == 0 ? "maps" : "notes")), started.get(i).getData());
        }
    }

    @Test
    public void searchNarrowsTheListAndColoursTheMatch() {
        Host.installApp("com.example.notes", "Notes", "2.1", false, 3000);
        Host.installApp("com.example.maps", "Maps", "5", false, 3000);
        AppListActivity activity = Host.start();
        // OT matches Notes ignoring case, and the colour span must cover characters 1 to 3, the ot
        // in Notes. Apps Backup and Maps drop out of the list.
        Host.search(activity, "OT");
        assertEquals(List.of("Notes"), Host.names(activity.getInstalledApps()));
        TextView name = Host.row(activity, R.id.package_list, "Notes").findViewById(R.id.txt_appname);
        ForegroundColorSpan[] spans = ((Spanned) name.getText()).getSpans(0, 5, ForegroundColorSpan.class);
        assertEquals(1, ((Spanned) name.getText()).getSpanStart(spans[0]));
        assertEquals(3, ((Spanned) name.getText()).getSpanEnd(spans[0]));
        // An empty query restores all three entries, the app itself included.
        Host.search(activity, "");
        assertEquals(3, activity.getInstalledApps().size());
    }

    @Test
    public void sortDialogSavesTheChoiceReordersAndHighlightsIt() {
        Host.installApp("com.example.notes", "Notes", "2.1", false, 3000);
        Host.installApp("com.example.maps", "Maps", "5", false, 3000);
        AppListActivity activity = Host.start();
        // Before any choice is made, the list is in ascending name order.
        assertEquals(List.of("Apps Backup", "Maps", "Notes"), Host.names(activity.getInstalledApps()));
        RecyclerView options = Host.openSort(activity);
        // The right label of the first option reverses the order; the choice is saved and applied
        // at once.
        options.getChildAt(0).findViewById(R.id.txt_right).performClick();
        Host.waitFor(() -> true);
        assertEquals(List.of("Notes", "Maps", "Apps Backup"), Host.names(activity.getInstalledApps()));
        // The first laid-out row must also show Notes, which proves the adapter was refreshed and
        // not just the backing list.
        assertEquals("Notes", Host.text(((RecyclerView) activity.findViewById(R.id.package_list)).getChildAt(0), R.id.txt_appname));
        TextView right = Host.openSort(activity).getChildAt(0).findViewById(R.id.txt_right);
        // When the dialog is opened again, it paints the saved label white to mark the current
        // choice.
        assertEquals(activity.getResources().getColor(R.color.white), right.getCurrentTextColor());
    }

    @Test
    public void refreshListsAPackageInstalledAfterTheStart() {
        AppListActivity activity = Host.start();
        Host.installApp("com.example.notes", "Notes", "2.1", false, 3000);
        // Refresh reloads from the package manager, so a package installed after the start appears
        // next to the app itself, two entries in all.
        shadowOf(activity).clickMenuItem(R.id.refresh);
        Host.waitFor(() -> Host.row(activity, R.id.package_list, "Notes") != null);
        assertEquals(2, activity.getInstalledApps().size());
    }

    @Test
    public void sortAppliesEachSavedFieldAndOrder() {
        AppListActivity activity = Host.start();
        // The list is cleared so that only the three hand-made entries below are sorted.
        activity.getInstalledApps().clear();
        // Each entry is a name, an APK size in bytes and a last-modified time, chosen so that
        // every field gives a different order.
        String[][] apps = {{"Alpha", "3000", "2"}, {"beta", "1000", "3"}, {"Gamma", "2000", "1"}};
        for (String[] app : apps) {
            AppInfo info = new AppInfo();
            info.setName(app[0]);
            info.setFile(Host.installApp("com.example." + app[0], app[0], "1", false, Integer.parseInt(app[1])));
            info.setLastModified(Long.parseLong(app[2]));
            activity.getInstalledApps().add(info);
        }
        // Name order ignores case, so beta sits between Alpha and Gamma, and the field name is
        // also matched ignoring case. Times 1, 2 and 3 give Gamma Alpha beta; sizes 1000, 2000 and
        // 3000 give beta Gamma Alpha. Colour ends as Alpha Gamma beta, the same order the Size
        // Large case left.
        String[][] cases = {
                {"Name", "A-Z", "Alpha beta Gamma"}, {"name", "Z-A", "Gamma beta Alpha"},
                {"Date", "Asc", "Gamma Alpha beta"}, {"Date", "Desc", "beta Alpha Gamma"},
                {"Size", "Small", "beta Gamma Alpha"}, {"Size", "Large", "Alpha Gamma beta"},
                {"Colour", "A-Z", "Alpha Gamma beta"}};
        for (String[] sort : cases) {
            PrefsHelper.putString("KEY_SORT_NAME", sort[0]);
            PrefsHelper.putString("KEY_SORT_ORDER", sort[1]);
            // sortApps reads both keys from PrefsHelper on every call, so writing them first is
            // enough; the assertion message names the failing case.
            activity.sortApps();
            assertEquals(sort[0] + " " + sort[1], sort[2], String.join(" ", Host.names(activity.getInstalledApps())));
        }
    }

    @Test
    public void everyTenthRowIsAnAdOnlyWhileANetworkIsUp() {
        // Ten apps plus the app itself make eleven entries, enough to reach position 10.
        for (int i = 0; i < 10; i++) Host.installApp("com.example.app" + i, "App " + i, "1", false, 100);
        AppListActivity activity = Host.start();
        RecyclerView.Adapter adapter = ((RecyclerView) activity.findViewById(R.id.package_list)).getAdapter();
        // Type 2 marks app rows. Position 10 is type 1, the ad row, while Robolectric reports a
        // connected network.
        assertEquals(2, adapter.getItemViewType(0));
        assertEquals(2, adapter.getItemViewType(9));
        assertEquals(1, adapter.getItemViewType(10));
        // Binding every non-ad position still yields all eleven names in list order, so the app
        // pushed down by the ad is shown after it rather than dropped.
        assertEquals(Host.names(activity.getInstalledApps()), Host.boundNames(activity, R.id.package_list));
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, position 10 turns back into an app row.
        shadowOf(network).setActiveNetworkInfo(null);
        assertEquals(2, adapter.getItemViewType(10));
    }
}
