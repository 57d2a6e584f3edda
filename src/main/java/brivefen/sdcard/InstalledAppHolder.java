/*
 * Binds one saved backup file to a row of the backup list and turns taps on the row or its
 * checkbox into selection changes. Each tap updates the checkbox, the file's selected flag, the
 * adapter's checkedItems entry for the row position and the activity's selected files together.
 * The bar of SdcardAppsFragment is shown or hidden from the size of checkedItems, not from the
 * selected files list, so both must stay in step. A non-empty search query colors its first match
 * in the name.
 */
package brivefen.sdcard;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import brivefen.CommonUtils;
import brivefen.adholder.BaseViewHolder;
import brivefen.appinfo.FileInfo;
import brivefen.appsbackup.AppListActivity;
import brivefen.appsbackup.R;
import brivefen.baseutils.AppBackupApplication;

public class InstalledAppHolder extends BaseViewHolder {
    private TextView appName, version, path, size,date;
    private ImageView appIcon;
    private RelativeLayout container;
    private CheckedTextView checkBox;

    public InstalledAppHolder(View itemView) {
        super(itemView);
        appName = (TextView) itemView.findViewById(R.id.txt_appname);
        version = (TextView) itemView.findViewById(R.id.txt_version);
        size = (TextView) itemView.findViewById(R.id.txt_size);
        appIcon = (ImageView) itemView.findViewById(R.id.app_image);
        path = (TextView) itemView.findViewById(R.id.txt_path);
        checkBox = (CheckedTextView) itemView.findViewById(R.id.chbox_contact);
        // The field keeps whatever setFontStyle returns, replacing the view found just above.
        checkBox = (CheckedTextView) CommonUtils.setFontStyle(checkBox, "f");
        container = (RelativeLayout) itemView.findViewById(R.id.parent);
        date = (TextView) itemView.findViewById(R.id.txt_date);

    }

    /**
     * Name, icon, path and date come from the activity's backup list at position, while version
     * and size come from file, so file must be that same element.
     */
    public void bind(final AppListActivity activity, final FileInfo file, final SdcardAppsAdapter adapter, final SdcardAppsFragment fragment, final int position, String q) {
        Drawable icon = activity.getBackupFiles().get(position).getIcon();
        String realName = activity.getBackupFiles().get(position).getName();
        appIcon.setImageDrawable(icon);
        appName.setText(realName);
        path.setText(activity.getBackupFiles().get(position).getFile().getPath());
        version.setText(activity.getString(R.string.version) + ": " + file.getVersionName());
        // The date is the last-modified time of the saved file, formatted by
        // CommonUtils.formatDate.
        date.setText(CommonUtils.formatDate(activity.getBackupFiles().get(position).getFile().lastModified()));
        // The same truncating arithmetic as the installed-app row applies: 512,000 bytes show as
        // 500 KB, and 5,242,880 bytes are 5120 KB and show as 5 MB.
        int s = (int) file.getFile().length() / 1024;
        if (s <= 1024) {
            size.setText(activity.getString(R.string.size) + " " + s + " KB");
        } else {
            size.setText(activity.getString(R.string.size) + " " + s / 1024 + " MB");
        }
        // Each bind resets a reused row's check and color from the file's stored flag.
        if (file.isSelected()) {
            checkBox.setChecked(true);
            checkBox.setTextColor(AppBackupApplication.getInstance().getResources().getColor(R.color.colorAccent));
        } else {
            checkBox.setTextColor(AppBackupApplication.getInstance().getResources().getColor(R.color.light_black));
            checkBox.setChecked(false);
        }
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.bounce);
                if (checkBox.isChecked()) {
                    checkBox.setTextColor(activity.getResources().getColor(R.color.light_black));
                    checkBox.startAnimation(animation);
                    checkBox.setChecked(false);
                    file.setSelected(false);
                    // checkedItems is keyed by row position, so this removes the entry this row
                    // added. Selecting rows 3 and 7 gives a size of 2, and clearing both returns
                    // it to 0, which hides the bar.
                    adapter.checkedItems.remove(position);
                    activity.getSelectedFiles().remove(file);
                } else {
                    adapter.checkedItems.put(position,true);
                    checkBox.startAnimation(animation);
                    checkBox.setChecked(true);
                    checkBox.setTextColor(activity.getResources().getColor(R.color.colorAccent));
                    file.setSelected(true);
                    activity.getSelectedFiles().add(file);
                }
                if (adapter.checkedItems.size() > 0) {
                    fragment.setBottomBarVisible(true);
                } else {
                    fragment.setBottomBarVisible(false);
                }

            }
        });


        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.bounce);
                // Performs the same toggle as the row listener on the same file and position, so a
                // tap on either view flips the selection once.
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                    file.setSelected(false);
                    checkBox.startAnimation(animation);
                    checkBox.setTextColor(activity.getResources().getColor(R.color.light_black));
                    adapter.checkedItems.remove(position);
                    activity.getSelectedFiles().remove(file);
                } else {
                    activity.getSelectedFiles().add(file);
                    adapter.checkedItems.put(position,true);
                    checkBox.setChecked(true);
                    checkBox.startAnimation(animation);
                    checkBox.setTextColor(activity.getResources().getColor(R.color.colorAccent));
                    file.setSelected(true);
                }
                if (adapter.checkedItems.size() > 0) {
                    fragment.setBottomBarVisible(true);
                } else {
                    fragment.setBottomBarVisible(false);
                }
            }
        });

        // highlight the part of the name that matches the search query
        if(!TextUtils.isEmpty(q)&&appName.getText().toString().toLowerCase().contains(q.toLowerCase())) {
            Spannable spannable = Spannable.Factory.getInstance().newSpannable(appName.getText().toString());
            spannable.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.holo_blue)),
                    appName.getText().toString().toLowerCase()
                        .indexOf(q.toLowerCase()),
                    appName.getText().toString().toLowerCase()
                        .indexOf(q.toLowerCase()) + q.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            appName.setText(spannable);
        }
    }


}
