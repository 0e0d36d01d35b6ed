/*
 * Checks the upgrade screen in MainActivity under Robolectric. The test opens the screen from the
 * action_upgrade menu item and checks that the premium product got listed. It then clicks upgrade
 * and checks that the purchase leaves the app unpaid and removes the screen. Each test starts from
 * TestDb.resetSingletons().
 */
package fragments;

import app.database.TestDb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.language.learnczech.R;
import com.learn.language.MainActivity;

import app.util.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestDb.resetSingletons();
    }

    @Test
    public void upgradeListsPremiumAndStaysUnpaid() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_upgrade);
        FragmentManager manager = activity.getSupportFragmentManager();
        // findFragmentByTag gives null and requireView throws if the menu click did not add the
        // "pro" fragment with a view, so either case fails the test here.
        View screen = manager.findFragmentByTag("pro").requireView();
        // The wait indicator goes once the premium product is listed.
        assertEquals(View.GONE, screen.findViewById(R.id.screen_wait).getVisibility());

        // The BillingClient answers launchPurchaseFlow with response code 1 and a null purchase
        // list, so the premium flag must stay false.
        screen.findViewById(R.id.tvUpgrade).performClick();
        // Idling the main looper runs the work the click posted, so the fragment removal has
        // happened before the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppPreferences.getInstance(activity).isPremium());
        assertNull(manager.findFragmentByTag("pro"));
    }
}
