/*
 * An ISS table screen for a quick game against two robot players. After start it waits, then asks
 * for a table; when the server reports a table created under the stored ISS name, it records the
 * table, invites the two configured robots and shows the table. Pressing back opens a leave-table
 * confirmation dialog. Incoming invitations are always turned down.
 */
package de.sytevel.games.obnetra;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import de.sytevel.games.obnetra.helper.PlayerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.obnetra.control.ObneTraMaster;

public class FastISSTableActivity extends ISSTableActivity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Obtains the ObneTraMaster singleton; the returned value is dropped, so only the call's
		// side effect matters.
		ObneTraMaster.instance();
	}

	public void onStart() {
		// The table is created seven seconds later, without holding up the UI thread meanwhile.
		getWindow().getDecorView().postDelayed(new Runnable() {
			public void run() {
				createFastISSTable();
			}
		}, 7000);
		super.onStart();
	}

	public void onBackPressed() {
		showDialog(DIALOG_LEAVE_TABLE);
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_LEAVE_TABLE: // tableexit -> leaveTable
			dialog = new ObneTraDialog(oRes.getString(R.string.dialog_tableexit_header),
					oRes.getString(R.string.dialog_tableexit_content),
					oRes.getDimensionPixelSize(R.dimen.dialog_tableexit_w),
					oRes.getDimensionPixelSize(R.dimen.dialog_tableexit_h), this) {
				// The right button confirms: close the dialog first, then leave the table, then
				// exit the screen.
				public void actionRight() {
					super.actionRight();
					cancel();
					leaveTable();
					exit();
				}

				public void actionLeft() {
					super.actionLeft();
					cancel();
				}

				public void onBackPressed() {
					actionLeft();
				}
			};
			((ObneTraDialog) dialog).setButtonTextLeft(oRes
					.getString(R.string.dialog_tableexit_buttonnegative));
			((ObneTraDialog) dialog).setButtonTextRight(oRes
					.getString(R.string.dialog_tableexit_buttonpositive));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}
	
	@Override
	public void onCreateISSTable(String newTableName, String issName) {
		// Only a table created under this user's stored ISS name is set up; creation reports for
		// other names are ignored.
		if(issName.equals(oPrefs.getString("option_issname", ""))) {
			oCurrentTableName = newTableName;
			oIsTableCreator = true;
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			String player1 = "", player2 = "";
			player1 = sharedPrefs.getString("option_issplayer1", "kermit");
			player2 = sharedPrefs.getString("option_issplayer2", "zoot");
			List<String> aiPlayerNames = Arrays.asList(PlayerAdapter.AIPLAYERNAMES);
			// Arrays.asList is backed by the array, so this shuffles the AIPLAYERNAMES array
			// itself. When a seat is "random", at least two names are needed, since index 1 may be
			// read.
			Collections.shuffle(aiPlayerNames);
			// a random opponent is never the other one (a robot can take one seat only)
			if(player1.equals("random"))
				player1 = aiPlayerNames.get(aiPlayerNames.get(0).equals(player2) ? 1 : 0);
			// Player 2 is resolved after player 1, so if both are "random" it compares against the
			// robot already chosen. For example, with the shuffled list [x, y]: player1 becomes x,
			// then player2 sees x at index 0 and takes y.
			if(player2.equals("random"))
				player2 = aiPlayerNames.get(aiPlayerNames.get(0).equals(player1) ? 1 : 0);
			
			List<String> invitedPlayers = new ArrayList<String>();
			invitedPlayers.add(player1);
			invitedPlayers.add(player2);
			invitePlayer(invitedPlayers);
			askPlayerHumanReady();
			setUpdateLobbyNames(true);
			showTable(false, true);
		}
	}
	
	@Override
	public boolean onShowISSTableInvitation(String issNameInvitor, String tableId) {
		// Every invitation is answered with a refusal, and false reports it as not accepted.
		sendInvitationAnswer(false);
		return false;
	}
}
