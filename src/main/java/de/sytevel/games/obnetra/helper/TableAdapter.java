package de.sytevel.games.obnetra.helper;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.sytevel.games.obnetra.R;

import java.util.ArrayList;
import java.util.List;

/**
 * An ArrayAdapter which shows three additional values
 * 
 */
@SuppressWarnings("boxing")
public class TableAdapter extends ArrayAdapter<String> {

	/**
	 * Caches the row's views; no code shown here creates or reads it, since every row is inflated
	 * anew.
	 */
	class RowHolder {
		TextView txtName;
		TextView txtDetails;
		ImageView image;
	}
	
	private Context oContext;
	private LayoutInflater oInflater;
	/**
	 * Kept parallel to oTableDetails: the entry at index i in both lists belongs to the same
	 * table, and index 0 is always the "NEW" row.
	 */
	private ArrayList<String> oTables = new ArrayList<String>();
	private ArrayList<String> oTableDetails = new ArrayList<String>();
	/**
	 * Index 0 is the free-table icon, index 1 the full-table icon.
	 */
	private int[] oImages = {R.drawable.tableicon_free, R.drawable.tableicon_full};
	public static final String DELIMITER = ";";

	/**
	 * Constructor
	 * 
	 * @param context		The context of the adapter
	 * @param resource		the row layout
	 * @param tables		the list items
	 */
	public TableAdapter(Context context, int resource, List<String> tables) {
		super(context, resource, tables);
		oContext = context;
		oInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Position 0 is reserved for the "create table" row in the local lists and in the
		// inherited list, so real tables start at position 1.
		oTables.add(0, "NEW");
		oTableDetails.add(0, "NEW");
		super.insert("NEW", 0);
	}

	/**
	 * Inserts item at the given position and calls the inherited method
	 * 
	 * @param pData     data
	 * @param pPos the position of insertion
	 */
	@Override
	public void insert(String pData, int pPos) {
		// pData must hold at least one DELIMITER, otherwise index 1 throws; for example "7;a-b"
		// stores name "7" and details "a-b". Only the name reaches the inherited list.
		oTables.add(pPos, pData.split(DELIMITER)[0]);
		oTableDetails.add(pPos, pData.split(DELIMITER)[1]);
		super.insert(pData.split(DELIMITER)[0], pPos);
	}

	/**
	 * Removes the table with the given name
	 * 
	 * @param pTableName A table name
	 */
	@Override
	public void remove(String pTableName) {
		if (oTables.contains(pTableName)) {
			// The index is taken before removal so the matching details entry at the same position
			// can be dropped.
			int index = oTables.indexOf(pTableName);
			oTables.remove(pTableName);
			oTableDetails.remove(index);
		}
		// Runs even when the name is unknown here, so the inherited list is updated either way.
		super.remove(pTableName);
	}

	/**
	 * Gets the position for a given model.
	 *
	 * @param pTableName The model for which to find the position.
	 *
	 * @return The position of the specified model, or -1 if not found.
	 */
	@Override
	public int getPosition(String pTableName) {
		// Looks only at the local name list, which lines up with the inherited list only while
		// both are changed through this class.
		return oTables.indexOf(pTableName);
	}
		
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}
	
	/**
	 * Gets the view for a given position
	 * 
	 * @param position position
	 * @param convertView convertview
	 * @param parent parent
	 * @return The created view for the given position
	 */
	public View getCustomView(int position, View convertView, ViewGroup parent) {
		View row = null;
		// Position 0 always shows the create row, whatever data sits there.
		if (position == 0) {
			row = oInflater.inflate(R.layout.layout_iss_list_row_create, parent, false);
			((ImageView)row.findViewById(R.id.image)).setImageResource(R.drawable.add);
			((TextView)row.findViewById(R.id.player)).setText(R.string.text_iss_create_table);
		} else {
			row = oInflater.inflate(R.layout.layout_iss_list_row, parent, false);
			((ImageView)row.findViewById(R.id.image)).setImageResource(oImages[1]);
			// The full icon is set first and replaced by the free icon only when the details
			// contain "-".
			if (isFreeTable(oTableDetails.get(position))) {
				((ImageView)row.findViewById(R.id.image)).setImageResource(oImages[0]);
			}
			((TextView)row.findViewById(R.id.player)).setText("Table " + oTables.get(position));
			((TextView)row.findViewById(R.id.details)).setText(oTableDetails.get(position));
		}
		return row;
	}
	
	/**
	 * Checks, if in the given table is still some SKATPlayer needded.
	 * 
	 * @param pTableName A Table name
	 * 
	 * @return true, if the table needs more Players.
	 */
	public boolean needMorePlayer(String pTableName) {
		if (oTables.indexOf(pTableName)!=-1) {
			// True when the details hold at least two "-" characters, since the first and last
			// index then differ; with one or none it is false.
			return oTableDetails.get(oTables.indexOf(pTableName)).indexOf("-") != oTableDetails.get(oTables.indexOf(pTableName)).lastIndexOf("-");
		} else {
			// if table does no longer exist, need no more player
			return false;
		}
	}
	
	/**
	 * Checks, if there is still some room left in the given table.
	 * 
	 * @param pTableName A Table name
	 * 
	 * @return true, if the table has space for more Players.
	 */
	public boolean isFreeISSTable(String pTableName) {
		if (oTables.indexOf(pTableName)!=-1) {
			return isFreeTable(oTableDetails.get(oTables.indexOf(pTableName)));
		} else {
			// if table does no longer exist, no more players are needed
			Log.d("TableAdapter", "isFreeTable " + pTableName + " return false");
			return false;
		}
	}

	/**
	 * Checks, if a table is still free or is full
	 * 
	 * @param pDetails The details of a table
	 * @return true is the table is free 
	 */
	private boolean isFreeTable(String pDetails) {
		// A single "-" anywhere in the details is enough to count the table as free.
		return pDetails.contains("-");
	}
}
