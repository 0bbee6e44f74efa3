package de.sytevel.games.obnetra;

import org.obnetra.gui.ObneTraView;

/**
 * Runnable for ObneTra Activities that is also a ObneTra View.
 *
 */
public abstract class ObneTraRunnable implements Runnable, ObneTraView {


}
