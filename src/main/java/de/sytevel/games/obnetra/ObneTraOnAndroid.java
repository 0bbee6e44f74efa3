package de.sytevel.games.obnetra;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RelativeLayout;

/**
 * Splash screen identical to ObneTraActivity except for its longer wait. It sets the preferred
 * table background, sleeps on a background thread, then starts the menu activity and finishes
 * itself.
 */
public class ObneTraOnAndroid extends Activity {


	private static final int LAYOUT = R.layout.splash;
    /**
     * Milliseconds the splash stays up, here 2.5 seconds, longer than in ObneTraActivity.
     */
    private static final int SPLASH_TIME = 2500;
    private Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this) ;
        setContentView(LAYOUT);                
        RelativeLayout tBG = (RelativeLayout) findViewById(R.id.BG);
        // Resolves the background by drawable name from option_tablebg, which defaults to
        // bg_brown. getIdentifier yields 0 when no drawable has that name.
        tBG.setBackgroundResource(getResources().getIdentifier(sharedPrefs.getString("option_tablebg", "bg_brown"), "drawable", getPackageName()));
        // Zero for both arguments turns off the transition animation.
        overridePendingTransition(0,0);
        intent = new Intent(this, MenuActivity.class);
        
        
        Thread timeThread = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(SPLASH_TIME);
                } catch (InterruptedException e) {
                } finally {
                    startActivity(intent);
                    finish();
                }
            }
        };
        timeThread.start();
    }
    
}
