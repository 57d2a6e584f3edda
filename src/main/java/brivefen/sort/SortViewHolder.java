/*
 * Binds one sort-option row. It shows the option name and its two direction labels. If this row is
 * the saved option, it highlights the saved direction. On a tap it closes the dialog, records the
 * choice through PrefsHelper and asks AppListActivity to sort again.
 */
package brivefen.sort;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import brivefen.appsbackup.AppListActivity;
import brivefen.appsbackup.R;
import brivefen.baseutils.PrefsHelper;

public class SortViewHolder extends RecyclerView.ViewHolder {

    private TextView leftText;
    private TextView rightText;
    private TextView nameText;

    public SortViewHolder(View itemView) {
        super(itemView);
        leftText = (TextView) itemView.findViewById(R.id.txt_left);
        rightText = (TextView) itemView.findViewById(R.id.txt_right);
        nameText = (TextView) itemView.findViewById(R.id.txt_name);
    }

    /**
     * The context must be an AppListActivity, since both click handlers cast it to one.
     */
    public void bind(final Context context, final SortOption option, final SortDialog dialog) {
        nameText.setText(option.getName());
        leftText.setText(option.getLeftText());
        rightText.setText(option.getRightText());


        // A row is highlighted only if the saved name matches its option name, ignoring case. When
        // nothing is saved, the default "name" matches only an option labelled "name". On the
        // matching row, a saved order equal to the left label highlights the left button. Any
        // other value, including the empty default, highlights the right one: with "Z-A" saved,
        // the Name row lights up its right button.
        if (PrefsHelper.getString("KEY_SORT_NAME", "name").equalsIgnoreCase(option.getName())) {
            if (PrefsHelper.getString("KEY_SORT_ORDER", "").equalsIgnoreCase(option.getLeftText())) {
                leftText.setTextColor(context.getResources().getColor(R.color.white));
                leftText.setBackgroundResource(R.drawable.back_squre);
            }else{
                rightText.setTextColor(context.getResources().getColor(R.color.white));
                rightText.setBackgroundResource(R.drawable.back_squre);
            }
        }

        // Dismisses first, then saves the choice, then calls sortApps.
        leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    dialog.dismiss();
                    leftText.setTextColor(context.getResources().getColor(R.color.white));
                    leftText.setBackgroundResource(R.drawable.back_squre);
                    // Both keys are written before sortApps so that it reads the new choice.
                    PrefsHelper.putString("KEY_SORT_ORDER", option.getLeftText());
                    PrefsHelper.putString("KEY_SORT_NAME", option.getName());

                ((AppListActivity) context).sortApps();
            }
        });

        // Mirrors the left handler but stores the right label, for example "Desc" or the
        // large-size string.
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                rightText.setTextColor(context.getResources().getColor(R.color.white));
                rightText.setBackgroundResource(R.drawable.back_squre);
                // Written before sortApps, for the same reason as the left button.
                PrefsHelper.putString("KEY_SORT_ORDER", option.getRightText());
                PrefsHelper.putString("KEY_SORT_NAME", option.getName());
                ((AppListActivity)context).sortApps();



            }
        });
    }
}
