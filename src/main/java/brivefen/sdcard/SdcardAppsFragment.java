/*
 * onCreateView stores the host AppListActivity in a field and then calls initViews. initViews
 * wires the bottom buttons and starts a background thread that fills getBackupFiles() from either
 * the saved backup folder or the whole external storage tree. When the scan ends, the UI thread
 * builds the adapter, sorts the list, and swaps the progress bar for either the list or the empty
 * view. Deletion, refresh and filter all work on that shared list, and refresh and filter do
 * nothing until the adapter exists.
 */
package brivefen.sdcard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import brivefen.appinfo.FileInfo;
import brivefen.appsbackup.AppListActivity;
import brivefen.appsbackup.R;
import brivefen.appsbackup.SearchListener;
import brivefen.baseutils.AppFileUtils;
import brivefen.baseutils.PrefsHelper;

/**
 * Lists APK files found on external storage, with install, share and delete actions for the
 * selected ones. The scan result lives in the activity's getBackupFiles() list, which the adapter
 * reads directly.
 */
public class SdcardAppsFragment extends Fragment implements SearchListener {
    private RecyclerView recyclerView;
    /**
     * Null until the scan's UI step creates it; refresh and filter check for that.
     */
    private SdcardAppsAdapter adapter;
    private LinearLayout bottomBar;
    /**
     * Set in onCreateView before initViews, because the scan's UI step reads this field rather
     * than calling getActivity().
     */
    private AppListActivity activity;
    private ProgressBar progressBar;
    private TextView installButton, shareButton, deleteButton, emptyView;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment.
     */
    public SdcardAppsFragment() {
    }

    private void initViews(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.sdcard_package_list);
        LinearLayoutManager linearLayoutManager =  new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        DividerItemDecoration itemDecor = new DividerItemDecoration(recyclerView.getContext(),
                linearLayoutManager.getOrientation());
        // The divider follows the layout manager's orientation, which is vertical by default.
        recyclerView.addItemDecoration(itemDecor);

        progressBar = (ProgressBar) v.findViewById(R.id.sdcard_progressBar);
        progressBar.setVisibility(View.VISIBLE);

