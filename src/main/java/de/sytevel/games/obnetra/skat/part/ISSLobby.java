/*
 * Builds and drives the ISS lobby dialog: a table list and, on demand, a player list, each backed
 * by an adapter that survives layout rebuilds. The hosting context must be an ISSTableActivity,
 * and an AbstractSkatTable for table updates. Row clicks call back into it to create, join or
 * invite, and showing or hiding the dialog hides or shows the game table through it. Server data
 * comes in through updatePlayer, updateTable and the remove methods, which rewrite adapter rows as
 * semicolon-separated strings. oUpdateNames decides whether a table update also pushes the left
 * and right opponent names to the activity.
 */
package de.sytevel.games.obnetra.skat.part;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.sytevel.games.obnetra.AbstractSkatTable;
import de.sytevel.games.obnetra.ISSTableActivity;
import de.sytevel.games.obnetra.R;
import de.sytevel.games.obnetra.helper.PlayerAdapter;
import de.sytevel.games.obnetra.helper.TableAdapter;

import java.util.ArrayList;
import java.util.List;

public class ISSLobby {

	private final static int LAYOUT = R.layout.layout_dialog_iss_lobby;

	private Context oContext;
	private Resources oRes;

	private String oPlayerName1;
	private String oPlayerName2;
	/**
	 * The own account's stats; -1 and empty mean nothing has arrived yet, and those values show in
	 * the info line until updatePlayer sees the own name.
	 */
	private String oISSPlayerName = "";
	private String oISSPlayerLocale = "";
	private long oISSPlayerGames = -1;
	private double oISSPlayerStrength = -1;

	
	private LayoutInflater oInflater;
	private RelativeLayout oLayout;
	private RelativeLayout oLayoutContent;
	private RelativeLayout oLayoutContentLists;

	private ListView oTables;
	private ListView oPlayers;

	private PlayerAdapter oPlayerAdapter;
	private TableAdapter oTablesAdapter;

	private TextView oHeader;
	private TextView oInfoName;
	private TextView oInfo;
	private TextView oCreateTableTextView;
	private boolean oOpened = false;
	/**
	 * While true, updates for the current table also set the left and right player names on the
	 * activity.
	 */
	private boolean oUpdateNames = true;
	/**
	 * True only while the player list has replaced the table list; oOpened is false during that
	 * time.
	 */
	private boolean oPlayerListOpened = false;

