package org.obnetra.data;

/**
 * Tells the options where to save their properties file.
 */
public interface SavePathResolver {
	/**
	 * Returns the path the options file is saved to.
	 */
	public String getDefaultSavePath();
}
