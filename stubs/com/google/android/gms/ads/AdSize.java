// Stand-in for the Google Mobile Ads SDK class of the same name (the SDK can't be had here):
// the anchored adaptive banner is the given width by 50 dp.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Always 50 dp high; the real adaptive height varies with width.
        return new AdSize(width, 50);
    }
}
