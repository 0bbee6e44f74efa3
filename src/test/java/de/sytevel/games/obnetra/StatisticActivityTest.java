/*
 * Writes two statistics files with FileStore, opens the statistics screen from the menu and
 * compares both tabs with the saved values. The English locale is set first, because the test
 * compares row texts.
 */
package de.sytevel.games.obnetra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.sytevel.games.obnetra.helper.FileStore;
import de.sytevel.games.obnetra.statistics.StatisticTypes.StatisticType;
import de.sytevel.games.obnetra.statistics.Statistics;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticActivityTest {

    /**
     * Even positions hold a StatisticType and each is followed by its Integer value; an odd count
     * of arguments throws on the missing value.
     */
    private static void save(String file, Object... typesAndValues) {
        Statistics stats = new Statistics();
        for (int i = 0; i < typesAndValues.length; i += 2) {
            stats.setValue((StatisticType) typesAndValues[i], (Integer) typesAndValues[i + 1]);
        }
        // Stored in the external cache directory, where the screen is expected to load it.
        FileStore.storeStatistics(new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), file).getPath(), stats);
    }

    /** name, value and progress ("max/progress", or "-" when hidden) of each row. */
    private static String rows(StatisticActivity activity, int scrollId) {
        ViewGroup scroll = activity.findViewById(scrollId);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < scroll.getChildCount(); i++) {
            View row = scroll.getChildAt(i);
            ProgressBar bar = row.findViewById(R.id.PROGRESS);
            text.append(((TextView) row.findViewById(R.id.NAME)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.VALUE)).getText()).append(' ')
                    .append(bar.getVisibility() == View.VISIBLE ? bar.getProgress() + "/" + bar.getMax() : "-").append('\n');
        }
        return text.toString();
    }

    @Test
    public void bothTabsShowTheSavedRows() throws Exception {
        // The local file; TOTALGAMES shows in the LOCAL_TOTAL header, not as a row.
        save("AndroidSaveGame.asg", StatisticType.TOTALGAMES, 10, StatisticType.PLAYED, 4, StatisticType.WON, 3,
                StatisticType.HIGHESTBIDVALUE, 23, StatisticType.POINTSPLAYEDPOSITIVE, 120,
                StatisticType.POINTSPLAYEDNEGATIVE, -40);
        save("OnlineSaveGame.asg", StatisticType.TOTALGAMES, 2, StatisticType.GRAND, 1,
                StatisticType.NOTPLAYED, 2, StatisticType.WONNOTPLAYED, 1);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("option_app_locale", "en").commit();
        MenuActivity menu = AppStart.toMenu();
        menu.findViewById(R.id.STATS).performClick();
        StatisticActivity stats = AppStart.open(StatisticActivity.class, shadowOf(menu).getNextStartedActivity());

        assertEquals("Games: 10", ((TextView) stats.findViewById(R.id.LOCAL_TOTAL)).getText().toString());
        // Worked: 4 played of 10 games is 40% with bar 4/10, 3 won of 4 played is 75% with bar
        // 3/4, and points are 120 + (-40) = 80.
        assertEquals("Highest bid 23 -\nPlayed 40% (4) 4/10\nWon 75% (3) 3/4\nPoints 80 -\n",
                rows(stats, R.id.LOCAL_SCROLL));
        assertEquals("Games: 2", ((TextView) stats.findViewById(R.id.ONLINE_TOTAL)).getText().toString());
        // Online: 2 not played of 2 games shows as Defended 100% with bar 2/2, and 1 of 2 won as
        // defender as 50%; types not saved, such as PLAYED, get no row.
        assertEquals("Grand 1 -\nDefended 100% (2) 2/2\nWon as defender 50% (1) 1/2\n",
                rows(stats, R.id.ONLINE_SCROLL));
    }
}
