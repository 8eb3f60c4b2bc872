/*
 * Gathers app log files, compresses them and packages up to 10 MiB of them into one zip for
 * upload, and separately starts an asynchronous upload of a given path through the app API.
 * zipLogFiles drives the pipeline: flush, zip each .log beside itself, sort by modified time, cap
 * by total size, copy into a uuid-named temp dir under tmpUpload, zip that dir, then delete the
 * temp dir. The log dir and the temp dir both sit under the app's external files dir. Every method
 * is static and nothing is held between calls.
 */
package app.logupload;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.wx.desktop.core.util.ContextUtil;

import logging.AppLog;
import app.util.FileUtils;
import app.util.ZipUtil;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.Deflater;

public class LogUploader {

    // Copies the zipped logs into a temp dir named by uuid, prefixing each with its parent dir name.
    private static File copyZippedLogFiles(List<File> zipFiles, String uuid) throws IOException {
        // An existing uuid dir is reused; mkdirs runs only when it is absent, and its failure
        // aborts the whole zip with an IOException.
        File tmpDir = new File(getTmpUploadDir(), uuid);

        if (!tmpDir.exists() && !tmpDir.mkdirs()) {
            throw new IOException("mkdir failed: " + tmpDir.getAbsolutePath());
        }
        AppLog.log.i("UploadMgr", "copyZippedLogFiles: " + tmpDir.getAbsolutePath());

        for (File zipFile : zipFiles) {
            // The parent dir name is prefixed so same-named zips from different dirs do not
            // collide in the flat temp dir; without a parent, a nanoTime-based name stands in.
            File pidDir = zipFile.getParentFile();
            String pidDirName;
            if (pidDir == null) {
                AppLog.log.i("UploadMgr", "copyZippedLogFiles: " + zipFile);
                pidDirName = "process_x_" + System.nanoTime();
            } else {
                pidDirName = pidDir.getName();
            }

            // For example, .../log/1234/app.zip is copied as tmpUpload/<uuid>/1234_app.zip.
            String path = tmpDir.getAbsolutePath() + "/" + pidDirName + "_" + zipFile.getName();
            AppLog.log.i("UploadMgr", "copyZipFile path : " + path);
            FileUtils.copyFile(zipFile, new File(path));
        }


        return tmpDir;
    }

    private static void flushLogs() {
        AppLog.log.flush();
    }

    private static String getLogDir() {
        return ContextUtil.getApplication().getExternalFilesDir("").getAbsolutePath() + "/log";
    }

    // Recursively adds files whose extension appears in fileExtNames.
    private static List<File> collectFiles(String path, String fileExtNames, List<File> fileList) {
        // Returns the passed list unchanged for an empty path or null list; otherwise the same
        // list instance is filled in place, including by recursive calls.
        if (TextUtils.isEmpty(path) || fileList == null) return fileList;
        AppLog.log.i("UploadMgr", "getFileList path " + path + " ,fileExtNames " + fileExtNames + " ,fileList size : " + fileList.size());
        File dir = new File(path);
        if (!dir.exists()) {
            AppLog.log.e("UploadMgr", "path not exist: " + path);
            return fileList;
        }

        File[] files = dir.listFiles();

        if ((files == null) || (files.length <= 0)) {
            AppLog.log.e("UploadMgr", "getFileList files == null || files.length <= 0 return ");
            return fileList;
        }

        for (File file : files) {
            if (file.isDirectory()) {
                collectFiles(file.getAbsolutePath(), fileExtNames, fileList);
            } else {
                String fileName = file.getName();
                // Files without a dot are skipped; the suffix kept includes the dot.
                int dotIndex = fileName.lastIndexOf(".");
                if (dotIndex < 0) {
                    continue;
                }
                String fileEndName = fileName.substring(dotIndex);
                // Matching is a plain substring test, not a regex: for x.log the suffix .log is
                // found inside ".log|.zip".
                if (!fileExtNames.contains(fileEndName)) {
                    continue;
                }
                fileList.add(file);
                AppLog.log.i("UploadMgr", "getFileList add:" + file.getAbsolutePath());
            }
        }

        return fileList;
    }

    private static String getTmpUploadDir() {
        return ContextUtil.getApplication().getExternalFilesDir("").getAbsolutePath() + "/tmpUpload";
    }

    // Takes files in order until their total size would exceed byteLimitation.
    private static List<File> selectBySize(List<File> zipFiles, long byteLimitation) {
        List<File> resultZipFiles = new ArrayList<>();
        long totalSize = 0;

        for (File zipFile : zipFiles) {
            long len = zipFile.length();
            // Stops at the first file that would overflow, even if later smaller ones would fit;
            // with limit 10 and sizes 4, 7, 2 only the 4 is kept.
            if (totalSize + len > byteLimitation) {
                AppLog.log.w("UploadMgr", "selectLogsWithSizeLimitation reach limitation. other file ignored.");
                break;
            } else {
                resultZipFiles.add(zipFile);
                totalSize += len;
            }
        }

        AppLog.log.i("UploadMgr", "selectLogsWithSizeLimitation size : " + resultZipFiles.size()
                + " , \u6587\u4ef6\u603b\u5927\u5c0f(MB): " + FileUtils.formatFileSize(totalSize));
        return resultZipFiles;
    }

