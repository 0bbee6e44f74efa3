/*
 * Checks the main menu screen that AppStart.toMenu returns: which screen each button starts, the
 * info dialog, the online submenu with its two links and its slide-out, the button labels in the
 * default and an English locale, the refusal to go online without an online name, and the exit
 * question on Back. Button presses go through click, which returns the intent of the activity that
 * was started. A null result means nothing was started.
 */
package de.sytevel.games.obnetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    private MenuActivity menu;

    private Intent click(int id) {
        menu.findViewById(id).performClick();
        // Idling the main looper runs any work the click posted before the started intent is read.
        // getNextStartedActivity consumes that intent, so each one is read at most once.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(menu).getNextStartedActivity();
    }

    /** The word on a menu button (the text over its image). */
    private String label(int id) {
        // The label is the second child of the button's parent layout, so reordering those
        // children breaks this lookup.
        return ((TextView) ((ViewGroup) menu.findViewById(id).getParent()).getChildAt(1)).getText().toString();
    }

    private String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void buttonsOpenScreensAndInfo() throws Exception {
        menu = AppStart.toMenu();
        assertEquals(OptionsActivity.class.getName(), target(click(R.id.OPTIONS)));
        assertEquals(StatisticActivity.class.getName(), target(click(R.id.STATS)));
        assertEquals(SkatTableActivity.class.getName(), target(click(R.id.PLAYOFFLINE)));
        // After it starts the offline table, the offline button stays in its selected state.
        assertTrue(menu.findViewById(R.id.PLAYOFFLINE).isSelected());

        // The info button starts no activity. It shows a dialog, and a click on the dialog's
        // content closes it.
        assertNull(click(R.id.INFO));
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info instanceof ObneTraInfoDialog && info.isShowing());
        info.findViewById(R.id.DIALOG).performClick();
        assertFalse(info.isShowing());
    }

    @Test
    public void issSubmenuOpensClosesAndLinks() throws Exception {
        menu = AppStart.toMenu();
        View open = menu.findViewById(R.id.OPENBUTTON);
        View submenu = menu.findViewById(R.id.ANIMATEDLAYOUT);
        click(R.id.OPENBUTTON);
        // Opening the submenu hides its open button and shows the animated layout.
        assertEquals(View.INVISIBLE, open.getVisibility());
        assertEquals(View.VISIBLE, submenu.getVisibility());

        Intent site = click(R.id.ISSWEBSITE);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.skatgame.net/iss/", site.getDataString());
        assertEquals("https://skatgame.net:7000/de-register", click(R.id.ISSFORMULAR).getDataString());

        // A click on the submenu starts its slide-out, and the submenu stays visible until the
        // animation ends.
        menu.findViewById(R.id.ISSMENU).performClick();
        assertEquals(View.VISIBLE, submenu.getVisibility());
        // the frames of the slide-out, without the main looper's real-time dependent draws
        Animation slide = submenu.getAnimation();
        long now = AnimationUtils.currentAnimationTimeMillis();
        // Asking for one transformation at the start and one past the duration drives the
        // animation to its end without real time passing. The visibility swap takes place only
        // then.
        slide.getTransformation(now, new Transformation());
        slide.getTransformation(now + slide.getDuration() + 1, new Transformation());
        assertEquals(View.VISIBLE, open.getVisibility());
        assertEquals(View.INVISIBLE, submenu.getVisibility());
    }

    @Test
    public void germanByDefault() throws Exception {
        menu = AppStart.toMenu();
        assertEquals("Spielen", label(R.id.PLAYOFFLINE));
    }

    @Test
    public void englishLocaleGetsEnglishRegistration() throws Exception {
        // The locale is stored before the menu is created, so the menu starts in English and the
        // registration link follows it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("option_app_locale", "en").commit();
        menu = AppStart.toMenu();
        assertEquals("Play", label(R.id.PLAYOFFLINE));
        assertEquals("https://skatgame.net:7000/en-register", click(R.id.ISSFORMULAR).getDataString());
    }

    @Test
    public void onlineNeedsAnIssName() throws Exception {
        menu = AppStart.toMenu();
        for (int id : new int[] {R.id.PLAYONLINE, R.id.PLAYONLINEDIRECT}) {
            // Toasts are reset for each button, so a toast left from the first button cannot
            // satisfy the check for the second.
            ShadowToast.reset();
            assertNull(click(id));
            assertEquals(menu.getString(R.string.option_issname_not_filled), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void backAsksBeforeExit() throws Exception {
        menu = AppStart.toMenu();
        menu.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // The left button closes the question and keeps the menu open.
        exit.findViewById(R.id.actionLEFT).performClick();
        assertFalse(exit.isShowing());
        assertFalse(menu.isFinishing());

        menu.onBackPressed();
        exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // The right button finishes the menu with RESULT_CANCELED as its result.
        exit.findViewById(R.id.actionRIGHT).performClick();
        assertFalse(exit.isShowing());
        assertTrue(menu.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(menu).getResultCode());
    }
}
