/*
 * Hosts three fragment tabs and owns the lists of apps, backup files and selections that those
 * fragments read through its getters. onCreate builds the lists and fragments, shows a progress
 * dialog and scans packages on a worker thread. loadTask then refills installedApps on the UI
 * thread, attaches the pager adapter and calls sortApps, which sorts in place and refreshes the
 * first two tabs. Search text goes to the current tab through SearchListener, and the saved sort
 * is then applied again. Storage permission is requested on API 23 and later, and the back key can
 * show a rate dialog or an interstitial ad before leaving.
 */
package brivefen.appsbackup;

import android.Manifest;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import brivefen.CommonUtils;
import brivefen.RateUsDialog;
import brivefen.appinfo.AppInfo;
import brivefen.appinfo.FileInfo;
import brivefen.baseutils.AppFileUtils;
import brivefen.baseutils.PrefsHelper;
import brivefen.installed.AppBackupFragment;
import brivefen.sdcard.SdcardAppsFragment;
import brivefen.settings.SettingsActivity;
import brivefen.sort.SortDialog;
import brivefen.systemapps.SystemAppsFragment;

public class AppListActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {


    /**
     * Wraps the same fragments list; it is attached to the pager only when a scan finishes, inside
     * loadTask, so the tabs appear after the data is loaded.
     */
    TabsAdapter tabAdapter;
    /**
     * The order is fixed in onCreate: sortApps casts index 0 and 1 to their fragment types, and
     * getPageTitle maps positions 0 to 2 to titles, so a reorder must change all three places
     * together.
     */
    public List<Fragment> fragments;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ProgressDialog progressDialog;
    /**
     * The selections live here rather than in a fragment, so every tab that reaches the activity
     * shares them; they are created once in onCreate and never reassigned.
     */
    private ArrayList<AppInfo> selectedApps;
    /**
     * installedApps, systemApps and backupFiles are also created once and afterwards only cleared,
     * refilled or sorted in place, so list references handed out by the getters stay current.
     */
    private List<AppInfo> installedApps;
    private List<AppInfo> systemApps;
    private List<FileInfo> backupFiles;
    private ArrayList<FileInfo> selectedFiles;
    private SearchView searchView;
    private InterstitialAd interstitialAd;
    /**
     * Set by onBackPressed when the rate dialog or the ad has taken over the press, so that the
     * default back handling is skipped.
     */
    private boolean backPressed;


