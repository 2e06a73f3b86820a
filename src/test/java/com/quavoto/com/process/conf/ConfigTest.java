/*
 * Exercises the static Config facade against a temporary config.xml. Before each test the shared
 * instance is cleared and the file is loaded again. The tests cover merging of env_param blocks,
 * refs, typed reads with defaults, a failed load, and saving with a backup. They also check that a
 * stream-loaded config saves nothing and that reconfigure swaps in and saves a new document.
 */
package com.quavoto.com.process.conf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quavoto.com.conf.ConfigurationException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class ConfigTest {
	/**
	 * Name has both an attribute value and a child value, and the attribute is expected to win.
	 * List spans both blocks and yields a, b, c in order. " 7" has a leading space and 9000000000
	 * is beyond int range, which makes them the default and long cases.
	 */
	private static final String XML = "<config><env_param>"
			+ "<param name=\"Name\" value=\"attr\"><value>child</value></param>"
			+ "<param name=\"List\"><values><value>a</value><value ref=\"Name\">b</value></values></param>"
			+ "<param name=\"Flag\" value=\"TRUE\"/><param name=\"Count\" value=\"42\"/><param name=\"Text\" value=\" 7\"/>"
			+ "</env_param><env_param>"
			+ "<param name=\"List\" value=\"c\"/><param name=\"Big\" value=\"9000000000\"/>"
			+ "</env_param></config>";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private File file;

	@Before
	public void load() throws Exception {
		// Config keeps its instance in a static field shared by every test, so it is reset before
		// each load.
		Config.conf = null;
		file = folder.newFile("config.xml");
		Files.write(file.toPath(), XML.getBytes("UTF-8"));
		Config.init(file.getPath());
	}

	@Test
	public void loadingMergesBlocksAndKeepsEachRef() {
		assertEquals("attr", Config.getStringValue("Name"));
		// getStringValues gives the plain texts only; the ref on b is read through getValueObjs.
		assertArrayEquals(new String[]{"a", "b", "c"}, Config.getStringValues("List"));
		Value[] values = Config.getValueObjs("List");
		assertNull(values[0].getRef());
		assertEquals("Name", values[1].getRef());
		String[] names = Config.getAllEnvParamNames();
		Arrays.sort(names);
		// The two blocks hold six distinct names, and List, which appears in both, is listed once.
		assertArrayEquals(new String[]{"Big", "Count", "Flag", "List", "Name", "Text"}, names);
	}

	@Test
	public void malformedFileLeavesConfigUnconfigured() throws Exception {
		Config.conf = null;
		File bad = folder.newFile("bad.xml");
		Files.write(bad.toPath(), "<config>".getBytes("UTF-8"));
		try {
			// The truncated XML must throw; the stream load that follows shows Config can still be
			// loaded afterwards.
			Config.init(bad);
			fail();
		} catch(ConfigurationException e) {
		}
		Config.init(new ByteArrayInputStream(XML.getBytes("UTF-8")));
		assertEquals("attr", Config.getStringValue("Name"));
	}

	@Test
	public void typedReadsFallBackToTheDefault() {
		assertTrue(Config.getBooleanValue("Flag", false));
		assertTrue(Config.getBooleanValue("None", true));
		assertEquals(42, Config.getIntValue("Count", 0));
		// " 7" does not parse as an int, so the default 5 comes back; "attr" below falls back to 1
		// as a long in the same way.
		assertEquals(5, Config.getIntValue("Text", 5));
		assertEquals(3, Config.getIntValue("None", 3));
		assertEquals(9000000000L, Config.getLongValue("Big", 0));
		assertEquals(1L, Config.getLongValue("Name", 1));
		assertNull(Config.getStringValues("None"));
		try {
			// Without a default, reading a missing name as an int throws NumberFormatException.
			Config.getIntValue("None");
			fail();
		} catch(NumberFormatException e) {
		}
	}

	@Test
	public void savedEditsLoadAgainAndLeaveABackup() throws Exception {
		Config.setEnvConfig("Name", new String[]{"one"});
		Config.setEnvConfig("Lines", new String[]{"line1\nline2"});
		Config.setEnvConfig("Pair", new String[]{"x", "y"});
		Config.saveModifiedConfiguration();

		// After the save the folder holds config.xml plus a backup named config.xml followed by a
		// dot and 17 digits. A name sorts before any longer name it begins, so after sorting the
		// backup is files[1].
		String[] files = folder.getRoot().list();
		Arrays.sort(files);
		assertEquals(2, files.length);
		assertTrue(files[1].matches("config\\.xml\\.\\d{17}"));
		// The backup keeps the XML exactly as it was before the edits.
		assertEquals(XML, new String(Files.readAllBytes(new File(folder.getRoot(), files[1]).toPath()), "UTF-8"));

		Config.conf = null;
		Config.init(file.getPath());
		assertEquals("one", Config.getStringValue("Name"));
		// A value containing a newline must survive the save and the reload unchanged.
		assertEquals("line1\nline2", Config.getStringValue("Lines"));
		assertArrayEquals(new String[]{"x", "y"}, Config.getStringValues("Pair"));
	}

	@Test
	public void streamConfigSavesNothingAndReconfigureSwaps() throws Exception {
		Config.conf = null;
		Config.init(new ByteArrayInputStream(XML.getBytes("UTF-8")));
		Config.setEnvConfig("Name", new String[]{"one"});
		Config.saveModifiedConfiguration();
		// Loaded from a stream, the config has no file, so the save adds no backup and leaves
		// config.xml unchanged.
		assertEquals(1, folder.getRoot().list().length);
		assertEquals(XML, new String(Files.readAllBytes(file.toPath()), "UTF-8"));

		Config.reconfigure(newDocument());
		assertEquals("new", Config.getStringValue("Name"));
	}

	@Test
	public void reconfigureSavesTheNewDocumentToTheLoadedFile() throws Exception {
		Config.reconfigure(newDocument());
		// Once the config has been loaded from the file, reconfigure writes the new document there
		// and leaves a backup, so two files exist.
		assertEquals(2, folder.getRoot().list().length);

		Config.conf = null;
		Config.init(file.getPath());
		assertEquals("new", Config.getStringValue("Name"));
	}

	/**
	 * Builds a minimal DOM document that sets Name to "new".
	 */
	private static Document newDocument() throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream("<config><env_param><param name=\"Name\" value=\"new\"/></env_param></config>".getBytes("UTF-8")));
	}
}