        bottomBar = (LinearLayout) v.findViewById(R.id.bottom);
        installButton = (TextView) v.findViewById(R.id.txt_backup);
        shareButton = (TextView) v.findViewById(R.id.txt_share);
        deleteButton = (TextView) v.findViewById(R.id.txt_delete);
        emptyView = (TextView) v.findViewById(R.id.noaaps);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Share sends the absolute paths the adapter collects from the activity's selected
                // files.
                shareApks(adapter.getSelectedPaths());
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delete goes through a confirmation dialog before touching the disk.
                confirmDelete(((AppListActivity)getActivity()).getSelectedFiles());
            }
        });

        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The install button starts one install screen for each selected file.
                installApks(((AppListActivity)getActivity()).getSelectedFiles());
            }
        });

        // The list stays hidden, with the progress bar shown, until the scan's UI step runs.
        recyclerView.setVisibility(View.GONE);

        Runnable r = new Runnable() {
            public void run() {
                // The storage root is used only by the full recursive scan.
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
                (((AppListActivity)getActivity()).getBackupFiles()).clear();
                // 2 means only the backup folder is scanned, otherwise the whole storage
                if(PrefsHelper.getInt("KEY_READ_APK_FILES", 2) == 2)
                    loadApkFiles(new File(PrefsHelper.getString("path", AppFileUtils.backupDir)));

                else
                    loadApkFilesRecursively(file);
                // The fragment may be detached by the time the scan ends. Then getActivity() is
                // null and the results are not shown; the update itself reads the activity field.
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                             recyclerView.setVisibility(View.VISIBLE);
                            // The adapter is built only now, so it copies the finished scan into
                            // its own unfiltered list.
                            adapter = new SdcardAppsAdapter(activity,SdcardAppsFragment.this);
                            recyclerView.setAdapter(adapter);

                            // sortApps() is called only when at least one file was found.
                            if (activity.getBackupFiles().size() == 0) {
                                // With no files only the empty view shows; the adapter is still
                                // set, so refresh and filter work later.
                                recyclerView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            }else {
                                // sortApps() runs after the adapter was built; rows are bound from
                                // getBackupFiles() at draw time, not from the adapter's own copy.
                                activity.sortApps();
                                recyclerView.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                            }

                        }
                    });
            }
        };

        // The scan runs on its own thread so that reading archives does not block the UI thread;
        // every view change is posted back through runOnUiThread.
        new Thread(r).start();
    }

    /**
     * Scans only the files directly in dir, without subfolders. listFiles() returns null for a
     * missing or unreadable folder, which gives no results; an exception ends the scan and keeps
     * the entries already added.
     */
    private void loadApkFiles(File dir) {
        try {
            File[] dirs = dir.listFiles();
            if (dirs != null)
                for (File f : dirs) {
                     // The suffix test is case-sensitive, so a name ending in .APK is skipped;
                     // once the fragment is detached, no more files are added.
                     if (f.getAbsolutePath().endsWith(".apk") && getActivity() != null) {
                        String sourceFilePath = f.getPath();
                        // getPackageArchiveInfo returns null for a file it cannot parse, and that
                        // file is then skipped.
                        PackageInfo info = getActivity().getPackageManager().getPackageArchiveInfo(sourceFilePath, PackageManager.GET_PERMISSIONS);
                        if (info != null) {
                            // Pointing both source paths at the archive lets loadLabel and
                            // loadIcon read the label and icon from that file instead of from an
                            // installed package.
                            info.applicationInfo.sourceDir = sourceFilePath;
                            info.applicationInfo.publicSourceDir = sourceFilePath;
                            FileInfo fileInfo = new FileInfo();
                            fileInfo.setName(info.applicationInfo.loadLabel(getActivity().getPackageManager()).toString());
                            fileInfo.setPackageName(info.packageName);
                            fileInfo.setVersionName(info.versionName);
                            fileInfo.setVersionCode(info.versionCode);
                            fileInfo.setFile(f);
                            fileInfo.setIcon(info.applicationInfo.loadIcon(getActivity().getPackageManager()));
                            (((AppListActivity) getActivity()).getBackupFiles()).add(fileInfo);
                        }
                    }
                }
        } catch (Exception ex) {
            // The failure is printed and not reported to the user.
            ex.printStackTrace();
        }
    }

    /**
     * A file URI with the APK MIME type routes each ACTION_VIEW intent to the package installer.
     */
    private void installApks(ArrayList<FileInfo> apks ) {
        for(FileInfo aInfo: apks) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(aInfo.getFile()), "application/vnd.android.package-archive");
            startActivity(intent);
        }
    }
    /**
     * Depth-first walk in which each subfolder is scanned by a recursive call before the next
     * sibling. Each call has its own try block, so an exception in one subfolder abandons only the
     * rest of that folder, and the parent carries on.
     */
    private void loadApkFilesRecursively(File dir) {
        try {
            File[] dirs = dir.listFiles();
            if (dirs != null)
                for (File file : dirs) {
                    if (file != null && file.isDirectory()) {
                        loadApkFilesRecursively(file);
                    } else if (file != null) {
                        if (file.getAbsolutePath().endsWith(".apk") && getActivity() != null) {
                            String sourceFilePath = file.getPath();
                            PackageInfo info = getActivity().getPackageManager().getPackageArchiveInfo(sourceFilePath, PackageManager.GET_PERMISSIONS);

                            if (info != null) {
                                // Same as in loadApkFiles, so the label and icon come from the
                                // archive.
                                info.applicationInfo.sourceDir = sourceFilePath;
                                info.applicationInfo.publicSourceDir = sourceFilePath;
                                FileInfo fileInfo = new FileInfo();
                                fileInfo.setName(info.applicationInfo.loadLabel(getActivity().getPackageManager()).toString());
                                fileInfo.setPackageName(info.packageName);
                                fileInfo.setVersionName(info.versionName);
                                fileInfo.setVersionCode(info.versionCode);
                                fileInfo.setFile(file);
                                fileInfo.setIcon(info.applicationInfo.loadIcon(getActivity().getPackageManager()));
                                (((AppListActivity) getActivity()).getBackupFiles()).add(fileInfo);
                            }
                        }
                    }
                }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends the paths as file URIs in one ACTION_SEND_MULTIPLE chooser.
     */
    private void shareApks(ArrayList<String> selected) {
        AppFileUtils.shareFiles(getActivity(), selected, 2);
    }


    /**
     * Deletes only after the user confirms. Each file is deleted from disk and, once gone, removed
     * from the activity's list.
     */
    private void confirmDelete(final ArrayList<FileInfo> selected) {
        new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.delete)).setMessage(getString(R.string.deletefiles))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        for (FileInfo file : selected) {
                            // a file that could not be deleted stays in the list
                            if (file.getFile().delete() || !file.getFile().exists())
                                (((AppListActivity) getActivity()).getBackupFiles()).remove(file);
                         }
                        dialog.cancel();
                        // refresh() redraws the list and switches to the empty view if every file
                        // was removed.
                        refresh();

                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).show();
    }

    /**
     * Redraws from the activity's current list, showing the empty view only while it is empty. It
     * does nothing before the first scan completes.
     */
    public void refresh () {
        if ( adapter != null ) {
            adapter.notifyDataSetChanged();
            boolean empty = activity.getBackupFiles().isEmpty();
            recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void filter (String charText) {
        // Before the adapter exists, a search query is dropped rather than stored.
        if ( adapter != null )
            adapter.filter( charText );
    }

    /**
     * bottomBar is found in initViews, so this must not be called before onCreateView.
     */
    public void setBottomBarVisible(boolean visible) {
        if (visible)
            bottomBar.setVisibility(View.VISIBLE);
        else
            bottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(getString(R.string.select_an_option));
        // The items come from the sdcard_apps menu resource, inflated with the host activity's
        // MenuInflater.
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.sdcard_apps, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sdcard_app_activity, container, false);
        // Must run before initViews, because the scan's UI step and refresh() read this field.
        activity = ((AppListActivity) getActivity());
        // initViews also starts the scan, so a new scan begins each time the view is created.
        initViews(rootView);
        return rootView;
    }
}
