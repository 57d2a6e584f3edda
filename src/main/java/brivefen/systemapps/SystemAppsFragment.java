/*
 * Lists the device's system packages. initViews shows a progress bar and starts a worker thread.
 * The thread clears and refills the activity's system-app list through loadApps, then builds
 * AppListAdapter over that same list on the UI thread. SearchListener.filter rewrites the list in
 * place from a snapshot, so the row index used by getView and by the context menu refers to the
 * filtered order. Tapping a row stores its position and opens a context menu whose actions back up
 * the APK on a worker thread or share its path.
 */
package brivefen.systemapps;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import brivefen.appinfo.AppInfo;
import brivefen.appsbackup.AppListActivity;
import brivefen.appsbackup.R;
import brivefen.appsbackup.SearchListener;
import brivefen.baseutils.AppFileUtils;

/**
 * Lists system packages. The list object is AppListActivity.getSystemApps(), which is shared with the
 * activity and is the list the adapter filters.
 */
public class SystemAppsFragment extends Fragment implements SearchListener {
    private ListView appList;
    private ProgressBar progressBar;
    private AppListAdapter adapter;
    /**
     * Set on each tap before the context menu opens. onCreateContextMenu and onContextItemSelected
     * both read it to index the current, possibly filtered, list.
     */
    private int selectedPosition;
    /**
     * The lower-cased last query, written by filter and read by getView to highlight matches. It
     * stays null until the first filter call, and getView skips highlighting while it is null or
     * empty.
     */
    private String searchText;


    class AppListAdapter extends ArrayAdapter {
        private Context context;
        private List<AppInfo> items = null;
        private ArrayList<AppInfo> allItems;

        public AppListAdapter(Context context, int textViewId, List<AppInfo> items) {
            super(context, textViewId, items);
            this.context = context;
            this.items = items;

            // A snapshot of the entries at construction time. filter always rebuilds items from
            // this copy, not from the live list.
            allItems = new ArrayList<>();
            allItems.addAll(items);
        }

        /**
         * Lower-cases the query with the default locale, then keeps entries whose lower-cased
         * label contains it. For example, "cam" keeps "Camera". An empty query restores the whole
         * snapshot. notifyDataSetChanged then redraws the rows.
         */
        private void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            searchText = charText;
            Log.i("searchText apps==", searchText);
            // items is the activity's own list object, so it is emptied and refilled here, and the
            // activity sees the filtered result.
            items.clear();
            if (charText.length() == 0) {
                items.addAll(allItems);
            } else {
                for (AppInfo appInfo : allItems) {
                    if (appInfo.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                        items.add(appInfo);
                    }
                }
            }
            notifyDataSetChanged();
        }


