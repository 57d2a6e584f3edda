/*
 * Shows two tabs on a pager, fed by a package scan that splits the non-system apps allowed on
 * external storage into those already on the SD card and those still internal. Each resume and the
 * refresh item show the progress dialog and rerun the scan on a worker thread. On the UI thread,
 * the scan's new lists are swapped in first; then the dialog is dismissed and the adapter
 * attached. Fragments read the lists through the getters. A banner ad loads only when a network is
 * available, and a text view reports whether external storage is removable.
 */
package brivefen.appsbackup;

import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import brivefen.CommonUtils;
import brivefen.appinfo.AppInfo;
import brivefen.baseutils.AppFileUtils;
import brivefen.movetosd.MoveToSdFragment;
import brivefen.movetosd.SdcardStatusFragment;

public class AppsToSDCardActivity extends AppCompatActivity {

    private AdView adView;
    TabLayout tabLayout;
    SdCardPagerAdapter pagerAdapter;
    ActionBar actionBar;
    ViewPager pager;
    private ProgressDialog progressDialog;
    /**
     * Both lists are replaced with new objects after each scan, so a list obtained earlier from a
     * getter keeps the old results; fetch it again after a scan.
     */
    private List<AppInfo> internalApps;
    private List<AppInfo> sdCardApps;
    TextView statusText;


