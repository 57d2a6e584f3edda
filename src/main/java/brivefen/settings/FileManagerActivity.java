/*
 * Lets the user browse external storage and choose a folder as the backup path. listDirectory
 * rebuilds two parallel lists, displayNames for the adapter and filePaths for lookups, so a tapped
 * row's position indexes the path to open. Tapping a readable and writable folder calls
 * listDirectory again, which moves currentPath. The select button stores currentPath under the
 * "path" preference and closes the screen.
 */
package brivefen.settings;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import brivefen.appsbackup.R;
import brivefen.baseutils.AppFileUtils;
import brivefen.baseutils.PrefsHelper;

public class FileManagerActivity extends AppCompatActivity {

	/**
	 * Folder now shown; only listDirectory sets it, and the select button saves it.
	 */
	private String currentPath;
	private String rootPath;
	private TextView pathView;
	/**
	 * Parallel to filePaths: both are replaced on every listDirectory call and must stay the same
	 * length, because row positions index into filePaths.
	 */
	private List<String> displayNames = null;
	private List<String> filePaths = null;

	private ListView fileList;

	/**
	 * Below the root, rows 0 and 1 jump to the root and to "../"; at root/Download, row 1 maps
	 * through getParent back to the root itself. Entries follow in listFiles order, and folders
	 * get a trailing "/".
	 */
	private void listDirectory(String path) {
		currentPath = path;
		pathView.setText(getString(R.string.backup) + "\n" + path);

		displayNames = new ArrayList<String>();
		filePaths = new ArrayList<String>();

		File currentFileList = new File(currentPath);
		File[] files = currentFileList.listFiles();

		if (!currentPath.equals(rootPath)) {

			displayNames.add(rootPath);
			filePaths.add(rootPath);

			displayNames.add("../");
			filePaths.add(currentFileList.getParent());
		}

		// listFiles() returns null when the directory cannot be listed
		if (files != null) {
			for (int i = 0; i < files.length; i++) {

				File file = files[i];

				// A skipped entry goes into neither list, which keeps the two lists aligned.
				if (file.isHidden() || !file.canRead()) {
					continue;
				} else {
					filePaths.add(file.getPath());
					if (file.isDirectory()) {
						displayNames.add(file.getName() + "/");
					} else {
						displayNames.add(file.getName());
					}
				}
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.row, displayNames);
		fileList.setAdapter(adapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_file_manager);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getString(R.string.file_manager));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
           
		pathView = (TextView) this.findViewById(R.id.path);
		fileList = (ListView) this.findViewById(R.id.listView);


	    Button btnSelect = (Button) findViewById(R.id.btn_select);
	    Button btnCancel = (Button) findViewById(R.id.btn_cancel);

		rootPath = Environment.getExternalStorageDirectory().getPath();

        btnSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the label text equals the stored path, ignoring case, the tap does nothing
				// and the screen stays open.
				if(!pathView.getText().toString().equalsIgnoreCase(PrefsHelper.getString("path" , AppFileUtils.backupDir))){
					// SettingsActivity rereads this key in onActivityResult, so no result intent
					// is set.
					PrefsHelper.putString("path", currentPath);
					Toast.makeText(FileManagerActivity.this, "Backup path changed: "+currentPath, Toast.LENGTH_SHORT).show();
					finish();

				}

			}
		});


		btnCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();

			}
		});

		// Runs after rootPath is set, because listDirectory compares against it to decide whether
		// to add the root and "../" rows.
		listDirectory(rootPath);
		fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				File file = new File(filePaths.get(position));

				if (file.isDirectory()) {
					// Folders without both read and write access are not entered; the dialog only
					// names them.
					if (file.canRead() && file.canWrite()) {
						listDirectory(filePaths.get(position));
					} else {
						new AlertDialog.Builder(FileManagerActivity.this )
								.setIcon(R.drawable.apkshare)
								.setTitle(
										"[" + file.getName()
												+ "] folder can't be read!")
								.setPositiveButton("OK", null).show();
					}
				} else {

					// Tapping a file only shows its name, so a file can never become the path.
					new AlertDialog.Builder(FileManagerActivity.this)
							.setIcon(R.drawable.apkshare)
							.setTitle("[" + file.getName() + "]")
							.setPositiveButton("OK", null).show();
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
			case android.R.id.home:
				// Up closes the screen without saving; super still receives the item.
				finish();
				break;
		}

		return super.onOptionsItemSelected(item);
	}
}
