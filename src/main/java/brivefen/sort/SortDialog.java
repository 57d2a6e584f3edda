/*
 * Dialog that lists three sort choices (name, date and size) as rows in a vertical RecyclerView.
 * Each row offers two directions.
 */
package brivefen.sort;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import brivefen.appsbackup.R;

public class SortDialog extends DialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sort_dilaog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The title comes from a string resource and is set on the dialog window only once its
        // view exists.
        getDialog().setTitle(getString(R.string.sort_by));
        RecyclerView recyclerList = (RecyclerView) view.findViewById(R.id.rcv_dialog);
        recyclerList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The option names come from string resources. SortViewHolder matches them against
        // KEY_SORT_NAME and stores them there, and it stores the chosen left or right label under
        // KEY_SORT_ORDER. Changing any of these strings therefore changes the values that get
        // saved and compared.
        ArrayList<SortOption> options = new ArrayList<>(3);
        options.add(new SortOption(getString(R.string.name), "A-Z", "Z-A"));
        options.add(new SortOption(getString(R.string.date), "Asc", "Desc"));
        options.add(new SortOption(getString(R.string.sort_size), getString(R.string.small), getString(R.string.large)));

        //Initiating the adapter
        SortAdapter adapter = new SortAdapter(options, getActivity(), this);
        // The adapter was given getActivity() as its context, and the rows cast it to
        // AppListActivity, so this dialog works only when shown from that activity.
        recyclerList.setAdapter(adapter);
        super.onViewCreated(view, savedInstanceState);
    }
}