	/**
	 * Wraps the lobby content in the shared dialog frame, sized from the lobby dimensions, and
	 * shows it at once through setVisible(true).
	 */
	private ISSLobby(Context pContext, String pISSPlayerName) {
		oContext = pContext;
		oRes = oContext.getResources();

		oISSPlayerName = pISSPlayerName;

		oInflater = (LayoutInflater) oContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		oLayout = new RelativeLayout(oContext);
		oInflater.inflate(R.layout.layout_dialog, oLayout);
		oLayout.setLayoutParams(new RelativeLayout.LayoutParams((int) oRes
				.getDimension(R.dimen.dialog_lobby_w), (int) oRes
				.getDimension(R.dimen.dialog_lobby_h)));
		oLayoutContent = (RelativeLayout) oLayout.findViewById(R.id.CONTENT);

		oInflater.inflate(LAYOUT, oLayoutContent);

		oLayoutContentLists = (RelativeLayout) oLayout
				.findViewById(R.id.LAYOUT_LISTS);

		// The player adapter starts empty and is not attached to any list until
		// openLobbyPlayerList inflates one.
		List<String> tListPlayer = new ArrayList<String>();
		oPlayerAdapter = new PlayerAdapter(pContext,
				R.layout.layout_iss_list_row, tListPlayer);

		oTables = (ListView) oLayoutContent.findViewById(R.id.ISSTableList);
		List<String> tListTable = new ArrayList<String>();
		oTablesAdapter = new TableAdapter(pContext,
				R.layout.layout_iss_list_row, tListTable);

		oTables.setAdapter(oTablesAdapter);
		oTables.setClickable(true);
		oTables.setVisibility(ListView.VISIBLE);
		oTables.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Row 0 acts as the create-table entry, so real tables start at position 1.
				if (position == 0) {
					((ISSTableActivity) oContext).createISSTable();
				} else {
					String table = (String) oTables.getItemAtPosition(position);
					// A full table is not joined; only a toast naming it is shown and the lobby
					// stays open.
					if (oTablesAdapter.isFreeISSTable(table)) {
						((ISSTableActivity) oContext).joinTable(table);
						setInvisible();

					} else {
						Toast.makeText(
								oContext,
								String.format(oContext.getResources()
										.getString(
												R.string.dialog_iss_full_table_header),
										table), Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		// Info line top
		oInfoName = (TextView) oLayoutContent.findViewById(R.id.INFONAME);
		oInfoName.setText(oISSPlayerName);

		oHeader = (TextView) oLayoutContent
				.findViewById(R.id.HEADER_TABLE_LIST);
		oInfo = (TextView) oLayoutContent.findViewById(R.id.INFOLABLEPLAYER);

		oHeader.setText(R.string.text_iss_header_table);

		this.setVisible(true);
	}

	/**
	 * Returns a fresh lobby on every call, each with its own empty adapters.
	 */
	public static ISSLobby getInstance(Context pContext, String pISSPlayerName) {
		return new ISSLobby(pContext, pISSPlayerName);
	}

	public String getISSPlayerName() {
		return oISSPlayerName;
	}

	public boolean needMorePlayer(String pTableName) {
		return oTablesAdapter.needMorePlayer(pTableName);
	}

	/**
	 * Rebuilds the whole dialog to return from the player list to the table list.
	 */
	public void openLobbyTableList() {
		oUpdateNames = true;
		oPlayerListOpened = false;
		// Clearing the list container first drops any inflated player list, and its click listener
		// goes with it.
		oLayoutContentLists.removeAllViews();

		// RemoveOld
		oLayoutContent.removeAllViews();
		oLayout.removeAllViews();

		// Create layout
		oLayout = new RelativeLayout(oContext);
		oInflater.inflate(R.layout.layout_dialog, oLayout);
		oLayout.setLayoutParams(new RelativeLayout.LayoutParams((int) oRes
				.getDimension(R.dimen.dialog_lobby_w), (int) oRes
				.getDimension(R.dimen.dialog_lobby_h)));
		oLayoutContent = (RelativeLayout) oLayout.findViewById(R.id.CONTENT);
		oInflater.inflate(LAYOUT, oLayoutContent);
		oLayoutContentLists = (RelativeLayout) oLayout
				.findViewById(R.id.LAYOUT_LISTS);
		oTables = (ListView) oLayoutContent.findViewById(R.id.ISSTableList);

		// Reusing the existing adapter keeps every table row received so far.
		oTables.setAdapter(oTablesAdapter);
		oTables.setClickable(true);
		oTables.setVisibility(ListView.VISIBLE);
		oTables.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if (position == 0) {
					((ISSTableActivity) oContext).createISSTable();
				} else {
					String table = (String) oTables.getItemAtPosition(position);
					if (oTablesAdapter.isFreeISSTable(table)) {
						((ISSTableActivity) oContext).joinTable(table);
						setInvisible();

					} else {
						Toast.makeText(
								oContext,
								String.format(oContext.getResources()
										.getString(
												R.string.dialog_iss_full_table_header),
										table), Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		// Info line top
		oInfoName = (TextView) oLayoutContent.findViewById(R.id.INFONAME);
		oInfoName.setText(oISSPlayerName);
		oInfo = (TextView) oLayoutContent.findViewById(R.id.INFOLABLEPLAYER);
		// Filled from the cached stats, so it reads "Strength:-1.0 Games played:-1 Locale:" until
		// updatePlayer has seen the own name.
		oInfo.setText("Strength:" + oISSPlayerStrength + "  Games played:"
				+ oISSPlayerGames + "  Locale:" + oISSPlayerLocale);

		oHeader = (TextView) oLayoutContent
				.findViewById(R.id.HEADER_TABLE_LIST);
		oHeader.setText(R.string.text_iss_header_table);

		this.setVisible(true);
	}

	/**
	 * Puts the player list into the list container in place of the table list and sets the header
	 * to the player title.
	 */
	public void openLobbyPlayerList() {
		oUpdateNames = true;

		oPlayerListOpened = true;
		oLayoutContentLists.removeAllViews();
		oInflater.inflate(R.layout.layout_dialog_iss_lobby_player,
				oLayoutContentLists);
		oPlayers = (ListView) oLayoutContentLists
				.findViewById(R.id.listViewPlayer);
		oPlayers.setAdapter(oPlayerAdapter);
		oPlayers.setClickable(true);
		oPlayers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				// The invite sends a one-element list holding the row string as stored in the
				// adapter, and then closes the lobby.
				String tPlayerName = (String) oPlayers.getItemAtPosition(position);
				List<String> players = new ArrayList<String>();
				players.add(tPlayerName);
				Log.d("ISSLobby", "Invite player " + tPlayerName);
				((ISSTableActivity) oContext).invitePlayer(players);
				setInvisible();
			}
		});
		// Keeps the dialog visible but leaves isOpen false; isPlayerListOpen tells this state
		// apart.
		this.setVisible(false);

		oHeader = (TextView) oLayoutContent
				.findViewById(R.id.HEADER_TABLE_LIST);
		oHeader.setText(R.string.text_iss_header_player);
	}

	public void setUpdateLobbyNames(boolean pUpdate) {
		oUpdateNames = pUpdate;
	}

	public String getLeftPlayerName() {
		return oPlayerName1;
	}

	public String getRightPlayerName() {
		return oPlayerName2;
	}

	/**
	 * Same stats as the info line, but in a different order and spacing.
	 */
	public String getUserInfo() {
		return "Games played:" + oISSPlayerGames + " Strength:"
				+ oISSPlayerStrength + " Locale:" + oISSPlayerLocale;
	}

	/**
	 * Stores stats for the own name, otherwise rewrites that player's row in the list.
	 */
	public void updatePlayer(String tmpPlayer, String tmpLocale,
			long tmpGamesPlayed, double tmpStrength) {
		if (tmpPlayer.equals(oISSPlayerName)) {
			oISSPlayerGames = tmpGamesPlayed;
			oISSPlayerStrength = tmpStrength;
			oISSPlayerLocale = tmpLocale;
			oInfo.setText("Strength:" + tmpStrength + "  Games played:"
					+ tmpGamesPlayed + "  Locale:" + tmpLocale);
		} else {
			// An entry the adapter can't find is added at the top; one it finds is replaced where
			// it stood. For example, "Bob", "de", 10, 1.5 gives the row "Bob; Strenght:1.5
			// Games:10;de".
			int index = oPlayerAdapter.getPosition(tmpPlayer);
			if (index < 0) {
				index = 0;
			}
			oPlayerAdapter.remove(tmpPlayer);
			oPlayerAdapter.insert(tmpPlayer + ";" + " Strenght:" + tmpStrength
					+ " Games:" + tmpGamesPlayed + ";" + tmpLocale, index);
		}
	}

	public void removePlayer(String pPlayerName) {
		oPlayerAdapter.remove(pPlayerName);
	}

	public void removeTable(String pTableName) {
		oTablesAdapter.remove(pTableName);
	}

	/**
	 * Tables with more than three seats are only logged and never listed; otherwise the row is
	 * rewritten, and for the current table the opponent names may be pushed as well.
	 */
	public void updateTable(String tableName, int tableMaxPlayerSize,
			long tableGamesPlayed, String player1, String player2,
			String player3) {
		if (tableMaxPlayerSize > 3) {
			Log.w("ISSLobby", "TableMaxPlayerSize:" + tableMaxPlayerSize);
		} else {
			Log.d("ISSLobby", "Update table " + tableName);
			// Name pushing happens only for the table the activity is currently at, and only while
			// oUpdateNames is set.
			if (tableName.equals(((AbstractSkatTable) oContext)
					.getCurrentTableName()) && oUpdateNames) {
				// The two seats other than our own become left and right player
				if (excludePlayerName(player1) != null
						&& excludePlayerName(player1).equals(oISSPlayerName)) {
					if (player2 != null && !player2.trim().equals("")
							&& !player2.trim().equals(".")) {
						((ISSTableActivity) oContext)
								.setLeftPlayerName(excludePlayerName(player2));
					}
					if (player3 != null && !player3.trim().equals("")
							&& !player3.trim().equals(".")) {
						((ISSTableActivity) oContext)
								.setRightPlayerName(excludePlayerName(player3));
					}
				} else if (excludePlayerName(player2) != null
						&& excludePlayerName(player2).equals(oISSPlayerName)) {
					if (player1 != null && !player1.trim().equals("")
							&& !player1.trim().equals(".")) {
						((ISSTableActivity) oContext)
								.setLeftPlayerName(excludePlayerName(player1));
					}
					if (player3 != null && !player3.trim().equals("")
							&& !player3.trim().equals(".")) {
						((ISSTableActivity) oContext)
								.setRightPlayerName(excludePlayerName(player3));
					}
				} else if (excludePlayerName(player3) != null
						&& excludePlayerName(player3).equals(oISSPlayerName)) {
					if (player1 != null && !player1.trim().equals("")
							&& !player1.trim().equals(".")) {
						((ISSTableActivity) oContext)
								.setLeftPlayerName(excludePlayerName(player1));
					}
					if (player2 != null && !player2.trim().equals("")
							&& !player2.trim().equals(".")) {
						((ISSTableActivity) oContext)
								.setRightPlayerName(excludePlayerName(player2));
					}
				}
			}

			// A new table is inserted at 1, so it follows the create-table row at position 0.
			int index = oTablesAdapter.getPosition(tableName);
			if (index < 0) {
				index = 1;
			}

			oTablesAdapter.remove(tableName);
			oTablesAdapter.insert(
					tableName
							+ ";"
							+ getTableDetails(player1, player2, player3,
									tableGamesPlayed), index);
		}
	}

	/**
	 * Builds the text after the table name. For example, seats "anna:x", null and "bob" with 5
	 * games give "Games played:5  Players: anna, -, bob".
	 */
	private String getTableDetails(String player1, String player2,
			String player3, long tableGamesPlayed) {
		String details = "Games played:" + tableGamesPlayed + "  Players: ";

		String player = "-";
		if (excludePlayerName(player1) != null) {
			player = excludePlayerName(player1);
		}
		details += player + ",";

		player = "-";
		if (excludePlayerName(player2) != null) {
			player = excludePlayerName(player2);
		}
		details += " " + player + ",";

		player = "-";
		if (excludePlayerName(player3) != null) {
			player = excludePlayerName(player3);
		}
		details += " " + player + ",";

		// Each seat adds a trailing comma, so this always removes the last one.
		if (details.endsWith(",")) {
			details = details.substring(0, details.length() - 1);
		}
		return details;
	}

	/**
	 * Returns null for null, blank or exactly "." (an untrimmed check), and otherwise the part
	 * before the first colon, so "anna:12" becomes "anna".
	 */
	private String excludePlayerName(String pPlayerName) {
		if (pPlayerName == null || pPlayerName.trim().equals("")
				|| pPlayerName.equals(".")) {
			pPlayerName = null;
		} else if (pPlayerName.contains(":")) {
			pPlayerName = pPlayerName.split(":")[0];
		}
		return pPlayerName;
	}

	public boolean isPlayerListOpen() {
		return oPlayerListOpened;
	}

	public boolean isOpen() {
		return oOpened;
	}

	/**
	 * Clears both open flags and gives the game table back to the activity.
	 */
	public void setInvisible() {
		oOpened = false;
		oPlayerListOpened = false;
		((ISSTableActivity) oContext).showTable(false, true);
		oLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Always shows the dialog and hides the game table; the flag only records whether the lobby
	 * counts as open.
	 */
	public void setVisible(boolean pIsOpen) {
		oOpened = pIsOpen;
		((ISSTableActivity) oContext).hideTable(false, true);
		oLayout.setVisibility(View.VISIBLE);
	}

	public View getView() {
		return oLayout;
	}
}
