/*
 * Feeds the sort options into the dialog's RecyclerView, one sort_row layout per option. Each row
 * also gets the owning SortDialog so that a tap can close it.
 */
package brivefen.sort;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import brivefen.appsbackup.R;

public class SortAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<SortOption> options;
    private SortDialog dialog;

    public SortAdapter(ArrayList<SortOption> options, Context context, SortDialog dialog) {
        this.context = context;
        // The list is kept by reference, not copied, so the count always follows that same list
        // object.
        this.options = options;
        this.dialog=dialog;
    }

    @Override
    public SortViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.sort_row, parent, false);
        return new SortViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((SortViewHolder) holder, position);
    }

    /**
     * Hands the row the context, the option at this position and the dialog. The row's click
     * handlers cast the context to AppListActivity, so this adapter needs that activity as its
     * context.
     */
    public void bindRow(SortViewHolder holder, int position) {
        holder.bind(context, options.get(position), dialog);
    }
}
