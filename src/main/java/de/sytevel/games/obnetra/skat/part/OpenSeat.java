/*
 * Shows the waiting panel for the two other seats of an ISS table before a game starts. Names
 * arrive through setPlayerName1/2 and leave through setPlayer1Leave/2Leave, while
 * setPlayer1Ready/2Ready swap the seat images. The ready button turns on only once both seats are
 * flagged ready. Invite buttons open the lobby player list while any seat is free, and the ready
 * and leave buttons report to the hosting ISSTableActivity, which the context must be.
 */
package de.sytevel.games.obnetra.skat.part;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.sytevel.games.obnetra.ISSTableActivity;
import de.sytevel.games.obnetra.R;

public class OpenSeat {

	private final static int LAYOUT = R.layout.layout_dialog_iss_opentable;

	private Context oContext;
	private Resources oRes;
	/**
	 * The seat's player name; null means the seat is open, and the invite buttons check this.
	 */
	private String oPlayer1=null;
	private String oPlayer2=null;
	/**
	 * Set by the ready calls and cleared only by reset and the leave calls.
	 */
	private boolean oReadyPlayer1=false;
	private boolean oReadyPlayer2=false;
	
	private LayoutInflater oInflater;
	private RelativeLayout oLayout;
	
	private TextView oPlayerName1;
	private TextView oPlayerName2;
	private ImageView oPlayer1Image;
	private ImageView oPlayer2Image;

	private Button oInvitePlayer1;
	private Button oInvitePlayer2;
	private RelativeLayout oLayoutPlayer1;
	private RelativeLayout oLayoutPlayer2;
	private Button oButtonReady;
	private Button oButtonLeave;


