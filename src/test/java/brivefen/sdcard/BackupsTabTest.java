/*
 * Robolectric tests for the backups tab of the main screen, the second entry of
 * AppListActivity.fragments. Host writes small APK files into a folder and starts the activity,
 * which scans them into getBackupFiles(). names() reads that list in order, so the assertions
 * check order as well as contents, and bar() finds a view only inside the tab's fragment. Saved
 * preferences choose the sort order, the scanned folder or a whole-storage scan, and they are set
 * before Host.start() so the scan sees them.
 */
package brivefen.sdcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import brivefen.CommonUtils;
import brivefen.appinfo.FileInfo;
import brivefen.appsbackup.AppListActivity;
import brivefen.appsbackup.Host;
import brivefen.appsbackup.R;
import brivefen.baseutils.PrefsHelper;

/** The Backups tab: the APK files of the backup folder. */
@RunWith(RobolectricTestRunner.class)
public class BackupsTabTest {

    private static List<String> names(AppListActivity activity) {
        List<String> names = new ArrayList<>();
        for (FileInfo file : activity.getBackupFiles()) names.add(file.getName());
        return names;
    }

    private static View bar(AppListActivity activity, int id) {
        // Looks only inside fragment 1's view, which these tests treat as the backups tab.
        return activity.fragments.get(1).getView().findViewById(id);
    }

    @Test
    public void listsTheBackupFolderApksInTheSavedOrder() {
        // The files are made in the order Banjo, Abacus, Cabbage, and the saved order Z-A must
        // give Cabbage, Banjo, Abacus, so the list follows the preference rather than creation
        // order.
        File folder = Host.backupFolder();
        File banjo = Host.apk(folder, "com.example.banjo", "Banjo", "1.0");
        Host.apk(folder, "com.example.abacus", "Abacus", "3.2");
        Host.apk(folder, "com.example.cabbage", "Cabbage", "2.0");
        PrefsHelper.putString("KEY_SORT_ORDER", "Z-A");
        AppListActivity activity = Host.start();
        assertEquals(List.of("Cabbage", "Banjo", "Abacus"), names(activity));
        View row = Host.row(activity, R.id.sdcard_package_list, "Banjo");
        // A row shows the version with a prefix, the full path, the modified date through
        // CommonUtils.formatDate and a size in KB; the small test APK shows as 0 KB.
        assertEquals("Version: 1.0", Host.text(row, R.id.txt_version));
        assertEquals(banjo.getPath(), Host.text(row, R.id.txt_path));
        assertEquals(CommonUtils.formatDate(banjo.lastModified()), Host.text(row, R.id.txt_date));
        assertEquals("Size: 0 KB", Host.text(row, R.id.txt_size));
        assertEquals(View.GONE, bar(activity, R.id.noaaps).getVisibility());
    }

    @Test
    public void adRowsLeaveEveryFileARow() {
        // Eleven files are appended to the live list after start. The names bound into rows must
        // equal that list in the same order, so no file may be dropped, repeated or moved when
        // rows are bound.
        Host.backupFolder();
        AppListActivity activity = Host.start();
        for (int i = 0; i < 11; i++) {
            FileInfo file = new FileInfo();
            file.setName("File " + i);
            file.setFile(new File("File " + i + ".apk"));
            activity.getBackupFiles().add(file);
        }
        assertEquals(names(activity), Host.boundNames(activity, R.id.sdcard_package_list));
    }

    @Test
    public void showsTheEmptyViewWithoutApks() {
        Host.backupFolder();
        AppListActivity activity = Host.start();
        // An empty folder shows the noaaps view and hides the list itself.
        assertEquals(View.VISIBLE, bar(activity, R.id.noaaps).getVisibility());
        assertEquals(View.GONE, bar(activity, R.id.sdcard_package_list).getVisibility());
    }

    /**
     * Set by startWithBothSelected, so the action tests can compare intent URIs and file existence
     * with the files on disk.
     */
    private File abacus;
    private File banjo;

