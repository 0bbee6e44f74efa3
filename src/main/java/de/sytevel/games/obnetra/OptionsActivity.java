/*
 * Shows the preference screen from R.xml.preferences and keeps each entry's title and enabled
 * state in line with the stored values. onCreate calls onSharedPreferenceChanged once per key with
 * null preferences to set up the screen, and only then registers the activity as listener;
 * onDestroy unregisters it. The handler dispatches on the preference type: checkbox keys enable,
 * disable or clear the checkboxes that depend on them, list keys show the chosen entry as title
 * and may cascade to checkboxes or switch the locale, and text keys show their text as title.
 * Several branches call the handler again for another key, so one change can ripple through a
 * chain of dependent options.
 */
package de.sytevel.games.obnetra;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import java.util.Locale;

public class OptionsActivity extends PreferenceActivity implements OnSharedPreferenceChangeListener
{

    @Override
    public void onCreate(Bundle pSavedInstanceState)
    {
        super.onCreate(pSavedInstanceState);
        // Must run before the calls below, since they look up preferences from this inflated
        // screen.
        addPreferencesFromResource(R.xml.preferences);
        //Initialize all titles and dependent states
        onSharedPreferenceChanged(null, "option_humanname");
        onSharedPreferenceChanged(null, "option_app_locale");
        onSharedPreferenceChanged(null, "option_skat_ruleset");
        onSharedPreferenceChanged(null, "option_skat_roundcount");
        onSharedPreferenceChanged(null, "option_skat_playramsch");
        onSharedPreferenceChanged(null, "option_skat_ramschskatowner");
        onSharedPreferenceChanged(null, "option_deckcolor");
        onSharedPreferenceChanged(null, "option_deckpicture");
        onSharedPreferenceChanged(null, "option_positionicon");
        onSharedPreferenceChanged(null, "option_cardname");
        onSharedPreferenceChanged(null, "option_tablebg");
        onSharedPreferenceChanged(null, "option_player1");
        onSharedPreferenceChanged(null, "option_player2");
// ISSOptions
        onSharedPreferenceChanged(null, "option_issname");
        onSharedPreferenceChanged(null, "option_isspw");
        onSharedPreferenceChanged(null, "option_issserver");
        onSharedPreferenceChanged(null, "option_issserverport");
        onSharedPreferenceChanged(null, "option_issplayer1");
        onSharedPreferenceChanged(null, "option_issplayer2");

        //Set a listener on all preferences
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy()
    {
        // Unregistered before the base class tears down, so preference changes no longer reach
        // this activity once it is destroyed.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences pSharedPreferences, String pKey)
    {
        // A key missing from the screen gives null, which matches none of the instanceof tests, so
        // such a call does nothing.
        Preference pref = findPreference(pKey);

        if (pref instanceof CheckBoxPreference)
        {
            CheckBoxPreference tPref = (CheckBoxPreference)pref;
            // Whatever its checked state, contra is disabled, and the after-bid-18 option is
            // cleared and disabled with it.
            if (pKey.equals("option_skat_playcontra"))
            {
                tPref.setEnabled(false);
                ((CheckBoxPreference)findPreference("option_skat_playcontraafterbid18")).setChecked(false);
                ((CheckBoxPreference)findPreference("option_skat_playcontraafterbid18")).setEnabled(false);
            }
            else if (pKey.equals("option_skat_playbock"))
            {
                // Bock is handled the same way: the option itself is disabled and all five bock
                // trigger options are cleared and disabled.
                tPref.setEnabled(false);
                ((CheckBoxPreference)findPreference("option_skat_bockafterlostgrand")).setChecked(false);
                ((CheckBoxPreference)findPreference("option_skat_bockafter6060")).setChecked(false);
                ((CheckBoxPreference)findPreference("option_skat_bockafterlostcontra")).setChecked(false);
                ((CheckBoxPreference)findPreference("option_skat_bockaftercontrareannounced")).setChecked(false);
                ((CheckBoxPreference)findPreference("option_skat_bockplayerhasx00points")).setChecked(false);
                ((CheckBoxPreference)findPreference("option_skat_bockafterlostgrand")).setEnabled(false);
                ((CheckBoxPreference)findPreference("option_skat_bockafter6060")).setEnabled(false);
                ((CheckBoxPreference)findPreference("option_skat_bockafterlostcontra")).setEnabled(false);
                ((CheckBoxPreference)findPreference("option_skat_bockaftercontrareannounced")).setEnabled(false);
                ((CheckBoxPreference)findPreference("option_skat_bockplayerhasx00points")).setEnabled(false);

            }
            else if (pKey.equals("option_skat_playramsch"))
            {
                // Unchecked ramsch clears and disables its sub-options; checked ramsch enables
                // them and turns on ramschafterallpassed. ramschafterbock stays disabled in both
                // cases.
                if ( ! tPref.isChecked() )
                {
                    ((CheckBoxPreference)findPreference("option_skat_onlyramsch")).setChecked(false);
                    ((CheckBoxPreference)findPreference("option_skat_schieberamsch")).setChecked(false);
                    ((CheckBoxPreference)findPreference("option_skat_ramschafterallpassed")).setChecked(false);
                    ((CheckBoxPreference)findPreference("option_skat_ramschafterbock")).setEnabled(false);
                    ((CheckBoxPreference)findPreference("option_skat_ramschgrandhandpossible")).setChecked(false);
                    ((CheckBoxPreference)findPreference("option_skat_onlyramsch")).setEnabled(false);
                    ((CheckBoxPreference)findPreference("option_skat_schieberamsch")).setEnabled(false);
                    ((CheckBoxPreference)findPreference("option_skat_ramschafterallpassed")).setEnabled(false);
                    ((CheckBoxPreference)findPreference("option_skat_ramschafterbock")).setEnabled(false);
                    ((CheckBoxPreference)findPreference("option_skat_ramschgrandhandpossible")).setEnabled(false);
                    ((ListPreference)findPreference("option_skat_ramschskatowner")).setEnabled(false);
                }
                else
                {
                    ((CheckBoxPreference)findPreference("option_skat_onlyramsch")).setEnabled(true);
                    ((CheckBoxPreference)findPreference("option_skat_schieberamsch")).setEnabled(true);
                    ((CheckBoxPreference)findPreference("option_skat_ramschafterallpassed")).setEnabled(true);
                    ((CheckBoxPreference)findPreference("option_skat_ramschafterallpassed")).setChecked(true);
                    ((CheckBoxPreference)findPreference("option_skat_ramschafterbock")).setEnabled(false);
                    ((CheckBoxPreference)findPreference("option_skat_ramschgrandhandpossible")).setEnabled(true);
                    ((ListPreference)findPreference("option_skat_ramschskatowner")).setEnabled(true);
                }
                // Re-evaluates schieberamsch, whose checked state may just have been cleared
                // above, so the discard-jacks option follows it.
                onSharedPreferenceChanged(null,"option_skat_schieberamsch");
            }
            else if (pKey.equals("option_skat_schieberamsch"))
            {
                // Discard jacks is only available with schieberamsch; unchecking schieberamsch
                // also clears it.
                if ( ! tPref.isChecked() )
                {
                    ((CheckBoxPreference)findPreference("option_skat_schieberamschdiscardjacks")).setChecked(false);
                    ((CheckBoxPreference)findPreference("option_skat_schieberamschdiscardjacks")).setEnabled(false);
                }
                else
                {
                    ((CheckBoxPreference)findPreference("option_skat_schieberamschdiscardjacks")).setEnabled(true);
                }

            }
        }
        else if (pref instanceof ListPreference)
        {
            ListPreference tPref = (ListPreference)pref;

            // The title shows the label of the selected entry rather than a fixed caption.
            pref.setTitle(tPref.getEntry());

            if (pKey.equals("option_skat_ruleset"))
            {
                // With "ISPA", contra, bock and ramsch are all cleared and disabled, and each
                // cascade runs so their dependent options are switched off as well.
                if (tPref.getValue().equals("ISPA"))
                {
                    ((CheckBoxPreference)findPreference("option_skat_playcontra")).setEnabled(false);
                    ((CheckBoxPreference)findPreference("option_skat_playbock")).setEnabled(false);
                    ((CheckBoxPreference)findPreference("option_skat_playcontra")).setChecked(false);
                    ((CheckBoxPreference)findPreference("option_skat_playbock")).setChecked(false);
                    ((CheckBoxPreference)findPreference("option_skat_playramsch")).setChecked(false);
                    // Calls the contra branch directly rather than waiting on the listener.
                    onSharedPreferenceChanged(null,"option_skat_playcontra");
                    ((CheckBoxPreference)findPreference("option_skat_playramsch")).setEnabled(false);
                    // Runs after ramsch was unchecked, so the ramsch branch takes its unchecked
                    // path and clears every ramsch sub-option.
                    onSharedPreferenceChanged(null,"option_skat_playramsch");
                    onSharedPreferenceChanged(null,"option_skat_playbock");
                }
                else
                {
                    ((CheckBoxPreference)findPreference("option_skat_playcontra")).setEnabled(false);
                    // to ensure that playcontra is set false
                    ((CheckBoxPreference)findPreference("option_skat_playcontra")).setChecked(false);
                    // With any other ruleset, contra and bock are still cleared and disabled, but
                    // ramsch is enabled and its sub-options follow its current checked state.
                    onSharedPreferenceChanged(null,"option_skat_playcontra");
                    ((CheckBoxPreference)findPreference("option_skat_playramsch")).setEnabled(true);
                    onSharedPreferenceChanged(null,"option_skat_playramsch");
                    ((CheckBoxPreference)findPreference("option_skat_playbock")).setEnabled(false);
                    ((CheckBoxPreference)findPreference("option_skat_playbock")).setChecked(false);
                    onSharedPreferenceChanged(null,"option_skat_playbock");
                }
            }
            if (pKey.equals("option_app_locale"))
            {
                Configuration tConfig;
                tConfig = getBaseContext().getResources().getConfiguration();
                // The list value is used directly as a language code; unlike the menu's check, the
                // configuration is updated even when the language already matches.
                Locale tLocale = new Locale(tPref.getValue());
                tConfig.locale = tLocale;

                Locale.setDefault(tLocale);
                // Changes the base context's resources and the JVM default locale, so strings
                // loaded later come out in the new language.
                getBaseContext().getResources().updateConfiguration(tConfig, getBaseContext().getResources().getDisplayMetrics());

            }

        }
        else if (pref instanceof EditTextPreference)
        {
            EditTextPreference tPref = (EditTextPreference)pref;
            // The password key is skipped so its text is never shown as the preference title.
            if (!pref.getKey().equals("option_isspw"))
            {
                pref.setTitle(tPref.getText());
            }
        }
    }
}