    public static void uploadFile(String logPath) {
        // Returns early when the network is down or the path is empty; the outcome is only logged
        // and never reported back to the caller.
        if (ContextUtil.getInitializer().getNetworkMonitor().isNetworkUnavailable()) {
            AppLog.log.e("UploadMgr", "uploadFile  isNetworkNotAvailable ------------- return");
            return;
        }
        AppLog.log.i("UploadMgr", "uploadFile param : " + logPath);
        if (TextUtils.isEmpty(logPath)) {
            return;
        }

        AppLog.log.i("UploadMgr", "uploadFile: ");
        // Subscription and callbacks both run on the io scheduler, so this method returns before
        // the upload finishes.
        ContextUtil.getInitializer().getAppApi().zipAndUploadLogFiles(logPath)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io()).subscribe(new SingleObserver<Boolean>() {
            // The Disposable is not stored, so this upload cannot be cancelled from here.
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(Boolean r) {
                AppLog.log.i("UploadMgr", "uploadFile end, success=" + r);
            }

            @Override
            public void onError(Throwable e) {
                AppLog.log.e("UploadMgr", "uploadFile failed", e);
            }
        });
    }

    // Zips the given dir into a sibling ${uuid}.zip.
    private static File zipAllLogFiles(String uuid, File logDir) throws IOException {
        // The zip is a sibling of the dir, e.g. tmpUpload/abc becomes tmpUpload/abc.zip, the same
        // path zipLogFiles deletes beforehand.
        String path = logDir.getParentFile().getAbsolutePath() + "/" + uuid + ".zip";

        AppLog.log.i("UploadMgr", "zipAllLogFiles path : " + path);

        File zip = new File(path);

        ZipUtil.zipDir(logDir, zip);
        return zip;
    }

    /**
     * Zips up to 10M of log files into one zip file for upload.
     * <p>
     * Worker thread only.
     */

    @WorkerThread
    public static File zipLogFiles(String uuid) throws IOException {
        // 1. Check whether the logs dir exists.
        // 2. Select logs with size less-than 10M.
        // 3. ZIP them up.

        File zipFile = new File(getTmpUploadDir(), uuid + ".zip");
        // Clears a zip left from an earlier run with the same uuid; a failed delete is only logged
        // and the run goes on.
        if (zipFile.exists()) {
            boolean del = zipFile.delete();
            AppLog.log.i("UploadMgr", "zipAllLogFiles del exists:" + zipFile + ", " + del);
        }

        //1. flush pending logs;
        flushLogs();
        // Pauses 500 ms after flushing, blocking the calling thread before the log dir is scanned.
        SystemClock.sleep(500);

        //2. zip log files;
        List<File> logZippedFiles = zipLogFilesOfDir(getLogDir());
        // Having no .log or .zip files at all is signalled with an IllegalStateException rather
        // than an empty result.
        if (logZippedFiles.isEmpty()) {
            AppLog.log.d("UploadMgr", "zipLogFiles: no log files.");
            throw new IllegalStateException("no log files.");
        }

        //3. select
        Collections.sort(logZippedFiles, new FileUtils.ModifiedTimeComparator());
        // 10 * 2^20 = 10,485,760 bytes, that is 10 MiB.
        List<File> selected = selectBySize(logZippedFiles, 10 * (1L << 20));
        // An empty selection means the first file in sorted order alone exceeds the cap.
        if (selected.isEmpty()) {
            AppLog.log.d("UploadMgr", "zipLogFiles: larger than limitation");
            throw new IllegalStateException("single log file size larger than limitation!");
        }

        //4.cp to tmp dir and zip.
        File tmpDir = copyZippedLogFiles(selected, uuid);
        File allLogZipFile = zipAllLogFiles(uuid, tmpDir);

        //5.rm tmp dir
        FileUtils.deleteDirectory(tmpDir.getAbsolutePath());
        return allLogZipFile;
    }

    // Zips each .log file next to itself and returns those plus the existing .zip files.
    private static List<File> zipLogFilesOfDir(String logDirPath) throws IOException {
        AppLog.log.i("UploadMgr", "zipLogFilesOfDir path : " + logDirPath);
        // Subdirectories are scanned too, and both raw logs and earlier zips are collected.
        List<File> logFileList = collectFiles(logDirPath, ".log|.zip", new ArrayList<>());
        List<File> zipFileList = new ArrayList<>();

        for (File file : logFileList) {
            if (file.getName().endsWith(".log")) {
                // Each .log gets a .zip beside it, e.g. app.log to app.zip, and the .log itself is
                // left in place.
                String path = file.getAbsolutePath().replace(".log", ".zip");
                AppLog.log.i("UploadMgr", "zip file:" + path);
                File zip = new File(path);
                ZipUtil.zipFile(file, zip, Deflater.BEST_COMPRESSION);
                // File.equals compares paths, so a zip made here that was also collected as an
                // existing .zip from a previous run is listed once.
                if (!zipFileList.contains(zip)) zipFileList.add(zip);
            } else if (file.getName().endsWith(".zip")) {
                if (!zipFileList.contains(file)) zipFileList.add(file);
            }
        }
        AppLog.log.d("UploadMgr", "zipLogFilesOfDir: done.");

        return zipFileList;
    }
}
