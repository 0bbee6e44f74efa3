/*
 * Keeps PlayerStatus entries keyed by name in insertion order; adding one whose name is already
 * present replaces the old entry but keeps its position.
 */
package org.obnetra.data.iss;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The players of an ISS table with their status, by name.
 */
public class TablePanelStatus {

	private final Map<String, PlayerStatus> oPlayerInformations = new LinkedHashMap<String, PlayerStatus>();

	public Map<String, PlayerStatus> getPlayerInformations() {
		// Returns the live map, so changes made through it change this status.
		return oPlayerInformations;
	}

	public PlayerStatus getPlayerInformation(final String pName) {
		return oPlayerInformations.get(pName);
	}

	public void addPlayerInformation(final PlayerStatus pStatus) {
		oPlayerInformations.put(pStatus.getName(), pStatus);
	}
}
