/*
 * Keeps one shared set of program options: rules, contra and bock settings, ramsch settings, and
 * the ISS server address and port. Both instance() methods return the same object, made on first
 * use; instance(pResolver) also sets where saveObneTraProperties() writes. getSkatTableOptions()
 * copies the rule set and the ramsch settings into a new SkatTableOptions on each call, so a table
 * gets the options as they stood at that moment. saveObneTraProperties() turns every field into a
 * string property.
 */
package org.obnetra.data;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import org.obnetra.data.SkatTableOptions.RamschSkatOwner;
import org.obnetra.data.SkatTableOptions.RuleSet;

/**
 * The options (singleton); saveObneTraProperties() writes them to a properties file under the
 * resolver's path. Contra and bock are kept and saved only: no game plays them.
 */
public final class ObneTraOptions {

	/** Name of the file saveObneTraProperties() writes. */
	public static final String PROPERTIES_FILE = "obnetra.properties";

	/**
	 * Made on the first call of either instance() method; both are synchronized on the class, so
	 * two threads cannot make two instances.
	 */
	private static ObneTraOptions oInstance;

	/**
	 * Null until instance(pResolver) is called; each later such call replaces it.
	 */
	private SavePathResolver oResolver;
	/**
	 * These starting values hold until a setter changes them, and saveObneTraProperties() writes
	 * them as they stand.
	 */
	private RuleSet oRules = RuleSet.ISPA;
	private boolean oPlayContra = true;
	private boolean oContraAfterBid18;
	private boolean oPlayBock = true;
	private boolean oBockEventLostGrand = true;
	private boolean oBockEventLostWith60 = true;
	private boolean oBockEventLostAfterContra = true;
	private boolean oBockEventContraReAnnounced;
	private boolean oBockEventPlayerHasX00Points;
	private boolean oPlayRamsch = true;
	private boolean oSchieberRamsch;
	private boolean oSchieberRamschJacksInSkat;
	private boolean oRamschEventNoBid = true;
	private boolean oRamschEventRamschAfterBock;
	private boolean oRamschGrandHandPossible;
	private RamschSkatOwner oRamschSkatOwner = RamschSkatOwner.LAST_TRICK;
	private String oIssAddress = "skatgame.net";
	private int oIssPort = 8000;

	private ObneTraOptions() {
	}

	/** The options, saving under the path of pResolver from now on. */
	public static synchronized ObneTraOptions instance(final SavePathResolver pResolver) {
		// Goes through instance() so that the object exists before the resolver is set; a null
		// pResolver sends later saves to the working directory.
		instance().oResolver = pResolver;
		return oInstance;
	}

	public static synchronized ObneTraOptions instance() {
		if (oInstance == null) {
			oInstance = new ObneTraOptions();
		}
		return oInstance;
	}

	/** The rules a table plays by, as the options are now. */
	public SkatTableOptions getSkatTableOptions() {
		// Only the rule set and the ramsch fields go in; contra, bock and the ISS address and port
		// stay here. A new object is built on each call, so later setter calls don't change one
		// already handed to a table.
		return new SkatTableOptions(oRules, oPlayRamsch, oSchieberRamsch, oSchieberRamschJacksInSkat, oRamschEventNoBid,
				oRamschGrandHandPossible, oRamschSkatOwner);
	}

