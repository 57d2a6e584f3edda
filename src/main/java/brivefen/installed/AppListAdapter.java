/*
 * Feeds installed apps to a RecyclerView and inserts native ad rows among them while the network
 * is available. apps is the constructor's list that rows are read from, and filteredApps is a full
 * copy taken at construction that filter rebuilds apps from. Positions are mapped back to app
 * indexes in bindHolder, so getItemCount, getItemViewType and bindHolder must agree on where ad
 * rows fall.
 */
package brivefen.installed;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import brivefen.CommonUtils;
import brivefen.adholder.AdViewHolder;
import brivefen.adholder.BaseViewHolder;
import brivefen.appinfo.AppInfo;
import brivefen.appsbackup.AppListActivity;
import brivefen.appsbackup.R;

public class AppListAdapter extends RecyclerView.Adapter  {
    /**
     * Type 1 is an ad row and type 2 an app row; createHolder and bindHolder test these same
     * numbers.
     */
    private int[] viewTypes = {1,2};
    private AppListActivity activity;
    private List<AppInfo> apps;
    private String query;
    private ArrayList<AppInfo> filteredApps;
    private AppBackupFragment listener;

    public AppListAdapter(AppListActivity a, List<AppInfo> models, AppBackupFragment l) {
        this.activity = a;
        this.apps = models;
        filteredApps = new ArrayList<>();
        listener = l;
        filteredApps.addAll(models);
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        if (viewType==1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_native_ads, parent, false);
            holder = new AdViewHolder(itemView);
        } else  if (viewType==2) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.installed_apps, parent, false);
            holder = new BackupAppHolder(itemView);
        } else {
            // Any other type gets a plain holder, which bindHolder leaves unbound.
            holder = new BaseViewHolder(activity.getLayoutInflater().inflate(R.layout.installed_apps, parent, false));
        }
        return holder;
    }
    public void filter(String q) {
        // The query is lowercased once and stored, so every app holder receives it lowercased for
        // highlighting.
        q = q.toLowerCase(Locale.getDefault());
        query = q;
        Log.i("installed apps==", query);
        // apps is cleared and refilled from the full copy on each call, so widening a search
        // brings back apps an earlier query removed. An empty query restores all of them, and
        // matching is a case-insensitive substring test on the name.
        apps.clear();
        if (q.length() == 0) {
            apps.addAll(filteredApps);
        } else {
            for (AppInfo model : filteredApps) {
                if (model.getName().toLowerCase(Locale.getDefault()).contains(q)) {
                    apps.add(model);
                }
            }
        }
        notifyDataSetChanged();
    }
    public void bindHolder(BaseViewHolder holder, final int position) {
        int type = holder.getItemViewType();
        if (type==1) {
            AdViewHolder adHolder = (AdViewHolder) holder;
            adHolder.loadAd();
        } else  if (type==2){
            BackupAppHolder h = (BackupAppHolder) holder;
            // the ad rows before this one hold no app
            int index = position - (position > 0 && CommonUtils.isNetworkAvailable(activity) ? (position - 1) / 10 : 0);
            final AppInfo model = apps.get(index);
            h.bind(model, activity,index,query,listener);
        }
    }

    /**
     * Apps plus the ad rows between them: one after the first ten apps and after each nine more.
     */
    @Override
    public int getItemCount() {
        // With 20 apps and the network up this gives 20 + 2 = 22 rows. With 0 or 1 apps, Java's
        // truncating division adds no ad rows.
        return apps.size() + (CommonUtils.isNetworkAvailable(activity) ? (apps.size() - 2) / 9 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        Log.d("test==", "getItemViewType: "+position);
        // every tenth row is an ad row when the network is available
        if (position!=0&&position%10==0&&CommonUtils.isNetworkAvailable(activity)) {
            // Position 0 is never an ad; 10, 20, 30 and so on are, but only while the network
            // check passes, so a position's type and the count can change between calls.
            return viewTypes[0];
        }
        return viewTypes[1];
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BaseViewHolder viewHolder= (BaseViewHolder) holder;
            bindHolder(viewHolder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }
}
