/*
 * Shows which of three seats (human, first and second computer player) is the one to act, by
 * showing one of three indicator views. The indicators start hidden and change only while the
 * marker is enabled; each setter shows one indicator and hides the other two. disable() turns it
 * off and hides all three, while setVisible and setInvisible toggle only the outer container.
 */
package de.sytevel.games.obnetra.skat.part;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import de.sytevel.games.obnetra.R;

public class ActivePlayer {

	private static final int LAYOUT = R.layout.layout_activeplayer;

	/**
	 * Gate for the set*Active methods; while false they leave the indicators unchanged.
	 */
	private boolean oActive = false;

	private Context oContext;
	private RelativeLayout oLayout;
	private LinearLayout oLayoutHuman;
	private LinearLayout oLayoutCom1;
	private LinearLayout oLayoutCom2;

	private ActivePlayer(Context pContext) {

		oContext = pContext;
		oActive = false;
		LayoutInflater inflater = (LayoutInflater) oContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		oLayout = new RelativeLayout(oContext);
		inflater.inflate(LAYOUT, oLayout);

		oLayoutHuman = (LinearLayout) oLayout.findViewById(R.id.layout_active_human);
		oLayoutHuman.setVisibility(View.INVISIBLE);

		oLayoutCom1 = (LinearLayout) oLayout.findViewById(R.id.layout_active_com1);
		oLayoutCom1.setVisibility(View.INVISIBLE);

		oLayoutCom2 = (LinearLayout) oLayout.findViewById(R.id.layout_active_com2);
		oLayoutCom2.setVisibility(View.INVISIBLE);
	}

	public static ActivePlayer getInstance(Context pContext) {
		// Each call builds a new instance with its own inflated views; no instance is shared.
		return new ActivePlayer(pContext);
	}

	/**
	 * Set view state as visible
	 */
	public void setVisible() {
		oLayout.setVisibility(View.VISIBLE);
	}

	public void setInvisible() {
		// Only the container is hidden; the indicators keep their own visibility for when it is
		// shown again.
		oLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * @return relative layout
	 */
	public View getView() {
		return oLayout;
	}

	public void enable() {
		oActive = true;
	}

	public void disable() {

		oActive = false;
		// Hiding the indicators here keeps a stale marker from staying on screen after the gate
		// closes.
		resetView();
	}

	public void resetView() {

		oLayoutCom1.setVisibility(View.INVISIBLE);
		oLayoutCom2.setVisibility(View.INVISIBLE);
		oLayoutHuman.setVisibility(View.INVISIBLE);
	}

	public void setHumanActive() {

		if (oActive) {
			oLayoutCom1.setVisibility(View.INVISIBLE);
			oLayoutCom2.setVisibility(View.INVISIBLE);
			oLayoutHuman.setVisibility(View.VISIBLE);
		}
	}

	public void setCom1Active() {

		if (oActive) {
			oLayoutCom1.setVisibility(View.VISIBLE);
			oLayoutCom2.setVisibility(View.INVISIBLE);
			oLayoutHuman.setVisibility(View.INVISIBLE);
		}
	}

	public void setCom2Active() {

		if (oActive) {
			oLayoutCom2.setVisibility(View.VISIBLE);
			oLayoutCom1.setVisibility(View.INVISIBLE);
			oLayoutHuman.setVisibility(View.INVISIBLE);
		}
	}
}
