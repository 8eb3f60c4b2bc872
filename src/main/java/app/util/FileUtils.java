/*
 * Static helpers for local files: copying and deleting files and directory trees, creating files
 * and folders, reading text from a path or from the app's assets, hashing with MD5, formatting
 * sizes, and publishing a PNG into the shared DCIM folder. Several methods build on each other:
 * deleteDirectory recurses through deleteFile, downloadImage hands Glide's downloaded file to
 * saveImageToDir, which reuses copyFile, and readFileText and isFileAvailable choose between asset
 * and file-system access by whether the path contains the app's package name. No state is shared,
 * and many failures are logged and turned into false, null or a callback rather than thrown.
 */
package app.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import logging.Logger2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.Comparator;

/**
 * 文件操作 工具类.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Returns the last path segment before any query string, or an empty string for null or empty
     * input. For "a/b.png?v=2" the '?' is at 7 and the last '/' before it is at 1, so the
     * substring from 2 to 7 is "b.png"; with no '/', lastIndexOf gives -1 and the +1 starts at 0,
     * and input ending in '/' yields an empty name.
     */
    @SuppressWarnings("java:S2259")
    public static String getFileNameFromUrl(String url) {
        String fileName = "";
        if (TextUtils.isEmpty(url)) {
            return fileName;
        }
        int questionMarkPos = url.indexOf("?");
        int lastSeparatorPos =
            (questionMarkPos == -1 ? url.lastIndexOf("/") : url.lastIndexOf("/", questionMarkPos)) + 1;
        if (questionMarkPos == -1) {
            fileName = url.substring(lastSeparatorPos);
        } else {
            fileName = url.substring(lastSeparatorPos, questionMarkPos);
        }
        return fileName;
    }

    /**
     * Returns a new array holding files1's elements followed by files2's; the File references
     * themselves are shared, and either input may be empty.
     */
    @NonNull
    public static File[] mergeFileArrays(@NonNull File[] files1,
                                         @NonNull File[] files2) {
        int mergedLength = files1.length + files2.length;
        File[] mergedArray = new File[mergedLength];
        System.arraycopy(files1, 0, mergedArray, 0, files1.length);
        System.arraycopy(files2, 0, mergedArray, files1.length, files2.length);
        return mergedArray;
    }

    /**
     * Copies src byte for byte into dest, truncating any existing dest, and returns true only when
     * the whole copy and flush succeed. Null arguments or any Throwable, such as a missing source
     * or a missing parent folder for dest, give false; try-with-resources closes both streams on
     * every path.
     */
    public static boolean copyFile(File src, File dest) {
        if (src == null || dest == null) {
            Logger2.INSTANCE.e(TAG, "copyFile src == null || dest == null return ");
            return false;
        }

        Logger2.INSTANCE.i(TAG, "copyFile src " + src.getAbsolutePath() + " ,dest : " + dest.getAbsolutePath());
        try (
            InputStream input = new BufferedInputStream(new FileInputStream(src));
            OutputStream output = new BufferedOutputStream(new FileOutputStream(dest))) {

            // 4 KB chunks; read returns -1 at end of file, and only the n bytes actually read are
            // written.
            int size = 1024 * 4;
            byte[] buffer = new byte[size];
            int n;
            while ((n = input.read(buffer)) != -1) {
                output.write(buffer, 0, n);
            }
            output.flush();
            Logger2.INSTANCE.i(TAG, "copyFile " + dest.getAbsolutePath() + " OK !");
            return true;
        } catch (Throwable e) {
            Logger2.INSTANCE.e(TAG, "copyFile : src:" + src + ",dest=" + dest, e);
        }
        return false;
    }

    /**
     * Copies the PNG at src into the shared DCIM/<package name> folder under displayName plus .png
     * and reports through callback on the calling thread. Below Android Q it writes to the file
     * path directly; from Q on it inserts a MediaStore image row and writes through the returned
     * content Uri.
     */
    public static void copyToDcim(
        Context context,
        String src,
        String displayName,
        FileCopyCallback callback) {
        boolean needUseMediaStoreMethod = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        if (!needUseMediaStoreMethod) {
            Logger2.INSTANCE.i(TAG, "copyToDCIM system < Q");
            File dest =
                new File(
                    Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM), context.getPackageName() + "/" + displayName + ".png");
            // Creates DCIM/<package name> if needed; the result is ignored, so a failure shows up
            // as copyFile returning false.
            dest.getParentFile().mkdirs();
            boolean result = copyFile(new File(src), dest);
            if (result) {
                callback.onFinish();
            } else {
                callback.onFailed();
            }
            return;
        }

        String relativePath = Environment.DIRECTORY_DCIM + "/" + context.getPackageName();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.Video.Media.TITLE, displayName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Video.Media.TITLE, displayName);
        values.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath);

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        // Removes any existing row with the same .png name under the same relative path, compared
        // with a trailing slash, before inserting; a failing delete is only logged and the copy
        // still proceeds.
        try {
            int deleted =
                resolver.delete(
                    uri,
                    MediaStore.MediaColumns.DISPLAY_NAME
                        + " = ? AND "
                        + MediaStore.Images.Media.RELATIVE_PATH
                        + " = ?",
                    new String[]{displayName + ".png", relativePath + "/"});
            if (deleted > 0) {
                Logger2.INSTANCE.i(TAG, "copyToDCIM: existed file deleted.");
            }
        } catch (Throwable e) {
            Logger2.INSTANCE.w(TAG, "copyToDCIM: ", e);
        }

        // A null Uri or an exception from insert ends the method with onFailed before any bytes
        // are written.
        Uri insertUri;
        try {
            insertUri = resolver.insert(uri, values);
            if (insertUri == null) {
                callback.onFailed();
                return;
            }
        } catch (Throwable e) {
            Logger2.INSTANCE.e(TAG, "copyToDCIM: insert error", e);
            callback.onFailed();
            return;
        }

        // Streams src into the new content Uri in 4 KB chunks; onFinish runs after the last write,
        // and an exception while reading, writing or closing the streams calls onFailed.
        try (
            InputStream inputStream = Files.newInputStream(Paths.get(src));
            OutputStream outputStream = resolver.openOutputStream(insertUri)) {
            if (outputStream != null) {
                int bytesRead;
                byte[] buffer = new byte[4096];
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
                callback.onFinish();
            } else {
                Logger2.INSTANCE.e(TAG, "copyToDCIM: can't open uri");
                callback.onFailed();
            }
        } catch (Exception e) {
            Logger2.INSTANCE.e(TAG, "copyToDCIM write file error", e);
            callback.onFailed();
        }
    }

    /**
     * 创建文件夹.
     */
    public static boolean makeDirectory(String dir) {
        // Ensures dir is a directory: a regular file at that path is deleted first, then a missing
        // directory is created with mkdir, which makes only the last path segment, so the parent
        // must already exist. Returns true when the directory already exists or was just created.
        File dirFile = new File(dir);
        if (dirFile.exists() && dirFile.isFile()) {
            deleteFile(dir);
        }

        if (!dirFile.exists()) {
            if (dirFile.mkdir()) {
                return true;
            }
            Logger2.INSTANCE.d(TAG, "create dir failed!");
            return false;
        }
        return true;
    }

    /**
     * 创建文件.
     */
    public static boolean createFile(String path) {
        // Always produces a new empty file: missing parent folders are created, an existing file
        // is deleted, and createNewFile's result is returned. A path with no parent component, or
        // any other error, lands in the catch and gives false.
        try {
            File file = new File(path);
            if (!file.getParentFile().exists()) {
                if (!file.getParentFile().mkdirs()) {
                    Logger2.INSTANCE.d(TAG, "create file failed!");
                    return false;
                }
            }

            if (file.exists()) {
                file.delete();
            }
            Logger2.INSTANCE.d(TAG, "create new file:" + path);
            return file.createNewFile();
        } catch (Throwable ex) {
            Logger2.INSTANCE.e(TAG, "createFile IOException create file failed!", ex);
            return false;
        }
    }

    /**
     * Expects keyAndIv as two comma-separated parts, passing the first as the key and the second
     * as the IV to AesUtil.decryptFile, and wraps the decrypted buffer's backing array in an
     * in-memory stream. A value without a comma throws ArrayIndexOutOfBoundsException; every
     * exception is logged and rethrown unchanged.
     */
    public static InputStream decryptFileToStream(File file, String keyAndIv) {
        try {
            String[] keyAndIvArray = keyAndIv.split(",");
            ByteBuffer byteBuffer = AesUtil.decryptFile(file, keyAndIvArray[0], keyAndIvArray[1]);
            byte[] rawBytes = byteBuffer.array();
            return new ByteArrayInputStream(rawBytes);
        } catch (Exception e) {
            Logger2.INSTANCE.e(TAG, "decryptFileToStream error = " + e.getMessage());
            throw e;
        }
    }

    /**
     * 删除文件.
     */
    public static boolean deleteFile(String fileName) {
        // Deletes only regular files; null, empty or missing paths and directories return false,
        // as does a SecurityException, which is logged.
        Logger2.INSTANCE.d(TAG, "delete file: " + fileName);
        if (fileName == null || fileName.isEmpty()) {
            return false;
        }

        File file = new File(fileName);
        if (file.isFile()) {
            try {
                Logger2.INSTANCE.i("deleteFile", fileName);
                return file.delete();
            } catch (SecurityException e) {
                Logger2.INSTANCE.e(TAG, "deleteFile", e);
            }
        }
        return false;
    }

    /**
     * Deletes file if it exists and never throws; a null file is ignored, File.delete also removes
     * an empty directory, and failures are only logged.
     */
    public static void deleteFileQuietly(File file) {
        try {
            if (file != null && file.exists() && !file.delete()) {
                Logger2.INSTANCE.d(TAG, "deleteFileQuietly: delete failed: " + file.getName());
            }
        } catch (Exception e) {
            Logger2.INSTANCE.w(TAG, "deleteFileQuietly: ", e);
        }
    }

    /**
     * 删除文件夹.
     */
    public static boolean deleteDirectory(String dir) {
        // Recursively deletes dir and everything under it, depth first, using deleteFile for files
        // and itself for subfolders. It returns false if dir is not an existing directory, or at
        // the first child that cannot be deleted, leaving the remaining entries in place; true
        // means dir itself was removed.
        if (!dir.endsWith(File.separator)) {
            dir = dir + File.separator;
        }
        File dirFile = new File(dir);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }

        File[] files = dirFile.listFiles();
        // listFiles returns null on an I/O error; this case returns true without deleting dir.
        if (files == null) {
            return true;
        }

        boolean flag = true;
        for (File file : files) {
            if (file.isFile()) {
                flag = FileUtils.deleteFile(file.getAbsolutePath());
            } else {
                flag = FileUtils.deleteDirectory(file.getAbsolutePath());
            }
            if (!flag) {
                break;
            }
        }

        if (!flag) {
            return false;
        }

        return dirFile.delete();
    }

    /**
     * 整图下载，并存储至savePath.
     */
    public static void downloadImage(
        Context context,
        String url,
        String savePath,
        String saveFileName) {
        // Starts an asynchronous Glide download of url into Glide's own file cache and, once
        // ready, copies that file to savePath/saveFileName through saveImageToDir. The method
        // returns at once with no result; a failed load is only logged.
        Logger2.INSTANCE.i(
            "FileUtils",
            "downloadImgRes() called with: context = ["
                + context
                + "], url = ["
                + url
                + "], savePath = ["
                + savePath
                + "], saveFileName = ["
                + saveFileName
                + "]");
        Glide.with(context)
            .downloadOnly()
            .load(url)
            .listener(
                new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(
                        @Nullable GlideException e,
                        Object model,
                        Target<File> target,
                        boolean isFirstResource) {
                        Logger2.INSTANCE.e("FileUtils", "downloadImgRes onLoadFailed url:" + url);
                        // Returning false from either callback leaves Glide's default handling in
                        // place; preload runs the request without a view target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(
                        File resource,
                        Object model,
                        Target<File> target,
                        DataSource dataSource,
                        boolean isFirstResource) {
                        saveImageToDir(resource.getAbsolutePath(), savePath, saveFileName);
                        return false;
                    }
                })
            .preload();
    }

    /**
     * 保证文件存在.
     */
    public static boolean ensureFileExist(String filename) {
        // Unlike createFile, keeps an existing file or directory untouched and returns true;
        // otherwise it creates missing parent folders and returns createNewFile's result. Empty
        // names and errors give false.
        try {
            if (StringUtil.isEmpty(filename)) {
                return false;
            }
            File file = new File(filename);
            boolean exist = file.exists();
            if (!exist) {
                if (file.getParentFile() != null && !file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                return file.createNewFile();
            }
            return true;
        } catch (Exception e) {
            Logger2.INSTANCE.e(TAG, "ensureFileExist失败, 错误信息：" + e.getMessage());
            return false;
        }
    }

    /**
     * 判断外部存储状态.
     */
    public static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts; a read-only mount returns false.
        String storageState = Environment.getExternalStorageState();
        return storageState.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns the MD5 of the file's contents as hex from DataUtil.bytesToHex, or null when file is
     * not a regular file or reading fails. The loop reads at most 1024 bytes per pass into the 10
     * KB buffer and hashes only the bytes read.
     */
    @Nullable
    public static String getFileMd5(File file) {
        if (!file.isFile()) {
            return null;
        }

        byte[] buffer = new byte[1024 * 10]; // 10k
        int length = 0;
        try (BufferedInputStream bi = new BufferedInputStream(new FileInputStream(file))) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            while ((length = bi.read(buffer, 0, 1024)) != -1) {
                md5.update(buffer, 0, length);
            }
            return DataUtil.bytesToHex(md5.digest());
        } catch (Exception e) {
            Logger2.INSTANCE.e(TAG, "getFileMD5", e);
            return null;
        }
    }

    /**
     * 返回带单位的文件大小字符串表示.
     */
    public static String formatFileSize(long fileLength) {
        // Picks the largest binary unit the length reaches and prints two decimals with "#.00".
        // For 1536, 1536 < 1024 * 1024, so 1536 / 1024 = 1.5 formats as "1.50KB"; 500 gives
        // "500.00B", zero gives "0B", and negative lengths fall into the byte branch.
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        long unit = 1024L;
        if (fileLength == 0) {
            fileSizeString = "0B";
        } else if (fileLength < unit) {
            fileSizeString = df.format((double) fileLength) + "B";
        } else if (fileLength < unit * unit) {
            fileSizeString = df.format((double) fileLength / unit) + "KB";
        } else if (fileLength < unit * unit * unit) {
            fileSizeString = df.format((double) fileLength / (unit * unit)) + "MB";
        } else {
            fileSizeString = df.format((double) fileLength / (unit * unit * unit)) + "GB";
        }
        return fileSizeString;
    }

    /**
     * Returns 0 for null, missing files and directories, so 0 does not tell them apart from an
     * empty file.
     */
    public static long getFileLength(File file) {
        if (file != null && file.exists() && file.isFile()) {
            return file.length();
        }
        return 0;
    }

    /**
     * 从指定文件名获取文件后缀（带 .）
     */
    public static String getFileExtension(String name) {
        // Returns the text from the last dot on, including the dot: "a.tar.gz" gives ".gz". A dot
        // only at index 0, as in ".nomedia", or no dot at all gives an empty string.
        int index = name.lastIndexOf(".");
        String ext = "";
        if (index > 0) {
            ext = name.substring(index);
        }
        return ext;
    }

    /**
     * 判断assets里的文件是否存在
     *
     * @param context  上下文
     * @param filePath 文件相对路径
     * @return 文件是否存在
     */
    public static boolean isAssetFileExist(Context context, String filePath) {
        // Tests existence by opening the asset and closing it again; an IOException, including the
        // one for a missing asset, is logged and treated as absent.
        Logger2.INSTANCE.d(TAG, "asset file path:" + filePath);
        AssetManager am = context.getAssets();
        boolean bFind = false;
        InputStream inStr = null;
        try {
            inStr = am.open(filePath);
            bFind = (inStr != null);
        } catch (IOException e) {
            Logger2.INSTANCE.e(TAG, "isAssetsFileExist IOException", e);
            bFind = false;
        } finally {
            if (inStr != null) {
                try {
                    inStr.close();
                } catch (IOException e) {
                    Logger2.INSTANCE.e(TAG, "isAssetsFileExist IOException", e);
                }
            }
        }
        return bFind;
    }

    /**
     * 判断文件是否为目录.
     * @param pathName 文件路径
     * @return boolean
     */
    public static boolean isDirectory(String pathName) {
        // Null or empty paths return false without touching the file system.
        if (TextUtils.isEmpty(pathName)) {
            return false;
        }
        File file = new File(pathName);
        return file.isDirectory();
    }

    /**
     * 文件是否存在（在指定目录内的文件，不包括asset文件）.
     *
     * @param name 完整的文件路径
     */
    public static boolean isFileExist(String name) {
        // File.exists is also true for directories; null or empty names return false.
        boolean bFind = false;
        if (TextUtils.isEmpty(name)) {
            return bFind;
        }
        try {
            File f = new File(name);
            bFind = f.exists();
        } catch (Exception e) {
            Logger2.INSTANCE.e(TAG, "isFileExist", e);
        }
        return bFind;
    }

    /**
     * 文件是否存在（路径不含包名时按asset文件判断）.
     *
     * @param name 完整的文件路径
     */
    public static boolean isFileAvailable(Context context, String name) {
        // A name containing the app's package name is checked as a file-system path; any other is
        // looked up as an asset path.
        boolean bFind = false;
        if (!name.contains(context.getPackageName())) {
            bFind = isAssetFileExist(context, name);
        } else {
            bFind = isFileExist(name);
        }
        return bFind;
    }

    /**
     * Returns a File in dirName under the app's external files directory, creating the folder if
     * needed and deleting any old file of that name, but does not create the file itself. Throws
     * IOException when external storage is unavailable, the folder cannot be made or the old file
     * cannot be removed.
     */
    public static File getExternalFile(
        Context context,
        String dirName,
        String filename)
        throws IOException {
        File dirRoot = context.getExternalFilesDir(null);
        if (dirRoot == null) {
            throw new IOException("sd card not available.");
        }
        File fileDir = new File(dirRoot, dirName);
        if (!fileDir.exists() && !fileDir.mkdirs()) {
            throw new IOException("unable to create folder." + dirName);
        }
        File file = new File(fileDir, filename);
        if (file.exists() && !file.delete()) {
            throw new IOException("unable to delete old file." + filename);
        }
        return file;
    }

    /**
     * Reads the asset with a single read into a buffer sized by available() and decodes it with
     * the platform default charset. IOExceptions are logged and rethrown; the stream goes to
     * IoUtil.closeQuietly on every path, including null when open failed.
     */
    public static String readAssetsText(Context context, String fileName) throws IOException {
        InputStream in = null;
        try {
            in = context.getResources().getAssets().open(fileName);
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            return new String(buffer);
        } catch (IOException e) {
            Logger2.INSTANCE.e(TAG, "readAssets: fileName" + fileName + ",error=" + e.getMessage());
            throw e;
        } finally {
            IoUtil.closeQuietly(in);
        }
    }

    /**
     * Reads the file line by line with the default charset and joins lines with no separator, so
     * "a\nb" becomes "ab". A missing file throws FileNotFoundException before opening; other
     * IOExceptions are logged and rethrown.
     */
    public static String readText(String filename) throws IOException {
        File file = new File(filename);
        if (!file.exists()) {
            throw new FileNotFoundException("fileNotFound filename=" + filename);
        }

        StringBuilder fileContentBuilder = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new FileReader(filename))) {
            String str = "";
            while ((str = br.readLine()) != null) {
                fileContentBuilder.append(str);
            }
            return fileContentBuilder.toString();
        } catch (IOException e) {
            Logger2.INSTANCE.e(TAG, "readText: fileName=" + filename + ",err=" + e.getMessage());
            throw e;
        }
    }

    /**
     * Returns null for a null context or empty name; otherwise, as in isFileAvailable, it reads
     * from assets unless the name contains the package name, in which case it reads from the file
     * system.
     */
    public static String readFileText(Context context, String fileName) throws IOException {
        if (context == null || TextUtils.isEmpty(fileName)) {
            Logger2.INSTANCE.e(TAG, "readTextEx context == null || TextUtils.isEmpty(fileName)");
            return null;
        }
        if (!fileName.contains(context.getPackageName())) {
            return readAssetsText(context, fileName);
        }
        return readText(fileName);
    }

    /**
     * 特殊文件比较器，按照文件更新时间排序.
     */
    public static class ModifiedTimeComparator implements Comparator<File> {
        /**
         * Orders files newest first: a file modified at time 200 compared with one at 100 returns
         * -1, so it sorts ahead.
         */
        @Override
        public int compare(File o1, File o2) {
            if (o1.lastModified() < o2.lastModified()) {
                return 1;
            } else if (o1.lastModified() == o2.lastModified()) {
                return 0;
            } else {
                return -1;
            }
        }
    }

    /**
     * Copies the downloaded temporary file to savePath/saveFileName, creating only the last folder
     * level with mkdir; copyFile overwrites an existing file, and the outcome is only logged.
     */
    private static void saveImageToDir(
        String tempFilePath,
        String savePath,
        String saveFileName) {
        File dir = new File(savePath);
        if (!dir.exists()) {
            dir.mkdir(); // 目录不存在则创建目录
        }

        File file = new File(dir, saveFileName);

        boolean isSave = copyFile(new File(tempFilePath), file);

        if (isSave) {
            Logger2.INSTANCE.i(TAG, "saveToFilePath 图片保存到目录成功 filename:" + saveFileName);
        } else {
            Logger2.INSTANCE.w(TAG, "saveToFilePath 图片保存到目录失败");
        }
    }
}
