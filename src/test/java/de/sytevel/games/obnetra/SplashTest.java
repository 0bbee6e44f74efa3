/*
 * Checks that the splash uses the table background stored in the preferences, then starts the menu
 * with the same background and finishes itself. background reads, through Robolectric's shadow,
 * the resource id that the BG view's drawable was made from.
 */
package de.sytevel.games.obnetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    static int background(Activity activity) {
        return shadowOf(activity.findViewById(R.id.BG).getBackground()).getCreatedFromResId();
    }

    @Test
    public void splashHandsOverToMenuOnTheChosenTable() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("option_tablebg", "bg_red").commit();
        Activity splash = Robolectric.buildActivity(ObneTraOnAndroid.class).setup().get();
        assertEquals(R.drawable.bg_red, background(splash));

        Intent next = AppStart.nextStarted();
        // the splash's thread finishes it right after starting the menu
        for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
            // Polls up to 100 times at 20 ms, about two seconds, before the assertion below.
            Thread.sleep(20);
        }
        assertTrue(splash.isFinishing());
        assertEquals(R.drawable.bg_red, background(AppStart.open(MenuActivity.class, next)));
    }
}
