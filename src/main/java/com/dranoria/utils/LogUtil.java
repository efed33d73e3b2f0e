/*
 * Static, process-wide logger that sends each message to logcat, to a text file, or to both,
 * according to the current Mode. One of the init overloads must run before file output works. It
 * stores the folder, context, app name and mode, closes any open writer and opens a fresh file
 * whose first line is the app name and version. Every public method is synchronized on the class,
 * so callers change the shared writer, length counter and mode one at a time, and writeToFile
 * rolls over to a new file once enough characters have been written.
 */
package com.dranoria.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtil {
	private enum LogLevel {
		E, I, D
	}

	public enum Mode {
		NONE, LOGCAT, FILE, LOGCAT_AND_FILE
	}

	/**
	 * Until init runs, LOGCAT mode and a null mLogFile mean file messages are dropped.
	 */
	private static Mode mLogMode = Mode.LOGCAT;
	private static FileWriter mLogFile;
	private static String mPath;
	/**
	 * Characters written since the current file was opened, not counting the header line, compared
	 * against the rollover limit.
	 */
	private static long mLogFileLength;
	private static Context mContext;
	private static String mNameApp;

	/**
	 * path is joined to the file name by plain concatenation, so it must end with a separator.
	 */
	public synchronized static void init(Context context, String path, Mode mode, String nameApp) {
		mPath = path;
		mContext = context;
		mNameApp = nameApp;
		mLogMode = mode;
		// A second init closes the file of the first.
		uninit();
		initFile();
	}

	/**
	 * Logs into a per-day folder under external storage; when more than ten
	 * entries exist there, the earliest dated folder is deleted first.
	 */
	public synchronized static void init(Context context, Mode mode, String nameApp) {
		// Folder names are parsed and produced with this same pattern, so only folders in yyyyMMdd
		// form take part in the cleanup.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String pathRootLog = Environment.getExternalStorageDirectory().getPath() + "/log/" + nameApp + "/";
		File fileLog = new File(pathRootLog);
		File[] childFiles = fileLog.listFiles();
		// Plain files in the root count toward the limit of ten too. Each call removes at most one
		// folder, so a root far over the limit shrinks by one per init.
		if (childFiles != null && childFiles.length > 10) {
			File fileEarliest = null;

			Date timePre = null;
			for (File f : childFiles) {
				if (f.isDirectory()) {
					try {
						// Names that don't parse throw ParseException and are skipped; if none
						// parse, fileEarliest stays null and nothing is deleted.
						Date timeLog = sdf.parse(f.getName());
						if (timePre == null || timeLog.before(timePre)) {
							timePre = timeLog;
							fileEarliest = f;
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}

				}
			}
			if (fileEarliest != null) {
				FileUtil.delete(fileEarliest);
			}
		}
		// Today's folder becomes mPath, with a trailing slash so initFile can append the file name
		// directly.
		mPath = pathRootLog + sdf.format(new Date()) + "/";
		FileUtil.createDir(mPath);
		mContext = context;
		mNameApp = nameApp;
		mLogMode = mode;
		uninit();
		initFile();

	}

	/**
	 * The name is the app name, an underscore, yyyyMMdd_HHmmss and ".txt". Two opens within the
	 * same second give the same name, and the delete below makes the append-mode writer start on
	 * an empty file.
	 */
	private static void initFile() {
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss'.txt'", Locale.getDefault());
		String filename = mNameApp + "_" + format.format(date);
		String logFilePath = mPath + filename;
		File logFile = new File(logFilePath);
		if (logFile.exists()) {
			logFile.delete();
		}
		try {
			mLogFile = new FileWriter(logFilePath, true);
			// If the FileWriter can't be opened, mLogFile stays null because both callers clear it
			// first, and file output stops until the next init.
			PackageManager pm = mContext.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
			mLogFile.write(mNameApp + ": " + pi.versionName + "\r\n");
			mLogFile.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Reset after the header is written, so the header never counts toward the limit.
		mLogFileLength = 0;
	}

	public synchronized static void uninit() {
		try {
			if (mLogFile != null) {
				mLogFile.close();
				mLogFile = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each line is the time, level letter, slash, tag, colon and message, ended with CRLF.
	 */
	private static void writeToFile(LogLevel level, String tag, String msg) {
		try {
			Date date = new Date();
			SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			String completeMessage = simpleFormat.format(date) + ": " + level.toString() + "/" + tag + ": " + msg + "\r\n";

			if (mLogFile != null) {
				// Counts String characters, not encoded bytes. The limit 1024*1024*5 = 5242880 is
				// checked after adding the new message, so the message that crosses it is written
				// into the fresh file.
				mLogFileLength += completeMessage.length();
				if (mLogFileLength > 1024 * 1024 * 5) {
					mLogFile.close();
					mLogFile = null;
					initFile();
				}

				// Checked again because initFile may have failed to open the new file.
				if (mLogFile != null) {
					mLogFile.write(completeMessage);
					mLogFile.flush();
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public synchronized static void d(String tag, String msg) {
		// Any mode other than FILE or LOGCAT_AND_FILE, NONE included, takes the last branch and
		// writes to logcat.
		if (mLogMode == Mode.FILE) {
			writeToFile(LogLevel.D, tag, msg);
		} else if (mLogMode == Mode.LOGCAT_AND_FILE) {
			Log.d(tag, msg);
			writeToFile(LogLevel.D, tag, msg);
		} else {
			Log.d(tag, msg);
		}
	}

	public synchronized static void d(String tag, String msg, Throwable tr) {
		if (mLogMode == Mode.FILE) {
			// In the Throwable overloads the file gets only msg; the stack trace reaches logcat
			// alone.
			writeToFile(LogLevel.D, tag, msg);
		} else if (mLogMode == Mode.LOGCAT_AND_FILE) {
			Log.d(tag, msg, tr);
			writeToFile(LogLevel.D, tag, msg);
		} else {
			Log.d(tag, msg, tr);
		}
	}

	public synchronized static void i(String tag, String msg) {
		if (mLogMode == Mode.FILE) {
			writeToFile(LogLevel.I, tag, msg);
		} else if (mLogMode == Mode.LOGCAT_AND_FILE) {
			Log.i(tag, msg);
			writeToFile(LogLevel.I, tag, msg);
		} else {
			Log.i(tag, msg);
		}
	}

	public synchronized static void i(String tag, String msg, Throwable tr) {
		if (mLogMode == Mode.FILE) {
			writeToFile(LogLevel.I, tag, msg);
		} else if (mLogMode == Mode.LOGCAT_AND_FILE) {
			Log.i(tag, msg, tr);
			writeToFile(LogLevel.I, tag, msg);
		} else {
			Log.i(tag, msg, tr);
		}
	}

	public synchronized static void e(String tag, String msg) {
		if (mLogMode == Mode.FILE) {
			writeToFile(LogLevel.E, tag, msg);
		} else if (mLogMode == Mode.LOGCAT_AND_FILE) {
			Log.e(tag, msg);
			writeToFile(LogLevel.E, tag, msg);
		} else {
			Log.e(tag, msg);
		}
	}

	/**
	 * Here the stack trace goes to standard error through printStackTrace rather than Log, while
	 * the file gets it as text.
	 */
	public synchronized static void e(String tag, Exception e) {
		if (mLogMode == Mode.FILE) {
			writeToFile(LogLevel.E, tag, getErrorInfoFromException(e));
		} else if (mLogMode == Mode.LOGCAT_AND_FILE) {
			e.printStackTrace();
			writeToFile(LogLevel.E, tag, getErrorInfoFromException(e));
		} else {
			e.printStackTrace();
		}
	}

	public synchronized static void e(String tag, String msg, Throwable tr) {
		if (mLogMode == Mode.FILE) {
			writeToFile(LogLevel.E, tag, msg);
		} else if (mLogMode == Mode.LOGCAT_AND_FILE) {
			Log.e(tag, msg, tr);
			writeToFile(LogLevel.E, tag, msg);
		} else {
			Log.e(tag, msg, tr);
		}
	}

	/**
	 * Renders the full stack trace into a string wrapped in CRLF, so it starts on its own line
	 * after the tag prefix.
	 */
	private static String getErrorInfoFromException(Exception e) {
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			return "\r\n" + sw.toString() + "\r\n";
		} catch (Exception e2) {
			return "bad getErrorInfoFromException";
		}
	}
}
