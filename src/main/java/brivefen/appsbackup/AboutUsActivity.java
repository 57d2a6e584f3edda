/*
 * Shows one text view built in code: the app name on the first line and the version on the second,
 * for example Apps Backup, then Version: 1.0.
 */
package brivefen.appsbackup;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * About screen: the app's name and version.
 */
public class AboutUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView about = new TextView(this);
        // The version stays empty if the package lookup fails, so the screen still shows the label
        // with no version number.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        about.setText(getString(R.string.app_name) + "\n" + getString(R.string.version) + ": " + version);
        setContentView(about);
    }
}
