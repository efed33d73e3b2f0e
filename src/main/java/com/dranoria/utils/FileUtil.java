/*
 * Static helpers for files on local storage: renaming by suffix, clearing ".tmp" files, ordering a
 * directory's plain files by modification time or by a time parsed from the name, recursive create
 * and delete, finding mounted sdcard paths, zipping a file or tree, and copying a file with
 * percentage callbacks. The methods share no state beyond the logging tag and can be called in any
 * order. Most failures are logged through LogUtil and swallowed, so callers see only null, empty
 * or partial results; only the zip methods let exceptions reach the caller.
 */
package com.dranoria.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Holds only static methods and a constant, so it keeps no per-instance state.
 */
public class FileUtil {

    /**
     * Tag passed to every LogUtil call in this class.
     */
    private static final String TAG = "FileUtil";

    /**
     * Cuts each plain file's name at the first occurrence of preSuffix and appends changeSuffix;
     * for example "a.tmp" with ".tmp" and ".log" becomes "a.log", and "x.tmp.tmp" becomes "x.log".
     * A null array returns at once and directories are skipped.
     */
    public static void changeFileSuffix(File[] files, String preSuffix, String changeSuffix) {
        if (files == null)
            return;
        for (File f : files) {
            if (f.isFile()) {
                String nameFile = f.getName();
                int indexPreSuffix = nameFile.indexOf(preSuffix);
                // The index must be above zero, so names that lack preSuffix or begin with it,
                // such as ".tmp", are left alone.
                if (indexPreSuffix > 0) {
                    File renameFile = new File(f.getParent() + "/"
                            + nameFile.substring(0, indexPreSuffix) + changeSuffix);
                    // The rename result is not checked; on failure the file simply keeps its old
                    // name.
                    f.renameTo(renameFile);
                }
            }
        }
    }


    /**
     * Removes every plain file whose name contains ".tmp" anywhere, not only as an ending; a null
     * array does nothing.
     */
    public static void deleteTempFile(File[] files) {
        if (files == null)
            return;
        for (File f : files) {
            if (f.isFile()) {
                if (f.getName().indexOf(".tmp") >= 0) {
                    // Each match is first renamed to "toBeDeleted" in its own directory and then
                    // deleted under that name. If the rename fails, the delete targets the new
                    // name and the original stays on disk.
                    File renameFile = new File(f.getParent() + "/toBeDeleted");
                    f.renameTo(renameFile);
                    renameFile.delete();
                }
            }
        }
    }


    /**
     * Insertion-sorts the directory's plain files by lastModified, oldest first. A missing path, a
     * non-directory or a failed listing yields an empty list, never null.
     */
    public static List<File> sortFileByTimeAscending(String path) {
        List<File> listFile = new LinkedList<File>();
        File fileDirectory = new File(path);
        if (fileDirectory.exists() && fileDirectory.isDirectory()) {
            File[] childFiles = fileDirectory.listFiles();
            if (childFiles != null) {
                for (File f : childFiles) {
                    if (f.isFile()) {
                        if (listFile.isEmpty()) {
                            listFile.add(f);
                        } else {
                            // Fast path: a file newer than the current last element is appended
                            // without scanning.
                            if (listFile.get(listFile.size() - 1).lastModified() < f
                                    .lastModified()) {
                                listFile.add(f);
                            } else if (listFile.get(0).lastModified() < f.lastModified()) {
                                for (int j = listFile.size() - 1; j >= 0; j--) {
                                    if (listFile.get(j).lastModified() < f.lastModified()) {
                                        listFile.add(j + 1, f);
                                        break;
                                    }
                                }
                            } else {
                                // Files not newer than the oldest entry, including ties with it,
                                // go to the front.
                                listFile.add(0, f);
                            }
                        }
                    }
                }
            }
        }
        return listFile;
    }


