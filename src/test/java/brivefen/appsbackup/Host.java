/*
 * Fakes installed packages and drives the app. packageInfo writes a zero-filled APK file and
 * describes it, install and installApp register it with Robolectric's package manager, and start
 * launches the main screen with storage permission granted and external storage pinned to the
 * backup folder's parent. waitFor is the shared way to let main-looper tasks and background
 * threads progress before the row and text helpers read the lists.
 */
package brivefen.appsbackup;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import brivefen.appinfo.AppInfo;
import brivefen.baseutils.AppFileUtils;

/**
 * Test helper: installs packages in Robolectric's package manager and starts the app as the
 * launcher does, waiting for its background loading.
 */
public final class Host {

    /** A package whose APK is a real file of the given size, not yet installed. */
    public static PackageInfo packageInfo(String packageName, String label, String version, boolean system, int bytes) {
        // The file is named after the package in the cache folder, so installing the same package
        // twice overwrites its APK.
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), packageName + ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[bytes]);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // The system flag decides which tab shows the app: the Installed list leaves FLAG_SYSTEM
        // packages out.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        // Both source paths point at the written file, so the app sees its real size and can copy
        // it from either path.
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        return info;
    }

    public static void install(PackageInfo info) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Installs a package whose APK is a real file of the given size. */
    public static File installApp(String packageName, String label, String version, boolean system, int bytes) {
        PackageInfo info = packageInfo(packageName, label, version, system, bytes);
        install(info);
        return new File(info.applicationInfo.sourceDir);
    }

    public static AppListActivity start() {
        // Storage is pinned before launch, so the activity finds external storage where the backup
        // folder already is.
        keepStorage();
        // Granted up front because without it the activity asks for the permission, and a denial
        // finishes the screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("brivefen.appsbackup");
        // setup runs create, start and resume and makes the window visible, so the views and the
        // menu exist when this returns.
        AppListActivity activity = Robolectric.buildActivity(AppListActivity.class, launch).setup().get();
        // Both lists load in the background, and their progress bars turning GONE marks both loads
        // as done.
        waitFor(() -> gone(activity, R.id.sdcard_progressBar) && gone(activity, R.id.progressBar1));
        return activity;
    }

    static boolean gone(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A missing view counts as not gone, so waiting goes on until the view exists.
        return view != null && view.getVisibility() == View.GONE;
    }

    /** Runs the main looper until the condition holds, while background threads finish. */
    public static void waitFor(Callable<Boolean> condition) {
        // Ten-second deadline. The timeout AssertionError is an Error, not an Exception, so it
        // passes the catch below unchanged.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
                // Idling runs posted main-thread work, and the short sleep gives background
                // threads time to post theirs.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Once the condition holds, one more idle drains tasks already posted; waitFor(() -> true)
        // is used just for this flush.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of a list whose name view reads name, or null. */
    public static View row(Activity activity, int listId, String name) {
        return row(activity.getWindow().getDecorView(), listId, name);
    }

    public static View row(View root, int listId, String name) {
        // Only children that are currently laid out are searched, so a row scrolled out of a
        // RecyclerView yields null.
        ViewGroup list = root.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The id of the name view differs between row layouts, so each of the three is tried.
            for (int id : new int[]{R.id.txt_appname, R.id.textView, R.id.appName}) {
                TextView text = row.findViewById(id);
                if (text != null && text.getText().toString().equals(name)) return row;
            }
        }
        return null;
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    public static List<String> names(List<AppInfo> apps) {
        List<String> names = new ArrayList<>();
        for (AppInfo app : apps) names.add(app.getName());
        return names;
    }

    /** The names that the list's adapter binds to its rows, row by row, ad rows left out. */
    public static List<String> boundNames(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == 1) continue;
            // A new type-2 holder for each position lets every position be bound, including ones
            // never laid out.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 2);
            adapter.bindViewHolder(holder, i);
            names.add(text(holder.itemView, R.id.txt_appname));
        }
        return names;
    }

    /** Types into the toolbar's search view, as a user would. */
    public static void search(AppListActivity activity, String query) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.installed_app_search).getActionView();
        // setIconified(false) expands the search view as a tap would. Submit is false, so only the
        // text change is delivered.
        search.setIconified(false);
        search.setQuery(query, false);
        // Idles once so that any filtering posted by the text change has run.
        waitFor(() -> true);
    }

    /** Opens the sort dialog from the menu and returns its list of options. */
    public static RecyclerView openSort(AppListActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.sort);
        waitFor(() -> true);
        // The sort dialog is a support-library dialog fragment shown with an empty tag.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        return dialog.getView().findViewById(R.id.rcv_dialog);
    }

    /** The activities the screen started, oldest first. */
    public static List<Intent> started(Activity activity) {
        List<Intent> started = new ArrayList<>();
        // Each call returns the newest intent not yet taken, so inserting at index 0 gives oldest
        // first. The record is drained, so a later call sees only newer starts.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) started.add(0, next);
        return started;
    }

    /** External storage stays where the backup folder was first placed, as on a device. */
    private static void keepStorage() {
        // The folder's parent becomes external storage, so backupDir keeps resolving to the same
        // place across starts.
        File storage = new File(AppFileUtils.backupDir).getParentFile();
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
    }

    /** The default backup folder, emptied of what earlier tests left there. */
    public static File backupFolder() {
        keepStorage();
        File folder = new File(AppFileUtils.backupDir);
        folder.mkdirs();
        // Only the files inside are deleted; the folder itself stays.
        for (File file : folder.listFiles()) file.delete();
        return folder;
    }

    /** A real APK made by aapt from a manifest that names package, label and version. */
    public static File apk(File folder, String packageName, String label, String version) {
        try {
            File manifest = new File(Files.createTempDirectory("apk").toFile(), "AndroidManifest.xml");
            Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                    + " package=\"" + packageName + "\" android:versionName=\"" + version + "\">"
                    + "<application android:label=\"" + label + "\"/></manifest>").getBytes());
            // The APK is named after the label, so two calls with the same label in one folder
            // overwrite each other.
            File apk = new File(folder, label + ".apk");
            folder.mkdirs();
            // aapt must be on the PATH and the framework resource file must exist at that path. -f
            // overwrites an existing output, and inheritIO sends aapt's messages to the test
            // output.
            Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
                    "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
            if (aapt.waitFor() != 0) throw new AssertionError("aapt failed");
            return apk;
        } catch (IOException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
