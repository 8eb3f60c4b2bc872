/*
 * Converts between strings, bytes, URL-safe Base64 and hex. The Base64 pair return an empty string
 * for null, empty or undecodable input instead of throwing.
 */
package app.util;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import logging.Logger;

public class DataUtil {

    /**
     * @Description  base64编码
     */
    public static String encodeBase64Safe(String result) {
        // Uses the platform default charset, which is UTF-8 on Android, matching the UTF-8 decode
        // below. The URL-safe alphabet has '-' and '_' in place of '+' and '/', and the output has
        // no line breaks.
        String s = "";
        try {
            if (!TextUtils.isEmpty(result)) {
                s = new String(Base64.encode(result.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            Logger.INSTANCE.e("DataUtil", "base64EncodeSafe: ", e);
        }
        return s;
    }
    /**
     * @Description  base64解码
     */
    public static String decodeBase64Safe(String result) {
        String s = "";
        try {
            if (!TextUtils.isEmpty(result)) {
                s = new String(Base64.decode(result, Base64.NO_WRAP | Base64.URL_SAFE), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            Logger.INSTANCE.e("DataUtil", "base64EncodeSafe: ", e);
        }
        return s;
    }
    /**
     * Each byte becomes two lowercase hex digits. The 0xff mask stops sign extension, so (byte)-1
     * gives "ff" rather than "ffffffff". Null gives "".
     */
    public static String bytesToHex(byte[] bytes){
        if(bytes==null){
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
    /**
     * Reads two characters per byte, high nibble first, so "0aff" gives {0x0a, (byte)0xff}. The
     * input must have even length.
     */
    public static byte[] hexToBytes(String s) {
        if(s.length() == 0) {
            return new byte[0];
        }else {
            int len = s.length();
            byte[] data = new byte[len / 2];
            for(int i = 0; i < len; i += 2) {
                data[i / 2] = (byte)((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
            }
            return data;
        }
    }
    /**
     * Big-endian, most significant byte first: 258 gives {0, 0, 1, 2}, and -1 gives four 0xff
     * bytes.
     */
    public static byte[] intToBytes(int len) {
        byte[] out_len = new byte[4];
        out_len[0] = (byte)(len >>> 24);
        out_len[1] = (byte)(len >>> 16);
        out_len[2] = (byte)(len >>> 8);
        out_len[3] = (byte)(len);
        return out_len;
    }
}
