/*
 * Tests FileUtil on a temporary folder: suffix renaming, temp-file deletion, picking the oldest
 * files by modification time or by a timestamp in the name, zipping and deleting trees, finding
 * the external SD card, and copying with progress reports. The file helper writes each file's own
 * name as its content and sets its modification time. Contents can then be checked after a copy or
 * zip, and ordering follows the times given.
 */
package com.dranoria.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File file(File dir, String name, long time) throws Exception {
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(name.getBytes("UTF-8"));
		}
		f.setLastModified(time);
		return f;
	}

	private static List<String> names(List<File> files) {
		List<String> names = new ArrayList<String>();
		for (File f : files) {
			names.add(f.getName());
		}
		return names;
	}

	@Test
	public void suffixesAndTempFiles() throws Exception {
		File dir = tmp.getRoot();
		// Only a trailing .tmp is replaced: rec1.ts.tmp becomes rec1.ts.done, while .tmp.ts keeps
		// its name.
		FileUtil.changeFileSuffix(new File[] {file(dir, "rec1.ts.tmp", 0), file(dir, ".tmp.ts", 0)}, ".tmp", ".done");
		// Only the .tmp file in the array is deleted, and b.ts stays.
		FileUtil.deleteTempFile(new File[] {file(dir, "a.tmp", 0), file(dir, "b.ts", 0)});
		String[] left = dir.list();
		Arrays.sort(left);
		assertArrayEquals(new String[] {".tmp.ts", "b.ts", "rec1.ts.done"}, left);
	}

	@Test
	public void sortAndEarliestByTime() throws Exception {
		File dir = tmp.getRoot();
		file(dir, "c", 30000);
		file(dir, "a", 10000);
		file(dir, "d", 40000);
		file(dir, "b", 20000);
		file(dir, "a2", 10000);
		// The subfolder is left out of the results, so five files come back.
		tmp.newFolder("sub");
		List<String> sorted = names(FileUtil.sortFileByTimeAscending(dir.getPath()));
		assertEquals(5, sorted.size());
		assertEquals(Arrays.asList("b", "c", "d"), sorted.subList(2, 5));
		// a and a2 share a time, so only the pair is checked, not their order.
		assertTrue(sorted.subList(0, 2).containsAll(Arrays.asList("a", "a2")));

		assertEquals(Arrays.asList("b", "c", "d"), names(FileUtil.getMostEarliestFiles(dir.getPath(), 5)).subList(2, 5));
		assertEquals(2, FileUtil.getMostEarliestFiles(dir.getPath(), 2).size());
		// A missing folder gives null.
		assertNull(FileUtil.getMostEarliestFiles(new File(dir, "none").getPath(), 2));
	}

	@Test
	public void earliestByNameFormat() throws Exception {
		File dir = tmp.getRoot();
		// Here the order comes from the timestamp in the name; the modification times given run
		// the other way.
		file(dir, "20240103_080000.ts", 1);
		file(dir, "20240101_080000.ts", 3);
		file(dir, "20240102_080000.ts", 2);
		file(dir, "20231231_080000.ts.tmp", 0);
		file(dir, "notes", 0);
		// With the pattern as a string, the .tmp file and notes are skipped. With a
		// SimpleDateFormat the .tmp file is included and, having the oldest name, comes first.
		assertEquals(Arrays.asList("20240101_080000.ts", "20240102_080000.ts"),
				names(FileUtil.getMostEarliestFiles(dir.getPath(), "yyyyMMdd_HHmmss", 2)));
		assertEquals(Arrays.asList("20231231_080000.ts.tmp", "20240101_080000.ts"),
				names(FileUtil.getMostEarliestFiles(dir.getPath(), new SimpleDateFormat("yyyyMMdd_HHmmss"), 2)));
	}

	@Test
	public void createZipAndDeleteATree() throws Exception {
		String root = new File(tmp.getRoot(), "logs").getPath();
		// createDir makes the missing parents, so day1 exists before b.txt is written into it.
		FileUtil.createDir(root + "/day1/empty");
		file(new File(root), "a.txt", 0);
		file(new File(root, "day1"), "b.txt", 0);

		String zip = new File(tmp.getRoot(), "logs.zip").getPath();
		// Entry names start at the folder itself (logs/), and an empty folder keeps an entry
		// ending in a slash.
		FileUtil.zip(zip, new File(root));
		List<String> entries = new ArrayList<String>();
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				entries.add(e.getName() + (e.isDirectory() ? "" : "=" + new String(in.readAllBytes(), "UTF-8")));
			}
		}
		entries.sort(null);
		assertEquals(Arrays.asList("logs/a.txt=a.txt", "logs/day1/b.txt=b.txt", "logs/day1/empty/"), entries);
		// No .tmp file may be left next to the finished zip.
		assertFalse(new File(zip + ".tmp").exists());

		String zip2 = new File(tmp.getRoot(), "day1.zip").getPath();
		// This overload takes the source first and the target second, the reverse of the call
		// above.
		FileUtil.zip(root + "/day1", zip2);
		assertTrue(new File(zip2).length() > 0);

		// delete removes the whole tree, including non-empty folders.
		FileUtil.delete(new File(root));
		assertFalse(new File(root).exists());
	}

	@Test
	public void externalSdCardFromTheMountTable() {
		// Exactly one card is expected: an existing directory whose path contains /storage/sdcard.
		List<String> cards = FileUtil.getExtSDCardPath();
		assertEquals(1, cards.size());
		assertTrue(cards.get(0).contains("/storage/sdcard"));
		assertTrue(new File(cards.get(0)).isDirectory());
	}

	@Test
	public void copyFileReportsProgressTo100() throws Exception {
		File src = tmp.newFile("src.bin");
		byte[] data = new byte[300000];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i * 31);
		}
		Files.write(src.toPath(), data);
		final List<Integer> progress = new ArrayList<Integer>();
		ProgressWatcher watcher = new ProgressWatcher() {
			@Override
			public void updateProgress(int percentage) {
				progress.add(percentage);
			}
		};
		File[] copies = {new File(tmp.getRoot(), "c1"), new File(tmp.getRoot(), "c2"), new File(tmp.getRoot(), "c3")};
		long begin = System.currentTimeMillis();
		// The overload given 300 is expected to take at least 250 ms for these 300,000 bytes.
		FileUtil.copyFile(src.getPath(), copies[0].getPath(), 300, watcher);
		assertTrue(System.currentTimeMillis() - begin >= 250);
		FileUtil.copyFile(src.getPath(), copies[1].getPath(), watcher);
		FileUtil.copyFile(src, copies[2], watcher);
		for (File copy : copies) {
			assertArrayEquals(data, Files.readAllBytes(copy.toPath()));
		}
		// Progress is in percent: the first report is 1 and the last is 100.
		assertEquals(100, (int) progress.get(progress.size() - 1));
		assertEquals(Integer.valueOf(1), progress.get(0));
		int hundreds = 0;
		for (int p : progress) {
			hundreds += p == 100 ? 1 : 0;
		}
		// Each of the three copies must reach 100.
		assertTrue(hundreds >= 3);
	}
}
