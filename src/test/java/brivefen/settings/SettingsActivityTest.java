/*
 * Robolectric tests for the settings screen and the FileManagerActivity it opens to choose the
 * backup folder. Most tests reach settings through the main menu with open(), and each choice is
 * checked in PrefsHelper, where the other screens read "backup", KEY_READ_APK_FILES, the language
 * keys and "path". pick() answers whichever dialog is latest. rows() reads the file manager's
 * adapter as text, so folder rows carry a trailing slash.
 */
package brivefen.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import brivefen.appsbackup.AppListActivity;
import brivefen.appsbackup.Host;
import brivefen.appsbackup.R;
import brivefen.baseutils.AppFileUtils;
import brivefen.baseutils.PrefsHelper;

/** Settings, opened from the main menu, and the file manager it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static SettingsActivity open() {
        AppListActivity main = Host.start();
        shadowOf(main).clickMenuItem(R.id.settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // Builds settings from the menu's own intent, after checking that the intent targets
        // SettingsActivity.
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /** Picks a row of the latest dialog's list: its own, or the one in its layout. */
    private static void pick(int position) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A plain list dialog exposes its list through getListView(). A dialog with a custom
        // layout gives null there, so the list is looked up by R.id.listView instead.
        ListView list = dialog.getListView() != null ? dialog.getListView() : dialog.findViewById(R.id.listView);
        // The position doubles as the item id.
        list.performItemClick(list.getChildAt(position), position, position);
        Host.waitFor(() -> true);
    }

    private static List<String> rows(Activity fileManager) {
        ListView list = fileManager.findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        // Reads adapter items rather than child views, so rows scrolled out of view are still
        // included.
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(list.getAdapter().getItem(i).toString());
        return rows;
    }

    @Test
    public void backupRowAndSwitchEachFlipTheFlag() {
        SettingsActivity settings = open();
        SwitchCompat backup = settings.findViewById(R.id.switch_off);
        // Tapping the row and tapping the switch each toggle both the switch and the "backup"
        // flag: the row turns them on from the default false, and the switch turns them off.
        settings.findViewById(R.id.parent_backup).performClick();
        assertTrue(backup.isChecked() && PrefsHelper.getBoolean("backup", false));
        backup.performClick();
        assertFalse(backup.isChecked() || PrefsHelper.getBoolean("backup", false));
    }

    @Test
    public void readApkRowAndSwitchEachFlipBetweenOneAndTwo() {
        SettingsActivity settings = open();
        SwitchCompat readApk = settings.findViewById(R.id.switch_sdcard);
        settings.findViewById(R.id.parent_sdcard).performClick();
        assertTrue(readApk.isChecked());
        // The setting is an int, 1 when on and 2 when off; reading it with default 2 makes a
        // missing key count as off.
        assertEquals(1, PrefsHelper.getInt("KEY_READ_APK_FILES", 2));
        readApk.performClick();
        assertFalse(readApk.isChecked());
        assertEquals(2, PrefsHelper.getInt("KEY_READ_APK_FILES", 2));
    }

    @Test
    public void languagePickIsStoredAppliedAndShownAfterTheRecreate() {
        // Built without the menu. Picking row 3 stores index 3 in KEY_SLETECTD and the code "de"
        // in KEY_LAUNG and sets the default locale. The label, read through controller.get()
        // rather than a kept reference, must then say German.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        controller.get().findViewById(R.id.parent_lng).performClick();
        pick(3);
        assertEquals(3, PrefsHelper.getInt("KEY_SLETECTD", 0));
        assertEquals("de", PrefsHelper.getString("KEY_LAUNG", ""));
        assertEquals(new Locale("de"), Locale.getDefault());
        assertEquals("German", ((TextView) controller.get().findViewById(R.id.txt_lang)).getText().toString());
    }

    @Test
    public void pathRowNeedsRemovableStorageThoughNotAsThePrimary() {
        SettingsActivity settings = open();
        Dialog before = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.parent_path).performClick();
        // With no removable storage, tapping the path row opens no dialog, so the latest dialog is
        // still the one from before.
        assertEquals(before, ShadowDialog.getLatestDialog());
        ShadowEnvironment.addExternalDir("card");
        File[] caches = settings.getExternalCacheDirs();
        // Adding a card and marking the last external cache dir removable, while the first stays
        // primary, is enough for the path row to open its storage dialog.
        ShadowEnvironment.setExternalStorageRemovable(caches[caches.length - 1], true);
        settings.findViewById(R.id.parent_path).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pickedFolderIsBrowsedSelectedAndShown() {
        SettingsActivity settings = open();
        File storage = Environment.getExternalStorageDirectory();
        new File(storage, "Backups/old").mkdirs();
        new File(storage, ".hidden").mkdirs();
        // Backups/old gives the browser a nested folder, and .hidden a dot folder it must leave
        // out. Marking the primary storage and its cache dir removable lets the path row open its
        // dialog, and picking row 0 closes it and starts the file manager for a result.
        ShadowEnvironment.setExternalStorageRemovable(storage, true);
        ShadowEnvironment.setExternalStorageRemovable(settings.getExternalCacheDirs()[0], true);
        settings.findViewById(R.id.parent_path).performClick();
        pick(0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent intent = shadowOf(settings).getNextStartedActivityForResult().intent;
        Activity manager = Robolectric.buildActivity(FileManagerActivity.class, intent).setup().get();
        // Folders are listed with a trailing slash, and names starting with a dot are hidden.
        assertTrue(rows(manager).contains("Backups/"));
        assertFalse(rows(manager).contains(".hidden/"));
        ListView list = manager.findViewById(R.id.listView);
        list.performItemClick(null, rows(manager).indexOf("Backups/"), 0);
        // Inside a folder the first row is the current path, then ../ to go up, then the
        // subfolders.
        assertEquals(List.of(storage.getPath(), "../", "old/"), rows(manager));
        // Select stores the browsed folder under "path" and finishes the file manager.
        manager.findViewById(R.id.btn_select).performClick();
        String chosen = new File(storage, "Backups").getPath();
        assertEquals(chosen, PrefsHelper.getString("path", AppFileUtils.backupDir));
        assertTrue(manager.isFinishing());
        // The result comes back cancelled and with no data, yet settings must show the chosen
        // folder, so it takes the path from PrefsHelper rather than from the result.
        shadowOf(settings).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertEquals(chosen, ((TextView) settings.findViewById(R.id.txt_path)).getText().toString());
    }

    @Test
    public void fileManagerShowsFilesInADialogAndCancelOrUpStoreNothing() throws Exception {
        new File(Environment.getExternalStorageDirectory(), "notes.txt").createNewFile();
        Activity manager = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
        ListView list = manager.findViewById(R.id.listView);
        // A plain file is listed by name, and tapping it opens a dialog titled with the name in
        // brackets.
        list.performItemClick(null, rows(manager).indexOf("notes.txt"), 0);
        Host.waitFor(() -> true);
        TextView title = ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("[notes.txt]", title.getText().toString());
        // Cancel finishes the file manager, and so does home on a second instance; neither stores
        // a "path".
        manager.findViewById(R.id.btn_cancel).performClick();
        assertTrue(manager.isFinishing());
        Activity other = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
        shadowOf(other).clickMenuItem(android.R.id.home);
        assertTrue(other.isFinishing());
        assertNull(PrefsHelper.getString("path", null));
    }
}
