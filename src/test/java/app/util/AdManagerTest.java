/*
 * Drives AdManager through real screens and a bare Activity under Robolectric. Banners are checked
 * in each screen's includeAds container after the main looper runs, interstitials through the
 * ready flag and the dismiss callback, and consent through the ad request it builds. Singletons
 * are reset before each test, so settings such as premium or consents do not carry over.
 */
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
import com.learn.language.LessonActivity;
import com.learn.language.PracticeActivity;
import com.learn.language.PracticeDetail1;
import com.learn.language.QuizActivity1;
import com.learn.language.WordTestActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * A one-element array, so the lambdas, which may only capture effectively final variables, can
     * record the dismissal.
     */
    private final boolean[] dismissed = new boolean[1];

    @Before
    public void resetSingletons() throws Exception {
        TestDb.resetSingletons();
    }

    private LinearLayout adsOf(Class<? extends Activity> screen) {
        // Returns the container the banner is added to; the same extras are given to every screen
        // built here.
        Intent intent = new Intent(context, screen).putExtra("subId", 1).putExtra("title", "Greetings")
                .putExtra("ids", "1").putExtra("cateName", "Greetings").putExtra("index", 0);
        return Robolectric.buildActivity(screen, intent).setup().get().findViewById(R.id.includeAds);
    }

    private static void idle() {
        // Runs every task queued on the main looper, which is where loading and adding ads
        // complete in these tests.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void freeUserSeesTheBannerOnTheFirstScreenAndOnEachLaterOne() {
        LinearLayout lessonAds = adsOf(LessonActivity.class);
        idle();
        assertTrue(lessonAds.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, lessonAds.getVisibility());
        for (Class<? extends Activity> screen : Arrays.asList(PracticeActivity.class, PracticeDetail1.class,
                QuizActivity1.class, WordTestActivity.class)) {
            LinearLayout ads = adsOf(screen);
            idle();
            assertTrue(screen.getSimpleName(), ads.getChildAt(0) instanceof AdView);
            assertEquals(screen.getSimpleName(), View.VISIBLE, ads.getVisibility());
        }
        // The banner has left the first screen's container once later screens took it.
        assertEquals(0, lessonAds.getChildCount());
    }

    @Test
    public void premiumUserScreenGetsNoBanner() {
        // Set before the screen is built, so its setup sees a premium user.
        AppPreferences.getInstance(context).setPremium(true);
        LinearLayout ads = adsOf(PracticeActivity.class);
        idle();
        assertEquals(0, ads.getChildCount());
    }

    @Test
    public void showsALoadedInterstitialThenLoadsTheNext() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdManager ads = AdManager.getInstance();
        ads.initAds(activity, null);
        idle();
        assertTrue(ads.isInterstitialReady());

        // Dismissal is not reported at once: runOneTask delivers it, after which the shown ad is
        // used up until idle loads the next.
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
        // Without a loaded interstitial the callback runs at once, and a load is still started, as
        // the later idle shows.
        AdManager.getInstance().showInterstitialIfReady(activity, () -> dismissed[0] = true);
        assertTrue(dismissed[0]);
        idle();
        assertTrue(AdManager.getInstance().isInterstitialReady());
    }

    @Test
    public void nonPersonalisedExtraFollowsTheConsentSetting() throws Exception {
        // buildAdRequest is private, so it is reached by reflection.
        Method buildAdRequest = AdManager.class.getDeclaredMethod("buildAdRequest", Context.class);
        buildAdRequest.setAccessible(true);
        AppPreferences.getInstance(context).setConsents(true);
        AdRequest request = (AdRequest) buildAdRequest.invoke(AdManager.getInstance(), context);
        // With consent set, the AdMob extras carry npa as "1"; without it, no extras bundle is
        // attached at all.
        assertEquals("1", request.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        AppPreferences.getInstance(context).setConsents(false);
        request = (AdRequest) buildAdRequest.invoke(AdManager.getInstance(), context);
        assertNull(request.getNetworkExtrasBundle(AdMobAdapter.class));
    }
}