    /** Starts with Abacus and Banjo backed up, selected by a row and by a check box. */
    private AppListActivity startWithBothSelected() {
        File folder = Host.backupFolder();
        abacus = Host.apk(folder, "com.example.abacus", "Abacus", "3.2");
        banjo = Host.apk(folder, "com.example.banjo", "Banjo", "1.0");
        AppListActivity activity = Host.start();
        // One file is picked by tapping its row and the other by its check box, so both ways of
        // selecting are covered; the bottom action bar must show once anything is selected.
        Host.row(activity, R.id.sdcard_package_list, "Abacus").performClick();
        Host.row(activity, R.id.sdcard_package_list, "Banjo").findViewById(R.id.chbox_contact).performClick();
        assertEquals(View.VISIBLE, bar(activity, R.id.bottom).getVisibility());
        return activity;
    }

    @Test
    public void installStartsOneInstallerPerSelectedFile() {
        AppListActivity activity = startWithBothSelected();
        // Install starts one package-installer view intent per selected file, in list order, so
        // Abacus comes before Banjo.
        bar(activity, R.id.txt_backup).performClick();
        List<Intent> started = Host.started(activity);
        assertEquals(2, started.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(Intent.ACTION_VIEW, started.get(i).getAction());
            assertEquals("application/vnd.android.package-archive", started.get(i).getType());
        }
        assertEquals(Uri.fromFile(abacus), started.get(0).getData());
        assertEquals(Uri.fromFile(banjo), started.get(1).getData());
    }

    @Test
    public void shareSendsTheSelectedFilesInOneChooser() {
        AppListActivity activity = startWithBothSelected();
        // Share starts a single chooser whose wrapped ACTION_SEND_MULTIPLE intent carries both
        // file URIs in list order.
        bar(activity, R.id.txt_share).performClick();
        List<Intent> started = Host.started(activity);
        assertEquals(1, started.size());
        Intent send = started.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(List.of(Uri.fromFile(abacus), Uri.fromFile(banjo)), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteAsksFirstThenRemovesTheFilesFromDiskAndList() {
        AppListActivity activity = startWithBothSelected();
        bar(activity, R.id.txt_delete).performClick();
        // Declining the confirmation must leave both files on disk and both entries in the list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(abacus.exists() && banjo.exists());
        assertEquals(2, activity.getBackupFiles().size());
        bar(activity, R.id.txt_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming deletes both files, empties the list and brings back the empty view.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> true);
        assertFalse(abacus.exists() || banjo.exists());
        assertTrue(activity.getBackupFiles().isEmpty());
        assertEquals(View.VISIBLE, bar(activity, R.id.noaaps).getVisibility());
    }

    @Test
    public void scansTheSavedFolderOrWithReadApkFilesTheWholeStorage() {
        // Abacus sits in the default backup folder, Banjo in a folder saved under "path", and
        // Cello two levels deep in Download. With only "path" set, the scan covers that folder
        // alone and gives Banjo. With KEY_READ_APK_FILES set to 1 it covers the whole external
        // storage, nested folders included, and gives all three.
        Host.apk(Host.backupFolder(), "com.example.abacus", "Abacus", "3.2");
        File chosen = new File(Environment.getExternalStorageDirectory(), "Chosen");
        Host.apk(chosen, "com.example.banjo", "Banjo", "1.0");
        Host.apk(new File(Environment.getExternalStorageDirectory(), "Download/old"), "com.example.cello", "Cello", "1");
        PrefsHelper.putString("path", chosen.getPath());
        assertEquals(List.of("Banjo"), names(Host.start()));
        PrefsHelper.putInt("KEY_READ_APK_FILES", 1);
        assertEquals(List.of("Abacus", "Banjo", "Cello"), names(Host.start()));
    }

    @Test
    public void searchShowsEachMatchOnceAndClearingRestoresTheList() {
        File folder = Host.backupFolder();
        Host.apk(folder, "com.example.abacus", "Abacus", "3.2");
        Host.apk(folder, "com.example.cabbage", "Cabbage", "2.0");
        Host.apk(folder, "com.example.melon", "Melon", "1.0");
        AppListActivity activity = Host.start();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        // The backups tab is selected first, so the search applies to it. "ab" matches Abacus and
        // Cabbage. Widening to "a" matches the same two, each still listed once, since Melon has
        // no a. An empty query restores all three.
        Host.search(activity, "ab");
        assertEquals(List.of("Abacus", "Cabbage"), names(activity));
        Host.search(activity, "a");
        assertEquals(List.of("Abacus", "Cabbage"), names(activity));
        Host.search(activity, "");
        assertEquals(List.of("Abacus", "Cabbage", "Melon"), names(activity));
    }
}
