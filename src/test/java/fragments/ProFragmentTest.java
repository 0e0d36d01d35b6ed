package fragments;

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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ProFragmentTest {

    @Before
    public void setUp() throws Exception {
        // The screen is sized from the display, which Robolectric gives only activity contexts of
        // its own.
        System.setProperty("robolectric.createActivityContexts", "true");
        Field instance = AppPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void dropActivityContexts() {
        System.clearProperty("robolectric.createActivityContexts");
    }

    @Test
    public void upgradeListsPremiumAndStaysUnpaid() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_upgrade);
        FragmentManager manager = activity.getSupportFragmentManager();
        View screen = manager.findFragmentByTag("pro").requireView();
        // The wait indicator goes once the premium product is listed.
        assertEquals(View.GONE, screen.findViewById(R.id.screen_wait).getVisibility());

        screen.findViewById(R.id.tvUpgrade).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppPreferences.getInstance(activity).isPremium());
        assertNull(manager.findFragmentByTag("pro"));
    }
}
