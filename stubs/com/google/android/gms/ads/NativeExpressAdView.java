/*
 * Stand-in for Google Mobile Ads, which no registry here serves: only the members this app calls.
 * It never serves an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** An empty view where the banner would be. */
public class NativeExpressAdView extends FrameLayout {
    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }

    /**
     * The listener is dropped, so its callbacks never run, unlike the real view.
     */
    public void setAdListener(AdListener listener) {
    }
}
