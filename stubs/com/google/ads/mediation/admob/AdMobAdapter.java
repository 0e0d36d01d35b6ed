// Stand-in for the Google Mobile Ads AdMob adapter class (the SDK can't be had here): only its
// class object is used, as the key of the network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
