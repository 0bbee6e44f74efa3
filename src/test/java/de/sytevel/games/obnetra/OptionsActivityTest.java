/*
 * Opens the options screen from the menu as a user would and checks its preference entries. Every
 * entry must react to a click, titles must show the stored value except for the password, the
 * ruleset and ramsch switches must enable, disable and clear their dependent options, and a locale
 * change must take effect at once. Entries are found by key through pref, and checkbox state is
 * read and set through checked and check.
 */
package de.sytevel.games.obnetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OptionsActivityTest {

    private OptionsActivity options;

    private void openFromMenu() throws Exception {
        MenuActivity menu = AppStart.toMenu();
        menu.findViewById(R.id.OPTIONS).performClick();
        // The intent that the menu click recorded is passed to AppStart.open, so the options
        // screen starts from exactly what the menu sent.
        options = AppStart.open(OptionsActivity.class, shadowOf(menu).getNextStartedActivity());
    }

    private Preference pref(String key) {
        return options.findPreference(key);
    }

    private void assertEnabled(boolean enabled, String... keys) {
        for (String key : keys) {
            // The key is used as the failure message, so a failing assertion names the preference.
            assertEquals(key, enabled, pref(key).isEnabled());
        }
    }

    private boolean checked(String key) {
        return ((CheckBoxPreference) pref(key)).isChecked();
    }

    private void check(String key, boolean value) {
        ((CheckBoxPreference) pref(key)).setChecked(value);
    }

    @Test
    public void everyEntryOpens() throws Exception {
        openFromMenu();
        ListView list = options.getListView();
        int dialogs = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // The state is read before the click because a click on an enabled checkbox toggles
            // it.
            boolean checkedBefore = item instanceof CheckBoxPreference && ((CheckBoxPreference) item).isChecked();
            list.performItemClick(null, i, list.getAdapter().getItemId(i));
            // Idling lets a dialog that the click posted appear before it is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (item instanceof DialogPreference) {
                // a disabled entry (here the ramsch skat owner under ISPA) does not open
                DialogPreference dialogPref = (DialogPreference) item;
                boolean shown = dialogPref.getDialog() != null && dialogPref.getDialog().isShowing();
                // A dialog entry must open exactly when it is enabled.
                assertEquals(dialogPref.getKey(), dialogPref.isEnabled(), shown);
                if (shown) {
                    // Each open dialog is dismissed before the next row is clicked, so only one is
                    // ever showing.
                    dialogPref.getDialog().dismiss();
                    dialogs++;
                }
            } else if (item instanceof CheckBoxPreference && ((Preference) item).isEnabled()) {
                assertEquals(((Preference) item).getKey(), !checkedBefore, ((CheckBoxPreference) item).isChecked());
            }
        }
        // Under the default settings, exactly 16 dialog entries are enabled and open.
        assertEquals(16, dialogs);
    }

    @Test
    public void titlesShowValuesButNotThePassword() throws Exception {
        // The values are committed before the screen opens, so the titles come from storage. The
        // port has no stored value, and its title shows 8000.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("option_app_locale", "en").putString("option_humanname", "Anna").putString("option_tablebg", "bg_red")
                .putString("option_isspw", "secret").commit();
        openFromMenu();
        assertEquals("Anna", pref("option_humanname").getTitle());
        assertEquals("Red table", pref("option_tablebg").getTitle());
        assertEquals("8000", pref("option_issserverport").getTitle());
        // The password title must not show the stored value, either at start or after setText
        // below.
        assertNotEquals("secret", pref("option_isspw").getTitle());

        ((EditTextPreference) pref("option_issserver")).setText("iss.example");
        ((ListPreference) pref("option_skat_roundcount")).setValueIndex(0);
        // Setting a value through the preference updates its title at once, without reopening the
        // screen.
        assertEquals("iss.example", pref("option_issserver").getTitle());
        assertEquals(((ListPreference) pref("option_skat_roundcount")).getEntries()[0],
                pref("option_skat_roundcount").getTitle());
        ((EditTextPreference) pref("option_isspw")).setText("other");
        assertNotEquals("other", pref("option_isspw").getTitle());
    }

    @Test
    public void rulesetAndRamschSwitchTheirDependents() throws Exception {
        openFromMenu();
        String[] ramsch = {"option_skat_onlyramsch", "option_skat_schieberamsch",
                "option_skat_ramschafterallpassed", "option_skat_ramschgrandhandpossible", "option_skat_ramschskatowner"};
        // ISPA (the default): no contra, bock or ramsch
        assertEnabled(false, "option_skat_playcontra", "option_skat_playbock", "option_skat_playramsch",
                "option_skat_bockafter6060", "option_skat_schieberamschdiscardjacks");
        assertEnabled(false, ramsch);

        ((ListPreference) pref("option_skat_ruleset")).setValue("PUB");
        assertEnabled(true, "option_skat_playramsch");
        assertEnabled(false, "option_skat_playcontra", "option_skat_playbock");
        assertEnabled(false, ramsch);

        // Checking ramsch enables the whole group and checks ramsch after all passed by itself,
        // while ramsch after bock and discarding jacks stay disabled.
        check("option_skat_playramsch", true);
        assertEnabled(true, ramsch);
        assertEnabled(false, "option_skat_ramschafterbock", "option_skat_schieberamschdiscardjacks");
        assertTrue(checked("option_skat_ramschafterallpassed"));

        check("option_skat_schieberamsch", true);
        assertEnabled(true, "option_skat_schieberamschdiscardjacks");
        check("option_skat_schieberamschdiscardjacks", true);
        // Unchecking schieberamsch disables discarding jacks and clears its check as well.
        check("option_skat_schieberamsch", false);
        assertEnabled(false, "option_skat_schieberamschdiscardjacks");
        assertFalse(checked("option_skat_schieberamschdiscardjacks"));

        check("option_skat_schieberamsch", true);
        ((ListPreference) pref("option_skat_ruleset")).setValue("ISPA");
        assertFalse(checked("option_skat_playramsch") || checked("option_skat_schieberamsch")
                || checked("option_skat_ramschafterallpassed"));
        assertEnabled(false, "option_skat_playramsch", "option_skat_schieberamschdiscardjacks");
        assertEnabled(false, ramsch);
    }

    @Test
    public void localeChangeApplies() throws Exception {
        openFromMenu();
        // Without a stored locale, the screen starts in German.
        assertEquals("de", options.getResources().getConfiguration().locale.getLanguage());
        ((ListPreference) pref("option_app_locale")).setValue("en");
        // Setting the value switches the default locale and this screen's resources at once, and
        // the title shows the language name.
        assertEquals("en", Locale.getDefault().getLanguage());
        assertEquals("en", options.getResources().getConfiguration().locale.getLanguage());
        assertEquals("English", pref("option_app_locale").getTitle());
    }
}
