/*
 * Settings screen that keeps its options in PrefsHelper: a backup flag under "backup", an
 * APK-reading flag under "KEY_READ_APK_FILES" stored as 1 for on and 2 for off, the chosen
 * language index and code, and the backup path. onCreate reads each preference into its row, and
 * tapping a row or its switch flips the stored value. The path row opens a storage dialog whose
 * picks launch FileManagerActivity, which writes the "path" preference, and onActivityResult then
 * reads it back into the label. Picking a language applies its locale and recreates the activity
 * so the text reloads.
 */
package brivefen.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import brivefen.CommonUtils;
import brivefen.StorageItem;
import brivefen.appsbackup.R;
import brivefen.baseutils.AppFileUtils;
import brivefen.baseutils.PrefsHelper;

public class SettingsActivity extends AppCompatActivity

{
	private SwitchCompat backupSwitch;
	private SwitchCompat sdcardSwitch;
	private TextView pathText;
	private NativeExpressAdView adView;

	/**
	 * Tapping the row flips both the switch and the stored flag, taking the old state from the
	 * preference rather than from the switch.
	 */
	private View.OnClickListener backupRowListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (PrefsHelper.getBoolean("backup", false)) {
				backupSwitch.setChecked( false);
				PrefsHelper.putBoolean("backup", false);

			} else {
				backupSwitch.setChecked( true);
				PrefsHelper.putBoolean("backup", true);

			}

		}
	};


	private View.OnClickListener readApkRowListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Any stored value other than 1, including the default 2, counts as off, so the else
			// branch turns the flag on by writing 1.
			if (PrefsHelper.getInt("KEY_READ_APK_FILES", 2) == 1) {
				sdcardSwitch.setChecked(false);
				PrefsHelper.putInt("KEY_READ_APK_FILES", 2);
			} else {
				sdcardSwitch.setChecked( true);
				PrefsHelper.putInt("KEY_READ_APK_FILES", 1);
			}
		}
	};

	/**
	 * Attached to the switch itself, whose click has already toggled its checked state, so only
	 * the preference is flipped here.
	 */
	private View.OnClickListener readApkSwitchListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (PrefsHelper.getInt("KEY_READ_APK_FILES", 2) == 1) {
				PrefsHelper.putInt("KEY_READ_APK_FILES", 2);

			} else {
				PrefsHelper.putInt("KEY_READ_APK_FILES", 1);
			}
		}
	};
	private View.OnClickListener backupSwitchListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if (PrefsHelper.getBoolean("backup", false)) {
				PrefsHelper.putBoolean("backup", false);
			} else {
				PrefsHelper.putBoolean("backup", true);
			}

		}
	};


	/**
	 * onCreate calls this only when CommonUtils reports a network; each listener override just
	 * passes the event on to AdListener.
	 */
	private void loadAd(){
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}
		});
	}

	/**
	 * Shows each StorageItem's title and value in the two TextViews of dialog_row, and reuses
	 * recycled rows through a ViewHolder kept as the view tag, so findViewById runs once per
	 * inflated row.
	 */
	class StorageAdapter extends ArrayAdapter<StorageItem> {

		private Context context;
		ArrayList<StorageItem> items;

		public StorageAdapter(Context ctx, int resourceId,
							  ArrayList<StorageItem> objects) {
			super(ctx, resourceId, objects);
			context = ctx;
			items = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.dialog_row, parent,
						false);

				holder = new ViewHolder();
				holder.titleView = (TextView) convertView
						.findViewById(R.id.txt_row);
				holder.valueView = (TextView) convertView
						.findViewById(R.id.img_row);

				convertView.setTag(holder);

			} else {
				// A recycled row already carries the holder that the branch above attached.
				holder = (ViewHolder) convertView.getTag();
			}

			holder.titleView.setText(items.get(position).getTitle());
			holder.valueView.setText(items.get(position).getValue());

			return convertView;
		}

		class ViewHolder {
			protected TextView titleView;
			protected TextView valueView;
		}
	}

	private void showStorageDialog() {
		// Two fixed entries for the storage choices; the tapped position is not read, so both
		// behave alike.
		ArrayList<StorageItem> storageItems = new ArrayList<StorageItem>(2);

		storageItems.add(new StorageItem(getString(R.string.sdcrd),"a"));
		storageItems.add(new StorageItem(getString(R.string.sdcrd_internall),"b"));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		/** Getting the layout inflater to inflate the view in an alert Dialog */
		LayoutInflater inflater = getLayoutInflater();

		/** Inflating the view */
		View dialogLayout = inflater.inflate(R.layout.dialog_list, null);

		/**
		 * Setting the layout for the alert dialog
		 */
		builder.setView(dialogLayout);

		/** Setting a title for the dialog */
		builder.setTitle(getString(R.string.sd_card));

		/** Getting the refrence of the listview */
		final ListView listView = (ListView) dialogLayout
				.findViewById(R.id.listView);

		/** Instantiating the class custom adapter */
		StorageAdapter adapter = new StorageAdapter(this, 0, storageItems);

		/** Setting the adapter to the listView */
		listView.setAdapter(adapter);

		/** Showing the dialog box to above the activity */
		final AlertDialog dialog = builder.show();

		// A pick opens the file manager; onActivityResult shows the folder it saved.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Either entry launches the same browser with request code 1, which
				// onActivityResult does not check.
				startActivityForResult(new Intent(SettingsActivity.this, FileManagerActivity.class), 1);
				dialog.dismiss();
			}
		});

	}
	public void showLanguageDialog( ){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The saved index preselects the radio item and must stay within lang_select, because
		// onCreate indexes that array with it too.
		int selectedLanguage = PrefsHelper.getInt("KEY_SLETECTD", 0);
		builder.setTitle("select");
		builder.setSingleChoiceItems(getResources().getStringArray(R.array.lang_select), selectedLanguage, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Index and code are stored separately: onCreate shows lang_select[index] as the
				// label, while the code goes under KEY_LAUNG and is passed to setLocale.
				PrefsHelper.putInt("KEY_SLETECTD",  which);
				// Each case maps a list index to a language code; for example, index 3 stores
				// "de". An index above 11 saves the index but stores no code and leaves the locale
				// unchanged.
				switch (which){
					case 0:
						PrefsHelper.putString("KEY_LAUNG", "en");
						setLocale("en");
						break;
					case 1:
						PrefsHelper.putString("KEY_LAUNG", "ar");
						setLocale("ar");
						break;
					case 2:
						PrefsHelper.putString("KEY_LAUNG", "zh");
						setLocale("zh");
						break;

					case 3:

						PrefsHelper.putString("KEY_LAUNG", "de");
						setLocale("de");
						break;
					case 4:
						PrefsHelper.putString("KEY_LAUNG", "es");
						setLocale("es");
						break;
					case 5:
						PrefsHelper.putString("KEY_LAUNG", "fr");
						setLocale("fr");

						break;
					case 6:
						PrefsHelper.putString("KEY_LAUNG", "hi");
						setLocale("hi");
						break;

					case 7:
						PrefsHelper.putString("KEY_LAUNG", "in");
						setLocale("in");
						break;

					case 8:
						PrefsHelper.putString("KEY_LAUNG", "ja");
						setLocale("ja");
						break;
					case 9:
						PrefsHelper.putString("KEY_LAUNG", "ru");
						setLocale("ru");
						break;
					case 10:

						PrefsHelper.putString("KEY_LAUNG", "it");
						setLocale("it");
						break;
					case 11:
						PrefsHelper.putString("KEY_LAUNG", "pt");
						// This is the last case, so the missing break lets nothing fall through.
						setLocale("pt");

				}
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Sets the process default Locale and the base context's resource configuration, then
	 * recreate() rebuilds the activity so onCreate loads its strings in the new language.
	 */
	public void setLocale(String lang) {
		Configuration config = getBaseContext().getResources().getConfiguration();

		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		config.locale = locale;

		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());

		this.recreate();

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for any result code, because FileManagerActivity returns its choice only through
		// the "path" preference; if nothing was saved, the stored value or AppFileUtils.backupDir
		// is shown again unchanged.
		pathText.setText(PrefsHelper.getString("path", AppFileUtils.backupDir));
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		TextView languageText = (TextView) findViewById(R.id.txt_lang);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getString(R.string.action_settings));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		pathText = (TextView) findViewById(R.id.txt_path);

		RelativeLayout pathParent = (RelativeLayout) findViewById(R.id.parent_path);
		RelativeLayout backupParent = (RelativeLayout) findViewById(R.id.parent_backup);
		RelativeLayout sdcardParent = (RelativeLayout) findViewById(R.id.parent_sdcard);
		RelativeLayout languageRow = (RelativeLayout) findViewById(R.id.parent_lng);

		backupSwitch = (SwitchCompat) findViewById(R.id.switch_off);
		sdcardSwitch = (SwitchCompat) findViewById(R.id.switch_sdcard);

		backupParent.setOnClickListener(backupRowListener);
		sdcardParent.setOnClickListener(readApkRowListener);
		adView = (NativeExpressAdView) findViewById(R.id.adView);
		// Throws if the stored index falls outside lang_select, so the dialog's indexes and this
		// array must match.
		String languageName = getResources().getStringArray(R.array.lang_select)[PrefsHelper.getInt("KEY_SLETECTD", 0)];
		languageText.setText(languageName);

		backupSwitch.setOnClickListener(backupSwitchListener);
		sdcardSwitch.setOnClickListener(readApkSwitchListener);
		// With no network, no ad is requested on this screen.
		if (CommonUtils.isNetworkAvailable(SettingsActivity.this))
			loadAd();



		pathText.setText(PrefsHelper.getString("path",
                AppFileUtils.backupDir));


		pathParent.setOnClickListener(new View.OnClickListener() {
              
			@Override
			public void onClick(View v) {
				// A candidate removable-storage path comes from the SECONDARY_STORAGE variable
				// and, on Android M and later, from the first removable external cache dir cut
				// before "/Android": "/storage/ABCD-1234/Android/data/app/cache" becomes
				// "/storage/ABCD-1234".
				String path = System.getenv("SECONDARY_STORAGE");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					for (final File file : getExternalCacheDirs()) {
						if (Environment.isExternalStorageRemovable(file)) {
							path = file.getPath().split("/Android")[0];
							break;
						}
					}
				}
				// The path is only tested for null. With no removable storage found the tap does
				// nothing, and in any case the browser starts at the primary external storage.
				if (path != null) {
					showStorageDialog();
				}
			}
		});

		backupSwitch.setChecked( PrefsHelper.getBoolean("backup", false));
		// The switch is set only when the flag is on; otherwise it keeps its state from the
		// layout.
		if (PrefsHelper.getInt("KEY_READ_APK_FILES", 2) == 1)

			sdcardSwitch.setChecked( true);
				languageRow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showLanguageDialog();
					}
				});



	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
			// Up closes settings; super still receives the item afterwards.
			case android.R.id.home:
				finish();
				break;
		}

		return super.onOptionsItemSelected(item);
	}
}
