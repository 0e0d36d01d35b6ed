package app.util;

/**
 * Called once the interstitial is gone, or at once when none was shown, so the caller's flow goes on.
 */
public interface AdShowCallback {
    /**
     * The caller's next step waits on this, whether or not an ad was shown.
     */
    void onAdDismissed();
}
