package brivefen.appsbackup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Test helper: installs packages in Robolectric's package manager and starts the app as the
 * launcher does, waiting for its background loading.
 */
public final class Host {

    /** Installs a package whose APK is a real file of the given size. */
    public static File installApp(String packageName, String label, String version, boolean system, int bytes) {
        try {
            File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), packageName + ".apk");
            try (FileOutputStream out = new FileOutputStream(apk)) {
                out.write(new byte[bytes]);
            }
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            info.versionName = version;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = packageName;
            info.applicationInfo.nonLocalizedLabel = label;
            info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
            info.applicationInfo.sourceDir = apk.getPath();
            info.applicationInfo.publicSourceDir = apk.getPath();
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
            return apk;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    public static AppListActivity start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("brivefen.appsbackup");
        AppListActivity activity = Robolectric.buildActivity(AppListActivity.class, launch).setup().get();
        waitFor(() -> gone(activity, R.id.sdcard_progressBar) && gone(activity, R.id.progressBar1));
        return activity;
    }

    static boolean gone(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.getVisibility() == View.GONE;
    }

    /** Runs the main looper until the condition holds, while background threads finish. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
