package org.obnetra.gui.action;

/**
 * An action of the human player with its payload (a Card, a CardList or a GameAnnouncement).
 */
public class ObneTraActionEvent {

	private final ObneTraAction oAction;
	/**
	 * May be null for actions without data.
	 */
	private final Object oPayload;

	public ObneTraActionEvent(final ObneTraAction pAction) {
		this(pAction, null);
	}

	public ObneTraActionEvent(final ObneTraAction pAction, final Object pPayload) {
		oAction = pAction;
		oPayload = pPayload;
	}

	public ObneTraAction getAction() {
		return oAction;
	}

	public Object getPayload() {
		return oPayload;
	}

	@Override
	public String toString() {
		// A null payload is left out of the text.
		return oAction + (oPayload == null ? "" : " " + oPayload);
	}
}