        public AppInfo getItemAt(int position) {
            // ArrayAdapter reads from the list given to its constructor, which is the same object
            // as items.
            return (AppInfo) super.getItem(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {

            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        class AppRowHolder {
            TextView nameText;
            TextView detailText;
            ImageView iconView;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            AppRowHolder holder;
            Drawable appIcon;

            // A recycled row keeps its AppRowHolder in the view tag, so only new rows are inflated
            // and looked up.
            View row = convertView;
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.backup_adapter, parent, false);
                holder = new AppRowHolder();
                holder.nameText = (TextView) row.findViewById(R.id.textView);
                holder.detailText = (TextView) row.findViewById(R.id.textView2);
                holder.iconView = (ImageView) row.findViewById(R.id.imageView);
                row.setTag(holder);
            } else {
                holder = (AppRowHolder) row.getTag();
            }
            // getSystemApps() is the same object as items, so this index follows the adapter's
            // current filtered order.
            appIcon = ((AppListActivity) getActivity()).getSystemApps().get(position).getIcon();

            String appName = ((AppListActivity) getActivity()).getSystemApps().get(position).getName();

            // The plain label is set first, so a highlight left over from a recycled row is
            // replaced on every bind.
            holder.nameText.setText(appName);

            if (!TextUtils.isEmpty(searchText)) {
                // Colours the first case-insensitive occurrence of the query. For the query "cam"
                // and the label "Camera", indexOf gives 0, so characters 0 to 3 turn blue.
                if (holder.nameText.getText().toString().toLowerCase().contains(searchText.toLowerCase())) {

                    Spannable span = Spannable.Factory
                            .getInstance()
                            .newSpannable(
                                    holder.nameText.getText().toString());
                    span.setSpan(
                            new ForegroundColorSpan(context.getResources().getColor(R.color.holo_blue)),
                            holder.nameText
                                    .getText()
                                    .toString()
                                    .toLowerCase()
                                    .indexOf(searchText.toLowerCase()),
                            holder.nameText
                                    .getText()
                                    .toString()
                                    .toLowerCase()
                                    .indexOf(searchText.toLowerCase())
                                    + searchText.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.nameText.setText(span);

                }
            }


            holder.iconView.setImageDrawable(appIcon);
            // String concatenation turns a null versionName into the text "null".
            holder.detailText.setText("" + ((AppListActivity) getActivity()).getSystemApps().get(position).getVersionName());
            return row;
        }
    }

    /**
     * Runs on the worker thread. It asks the package manager for every installed package and keeps
     * those that AppFileUtils.isSystemApp accepts. For each one it appends an AppInfo built from
     * the package label, names, version, APK path and icon.
     */
    private void loadApps() {

        List<PackageInfo> packs = getActivity().getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
        for (PackageInfo pi : packs) {
            // getActivity() is checked for each package because the fragment can be detached while
            // this loop runs.
            if (AppFileUtils.isSystemApp(pi) && getActivity() != null) {
                AppInfo appInfo = new AppInfo();

                appInfo.setName(pi.applicationInfo.loadLabel(getActivity().getPackageManager()).toString());
                appInfo.setPackageName(pi.packageName);
                appInfo.setVersionName(pi.versionName);
                appInfo.setVersionCode(pi.versionCode);
                appInfo.setSourcePath(pi.applicationInfo.publicSourceDir);
                // The APK path is wrapped in a File so that the size comparators can read its
                // length.
                appInfo.setFile(new File(pi.applicationInfo.publicSourceDir));
                appInfo.setIcon(pi.applicationInfo.loadIcon(getActivity().getPackageManager()));
                ((AppListActivity) getActivity()).getSystemApps().add(appInfo);
            }
        }

    }

    private void initViews(View v) {
        appList = (ListView) v.findViewById(R.id.system_app_list);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);


        // The progress bar stays up, and the list stays hidden, until the worker posts the
        // adapter.
        progressBar.setVisibility(View.VISIBLE);
        appList.setVisibility(View.GONE);

        Runnable run = new Runnable() {

            @Override
            public void run() {
                try {


                    ((AppListActivity) getActivity()).getSystemApps().clear();

                    // The list is cleared just before loading, so creating the view again does not
                    // append each package a second time.
                    loadApps();

                } catch (Exception e) {
                    // A failure here is only printed. The UI still switches to the list and shows
                    // whatever was loaded before the exception.
                    e.printStackTrace();
                }
                // The fragment may have been detached while loading, so the UI update is skipped.
                // It keeps the activity it found, as it may be detached before the update runs.
                final AppListActivity activity = (AppListActivity) getActivity();
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        appList.setVisibility(View.VISIBLE);
                        // The adapter exists only from this point on, so filter calls made before
                        // loading finishes are ignored.
                        adapter = new AppListAdapter(activity, 0, activity.getSystemApps());

                        appList.setAdapter(adapter);
                    }
                });
            }
        };
        new Thread(run).start();
        appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                selectedPosition = position;
                // Registering on every tap keeps the menu available after onPause has unregistered
                // it.
                registerForContextMenu(appList);
                parent.showContextMenuForChild(view);

            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(
                R.layout.system_apps, container, false);
        initViews(v);

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration done in the item click handler.
        unregisterForContextMenu(appList);
    }

    @Override
    public void filter(String newText) {
        // The adapter is null until the background load has posted it.
        if (adapter != null) {
            adapter.filter(newText);
        }
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.system_app_backup:
                // The copy runs off the UI thread. The toast appears once the copy has finished,
                // and says whether it failed.
                final AppListActivity activity = (AppListActivity) getActivity();
                final AppInfo app = activity.getSystemApps().get(selectedPosition);
                final Thread backupThread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // A null result from copyToBackup is taken as failure, and the toast then
                        // shows the backup_failed text. Otherwise it shows the app name followed
                        // by the success text.
                        final File file = AppFileUtils.copyToBackup(app.getSourcePath(), app.getName());
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, file == null ? activity.getString(R.string.backup_failed) : app.getName() + activity.getString(R.string.apkbackupat),
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
                backupThread.start();


                break;
            case R.id.system_app_share:

                // Shares the APK path of the selected entry, indexed in the same filtered order
                // that getView shows.
                AppFileUtils.shareFile(getActivity(), ((AppListActivity) getActivity()).getSystemApps().get(selectedPosition).getSourcePath(),1);

                break;

            default:

                Log.d("test", "isfrom onContextItemSelected===1");
                Log.d("test", "isfrom onContextItemSelected===" + item.getItemId());

        }
        return super.onContextItemSelected(item);

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);
        // The header shows the name and scaled icon of the entry at selectedPosition, which the
        // tap handler set just before the menu opened.
        menu.setHeaderTitle(((AppListActivity) getActivity()).getSystemApps().get(selectedPosition).getName());
        menu.setHeaderIcon(AppFileUtils.scaleIcon(getActivity(), (((AppListActivity) getActivity()).getSystemApps().get(selectedPosition).getIcon())));
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.systemapps_menu, menu);

    }


}
