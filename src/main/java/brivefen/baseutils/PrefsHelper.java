/*
 * Static wrappers over the app's default SharedPreferences. Each getter and setter fetches the
 * preferences again through AppBackupApplication.getContext(), so that context must exist before
 * the first call. A getter returns the supplied default when the key is absent. Setters apply one
 * key per call and commit it at once.
 */
package brivefen.baseutils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsHelper {

    /**
     * Both fields only hold what the latest call fetched; every method reassigns them before use,
     * so no call relies on an earlier one.
     */
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;


    public static int getInt(String key, int value) {

        preferences = PreferenceManager.getDefaultSharedPreferences(AppBackupApplication.getContext());
        editor = preferences.edit();
        return preferences.getInt(key, value);
    }


    public static String getString(String key, String value) {

        preferences = PreferenceManager.getDefaultSharedPreferences(AppBackupApplication.getContext());
        editor = preferences.edit();
        return preferences.getString(key, value);
    }


    public static boolean getBoolean(String key, Boolean value) {

        preferences = PreferenceManager.getDefaultSharedPreferences(AppBackupApplication.getContext());
        editor = preferences.edit();
        return preferences.getBoolean(key, value);
    }

    public static void putInt(String key, int value) {
        preferences = PreferenceManager.getDefaultSharedPreferences(AppBackupApplication.getContext());
        editor = preferences.edit();
        editor.putInt(key, value);
        // commit() writes synchronously before returning, and its boolean result is ignored here.
        editor.commit();
    }

    public static void putBoolean(String key, Boolean value) {
        preferences = PreferenceManager.getDefaultSharedPreferences(AppBackupApplication.getContext());
        editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void putString(String key, String value) {
        preferences = PreferenceManager.getDefaultSharedPreferences(AppBackupApplication.getContext());
        editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
}
