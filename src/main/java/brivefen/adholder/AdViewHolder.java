/*
 * RecyclerView row that holds the NativeExpressAdView found by R.id.adView; nothing is requested
 * when the holder is built, and each loadAd() call sends a fresh default AdRequest.
 */
package brivefen.adholder;

import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import brivefen.appsbackup.R;

public class AdViewHolder extends BaseViewHolder {
    private NativeExpressAdView adView;

    public AdViewHolder(View itemView) {
        super(itemView);
        adView = (NativeExpressAdView) itemView.findViewById(R.id.adView);
    }

    public void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
}
