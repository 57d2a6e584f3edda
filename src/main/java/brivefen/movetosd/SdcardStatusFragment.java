/*
 * Fills a grid from AppsToSDCardActivity.getInternalApps() and sets a status line from whether
 * primary external storage is removable. onCreateView sets up the status line, then the adapter,
 * then the tap handler. The adapter and the handler index the same list by position, and every
 * access casts getActivity() to AppsToSDCardActivity.
 */
package brivefen.movetosd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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
 * Shows a storage status line and a grid of the apps returned by getInternalApps(). Tapping an app
 * opens its system App info screen.
 */
public class SdcardStatusFragment extends Fragment {

     /**
      * Environment.isExternalStorageRemovable() reports whether primary external storage is
      * removable; true picks the inserted text in green, false the not-inserted text in red.
      */
     private void updateSdStatus(TextView textView) {
        boolean isSdAvailable =  Environment.isExternalStorageRemovable();


        if (isSdAvailable) {
             textView.setText(getString(R.string.sdCard_inserted));
             textView.setTextColor(getResources().getColor(R.color.green));
        }
        else
        {
            textView.setText(getString(R.string.sdCard_not_inserted));
             textView.setTextColor(getResources().getColor(R.color.red));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
     }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_move_to_sdcard, container, false);
        TextView statusText = (TextView)rootView.findViewById(R.id.movetosdcard);
        // The layout's message TextView serves as the status line; it is set to GONE before
        // updateSdStatus fills its text and color, and nothing here makes it visible again.
        statusText.setVisibility(View.GONE);
        updateSdStatus(statusText);

        GridView gridView = (GridView)rootView.findViewById(R.id.app_to_sd_grid);
        // As in the other grid, 0 is passed as the resource because getView inflates grid_row_item
        // itself.
        gridView.setAdapter(new SdcardGridAdapter(getActivity(),0,((AppsToSDCardActivity)getActivity()).getInternalApps()));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                     Intent i = new Intent( Settings.ACTION_APPLICATION_DETAILS_SETTINGS );
                     i.addCategory( Intent.CATEGORY_DEFAULT );
                     // The position indexes getInternalApps() directly, so that list must keep its
                     // order while the grid is shown.
                     i.setData( Uri.parse( "package:" + ((AppsToSDCardActivity)getActivity()).getInternalApps().get(position).getPackageName() ) );
                    // The Fragment's startActivity is used, so the settings screen opens on top of
                    // the host activity.
                    startActivity( i );
                } 
    });
       


        return rootView;
    }


    private class SdcardGridAdapter extends ArrayAdapter<AppInfo> {
        int resource;
        Context context;
        /**
         * The constructor replaces this with the list given to ArrayAdapter, so indices here agree
         * with getCount().
         */
        List<AppInfo> apps = new ArrayList<AppInfo>();

        public SdcardGridAdapter(Context context, int resource,
                         List<AppInfo> list) {

            super(context, resource, list);

            this.resource = resource;
            this.context = context;
          this.apps = list;

        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            View row = view;
            // A recycled row is reused; a new one is inflated only when view is null, with
            // attachToRoot false since the GridView adds it.
            if(row == null) {
                // The context passed in is getActivity(), which is why the cast to Activity holds.
                LayoutInflater inflater = ((Activity)context).getLayoutInflater();
                row = inflater.inflate(R.layout.grid_row_item, parent, false);
            }

            // A fresh holder on each call, never attached to the row; it only groups the two
            // looked-up views.
            SdcardGridHolder holder = new SdcardGridHolder();
             holder.nameView = (TextView)row.findViewById(R.id.appName);
             holder.iconView = (ImageView)row.findViewById(R.id.item_image);

            holder.iconView.setImageDrawable(apps.get(position).getIcon());
            holder.nameView.setText(apps.get(position).getName());

            return row;
        }


        class SdcardGridHolder {
            TextView nameView;
             ImageView iconView;
        }
    }

}
