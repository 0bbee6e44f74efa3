/*
 * Checks that saving options writes the properties file into the directory returned by the
 * resolver given to ObneTraOptions.instance. The file must store the rule set and skat owner by
 * enum name and the ISS port as text. Rules and skat owner are put back in finally, so later users
 * of the options see the values from before.
 */
package org.obnetra.data;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;
import org.obnetra.data.SkatTableOptions.RamschSkatOwner;
import org.obnetra.data.SkatTableOptions.RuleSet;

public class ObneTraOptionsTest {

	@Test
	public void savesPropertiesUnderTheResolversPath() throws IOException {
		final File tDir = Files.createTempDirectory("obnetra").toFile();
		// The resolver returns the directory path with a trailing separator.
		final ObneTraOptions tOptions = ObneTraOptions.instance(() -> tDir.getAbsolutePath() + File.separator);
		final RuleSet tRules = tOptions.getRules();
		final RamschSkatOwner tOwner = tOptions.getRamschSkatOwner();
		try {
			tOptions.setRules(RuleSet.PUB);
			tOptions.setRamschSkatOwner(RamschSkatOwner.LOSER);
			tOptions.setIssPort(8123);
			tOptions.saveObneTraProperties();
			final Properties tProps = new Properties();
			final File tFile = new File(tDir, ObneTraOptions.PROPERTIES_FILE);
			try (InputStream tIn = new FileInputStream(tFile)) {
				tProps.load(tIn);
			}
			assertEquals("PUB", tProps.getProperty("rules"));
			assertEquals("LOSER", tProps.getProperty("ramschSkatOwner"));
			assertEquals("8123", tProps.getProperty("issPort"));
			tFile.delete();
			tDir.delete();
		} finally {
			tOptions.setRules(tRules);
			tOptions.setRamschSkatOwner(tOwner);
		}
	}
}
