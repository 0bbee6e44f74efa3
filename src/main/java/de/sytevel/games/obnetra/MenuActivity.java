/*
 * Builds the game's main menu: it applies the language and table background chosen in the shared
 * preferences, then wires each image button to start another screen, show a dialog or open a web
 * page. The preferences object is read at creation, on each button click and again in onResume, so
 * changes made in OptionsActivity take effect when the menu returns to the front. A second layout
 * holding the ISS buttons slides open and closed through animations from VisualFactory, and the
 * back key is routed to an exit dialog built in onCreateDialog.
 */
package de.sytevel.games.obnetra;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import de.sytevel.games.obnetra.helper.VisualFactory;

import java.util.Locale;

public class MenuActivity extends Activity
{

    private static final int LAYOUT = R.layout.menu;
    /**
     * Default shared preferences of the app; the same store OptionsActivity edits, so no copy of
     * any setting is kept here.
     */
    private SharedPreferences oPrefs;

    /**
     * Root layout whose background drawable is picked by name from the "option_tablebg"
     * preference.
     */
    private RelativeLayout oLayout;

    /**
     * Layout holding the ISS sub-buttons; it is visible only while that menu is open, and onResume
     * hides it again.
     */
    private RelativeLayout oAnimatedLayout;

    /**
     * IDs passed to showDialog and switched on in onCreateDialog; the two values must stay
     * distinct or one dialog would replace the other.
     */
    private static final int DIALOG_EXIT_ID = 0;
    private static final int DIALOG_INFO_ID = 1;

    protected Resources oRes;

    protected ImageView oOptions;
    protected ImageView oInfo;
    protected ImageView oStats;
    protected ImageView oPlayOffline;
    protected ImageView oPlayOnline;
    protected ImageView oPlayOnlineDirect;
    protected ImageView oISSMenu;
    protected ImageView oISSMenuOpen;
    protected ImageView oISSWebsite;
    protected ImageView oISSForm;


	@Override
	public void onCreate(Bundle pSavedInstanceState)
	{
		super.onCreate(pSavedInstanceState);

        // Must be set before setLocaleByUserPreference, which reads the language from it.
        oPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        //Apply the language chosen in the preferences, before the layout's texts are read
        setLocaleByUserPreference();

		setContentView(LAYOUT);
        // Taken after the locale update, so the dialog texts read through oRes come out in the
        // chosen language.
        oRes = getBaseContext().getResources();
        oLayout = (RelativeLayout)findViewById(R.id.BG);
        // getIdentifier looks up a drawable whose name is the stored string, e.g. "bg_brown"; a
        // name with no matching drawable yields 0, and a resource ID of 0 leaves the layout with
        // no background.
        oLayout.setBackgroundResource(getResources().getIdentifier(oPrefs.getString("option_tablebg", "bg_brown"), "drawable", getPackageName()));
		// Both arguments 0 switch off the transition animation for entering this screen.
		overridePendingTransition(0, 0);

        oAnimatedLayout =  (RelativeLayout)findViewById(R.id.ANIMATEDLAYOUT);


        // Has to follow setContentView, because every button is looked up with findViewById in the
        // inflated layout.
        createButtons();

	}

    /**
     * Switches the base context's resources to the stored language code, default "de", and changes
     * the JVM default locale to match.
     */
    private void setLocaleByUserPreference()
    {
        Configuration tConfig;
        tConfig = getBaseContext().getResources().getConfiguration();

        String lang = oPrefs.getString("option_app_locale", "de");
        // The update is skipped for an empty code or when the current language already matches
        // ignoring case; e.g. stored "EN" with current "en" changes nothing, while stored "en"
        // with current "de" switches to English.
        if (!"".equals(lang) && !tConfig.locale.getLanguage().toLowerCase().equals(lang.toLowerCase()))
        {
            Locale tLocale = new Locale(lang);
            Locale.setDefault(tLocale);
            tConfig.locale = tLocale;
            getBaseContext().getResources().updateConfiguration(tConfig, getBaseContext().getResources().getDisplayMetrics());
        }
    }

