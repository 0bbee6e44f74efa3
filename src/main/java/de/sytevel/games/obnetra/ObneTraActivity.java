/*
 * Splash screen that shows the user's chosen table background, then waits about one second on a
 * background thread. It then opens the menu activity and finishes itself, so the splash does not
 * stay in the back stack.
 */
package de.sytevel.games.obnetra;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RelativeLayout;

/**
 * Splash screen
 */
public class ObneTraActivity extends Activity {

	/**
	 * The same splash layout is also used by ObneTraOnAndroid.
	 */
	private static final int LAYOUT = R.layout.splash;
    private static final int SPLASH_TIME = 1000;
    private Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this) ;
        setContentView(LAYOUT);                
        RelativeLayout tBG = (RelativeLayout) findViewById(R.id.BG);
        // The drawable is looked up by the name stored in option_tablebg, which defaults to
        // bg_brown. getIdentifier returns 0 when no drawable has that name.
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
