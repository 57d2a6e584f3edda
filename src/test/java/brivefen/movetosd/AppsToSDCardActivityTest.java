/*
 * Robolectric tests for the move-to-SD-card screen, reached through the main menu as a user would.
 * Each test installs fake packages through Host first. Then open() starts the screen from the
 * menu's intent and waits until the pager has an adapter, and tab() picks a page's view by
 * fragment index: 0 is the movable internal list and 1 the SD card list. Packages installed after
 * open() show up only after the refresh item rescans.
 */
package brivefen.movetosd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import brivefen.appsbackup.AppListActivity;
import brivefen.appsbackup.AppsToSDCardActivity;
import brivefen.appsbackup.Host;
import brivefen.appsbackup.R;

/** The Move to SD card screen, opened from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class AppsToSDCardActivityTest {

    /**
     * Gives the package the name com.example plus the lowercased name, so "Radio" becomes
     * com.example.radio. The install location decides whether an internal app may move. A source
     * dir under /mnt/asec, here /mnt/asec/com.example.radio-1/pkg.apk, puts the app on the SD card
     * tab.
     */
    private static void install(String name, int location, boolean onSdCard) {
        PackageInfo info = Host.packageInfo("com.example." + name.toLowerCase(), name, "1", false, 100);
        info.installLocation = location;
        if (onSdCard) info.applicationInfo.publicSourceDir = "/mnt/asec/com.example." + name.toLowerCase() + "-1/pkg.apk";
        Host.install(info);
    }

    /**
     * Going through the menu also proves that the menu item targets AppsToSDCardActivity, and the
     * activity is built from that very intent; the wait lets the lists load before any tab is
     * read.
     */
    private static AppsToSDCardActivity open() {
        AppListActivity main = Host.start();
        shadowOf(main).clickMenuItem(R.id.MoveAppsToSdcard);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AppsToSDCardActivity.class.getName(), intent.getComponent().getClassName());
        AppsToSDCardActivity activity = Robolectric.buildActivity(AppsToSDCardActivity.class, intent).setup().get();
        Host.waitFor(() -> ((ViewPager) activity.findViewById(R.id.sd_card_pager)).getAdapter() != null);
        return activity;
    }

    /**
     * Relies on the fragment manager listing the pager's fragments in tab order.
     */
    private static View tab(AppsToSDCardActivity activity, int position) {
        return activity.getSupportFragmentManager().getFragments().get(position).getView();
    }

    @Test
    public void tabsSplitMovableAppsByWhereTheyAre() {
        // Maps (auto) and Notes (prefer external) are internal and movable, so they go to tab 0.
        // Radio's /mnt/asec dir sends it to tab 1, and Clock is internal-only, so it is in neither
        // list.
        install("Maps", PackageInfo.INSTALL_LOCATION_AUTO, false);
        install("Notes", PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL, false);
        install("Radio", PackageInfo.INSTALL_LOCATION_AUTO, true);
        install("Clock", PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY, false);
        AppsToSDCardActivity activity = open();
        // The test storage has no SD card, so the screen shows its no-card notice and still lists
        // the apps.
        assertEquals("No SD card found", Host.text(activity.getWindow().getDecorView(), R.id.txt));
        assertEquals("Movable", ((ViewPager) activity.findViewById(R.id.sd_card_pager)).getAdapter().getPageTitle(0));
        assertEquals(List.of("Maps", "Notes"), Host.names(activity.getInternalApps()));
        assertNotNull(Host.row(tab(activity, 0), R.id.app_to_sd_grid, "Maps"));
        assertEquals(List.of("Radio"), Host.names(activity.getSdCardApps()));
        assertNotNull(Host.row(tab(activity, 1), R.id.app_to_sd_grid, "Radio"));
        assertNull(Host.row(tab(activity, 0), R.id.app_to_sd_grid, "Clock"));
    }

    @Test
    public void onSdCardTabSaysSoWhenNoAppIsThere() {
        install("Maps", PackageInfo.INSTALL_LOCATION_AUTO, false);
        AppsToSDCardActivity activity = open();
        // With Maps the only app, and internal, the SD card tab must show its notice rather than a
        // blank grid.
        assertEquals("No apps on the SD card", Host.text(tab(activity, 1), R.id.movetosdcard));
        assertEquals(View.VISIBLE, tab(activity, 1).findViewById(R.id.movetosdcard).getVisibility());
    }

    @Test
    public void tapOpensTheAppInfoScreen() {
        install("Maps", PackageInfo.INSTALL_LOCATION_AUTO, false);
        AppsToSDCardActivity activity = open();
        GridView grid = tab(activity, 0).findViewById(R.id.app_to_sd_grid);
        // Maps is the only app, so cell 0 is its cell; the tap must open the system app-details
        // page for package:com.example.maps.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals(Uri.parse("package:com.example.maps"), info.getData());
    }

    @Test
    public void loadingDialogGoesWhenTheScansEndOrTheScreenCloses() {
        // Built without the menu, so the loading dialog is watched from the first resume. After a
        // pause and resume every dialog shown so far must be hidden, so none from an earlier
        // resume lingers. A later resume shows a fresh one, and destroy must dismiss it.
        ActivityController<AppsToSDCardActivity> controller = Robolectric.buildActivity(AppsToSDCardActivity.class).create().start().resume();
        controller.pause().resume();
        Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog.isShowing());
        controller.pause().resume();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        controller.pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refreshRescansAndUpCloses() {
        AppsToSDCardActivity activity = open();
        // Installed after opening, so Maps reaches tab 0 only through the refresh rescan; home
        // must then finish the activity.
        install("Maps", PackageInfo.INSTALL_LOCATION_AUTO, false);
        shadowOf(activity).clickMenuItem(R.id.actionrefresh);
        Host.waitFor(() -> Host.row(tab(activity, 0), R.id.app_to_sd_grid, "Maps") != null);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
