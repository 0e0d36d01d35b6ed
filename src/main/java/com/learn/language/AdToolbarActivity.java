/*
 * Sets up preferences when the screen is created and closes the screen when the running package
 * name does not match a decoded value. For non-premium users it tries an interstitial once at
 * creation and requests a banner on every resume. Subclasses set their layout, then call
 * setupToolbar and findAdLayout. The toolbar title is kept in categoryName, and entering and
 * leaving the screen play mirrored slide transitions.
 */
package com.learn.language;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.language.learnczech.R;

import app.util.AdManager;
import app.util.AdVisibilityListener;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.Codec;
import app.alphabet.LookupTables;

public class AdToolbarActivity extends AppCompatActivity {

    /**
     * Runs from onCreate, so prefs is set before onResume reads it and before subclasses use it
     * after super.onCreate returns. Premium users get no interstitial attempt.
     */
    private void initApp() {
        prefs = AppPreferences.getInstance(this);
        if (isWrongPackage()) {
            finish();
        }
        if (!prefs.isPremium()) {
            loadAds();
        }
    }

    /**
     * Empty callback handed to showInterstitialIfReady, so nothing in the activity changes
     * whatever that call reports back.
     */
    private static void doNothing() {
    }

    private void loadAds() {
        // Without a network connection no interstitial is requested at all.
        if (AppUtils.isNetworkAvailable(this)) {
            AdManager.getInstance().showInterstitialIfReady(this, AdToolbarActivity::doNothing);
        }
    }

    protected AppPreferences prefs;

    protected LinearLayout adLayout;

    protected ProgressBar progressBar;

    /**
     * Set by setupToolbar to the toolbar title; subclasses may overwrite it and use it in storage
     * keys.
     */
    protected String categoryName;

    // Compares the decoded expected package name with the running one
    protected boolean isWrongPackage() {
        Codec codec = new Codec(LookupTables.secondTable);
        String appPackage = codec.toString();
        return !(getPackageName().equals(appPackage));
    }

    /**
     * On API 19 and up it clears the translucent status flag; on API 21 and up it also lets the
     * window draw the bar background and sets the given color resource. Any failure, such as an
     * unknown resource id, is printed and ignored.
     */
    protected void setStatusBarColor(int colorRes) {
        try {
            Window window = getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, colorRes));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void findAdLayout() {
        adLayout = findViewById(R.id.includeAds);
    }

    /**
     * Needs findAdLayout to have run first; with adLayout null or no network, no banner is
     * requested. The listener shows the container only while an ad is visible, and the detached
     * banner view is added to the container right away.
     */
    protected void showAds() {
        if (AppUtils.isNetworkAvailable(this) && adLayout != null) {
            AdManager.getInstance().loadBanner(this, new AdVisibilityListener() {
                @Override
                public void onAdShown() {
                    adLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdHidden() {
                    adLayout.setVisibility(View.GONE);
                }
            });
            adLayout.addView(AdManager.getInstance().detachBanner());
        }
    }

    /**
     * Needs a layout holding R.id.toolbar to be set already. Any exception, such as a missing
     * toolbar, is printed, so the screen still opens without the bar.
     */
    public void setupToolbar(String title) {
        try {
            categoryName = title;
            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setBackgroundColor(AppUtils.getColor(this, R.color.colorPrimary));
            toolbar.setTitle(title);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setElevation(0);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            // Entry slide; onBackPressed plays the right_in and right_out pair when leaving.
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
            setStatusBarColor(R.color.colorPrimaryDark1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initApp();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The up arrow enabled in setupToolbar goes through onBackPressed, so it plays the same
        // exit transition as the back key.
        if (itemId == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a non-premium user gets a banner request each time they return
        // to the screen.
        if (!prefs.isPremium()) {
            showAds();
        }
    }
}
