/*
 * Binds one installed app to a list row and turns taps on the row or its checkbox into changes of
 * the activity's selection. Each tap flips the checkbox, the app's selected flag and its
 * membership in getSelectedApps() together. It then shows the fragment's bottom bar when anything
 * is selected and hides it when nothing is. When a search query is set, the first match inside the
 * app name is colored.
 */
package brivefen.installed;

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
import brivefen.appinfo.AppInfo;
import brivefen.appsbackup.AppListActivity;
import brivefen.appsbackup.R;
import brivefen.baseutils.AppBackupApplication;

/**
 * Row for one installed app. Its checkbox reflects isSelected(), which both click handlers set
 * together with the activity's selected apps.
 */
public class BackupAppHolder extends BaseViewHolder {

    private TextView appName, version, packageName, size;
    private ImageView icon;
    private RelativeLayout container;
    private CheckedTextView checkBox;

    public BackupAppHolder(final View itemView) {
        super(itemView);

        appName = (TextView) itemView.findViewById(R.id.txt_appname);
        version = (TextView) itemView.findViewById(R.id.txt_version);
        icon = (ImageView) itemView.findViewById(R.id.app_image);
        checkBox = (CheckedTextView) itemView.findViewById(R.id.chbox_contact);
        // The field keeps whatever setFontStyle returns, replacing the view found just above.
        checkBox = (CheckedTextView) CommonUtils.setFontStyle(checkBox, "f");
        container = (RelativeLayout) itemView.findViewById(R.id.parent);
        size = (TextView) itemView.findViewById(R.id.txt_size);
        packageName = (TextView) itemView.findViewById(R.id.txt_packagename);

    }

    public void bind(final AppInfo apk, final AppListActivity activity, final int position, String q, final AppBackupFragment fragment) {
        // Name, icon and version come from getInstalledApps() at position, while package name,
        // size and selection come from apk. apk must therefore be that same entry, which
        // AppListAdapter ensures by passing the index it read apk from.
        final String realName = activity.getInstalledApps().get(position).getName();
        Drawable drawable = activity.getInstalledApps().get(position).getIcon();
        appName.setText(realName);
        icon.setImageDrawable(drawable);
        version.setText(activity.getString(R.string.version) + ": " + activity.getInstalledApps().get(position).getVersionName());
        packageName.setText(apk.getPackageName());
        // Bytes become whole kilobytes, then whole megabytes above 1024 KB, truncating each time.
        // 1,048,576 bytes show as 1024 KB, while 2,621,440 bytes are 2560 KB and show as 2 MB.
        int s = (int) apk.getFile().length() / 1024;
        if (s <= 1024) {
            size.setText(activity.getString(R.string.size) + " " + s + " KB");
        } else {
            size.setText(activity.getString(R.string.size) + " " + s / 1024 + " MB");
        }
        // A reused row resets its check and color from the app's stored flag, so a row scrolled
        // back into view shows that app's state.
        if (apk.isSelected()) {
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
                // The toggle follows what the checkbox shows, not apk.isSelected(). The two agree
                // because bind and both listeners always set them together.
                if (checkBox.isChecked()) {
                    checkBox.setTextColor(activity.getResources().getColor(R.color.light_black));
                    checkBox.startAnimation(animation);
                    checkBox.setChecked(false);
                    apk.setSelected(false);

                    activity.getSelectedApps().remove(apk);
                } else {
                    checkBox.startAnimation(animation);
                    checkBox.setChecked(true);
                    checkBox.setTextColor(activity.getResources().getColor(R.color.colorAccent));
                    apk.setSelected(true);
                    activity.getSelectedApps().add(apk);
                }
                // Visibility depends on the activity's whole selection, so deselecting one app
                // keeps the bar shown while others remain selected.
                if (!activity.getSelectedApps().isEmpty()) {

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
                // This listener reads the app from getInstalledApps() at the bound position, while
                // the row listener uses apk. Both reach the same entry as long as the list has not
                // changed since bind.
                AppInfo app = activity.getInstalledApps().get(position);
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                    app.setSelected(false);
                    checkBox.startAnimation(animation);
                    checkBox.setTextColor(activity.getResources().getColor(R.color.light_black));
                    activity.getSelectedApps().remove(app);
                } else {
                    checkBox.setChecked(true);
                    checkBox.startAnimation(animation);
                    checkBox.setTextColor(activity.getResources().getColor(R.color.colorAccent));
                    app.setSelected(true);
                    activity.getSelectedApps().add(app);
                }
                if (!activity.getSelectedApps().isEmpty()) {

                    fragment.setBottomBarVisible(true);
                } else {
                    fragment.setBottomBarVisible(false);
                }
            }
        });

        // highlight the part of the name that matches the search query
        if (!TextUtils.isEmpty(q) && appName.getText().toString().toLowerCase().contains(q.toLowerCase())) {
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
