package brivefen.baseutils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class AppFileUtils {
     /**
      * Default backup folder. The "path" preference overrides it when set (see getBackupFile).
      */
     public static final String backupDir = Environment.getExternalStorageDirectory() + "/apkBackUp";

    /**
     * Any drawable, bitmap or not (adaptive icons are not), is drawn into the result. The result
     * is always 60x60 pixels, whatever the source aspect ratio.
     */
    public static Drawable scaleIcon(Context context, Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap( 60, 60, Bitmap.Config.ARGB_8888 );
        drawable.setBounds( 0, 0, 60, 60 );
        drawable.draw( new Canvas( bitmap ) );
        return new BitmapDrawable( context.getResources(), bitmap );
    }

    /**
     * Creates one folder level with mkdir, then an empty target named fileName plus ".apk"
     * ("myapp" becomes "myapp.apk"). Failures are only logged, so the returned File may not exist.
     */
    private static File getBackupFile(String fileName) {
        File folder = new File(PrefsHelper.getString("path", backupDir));
        if(!folder.exists())
            folder.mkdir();

        File backupFile = new File(folder, fileName + ".apk");
        try {
            backupFile.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return backupFile;
    }

    /**
     * Returns the target, or null when the copy failed.
     */
    public static File copyToBackup(String sourcePath, String toName) {
        File target = AppFileUtils.getBackupFile(toName);
        try {
            AppFileUtils.copyFile(new File(sourcePath), target);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        return target;
    }

    public static  void shareFile(Context context, String path, int sdkVersion) {
        Intent shareintent = new Intent();
        shareintent.setAction(Intent.ACTION_SEND);
        shareintent.setType("*/*");
        shareintent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(new File(path)));
        context.startActivity(Intent.createChooser(shareintent, "Share via"));
    }

    /**
     * Shares every path through a single chooser. An empty list still opens the chooser, with no
     * streams attached.
     */
    public static void shareFiles(Context context, ArrayList<String> files, int sdkVersion) {

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("*/*");

        ArrayList<Uri> uris = new ArrayList<Uri>();

        for(String fileName: files) {
            uris.add(Uri.fromFile(new File(fileName)));
        }

        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        context.startActivity(Intent.createChooser(shareIntent,"Share via"));
    }

    /**
     * FileOutputStream truncates an existing target, so the copy overwrites it. The channels that
     * were opened are closed even when opening the target or the transfer throws.
     */
    private static void copyFile(File in, File out) throws IOException {
        FileChannel inChannel = new FileInputStream(in).getChannel();
        FileChannel outChannel = null;
        try {
            outChannel = new FileOutputStream(out).getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }


    /**
     * True when the package carries FLAG_SYSTEM.
     */
    public static boolean isSystemApp(PackageInfo pInfo) {
        return ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }


}