    /**
     * Returns up to count of the oldest plain files by lastModified, oldest first, or null when
     * the path is missing or cannot be listed.
     */
    public static List<File> getMostEarliestFiles(String path, int count) {

        File file = new File(path);
        if (!file.exists()) {
            LogUtil.e(TAG, "getMostEarliestFiles: " + path + " is not existed!");
            return null;
        }
        File[] childFile = file.listFiles();

        if (childFile == null) {
            LogUtil.e(TAG, "getMostEarliestFiles: childFile == null, path = " + path);
            return null;
        }
        List<File> listFile = new LinkedList<File>();
        for (File f : childFile) {
            if (f.isFile()) {
                int j;
                // Scans from the newest entry back; if no entry is older, j ends at -1 and the
                // file goes to the front.
                for (j = listFile.size() - 1; j >= 0; j--) {
                    if (listFile.get(j).lastModified() < f.lastModified()) {
                        listFile.add(j + 1, f);
                        break;
                    }
                }
                if (j == -1) {
                    listFile.add(0, f);
                }
                // The list is trimmed after every insert by dropping its newest entry, so it never
                // holds more than count. With count 2 and times 5, 1, 3: [5], then [1,5], then
                // [1,3,5] trimmed to [1,3]. A count of 0 always gives an empty list.
                if (listFile.size() > count)
                    listFile.remove(listFile.size() - 1);

            }
        }
        return listFile;
    }

    /**
     * Same bounded oldest-first selection, but ordered by the date the caller's format parses from
     * each file name; returns null if the path cannot be listed.
     */
    public static List<File> getMostEarliestFiles(String path, SimpleDateFormat format, int count) {
        File fileSDCard = new File(path);
        File[] childFile = fileSDCard.listFiles();
        if (childFile == null) {
            return null;
        }
        List<File> listFile = new LinkedList<File>();
        for (File f : childFile) {
            if (f.isFile()) {
                try {
                    // DateFormat.parse reads from the start of the name and may ignore trailing
                    // text, so a name such as a leading date plus an extension can still parse.
                    Date recordTime = format.parse(f.getName());
                    int j;
                    for (j = listFile.size() - 1; j >= 0; j--) {
                        // Every comparison parses the stored file's name again; it parsed once
                        // already, so it does not fail here.
                        Date timeCompare = format.parse(listFile.get(j).getName());
                        if (timeCompare.before(recordTime)) {
                            listFile.add(j + 1, f);
                            break;
                        }
                    }
                    if (j == -1) {
                        listFile.add(0, f);
                    }
                    if (listFile.size() > count)
                        listFile.remove(listFile.size() - 1);
                } catch (Exception e) {
                    LogUtil.d(TAG, "getMostEarliestFiles: path = " + path);
                    LogUtil.e(TAG, e);
                }
            }
        }
        return listFile;
    }

    /**
     * Variant that builds its own default-locale formatter from nameFormat, parses only the name
     * part before the first '.', and skips any name containing ".tmp".
     */
    public static List<File> getMostEarliestFiles(String path, String nameFormat, int count) {
        File fileSDCard = new File(path);
        File[] childFile = fileSDCard.listFiles();
        if (childFile == null) {
            return null;
        }
        List<File> listFile = new LinkedList<File>();
        // Parallel list holding each stored file's parsed time at the same index, so comparisons
        // need no reparsing. Every insert and trim touches both lists together to keep the indexes
        // aligned.
        List<Long> listTime = new LinkedList<Long>();
        SimpleDateFormat sdf = new SimpleDateFormat(nameFormat, Locale.getDefault());
        for (File f : childFile) {
            if (f.isFile() && f.getName().indexOf(".tmp") < 0) {
                try {
                    // A name without '.' makes indexOf return -1 and substring throw; the catch
                    // below then skips that file. For "a.b.c" only "a" is parsed.
                    Date recordTime = sdf.parse(f.getName().substring(0, f.getName().indexOf(".")));
                    int j;
                    for (j = listFile.size() - 1; j >= 0; j--) {
                        if (listTime.get(j) < recordTime.getTime()) {
                            listFile.add(j + 1, f);
                            listTime.add(j + 1, recordTime.getTime());
                            break;
                        }
                    }
                    if (j == -1) {
                        listFile.add(0, f);
                        listTime.add(0, recordTime.getTime());
                    }
                    if (listFile.size() > count) {
                        listFile.remove(listFile.size() - 1);
                        listTime.remove(listTime.size() - 1);
                    }
                } catch (Exception e) {
                    LogUtil.d(TAG, "getMostEarliestFiles: path = " + path);
                    LogUtil.e(TAG, e);
                }
            }
        }
        return listFile;
    }

