/*
 * Single shared wrapper around the Mobile Ads SDK for one interstitial and one banner. initAds
 * sets the test device list, starts SDK initialization and begins loading an interstitial. The
 * loaded ad sits in interstitialAd until it is dismissed or fails to show, and a new load starts
 * after a dismissal or when a show is asked for before any ad is ready. loadBanner builds one
 * AdView and reports its load result to an AdVisibilityListener; detachBanner takes it off its
 * parent for reuse, and destroyBanner removes and destroys it. Every request goes through
 * buildAdRequest, which applies the consent preference.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.language.learnczech.R;
import com.learn.language.BaseActivity;

import java.util.Arrays;
import java.util.List;

public class AdManager {

    private InterstitialAd interstitialAd;
    private AdView bannerView;

    private static AdManager instance;

    /**
     * Created on the first call and shared after that, so the interstitial and banner state is the
     * same for every caller.
     */
    public static AdManager getInstance() {
        if (instance == null)
            instance = new AdManager();
        return instance;
    }

    /**
     * Loading is asynchronous: isInterstitialReady stays false until onAdLoaded stores the ad, and
     * the callback hears only about failures.
     */
    private void loadInterstitialAd(Context context, BaseActivity callback) {
        if (interstitialAd == null)
            System.out.println("loadAds loadInterstitialAd");

        InterstitialAd.load(context, context.getString(R.string.interstitial_unit_id), buildAdRequest(context), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                System.out.println("loadAds onAdLoaded");
                interstitialAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                System.out.println("loadAds onAdFailedToLoad");
                interstitialAd = null;
                // Reloads after a dismissal and from showInterstitialIfReady pass a null callback,
                // so only the load started by initAds reports a failure.
                if (callback != null)
                    callback.onInterstitialLoadFailed();
            }
        });
    }

    /**
     * True only between a successful load and the dismissal or failed show of that ad.
     */
    public boolean isInterstitialReady() {
        System.out.println("canShowInterstitialAd " + interstitialAd);
        return interstitialAd != null;
    }

    public void destroyBanner() {
        // A banner that has no parent is dropped here without being destroyed.
        if (bannerView != null && bannerView.getParent() != null) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            bannerView.destroy();
        }
        bannerView = null;
    }

    public AdView detachBanner() {
        // Needs a banner built by loadBanner, since a null bannerView would throw here; the same
        // AdView is returned so the caller can add it to another layout.
        ViewParent parent = bannerView.getParent();
        if (parent != null)
            ((ViewGroup) parent).removeView(bannerView);
        return bannerView;
    }

    public void loadBanner(Context context, AdVisibilityListener listener) {
        // Runs only while no banner exists, so a later call keeps the first banner and its first
        // listener, and the new listener is never registered.
        if (bannerView == null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 17.0f);

            bannerView = new AdView(context);
            bannerView.setLayoutParams(params);
            bannerView.setAdSize(buildAdSize(context));
            bannerView.setAdUnitId(context.getString(R.string.banner_unit_id));

            AdRequest adRequest = buildAdRequest(context);

            bannerView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // A successful load calls onAdShown and a failed one calls onAdHidden, letting
                    // the caller show or hide the banner's space.
                    if (listener != null)
                        listener.onAdShown();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                    if (listener != null)
                        listener.onAdHidden();
                }
            });

            bannerView.loadAd(adRequest);
        }
    }

    private static void logInitialization(InitializationStatus initializationStatus) {
    }

    public void initAds(Context context, BaseActivity baseActivity) {
        List<String> testDeviceIds = Arrays.asList("B3EEABB8EE11C2BE770B684D95219ECB",
                "EE542AF7FF4B2C8FDB8049C8DB5F0B11", "B7B2D795B541FD0D0C77332146D0B4A2");
        RequestConfiguration requestConfiguration
                = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        // The configuration is set before initialization so it applies to every request made
        // afterwards.
        MobileAds.setRequestConfiguration(requestConfiguration);
        MobileAds.initialize(context, initializationStatus -> {
            logInitialization(initializationStatus);
        });
        // The first interstitial load starts right away without waiting for the initialization
        // callback, which logInitialization ignores.
        loadInterstitialAd(context, baseActivity);
    }

    private AdRequest buildAdRequest(Context context) {
        AdRequest.Builder builder = new AdRequest.Builder();

        // "npa" requests non-personalized ads
        if (AppPreferences.getInstance(context).getConsents()) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }

    private void showInterstitialAd(Activity activity, AdShowCallback callback) {
        // The callback is attached before show so that dismissal and show failure both reach it.
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Clearing the ad before reloading keeps isInterstitialReady false until the new
                // ad arrives.
                interstitialAd = null;
                if (callback != null)
                    callback.onAdDismissed();
                loadInterstitialAd(activity, null);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // A failed show clears the ad but does not reload; the next
                // showInterstitialIfReady starts the load, and the caller still gets onAdDismissed
                // so its flow continues.
                interstitialAd = null;
                if (callback != null)
                    callback.onAdDismissed();
            }

            @Override
            public void onAdShowedFullScreenContent() {

            }
        });
        interstitialAd.show(activity);
    }

    /**
     * Whichever branch runs, the caller is eventually told onAdDismissed: at once when no ad is
     * ready, or after the ad closes or fails to show.
     */
    public void showInterstitialIfReady(Activity activity, AdShowCallback callback) {
        if (isInterstitialReady()) {
            showInterstitialAd(activity, callback);
        } else {
            loadInterstitialAd(activity, null);
            // The callback is used here without a null check, so callers must pass one.
            callback.onAdDismissed();
        }

    }

    private AdSize buildAdSize(Context context) {
        DisplayMetrics displayMetrics = AppUtils.getDisplayMetrics(context);
        // The banner width is the screen width in dp, truncated: 1080 px at density 2.75 gives
        // 392.7, so 392.
        int adWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

}
