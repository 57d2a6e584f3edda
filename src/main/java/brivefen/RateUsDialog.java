/*
 * Builds the rate prompt as a three-button alert. The positive button opens this app's store
 * listing, the neutral button only dismisses, and the negative button records the opt-out in
 * preferences so later back presses skip the prompt.
 */
package brivefen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import brivefen.appsbackup.R;
import brivefen.baseutils.PrefsHelper;

/**
 * Offered on the second back press: rate opens this app's store page, later just closes, and never
 * again stores DONTSHOW_RATE_US = 1, which onBackPressed reads.
 */
public class RateUsDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The later button has a null listener, because an alert dismisses itself after any button
        // press; nothing is stored, so the prompt can come back.
        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.rate_us))
                .setMessage(getString(R.string.rate_us_message))
                .setPositiveButton(getString(R.string.rate), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // the store app first, the web page when no activity takes market links
                        try {
                            // The market link is tried first. ActivityNotFoundException means
                            // nothing handles it, so the web listing for the same package opens
                            // instead. The package name is read from the host activity at click
                            // time.
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + getActivity().getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id="
                                            + getActivity().getPackageName())));
                        }
                    }
                })
                .setNeutralButton(getString(R.string.later), null)
                .setNegativeButton(getString(R.string.never_again), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is written inside the click handler, before the dialog closes,
                        // so the very next back press already sees it.
                        PrefsHelper.putInt("DONTSHOW_RATE_US", 1);
                    }
                })
                .create();
    }
}