    /**
     * Two UI-thread tasks are posted in order: the list swap from loadApps, then the one below.
     * The main thread runs them in posting order, so the adapter is attached only after the new
     * lists are in place.
     */
    Runnable loadTask = new Runnable ()
    {

        @Override
        public void run()
        {
            loadApps ();
            AppsToSDCardActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // startLoading shows the dialog just before starting the thread, so it is
                    // always showing when this runs.
                    progressDialog.dismiss();

                    // Attached after every scan, including the first, so the tabs appear only once
                    // data is loaded.
                    pager.setAdapter(pagerAdapter);
                    tabLayout.setupWithViewPager(pager);



                }
            });

        }

    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps_to_sdcard);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.app_name));

        pager=(ViewPager)findViewById(R.id.pager);
        tabLayout=(TabLayout)findViewById(R.id.tabs);
        adView=(AdView) findViewById(R.id.adView);

        // adView is looked up before this point so that setupAds can load into it.
        if(CommonUtils.isNetworkAvailable(this)) {
            setupAds();
        }

        internalApps = new ArrayList<>();
        sdCardApps=new ArrayList<>();
        // Created here but first shown by startLoading from onResume, which follows onCreate.
        progressDialog= new ProgressDialog ( this );

        actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.app_name));
        actionBar.setDisplayHomeAsUpEnabled(true);
        List<Fragment> fragments = new ArrayList<>();

        fragments.add(new SdcardStatusFragment());
        fragments.add(new MoveToSdFragment());
        pagerAdapter = new SdCardPagerAdapter(getSupportFragmentManager(), fragments);

        // pager is reassigned to the view with id sd_card_pager; loadTask binds the adapter and
        // the tab layout to this view.
        pager=(ViewPager)findViewById(R.id.sd_card_pager);

        statusText=(TextView)findViewById(R.id.txt);
        // Whether the primary external storage is removable picks one of the two status messages.
        boolean externalStorageRemovable = Environment.isExternalStorageRemovable();
        if(externalStorageRemovable){
            statusText.setText(getString(R.string.sd_card));
        }else{
            statusText.setText(getString(R.string.no_sd_card));
        }




    }

    /**
     * Initialises the ads SDK with the banner_id string, then loads one banner into adView.
     */
    private void setupAds() {
        MobileAds.initialize(getApplicationContext(), getString(R.string.banner_id));
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

    }

    /**
     * Shows the dialog made in onCreate on each call, so both refresh and every resume trigger a
     * full rescan.
     */
    private void startLoading()
    {
        progressDialog.setMessage ( "Featching apps" );
        progressDialog.setCancelable ( false );
        progressDialog.show();

        Thread loadThread = new Thread ( loadTask );
        loadThread.start ();
    }

    /**
     * Keeps only non-system apps whose install location is prefer-external or auto. A source path
     * containing /mnt/asec/ sends an app to sdCardApps, the rest go to internalApps, and
     * internal-only apps are left out. A reflection exception stops the scan with the lists partly
     * filled. The scan fills new lists, which replace the shown ones on the UI thread.
     */
    private void loadApps()
    {
        final List<AppInfo> sdCard = new ArrayList<>();
        final List<AppInfo> internal = new ArrayList<>();
        try
        {
            PackageManager pm = getPackageManager ();
            List<PackageInfo> mInstalled = pm.getInstalledPackages ( PackageManager.GET_PERMISSIONS );

            for ( PackageInfo p : mInstalled )
            {
                if ( !AppFileUtils.isSystemApp ( p ) )
                {
                    Integer installedLocation;
                    // the install location preference is read reflectively
                    Field field = PackageInfo.class.getDeclaredField ( "installLocation" );
                    field.setAccessible ( true );
                    installedLocation = (Integer) field.get ( p );
                    if ( ( installedLocation ==PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL) || ( installedLocation == PackageInfo.INSTALL_LOCATION_AUTO) )
                    {
                        // apps already moved to the SD card live under /mnt/asec/
                        if ( p.applicationInfo.publicSourceDir.contains ( "/mnt/asec/" ) )
                        {
                            // Both branches build the same AppInfo fields; unlike the main
                            // screen's list, no install time or File is set.
                            AppInfo aInfo = new AppInfo ();
                            aInfo.setName ( p.applicationInfo.loadLabel ( pm ).toString () );
                            aInfo.setPackageName ( p.packageName );
                            aInfo.setVersionName ( p.versionName );
                            aInfo.setVersionCode ( p.versionCode );
                            aInfo.setSourcePath ( p.applicationInfo.publicSourceDir );
                            aInfo.setIcon ( p.applicationInfo.loadIcon ( pm ) );
                            aInfo.setPackageInfo ( p );
                            sdCard.add ( aInfo );
                        }
                        else
                        {
                            AppInfo aInfo = new AppInfo ();
                            aInfo.setName ( p.applicationInfo.loadLabel ( pm ).toString () );
                            aInfo.setPackageName ( p.packageName );
                            aInfo.setVersionName ( p.versionName );
                            aInfo.setVersionCode ( p.versionCode );
                            aInfo.setSourcePath ( p.applicationInfo.publicSourceDir );
                            aInfo.setIcon ( p.applicationInfo.loadIcon ( pm ) );
                            aInfo.setPackageInfo ( p );
                            internal.add ( aInfo );
                        }
                    }
                }
            }

        }
        catch ( NoSuchFieldException e )
        {
            e.printStackTrace ();
        }
        catch ( IllegalAccessException e )
        {
            e.printStackTrace ();
        }
        // The assignment runs on the UI thread, so code reading the getters there never sees a
        // half-filled list.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdCardApps = sdCard;
                internalApps = internal;
            }
        });
    }

    /**
     * Returns the list from the latest finished scan; before the first scan it is the empty list
     * made in onCreate.
     */
    public List<AppInfo> getInternalApps()
    {
        return internalApps;
    }

    public List<AppInfo> getSdCardApps()
    {
        return sdCardApps;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_apps_to_sdcard, menu);
        // Returning true makes the menu show.
        return true;
    }

    @Override
    protected void onDestroy() {
        // a scan still running dismisses it later as well, which does nothing then
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id){

            case R.id.actionrefresh:
                startLoading();
                break;
            // The up arrow enabled in onCreate arrives as android.R.id.home and closes this
            // screen.
            case android.R.id.home:
                finish();
                break;
        }

        // Handled items also reach the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is also the first load, since onCreate starts no scan itself.
        startLoading();
    }

    /**
     * An inner class, so getItem can read the activity's pager.
     */
    public class SdCardPagerAdapter extends FragmentPagerAdapter
    {


        private List<Fragment> fragments;
        public SdCardPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
            super(fragmentManager);
            this.fragments = fragments;

        }
        @Override
        public Fragment getItem(int position) {

            // Only logs; unlike the main screen's adapter, it tracks no current tab.
            if(pager.getCurrentItem()==position) {

                Log.d("test===", "position====" + position);
            }
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 is the status fragment and 1 the move fragment, in the order they were
            // added in onCreate; other positions get no title.
            switch (position) {
                case 0:
                    return getString(R.string.movable);
                case 1:
                    return getString(R.string.onsdcard);
            }
            return null;
        }


    }
}
