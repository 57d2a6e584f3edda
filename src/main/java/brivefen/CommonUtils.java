/*
 * Static helpers used across the app: a connectivity check, a typeface setter that only changes
 * text views, and a formatter for file modification times in the device locale.
 */
package brivefen;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared by the screens and the row holders.
 */
public class CommonUtils {

    /**
     * True while a network connection is up; the ad rows and ad requests depend on it.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No network at all gives null, which counts as offline, and so does a network that exists
        // but is not connected.
        return info != null && info.isConnected();
    }

    /**
     * Sets the typeface family named by style on a text view and returns the view it got, so a
     * caller can assign the result back.
     */
    public static View setFontStyle(View view, String style) {
        // Any other kind of view comes back untouched, so callers can pass mixed views.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(Typeface.create(style, Typeface.NORMAL));
        }
        return view;
    }

    /**
     * Date and time of a file's last change, e.g. "16 Dec 2026, 10:30".
     */
    public static String formatDate(long time) {
        // A new formatter per call means no SimpleDateFormat instance is shared between callers.
        return new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault()).format(new Date(time));
    }
}