    /**
     * Creates the directory and any missing parents. It does nothing when the path already exists,
     * even as a plain file, and ignores the mkdirs result.
     */
    public static void createDir(String path) {
        File file = new File(path);
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
                LogUtil.e(TAG, e);
            }
        }
    }

    /**
     * Deletes depth-first so each directory is emptied before its own delete; a path that does not
     * exist matches neither branch and is left alone.
     */
    public static void delete(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            // An empty directory, or one whose listing fails, is deleted directly. A non-empty
            // directory that cannot be listed stays, because File.delete fails on non-empty
            // directories.
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }
            for (int i = 0; i < childFiles.length; i++) {
                delete(childFiles[i]);
            }
            file.delete();
        }
    }

    /**
     * Runs the "mount" command and collects the mount point of each output line containing
     * "/storage/sdcard" that is an existing directory. On failure it returns what was found so
     * far, never null.
     */
    public static List<String> getExtSDCardPath() {
        List<String> lResult = new ArrayList<String>();
        Process proc = null;
        try {
            Runtime rt = Runtime.getRuntime();
            proc = rt.exec("mount");
            InputStream is = proc.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                if (line.contains("/storage/sdcard")) {
                    String[] arr = line.split(" ");
                    // Takes the second space-separated field as the mount point. A line with a
                    // single field throws, which ends the scan through the catch below.
                    String path = arr[1];
                    File file = new File(path);
                    if (file.isDirectory()) {
                        lResult.add(path);
                    }
                }
            }
            // Reached only when reading succeeds; on an exception the finally block still destroys
            // the process.
            isr.close();
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        } finally {
            // Also closes the process's streams.
            if (proc != null) {
                proc.destroy();
            }
        }
        return lResult;
    }

    /**
     * Writes the archive to zipFileName plus ".tmp" and renames it afterwards, so the final name
     * appears only once the streams are closed. Null arguments or a missing input are logged, and
     * no file is created.
     */
    public static void zip(String zipFileName, File inputFile) throws Exception {
        if (inputFile == null || zipFileName == null) {
            LogUtil.e(TAG, "zip: parameters error!");
            return;
        }
        if (!inputFile.exists()) {
            LogUtil.e(TAG, "zip: " + inputFile.getName() + " is not existed");
            return;
        }
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFileName + ".tmp"));
        // File data goes through bo while entries are opened on out directly, so bo must be
        // flushed before each new entry; the recursive helper does this.
        BufferedOutputStream bo = new BufferedOutputStream(out);
        try {
            zip(out, inputFile, inputFile.getName(), bo);
        } finally {
            // Closing bo flushes it and closes out as well. If writing threw, the exception
            // propagates after this and the ".tmp" file stays.
            bo.close();
            out.close();
        }
        // If the rename fails, the archive remains under the ".tmp" name.
        File file = new File(zipFileName + ".tmp");
        if (file.exists()) {
            File renameFile = new File(zipFileName);
            file.renameTo(renameFile);
        }
    }

    /**
     * Unlike the overload above, the source comes first, the archive is written straight to its
     * final name, and there are no existence checks. A missing source reaches FileInputStream,
     * which throws to the caller.
     */
    public static void zip(String pathSource, String zipFileName) throws Exception {
        File inputFile = new File(pathSource);
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFileName));
        BufferedOutputStream bo = new BufferedOutputStream(out);
        try {
            zip(out, inputFile, inputFile.getName(), bo);
        } finally {
            bo.close();
            out.close();
        }
    }

    /**
     * Recursively adds f under entry name base, adding "/" plus the child name at each level.
     * Zipping "logs" holding "a.txt" and an empty "old" yields the entries "logs/a.txt" and
     * "logs/old/".
     */
    private static void zip(ZipOutputStream out, File f, String base, BufferedOutputStream bo) throws Exception {
        if (f.isDirectory()) {
            File[] fl = f.listFiles();
            // A directory that cannot be listed is kept as an empty one.
            if (fl == null) {
                fl = new File[0];
            }
            // Only empty directories get an entry of their own; non-empty ones exist in the
            // archive through their children's paths.
            if (fl.length == 0) {
                out.putNextEntry(new ZipEntry(base + "/"));
            }
            for (int i = 0; i < fl.length; i++) {
                zip(out, fl[i], base + "/" + fl[i].getName(), bo);
            }
        } else {
            out.putNextEntry(new ZipEntry(base));
            FileInputStream in = new FileInputStream(f);
            BufferedInputStream bi = new BufferedInputStream(in);
            try {
                int b;
                // Copies one byte at a time through the buffered streams.
                while ((b = bi.read()) != -1) {
                    bo.write(b);
                }
                // Pushes the buffered bytes into the current entry before the next putNextEntry;
                // without it, the tail of this file could be written into the following entry.
                bo.flush();
            } finally {
                bi.close();
                in.close();
            }
        }
    }

    /**
     * 拷贝文件，整个拷贝过程按milseconds毫秒控制速度，并返回拷贝进度
     * @param oldPath 拷贝前的文件路径
     * @param newPath 拷贝后的文件路径
     * @param milseconds 整个过程时间
     * @param watcher ProgressWatcher，用来返回当前进度
     */
    public static void copyFile(String oldPath, String newPath, long milseconds, ProgressWatcher watcher) {
        // Null paths are only logged, and a missing, non-file or unreadable source returns before
        // the destination is opened.
        if (oldPath == null || newPath == null) {
            LogUtil.d(TAG, "copyFile: parameters error!");
            return;
        }
        InputStream inStream = null;
        FileOutputStream fos = null;
        try {
            int byteread = 0;
            long sum = 0;
            int progress = 0;
            int preprogress = 0;

            File oldfile = new File(oldPath);
            if (!oldfile.exists()) {
                LogUtil.e(TAG, "copyFile: " + oldPath + " is not existed!");
                return;
            }
            if (!oldfile.isFile()) {
                LogUtil.e(TAG, "copyFile: " + oldPath + " is not file!");
                return;
            }
            if (!oldfile.canRead()) {
                LogUtil.e(TAG, "copyFile: " + oldPath + " can not be read!");
                return;
            }

            // Sizes each read at about one percent of the file, at most 10240 bytes and at least
            // one byte. A 50,000-byte file reads 500 bytes at a time, one percent per read. A
            // 5,000,000-byte file is capped at 10240, about 0.2 percent per read. A 50-byte file
            // reads 1 byte, two percent per read.
            int bytesPerCopy = (int) (oldfile.length() / 100);
            if (bytesPerCopy > 1024 * 10) {
                bytesPerCopy = 1024 * 10;
            }
            if (bytesPerCopy < 1) {
                bytesPerCopy = 1;
            }
            inStream = new FileInputStream(oldPath); //读入原文件
            fos = new FileOutputStream(newPath);
            byte[] buffer = new byte[bytesPerCopy];
            long timePre = System.currentTimeMillis();
            // Target milliseconds per percent. Integer division makes it 0 when milseconds is
            // under 100, which turns off the waiting.
            long timeHopePerCopy = milseconds / 100;
            while ((byteread = inStream.read(buffer)) != -1) {
                fos.write(buffer, 0, byteread);
                sum += byteread;
                // An empty source never enters the loop, because the first read returns -1, so
                // this division never sees a zero length.
                progress = (int) (sum * 100 / oldfile.length());
                if (progress > preprogress) {
                    if (watcher != null) {
                        watcher.updateProgress(progress);
                    }
                    preprogress = progress;
                } else {
                    // When the whole percent has not changed, the wait below is skipped.
                    continue;
                }
                // 按期望的进度时间等待，使整个拷贝持续约milseconds毫秒
                long gap = timePre + progress * timeHopePerCopy - System.currentTimeMillis();
                // The deadline for reaching the current percent is timePre plus progress times
                // timeHopePerCopy. With 10000 ms (100 per percent), reaching 30 percent after 1200
                // ms gives 3000 minus 1200, a 1800 ms sleep. A copy already behind schedule does
                // not wait.
                if (gap > 0) {
                    Thread.sleep(gap);
                }
            }
            // Sent even if 100 was already reported inside the loop, so a watcher can receive 100
            // twice.
            if (watcher != null) {
                watcher.updateProgress(100);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
            // Restores the interrupt flag after an interrupted sleep. The copy stops and leaves a
            // partial destination file.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                LogUtil.e(TAG, e);
            }
        }
    }

    /**
     * 拷贝文件
     * @param oldPath 拷贝前的文件路径
     * @param newPath 拷贝后的文件路径
     * @param watcher ProgressWatcher，用来返回当前进度
     */
    public static void copyFile(String oldPath, String newPath, ProgressWatcher watcher) {
        // Same checks and progress reporting as the timed version, but with fixed 10240-byte reads
        // and no waiting.
        if (oldPath == null || newPath == null) {
            LogUtil.d(TAG, "copyFile: parameters error!");
            return;
        }
        InputStream inStream = null;
        FileOutputStream fos = null;
        try {
            int byteread = 0;
            long sum = 0;
            int progress = 0;
            int preprogress = 0;

            File oldfile = new File(oldPath);
            if (!oldfile.exists()) {
                LogUtil.e(TAG, "copyFile: " + oldPath + " is not existed!");
                return;
            }
            if (!oldfile.isFile()) {
                LogUtil.e(TAG, "copyFile: " + oldPath + " is not file!");
                return;
            }
            if (!oldfile.canRead()) {
                LogUtil.e(TAG, "copyFile: " + oldPath + " can not be read!");
                return;
            }

            inStream = new FileInputStream(oldPath); //读入原文件
            fos = new FileOutputStream(newPath);
            byte[] buffer = new byte[10240];

            while ((byteread = inStream.read(buffer)) != -1) {
                fos.write(buffer, 0, byteread);
                sum += byteread;
                // A 20,480-byte file reports 50, then 100, then the final 100 after the loop.
                progress = (int) (sum * 100 / oldfile.length());
                if (progress > preprogress) {
                    if (watcher != null) {
                        watcher.updateProgress(progress);
                    }
                    preprogress = progress;
                } else {
                    continue;
                }
            }
            if (watcher != null) {
                watcher.updateProgress(100);
            }
        } catch (Exception e) {
            // Any read or write error is only logged, so the destination may be left partial
            // without the caller knowing.
            LogUtil.e(TAG, e);
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                LogUtil.e(TAG, e);
            }
        }
    }

    /**
     * 拷贝文件
     * @param fileSource 拷贝前的文件
     * @param fileDestination 拷贝后的文件
     * @param watcher ProgressWatcher
     */
    public static void copyFile(File fileSource, File fileDestination, ProgressWatcher watcher) {
        // Same untimed copy as the path-based overload, but it takes File objects and logs only
        // the source's name.
        if (fileSource == null || fileDestination == null) {
            LogUtil.d(TAG, "copyFile: parameters error!");
            return;
        }
        InputStream inStream = null;
        FileOutputStream fos = null;
        try {
            int byteread = 0;
            long sum = 0;
            int progress = 0;
            int preprogress = 0;

            if (!fileSource.exists()) {
                LogUtil.e(TAG, "copyFile: " + fileSource.getName() + " is not existed!");
                return;
            }
            if (!fileSource.isFile()) {
                LogUtil.e(TAG, "copyFile: " + fileSource.getName() + " is not file!");
                return;
            }
            if (!fileSource.canRead()) {
                LogUtil.e(TAG, "copyFile: " + fileSource.getName() + " can not be read!");
                return;
            }

            inStream = new FileInputStream(fileSource); //读入原文件
            fos = new FileOutputStream(fileDestination);
            byte[] buffer = new byte[10240];

            while ((byteread = inStream.read(buffer)) != -1) {
                fos.write(buffer, 0, byteread);
                sum += byteread;
                // The source length is queried again on every read, and an empty source skips the
                // loop, so it is never zero here.
                progress = (int) (sum * 100 / fileSource.length());
                if (progress > preprogress) {
                    if (watcher != null) {
                        watcher.updateProgress(progress);
                    }
                    preprogress = progress;
                } else {
                    continue;
                }
            }
            if (watcher != null) {
                watcher.updateProgress(100);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                LogUtil.e(TAG, e);
            }
        }
    }

}
