/*
 * Robolectric tests of the main menu actions, the back button's rate prompt and the storage
 * permission request. After checkActivities(true), starting an intent that nothing resolves
 * throws, and links resolve only where resolve registered them, which lets a test reach both the
 * store branch and the web branch. Back-press state lives in PrefsHelper, so several activities
 * started in one test see each other's counts.
 */
package brivefen.appsbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import brivefen.baseutils.PrefsHelper;

/** The main menu, the back button with the rate dialog, and the storage permission. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /** Lets the link resolve, as when a store app or a browser is installed. */
    private static void resolve(String link) {
        // A ResolveInfo for a VIEW intent on that exact URI makes the package manager report a
        // handler for the link.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.viewer";
        app.activityInfo.name = "Viewer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(link)), app);
    }

    private static final String MARKET = "market://details?id=brivefen.appsbackup";
    private static final String WEB = "https://play.google.com/store/apps/details?id=brivefen.appsbackup";

    private static void press(AlertDialog dialog, int button) {
        // Clicking runs the button's listener and closes the dialog; waitFor then flushes whatever
        // the listener posted.
        dialog.getButton(button).performClick();
        Host.waitFor(() -> true);
    }

    private static Intent onlyStarted(AppListActivity activity) {
        // Asserting exactly one start also drains the record, ready for the next check.
        List<Intent> started = Host.started(activity);
        assertEquals(1, started.size());
        return started.get(0);
    }

    private static AlertDialog rateDialog(AppListActivity activity) {
        Host.waitFor(() -> true);
        // The rate dialog is a framework DialogFragment, so it is looked up in the framework
        // fragment manager under an empty tag; null means no prompt was shown.
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag("");
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    @Test
    public void rateUsOpensTheStoreOrTheWebPageWithoutAStore() {
        // With activity checks on, starting the unresolved market link throws, so the first click
        // must fall back to the web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        resolve(WEB);
        AppListActivity activity = Host.start();
        shadowOf(activity).clickMenuItem(R.id.action_rate_us);
        assertEquals(Uri.parse(WEB), onlyStarted(activity).getData());
        // Once the market link resolves as well, the same menu item prefers it.
        resolve(MARKET);
        shadowOf(activity).clickMenuItem(R.id.action_rate_us);
        assertEquals(Uri.parse(MARKET), onlyStarted(activity).getData());
    }

    @Test
    public void shareAppSendsTheCheckOutLineWithTheStoreLink() {
        AppListActivity activity = Host.start();
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent send = onlyStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The message ends with two line breaks after the web store link.
        assertEquals("Check out this app to back up your apps:\nhttps://play.google.com/store/apps/details?id=brivefen.appsbackup\n\n",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void feedbackOpensTheMailChooser() {
        AppListActivity activity = Host.start();
        shadowOf(activity).clickMenuItem(R.id.action_feed_back);
        Intent chooser = onlyStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps a mail intent typed as an email item, with the app name as its
        // subject.
        assertEquals("vnd.android.cursor.item/email", mail.getType());
        assertEquals("Apps Backup", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void aboutShowsTheAppsNameAndVersion() {
        AppListActivity activity = Host.start();
        shadowOf(activity).clickMenuItem(R.id.action_about);
        Intent about = onlyStarted(activity);
        assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
        // The About screen is built from the captured intent, because Robolectric records a
        // started activity without launching it.
        AboutUsActivity screen = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
        // AboutUsActivity sets a bare TextView as its content, so that view is the content frame's
        // only child.
        TextView text = (TextView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Apps Backup\nVersion: 1.0", text.getText().toString());
    }

    @Test
    public void moreAppsSearchesTheStore() {
        AppListActivity activity = Host.start();
        shadowOf(activity).clickMenuItem(R.id.action_more_apps);
        assertEquals(Uri.parse("market://search?q=pub:SampleAppsStudio"), onlyStarted(activity).getData());
    }

    @Test
    public void secondBackPressOffersTheRateDialogUntilNeverAgain() {
        AppListActivity first = Host.start();
        // The first press only counts and finishes the screen.
        first.onBackPressed();
        assertTrue(first.isFinishing());
        // A new activity in the same test reads the stored count, so this press is the second one
        // and shows the prompt instead of finishing.
        AppListActivity second = Host.start();
        second.onBackPressed();
        assertFalse(second.isFinishing());
        press(rateDialog(second), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, PrefsHelper.getInt("DONTSHOW_RATE_US", 0));
        // Never again holds on later starts: no prompt appears and the screen finishes each time.
        for (int press = 0; press < 2; press++) {
            AppListActivity next = Host.start();
            next.onBackPressed();
            assertNull(rateDialog(next));
            assertTrue(next.isFinishing());
        }
    }

    @Test
    public void rateDialogRateOpensTheStoreAndLaterJustCloses() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        resolve(WEB);
        // Seeding the count makes the very next press the second one.
        PrefsHelper.putInt("BACK_BUTTON_COUNT", 1);
        AppListActivity activity = Host.start();
        activity.onBackPressed();
        press(rateDialog(activity), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Uri.parse(WEB), onlyStarted(activity).getData());
        // The count is seeded again so that this press offers the prompt a second time.
        PrefsHelper.putInt("BACK_BUTTON_COUNT", 1);
        activity.onBackPressed();
        AlertDialog later = rateDialog(activity);
        press(later, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(later.isShowing());
        // Later leaves the opt-out flag at its default and starts nothing, as the drained record
        // shows.
        assertEquals(0, PrefsHelper.getInt("DONTSHOW_RATE_US", 0));
        assertTrue(Host.started(activity).isEmpty());
    }

    @Test
    public void storagePermissionIsAskedAndADenialClosesTheScreen() {
        // Built without Host.start, so the permission is not granted and the activity asks for it
        // during setup.
        AppListActivity denied = Robolectric.buildActivity(AppListActivity.class).setup().get();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(denied).getLastRequestedPermission().requestedPermissions[0]);
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // 11 is the request code this result arrives under; a denial shows a toast and finishes
        // the screen, while a grant below leaves it running.
        denied.onRequestPermissionsResult(11, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Enable permission", ShadowToast.getTextOfLatestToast());
        assertTrue(denied.isFinishing());
        AppListActivity granted = Robolectric.buildActivity(AppListActivity.class).setup().get();
        granted.onRequestPermissionsResult(11, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(granted.isFinishing());
    }
}