    /**
     * The tab that receives search text; onPageSelected sets it on page changes, and
     * TabsAdapter.getItem sets it for the page shown first.
     */
    private Fragment currentFragment;
    /**
     * Adds one for each granted result and subtracts one for each denied result,
     * then closes the activity with a toast unless the total equals the number of permissions
     * requested. For example, one permission granted gives 1, which matches; one denied gives -1,
     * so the screen finishes.
     */
    private void handlePermissionResult(String[] permissions, int[] grantResults) {

        int num = 0;
        // A cancelled request delivers empty arrays, which leaves num at 0; that differs from the
        // size of the non-empty permissionsNeeded list, so the screen closes.
        for (int i = 0; i < permissions.length; i++) {

            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                num++;
            } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                num--;
            }
        }
        if (num != permissionsNeeded.size()) {

            Toast.makeText(AppListActivity.this, "Enable permission", Toast.LENGTH_SHORT).show();
            finish();

        }

    }

    /**
     * Runs on a worker thread so the package scan stays off the main thread. The scan result, the
     * adapter, tabs and sort are applied back on the UI thread, because the tabs read the lists
     * and views may only be touched there. The progress dialog must already be showing before
     * this starts, since it is dismissed unconditionally.
     */
    Runnable loadTask = new Runnable ()
    {

        @Override
        public void run()
        {
          // The scan finishes before any UI-thread work is queued, so the shown lists keep their
          // old contents until the swap below.
          final List<AppInfo> apps = loadInstalledApps ();
            AppListActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    progressDialog.dismiss();
                    // Clearing and refilling the same lists, rather than assigning new ones, keeps
                    // the references already held by the fragments valid.
                    installedApps.clear ();
                    backupFiles.clear ();
                    systemApps.clear ();
                    installedApps.addAll ( apps );

                    // The adapter and tab layout are set again on every load, refreshes included.
                    viewPager.setAdapter(tabAdapter);
                    tabLayout.setupWithViewPager(viewPager);
                    // Sorting runs after the refill so the new entries follow the saved order;
                    // sortApps also triggers the tab refresh.
                    sortApps();



                }
            });

        }

    };


    /**
     * Returns a new list of every non-system package; loadTask puts it in installedApps and
     * empties backupFiles and systemApps. Any exception is only printed, so the list keeps whatever
     * was added before the failure.
     */
    private List<AppInfo> loadInstalledApps()
    {
        List<AppInfo> apps = new ArrayList<>();

        try
        {
            PackageManager pm = getPackageManager ();
            Intent mainIntent = new Intent ( Intent.ACTION_MAIN, null );
            mainIntent.addCategory ( Intent.CATEGORY_LAUNCHER );

            pm.queryIntentActivities ( mainIntent, 0 );
            // GET_PERMISSIONS fills the permission arrays of each PackageInfo, and that same
            // object is kept on the AppInfo.
            List<PackageInfo> mInstalled = pm.getInstalledPackages (PackageManager.GET_PERMISSIONS);

            for ( PackageInfo p : mInstalled )
            {
                if ( !AppFileUtils.isSystemApp ( p ) )
                {
                    AppInfo aInfo = new AppInfo ();
                    aInfo.setName ( p.applicationInfo.loadLabel ( pm ).toString () );
                    aInfo.setPackageName ( p.packageName );
                    aInfo.setVersionName ( p.versionName );
                    aInfo.setVersionCode ( p.versionCode );
                    // The first install time, not the last update time, is stored as the
                    // last-modified value.
                    aInfo.setLastModified ( p.firstInstallTime );
                    aInfo.setSourcePath( p.applicationInfo.publicSourceDir );
                    aInfo.setIcon ( p.applicationInfo.loadIcon ( pm ) );
                    // The File points at the public APK path, the same path that is stored as the
                    // source path.
                    aInfo.setFile ( new File ( p.applicationInfo.publicSourceDir ) );
                    aInfo.setPackageInfo ( p );
                    apps.add ( aInfo );
                }
            }

        }
        catch ( Exception e )
        {
            e.printStackTrace ();
        }
        return apps;
    }


    private ArrayList<String> permissionsNeeded;

    /**
     * Acts only on API 23 and later and uses request code 11, which onRequestPermissionsResult
     * checks. When access is already granted, no dialog appears and no callback follows, so the
     * screen stays open.
     */
    private void requestStoragePermission() {
        int writePermission;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            writePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Rebuilt here on each call; handlePermissionResult compares its grant count with the
            // size of this list.
            permissionsNeeded = new ArrayList<String>();
            if (writePermission != PackageManager.PERMISSION_GRANTED)
                permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(!permissionsNeeded.isEmpty()){
                requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]),
                        11);
            }
        }

    }

    /**
     * Called only when a network is available; otherwise interstitialAd stays null and
     * onBackPressed skips the ad.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.full_screen_id));
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Loading is asynchronous; onBackPressed shows the ad only once isLoaded reports it ready.
        interstitialAd.loadAd(adRequest);

    }

    /**
     * These getters return the activity's own lists, not copies, so fragments read and change the
     * same objects.
     */
    public ArrayList<FileInfo> getSelectedFiles() {
        return selectedFiles;
    }

    public ArrayList<AppInfo> getSelectedApps() {
        return selectedApps;
    }

   public List<AppInfo> getSystemApps() {
        return systemApps;
    }

    public List<AppInfo> getInstalledApps() {
        return installedApps;
    }

    public List<FileInfo> getBackupFiles() {
        return backupFiles;
    }

    /**
     * Sorts installedApps and backupFiles in place using the field and order stored in preferences,
     * defaulting to name and "A-Z". Order values are compared case-insensitively: "A-Z" for name,
     * "asc" for date and "small" for size; any other value takes the else branch. An unrecognised
     * field leaves both lists unsorted, but the tabs are still refreshed.
     */
    public void sortApps() {
        // Both preferences are read on each call, so a changed choice applies from the next call
        // on. For example, sort "date" with order "desc" fails the "asc" test and uses the
        // byTimeDesc comparators.
        String order = PrefsHelper.getString("KEY_SORT_ORDER", "A-Z");
        String sort = PrefsHelper.getString("KEY_SORT_NAME", getString(R.string.name));

        if (sort.equalsIgnoreCase(getString(R.string.name))) {
            if (order.equalsIgnoreCase("A-Z")) {
                Collections.sort(installedApps, AppInfo.byNameAsc);
                Collections.sort(backupFiles, FileInfo.byNameAsc);

            } else {
                Collections.sort(installedApps, AppInfo.byNameDesc);
                Collections.sort(backupFiles, FileInfo.byNameDesc);
            }

        } else if (sort.equalsIgnoreCase(getString(R.string.date))) {
            if (order.equalsIgnoreCase("asc")) {
                Collections.sort(backupFiles, FileInfo.byTimeAsc);
                Collections.sort(installedApps, AppInfo.byTimeAsc);

            } else {
                Collections.sort(backupFiles, FileInfo.byTimeDesc);
                Collections.sort(installedApps, AppInfo.byTimeDesc);
            }
        } else if (sort.equalsIgnoreCase(getString(R.string.sort_size))) {
            if (order.equalsIgnoreCase("small")) {
                Collections.sort(backupFiles, FileInfo.bySizeAsc);
                Collections.sort(installedApps, AppInfo.bySizeAsc);

            } else {
                Collections.sort(backupFiles, FileInfo.bySizeDesc);
                Collections.sort(installedApps, AppInfo.bySizeDesc);
            }
        }
        AppBackupFragment installedTab;
        SdcardAppsFragment backupsTab;

        // The casts depend on the fragment order set in onCreate; the third tab is neither sorted
        // nor refreshed here.
        installedTab = (AppBackupFragment) fragments.get(0);
        backupsTab = (SdcardAppsFragment) fragments.get(1);

        installedTab.refreshList();
        backupsTab.refresh();


    }

    @Override
    public void onBackPressed() {


        // count is the value after this press, and it is written back before the rate check reads
        // the preference again.
        int count=PrefsHelper.getInt("BACK_BUTTON_COUNT",0);
        count++;
        PrefsHelper.putInt ( "BACK_BUTTON_COUNT", count);

        // every second back press offers the rate dialog unless the user opted out
        if(PrefsHelper.getInt ( "DONTSHOW_RATE_US", 0 )!=1 && PrefsHelper.getInt("BACK_BUTTON_COUNT",0)==2){
            PrefsHelper.putInt("BACK_BUTTON_COUNT",0);

            new RateUsDialog().show(getFragmentManager(),"");
            backPressed=true;
        }else{
            backPressed=false;
        }


        // Because count is the post-press value, the ad is skipped on the press where count
        // reaches 2, so the rate dialog and the ad never appear on the same press. With rating
        // turned off, the counter is never reset and keeps growing past 2.
        if(count!=2 && interstitialAd != null && interstitialAd.isLoaded ()){
            interstitialAd.show ();

            backPressed=true;
            // The listener is set right after show; closing the ad finishes the activity instead
            // of returning to the list.
            interstitialAd.setAdListener (new AdListener(){
                @Override
                public void onAdClosed()
                {
                    super.onAdClosed ();
                    finish ();

                }
            });

        }


        // Default back handling runs only when neither the dialog nor the ad took the press.
        if(!backPressed){
            super.onBackPressed();
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_list);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.app_name));
        viewPager = (ViewPager) findViewById(R.id.pager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        fragments = new ArrayList<>();
        permissionsNeeded=new ArrayList<>();
        getSupportActionBar().setElevation(0);

        fragments.add(new AppBackupFragment());
        fragments.add(new SdcardAppsFragment());
        fragments.add(new SystemAppsFragment());

        tabAdapter = new TabsAdapter(getSupportFragmentManager(), fragments);

        if(CommonUtils.isNetworkAvailable(this)) {
            loadInterstitialAd();
        }

        // The lists must exist before the load thread starts, because loadTask clears and refills
        // them on the UI thread.
        installedApps = new ArrayList<>();
        systemApps=new ArrayList<>();
        backupFiles = new ArrayList<>();
        selectedApps=new ArrayList<>();
        selectedFiles=new ArrayList<>();

        // A limit of 2 with three pages keeps every tab fragment alive whichever page is shown.
        viewPager.setOffscreenPageLimit(2);
        progressDialog= new ProgressDialog ( this );
        progressDialog.setMessage ( getString ( R.string.featching ) );
        progressDialog.setCancelable ( false );
        progressDialog.show();
        Thread loadThread = new Thread ( loadTask );
        loadThread.start ();

        // The permission request runs alongside the scan; denying it finishes the activity through
        // handlePermissionResult.
        requestStoragePermission();



        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentFragment=fragments.get(position);
            }
        });


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.installedapps_options_menu, menu);


        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final MenuItem searchItem = menu.findItem(R.id.installed_app_search);

        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // The icon and the text colour are changed by looking up appcompat's own view ids inside
        // the SearchView.
        ImageView searchViewIcon = (ImageView) searchView.findViewById(android.support.v7.appcompat.R.id.search_button);
        searchViewIcon.setImageResource(R.drawable.ic_search_white_36dp);

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // Each text change is routed to onQueryTextChange.
        searchView.setOnQueryTextListener(this);

        TextView tv = (TextView) searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        tv.setTextColor(Color.WHITE);

        // while searching only the search item stays visible
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(int i=0;i<menu.size();i++){

                    final MenuItem item=menu.getItem(i);
                    if(item!=searchItem){
                        item.setVisible(false);
                    }
                }
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                MenuItem item;
                for(int i=0;i<menu.size();i++){
                    item=menu.getItem(i);
                    item.setVisible(true);
                }

                // Returning false lets SearchView carry out its own close handling after the items
                // are shown again.
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // a load still running dismisses it later as well, which does nothing then
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Refresh reuses the dialog and the same loadTask that onCreate started, with its own
            // message text.
            case R.id.refresh:
                progressDialog.setMessage ( "Featching apks" );
                progressDialog.setCancelable ( false );
                progressDialog.show();
                Thread loadThread = new Thread ( loadTask );
                loadThread.start ();
                break;
            case R.id.sort:
                new SortDialog().show(getSupportFragmentManager(), "");
                break;
            case R.id.settings:
                startActivity(new Intent(AppListActivity.this, SettingsActivity.class));
                break;
            case R.id.MoveAppsToSdcard:
                startActivity(new Intent(AppListActivity.this, AppsToSDCardActivity.class));
                break;
            case R.id.action_rate_us:

                try {
                    // The market: link needs a store app; if no activity can handle it, the
                    // ActivityNotFoundException branch opens the web page for the same package id
                    // instead.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + this.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id="
                                    + this.getPackageName())));
                }

                break;
            case R.id.action_share:

                Intent appShareIntent = new Intent(Intent.ACTION_SEND);
                appShareIntent.setType("text/plain");
                appShareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));

                String shareMessage = getString(R.string.check_out) + "\n";
                // The share text is the check_out string followed by the store web link built from
                // this app's package name.
                shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=" + this.getPackageName() + "\n\n";
                appShareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                startActivity(Intent.createChooser(appShareIntent, "choose one"));
                break;
            case R.id.action_feed_back:

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setType("vnd.android.cursor.item/email");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@example.com"});
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(intent, "Send mail using..."));
                break;
            case R.id.action_about:
                startActivity(new Intent(AppListActivity.this, AboutUsActivity.class));
                break;
            case R.id.action_more_apps:

                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://search?q=pub:SampleAppsStudio")));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/search?q=pub:SampleAppsStudio")));
                }
                break;


        }

        // Every case breaks out of the switch, so handled items also reach the superclass, and its
        // result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The current tab is cast to SearchListener, so every tab fragment that can become current
     * must implement it, or a ClassCastException is thrown.
     */
    @Override
    public boolean onQueryTextChange(String s) {

        ((SearchListener) currentFragment).filter(s);
        // the filters rebuild the lists from copies taken before the saved sort was applied
        sortApps();

        // Returning true marks the change as handled here.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submission to SearchView's default handling.
        return false;
    }




    /**
     * An inner class, so getItem can read viewPager and set the activity's currentFragment.
     */
    public class TabsAdapter extends FragmentPagerAdapter {


        private List<Fragment> fragments;

        public TabsAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
            super(fragmentManager);
            // Keeps the list it is given, which is the activity's own fragments list and not a
            // copy.
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {

            // The pager asks for items as it creates pages; the item matching the current page
            // becomes the search target, because onPageSelected does not fire for the first page
            // shown.
            if(viewPager.getCurrentItem()==position) {
                currentFragment = fragments.get(position);
                Log.d("test===", "position====" + position);
            }
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.Apps_installed);
                case 1:
                    return getString(R.string.sdcard_apps);
                case 2:
                    return getString(R.string.system_apps);

            }
            // Positions past 2 have no title.
            return null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {


        // Only code 11, the one requestStoragePermission uses, is handled here; any other code
        // goes to the superclass.
        if(requestCode == 11){
            handlePermissionResult(permissions, grantResults);
        }else{
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * onStart and onStop only delegate to the superclass.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
