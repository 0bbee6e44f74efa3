package de.sytevel.games.obnetra.interfaces;

/**
 * A list of Names you can use in the application
 *
 */
public interface PlayerNames {
	/**
	 * Some random names
	 */
	public static final String[] iPlayerNames={"Paul","Beate","Hans","Peter","Uschi","Walter","Dieter",};
}
