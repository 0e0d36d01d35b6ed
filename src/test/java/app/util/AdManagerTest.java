package app.util;

import app.database.TestDb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.language.learnczech.R;
import com.learn.language.PracticeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final boolean[] dismissed = new boolean[1];

    @Before
    public void resetSingletons() throws Exception {
        TestDb.resetSingletons();
    }

    private LinearLayout adsOfPracticeScreen() {
        Intent intent = new Intent(context, PracticeActivity.class)
                .putExtra("ids", "1").putExtra("cateName", "Greetings");
        return Robolectric.buildActivity(PracticeActivity.class, intent).create().start().resume().get()
                .findViewById(R.id.includeAds);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void freeUserScreenShowsTheBannerOnceLoaded() {
        LinearLayout ads = adsOfPracticeScreen();
        assertTrue(ads.getChildAt(0) instanceof AdView);
        assertEquals(View.GONE, ads.getVisibility());
        idle();
        assertEquals(View.VISIBLE, ads.getVisibility());
    }

    @Test
    public void premiumUserScreenGetsNoBanner() {
        AppPreferences.getInstance(context).setPremium(true);
        LinearLayout ads = adsOfPracticeScreen();
        idle();
        assertEquals(0, ads.getChildCount());
        assertEquals(View.GONE, ads.getVisibility());
    }

    @Test
    public void showsALoadedInterstitialThenLoadsTheNext() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdManager ads = AdManager.getInstance();
        ads.initAds(activity, null);
        idle();
        assertTrue(ads.isInterstitialReady());

        ads.showInterstitialIfReady(activity, () -> dismissed[0] = true);
        assertFalse(dismissed[0]);
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(dismissed[0]);
        assertFalse(ads.isInterstitialReady());
        idle();
        assertTrue(ads.isInterstitialReady());
    }

    @Test
    public void callsBackAtOnceWhenNoInterstitialIsReady() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdManager.getInstance().showInterstitialIfReady(activity, () -> dismissed[0] = true);
        assertTrue(dismissed[0]);
        idle();
        assertTrue(AdManager.getInstance().isInterstitialReady());
    }

    @Test
    public void nonPersonalisedExtraFollowsTheConsentSetting() throws Exception {
        Method buildAdRequest = AdManager.class.getDeclaredMethod("buildAdRequest", Context.class);
        buildAdRequest.setAccessible(true);
        AppPreferences.getInstance(context).setConsents(true);
        AdRequest request = (AdRequest) buildAdRequest.invoke(AdManager.getInstance(), context);
        assertEquals("1", request.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        AppPreferences.getInstance(context).setConsents(false);
        request = (AdRequest) buildAdRequest.invoke(AdManager.getInstance(), context);
        assertNull(request.getNetworkExtrasBundle(AdMobAdapter.class));
    }
}
