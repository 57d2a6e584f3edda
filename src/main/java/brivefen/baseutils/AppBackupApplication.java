/*
 * Keeps a static reference to the running application, so code that has no context of its own can
 * still reach one.
 */
package brivefen.baseutils;

import android.app.Application;
import android.content.Context;

/**
 * The application; PrefsHelper and the row holders reach it statically.
 */
public class AppBackupApplication extends Application {
    private static AppBackupApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // This is the only place the field is set, so getInstance returns null until onCreate has
        // run.
        instance = this;
    }

    public static AppBackupApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }
}
