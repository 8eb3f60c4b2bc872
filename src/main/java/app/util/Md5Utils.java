/*
 * Computes MD5 hex for strings and checks a file's MD5 against an expected value, reusing
 * FileUtils.getFileMd5.
 */
package app.util;

import androidx.annotation.NonNull;

import logging.Logger2;

import java.io.File;
import java.security.MessageDigest;

/**
 * md5计算工具.
 */
public class Md5Utils {
    /**
     * Hashes src's bytes in the platform default charset and returns uppercase hex.
     */
    public static String md5Hex(String src) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] b = md5.digest(src.getBytes());
            return DataUtil.bytesToHex(b).toUpperCase();
        } catch (Exception e) { // java.security.NoSuchAlgorithmException
            throw new RuntimeException(e);
        }
    }

    /**
     * False when the file is missing or its hash is null; otherwise the comparison ignores case.
     */
    public static boolean checkMd5(
        @NonNull String filePath,
        @NonNull String md5Str) {
        File file = new File(filePath);
        if (!file.exists()) {
            Logger2.INSTANCE.e("MD5Utils", "file not found");
            return false;
        }
        Logger2.INSTANCE.d("MD5Utils", "md5Str:" + md5Str);
        return md5Str.equalsIgnoreCase(FileUtils.getFileMd5(file));
    }
}
