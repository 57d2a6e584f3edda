/*
 * Shows the host activity's SD card apps in a grid, so it must be hosted by AppsToSDCardActivity,
 * since every access casts getActivity() to that class. onCreateView chooses between the grid and
 * a message. The private ArrayAdapter draws icon and name rows from the same list the tap handler
 * reads by position.
 */
package brivefen.movetosd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import brivefen.appinfo.AppInfo;
import brivefen.appsbackup.AppsToSDCardActivity;
import brivefen.appsbackup.R;

/**
 * Grid of the apps returned by AppsToSDCardActivity.getSdCardApps(). Tapping one opens that app's
 * system App info screen.
 */
public class MoveToSdFragment extends Fragment{


      /**
       * Only forwards to the superclass; all view setup happens in onCreateView.
       */
      @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
     }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_move_to_sdcard, container, false);
        TextView textView = (TextView)rootView.findViewById(R.id.movetosdcard);
        final GridView gridView = (GridView)rootView.findViewById(R.id.app_to_sd_grid);
        // An empty list shows the no_apps_in_Sdcard message in place of the grid; the adapter and
        // the tap handler each read getSdCardApps() again.
        if (((AppsToSDCardActivity)getActivity()).getSdCardApps().size() != 0) {
            gridView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
            // The resource argument 0 is never inflated, because getView inflates grid_row_item
            // itself.
            gridView.setAdapter(new MoveToSdGridAdapter(getActivity(),0,((AppsToSDCardActivity)getActivity()).getSdCardApps()));
        }
        else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(getResources().getString(R.string.no_apps_in_Sdcard));
        }
        
        // The listener is attached in both branches; with an empty list the grid has no items, so
        // it has nothing to fire on.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent i = new Intent( Settings.ACTION_APPLICATION_DETAILS_SETTINGS );
                i.addCategory( Intent.CATEGORY_DEFAULT );
                // The package: URI names the app whose App info page the settings action opens;
                // tapping position 3 picks the fourth entry of getSdCardApps().
                i.setData( Uri.parse( "package:" + ((AppsToSDCardActivity)getActivity()).getSdCardApps().get(position).getPackageName() ) );
                startActivity( i );
            }
        });
        
        return rootView;
    }

    private class MoveToSdGridAdapter extends ArrayAdapter<AppInfo> {
        int resource;
        Context context;
        /**
         * Starts empty, but the constructor replaces it with the caller's list, the same one
         * ArrayAdapter holds, so get(position) agrees with getCount().
         */
        List<AppInfo> apps = new ArrayList<AppInfo>();

        public MoveToSdGridAdapter(Context context, int resource,
                           List<AppInfo> list) {

            super(context, resource, list);

            this.resource = resource;
            this.context = context;
            this.apps = list;

        }


        @Override
        public View getView(int position, View view, ViewGroup parent) {
            View row = view;
            // A recycled row arrives in view and is reused; only when none is offered is
            // grid_row_item inflated, with attachToRoot false since the GridView adds the row.
            if(row == null) {
                LayoutInflater inflater = ((Activity)context).getLayoutInflater();
                row = inflater.inflate(R.layout.grid_row_item, parent, false);
            }

            // The holder is rebuilt on every call and never stored on the row, so each bind looks
            // up both child views again.
            MoveToSdGridHolder holder = new MoveToSdGridHolder();
            holder.nameView = (TextView)row.findViewById(R.id.appName);
             holder.iconView = (ImageView)row.findViewById(R.id.item_image);

           holder.iconView.setImageDrawable(apps.get(position).getIcon());
            holder.nameView.setText(apps.get(position).getName());

            return row;
        }


        class MoveToSdGridHolder {
            TextView nameView;
             ImageView iconView;
        }
    }

}
