/*
 * Robolectric tests of SharePreferenceUtil, a typed key-value store kept in an XML file at the
 * given path: a new instance on the same path must see earlier puts, a failed write must not stop
 * the next put, and an unreadable file is deleted so the store starts empty.
 */
package com.dranoria.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class SharePreferenceUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void typedValuesAreReadBackByANewInstance() throws Exception {
		String path = new File(tmp.getRoot(), "prefs.xml").getPath();
		SharePreferenceUtil prefs = new SharePreferenceUtil(path);
		prefs.putInt("count", 7);
		prefs.putBoolean("enabled", true);
		prefs.putString("name", "front");
		prefs.putDouble("threshold", 1.25);
		prefs.putInt("count", 8);

		// A second instance on the same path sees all four keys, with the later put of count, 8,
		// winning over 7.
		SharePreferenceUtil again = new SharePreferenceUtil(path);
		assertEquals(8, again.getInt("count", -1));
		assertTrue(again.getBoolean("enabled", false));
		assertEquals("front", again.getString("name", null));
		assertEquals(1.25, again.getDouble("threshold", 0), 0);
		assertTrue(again.contains("name"));
		assertFalse(again.contains("missing"));
		assertEquals(-1, again.getInt("missing", -1));
	}

	@Test
	public void aFailedWriteLetsTheNextPutLockAgain() throws Exception {
		File file = new File(tmp.getRoot(), "full.xml");
		SharePreferenceUtil prefs = new SharePreferenceUtil(file.getPath());
		// every write to /dev/full fails as on a full disk
		Files.createSymbolicLink(file.toPath(), Paths.get("/dev/full"));
		prefs.putInt("count", 1);
		// If the failed write of the first put left its lock held, this put would hang or be lost.
		prefs.putInt("count", 2);
		assertEquals(2, prefs.getInt("count", -1));
	}

	@Test
	public void aBrokenFileEndsAsAnEmptyStore() throws Exception {
		File file = new File(tmp.getRoot(), "broken.xml");
		try (FileWriter w = new FileWriter(file)) {
			w.write("<map><int name=\"count\" value=\"7\"");
		}
		SharePreferenceUtil prefs = new SharePreferenceUtil(file.getPath());
		assertFalse(prefs.contains("count"));
		// The constructor drops the truncated XML rather than keeping its count of 7.
		assertFalse(file.exists());
		prefs.putInt("count", 9);
		assertEquals(9, new SharePreferenceUtil(file.getPath()).getInt("count", -1));
	}
}
