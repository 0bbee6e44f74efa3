/*
 * List adapter that shows each player as a row with an icon, a name and a detail line. Entries
 * arrive as "name;details" strings. The name goes to a local list and to the base adapter, and the
 * details go to a parallel list at the same index. getView and getDropDownView share one row
 * builder that reuses row views through a holder stored behind a SoftReference tag. Names listed
 * in AIPLAYERNAMES get the AI icon; all other names get the player icon.
 */
package de.sytevel.games.obnetra.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.sytevel.games.obnetra.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class PlayerAdapter extends ArrayAdapter<String>
{
	public static final String	DELIMITER		= ";";
	
	public static final String[] AIPLAYERNAMES	= {"xskat", "kermit", "theCount", "bernie", "zoot"};
	
	/**
	 * oPlayer and oPlayerDetails are parallel lists: index i in each belongs to the same row, and
	 * adapter positions index both directly.
	 */
	private ArrayList<String> oPlayer		= new ArrayList<String>();
	private ArrayList<String> oPlayerDetails	= new ArrayList<String>();
	
	private int[] oImages;
	private LayoutInflater oInflater;
	
	public PlayerAdapter(Context context, int textViewResourceId, List<String> objects)
	{
		super(context, textViewResourceId, objects);
		
		oImages = new int[] { R.drawable.aiicon, R.drawable.playericon };
		oInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public void insert(String object, int index)
	{
		// Precondition: object contains the delimiter, or index 1 throws. Example: "kermit;Level
		// 2" stores "kermit" as the name and "Level 2" as the details.
		oPlayer.add(index, object.split(PlayerAdapter.DELIMITER)[0]);
		oPlayerDetails.add(index, object.split(PlayerAdapter.DELIMITER)[1]);
		
		super.insert(object.split(PlayerAdapter.DELIMITER)[0], index);
	}
	
	@Override
	public void remove(String object)
	{
		if (oPlayer.contains(object))
		{
			// The index is taken before the name is removed, so the details entry at the same
			// index can be removed too.
			int index = oPlayer.indexOf(object);
			oPlayer.remove(object);
			oPlayerDetails.remove(index);
		}
		
		super.remove(object);
	}
	
	@Override
	public int getPosition(String object)
	{
		return oPlayer.indexOf(object);
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		return getCustomView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return getCustomView(position, convertView, parent);
	}

	public View getCustomView(int position, View convertView, ViewGroup parent)
	{
		RowHolder holder;
		
		// A recycled view whose SoftReference has been cleared is inflated again instead of being
		// reused without a holder. The tag of any recycled view must be a SoftReference holding a
		// RowHolder.
		if (convertView == null || ((SoftReference<RowHolder>)convertView.getTag()).get() == null)
		{
			convertView = oInflater.inflate(R.layout.layout_iss_list_row, parent, false);
			
			holder = new RowHolder();
		
			holder.image = (ImageView)convertView.findViewById(R.id.image);
			holder.txtName = (TextView)convertView.findViewById(R.id.player);
			holder.txtDetails = (TextView)convertView.findViewById(R.id.details);
			
			convertView.setTag(new SoftReference<RowHolder>(holder));
		}
		else
		{
			holder = ((SoftReference<RowHolder>)convertView.getTag()).get();
		}
		
		String playerName = oPlayer.get(position);
		
		// The player icon is set first and then replaced for AI names, so a recycled row never
		// keeps the other row's icon.
		holder.image.setImageResource(oImages[1]);
		
		if (isAIPlayer(playerName))
			holder.image.setImageResource(oImages[0]);
		
		holder.txtName.setText(playerName);
		holder.txtDetails.setText(oPlayerDetails.get(position));
		
		return (convertView);
	}
	
	public static boolean isAIPlayer(String pPlayerName)
	{
		for (int i = 0; i < AIPLAYERNAMES.length; i++)
		{
			// Names are trimmed and then compared case-sensitively.
			if (pPlayerName.trim().equals(AIPLAYERNAMES[i]))
				return true;
		}
		
		return false;
	}
	
	class RowHolder
	{
		ImageView image;
		TextView txtName;
		TextView txtDetails;
	}
}