    private void createButtons()
    {
        // Button Options
        oOptions = (ImageView) findViewById(R.id.OPTIONS);
        oOptions.setOnClickListener(new OnClickListener()
        {
            public void onClick(View pV)
            {
                Intent tIntent = new Intent(MenuActivity.this, OptionsActivity.class);
                startActivity(tIntent);
            }
        });

        // Button Info
        oInfo = (ImageView) findViewById(R.id.INFO);
        oInfo.setOnClickListener(new OnClickListener()
        {
            public void onClick(View pV)
            {
                showDialog(DIALOG_INFO_ID);
            }
        });

        // Button Statistics
        oStats = (ImageView) findViewById(R.id.STATS);
        oStats.setOnClickListener(new OnClickListener()
        {
            public void onClick(View pV)
            {
                Intent tIntent = new Intent(MenuActivity.this, StatisticActivity.class);
                startActivity(tIntent);
            }
        });

        // Button Play Offline
        oPlayOffline = (ImageView) findViewById(R.id.PLAYOFFLINE);
        oPlayOffline.setOnClickListener(new OnClickListener()
        {
            public void onClick(View pV)
            {
                // Marks the button as pressed while the game screen starts; onResume clears the
                // mark when the menu comes back.
                oPlayOffline.setSelected(true);
                Intent tIntent = new Intent(MenuActivity.this, SkatTableActivity.class);
                startActivityForResult(tIntent,1);
            }
        });

        // Button Play Online
        oPlayOnline = (ImageView) findViewById(R.id.PLAYONLINE);
        oPlayOnline.setOnClickListener(new OnClickListener()
        {
            public void onClick(View pV)
            {
                // Online play is refused while the ISS name still equals the default string
                // resource, which is also what getString returns when the key was never stored, so
                // a user who never set a name always gets the toast.
                if(oPrefs.getString("option_issname", getBaseContext().getString(R.string.option_issname_default)).equals(getBaseContext().getString(R.string.option_issname_default)))
                {
                    Toast.makeText(getBaseContext(), getBaseContext().getString(R.string.option_issname_not_filled), Toast.LENGTH_LONG).show();
                }
                else
                {
                    oPlayOnline.setSelected(true);
                    Intent tIntent = new Intent(MenuActivity.this, ISSTableActivity.class);
                    startActivityForResult(tIntent, 1);
                }
            }
        });

        // Button Play Online Direct
        oPlayOnlineDirect = (ImageView) findViewById(R.id.PLAYONLINEDIRECT);
        oPlayOnlineDirect.setOnClickListener(new OnClickListener()
        {
            public void onClick(View pV)
            {
                // Same name check as the Play Online button; only the target screen differs.
                if(oPrefs.getString("option_issname", getBaseContext().getString(R.string.option_issname_default)).equals(getBaseContext().getString(R.string.option_issname_default)))
                {
                    Toast.makeText(getBaseContext(), getBaseContext().getString(R.string.option_issname_not_filled), Toast.LENGTH_LONG).show();
                }
                else
                {
                    oPlayOnlineDirect.setSelected(true);
                    Intent tIntent = new Intent(MenuActivity.this, FastISSTableActivity.class);
                    startActivityForResult(tIntent, 1);
                }
            }
        });

        oISSMenuOpen = (ImageView) findViewById(R.id.OPENBUTTON);
        oISSMenuOpen.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // The first argument adds the long button height, one ISS button height and both
                // margins; the second is one ISS button height. The close handler passes the same
                // two values, so opening and closing move over the same distance.
                Animation anim = VisualFactory.createISSMenuOpenAnimation(getResources().getDimension(R.dimen.menu_longbutton_h) + getResources().getDimension(R.dimen.menu_issbutton_h) + getResources().getDimension(R.dimen.menu_optbutton_margin) + getResources().getDimension(R.dimen.menu_issbutton_margin), getResources().getDimension(R.dimen.menu_issbutton_h));

                // The open button is hidden and the menu layout made visible before the animation
                // starts, otherwise the sliding layout would not be drawn.
                oISSMenuOpen.setVisibility(View.INVISIBLE);
                oAnimatedLayout.setVisibility(View.VISIBLE);
                oAnimatedLayout.startAnimation(anim);

            }
        });


        oISSMenu = (ImageView)findViewById(R.id.ISSMENU);
        oISSMenu.setOnClickListener(new  OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Animation anim = VisualFactory.createISSMenuCloseAnimation(getResources().getDimension(R.dimen.menu_longbutton_h) + getResources().getDimension(R.dimen.menu_issbutton_h) + getResources().getDimension(R.dimen.menu_optbutton_margin) + getResources().getDimension(R.dimen.menu_issbutton_margin), getResources().getDimension(R.dimen.menu_issbutton_h));

                // Visibility is swapped only when the closing animation ends, so the menu stays
                // drawn while it slides away and the open button reappears afterwards.
                anim.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        oISSMenuOpen.setVisibility(View.VISIBLE);
                        oAnimatedLayout.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationStart(Animation animation)
                    {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {

                    }
                });
                oAnimatedLayout.startAnimation(anim);


            }
        });

        oISSWebsite = (ImageView)findViewById(R.id.ISSWEBSITE);
        oISSWebsite.setOnClickListener(new  OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Uri tURI = Uri.parse("http://www.skatgame.net/iss/");
                Intent tIntent = new Intent(Intent.ACTION_VIEW,tURI);
                startActivity(tIntent);
            }
        });

        oISSForm = (ImageView)findViewById(R.id.ISSFORMULAR);
        oISSForm.setOnClickListener(new  OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Uri tURI;

                // Only the exact value "de" selects the German registration page; any other stored
                // value, including "DE" or an empty string, opens the English one.
                if(oPrefs.getString("option_app_locale", "de").equals("de"))
                {
                    tURI = Uri.parse("https://skatgame.net:7000/de-register");
                }
                else
                {
                    tURI = Uri.parse("https://skatgame.net:7000/en-register");
                }
                Intent tIntent = new Intent(Intent.ACTION_VIEW,tURI);
                startActivity(tIntent);
            }
        });
    }


	/**
	 * onStart, onStop, onPause and onRestart only pass on to the base class.
	 */
	@Override
	public void onStart()
	{
		super.onStart();

	}

	@Override
	public void onResume()
	{
		super.onResume();

        // Reapplied here because the background option may have changed while OptionsActivity was
        // in front; the remaining lines undo the pressed marks set on launch and collapse the ISS
        // menu.
        oLayout.setBackgroundResource(getResources().getIdentifier(oPrefs.getString("option_tablebg", "bg_brown"), "drawable", getPackageName()));
        oPlayOffline.setSelected(false);
        oPlayOnline.setSelected(false);
        oPlayOnlineDirect.setSelected(false);
        oISSMenuOpen.setVisibility(View.VISIBLE);
        oAnimatedLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onRestart()
	{
		super.onRestart();
	}


    @Override
    public void onBackPressed()
    {
        // Back does not leave the menu directly; the exit dialog decides.
        showDialog(DIALOG_EXIT_ID);
    }

    /**
     * Called by the framework on the first showDialog for an ID; the Activity keeps the returned
     * dialog and reuses it on later calls. An unknown ID returns null.
     */
    @Override
    protected Dialog onCreateDialog(int pDialogID)
    {
        Dialog tDialog = null;
        switch(pDialogID)
        {
            case DIALOG_EXIT_ID:
                // Exit game
                tDialog = new ObneTraDialog( oRes.getString(R.string.dialog_menuexit_header),
                        oRes.getString(R.string.dialog_menuexit_content),
                        oRes.getDimensionPixelSize(R.dimen.dialog_menuexit_w),
                        oRes.getDimensionPixelSize(R.dimen.dialog_menuexit_h),
                        this)
                {
                    // The right button confirms: the dialog is cancelled, RESULT_CANCELED is set
                    // for any caller, and the activity finishes.
                    public void actionRight()
                    {
                        super.actionRight();
                        cancel();
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }

                    // The left button only closes the dialog and leaves the menu running.
                    public void actionLeft()
                    {
                        super.actionLeft();
                        cancel();
                    }

                    @Override
                    public void onBackPressed()
                    {
                        // Back inside the exit dialog acts like the left button, so it never quits
                        // the app.
                        actionLeft();
                    }
                };
                ((ObneTraDialog)tDialog).setButtonTextLeft(oRes.getString(R.string.dialog_menuexit_buttonnegative));
                ((ObneTraDialog)tDialog).setButtonTextRight(oRes.getString(R.string.dialog_menuexit_buttonpositive));
                break;
            case DIALOG_INFO_ID:
                // show Info
                tDialog = new ObneTraInfoDialog(oRes.getDimensionPixelSize(R.dimen.dialog_info_w),
                oRes.getDimensionPixelSize(R.dimen.dialog_info_h),
                    this)
                    {
                        // Both button actions do nothing for the info dialog; back is the one way
                        // shown here to close it.
                        public void actionRight()
                        {
                        }

                        public void actionLeft()
                        {
                        }

                        @Override
                        public void onBackPressed()
                        {
                            cancel();
                        }
                    };

                break;
        }
        return tDialog;
    }
}
