/*
 * Shows game statistics on two tabs: one read from a local save file and one from an online save
 * file, both in the external cache directory. onCreate sets the background from the
 * "option_tablebg" preference and builds both tabs with custom indicator views. It then finds the
 * total labels and row containers and fills each tab. Each fill method loads a Statistics object
 * through FileStore and writes the total-games count into its total label. It then appends one row
 * per remaining statistic, built by getViewFromStat. onResume reapplies the background so that a
 * changed preference appears on return.
 */
package de.sytevel.games.obnetra;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import de.sytevel.games.obnetra.helper.FileStore;
import de.sytevel.games.obnetra.statistics.IStatistic;
import de.sytevel.games.obnetra.statistics.StatisticTypes;
import de.sytevel.games.obnetra.statistics.Statistics;

import java.io.File;
import java.util.ArrayList;

public class StatisticActivity extends Activity
{
	private static final int LAYOUT						= R.layout.layout_stats;
	
	private TabHost oTabHost;
	
	private SharedPreferences oPrefs;
	
	private TextView oTextLocalTotal;
	private TextView oTextOnlineTotal;
	private LinearLayout oScrollViewLocal;
	private LinearLayout oScrollViewOnline;
	
	private LayoutInflater oInflater;
	
	/**
	 * Root view whose background follows the table background preference.
	 */
	private RelativeLayout oLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(LAYOUT);
		
		oPrefs = PreferenceManager.getDefaultSharedPreferences(this); 
		oInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		oLayout = (RelativeLayout)findViewById(R.id.BG);
		// The preference holds a drawable name. getIdentifier turns it into a resource ID in this
		// package, with "bg_brown" as the default.
		oLayout.setBackgroundResource(getResources().getIdentifier(oPrefs.getString("option_tablebg", "bg_brown"), "drawable", getPackageName()));
		
		// Passing 0 for both animations turns off the transition animation when this activity
		// opens.
		overridePendingTransition(0, 0);
		
		oTabHost = (TabHost)findViewById(android.R.id.tabhost);
		// setup() must run before addTab because this TabHost comes from a layout and not from a
		// TabActivity.
		oTabHost.setup();
				
		View tabViewLocal = createTabView(this, getResources().getString(R.string.stats_local));
		View tabViewOnline = createTabView(this, getResources().getString(R.string.stats_online));
		
		TabHost.TabSpec spec = oTabHost.newTabSpec("local").setIndicator(tabViewLocal).setContent(R.id.layout_local);
		oTabHost.addTab(spec);
		spec = oTabHost.newTabSpec("online").setIndicator(tabViewOnline).setContent(R.id.layout_online);
		oTabHost.addTab(spec);
		
		// These views are looked up only after both tabs are added, because they live inside the
		// tab content.
		oTextLocalTotal = (TextView)oTabHost.getTabContentView().findViewById(R.id.LOCAL_TOTAL);
		oTextOnlineTotal = (TextView)oTabHost.getTabContentView().findViewById(R.id.ONLINE_TOTAL);
		oScrollViewLocal = (LinearLayout)oTabHost.getTabContentView().findViewById(R.id.LOCAL_SCROLL);
		oScrollViewOnline = (LinearLayout)oTabHost.getTabContentView().findViewById(R.id.ONLINE_SCROLL);
		
