/*
 * Robolectric tests of the static LogUtil and the instance LogUtils: each test initialises logging
 * into a folder with a mode, logs, calls uninit, then reads the single log file through lines and
 * checks ShadowLog through inLogcat. The checks rely on uninit stopping all later writes and on
 * each init opening exactly one new file.
 */
package com.dranoria.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Context context = RuntimeEnvironment.getApplication();

	private static List<String> lines(File dir) throws Exception {
		File[] files = dir.listFiles();
		// Exactly one log file per folder is expected: each test inits once per folder, so a
		// second file would fail here.
		assertEquals(1, files.length);
		assertTrue(files[0].getName().matches("app_\\d{8}_\\d{6}\\.txt"));
		return Files.readAllLines(files[0].toPath(), StandardCharsets.UTF_8);
	}

	private static boolean inLogcat(String msg) {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Matches the whole message only; tag and level are not compared.
			if (item.msg.equals(msg)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void staticLoggerWritesByMode() throws Exception {
		File fileOnly = tmp.newFolder("file");
		LogUtil.init(context, fileOnly.getPath() + "/", LogUtil.Mode.FILE, "app");
		LogUtil.i("tag", "to file");
		LogUtil.e("tag", new IllegalStateException("broken"));
		LogUtil.uninit();
		LogUtil.d("tag", "after uninit");
		List<String> lines = lines(fileOnly);
		// The first line is a header, not a log entry, so entries start at index 1.
		assertEquals("app: 1.0", lines.get(0));
		assertTrue(lines.get(1).endsWith(": I/tag: to file"));
		// Index 2 holds the entry of the e call, and the stack trace follows from index 3,
		// starting with the exception's class and message.
		assertTrue(lines.get(3).startsWith("java.lang.IllegalStateException: broken"));
		assertFalse(String.join("\n", lines).contains("after uninit"));
		// FILE mode keeps messages out of logcat.
		assertFalse(inLogcat("to file"));

		File both = tmp.newFolder("both");
		LogUtil.init(context, both.getPath() + "/", LogUtil.Mode.LOGCAT_AND_FILE, "app");
		LogUtil.d("tag", "to both");
		LogUtil.uninit();
		assertTrue(lines(both).get(1).endsWith(": D/tag: to both"));
		assertTrue(inLogcat("to both"));
	}

	@Test
	public void perDayInitRemovesTheOldestOfMoreThanTen() throws Exception {
		File root = new File(Environment.getExternalStorageDirectory(), "log/app");
		for (int day = 10; day <= 20; day++) {
			new File(root, "202401" + day).mkdirs();
		}
		// Without a path, init writes under log/app/<day> on external storage, the day formatted
		// as yyyyMMdd; with eleven old day folders plus today's, only the oldest must go and the
		// next one must stay.
		LogUtil.init(context, LogUtil.Mode.FILE, "app");
		LogUtil.i("tag", "today");
		LogUtil.uninit();
		assertFalse(new File(root, "20240110").exists());
		assertTrue(new File(root, "20240111").exists());
		File today = new File(root, new SimpleDateFormat("yyyyMMdd").format(new Date()));
		assertTrue(lines(today).get(1).endsWith(": I/tag: today"));
	}

	@Test
	public void instanceLoggerWritesByMode() throws Exception {
		File dir = tmp.newFolder("instance");
		LogUtils log = new LogUtils();
		log.init(context, dir.getPath() + "/", LogUtils.Mode.FILE, "app");
		log.e("tag", "to file");
		log.uninit();
		log.i("tag", "after uninit");
		List<String> lines = lines(dir);
		// Two lines, the header and the one entry: the i call after uninit adds nothing.
		assertEquals(2, lines.size());
		assertEquals("app: 1.0", lines.get(0));
		assertTrue(lines.get(1).endsWith(": E/tag: to file"));

		// A LogUtils never initialised still logs to logcat.
		LogUtils logcat = new LogUtils();
		logcat.i("tag", "to logcat");
		assertTrue(inLogcat("to logcat"));
	}
}
