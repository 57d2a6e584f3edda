/*
 * Lists the installed apps and acts on the ones the user has selected: it shares their package
 * files, uninstalls them or copies them to backup storage. The host activity must be an
 * AppListActivity, because the list data, the selection and the backup list are all read from it
 * through casts. Row holders made by AppListAdapter report selection changes through
 * setBottomBarVisible, and search text reaches the adapter through filter. Backups run on a worker
 * thread, and the activity's second fragment is then refreshed so the new copies appear there.
 */
package brivefen.installed;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import brivefen.appinfo.AppInfo;
import brivefen.appinfo.FileInfo;
import brivefen.appsbackup.AppListActivity;
import brivefen.appsbackup.R;
import brivefen.appsbackup.SearchListener;
import brivefen.baseutils.AppFileUtils;
import brivefen.baseutils.PrefsHelper;
import brivefen.sdcard.SdcardAppsFragment;

public class AppBackupFragment extends Fragment implements SearchListener {
    private AppListAdapter adapter;
    private LinearLayout bottomBar;
    private ProgressDialog progressDialog;

    private void initViews(View view) {
        RecyclerView list = (RecyclerView) view.findViewById(R.id.package_list);
        LinearLayoutManager llManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(llManager);
        list.addItemDecoration(new DividerItemDecoration(list.getContext(), llManager.getOrientation()));
        bottomBar = (LinearLayout) view.findViewById(R.id.bottom);
        TextView backup = (TextView) view.findViewById(R.id.txt_backup);
        TextView share = (TextView) view.findViewById(R.id.txt_share);
        TextView delete = (TextView) view.findViewById(R.id.txt_delete);
        // The adapter gets the activity's installed apps list itself, so filtering through the
        // adapter changes what that list holds. This fragment is passed in so rows can toggle the
        // bottom bar.
        adapter = new AppListAdapter((AppListActivity) getActivity(),
                ((AppListActivity) getActivity()).getInstalledApps(), this);
        list.setAdapter(adapter);
        progressDialog = new ProgressDialog(getActivity());
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares each selected app's installed package file, taken from its source path,
                // not a saved backup copy.
                ArrayList<String> files = new ArrayList<>();
                for (AppInfo info : ((AppListActivity) getActivity()).getSelectedApps()) {
                    files.add(info.getSourcePath());
                }
                shareBackups(files);
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> files = new ArrayList<>();
                for (AppInfo info : ((AppListActivity) getActivity()).getSelectedApps()) {
                    files.add(info.getPackageName());
                }
                uninstallPackages(files);
            }
        });

        backup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backupApps(((AppListActivity) getActivity()).getSelectedApps());
            }
        });
    }

    private void uninstallPackages(final ArrayList<String> packages) {
        for (String packageName : packages) {
            // Each call opens a separate system uninstall screen, so several selected apps bring
            // up one screen after another for the user to confirm.
            startUninstall(packageName);
        }
        adapter.notifyDataSetChanged();
    }

    private void startUninstall(final String packageName) {
        // A null name is skipped. Any exception from starting the screen, such as no app handling
        // the request, is printed, and the loop in uninstallPackages moves on to the next package.
        if (packageName != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_DELETE);
                intent.setData(Uri.parse("package:" + packageName));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void shareBackups(ArrayList<String> backupFiles) {
        AppFileUtils.shareFiles(getActivity(), backupFiles, 0);
    }

    private void backupApps(final ArrayList<AppInfo> apps) {
        progressDialog.setMessage(getString(R.string.taking_backup));
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each saved copy is inserted after the ones saved before it, so new backups lead
                // the backup list in selection order: backing up A then B gives A, B, then the
                // older entries. A copy that failed gets no entry.
                int saved = 0;
                for (int i = 0; i < apps.size(); i++) {
                    AppInfo info = apps.get(i);
                    // The name argument joins the app name, " v-" and the version name, so Notes
                    // at version 2.1 gives "Notes v-2.1". A null result means the copy failed, and
                    // that app gets no backup entry.
                    File file = AppFileUtils.copyToBackup(info.getSourcePath(), info.getName() + " v-" + info.getVersionName());
                    if (file == null)
                        continue;
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.setName(info.getName());
                    fileInfo.setPackageName(info.getPackageName());
                    fileInfo.setVersionName(info.getVersionName());
                    fileInfo.setPosition(info.getPosition());
                    fileInfo.setFile(file);
                    fileInfo.setIcon(info.getIcon());
                    ((AppListActivity) (getActivity())).getBackupFiles().add(saved++, fileInfo);
                }
                // True when any copy returned null. Three apps with one failed copy leave saved at
                // 2, so failed is true.
                final boolean failed = saved < apps.size();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((SdcardAppsFragment) ((AppListActivity) getActivity()).fragments.get(1)).refresh();
                        // The concatenation binds only to the success branch of the conditional.
                        // The saved path, which is the "path" preference defaulting to
                        // AppFileUtils.backupDir, therefore appears only when every copy
                        // succeeded, and a failure shows the failure text alone.
                        Toast.makeText(getActivity(), failed ? getString(R.string.backup_failed) : getString(R.string.susscess)
                                + " " + PrefsHelper.getString("path", AppFileUtils.backupDir), Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                });
            }

        }).

                start();
    }

    public void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_apk_back_up, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void filter(String query) {
        if (adapter != null) {
            adapter.filter(query);
        }
    }

    /**
     * Called by row holders after each selection change. False uses GONE, so the bar takes no
     * space, and bottomBar must already be set by initViews.
     */
    public void setBottomBarVisible(boolean v) {
        if (v)
            bottomBar.setVisibility(View.VISIBLE);
        else
            bottomBar.setVisibility(View.GONE);
    }

}