	/**
	 * Builds the panel inside the shared dialog frame, sized from the open-table dimensions. Names
	 * start hidden and the ready button starts disabled.
	 */
	private OpenSeat(Context pContext) {
		oContext = pContext;
		oRes = oContext.getResources();


		oInflater = (LayoutInflater) oContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		oLayout = new RelativeLayout(oContext);
		oInflater.inflate(R.layout.layout_dialog, oLayout);
		oLayout.setLayoutParams(new RelativeLayout.LayoutParams((int) oRes
				.getDimension(R.dimen.dialog_opentable_w), (int) oRes
				.getDimension(R.dimen.dialog_opentable_h)));

		oInflater.inflate(LAYOUT, oLayout);
		
		oPlayerName1 = (TextView)oLayout.findViewById(R.id.TEXTVIEWNAME1);
		oPlayerName1.setVisibility(View.INVISIBLE);
		
		oPlayerName2 = (TextView)oLayout.findViewById(R.id.TEXTVIEWNAME2);
		oPlayerName2.setVisibility(View.INVISIBLE);
		
		oPlayer1Image = (ImageView) oLayout.findViewById(R.id.ADD1);
		oPlayer2Image = (ImageView) oLayout.findViewById(R.id.ADD2);
		
		
		oInvitePlayer1 = (Button) oLayout.findViewById(R.id.INVITEPLAYER1);
		oInvitePlayer2 = (Button) oLayout.findViewById(R.id.INVITEPLAYER2);
		oInvitePlayer1.setEnabled(true);
		oInvitePlayer2.setEnabled(true);
		oLayoutPlayer1 = (RelativeLayout)oLayout.findViewById(R.id.LAYOUT_PLAYER1);
		// Both invite buttons do the same thing and ignore which seat they belong to; once both
		// seats are filled, a tap does nothing.
		oInvitePlayer1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only invite if a table seat is still open
				if(oPlayer1==null || oPlayer2==null){
					((ISSTableActivity)oContext).openLobbyPlayerList();
				}
			}
		});
		
		oLayoutPlayer2 = (RelativeLayout)oLayout.findViewById(R.id.LAYOUT_PLAYER2);
		oInvitePlayer2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only invite if a table seat is still open
				if(oPlayer1==null || oPlayer2==null){
					((ISSTableActivity)oContext).openLobbyPlayerList();
				}
			}
		});
		oButtonReady = (Button)oLayout.findViewById(R.id.BUTTON_READY);
		oButtonReady.setEnabled(false);
		oButtonReady.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling first means the button stays off until both ready flags turn it on
				// again, so one tap sends one ready signal.
				oButtonReady.setEnabled(false);
				((ISSTableActivity)oContext).sendReadySignal();
				((ISSTableActivity)oContext).showTable(false, true);
			}
		});
		oButtonLeave = (Button)oLayout.findViewById(R.id.BUTTON_LEAVE);
		oButtonLeave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ISSTableActivity)oContext).leaveTable();
			}
		});

	}

	public static OpenSeat getInstance(Context pContext) {
		return new OpenSeat(pContext);
	}
	
	public View getView(){
		return oLayout;
	}

	/**
	 * Returns both seats to the open, not-ready state that the constructor sets up; the "Open
	 * seat" text is set while the names are hidden.
	 */
	public void reset() {
		oPlayerName1.setVisibility(View.INVISIBLE);
		oPlayerName2.setVisibility(View.INVISIBLE);
		oInvitePlayer1.setVisibility(View.VISIBLE);
		oInvitePlayer2.setVisibility(View.VISIBLE);
		oPlayerName1.setText("Open seat");
		oPlayerName2.setText("Open seat");
		oPlayer1 = null;
		oInvitePlayer1.setEnabled(true);		
		oPlayer2 = null;
		oInvitePlayer2.setEnabled(true);
		oReadyPlayer1 = false;
		oReadyPlayer2 = false;
		oButtonReady.setEnabled(false);
		oPlayer1Image.setImageResource(R.drawable.add);
		oPlayer2Image.setImageResource(R.drawable.add);
	}

	/**
	 * Seat 1's ready image and flag; the button turns on only if seat 2 is ready too.
	 */
	public void setPlayer1Ready() {
		oReadyPlayer1 = true;
		oPlayer1Image.setImageResource(R.drawable.ready);
		updateEnableReadyButton();
	}
	
	/**
	 * Only ever enables the button; reset, a seat left and the click handler disable it again.
	 */
	private void updateEnableReadyButton() {
		if (oReadyPlayer1 && oReadyPlayer2) {
			oButtonReady.setEnabled(true);
		}
	}

	public void setPlayer2Ready() {
		oReadyPlayer2 = true;
		oPlayer2Image.setImageResource(R.drawable.ready);
		updateEnableReadyButton();
	}
	
	/**
	 * Null while seat 1 is open.
	 */
	public String getPlayerName1() {
		return oPlayer1;
	}
	
	public String getPlayerName2() {
		return oPlayer2;
	}
	
	/**
	 * Frees seat 1 and clears its ready flag; the ready button stays off until the seat is taken
	 * and ready again.
	 */
	public void setPlayer1Leave() {
		Log.d("OpenSeat", "p1 leave");
		oPlayerName1.setVisibility(View.INVISIBLE);
		oInvitePlayer1.setVisibility(View.VISIBLE);
		oPlayerName1.setText("Open seat");
		oPlayer1 = null;
		oInvitePlayer1.setEnabled(true);
		oReadyPlayer1 = false;
		oButtonReady.setEnabled(false);
		oPlayer1Image.setImageResource(R.drawable.add);
	}

	/**
	 * Mirror of setPlayer1Leave for seat 2: frees it, clears its ready flag and disables the ready
	 * button.
	 */
	public void setPlayer2Leave() {
		Log.d("OpenSeat", "p2 leave");
		oPlayerName2.setVisibility(View.INVISIBLE);
		oInvitePlayer2.setVisibility(View.VISIBLE);
		oPlayerName2.setText("Open seat");
		oPlayer2 = null;
		oInvitePlayer2.setEnabled(true);
		oReadyPlayer2 = false;
		oButtonReady.setEnabled(false);
		oPlayer2Image.setImageResource(R.drawable.add);
	}

	/**
	 * Marks the seat taken with a not-ready image but leaves the ready flag as it was, so only
	 * reset or a leave clears it.
	 */
	public void setPlayerName1(String pName) {
		oPlayer1 = pName;
		oPlayerName1.setVisibility(View.VISIBLE);
		oPlayerName1.setText(oPlayer1);
		oInvitePlayer1.setVisibility(View.INVISIBLE);
		oPlayer1Image.setImageResource(R.drawable.notready);
	}
	
	/**
	 * Same as setPlayerName1 for seat 2; once set, the invite button for this seat is hidden.
	 */
	public void setPlayerName2(String pName) {
		oPlayer2 = pName;
		oPlayerName2.setVisibility(View.VISIBLE);
		oPlayerName2.setText(oPlayer2);
		oInvitePlayer2.setVisibility(View.INVISIBLE);
		oPlayer2Image.setImageResource(R.drawable.notready);
	}
	

}