		// Both fill methods write into the fields assigned above, so they must run after them.
		fillLocalLayouts();
		fillOnlineLayouts();
	}

	/**
	 * Inflates the custom tab layout without a parent and sets its title text.
	 */
	private static View createTabView(final Context pContext, final String pText)
	{
		View view = LayoutInflater.from(pContext).inflate(R.layout.custom_tab, null, false);
		TextView tv = (TextView) view.findViewById(R.id.tabTitleText);
		tv.setText(pText);
		return view;
	}

	private void fillOnlineLayouts()
	{
		String path = getBaseContext().getExternalCacheDir().getAbsolutePath();
		
		// The separator is added only when it is missing, so the file name always joins the
		// directory path correctly.
		if (!path.endsWith(File.separator))
		{
			path += File.separator;
		}

		// When the file can't be read, FileStore returns a new Statistics built from this empty
		// list, and the tab then shows a zero total.
		Statistics tStats = FileStore.statisticsfromFile(path + "OnlineSaveGame.asg", new ArrayList<StatisticTypes.StatisticType>());

		if (tStats != null)
		{
			// With no statistics there is no TOTALGAMES entry to fill the label's placeholder, so
			// 0 is used. The label's current text serves as the format string and is then
			// replaced, so each label can be formatted only once.
			if (tStats.size() <= 0)
				oTextOnlineTotal.setText(String.format((String) oTextOnlineTotal.getText(), 0));
			
			for (IStatistic stat : tStats.getAllStatistics())
			{
				// The negative point statistics get no row of their own; getViewFromStat adds them
				// into the matching positive row.
				if (stat.getType() == StatisticTypes.StatisticType.POINTSPLAYEDNEGATIVE
						|| stat.getType() == StatisticTypes.StatisticType.POINTSNOTPLAYEDNEGATIVE)
					continue;
				
				if (stat.getType() == StatisticTypes.StatisticType.TOTALGAMES)
				{
					// The game count goes into the header label instead of becoming a row.
					oTextOnlineTotal.setText(String.format((String)oTextOnlineTotal.getText(), String.valueOf(stat.getValue())));
					continue;
				}
				
				oScrollViewOnline.addView(getViewFromStat(tStats, stat));
			}
		}
	}
	
	/**
	 * Same steps as fillOnlineLayouts, but it reads "AndroidSaveGame.asg" into the local tab.
	 */
	private void fillLocalLayouts()
	{
		String path = getBaseContext().getExternalCacheDir().getAbsolutePath();
		
		if (!path.endsWith(File.separator))
		{
			path += File.separator;
		}

		Statistics tStats = FileStore.statisticsfromFile(path + "AndroidSaveGame.asg", new ArrayList<StatisticTypes.StatisticType>());

		if (tStats != null)
		{
			if (tStats.size() <= 0)
				oTextLocalTotal.setText(String.format((String) oTextLocalTotal.getText(), 0));
			
			for (IStatistic stat : tStats.getAllStatistics())
			{
				if (stat.getType() == StatisticTypes.StatisticType.POINTSPLAYEDNEGATIVE
						|| stat.getType() == StatisticTypes.StatisticType.POINTSNOTPLAYEDNEGATIVE)
					continue;
				
				if (stat.getType() == StatisticTypes.StatisticType.TOTALGAMES)
				{
					oTextLocalTotal.setText(String.format((String)oTextLocalTotal.getText(), String.valueOf(stat.getValue())));
					continue;
				}
				
				oScrollViewLocal.addView(getViewFromStat(tStats, stat));
			}
		}
	}
	
	/**
	 * Builds one row with the statistic's text resource as its name. If the statistics define a
	 * maximum for this entry, the row shows a percentage plus the raw value, and the progress bar
	 * is filled up to the value. Otherwise the row shows a plain number and hides the bar.
	 */
	private View getViewFromStat(Statistics pStats, final IStatistic pStat)
	{
		RelativeLayout layout = new RelativeLayout(this);
		
		// Passing layout as the root attaches the inflated row as a child of that new
		// RelativeLayout.
		oInflater.inflate(R.layout.layout_stats_row, layout);
		
		TextView name = (TextView)layout.findViewById(R.id.NAME);
		name.setText(pStat.getType().getTextResourceID());
		
		if (pStats.hasMaxProgress(pStat))
		{
			TextView value = (TextView)layout.findViewById(R.id.VALUE);
			value.setText(pStat.getProgressInPercent(pStats.getMaxProgressOf(pStat)) + "% (" + pStat.getValue() + ")");
			
			ProgressBar progress = (ProgressBar)layout.findViewById(R.id.PROGRESS);
			progress.getProgressDrawable().setColorFilter(0xFF009A00, android.graphics.PorterDuff.Mode.MULTIPLY);
			progress.setVisibility(View.VISIBLE);
			// The maximum is set before the progress, so setProgress is not clamped against the
			// bar's previous maximum.
			progress.setMax(pStats.getMaxProgressOf(pStat));
			progress.setProgress(pStat.getValue());
		}
		else
		{
			int v = pStat.getValue();
			
			// positive and negative point totals are shown as one combined value
			if (pStat.getType() == StatisticTypes.StatisticType.POINTSPLAYEDPOSITIVE)
				v += pStats.getValue(StatisticTypes.StatisticType.POINTSPLAYEDNEGATIVE);
			
			// The row shows the sum of the positive value and the stored negative value.
			if (pStat.getType() == StatisticTypes.StatisticType.POINTSNOTPLAYEDPOSITIVE)
				v += pStats.getValue(StatisticTypes.StatisticType.POINTSNOTPLAYEDNEGATIVE);
			
			TextView value = (TextView)layout.findViewById(R.id.VALUE);
			value.setText(v + "");
			
			ProgressBar progress = (ProgressBar)layout.findViewById(R.id.PROGRESS);
			// INVISIBLE rather than GONE keeps the bar's space, so this row has the same layout as
			// rows that show a bar.
			progress.setVisibility(View.INVISIBLE);
		}
		
		return layout;
	}
	
	@Override
	public void onStart()
	{
	    super.onStart();
	}
	
	@Override
	public void onResume()
	{
	    super.onResume();
	    
		// This runs on every resume, so a background chosen in another screen appears when the
		// user comes back.
		oLayout.setBackgroundResource(getResources().getIdentifier(oPrefs.getString("option_tablebg", "bg_brown"), "drawable", getPackageName()));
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
        this.finish();
    }
}
