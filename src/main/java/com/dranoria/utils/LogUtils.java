/*
 * Instance counterpart of the static logger: each object keeps its own mode, folder, app name,
 * writer and character count, so several log files can be open at once. init must be called before
 * file output works. It closes any writer the instance already holds and opens a file headed by
 * the app name and version. The level methods take no lock themselves; they read the mode and
 * delegate to writeToFile, which holds the instance lock and rolls over to a new file past 5242880
 * characters.
 */
package com.dranoria.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Per-instance logger. File writes, rollover and uninit are synchronized on the logger, so threads
 * sharing one instance take turns.
 */
public class LogUtils {
	private enum LogLevel {
		E, I, D
	}

	public enum Mode {
		NONE, LOGCAT, FILE, LOGCAT_AND_FILE
	}

	/**
	 * A fresh instance logs only to logcat, with a null writer, until init.
	 */
	private Mode mLogMode = Mode.LOGCAT;
	private FileWriter mLogFile;
	private String mPath;
	private long mLogFileLength;
	private Context mContext;
	private String mNameApp;

	/**
	 * Fields are set before uninit and initFile, so the new file is created under the new path and
	 * name.
	 */
	public void init(Context context, String path, Mode mode, String nameApp) {
		mPath = path;
		mContext = context;
		mNameApp = nameApp;
		mLogMode = mode;
		// A second init closes the file of the first.
		uninit();
		initFile();
	}

	/**
	 * Called from init and from the rollover in writeToFile. A file with the same name, from an
	 * open within the same second, is deleted so the append-mode writer starts empty.
	 */
	private void initFile() {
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
			PackageManager pm = mContext.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
			mLogFile.write(mNameApp + ": " + pi.versionName + "\r\n");
			mLogFile.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mLogFileLength = 0;
	}

	public synchronized void uninit() {
		try {
			if (mLogFile != null) {
				// Takes a second lock on the writer object, on top of the instance lock this
				// synchronized method holds.
				synchronized (mLogFile) {
					mLogFile.close();
					mLogFile = null;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private synchronized void writeToFile(LogLevel level, String tag, String msg) {
		try {
			// With no open writer the message is dropped before any formatting.
			if (mLogFile != null) {
				Date date = new Date();
				SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				String completeMessage = simpleFormat.format(date) + ": " + level.toString() + "/" + tag + ": " + msg + "\r\n";
				// The lock is on the writer current at entry. Rollover replaces mLogFile inside
				// the block, but the monitor held is still the old writer's until the block ends.
				synchronized (mLogFile) {
					// Counts characters, not bytes. The message that pushes the total past the
					// limit goes into the new file, whose count restarts at zero without the
					// header.
					mLogFileLength += completeMessage.length();
					if (mLogFileLength > 1024 * 1024 * 5) {
						mLogFile.close();
						mLogFile = null;
						initFile();
					}
					if (mLogFile != null) {
						mLogFile.write(completeMessage);
						mLogFile.flush();
					}
				}

			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void d(String tag, String msg) {
		// Modes other than FILE and LOGCAT_AND_FILE, NONE included, write to logcat.
		if (mLogMode == Mode.FILE) {
			writeToFile(LogLevel.D, tag, msg);
		} else if (mLogMode == Mode.LOGCAT_AND_FILE) {
			Log.d(tag, msg);
			writeToFile(LogLevel.D, tag, msg);
		} else {
			Log.d(tag, msg);
		}
	}

	public void d(String tag, String msg, Throwable tr) {
		if (mLogMode == Mode.FILE) {
			writeToFile(LogLevel.D, tag, msg);
		} else if (mLogMode == Mode.LOGCAT_AND_FILE) {
			Log.d(tag, msg, tr);
			writeToFile(LogLevel.D, tag, msg);
		} else {
			Log.d(tag, msg, tr);
		}
	}

	public void i(String tag, String msg) {
		if (mLogMode == Mode.FILE) {
			writeToFile(LogLevel.I, tag, msg);
		} else if (mLogMode == Mode.LOGCAT_AND_FILE) {
			Log.i(tag, msg);
			writeToFile(LogLevel.I, tag, msg);
		} else {
			Log.i(tag, msg);
		}
	}

	public void i(String tag, String msg, Throwable tr) {
		if (mLogMode == Mode.FILE) {
			writeToFile(LogLevel.I, tag, msg);
		} else if (mLogMode == Mode.LOGCAT_AND_FILE) {
			Log.i(tag, msg, tr);
			writeToFile(LogLevel.I, tag, msg);
		} else {
			Log.i(tag, msg, tr);
		}
	}

	public void e(String tag, String msg) {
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
	 * The stack trace goes to standard error through printStackTrace and, as text, into the file.
	 */
	public void e(String tag, Exception e) {
		if (mLogMode == Mode.FILE) {
			writeToFile(LogLevel.E, tag, getErrorInfoFromException(e));
		} else if (mLogMode == Mode.LOGCAT_AND_FILE) {
			e.printStackTrace();
			writeToFile(LogLevel.E, tag, getErrorInfoFromException(e));
		} else {
			e.printStackTrace();
		}
	}

	public void e(String tag, String msg, Throwable tr) {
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
	 * Returns the stack trace between CRLFs, as the static logger does.
	 */
	private String getErrorInfoFromException(Exception e) {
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
