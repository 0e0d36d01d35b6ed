// Stand-in for the Google Mobile Ads SDK class of the same name (the SDK can't be had here):
// initialisation completes at once.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Called at once here; the real SDK answers later.
        listener.onInitializationComplete(new InitializationStatus() {
        });
    }
}
