package brivefen.sdcard;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import brivefen.CommonUtils;
import brivefen.adholder.AdViewHolder;
import brivefen.adholder.BaseViewHolder;
import brivefen.appinfo.FileInfo;
import brivefen.appsbackup.AppListActivity;
import brivefen.appsbackup.R;

/**
 * Adapter for list of apk files present in sdcard
 */
public class SdcardAppsAdapter extends RecyclerView.Adapter {
    public HashMap<Integer, Boolean> checkedItems = new HashMap<Integer, Boolean>();
    // 1: native ad row, 2: apk file row
    private int[] viewTypes = new int[]{1, 2};
    /**
     * Working copy used by filter(). It is seeded with the activity's list at construction.
     */
    private ArrayList<FileInfo> apps = new ArrayList<>();
    SdcardAppsFragment owner;
    private AppListActivity activity;
    private String query;

    public SdcardAppsAdapter(AppListActivity activity, SdcardAppsFragment owner) {
        this.owner = owner;
        this.activity = activity;
        this.apps.addAll(activity.getBackupFiles());
    }

    /**
     * Absolute paths of the files the activity reports as selected, in that order.
     */
    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> result = new ArrayList<>();
        for (FileInfo file : activity.getSelectedFiles()) {
            result.add(file.getFile().getAbsolutePath());
        }
        return result;
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = null;
        if (viewType == 1) {
            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_native_ads, parent, false);
            viewHolder = new AdViewHolder(rowView);
        } else if (viewType == 2) {
            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sdcrad_row, parent, false);
            viewHolder = new InstalledAppHolder(rowView);
        }else {
             // Any other view type falls back to a file row.
             viewHolder = new InstalledAppHolder(activity.getLayoutInflater().inflate(R.layout.sdcrad_row,parent,false));
        }
        
        return viewHolder;
    }

    /**
     * Filtering rewrites the activity's list in place. Everything that reads getBackupFiles() then
     * sees only the matches.
     */
    public void filter(String charText) {
        query = charText.toLowerCase(Locale.getDefault());
         Log.i("search sdcard apps==",query);
        activity.getBackupFiles().clear();
        // An empty query puts every file held in apps back.
        if (query.length() == 0) {
            activity.getBackupFiles().addAll(apps);
        } else {
            for (FileInfo file : apps) {
                // Case-insensitive substring match on the app name, using the default locale.
                if (file.getName().toLowerCase(Locale.getDefault()).contains(query)) {
                    activity.getBackupFiles().add(file);
                }
            }
        }
        //calling this method ensures that the result is immediately displayed in UI
        notifyDataSetChanged();
    }

    /**
     * An ad row stands between files, so a file row's position counts the ad rows before it.
     */
    public void bindHolder(BaseViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == 1) {
            AdViewHolder adHolder = (AdViewHolder) holder;
            adHolder.loadAd();

        } else if (viewType == 2) {
            InstalledAppHolder fileHolder = (InstalledAppHolder) holder;
            int index = position - (position > 0 && CommonUtils.isNetworkAvailable(activity) ? (position - 1) / 10 : 0);
            // query stays null until filter() has run once.
            fileHolder.bind(activity, activity.getBackupFiles().get(index), this, owner,index,query);


        }
    }

    @Override
    public int getItemCount() {
        // An ad row comes after the first ten files and after each nine more.
        int files = activity.getBackupFiles().size();
        return files + (CommonUtils.isNetworkAvailable(activity) ? (files - 2) / 9 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        Log.d("test==", "getItemViewType: " + position);
        // Every tenth position except 0 becomes an ad row, but only while a network is available.
        // With 25 files, positions 10 and 20 are ads, and 27 rows are shown.
        if(position!=0&&position % 10 == 0&&CommonUtils.isNetworkAvailable(activity))
        {
            return viewTypes[0];
        }else{
            return viewTypes[1];
        }
        
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

   
}
