/*
 * Stand-in for Google Mobile Ads, which no registry here serves: only the members this app calls.
 * It never serves an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** An empty view where the banner would be. */
public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty here, while the real AdView requests and displays an ad.
     */
    public void loadAd(AdRequest request) {
    }

}