	/** Writes the options to PROPERTIES_FILE in the resolver's path (the working directory without one). */
	public void saveObneTraProperties() {
		final Properties tProps = new Properties();
		// Enums are stored by name(), and booleans and the port by String.valueOf, so each
		// property is a plain string such as ISPA, true or 8000.
		tProps.setProperty("rules", oRules.name());
		tProps.setProperty("playContra", String.valueOf(oPlayContra));
		tProps.setProperty("contraAfterBid18", String.valueOf(oContraAfterBid18));
		tProps.setProperty("playBock", String.valueOf(oPlayBock));
		tProps.setProperty("bockEventLostGrand", String.valueOf(oBockEventLostGrand));
		tProps.setProperty("bockEventLostWith60", String.valueOf(oBockEventLostWith60));
		tProps.setProperty("bockEventLostAfterContra", String.valueOf(oBockEventLostAfterContra));
		tProps.setProperty("bockEventContraReAnnounced", String.valueOf(oBockEventContraReAnnounced));
		tProps.setProperty("bockEventPlayerHasX00Points", String.valueOf(oBockEventPlayerHasX00Points));
		tProps.setProperty("playRamsch", String.valueOf(oPlayRamsch));
		tProps.setProperty("schieberRamsch", String.valueOf(oSchieberRamsch));
		tProps.setProperty("schieberRamschJacksInSkat", String.valueOf(oSchieberRamschJacksInSkat));
		tProps.setProperty("ramschEventNoBid", String.valueOf(oRamschEventNoBid));
		tProps.setProperty("ramschEventRamschAfterBock", String.valueOf(oRamschEventRamschAfterBock));
		tProps.setProperty("ramschGrandHandPossible", String.valueOf(oRamschGrandHandPossible));
		tProps.setProperty("ramschSkatOwner", oRamschSkatOwner.name());
		tProps.setProperty("issAddress", oIssAddress);
		tProps.setProperty("issPort", String.valueOf(oIssPort));
		// A missing resolver and a null path from it both fall back to ".", so the file is then
		// obnetra.properties in the working directory.
		final String tPath = oResolver == null ? null : oResolver.getDefaultSavePath();
		final File tFile = new File(tPath == null ? "." : tPath, PROPERTIES_FILE);
		// try-with-resources closes the stream even when store() throws; FileOutputStream
		// overwrites any existing file.
		try (OutputStream tOut = new FileOutputStream(tFile)) {
			tProps.store(tOut, "ObneTra options");
		} catch (final IOException e) {
			// A failed write is only printed to standard error; the caller is not told, and the
			// options in memory are kept.
			System.err.println("ObneTraOptions: cannot write " + tFile + ": " + e);
		}
	}

	/**
	 * The setters check nothing: a null rule set or skat owner is stored as given, and
	 * saveObneTraProperties() then throws when it calls name().
	 */
	public RuleSet getRules() { return oRules; }
	public void setRules(final RuleSet pRules) { oRules = pRules; }
	public void setPlayContra(final boolean pValue) { oPlayContra = pValue; }
	public void setContraAfterBid18(final boolean pValue) { oContraAfterBid18 = pValue; }
	public void setPlayBock(final boolean pValue) { oPlayBock = pValue; }
	public void setBockEventLostGrand(final boolean pValue) { oBockEventLostGrand = pValue; }
	public void setBockEventLostWith60(final boolean pValue) { oBockEventLostWith60 = pValue; }
	public void setBockEventLostAfterContra(final boolean pValue) { oBockEventLostAfterContra = pValue; }
	public void setBockEventContraReAnnounced(final boolean pValue) { oBockEventContraReAnnounced = pValue; }
	public void setBockEventPlayerHasX00Points(final boolean pValue) { oBockEventPlayerHasX00Points = pValue; }
	public void setPlayRamsch(final boolean pValue) { oPlayRamsch = pValue; }
	public boolean isSchieberRamsch() { return oSchieberRamsch; }
	public void setSchieberRamsch(final boolean pValue) { oSchieberRamsch = pValue; }
	public boolean isSchieberRamschJacksInSkat() { return oSchieberRamschJacksInSkat; }
	public void setSchieberRamschJacksInSkat(final boolean pValue) { oSchieberRamschJacksInSkat = pValue; }
	public void setRamschEventNoBid(final boolean pValue) { oRamschEventNoBid = pValue; }
	public void setRamschEventRamschAfterBock(final boolean pValue) { oRamschEventRamschAfterBock = pValue; }
	public boolean isRamschGrandHandPossible() { return oRamschGrandHandPossible; }
	public void setRamschGrandHandPossible(final boolean pValue) { oRamschGrandHandPossible = pValue; }
	public RamschSkatOwner getRamschSkatOwner() { return oRamschSkatOwner; }
	public void setRamschSkatOwner(final RamschSkatOwner pOwner) { oRamschSkatOwner = pOwner; }
	public String getIssAddress() { return oIssAddress; }
	public void setIssAddress(final String pAddress) { oIssAddress = pAddress; }
	public int getIssPort() { return oIssPort; }
	public void setIssPort(final int pPort) { oIssPort = pPort; }
}
